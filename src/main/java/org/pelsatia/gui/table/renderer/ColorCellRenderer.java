/*
 * Paints a Color cell as a label filled with that color, framed in the table's selection or normal
 * background, with the RGB values as a tool tip.
 */
package org.pelsatia.gui.table.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell renderer that shows a Color value as a plain coloured cell.
 */
public class ColorCellRenderer 
extends JLabel
implements TableCellRenderer
{
	private static final long serialVersionUID = -1735322460585208532L;

	public ColorCellRenderer()
	{
		super();
		setOpaque(true);
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		Color color = (Color) value;
		setBackground(color);
		
		if (isSelected)
		{
			// The 2-pixel top and bottom and 5-pixel side frame takes the selection color to mark
			// selection while the cell color stays visible inside.
			setBorder(BorderFactory.createMatteBorder(2, 5, 2, 5, table.getSelectionBackground()));
		}
		else
		{
			setBorder(BorderFactory.createMatteBorder(2, 5, 2, 5, table.getBackground()));
		}
		
		// The tool tip is set only for a non-null color and is left unchanged otherwise.
		if (color != null)
		{
			setToolTipText("RGB: " + color.getRed() + ", " + color.getGreen() + ", " + color.getBlue());
		}
		
		return this;
	}
}
