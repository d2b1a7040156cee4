package org.pelsatia.dbtool2.querymanager;

import java.awt.event.ActionEvent;
import java.io.File;

import org.pelsatia.dbtool2.sqleditor.SQLDocumentEditorPanel;

/**
 * Saves the text of the SQL editor into the file last opened or saved; with no such file yet, it
 * asks for one as Save as does.
 */
public class SaveSQLFileAction extends SaveAsSQLFileAction {

    private static final long serialVersionUID = -8164447700512318006L;

    public SaveSQLFileAction(StringBuffer currentEditedFileName, SQLDocumentEditorPanel editor) {
        super(currentEditedFileName, editor);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // No file has been saved or opened yet, so the chooser is shown.
        if (currentEditedFileName.length() == 0) {
            super.actionPerformed(e);
            return;
        }

        // The result is not needed here; saveFile already reports a failure to the user.
        saveFile(new File(currentEditedFileName.toString()));
    }
}
