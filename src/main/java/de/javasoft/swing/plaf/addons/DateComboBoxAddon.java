/*
 * Lets the SwingX add-on registry create the date combo box's UI delegate from the class name
 * registered under its UI class ID, on top of the base defaults that the super call adds.
 */
package de.javasoft.swing.plaf.addons;

import de.javasoft.swing.DateComboBox;

import org.jdesktop.swingx.plaf.AbstractComponentAddon;
import org.jdesktop.swingx.plaf.DefaultsList;
import org.jdesktop.swingx.plaf.LookAndFeelAddons;

/**
 * Registers the UI delegate of {@link DateComboBox}.
 */
public class DateComboBoxAddon extends AbstractComponentAddon {

    public DateComboBoxAddon() {
        super("DateComboBox");
    }

    @Override
    protected void addBasicDefaults(LookAndFeelAddons addon, DefaultsList defaults) {
        super.addBasicDefaults(addon, defaults);
        defaults.add(DateComboBox.uiClassID, "de.javasoft.swing.plaf.datecombobox.DateComboBoxUI");
    }
}
