/*
 * Swing action that lets the user pick a configuration file and loads it in place of the shared
 * configuration, then reports the outcome. Unreadable or invalid content and a missing file are
 * both logged and shown in a SwingX error pane with the file name.
 */
package org.pelsatia.dbtool2.config;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.bind.JAXBException;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;

public class ImportPreferencesAction extends AbstractAction {
    private static final long serialVersionUID = -7090078728044172375L;

    private final static Logger logger = Logger.getLogger("org.pelsatia.dbtool2");

    private Component parent = null;
    
    public ImportPreferencesAction(Component parent) {
        this.parent = parent;
    } 
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // This reference is only used to call load; after a successful load it is no longer the
        // shared instance, and getInstance returns the newly read one.
        DbToolConfiguration config = DbToolConfiguration.getInstance();
        JFileChooser chooser = new JFileChooser();
        int retVal = chooser.showOpenDialog(null);
        if (retVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        
        File fichier = chooser.getSelectedFile();
        try {
            // On failure the shared configuration stays as it was, since load replaces it only
            // after a complete read.
            config.load(fichier);
            JOptionPane.showMessageDialog(parent, "Preferences are loaded sucessfully !", "Yeah !!!", JOptionPane.INFORMATION_MESSAGE);
        } catch (JAXBException je) {
            logger.error("Cannot import config file.", je);
            JXErrorPane errorPane = new JXErrorPane();
            errorPane.setErrorInfo(new ErrorInfo(
                    "Import failure", 
                    "Cannot load preferences from file:\n" + fichier.getName(), 
                    null, "SEVERE", je, Level.SEVERE, null));
            JXErrorPane.showDialog(parent, errorPane);
        } catch (FileNotFoundException fnfe) {
            logger.error("Cannot import the configuration.", fnfe);
            JXErrorPane errorPane = new JXErrorPane();
            errorPane.setErrorInfo(new ErrorInfo(
                    "Import failure", 
                    "Cannot load preferences from file:\n" + fichier.getName(), 
                    null, "SEVERE", fnfe, Level.SEVERE, null));
            JXErrorPane.showDialog(parent, errorPane);            
        }
        
    }
}
