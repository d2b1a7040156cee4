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
 * Asks for a file name and saves the text of the SQL editor into it. The file name is kept in
 * the given buffer, so that a later Save writes to it.
 */
public class SaveAsSQLFileAction extends AbstractAction {

    private static final long serialVersionUID = 4915532718622624541L;
    private static final Logger logger = Logger.getLogger("org.pelsatia.dbtool2.querymanager");

    /**
     * Shared with SaveSQLFileAction so both see the current file. An empty buffer means no file
     * yet.
     */
    protected StringBuffer currentEditedFileName;
    protected SQLDocumentEditorPanel editor;

    public SaveAsSQLFileAction(StringBuffer currentEditedFileName, SQLDocumentEditorPanel editor) {
        super();
        this.currentEditedFileName = currentEditedFileName;
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JFileChooser chooser = new JFileChooser(currentEditedFileName.toString());
        chooser.setFileFilter(new SQLFileFilter());
        if (chooser.showSaveDialog(editor) != JFileChooser.APPROVE_OPTION) {
            return;
        }

        // No extension is added, and an existing file is replaced without asking.
        File file = chooser.getSelectedFile();
        if (saveFile(file)) {
            // The name is kept only after a successful write, so a failed Save as leaves Save on
            // the previous file.
            currentEditedFileName.replace(0, currentEditedFileName.length(), file.getAbsolutePath());
        }
    }

    /**
     * Writes the editor text into the file; an error is shown to the user.
     * @return true if the file has been written.
     */
    protected boolean saveFile(File file) {
        try {
            // getBytes() encodes with the platform default charset.
            Files.write(file.toPath(), editor.getSqlQuery().getBytes());
            return true;
        } catch (IOException ex) {
            logger.error("Cannot save file : " + file, ex);
            JOptionPane.showMessageDialog(editor, "Cannot save file :\n" + file, "Ohoh...", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }
}
