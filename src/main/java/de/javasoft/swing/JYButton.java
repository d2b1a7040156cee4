/*
 * Holds a rotation for a button and gets its UI delegate from the SwingX add-on registry under its
 * own UI class ID; rotation changes reach listeners as property change events.
 */
package de.javasoft.swing;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.plaf.ButtonUI;

import org.jdesktop.swingx.plaf.LookAndFeelAddons;

/**
 * A <code>JButton</code> extension which enables to set the
 * {@link IRotatableComponent.Rotation}.
 */
public class JYButton extends JButton implements IRotatableComponent {

    private static final long serialVersionUID = -1837366553291717305L;

    public static final String uiClassID = "JYButtonUI";

    private Rotation           rotation         = Rotation.NONE;

    public JYButton(Action a) {
        super(a);
    }

    public String getUIClassID() {
        return uiClassID;
    }

    public void updateUI() {
        // LookAndFeelAddons looks up the delegate registered for uiClassID under the current look
        // and feel.
        setUI((ButtonUI) LookAndFeelAddons.getUI(this, ButtonUI.class));
    }

    public Rotation getRotation() {
        return rotation;
    }

    public void setRotation(Rotation rotation) {
        Rotation old = this.rotation;
        this.rotation = rotation;
        firePropertyChange("rotation", old, rotation);
    }
}
