package de.javasoft.swing.plaf.addons;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;
import de.javasoft.swing.JYButton;
import de.javasoft.swing.JYTabbedPane;

import javax.swing.UIManager;

import org.jdesktop.swingx.plaf.AbstractComponentAddon;
import org.jdesktop.swingx.plaf.DefaultsList;
import org.jdesktop.swingx.plaf.LookAndFeelAddons;

/**
 * Registers the UI delegates of {@link JYTabbedPane} and of the
 * {@link JYButton}s it uses as close buttons: the Synthetica ones under a
 * Synthetica look and feel, the basic ones otherwise.
 */
public class JYTabbedPaneAddon extends AbstractComponentAddon {

    public JYTabbedPaneAddon() {
        super("JYTabbedPane");
    }

    @Override
    protected void addBasicDefaults(LookAndFeelAddons addon, DefaultsList defaults) {
        super.addBasicDefaults(addon, defaults);
        // The delegate for JYButton is registered here too. Under each branch, the tabbed pane and
        // its close buttons come from the same family, Synthetica or basic.
        if (UIManager.getLookAndFeel() instanceof SyntheticaLookAndFeel) {
            defaults.add(JYTabbedPane.uiClassID, "de.javasoft.swing.plaf.synthetica.SyntheticaJYTabbedPaneUI");
            // The delegate class names are strings, so renaming them is not caught at compile
            // time.
            defaults.add(JYButton.uiClassID, "de.javasoft.swing.plaf.synthetica.SyntheticaJYButtonUI");
        } else {
            defaults.add(JYTabbedPane.uiClassID, "de.javasoft.swing.plaf.basic.BasicJYTabbedPaneUI");
            defaults.add(JYButton.uiClassID, "de.javasoft.swing.plaf.basic.BasicJYButtonUI");
        }
    }
}
