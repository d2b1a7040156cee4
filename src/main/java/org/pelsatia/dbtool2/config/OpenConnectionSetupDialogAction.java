/*
 * Opens the connection setup panel in a dialog titled "Connection setup..." of 700 by 650. Each
 * time it fires it refreshes the panel's list of setups and turns on the panel's close-on-connect
 * flag before the inherited action runs.
 */
package org.pelsatia.dbtool2.config;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;

import org.pelsatia.gui.dialog.OpenDialogAction;

public class OpenConnectionSetupDialogAction extends OpenDialogAction {
    
    public OpenConnectionSetupDialogAction(Window parent) {
        super(parent, new ConnectionSetupPanel());
    }
    
    @Override
    public void actionPerformed(ActionEvent evt) {
        ConnectionSetupPanel panel = (ConnectionSetupPanel) content;
        panel.showConnectionSetups();
        panel.setCloseDialogWhenConnect(true);
        
        super.actionPerformed(evt);
    }

    @Override
    public void setupDialog() {
        super.setupDialog();
        setDialogTitle("Connection setup...");
        // The size is set after the inherited setup so it replaces any size set there.
        dialog.setSize(new Dimension(700,650));
    }
}
