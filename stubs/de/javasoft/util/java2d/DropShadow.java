/*
 * STAND-IN for the commercial Synthetica look-and-feel core, which no package registry serves.
 * Written from its callers in this tree only: an image painted with a plain offset shadow of its
 * opaque pixels.
 */
package de.javasoft.util.java2d;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class DropShadow {

	private static final int OFFSET = 2;

	private final BufferedImage image;
	private Color shadowColor = Color.BLACK;

	public DropShadow(BufferedImage image) {
		this.image = image;
	}

	public void setShadowColor(Color shadowColor) {
		this.shadowColor = shadowColor;
	}

	/** Paints the shadow (if asked) and then the image at x, y. */
	public void paint(Graphics2D g, int x, int y, boolean shadow) {
		if (shadow) {
			BufferedImage s = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
			int rgb = shadowColor.getRGB() & 0xFFFFFF;
			for (int i = 0; i < image.getWidth(); i++) {
				for (int j = 0; j < image.getHeight(); j++) {
					int alpha = (image.getRGB(i, j) >>> 24) / 2;
					s.setRGB(i, j, (alpha << 24) | rgb);
				}
			}
			g.drawImage(s, x + OFFSET, y + OFFSET, null);
		}
		g.drawImage(image, x, y, null);
	}
}
