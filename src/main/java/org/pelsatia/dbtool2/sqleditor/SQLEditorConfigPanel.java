/*
 * A Swing form that edits an SQLEditorConfig: showSQLEditorConfig copies a config's values into
 * check boxes, a text field, a directory chooser, two color swatches and a syntax table, and
 * getSQLEditorConfig reads those widgets back into a new config object. The two color settings
 * live only as the background of opaque JLabels until they are read back, and clicking a swatch
 * opens a JColorChooser to change it. The syntax table rows are keyed by name and mapped onto the
 * attribute list of the new config. initComponents must run before anything else touches the
 * fields, which are null until it creates them.
 */
package org.pelsatia.dbtool2.sqleditor;

import com.jidesoft.dialog.BannerPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import org.pelsatia.gui.file.FileChooserPanel;
import org.pelsatia.gui.table.editor.ColorCellEditor;
import org.pelsatia.gui.table.renderer.ColorCellRenderer;
import org.pelsatia.gui.text.syntax.SyntaxAttribute;
import org.jdesktop.swingx.JXTable;

/**
 * Panel to configure the post instanciation parameters of the
 * SQL editor
 * @see SQLEditorConfig
 */
@SuppressWarnings("serial")
public class SQLEditorConfigPanel extends JPanel 
{
	private BannerPanel bannerTitle;
	private JCheckBox chkAutoRenameSQLTabs;
	private JCheckBox chkHighlightEditingLine;
	private JCheckBox chkShowLineNumbers;
	private JCheckBox chkUseGlobalTransaction;
	private JCheckBox chkUseQuerySeparator;
	/**
	 * A label used as a color swatch: its background color is the setting itself, and
	 * getSQLEditorConfig reads that background back.
	 */
	private JLabel pnlHighlightColor;
	private JLabel pnlLineNumbersColor;
	private FileChooserPanel savedQueriesDirChooser;
	private JScrollPane scrollSyntax;
	private JXTable tableSyntax;
	private JTextField txtQuerySeparator;

	/**
	 * Runs initComponents first because the lines below dereference the chooser and the table,
	 * which it creates.
	 */
	public SQLEditorConfigPanel() 
	{
		initComponents();
		
		// The chooser may pick only one directory, so getSelectedFileName yields a single
		// directory path.
		savedQueriesDirChooser.getFileChooser().setMultiSelectionEnabled(false);
		savedQueriesDirChooser.getFileChooser().setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		// Column 1 holds Color objects, which showSQLEditorConfig puts there, while the model
		// declares that column as Object. The dedicated renderer and editor are attached here so
		// the cell shows and edits a color.
		tableSyntax.getColumn(1).setCellRenderer(new ColorCellRenderer());
		tableSyntax.getColumn(1).setCellEditor(new ColorCellEditor());
	}

	/**
	 * updates the panel with values from a config object
	 * @param config
	 */
	public void showSQLEditorConfig(SQLEditorConfig config)
	{
		savedQueriesDirChooser.setSelectedFileName(config.getSavedQueriesDirectory());
		
		chkAutoRenameSQLTabs.setSelected(config.isAutoRenameSQLEditorTabs());
		chkShowLineNumbers.setSelected(config.isShowLineNumbers());
		pnlLineNumbersColor.setBackground(config.getLineNumbersColor());
		chkHighlightEditingLine.setSelected(config.isHighlightEditingLine());
		pnlHighlightColor.setBackground(config.getHighlightColor());
		
		chkUseQuerySeparator.setSelected(config.isUseQuerySeparator());
		txtQuerySeparator.setText(config.getQuerySeparator());
		
		chkUseGlobalTransaction.setSelected(config.isUseGlobalTransaction());
		
		// Syntax attributes...
		DefaultTableModel model = (DefaultTableModel)tableSyntax.getModel();
		
		// Removes every row, including the six placeholder rows from initComponents, so the table
		// ends up holding exactly the config's attribute list. It keeps deleting row 0 until the
		// count reaches zero.
		while(model.getRowCount() > 0)
		{
			model.removeRow(0);
		}
		
		for(SyntaxAttribute attrib : config.getSyntaxAttributeList().getList())
		{
			// The row layout (name, Color, bold, italic) must match the four model columns,
			// because getSQLEditorConfig reads these values back by the same indices.
			Object row[] = new Object[4];
			row[0] = attrib.getName();
			row[1] = attrib.getColor();
			row[2] = attrib.isBold();
			row[3] = attrib.isItalic();
			model.addRow(row);
		}		
	}
	
	/**
	 * getter for current panel value
	 * @return
	 */
	public SQLEditorConfig getSQLEditorConfig()
	{
		// A fresh config is built, not an edited copy. Settings this panel does not show, such as
		// autoResizeResultColumns and executeOnlySelectedText, therefore come back with
		// SQLEditorConfig's field defaults, whatever the shown config held.
		SQLEditorConfig config = new SQLEditorConfig();
		config.setSavedQueriesDirectory(savedQueriesDirChooser.getSelectedFileName());
		config.setAutoRenameSQLEditorTabs(chkAutoRenameSQLTabs.isSelected());
		config.setShowLineNumbers(chkShowLineNumbers.isSelected());
		config.setLineNumbersColor(pnlLineNumbersColor.getBackground());
		config.setHighlightEditingLine(chkHighlightEditingLine.isSelected());
		config.setHighlightColor(pnlHighlightColor.getBackground());		
		config.setUseQuerySeparator(chkUseQuerySeparator.isSelected());
		config.setQuerySeparator(txtQuerySeparator.getText());
		config.setUseGlobalTransaction(chkUseGlobalTransaction.isSelected());
		
		// Syntax attributes...
		SQLSyntaxAttributeList attributeList = config.getSyntaxAttributeList();
		// Syntax attributes are not rebuilt. Each table row updates, in place, the attribute of
		// the same name in the list the new config starts with.
		DefaultTableModel model = (DefaultTableModel)tableSyntax.getModel();
		
		for(int row = 0; row < model.getRowCount(); row++)
		{
			// The casts assume the cell types that showSQLEditorConfig wrote: a String name, a
			// Color and two Booleans.
			String name = (String)model.getValueAt(row, 0);
			Color color = (Color)model.getValueAt(row, 1);
			Boolean bold = (Boolean)model.getValueAt(row, 2);
			Boolean italic = (Boolean)model.getValueAt(row, 3);
			
			// Column 0 is not editable, so the name read here is exactly the one written from
			// attrib.getName(). That keeps the lookup by name aligned with the list.
			SyntaxAttribute attrib = attributeList.getSyntaxAttributeByName(name);
			attrib.setColor(color);
			attrib.setBold(bold);
			attrib.setItalic(italic);
		}
		
		return config;
	}

	/**
	 * Lays the panel out on a two-column grid. The rows, from 0 to 7, are the banner, the
	 * directory chooser, auto-rename, line numbers with their swatch, highlight with its swatch,
	 * the separator check box with its text field, global transaction, and the syntax table.
	 * Column 1 holds only the swatches and the separator field.
	 */
	private void initComponents() 
	{

		bannerTitle = new BannerPanel();
		savedQueriesDirChooser = new FileChooserPanel();
		chkAutoRenameSQLTabs = new JCheckBox();
		scrollSyntax = new JScrollPane();
		tableSyntax = new JXTable();
		chkShowLineNumbers = new JCheckBox();
		chkHighlightEditingLine = new JCheckBox();
		chkUseQuerySeparator = new JCheckBox();
		chkUseGlobalTransaction = new JCheckBox();
		txtQuerySeparator = new JTextField();
		pnlLineNumbersColor = new JLabel();
		pnlHighlightColor = new JLabel();

		setLayout(new GridBagLayout());

		bannerTitle.setBorder(BorderFactory.createEtchedBorder());
		// The banner's gradient runs from white into the panel's own background, so it blends into
		// the form.
		bannerTitle.setEndColor(getBackground());
		bannerTitle.setMinimumSize(new Dimension(40, 100));
		bannerTitle.setPreferredSize(new Dimension(160, 150));
		bannerTitle.setStartColor(Color.white);
		bannerTitle
				.setSubtitle("Use the settings below to control the behaviour and the visual appearance of the SQL editor in the application.");
		bannerTitle.setTitle("SQL Editor setup");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 0, 5, 0);
		add(bannerTitle, gridBagConstraints);

		savedQueriesDirChooser.setLabel("Saved queries directory:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		add(savedQueriesDirChooser, gridBagConstraints);

		chkAutoRenameSQLTabs.setText("Autorename SQL editor tabs");
		chkAutoRenameSQLTabs
				.setToolTipText("This can help identifying the connection used in the sql editor !");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		add(chkAutoRenameSQLTabs, gridBagConstraints);

		// Six placeholder rows with empty cells give the table its shape before any config is
		// shown; showSQLEditorConfig replaces them all. Declaring columns 2 and 3 as Boolean makes
		// JTable render and edit them as check boxes.
		tableSyntax.setModel(new DefaultTableModel(new Object[][] {
				{ "Line comment", null, null, null },
				{ "Star comment", null, null, null },
				{ "Text", null, null, null },
				{ "Char text", null, null, null },
				{ "Keyword", null, null, null },
				{ "Number", null, null, null }, }, new String[] {
				"Syntax element", "Color", "Bold", "Italic" }) {
			Class[] types = new Class[] { java.lang.String.class,
					java.lang.Object.class, java.lang.Boolean.class,
					java.lang.Boolean.class };
			// Only the name column is read-only, so users cannot rename an attribute and break the
			// lookup in getSQLEditorConfig.
			boolean[] canEdit = new boolean[] { false, true, true, true };

			public Class getColumnClass(int columnIndex) {
				return types[columnIndex];
			}

			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return canEdit[columnIndex];
			}
		});
		scrollSyntax.setViewportView(tableSyntax);

		// The syntax table is the only component with weighty set, so it takes all spare vertical
		// space when the panel grows.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(10, 0, 0, 0);
		add(scrollSyntax, gridBagConstraints);

		chkShowLineNumbers.setText("Show line numbers with color:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		add(chkShowLineNumbers, gridBagConstraints);

		chkHighlightEditingLine.setText("Highlight editing line with color:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		add(chkHighlightEditingLine, gridBagConstraints);

		chkUseQuerySeparator.setText("Use query separator");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		add(chkUseQuerySeparator, gridBagConstraints);

		chkUseGlobalTransaction.setText("Use one global transaction");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		add(chkUseGlobalTransaction, gridBagConstraints);

		// The initial ";" matches SQLEditorConfig's default separator. showSQLEditorConfig
		// overwrites it.
		txtQuerySeparator.setText(";");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		add(txtQuerySeparator, gridBagConstraints);

		pnlLineNumbersColor.setHorizontalAlignment(SwingConstants.CENTER);
		pnlLineNumbersColor.setToolTipText("Click to change");
		pnlLineNumbersColor.setBorder(BorderFactory
				.createLineBorder(new Color(0, 0, 0)));
		// JLabel is not opaque by default, and without this call its background color, which is
		// the setting itself, would never be painted.
		pnlLineNumbersColor.setOpaque(true);
		pnlLineNumbersColor.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				pnlLineNumbersColorMouseClicked(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		add(pnlLineNumbersColor, gridBagConstraints);

		pnlHighlightColor.setToolTipText("Click to change");
		pnlHighlightColor.setBorder(BorderFactory
				.createLineBorder(new Color(0, 0, 0)));
		pnlHighlightColor.setOpaque(true);
		pnlHighlightColor.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				pnlHighlightColorMouseClicked(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		add(pnlHighlightColor, gridBagConstraints);
	}

	/**
	 * JColorChooser.showDialog returns null when the user cancels. In that case the swatch keeps
	 * its current color and nothing changes.
	 */
	private void pnlLineNumbersColorMouseClicked(MouseEvent evt) {
		Color newColor = JColorChooser.showDialog(this,
				"Choose line numbers color...",
				pnlLineNumbersColor.getBackground());
		if (newColor != null) {
			pnlLineNumbersColor.setBackground(newColor);
		}
	}

	/**
	 * Works like the line-numbers handler, but for the editing-line highlight swatch. The dialog
	 * opens on the current color, and a cancel leaves that color in place.
	 */
	private void pnlHighlightColorMouseClicked(MouseEvent evt) {
		Color newColor = JColorChooser.showDialog(this,
				"Choose syntax element color...",
				pnlHighlightColor.getBackground());
		if (newColor != null) {
			pnlHighlightColor.setBackground(newColor);
		}
	}

}// end of SQLEditorConfigPanel
