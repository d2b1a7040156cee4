package org.pelsatia.gui.table.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor for a Color value: a click on the cell opens a color chooser, and the chosen
 * color becomes the cell value. Cancelling the chooser keeps the previous color.
 */
public class ColorCellEditor 
extends AbstractCellEditor
implements TableCellEditor, ActionListener
{
	private static final long serialVersionUID = 3164432437627045734L;

	private Color currentColor = null;
	private JButton button = new JButton();
	
	public ColorCellEditor()
	{
		super();
		// With no border the button fills the cell with the color.
		button.setBorderPainted(false);
		button.setBorder(BorderFactory.createEmptyBorder());
		button.addActionListener(this);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		Color newColor = JColorChooser.showDialog(button, "Choose a color", currentColor);
		if (newColor != null)
		{
			currentColor = newColor;
		}
		// Editing also stops on cancel, and the unchanged color is then written back.
		fireEditingStopped();
	}
	
	public Object getCellEditorValue()
	{
		return currentColor;
	}
	
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// The value must be a Color or null.
		currentColor = (Color) value;
		button.setBackground(currentColor);
		return button;
	}
}
