/*
 * Renders a table cell as a check box that is ticked only for Boolean.TRUE. One component instance
 * is reused for every cell and recolored to match the table's selection or normal colors.
 */
package org.pelsatia.gui.table.renderer;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell renderer showing a Boolean value as a centered check box.
 */
public class BooleanCellRenderer 
extends JCheckBox
implements TableCellRenderer 
{
	private static final long serialVersionUID = -2304947386711316426L;

	public BooleanCellRenderer() 
	{
		super();
		
		setText("");
		setBorder(BorderFactory.createEmptyBorder());
		setBorderPainted(false);
		// Must be opaque, otherwise the background set for each cell would not be painted.
		setOpaque(true);
		setHorizontalAlignment(JCheckBox.CENTER);
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
	{
		// Anything but Boolean.TRUE, null included, shows unticked.
		setSelected(Boolean.TRUE.equals(value));
		
		// Both branches set the colors, because the shared instance still carries the previous
		// cell's colors.
		if (isSelected) 
		{
	    	setBackground(table.getSelectionBackground());
	    	setForeground(table.getSelectionForeground());
	    }
	    else 
	    {
	    	setBackground(table.getBackground());
	    	setForeground(table.getForeground());
	    }		
	    
		return this;
	}
}
