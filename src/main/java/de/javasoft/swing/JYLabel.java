/*
 * A JLabel that carries a rotation value. Loading the class registers its addon, each constructor
 * installs a JYLabelUI through LookAndFeelAddons, and setRotation reports changes as a "rotation"
 * property change event.
 */
package de.javasoft.swing;

import de.javasoft.swing.plaf.JYLabelUI;
import de.javasoft.swing.plaf.addons.JYLabelAddon;
import de.javasoft.synthetica.addons.SyntheticaAddons;

import javax.swing.JLabel;

import org.jdesktop.swingx.plaf.LookAndFeelAddons;

/**
 * A <code>JLabel</code> extension which enables to set the
 * {@link IRotatableComponent.Rotation} .
 */
public class JYLabel extends JLabel implements IRotatableComponent {

    private static final long serialVersionUID = -5848260115739353584L;

    public static final String uiClassID = "JYLabelUI";

    private Rotation           rotation        = Rotation.NONE;

    static {
        // Runs once when the class loads, so the addon is contributed before any constructor calls
        // updateUI.
        SyntheticaAddons.contribute(new JYLabelAddon());
    }

    public JYLabel() {
        this(null);
    }

    public JYLabel(String text) {
        setText(text);
        // By this point field initializers have run, so the UI is installed while rotation already
        // holds NONE.
        updateUI();
    }

    public String getUIClassID() {
        return uiClassID;
    }

    public void updateUI() {
        setUI((JYLabelUI) (LookAndFeelAddons.getUI(this, JYLabelUI.class)));
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * de.javasoft.swing.IRotatableComponent#getRotation()
     */
    public Rotation getRotation() {
        return rotation;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * de.javasoft.swing.IRotatableComponent#setRotation(de.javasoft.swing.
     * IRotatableComponent.Rotation)
     */
    public void setRotation(Rotation rotation) {
        Rotation old = this.rotation;
        this.rotation = rotation;
        // No event is fired when the old and new rotation are the same enum constant.
        firePropertyChange("rotation", old, rotation);
    }
}
