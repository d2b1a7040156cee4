/*
 * Paints an AbstractButton turned by its rotation. paint draws on a copy of the Graphics that
 * WidgetUtils.rotateForPainting has prepared, lays out icon and text in the view rectangle it
 * returns, then paints the pressed background, icon, text and focus in that order. The shifted
 * flag set in paint is what getTextShiftOffset reads, so the text shift follows the model state of
 * the paint in progress. A listener added in installListeners and removed in uninstallListeners
 * lays out and repaints the button again on a "rotation" change.
 */
package de.javasoft.swing.plaf.basic;

import de.javasoft.swing.IRotatableComponent;
import de.javasoft.swing.IRotatableComponent.Rotation;
import de.javasoft.swing.WidgetUtils;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.text.View;

/**
 * Button UI which paints the button turned by its
 * {@link IRotatableComponent.Rotation}, like <code>BasicJYLabelUI</code>.
 */
public class BasicJYButtonUI extends BasicButtonUI {

    /** Offset of icon and text while the button is pressed. */
    protected int textShiftOffset;

    /**
     * Written by each paint call before getTextShiftOffset is read, so its value only means
     * something during or after a paint.
     */
    private boolean shifted;

    /**
     * There is one instance per UI, so uninstallListeners can remove the very object that
     * installListeners added; the cast to AbstractButton holds because the listener is only
     * registered on buttons.
     */
    private final PropertyChangeListener rotationListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
            if ("rotation".equals(e.getPropertyName())) {
                AbstractButton b = (AbstractButton) e.getSource();
                // Revalidate because getPreferredSize swaps the sides of a turned button; repaint
                // because the drawing turns even when the size stays the same.
                b.revalidate();
                b.repaint();
            }
        }
    };

    public static ComponentUI createUI(JComponent c) {
        return new BasicJYButtonUI();
    }

    protected void installDefaults(AbstractButton b) {
        super.installDefaults(b);
        textShiftOffset = defaultTextShiftOffset;
    }

    protected void installListeners(AbstractButton b) {
        super.installListeners(b);
        b.addPropertyChangeListener(rotationListener);
    }

    protected void uninstallListeners(AbstractButton b) {
        super.uninstallListeners(b);
        b.removePropertyChangeListener(rotationListener);
    }

    protected int getTextShiftOffset() {
        // With an offset of 1, the text of an armed and pressed button moves from (10, 5) to (11,
        // 6); in any other state 0 is returned and the text stays put.
        return shifted ? textShiftOffset : 0;
    }

    public void paint(Graphics g, JComponent c) {
        AbstractButton b = (AbstractButton) c;
        ButtonModel model = b.getModel();
        // Rotating and then disposing a copy leaves the transform of the caller's Graphics
        // unchanged.
        Graphics2D g2 = (Graphics2D) g.create();
        Rectangle viewR = WidgetUtils.rotateForPainting(g2, c);
        g2.setFont(b.getFont());
        FontMetrics fm = g2.getFontMetrics();
        Rectangle iconR = new Rectangle();
        Rectangle textR = new Rectangle();
        // The gap is 0 when there is no text, so an icon on its own is not pushed aside; the
        // returned string may be clipped to fit viewR.
        String text = SwingUtilities.layoutCompoundLabel(c, fm, b.getText(), b.getIcon(),
                b.getVerticalAlignment(), b.getHorizontalAlignment(),
                b.getVerticalTextPosition(), b.getHorizontalTextPosition(),
                viewR, iconR, textR, b.getText() == null ? 0 : b.getIconTextGap());

        shifted = model.isArmed() && model.isPressed();
        if (shifted) {
            paintButtonPressed(g2, b);
        }
        if (b.getIcon() != null) {
            paintIcon(g2, c, iconR);
        }
        if (text != null && text.length() > 0) {
            // Only the text is shifted, and paintFocus then gets this shifted textR; the icon
            // keeps iconR.
            textR.x += getTextShiftOffset();
            textR.y += getTextShiftOffset();
            paintButtonText(b, text, g2, textR);
        }
        if (b.isFocusPainted() && b.hasFocus()) {
            paintFocus(g2, b, viewR, textR, iconR);
        }
        g2.dispose();
    }

    /**
     * Paints the text; <code>textRectangle.y</code> is the top of the text.
     */
    protected void paintButtonText(AbstractButton b, String text, Graphics g, Rectangle textRectangle) {
        View v = (View) b.getClientProperty("html");
        if (v != null) {
            v.paint(g, textRectangle);
        } else {
            FontMetrics fm = g.getFontMetrics();
            g.setColor(b.isEnabled() ? b.getForeground() : UIManager.getColor("Button.disabledText"));
            BasicGraphicsUtils.drawStringUnderlineCharAt(g, text, b.getDisplayedMnemonicIndex(), textRectangle.x, textRectangle.y + fm.getAscent());
        }
    }

    public Dimension getPreferredSize(JComponent c) {
        Dimension d = super.getPreferredSize(c);
        // Any rotation other than NONE turns a 40 x 20 preferred size into 20 x 40, with the
        // insets included in the swap.
        if (d != null && ((IRotatableComponent) c).getRotation() != Rotation.NONE) {
            return new Dimension(d.height, d.width);
        }
        return d;
    }
}
