/*
 * Lets the SwingX add-on registry create the drop-down button's UI delegate from the class name
 * registered under its UI class ID, on top of the base defaults that the super call adds.
 */
package de.javasoft.swing.plaf.addons;

import de.javasoft.swing.DropDownButton;

import org.jdesktop.swingx.plaf.AbstractComponentAddon;
import org.jdesktop.swingx.plaf.DefaultsList;
import org.jdesktop.swingx.plaf.LookAndFeelAddons;

/**
 * Registers the UI delegate of {@link DropDownButton}.
 */
public class DropDownButtonAddon extends AbstractComponentAddon {

    public DropDownButtonAddon() {
        super("DropDownButton");
    }

    @Override
    protected void addBasicDefaults(LookAndFeelAddons addon, DefaultsList defaults) {
        super.addBasicDefaults(addon, defaults);
        defaults.add(DropDownButton.uiClassID, "de.javasoft.swing.plaf.DropDownButtonUI");
    }
}
