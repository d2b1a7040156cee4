package de.javasoft.swing.plaf.basic;

import de.javasoft.swing.IRotatableComponent;
import de.javasoft.swing.IRotatableComponent.Rotation;
import de.javasoft.swing.WidgetUtils;
import de.javasoft.swing.plaf.JYLabelUI;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.ComponentUI;
import javax.swing.text.View;

/**
 * Label UI which paints the label turned by its
 * {@link IRotatableComponent.Rotation}: a quarter turn to the left or right
 * lays out icon and text along the component's height instead of its width.
 */
public class BasicJYLabelUI extends JYLabelUI {

    public static ComponentUI createUI(JComponent c) {
        return new BasicJYLabelUI();
    }

    public void paint(Graphics g, JComponent c) {
        JLabel label = (JLabel) c;
        String text = label.getText();
        // A disabled label paints its disabled icon, which may be null while the enabled icon is
        // not.
        Icon icon = label.isEnabled() ? label.getIcon() : label.getDisabledIcon();
        // With neither icon nor text there is nothing to lay out, so no Graphics copy is made.
        if (icon == null && text == null) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        // The copy is turned so that layout and painting below work in unrotated coordinates
        // within viewR.
        Rectangle viewR = WidgetUtils.rotateForPainting(g2, c);
        g2.setFont(label.getFont());
        FontMetrics fm = g2.getFontMetrics();
        Rectangle iconR = new Rectangle();
        Rectangle textR = new Rectangle();
        String clippedText = layoutCL(label, fm, text, icon, viewR, iconR, textR);

        if (icon != null) {
            icon.paintIcon(c, g2, iconR.x, iconR.y);
        }
        if (text != null && text.length() > 0) {
            // plain text is handed on with y at its baseline, an HTML view with y at its top
            if (label.getClientProperty("html") == null) {
                textR.y += fm.getAscent();
            }
            paintLabelText(label, clippedText, g2, textR);
        }
        g2.dispose();
    }

    /**
     * Paints the text; <code>textRectangle.y</code> is the baseline for plain
     * text and the top for an HTML view.
     */
    protected void paintLabelText(JLabel l, String text, Graphics g, Rectangle textRectangle) {
        View v = (View) l.getClientProperty("html");
        if (v != null) {
            v.paint(g, textRectangle);
        } else if (l.isEnabled()) {
            paintEnabledText(l, g, text, textRectangle.x, textRectangle.y);
        } else {
            paintDisabledText(l, g, text, textRectangle.x, textRectangle.y);
        }
    }

    public Dimension getPreferredSize(JComponent c) {
        Dimension d = super.getPreferredSize(c);
        if (((IRotatableComponent) c).getRotation() != Rotation.NONE) {
            // the insets are the component's own, only icon and text turn
            Insets i = c.getInsets();
            // Only the content is turned, the insets stay on their sides. Example: 100 x 20 with
            // insets 2 top and bottom, 5 left and right gives 20 - 4 + 10 = 26 wide and 100 - 10 +
            // 4 = 94 high.
            return new Dimension(d.height - i.top - i.bottom + i.left + i.right, d.width - i.left - i.right + i.top + i.bottom);
        }
        return d;
    }

    public void propertyChange(PropertyChangeEvent e) {
        // The superclass handles the label's other properties first; a rotation change then also
        // swaps the preferred size, hence revalidate.
        super.propertyChange(e);
        if ("rotation".equals(e.getPropertyName())) {
            JLabel label = (JLabel) e.getSource();
            label.revalidate();
            label.repaint();
        }
    }
}
