/*
 * Renders Date cells of a Swing table as text through one SimpleDateFormat built from the
 * constructor's pattern, while every other value is left to the default renderer.
 */
package org.pelsatia.gui.table.renderer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer that shows a Date value with a date format pattern.
 */
public class DateCellRenderer 
extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 4069436853394357216L;

	protected DateFormat dateFormat = null;
	
	public DateCellRenderer(String dateFormatPattern)
	{
		super();
		this.dateFormat = new SimpleDateFormat(dateFormatPattern);
	}
	
	@Override
	protected void setValue(Object value)
	{
		// instanceof is false for null, so null cells fall back to the default text.
		if (value instanceof Date)
		{
			setText(this.dateFormat.format((Date) value));
		}
		else
		{
			super.setValue(value);
		}
	}
}
