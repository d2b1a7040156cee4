/*
 * Turns the cell values of a JTable into separated text and sends it to the clipboard, a file or
 * both, as the check boxes select. setTableToExport must be called before Export is pressed;
 * without a table, the press is only logged. getExportText builds the whole text once, with an
 * optional header line of column names, and btnExportActionPerformed hands it to each chosen
 * target. The parent window or internal frame is disposed after a successful export and on Cancel.
 * It stays open when the file name is missing or the write fails.
 */
package org.pelsatia.gui.table.export;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.apache.log4j.Logger;
import org.pelsatia.gui.file.FileChooserPanel;

/**
 * Exports the rows of a table (all of them or the selected ones) as text, one line a row with the
 * columns split by a separator, to the clipboard and/or to a file. The window or internal frame
 * holding the panel is closed after the export or on cancel.
 */
public class TableExporterPanel extends JPanel
{
	private static final long serialVersionUID = 1369870484326563342L;
	private static final Logger logger = Logger.getLogger("org.pelsatia.gui.table.export");
	/**
	 * Parallel arrays: the combo's selected index picks the separator, so entry i of
	 * SEPARATOR_NAMES must describe entry i of SEPARATORS.
	 */
	private static final String[] SEPARATOR_NAMES = { "Tab", "Semicolon ;", "Comma ," };
	private static final String[] SEPARATORS = { "\t", ";", "," };

	/**
	 * Only a Window or a JInternalFrame is closed by closeParent; any other container is left
	 * open.
	 */
	private Container parentContainer;
	private JTable tableToExport = null;

	private JCheckBox chkClipboard = new JCheckBox("Export to the clipboard");
	private JCheckBox chkFile = new JCheckBox("Export to a file");
	private FileChooserPanel fileChooser = new FileChooserPanel();
	private JCheckBox chkOnlySelectedRows = new JCheckBox("Only the selected rows");
	private JCheckBox chkColumnNames = new JCheckBox("Column names on the first line", true);
	private JComboBox<String> cmbSeparator = new JComboBox<String>(SEPARATOR_NAMES);
	private JButton btnExport = new JButton("Export");
	private JButton btnCancel = new JButton("Cancel");

	/**
	 * @param parentContainer the window or internal frame holding this panel, closed when done.
	 */
	public TableExporterPanel(Container parentContainer)
	{
		this.parentContainer = parentContainer;
		jbInit();
	}

	private void jbInit()
	{
		setLayout(new GridBagLayout());
		fileChooser.setLabel("File: ");
		JPanel pnlButtons = new JPanel();
		pnlButtons.add(btnExport);
		pnlButtons.add(btnCancel);

		Insets insets = new Insets(5, 5, 0, 5);
		add(chkClipboard, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		add(chkFile, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		add(fileChooser, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 25, 0, 5), 0, 0));
		add(chkOnlySelectedRows, new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		add(chkColumnNames, new GridBagConstraints(0, 4, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		add(new JLabel("Column separator: "), new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		add(cmbSeparator, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		add(pnlButtons, new GridBagConstraints(0, 6, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0, 0));

		btnExport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnExportActionPerformed(e);
			}
		});
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeParent();
			}
		});
	}

	/**
	 * Builds the text of the rows to export.
	 */
	protected String getExportText()
	{
		// Values are written with toString, with null as an empty field, and without any quoting.
		String separator = SEPARATORS[cmbSeparator.getSelectedIndex()];
		StringBuilder text = new StringBuilder();
		int colCount = tableToExport.getColumnCount();

		if (chkColumnNames.isSelected())
		{
			for (int col = 0; col < colCount; col++)
			{
				// The separator goes before every column but the first: with Comma and columns A,
				// B, C, the header line is A,B,C.
				text.append(col > 0 ? separator : "").append(tableToExport.getColumnName(col));
			}
			text.append(System.lineSeparator());
		}

		int[] rows;
		if (isOnlySelectedRows())
		{
			// Selected view row indexes, which is what getValueAt expects; with no selection, the
			// text holds only the header line, if one was asked for.
			rows = tableToExport.getSelectedRows();
		}
		else
		{
			// Every row from 0 to getRowCount() - 1, in view order.
			rows = new int[tableToExport.getRowCount()];
			for (int row = 0; row < rows.length; row++)
			{
				rows[row] = row;
			}
		}

		for (int row : rows)
		{
			for (int col = 0; col < colCount; col++)
			{
				// JTable.getValueAt takes view indexes, so rows and columns come out in the order
				// the table displays them.
				Object value = tableToExport.getValueAt(row, col);
				text.append(col > 0 ? separator : "").append(value == null ? "" : value.toString());
			}
			// Uses the platform line separator, which also follows the last row.
			text.append(System.lineSeparator());
		}
		return text.toString();
	}

	protected void btnExportActionPerformed(ActionEvent e)
	{
		if (tableToExport == null)
		{
			logger.error("No table to export.");
			return;
		}

		String text = getExportText();

		if (chkClipboard.isSelected())
		{
			// The null owner means no notification when something else later replaces the
			// clipboard content.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
		}

		if (chkFile.isSelected())
		{
			String fileName = fileChooser.getSelectedFileName();
			// Checked only for file export and after the clipboard copy, so the clipboard already
			// holds the text when this message appears.
			if (fileName == null || "".equals(fileName.trim()))
			{
				JOptionPane.showMessageDialog(this, "Please choose the file to export to.", "Hey !!!", JOptionPane.ERROR_MESSAGE);
				return;
			}

			try
			{
				// Encodes with the platform default charset; Files.write creates the file or
				// replaces its content.
				Files.write(new File(fileName).toPath(), text.getBytes());
			}
			catch (IOException ex)
			{
				logger.error("Cannot export table data to " + fileName, ex);
				JOptionPane.showMessageDialog(this, "Cannot export data to the file :\n" + fileName, "Ohoh...", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}

		// Also reached when neither target box is ticked, which closes the panel without exporting
		// anything.
		closeParent();
	}

	private void closeParent()
	{
		if (parentContainer instanceof Window)
		{
			((Window) parentContainer).dispose();
		}
		else if (parentContainer instanceof JInternalFrame)
		{
			((JInternalFrame) parentContainer).dispose();
		}
	}

	public void setTableToExport(JTable tableToExport)
	{
		this.tableToExport = tableToExport;
	}

	public void setExportToFile(boolean exportToFile)
	{
		chkFile.setSelected(exportToFile);
	}

	public void setExportToClipboard(boolean exportToClipboard)
	{
		chkClipboard.setSelected(exportToClipboard);
	}

	public boolean isOnlySelectedRows()
	{
		return chkOnlySelectedRows.isSelected();
	}

	public void setOnlySelectedRows(boolean onlySelectedRows)
	{
		chkOnlySelectedRows.setSelected(onlySelectedRows);
	}
}
