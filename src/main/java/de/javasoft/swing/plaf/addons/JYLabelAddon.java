package de.javasoft.swing.plaf.addons;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;
import de.javasoft.swing.JYLabel;

import javax.swing.UIManager;

import org.jdesktop.swingx.plaf.AbstractComponentAddon;
import org.jdesktop.swingx.plaf.DefaultsList;
import org.jdesktop.swingx.plaf.LookAndFeelAddons;

/**
 * Registers the UI delegate of {@link JYLabel}: the Synthetica one under a
 * Synthetica look and feel, the basic one otherwise.
 */
public class JYLabelAddon extends AbstractComponentAddon {

    public JYLabelAddon() {
        super("JYLabel");
    }

    @Override
    protected void addBasicDefaults(LookAndFeelAddons addon, DefaultsList defaults) {
        super.addBasicDefaults(addon, defaults);
        // The choice follows the look and feel installed when these defaults are added. Both
        // branches register under the same id.
        if (UIManager.getLookAndFeel() instanceof SyntheticaLookAndFeel) {
            defaults.add(JYLabel.uiClassID, "de.javasoft.swing.plaf.synthetica.SyntheticaJYLabelUI");
        } else {
            defaults.add(JYLabel.uiClassID, "de.javasoft.swing.plaf.basic.BasicJYLabelUI");
        }
    }
}
