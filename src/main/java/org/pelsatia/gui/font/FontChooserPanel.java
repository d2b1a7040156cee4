/*
 * Builds a Swing panel for picking a font from the local system's font families, a size, and bold
 * or italic flags, and keeps a live sample of the result. The list, the size box and both check
 * boxes all call updateSampleText on every change. That method rebuilds currentFont from those
 * controls and applies it to the sample field, so currentFont tracks the last combination the
 * controls could turn into a font. setCurrentFont pushes an existing font into the controls, and
 * getCurrentFont reads the result back. The OK button hides and disposes whatever window holds the
 * panel.
 */
package org.pelsatia.gui.font;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <p>This class is quite easy to use. Create and populate it using the constructor: it loads the
 * available fonts and lets the user pick one.</p>
 * <p>Once the user is done, call the getCurrentFont to retrieve the font the user chose.
 * </p>
 */
public class FontChooserPanel extends JPanel
{

	private JLabel lblAvailableFonts = new JLabel();
	private JScrollPane scrollAvailableFonts = new JScrollPane();
	private JList listAvailableFonts = new JList();
	/**
	 * Backing model for listAvailableFonts; it is installed in the constructor and filled by
	 * loadFontNames.
	 */
	private DefaultListModel availableFontsListModel = new DefaultListModel();
	private JLabel lblSize = new JLabel();
	private JComboBox cmbFontSize = new JComboBox();
	private JCheckBox chkItalic = new JCheckBox();
	private JCheckBox chkBold = new JCheckBox();
	private JTextField txtExample = new JTextField();
	private JLabel lblExample = new JLabel();
	/**
	 * Null until the controls first yield a usable family and size; each successful
	 * updateSampleText replaces it with a new Font.
	 */
	private Font currentFont;
	private JButton btnClose = new JButton();

	public FontChooserPanel()
	{
		super();
		jbInit();

		// The model must be set before loadFontNames, which fills that model and selects its first
		// row.
		listAvailableFonts.setModel(availableFontsListModel);
		// The size box is still empty here, so the list selection made by this call cannot build a
		// font yet: updateSampleText returns on a null size.
		loadFontNames();

		// fill the list of available font sizes
		cmbFontSize.removeAllItems();
		// Adds the even sizes 2, 4, ... 48, giving 24 entries.
		for (int cpt = 2; cpt < 50; cpt += 2)
		{
			cmbFontSize.addItem(new Integer(cpt));
		}
		// Index 5 is size 12. Selecting it fires the combo's action listener, so with at least one
		// font family the panel ends construction with currentFont set to the first family, plain,
		// 12 points.
		this.cmbFontSize.setSelectedIndex(5);
	}

	private void jbInit()
	{
		// Column 0 holds the font list in rows 1 to 3, the only cell with weight, so it takes any
		// extra space. Column 1 holds the size label, the size box and the two check boxes. The
		// sample label and field sit in rows 4 and 5, with the field spanning both columns, and
		// the OK button is alone in row 6.
		this.setLayout(new GridBagLayout());
		this.add(lblAvailableFonts, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
		this.add(scrollAvailableFonts, new GridBagConstraints(0, 1, 1, 3, 1.0, 1.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
		this.add(lblExample, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
		this.add(txtExample, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		this.add(chkItalic, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
		this.add(chkBold, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
				,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
		this.add(lblSize, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 5), 0, 0));
		this.add(cmbFontSize, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 10, 0, 5), 0, 0));
		this.add(btnClose, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
		btnClose.setText("OK");
		btnClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// close the font chooser
				Window window = SwingUtilities.getWindowAncestor(FontChooserPanel.this);
				// Null when the panel is not inside a window, in which case the button does
				// nothing.
				if (window != null)
				{
					window.setVisible(false);
					window.dispose();
				}
			}
		});
		lblAvailableFonts.setText("Available fonts :");
		scrollAvailableFonts.getViewport().add(listAvailableFonts);
		lblSize.setText("Font size :");
		cmbFontSize.setEditable(true);
		cmbFontSize.setAutoscrolls(false);
		chkItalic.setText("Italic");
		// LEADING puts the label text before the box.
		chkItalic.setHorizontalTextPosition(SwingConstants.LEADING);
		chkBold.setText("Bold");
		chkBold.setHorizontalTextPosition(SwingConstants.LEADING);
		txtExample.setText("This is a sample text !");
		lblExample.setText("Sample text :");
		scrollAvailableFonts.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		// All four controls route to the same rebuild, so the sample and currentFont follow every
		// change.
		listAvailableFonts.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				updateSampleText();
			}
		});

		cmbFontSize.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateSampleText();
			}
		});

		chkItalic.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateSampleText();
			}
		});

		chkBold.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateSampleText();
			}
		});
	}

	/**
	 * Selects the font's family and size in the controls and sets the check boxes from its style;
	 * each of these changes can fire a listener that rebuilds currentFont. A null font leaves
	 * everything unchanged.
	 */
	public void setCurrentFont(Font font)
	{
		if (font == null) return;

		// update font family name
		listAvailableFonts.setSelectedValue(font.getFamily(), true);

		// update font size
		cmbFontSize.setSelectedItem(new Integer(font.getSize()));

		chkItalic.setSelected(font.isItalic());
		chkBold.setSelected(font.isBold());

		// Stored directly so the given font is kept when the controls cannot build one; otherwise
		// the following call replaces it with a font rebuilt from the controls.
		this.currentFont = font;

		updateSampleText();
	}

	/**
	 * Returns null until a font has been built or set.
	 */
	public Font getCurrentFont()
	{
		return this.currentFont;
	}

	/**
	 * Reads family, size and style from the controls and builds a new Font only when all of them
	 * are usable, then shows it in the sample field. Any missing or invalid value returns early
	 * and leaves currentFont as it was.
	 */
	public void updateSampleText()
	{
		String fontName = (String) listAvailableFonts.getSelectedValue();
		// No selected family, for example when the font list is empty.
		if (fontName == null) return;

		// updates font size
		Object selectedSize = cmbFontSize.getSelectedItem();
		if (selectedSize == null) return;

		// the combo box is editable: a typed size comes in as a String
		int size;
		try
		{
			// Listed Integer entries and typed text both go through toString, so " 14 " parses to
			// 14 while "abc" returns early.
			size = Integer.parseInt(selectedSize.toString().trim());
		}
		catch (NumberFormatException ex)
		{
			return;
		}
		// Zero or negative sizes are ignored.
		if (size <= 0) return;

		// Style flags are OR-ed: bold and italic together give PLAIN|BOLD|ITALIC = 0|1|2 = 3.
		int style = Font.PLAIN;
		if (chkBold.isSelected())
		{
			style |= Font.BOLD;
		}
		if (chkItalic.isSelected())
		{
			style |= Font.ITALIC;
		}

		this.currentFont = new Font(fontName, style, size);
		txtExample.setFont(this.currentFont);
	}

	/**
	 * loads font names into the list
	 * 
	 */
	protected void loadFontNames()
	{
		// Cleared first so that repeated calls do not duplicate entries.
		availableFontsListModel.removeAllElements();
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();

		String allFonts[] = ge.getAvailableFontFamilyNames();
		for (int cpt = 0; cpt < allFonts.length; cpt++)
		{
			availableFontsListModel.addElement(allFonts[cpt]);
		}

		// Selecting the first row fires the list listener. With no families the list stays
		// unselected and no font is built.
		if (allFonts.length > 0)
		{
			listAvailableFonts.setSelectedIndex(0);
		}
	}
}
