/*
 * Edits a Font table cell through a button. A click opens a FontChooserPanel in an
 * application-modal dialog, seeded with the cell's font. When the dialog closes, the font it holds
 * becomes the editor value and editing stops. The chooser panel is built on the first click and
 * reused, while a new dialog is created for each click.
 */
package org.pelsatia.gui.table.editor;

import java.awt.Component;
import java.awt.Dialog.ModalityType;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

import org.pelsatia.gui.font.FontChooserPanel;

/**
 * Table cell editor for a Font value: a click on the cell opens a font chooser in a modal dialog,
 * which its OK button closes, and the chosen font becomes the cell value.
 */
public class FontCellEditor 
extends AbstractCellEditor
implements TableCellEditor, ActionListener
{
	private static final long serialVersionUID = -5018526232350787046L;

	private Font currentFont = null;
	private JButton button = new JButton();
	private FontChooserPanel fontChooserPanel = null;
	
	public FontCellEditor()
	{
		super();
		button.setText("...");
		button.addActionListener(this);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if (fontChooserPanel == null)
		{
			fontChooserPanel = new FontChooserPanel();
		}
		fontChooserPanel.setCurrentFont(currentFont);
		
		JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(button), "Choose a font", ModalityType.APPLICATION_MODAL);
		dialog.getContentPane().add(fontChooserPanel);
		dialog.pack();
		dialog.setLocationRelativeTo(button);
		// Blocks until the dialog closes, since it is application modal; a null font from the
		// chooser keeps the previous one.
		dialog.setVisible(true);
		if (fontChooserPanel.getCurrentFont() != null)
		{
			currentFont = fontChooserPanel.getCurrentFont();
		}
		fireEditingStopped();
	}
	
	public Object getCellEditorValue()
	{
		return currentFont;
	}
	
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		currentFont = (Font) value;
		button.setFont(currentFont);
		// A null font shows "...", otherwise the family and point size, for example Serif 12.
		button.setText(currentFont == null ? "..." : currentFont.getFamily() + " " + currentFont.getSize());
		return button;
	}
}
