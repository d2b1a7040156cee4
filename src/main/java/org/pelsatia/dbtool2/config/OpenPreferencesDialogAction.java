/*
 * Opens the application preferences panel in a dialog titled "Application preferences..." of 700
 * by 650. Each time it fires it calls the panel's showApplicationSetup before the inherited action
 * runs.
 */
package org.pelsatia.dbtool2.config;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;

import org.pelsatia.gui.dialog.OpenDialogAction;

/**
 * Fast and easy way to create an open preference dialog action.
 */
public class OpenPreferencesDialogAction extends OpenDialogAction {
    private static final long serialVersionUID = -4326897167347467274L;

    public OpenPreferencesDialogAction(Window parent) {
        super(parent, new ConfigurationPanel());
    }
    
    @Override
    public void actionPerformed(ActionEvent evt) {
        ConfigurationPanel pnl = (ConfigurationPanel) content;
        pnl.showApplicationSetup();
        
        super.actionPerformed(evt);
    }

    @Override
    protected void setupDialog() {
        super.setupDialog();
        setDialogTitle("Application preferences...");
        // The size is set after the inherited setup so it replaces any size set there.
        dialog.setSize(new Dimension(700,650));
    }
}
