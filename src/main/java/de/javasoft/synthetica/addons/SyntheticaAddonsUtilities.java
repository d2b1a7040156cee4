/*
 * Scales an icon by painting it at its own size into an ARGB image, then drawing that image
 * stretched to the requested size with bilinear interpolation into a second image, which is
 * wrapped in an ImageIcon.
 */
package de.javasoft.synthetica.addons;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Helpers of the Synthetica add-on components.
 */
public class SyntheticaAddonsUtilities {

    /**
     * Returns the icon scaled to <code>width</code> x <code>height</code>.
     */
    public static Icon resizeIcon(Icon icon, int width, int height) {
        BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // The icon is painted with a null component, so an icon that reads its component gets null
        // here.
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        return new ImageIcon(scaled);
    }
}
