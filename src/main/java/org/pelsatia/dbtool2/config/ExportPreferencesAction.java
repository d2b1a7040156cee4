/*
 * Swing action that asks the user for a target file, confirms before overwriting an existing one,
 * and writes the shared configuration there as XML, reporting success or failure in a message box.
 */
package org.pelsatia.dbtool2.config;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.bind.JAXBException;

public class ExportPreferencesAction extends AbstractAction {
    private static final long serialVersionUID = -6279243876795624473L;

    private Component parent = null;
    
    public ExportPreferencesAction(Component parent) {
        this.parent = parent;
    } 
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // Fetched when the action fires, so it is the instance in effect after any earlier load.
        DbToolConfiguration config = DbToolConfiguration.getInstance();
        JFileChooser chooser = new JFileChooser();
        int retVal = chooser.showSaveDialog(parent);
        // Cancel or a chooser error ends the action with nothing written.
        if (retVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        
        File fichier = chooser.getSelectedFile();
        if (fichier.exists()) {
            retVal = JOptionPane.showConfirmDialog(parent, 
                "The file you selected alredy exists.\nAre you sure you want to overwrite this file ?",
                "File exists ...", 
                JOptionPane.YES_NO_OPTION, 
                JOptionPane.WARNING_MESSAGE);
            // Closing the confirmation dialog counts as No, just like the No button.
            if (retVal != JOptionPane.YES_OPTION ) {
                return;
            }
        }
        
        try {
            config.save(fichier);
            JOptionPane.showMessageDialog(parent, 
                "Configuration saved.", 
                "Yeah !!!", 
                JOptionPane.INFORMATION_MESSAGE);
        } catch (JAXBException je) {
            JOptionPane.showMessageDialog(parent, 
                "Cannot save configuration.\nSee logs for details...", 
                "Ohoh...", 
                JOptionPane.ERROR_MESSAGE);
        }
    }
}
