/*
 * Renders numeric cells as centred text through a NumberFormat, using the table's normal or
 * selection colours.
 */
package org.pelsatia.gui.table.renderer;

import java.awt.Component;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class NumberCellRenderer 
extends JLabel
implements TableCellRenderer 
{
	private static final long serialVersionUID = 8954142567829249163L;

	public NumberCellRenderer() 
	{
		// The pattern groups digits by three and has no fraction digits, so 1234567.89 is shown as
		// 1,234,568 with the default locale's separators.
		this(new DecimalFormat("###,###,###,###,##0"));
	}
	
	public NumberCellRenderer(NumberFormat format)
	{
		super();
		
		if (format == null)
		{
			throw new IllegalArgumentException("Format parameter cannot be null.");
		}
		
		this.numberFormat = format;
		
		setText("");
		setBorder(BorderFactory.createEmptyBorder());
		// Opaque so that the background colour set for each cell is actually painted.
		setOpaque(true);
		setHorizontalAlignment(JLabel.CENTER);
	}
	
	public void setNumberFormat(NumberFormat numberFormat) 
	{
		this.numberFormat = numberFormat;
	}
	
	public NumberFormat getNumberFormat() 
	{
		return this.numberFormat;
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
	{
		// Only the constructor rejects null; after setNumberFormat(null), the label is returned
		// with the text and colours of the last cell it rendered.
		if (this.numberFormat == null)
		{
			return this;
		}
		
		try
		{
			setText(this.numberFormat.format(value));
		}
		catch (Exception nfe)
		{
			setText("Value type not supported : '" + nfe.getMessage() + "'");
		}
		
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
	
	protected NumberFormat numberFormat = null;
}
