package de.javasoft.swing.plaf;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * UI of the <code>DropDownButton</code>: the button is only the container of
 * its main button and arrow button, which paint themselves; it paints nothing,
 * has no border of its own and takes its size from its layout.
 */
public class DropDownButtonUI extends BasicButtonUI {

    public static ComponentUI createUI(JComponent c) {
        return new DropDownButtonUI();
    }

    protected void installDefaults(AbstractButton b) {
        super.installDefaults(b);
        // not a UIResource, so that a tool bar does not put its button border around the pair
        if (b.getBorder() == null || b.getBorder() instanceof UIResource) {
            // A border set by the application (not a UIResource) is kept.
            b.setBorder(new EmptyBorder(0, 0, 0, 0));
        }
        // installProperty leaves an opacity the application has set unchanged.
        LookAndFeel.installProperty(b, "opaque", Boolean.FALSE);
    }

    /**
     * Painting is left to the child buttons.
     */
    public void paint(Graphics g, JComponent c) {
    }

    public Dimension getPreferredSize(JComponent c) {
        // Returning null makes JComponent take the sizes from the layout manager.
        return null;
    }

    public Dimension getMinimumSize(JComponent c) {
        return null;
    }

    public Dimension getMaximumSize(JComponent c) {
        return null;
    }
}
