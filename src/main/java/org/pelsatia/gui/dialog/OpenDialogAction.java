package org.pelsatia.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Action that shows a content panel in a dialog. The dialog is created once, on first use,
 * and reused for each opening. Subclasses customize it by overriding setupDialog().
 */
public class OpenDialogAction implements ActionListener {

	// window the dialog is owned by and centered on
	protected Window parent = null;
	
	// panel shown in the dialog
	protected JPanel content = null;
	
	/**
	 * Null until getDialog first builds it.
	 */
	protected JDialog dialog = null;
	
	protected String dialogTitle = null;
	
	public OpenDialogAction(Window parent, JPanel content) {
		this.parent = parent;
		this.content = content;
	}
	
	/**
	 * Returns the dialog, creating it on the first call.
	 */
	public JDialog getDialog() {
		if ( dialog == null )
			setupDialog();
		return dialog;
	}
	
	/**
	 * Creates the modal dialog holding the content panel.
	 */
	protected void setupDialog() {
		// The owner is fixed here. A parent changed later only moves where the dialog is centered.
		dialog = new JDialog(parent);
		dialog.setModal(true);
		// setDialogTitle also updates the title once the dialog exists.
		dialog.setTitle(dialogTitle);
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(content, BorderLayout.CENTER);
		// Sized once, on the content's preferred size at creation.
		dialog.pack();
	}
	
	public void setDialogTitle(String title) {
		this.dialogTitle = title;
		if ( dialog != null )
			dialog.setTitle(title);
	}
	
	/**
	 * Takes the window holding the given text component as the parent window, the dialog is
	 * then centered on it.
	 */
	protected void setupParentWindow(JTextComponent textComp) {
		Window window = SwingUtilities.getWindowAncestor(textComp);
		if ( window != null )
			parent = window;
	}
	
	public void actionPerformed(ActionEvent evt) {
		JDialog dlg = getDialog();
		dlg.setLocationRelativeTo(parent);
		// The dialog is modal, so this call returns only once it is closed.
		dlg.setVisible(true);
	}
}
