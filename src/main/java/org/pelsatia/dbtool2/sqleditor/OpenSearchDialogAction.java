package org.pelsatia.dbtool2.sqleditor;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import org.pelsatia.gui.dialog.OpenDialogAction;
import org.pelsatia.gui.text.TextSearchPanel;

/**
 * The OpenSearchDialogAction opens a dialog to search text in the SQL document.
 */
public class OpenSearchDialogAction 
	extends OpenDialogAction {

	public OpenSearchDialogAction(SQLDocumentEditorPanel editor) {
		super(SwingUtilities.getWindowAncestor(editor), new TextSearchPanel(editor.getEditor()) );	
		this.dialogTitle = "Search sql text..."; // from base class
	}
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		TextSearchPanel searchPanel = (TextSearchPanel)this.content;
		// The parent window is resolved again on each call, because the editor may not have been
		// inside a window when this action was built.
		setupParentWindow( searchPanel.getTextComp() );
		searchPanel.setWhatToFind();
		
		super.actionPerformed(evt);
	}

	/**
	 * Sets up the dialog as non-modal and always on top.
	 */
	@Override
	protected void setupDialog() {
		super.setupDialog();
		// Non-modal, so the editor stays usable while the search dialog is open.
		getDialog().setModal(false);
		
		getDialog().setAlwaysOnTop(true);
		
		getDialog().pack();
	}

}
