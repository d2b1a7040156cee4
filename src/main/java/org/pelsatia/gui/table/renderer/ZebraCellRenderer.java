/*
 * Paints table rows in alternating colour bands, on top of either a wrapped renderer or the
 * DefaultTableCellRenderer behaviour it inherits. Each call first takes the component from the
 * delegate or from super, then overwrites that component's background and foreground. Selected
 * cells get the selection colours, other cells get the band colours when striping is on and the
 * table's own colours when it is off. Renderer components are reused for many cells, so every
 * branch sets both colours.
 */
package org.pelsatia.gui.table.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ZebraCellRenderer 
extends DefaultTableCellRenderer
{
	/**
	 * Must not be zero, since the row index is taken modulo this value.
	 */
	protected int zebraModulo = 2;	
	protected Color oddBackgroundColor = Color.BLUE.brighter();
	protected Color evenBackgroundColor = Color.WHITE;
	protected Color oddForegroundColor = Color.WHITE;
	protected Color evenForegroundColor = Color.BLACK;
	protected boolean zebraEnabled = true;
	protected TableCellRenderer delegate = null;
	
	public ZebraCellRenderer(TableCellRenderer delegate)
	{
		this.delegate = delegate;
	}
	
	public ZebraCellRenderer()
	{
		super();
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		Component comp = null;
		if (delegate != null)
		{
			comp = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
		else
		{
			comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
		
		if (isSelected == false)
		{
			if (zebraEnabled)
			{
				// A delegate's component may be transparent, and then the band background would
				// not be painted.
				if (comp instanceof JComponent)
				{
					((JComponent)comp).setOpaque(true);
				}
				
				// Rows whose index is a multiple of zebraModulo take the odd colours: with 2 that
				// is rows 0, 2, 4, and with 3 it is rows 0, 3, 6. All other rows take the even
				// colours.
				if ( ( row % zebraModulo ) == 0 )
				{
					comp.setBackground(oddBackgroundColor);
					comp.setForeground(oddForegroundColor);
				}
				else
				{
					comp.setBackground(evenBackgroundColor);
					comp.setForeground(evenForegroundColor);
				}
			}
			else
			{
				// These branches colour the returned component, the delegate's one when a delegate
				// is set.
				comp.setBackground(table.getBackground());
				comp.setForeground(table.getForeground());
			}
		}
		else // is selected.
		{
			// Selected cells get these colours whether or not striping is enabled.
			comp.setBackground( table.getSelectionBackground() );
			comp.setForeground( table.getSelectionForeground() );
		}
		
		return comp;
	}
	
	public void setOddBackgroundColor(Color oddBackgroundColor)
	{
		this.oddBackgroundColor = oddBackgroundColor;
	}
	
	public Color getOddBackgroundColor()
	{
		return this.oddBackgroundColor;
	}
	
	public void setOddForegroundColor(Color oddForegroundColor)
	{
		this.oddForegroundColor = oddForegroundColor;
	}
	
	public Color getOddForegroundColor()
	{
		return this.oddForegroundColor;
	}
	
	public void setEvenForegroundColor(Color evenForegroundColor)
	{
		this.evenForegroundColor = evenForegroundColor;
	}
	
	public Color getEvenForegroundColor()
	{
		return this.evenForegroundColor;
	}
	
	public void setEvenBackgroundColor(Color evenBackgroundColor)
	{
		this.evenBackgroundColor = evenBackgroundColor;
	}
	
	public Color getEvenBackgroundColor()
	{
		return this.evenBackgroundColor;
	}
	
	public void setZebraEnabled(boolean zebraEnabled)
	{
		this.zebraEnabled = zebraEnabled;
	}
	
	public boolean isZebraEnabled()
	{
		return this.zebraEnabled;
	}
	
	/**
	 * The value sets the band period; with 1, every row is painted in the odd colours.
	 */
	public void setZebraModulo(int zebraModulo)
	{
		this.zebraModulo = zebraModulo;
	}
	
	public int getZebraModulo()
	{
		return this.zebraModulo;
	}
}
