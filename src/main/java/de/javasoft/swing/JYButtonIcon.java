package de.javasoft.swing;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;
import de.javasoft.plaf.synthetica.SyntheticaState;
import de.javasoft.plaf.synthetica.painter.SyntheticaBasicIconPainter;
import de.javasoft.plaf.synthetica.painter.UIKey;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.plaf.synth.SynthContext;

/**
 * This {@link Icon}-implementation enables to load and paint build-in
 * arrow/button Icons or fallback paint them when missing.
 */
public abstract class JYButtonIcon extends SyntheticaBasicIconPainter {

    private String      key;
    private Icon        cachedIcon;
    private int         cachedState;
    private AbstractButton button;

    /**
     * An icon is looked up under the plain key right away, so the size is available before the
     * first paint.
     */
    public JYButtonIcon(AbstractButton button, String key, int width, int height) {
        super(null, width, height);
        this.key = key;
        // -1 makes the first paint reload the icon for the actual state.
        this.cachedState = -1;
        this.cachedIcon = SyntheticaLookAndFeel.loadIcon(key, button);
        this.button = button;
    }

    /*
     * (non-Javadoc)
     * @see de.javasoft.plaf.synthetica.painter.SyntheticaBasicIconPainter#
     * paintIcon(javax.swing.plaf.synth.SynthContext, java.awt.Graphics, int,
     * int, int, int)
     */
    public void paintIcon(SynthContext context, Graphics g, int x, int y, int w, int h) {

        // //////////////////////////
        // load icon if necessary //
        // ////////////////////////
        int state = context == null ? getNonSynthState(button) : context.getComponentState();
        // The icon is reloaded only when the state changes. Repaints in the same state reuse the
        // cached icon.
        if (state != cachedState) {
            // new state, create new cache
            cachedState = state;
            // cachedState is assigned first because getState() reads it to build the
            // state-specific key.
            cachedIcon = SyntheticaLookAndFeel.loadIcon(new UIKey(key, getState(), "").get(), context == null ? null : context.getComponent());
        }

        // //////////////////////////////
        // paint icon or fallback icon //
        // ////////////////////////////
        if (cachedIcon != null) {
            // paint loaded icon
            cachedIcon.paintIcon(context == null ? null : context.getComponent(), g, x, y);
        } else {
            // Used when UIDefaults has no icon for the key and state, with the width and height
            // given in the constructor.
            super.paintIcon(context, g, x, y, w, h);
        }
    }

    /**
     * Determines the state from the button and its model. It is used when no
     * context is set.
     * 
     * @param button
     * @return Returns the state flags of the given button.
     */
    private int getNonSynthState(AbstractButton button) {
        // determine state
        int state = 0;
        ButtonModel model = button.getModel();

        // get disabled/enabled info
        if (!button.isEnabled() || !model.isEnabled()) {
            // Disabled if either the button or its model is disabled.
            state |= SyntheticaState.State.DISABLED.toInt();
        }
        // Counts as pressed only while armed as well, that is, while the mouse is still over the
        // button.
        if (model.isArmed() && model.isPressed()) {
            state |= SyntheticaState.State.PRESSED.toInt();
        }
        if (model.isRollover()) {
            state |= SyntheticaState.State.HOVER.toInt();
        }
        if (button.isSelected() || model.isSelected()) {
            state |= SyntheticaState.State.SELECTED.toInt();
        }

        return state;
    }

    /*
     * (non-Javadoc)
     * @see
     * de.javasoft.plaf.synthetica.painter.SyntheticaBasicIconPainter#
     * getIconWidth()
     */
    public int getIconWidth() {
        // Reports the loaded icon's size if there is one, otherwise the constructor size. The
        // value can change after a state change in paintIcon.
        if (cachedIcon != null) {
            return cachedIcon.getIconWidth();
        }

        return super.getIconWidth();
    }

    /*
     * (non-Javadoc)
     * @see
     * de.javasoft.plaf.synthetica.painter.SyntheticaBasicIconPainter#getIconWidth
     * (javax.swing.plaf.synth.SynthContext)
     */
    public int getIconWidth(SynthContext context) {
        return getIconWidth();
    }

    /*
     * (non-Javadoc)
     * @see
     * de.javasoft.plaf.synthetica.painter.SyntheticaBasicIconPainter#
     * getIconHeight()
     */
    public int getIconHeight() {
        if (cachedIcon != null) {
            return cachedIcon.getIconHeight();
        }

        return super.getIconHeight();
    }

    /*
     * (non-Javadoc)
     * @see
     * de.javasoft.plaf.synthetica.painter.SyntheticaBasicIconPainter#getIconHeight
     * (javax.swing.plaf.synth.SynthContext)
     */
    public int getIconHeight(SynthContext context) {
        return getIconHeight();
    }

    /*
     * (non-Javadoc)
     * @see
     * de.javasoft.plaf.synthetica.painter.SyntheticaBasicIconPainter#paint2D(
     * javax.swing.plaf.synth.SynthContext, java.awt.Graphics2D, float, float,
     * float, float)
     */
    public void paint2D(SynthContext context, Graphics2D g, float x, float y, float width, float height) {
        // paint fallback (drawn) icon
        paintFallback2DIcon(context, getState(), g, x, y, width, height);
    }

    /**
     * @return Returns the cached state as a <code>SyntheticaState</code>.
     */
    protected SyntheticaState getState() {
        // Creates a new object on every call, built from the state of the last paintIcon call.
        return new SyntheticaState(cachedState);
    }

    public String getUIKey() {
        return key;
    }

    /**
     * Called only when no icon could be loaded for the current key and state.
     */
    public abstract void paintFallback2DIcon(SynthContext context, SyntheticaState state, Graphics2D g2d, float x, float y, float width, float height);

}
