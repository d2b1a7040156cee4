/*
 * Lets the user pick a file, reads it whole, puts its text into the SQL editor and then records
 * its absolute path in the shared StringBuffer. The buffer is changed in place rather than
 * replaced, so every holder of the same buffer sees the new name, and it serves as the chooser's
 * starting path on the next call.
 */
package org.pelsatia.dbtool2.querymanager;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.pelsatia.dbtool2.sqleditor.SQLDocumentEditorPanel;

/**
 * Asks for a .sql (or .txt) file and loads its text into the SQL editor. The file name is kept
 * in the given buffer, so that a later Save writes to it.
 */
public class LoadSQLFileAction extends AbstractAction {

    private static final long serialVersionUID = -5035263850838400525L;
    private static final Logger logger = Logger.getLogger("org.pelsatia.dbtool2.querymanager");

    private StringBuffer currentEditedFileName;
    private SQLDocumentEditorPanel editor;

    public LoadSQLFileAction(StringBuffer currentEditedFileName, SQLDocumentEditorPanel editor) {
        super();
        this.currentEditedFileName = currentEditedFileName;
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The chooser starts from the path of the last file loaded through this buffer.
        JFileChooser chooser = new JFileChooser(currentEditedFileName.toString());
        chooser.setFileFilter(new SQLFileFilter());
        if (chooser.showOpenDialog(editor) != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File file = chooser.getSelectedFile();
        try {
            // new String(byte[]) decodes with the platform default charset, whatever the file's
            // own encoding.
            editor.setSqlQuery(new String(Files.readAllBytes(file.toPath())));
            // The path is stored only after a successful read; on an IOException both the editor
            // text and the file name keep their old values.
            currentEditedFileName.replace(0, currentEditedFileName.length(), file.getAbsolutePath());
        } catch (IOException ex) {
            // The log gets the stack trace; the user sees only the file path.
            logger.error("Cannot load file : " + file, ex);
            JOptionPane.showMessageDialog(editor, "Cannot load file :\n" + file, "Ohoh...", JOptionPane.ERROR_MESSAGE);
        }
    }
}
