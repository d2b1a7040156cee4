/*
 * Gathers the first step of the table creation wizard: a connection, a table name and a grid of
 * column definitions built through a right-click menu. Each grid row holds an SQLTableColumn in
 * the name cell, followed by the type, size, decimals, nullable, default and PK cells.
 * getUserInputProperties copies those cells into the column objects and builds one
 * SQLTablePrimaryKey for each row whose PK box is ticked. Whenever the connection combo fires, it
 * passes the selected connection to the types editor, so the type column follows that connection.
 * isValidUserData and getUserInputProperties both first commit any cell edit in progress, so the
 * value being typed reaches the model before it is read.
 */
package org.pelsatia.dbtool2.wizard.table;

import com.jidesoft.dialog.BannerPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;
import org.pelsatia.database.SQLTableColumn;
import org.pelsatia.database.SQLTablePrimaryKey;
import org.pelsatia.database.driver.ConnectionPool;
import org.pelsatia.database.driver.ConnectionPoolManager;
import org.pelsatia.database.gui.ColumnCellEditor;
import org.pelsatia.dbtool2.common.LiveConnectionsComboBox;
import org.jdesktop.swingx.JXTable;

/**
 * First panel of the table creation wizard: the connection to create the table on, the name of
 * the table and its columns, with their type, size, decimal digits, null status, default value
 * and primary key flag.
 */
public class CreateTablePanel1 extends JPanel
{
	protected static final Logger logger = Logger.getLogger("org.pelsatia.dbtool2.wizard.table");

	// columns of the structure table
	protected static final int COL_NAME = 0;
	protected static final int COL_TYPE = 1;
	protected static final int COL_SIZE = 2;
	protected static final int COL_DECIMALS = 3;
	protected static final int COL_NULLABLE = 4;
	protected static final int COL_DEFAULT = 5;
	protected static final int COL_PK = 6;

	/**
	 * The same instance serves as the type column editor and is told the connection name by the
	 * constructor and by the combo listener, so the types it offers match that connection.
	 */
	protected SQLTypesCellEditor typesCellEditor = new SQLTypesCellEditor();

	private BannerPanel bannerTitle;
	private LiveConnectionsComboBox cmbConnection;
	private JTextField txtTableName;
	private JXTable tableColumns;
	private JPopupMenu popupColumns;

	public CreateTablePanel1()
	{
		initComponents();
		// Passes along the connection already selected when the panel is built, so the types
		// editor has a connection before the user changes the selection.
		typesCellEditor.setConnectionName((String) cmbConnection.getSelectedItem());
	}

	/**
	 * Checks that a connection and a table name are given, and that there is at least one column,
	 * each with a name and a type. The first problem found is shown to the user.
	 */
	public boolean isValidUserData()
	{
		// Without this, a cell still being edited keeps its new value in the editor, so a type
		// just picked but not committed would read as empty and fail the check.
		stopEditing();
		String message = null;
		DefaultTableModel model = (DefaultTableModel) tableColumns.getModel();
		// The checks run in this order and stop at the first failure, so the user sees one message
		// at a time.
		if (cmbConnection.getSelectedItem() == null)
		{
			message = "Please select the connection to create the table on.";
		}
		else if ("".equals(txtTableName.getText().trim()))
		{
			message = "Please enter a name for the new table.";
		}
		else if (model.getRowCount() == 0)
		{
			message = "Please add at least one column (right click the table).";
		}
		else
		{
			// Only the type is checked for each row; the loop stops at the first null or blank
			// type and shows that row's name cell in its string form.
			for (int row = 0; row < model.getRowCount(); row++)
			{
				Object type = model.getValueAt(row, COL_TYPE);
				if (type == null || "".equals(type.toString().trim()))
				{
					message = "Please select a type for the column: '" + model.getValueAt(row, COL_NAME) + "'";
					break;
				}
			}
		}

		if (message != null)
		{
			JOptionPane.showMessageDialog(this, message, "Hey!!!", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Returns the connection name, the table name, its columns and its primary key columns under
	 * the keys of CreateTableWizard.
	 */
	public Properties getUserInputProperties()
	{
		// Commits the pending edit so the last cell the user touched is part of the result.
		stopEditing();
		Properties props = new Properties();
		String connectionName = (String) cmbConnection.getSelectedItem();
		String tableName = txtTableName.getText().trim();
		// Properties is a Hashtable, which rejects null values, so the connection key is left out
		// when nothing is selected.
		if (connectionName != null)
		{
			props.put(CreateTableWizard.CONNECTION_NAME, connectionName);
		}
		props.put(CreateTableWizard.CREATETABLE_NAME, tableName);

		// This one pool is given to every column and every primary key entry built below.
		ConnectionPool pool = ConnectionPoolManager.getInstance().getConnectionPool(connectionName);
		List<SQLTableColumn> columns = new ArrayList<SQLTableColumn>();
		List<SQLTablePrimaryKey> primaryKeys = new ArrayList<SQLTablePrimaryKey>();
		DefaultTableModel model = (DefaultTableModel) tableColumns.getModel();
		for (int row = 0; row < model.getRowCount(); row++)
		{
			// The name cell holds the SQLTableColumn object itself, created by the Add column menu
			// and edited by ColumnCellEditor, so the setters below update that object in place.
			SQLTableColumn col = (SQLTableColumn) model.getValueAt(row, COL_NAME);
			// Only Boolean.TRUE counts as part of the key; a null PK cell reads as false.
			boolean pk = Boolean.TRUE.equals(model.getValueAt(row, COL_PK));
			col.setConnectionPool(pool);
			col.setTypeName((String) model.getValueAt(row, COL_TYPE));
			col.setColumnSize(toInt(model.getValueAt(row, COL_SIZE)));
			col.setDecimalDigits(toInt(model.getValueAt(row, COL_DECIMALS)));
			// a primary key column is never nullable
			col.setNullable(Boolean.TRUE.equals(model.getValueAt(row, COL_NULLABLE)) && !pk);
			Object def = model.getValueAt(row, COL_DEFAULT);
			col.setColumnDef(def == null ? null : def.toString());
			columns.add(col);

			if (pk)
			{
				// Each ticked row adds its own entry, and all entries share the constraint name
				// PK_ plus the table name. For table ORDERS with PK ticked on ID and CODE, this
				// gives two entries named PK_ORDERS, one for each column, in row order.
				primaryKeys.add(new SQLTablePrimaryKey(null, null, tableName, "PK_" + tableName, col.getName(), pool));
			}
		}
		props.put(CreateTableWizard.CREATETABLE_COLUMNS, columns);
		props.put(CreateTableWizard.CREATETABLE_PRIMARYKEYS, primaryKeys);

		return props;
	}

	/**
	 * Turns a size or decimals cell into an int, with null giving 0; non-null values must be
	 * Integer, as the model's column classes declare.
	 */
	private int toInt(Object value)
	{
		return (value == null) ? 0 : ((Integer) value).intValue();
	}

	/**
	 * Commits the edit in progress, so the editor's value is written into the model; does nothing
	 * when no cell is being edited.
	 */
	private void stopEditing()
	{
		if (tableColumns.isEditing())
		{
			tableColumns.getCellEditor().stopCellEditing();
		}
	}

	/**
	 * Appends a row with no type, size 10, 0 decimals, nullable, an empty default and PK off. The
	 * name comes from the row count: with 2 rows the new column is COLUMN3. After a removal, the
	 * name can match one already in the grid.
	 */
	private void menuAddColumnActionPerformed(ActionEvent evt)
	{
		stopEditing();
		DefaultTableModel model = (DefaultTableModel) tableColumns.getModel();
		SQLTableColumn col = new SQLTableColumn(null, null, txtTableName.getText().trim(), "COLUMN" + (model.getRowCount() + 1), null);
		model.addRow(new Object[] {col, null, 10, 0, Boolean.TRUE, "", Boolean.FALSE});
	}

	/**
	 * Does nothing without a selected row; the selected view index is converted to a model index
	 * before the row is removed.
	 */
	private void menuRemoveColumnActionPerformed(ActionEvent evt)
	{
		int row = tableColumns.getSelectedRow();
		if (row < 0)
		{
			return;
		}
		// The edit is cancelled rather than committed, because the row being edited may be the one
		// about to be removed.
		if (tableColumns.isEditing())
		{
			tableColumns.getCellEditor().cancelCellEditing();
		}
		((DefaultTableModel) tableColumns.getModel()).removeRow(tableColumns.convertRowIndexToModel(row));
	}

	/**
	 * Called on both press and release, because some platforms raise the popup trigger on press
	 * and others on release.
	 */
	private void showPopup(MouseEvent evt)
	{
		if (evt.isPopupTrigger())
		{
			popupColumns.show(evt.getComponent(), evt.getX(), evt.getY());
		}
	}

	private void initComponents()
	{
		setLayout(new BorderLayout());

		bannerTitle = new BannerPanel();
		bannerTitle.setStartColor(Color.white);
		bannerTitle.setEndColor(getBackground());
		bannerTitle.setTitle("Table structure");
		bannerTitle.setSubtitle("Choose the connection, the name of the new table and define its columns. Check PK for the columns of the primary key.");
		add(bannerTitle, BorderLayout.NORTH);

		JPanel pnlContent = new JPanel(new GridBagLayout());

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		pnlContent.add(new JLabel("Connection:"), gridBagConstraints);

		cmbConnection = new LiveConnectionsComboBox();
		// The types offered in the type column are those of the selected connection.
		cmbConnection.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				typesCellEditor.setConnectionName((String) cmbConnection.getSelectedItem());
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 0, 0, 5);
		pnlContent.add(cmbConnection, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		pnlContent.add(new JLabel("Table name:"), gridBagConstraints);

		txtTableName = new JTextField();
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 0, 0, 5);
		pnlContent.add(txtTableName, gridBagConstraints);

		// Starts with no rows; rows come only from the Add column menu item.
		tableColumns = new JXTable(new DefaultTableModel(
			new Object[][] {},
			new String[] {"Name", "Type", "Size", "Decimals", "Nullable", "Default", "PK"})
		{
			// Indexed by the COL_ constants and matching the seven headers. The classes choose
			// JTable's default renderers and editors: Boolean gives check boxes for Nullable and
			// PK, and Integer gives number editing for Size and Decimals.
			Class<?>[] types = new Class<?>[] {
				Object.class, String.class, Integer.class, Integer.class, Boolean.class, String.class, Boolean.class};

			public Class<?> getColumnClass(int columnIndex)
			{
				return types[columnIndex];
			}
		});
		// With sorting off, the view shows rows in model order.
		tableColumns.setSortable(false);
		// Name cells hold SQLTableColumn objects, which is why that column's class is Object and
		// it gets its own editor.
		tableColumns.getColumn(COL_NAME).setCellEditor(new ColumnCellEditor());
		tableColumns.getColumn(COL_TYPE).setCellEditor(typesCellEditor);

		popupColumns = new JPopupMenu();
		JMenuItem menuAddColumn = new JMenuItem("Add column");
		menuAddColumn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				menuAddColumnActionPerformed(evt);
			}
		});
		popupColumns.add(menuAddColumn);
		JMenuItem menuRemoveColumn = new JMenuItem("Remove column");
		menuRemoveColumn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				menuRemoveColumnActionPerformed(evt);
			}
		});
		popupColumns.add(menuRemoveColumn);

		JScrollPane scrollColumns = new JScrollPane(tableColumns);
		MouseAdapter popupListener = new MouseAdapter()
		{
			public void mousePressed(MouseEvent evt)
			{
				showPopup(evt);
			}

			public void mouseReleased(MouseEvent evt)
			{
				showPopup(evt);
			}
		};
		// The viewport also shows the popup, so columns can be added while the table is empty.
		tableColumns.addMouseListener(popupListener);
		scrollColumns.getViewport().addMouseListener(popupListener);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		pnlContent.add(scrollColumns, gridBagConstraints);

		add(pnlContent, BorderLayout.CENTER);
	}
}
