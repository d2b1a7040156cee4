package de.javasoft.swing;

import de.javasoft.swing.plaf.UIValue;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.dnd.DragSource;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.synth.SynthLookAndFeel;

/**
 * Helpers shared by the de.javasoft components.
 */
public class WidgetUtils {

    /**
     * Stores <code>newValue</code> in <code>value</code>, marked as set by
     * the UI (<code>uiDefault</code>) or by the application, fires the
     * property change and revalidates / repaints the component if asked to.
     */
    public static <T> void setUIProperty(IUIPropertySupport component, String propertyName, UIValue<T> value,
            T oldValue, T newValue, boolean uiDefault, boolean revalidate, boolean repaint) {
        // The value is stored before the event, so listeners that read it see the new value.
        value.set(newValue, uiDefault);
        component.firePropertyChange(propertyName, oldValue, newValue);
        if (revalidate)
            component.revalidate();
        if (repaint)
            component.repaint();
    }

    /**
     * Whether the property change makes the look and feel style of the
     * component change, as in <code>SynthLookAndFeel</code>: the name and the
     * component orientation select the style.
     */
    public static boolean shouldUpdateStyle(PropertyChangeEvent evt) {
        String name = evt.getPropertyName();
        if ("name".equals(name) || "componentOrientation".equals(name))
            return true;
        // Only when the component joins a hierarchy, and only if the Synth look and feel asks for
        // it.
        if ("ancestor".equals(name) && evt.getNewValue() != null) {
            LookAndFeel laf = UIManager.getLookAndFeel();
            return laf instanceof SynthLookAndFeel && ((SynthLookAndFeel) laf).shouldUpdateStyleOnAncestorChanged();
        }
        return false;
    }

    /** @return the cursor shown while a dragged item is over a place it can be dropped. */
    public static Cursor getDragCursor() {
        return DragSource.DefaultMoveDrop;
    }

    /** @return the cursor shown while a dragged item is over no drop place. */
    public static Cursor getStopCursor() {
        return DragSource.DefaultMoveNoDrop;
    }

    /**
     * Creates an empty border whose insets turn with the rotation of an
     * {@link IRotatableComponent}; the insets are given for no rotation.
     */
    public static Border createRotatableEmptyBorder(Insets insets, boolean uiResource) {
        return uiResource ? new RotatableEmptyBorderUIResource(insets) : new RotatableEmptyBorder(insets);
    }

    private static class RotatableEmptyBorder extends EmptyBorder {
        private static final long serialVersionUID = -2961458916212337409L;

        public RotatableEmptyBorder(Insets insets) {
            super(insets);
        }

        @Override
        public Insets getBorderInsets(Component c, Insets insets) {
            // A component that is not rotatable gets the insets unchanged.
            IRotatableComponent.Rotation rotation = c instanceof IRotatableComponent ? ((IRotatableComponent) c).getRotation() : null;
            // Example insets (top 1, left 2, bottom 3, right 4): LEFT gives 4, 1, 2, 3 and RIGHT
            // gives 2, 3, 4, 1.
            if (rotation == IRotatableComponent.Rotation.LEFT)
                insets.set(right, top, left, bottom);
            else if (rotation == IRotatableComponent.Rotation.RIGHT)
                insets.set(left, bottom, right, top);
            else
                insets.set(top, left, bottom, right);
            // The passed Insets is filled and returned, as the Border API expects, so no object is
            // created per call.
            return insets;
        }
    }

    /**
     * Marked as UIResource so that a look and feel change may replace it, while a border set by
     * the application stays.
     */
    private static class RotatableEmptyBorderUIResource extends RotatableEmptyBorder implements UIResource {
        private static final long serialVersionUID = 4310476519284180245L;

        public RotatableEmptyBorderUIResource(Insets insets) {
            super(insets);
        }
    }

    /**
     * Turns <code>g2</code> by the rotation of the component, so that its
     * content is painted as if unrotated, and gives the area inside the
     * component's insets in that turned frame.
     */
    public static Rectangle rotateForPainting(Graphics2D g2, JComponent c) {
        // Any component that is not an IRotatableComponent throws ClassCastException here.
        IRotatableComponent.Rotation rotation = ((IRotatableComponent) c).getRotation();
        int width = c.getWidth();
        int height = c.getHeight();
        Insets i = c.getInsets();
        // g2 is changed in place; callers that paint more afterwards need a copy or a restored
        // transform.
        if (rotation == IRotatableComponent.Rotation.RIGHT) {
            // rotated frame: its top is the component's right side
            g2.translate(width, 0);
            g2.rotate(Math.PI / 2);
            // This mapping is the inverse of RotatableEmptyBorder's, so a rotatable border yields
            // its unrotated insets here.
            i = new Insets(i.right, i.top, i.left, i.bottom);
            // Width and height swap, e.g. a 30x100 vertical tab paints in a 100x30 frame.
            width = c.getHeight();
            height = c.getWidth();
        } else if (rotation == IRotatableComponent.Rotation.LEFT) {
            // rotated frame: its top is the component's left side
            g2.translate(0, height);
            g2.rotate(-Math.PI / 2);
            i = new Insets(i.left, i.bottom, i.right, i.top);
            width = c.getHeight();
            height = c.getWidth();
        }
        // Width or height turn negative when the insets exceed the component.
        return new Rectangle(i.left, i.top, width - i.left - i.right, height - i.top - i.bottom);
    }
}
