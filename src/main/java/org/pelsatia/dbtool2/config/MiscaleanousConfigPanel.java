/*
 * Swing panel that edits the miscellaneous settings with one checkbox under a title banner.
 * showMiscaleanousConfig copies a config object's flag into the checkbox, and
 * getMiscaleanousConfig builds a new config object from the checkbox state, so edits reach the
 * application only when a caller takes that new object and stores it.
 */
package org.pelsatia.dbtool2.config;

import com.jidesoft.dialog.BannerPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Panel for setting up the application's miscaleanous configuration options.
 */
public class MiscaleanousConfigPanel extends JPanel {
    
    private BannerPanel bannerTitle;
    private JCheckBox chkTipOfTheDay;

    /** Creates new form MiscaleanousConfigPanel */
    public MiscaleanousConfigPanel() {
        initComponents();
    }
    
    public MiscaleanousConfig getMiscaleanousConfig() {
        MiscaleanousConfig config = new MiscaleanousConfig();
        // Returns a fresh object on each call, never the one shown earlier, so callers must set it
        // into the configuration themselves.
        config.setShowTipAtStartup(Boolean.valueOf(chkTipOfTheDay.isSelected()));
        return config;
    }
    
    public void showMiscaleanousConfig(MiscaleanousConfig config) {
        // The Boolean is unboxed here, so a config whose flag is null throws NullPointerException.
        chkTipOfTheDay.setSelected(config.getShowTipAtStartup());
    }
    
    private void initComponents() {//GEN-BEGIN:initComponents
        bannerTitle = new BannerPanel();
        chkTipOfTheDay = new JCheckBox();

        setLayout(new GridBagLayout());

        bannerTitle.setBorder(BorderFactory.createEtchedBorder());
        // The gradient runs from white to the panel's own background, read once at construction
        // time.
        bannerTitle.setEndColor(getBackground());
        bannerTitle.setMinimumSize(new Dimension(40, 100));
        bannerTitle.setPreferredSize(new Dimension(180, 100));
        bannerTitle.setStartColor(Color.white);
        bannerTitle.setSubtitle("This panel reroups miscaleanous setup for the application.");
        bannerTitle.setTitle("Miscaleanous settings");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(bannerTitle, gridBagConstraints);

        chkTipOfTheDay.setText("Show tip of the day when application starts");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        // weighty 1.0 gives this last row all spare height and the north anchor keeps the checkbox
        // at the top of it, 10 pixels below the banner.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        add(chkTipOfTheDay, gridBagConstraints);

    }//GEN-END:initComponents
}
