/*
 * Renders a table cell holding a Font as a sample label drawn in that font, beside a "..." button.
 * The constructor builds the panel once, and every cell reuses the same panel, so only the label's
 * font changes from cell to cell.
 */
package org.pelsatia.gui.table.renderer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class FontCellRenderer 
extends JPanel
implements TableCellRenderer
{

	private JLabel lblExample = new JLabel();
	private JButton btnBrowseFonts = new JButton();
	
	public FontCellRenderer()
	{
		super();
		
		jbInit();
		
		this.lblExample.setOpaque(false);
		// Both the panel and the label are transparent, so the cell shows whatever the table
		// paints behind it; isSelected is not used, so this renderer adds no highlight of its own
		// to selected rows.
		this.setOpaque(false);
	}
	
	private void jbInit()
	{
		this.setLayout(new GridBagLayout());
		this.setBorder(BorderFactory.createEmptyBorder());
		this.setBounds(new Rectangle(0, 0, 102, 34));
		this.setPreferredSize(new Dimension(70, 18));
		this.setMinimumSize(new Dimension(93, 18));
		this.setSize(new Dimension(120, 18));
		
		// The button sits in column 1 with weightx 0.0 and takes no extra width, while the label
		// in column 0 with weightx 1.0 takes all of it; each has a 5-pixel left inset.
		this.add(this.btnBrowseFonts, new GridBagConstraints(1, 
				0, 
				1, 1, 
				0.0, 
				0.0, 
				GridBagConstraints.CENTER, 
				GridBagConstraints.BOTH, 
				new Insets(0, 5, 0, 0), 0, 0));
		
		this.add(this.lblExample, new GridBagConstraints(0, 
				0, 
				1, 1, 
				1.0, 
				0.0, 
				GridBagConstraints.CENTER, 
				GridBagConstraints.HORIZONTAL, 
				new Insets(0, 5, 0, 0), 0, 0));
		
		this.lblExample.setText("Example");
		this.lblExample.setPreferredSize(new Dimension(75, 16));
		this.lblExample.setSize(new Dimension(75, 16));
		this.btnBrowseFonts.setText("...");
		this.btnBrowseFonts.setPreferredSize(new Dimension(20, 18));
		this.btnBrowseFonts.setToolTipText("Click to choose a font");
		this.btnBrowseFonts.setMinimumSize(new Dimension(20, 18));
		this.btnBrowseFonts.setMaximumSize(new Dimension(20, 18));
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// A null value leaves the font from the previously rendered cell in place, since the panel
		// is shared between cells.
		if (value != null)
		{
			Font font = (Font) value;
			this.lblExample.setFont(font);
		}
		
		return this;
	}
	
}
