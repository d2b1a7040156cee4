/*
 * Lets the user define the foreign keys of a table being created in a wizard. The caller first
 * supplies the candidate primary table names, the new table's name, its columns and a connection
 * name. The user then adds named keys with "New FK", adds column pairs through the grid's popup
 * menu and writes them with "Save". Key names live in the list model and their pairs in
 * mapForeignKeys; primary tables are loaded into sqlTableCache when a pair is added. Selecting a
 * key rebuilds the grid from its saved pairs, isValidUserdata compares column types and sizes, and
 * getUserInputProperties hands the map to the wizard.
 */
package org.pelsatia.dbtool2.wizard.table;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.hints.ListDataIntelliHints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;
import org.pelsatia.database.SQLTable;
import org.pelsatia.database.SQLTableColumn;
import org.pelsatia.database.SQLTableForeignKey;
import org.pelsatia.database.driver.ConnectionPool;
import org.pelsatia.database.driver.ConnectionPoolManager;
import org.jdesktop.swingx.JXList;
import org.jdesktop.swingx.JXTable;

/**
 * This panel is designed to edit foreign keys of a new table to be created.
 */
public class CreateTablePanel2 extends JPanel
{
	/**
	 * Logs under a fixed category name rather than this class's name, so that category must be
	 * enabled to see the debug traces of key editing.
	 */
	protected static final org.apache.log4j.Logger logger = Logger.getLogger("org.pelsatia.dbtool2.wizard.table");

	/**
	 * Key used to look up the ConnectionPool; stays null until setConnectionName is called, and
	 * "New FK" refuses to run while it is null.
	 */
	protected String connectionName = null;

	/**
	 * Cell editor of grid column 0, refilled with the columns of the grid's primary table each
	 * time a pair is added or a saved key is selected.
	 */
	protected JComboBox cmbPrimaryTableColumns = new JComboBox();

	/**
	 * Cell editor of grid column 1, filled by setForeignTableColumns; it also serves as the name
	 * lookup for foreign columns and as the column list of a self-referencing primary table.
	 */
	protected JComboBox cmbForeignTableColumns = new JComboBox();

	/**
	 * Backs the typing hints of the primary table field and the name check in "New FK";
	 * setPrimaryTables refills this same list object, the one handed to the hints in the
	 * constructor.
	 */
	protected List<String> primaryTableNames = new ArrayList<String>();

	/**
	 * Stores foreign keys of a new table, by foreign key name. Each list holds one
	 * SQLTableForeignKey per primary / foreign column pair of that foreign key.
	 */
	protected Map<String, List<SQLTableForeignKey>> mapForeignKeys = new HashMap<String, List<SQLTableForeignKey>>();

	/**
	 * Primary tables by name, filled only by menuAddReferenceActionPerformed; selection and
	 * validation read saved key table names back from here without loading anything.
	 */
	protected Map<String, SQLTable> sqlTableCache = new HashMap<String, SQLTable>();

	/**
	 * Name of the cached primary table whose columns were last put in the grid, so the pairs are
	 * saved against it even if the primary table field was edited since.
	 */
	protected String gridPrimaryTableName = null;
	
	/**
	 * Creates new form CreateTablePanel2
	 */
	public CreateTablePanel2()
	{
		// Must run first: it creates the text fields, the grid and the banner used by the lines
		// below.
		initComponents();
		// The banner fades from the white start color set in initComponents into the panel's own
		// background.
		bannerTitle.setEndColor(getBackground());
		
		// Hints read the shared primaryTableNames list, match without regard to case and open
		// their popup while the user types.
		ListDataIntelliHints tableHints = new ListDataIntelliHints(txtPrimaryTableName, primaryTableNames);
		tableHints.setCaseSensitive(false);
		tableHints.setAutoPopup(true);
		
		// Combo editors make the cells hold SQLTableColumn objects rather than typed text, which
		// is what the save and reload code casts the cell values to.
		DefaultCellEditor foreignCellEditor = new DefaultCellEditor(cmbForeignTableColumns);
		tableColumns.getColumn(1).setCellEditor(foreignCellEditor);

		DefaultCellEditor primaryCellEditor = new DefaultCellEditor(cmbPrimaryTableColumns);
		tableColumns.getColumn(0).setCellEditor(primaryCellEditor);
	}

	/**
	 * Keeps only the names; the tables themselves are built later, by name, when a pair is added.
	 * An empty list leaves the field with no hints.
	 */
	public void setPrimaryTables(List<SQLTable> primaryTables)
	{
		primaryTableNames.clear();
		for (SQLTable primaryTable : primaryTables)
		{
			primaryTableNames.add(primaryTable.getName());
		}
	}

	/**
	 * Shown read-only; this text becomes the foreign table name of every saved key and is compared
	 * with the primary name to detect a self reference.
	 */
	public void setNewTableName(String newTableName)
	{
		txtForeignKeyTable.setText(newTableName);
	}

	/**
	 * Replaces the combo items; the first column becomes the default foreign side of each newly
	 * added pair.
	 */
	public void setForeignTableColumns(List<SQLTableColumn> newColumns)
	{
		cmbForeignTableColumns.removeAllItems();
		for (SQLTableColumn col : newColumns)
		{
			cmbForeignTableColumns.addItem(col);
		}
	}

	public void setConnectionName(String connectionName)
	{
		this.connectionName = connectionName;
	}

	/**
	 * Saves the current SQL Table column definition table in the foreign key map,
	 * under the name of the selected foreign key.
	 */
	protected void saveCurrentForeignKey()
	{
		String fkName = (String) listDefinedRelations.getSelectedValue();
		if (fkName == null)
		{
			logger.debug("Cannot save the current foreign key since there is no selection in the defined foreign key list.");
			return;
		}

		// The pool is looked up on each save and passed to every key object built below.
		ConnectionPool pool = ConnectionPoolManager.getInstance().getConnectionPool(connectionName);
		
		logger.debug("Saving foreign key: '" + fkName + "'");
		// The list already stored in the map is cleared and refilled in place, so the grid becomes
		// the whole definition; an empty grid saves the key with no pairs. The name must have a
		// map entry, which "New FK" creates together with the list entry.
		List<SQLTableForeignKey> fkList = mapForeignKeys.get(fkName);
		fkList.clear();

		// Uses the table last loaded into the grid, not the field text: after loading a key on
		// ORDERS and typing CUSTOMERS without adding a row, the pairs are still saved against
		// ORDERS.
		String primaryTableName = gridPrimaryTableName;
		for (int row = 0; row < tableColumns.getRowCount(); row++)
		{
			// Both cells are cast to SQLTableColumn because the combo editors and the reload code
			// place column objects there.
			SQLTableColumn primaryCol = (SQLTableColumn) tableColumns.getValueAt(row, 0);
			SQLTableColumn foreignCol = (SQLTableColumn) tableColumns.getValueAt(row, 1);
			logger.debug("Adding primary / foreign columns: " + primaryCol.getName() + " / " + foreignCol.getName());
			SQLTableForeignKey fk = new SQLTableForeignKey(null, null, txtForeignKeyTable.getText(), fkName, pool, false);
			fk.setFkColumnName(foreignCol.getName());
			fk.setPkColumnName(primaryCol.getName());
			fk.setPkTableName(primaryTableName);
			// The row index is the key sequence, so three rows give 0, 1 and 2 and the grid order
			// is the column order of a composite key.
			fk.setKeySeq(row);
			
			fkList.add(fk);
		}
	}

	/**
	 * Puts the live map itself under the wizard key, so only pairs already saved are included, and
	 * later edits to the map are seen by whoever holds it.
	 */
	public Properties getUserInputProperties()
	{
		Properties props = new Properties();
		props.put(CreateTableWizard.CREATETABLE_FOREIGNKEYS, mapForeignKeys);

		return props;
	}

	/**
	 * Checks every saved pair of every listed key and stops at the first mismatch, logging it and
	 * returning false. Type names must be equal ignoring case; types containing CHAR or NUMERIC
	 * must also have equal sizes, and NUMERIC types equal decimal digits. For example, VARCHAR
	 * size 20 against varchar size 30 passes the type test but fails on size. No keys, or keys
	 * without pairs, give true.
	 */
	public boolean isValidUserdata()
	{
		// Indexes the foreign columns by name so the column names stored in each pair resolve back
		// to column objects.
		Map<String, SQLTableColumn> fkColumnByName = new HashMap<String, SQLTableColumn>();
		for (int cpt = 0; cpt < cmbForeignTableColumns.getItemCount(); cpt++)
		{
			SQLTableColumn col = (SQLTableColumn) cmbForeignTableColumns.getItemAt(cpt);
			fkColumnByName.put(col.getName(), col);
		}

		DefaultListModel model = (DefaultListModel) listDefinedRelations.getModel();
		for (int index = 0; index < model.getSize(); index++)
		{
			String fkName = (String) model.getElementAt(index);
			logger.debug("Checking foreign key: " + fkName);
			List<SQLTableForeignKey> fkList = mapForeignKeys.get(fkName);
			for (SQLTableForeignKey fk : fkList)
			{
				// Primary tables come from the cache filled when pairs were added, keyed by the
				// table name saved in the pair.
				SQLTable primaryTable = sqlTableCache.get(fk.getPkTableName());

				SQLTableColumn foreignCol = fkColumnByName.get(fk.getFkColumnName());
				SQLTableColumn primaryCol = primaryTable.getColumn(fk.getPkColumnName());
				
				if (!foreignCol.getTypeName().equalsIgnoreCase(primaryCol.getTypeName()))
				{
					logger.error("Incompatible types found in FK: " + fk.getPkTableName() + "." + primaryCol.getName() 
							+ " --> " + fk.getFkTableName() + "." + foreignCol.getName());
					return false;
				}
				
				// Upper-casing makes the substring tests ignore case: "varchar" becomes VARCHAR
				// and matches CHAR, as do NCHAR or CHARACTER; DECIMAL matches neither, so only its
				// type name is compared.
				String sqlType = foreignCol.getTypeName().toUpperCase();
				if (sqlType.indexOf("CHAR") != -1 || sqlType.indexOf("NUMERIC") != -1)
				{
					if (foreignCol.getColumnSize() != primaryCol.getColumnSize())
					{
						logger.error("Size does not match for columns in FK: " + fk.getPkTableName() + "." + primaryCol.getName() 
								+ " --> " + fk.getFkTableName() + "." + foreignCol.getName());
						return false;
					}
					
					// Reached only after the sizes matched; for NUMERIC the scale must match as
					// well, so NUMERIC(10,2) against NUMERIC(10,3) fails here.
					if (sqlType.indexOf("NUMERIC") != -1)
					{
						if (foreignCol.getDecimalDigits() != primaryCol.getDecimalDigits())
						{
							logger.error("Precision does not match for columns in FK: " + fk.getPkTableName() + "." + primaryCol.getName() 
									+ " --> " + fk.getFkTableName() + "." + foreignCol.getName());
							return false;
						}
					}
				}
			}
		}

		return true;
	}
	
	/**
	 * This method is called from within the constructor to initialize the form. WARNING: Do NOT
	 * modify this code. The content of this method is always regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated
	// Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        popupReferences = new javax.swing.JPopupMenu();
        menuAddReference = new javax.swing.JMenuItem();
        menuRemoveReference = new javax.swing.JMenuItem();
        bannerTitle = new com.jidesoft.dialog.BannerPanel();
        pnlContent = new javax.swing.JPanel();
        pnlDefinedRelations = new javax.swing.JPanel();
        pnlAddRemove = new javax.swing.JPanel();
        btnNewRelation = new javax.swing.JButton();
        bnRemoveRelation = new javax.swing.JButton();
        scrollDefinedRelations = new javax.swing.JScrollPane();
        listDefinedRelations = new org.jdesktop.swingx.JXList();
        pnlDetails = new javax.swing.JPanel();
        scrollColumns = new javax.swing.JScrollPane();
        tableColumns = new org.jdesktop.swingx.JXTable();
        btnSaveRelationShip = new javax.swing.JButton();
        pnlTables = new javax.swing.JPanel();
        lblPrimaryTableName = new javax.swing.JLabel();
        lblForeignTable = new javax.swing.JLabel();
        txtPrimaryTableName = new javax.swing.JTextField();
        txtForeignKeyTable = new javax.swing.JTextField();

        // Popup items for the grid: one appends a column pair, the other removes the selected key
        // from the list.
        menuAddReference.setText("Add reference");
        menuAddReference.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                menuAddReferenceActionPerformed(evt);
            }
        });
        popupReferences.add(menuAddReference);

        menuRemoveReference.setText("Remove reference");
        menuRemoveReference.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                menuRemoveReferenceActionPerformed(evt);
            }
        });
        popupReferences.add(menuRemoveReference);

        setLayout(new java.awt.BorderLayout());

        bannerTitle.setStartColor(java.awt.Color.white);
        bannerTitle.setSubtitle("Select the columns in the primary tables that this new table refers to. Create a relation between  one or more columns between the two tables.");
        bannerTitle.setTitle("Relationship definitions");
        add(bannerTitle, java.awt.BorderLayout.NORTH);

        pnlContent.setLayout(new java.awt.GridBagLayout());

        pnlDefinedRelations.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        pnlDefinedRelations.setLayout(new java.awt.GridBagLayout());

        pnlAddRemove.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        pnlAddRemove.setLayout(new java.awt.GridLayout(1, 2));

        // Buttons that add and remove whole keys, side by side in a one-row grid.
        btnNewRelation.setText("New FK");
        btnNewRelation.setPreferredSize(new java.awt.Dimension(75, 23));
        btnNewRelation.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                btnNewRelationActionPerformed(evt);
            }
        });
        pnlAddRemove.add(btnNewRelation);

        bnRemoveRelation.setText("Remove FK");
        bnRemoveRelation.setPreferredSize(new java.awt.Dimension(75, 23));
        bnRemoveRelation.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                bnRemoveRelationActionPerformed(evt);
            }
        });
        pnlAddRemove.add(bnRemoveRelation);

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 0);
        pnlDefinedRelations.add(pnlAddRemove, gridBagConstraints);

        // Handlers cast this model to DefaultListModel, and single selection keeps exactly one
        // key's pairs in the grid.
        listDefinedRelations.setModel(new DefaultListModel());
        listDefinedRelations.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        listDefinedRelations.addListSelectionListener(new javax.swing.event.ListSelectionListener()
        {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt)
            {
                listDefinedRelationsValueChanged(evt);
            }
        });
        scrollDefinedRelations.setViewportView(listDefinedRelations);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 0);
        pnlDefinedRelations.add(scrollDefinedRelations, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 5);
        pnlContent.add(pnlDefinedRelations, gridBagConstraints);

        pnlDetails.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        pnlDetails.setLayout(new java.awt.GridBagLayout());

        scrollColumns.setBorder(null);

        tableColumns.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Starts with no rows and two columns, primary side first, foreign side second, matching
        // the column indexes used by the cell editors.
        tableColumns.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][]
                {

                },
                new String []
                {
                    "Primary table column", "Foreign table column"
                }
        )
        {
            Class[] types = new Class []
            {
                java.lang.String.class, java.lang.String.class
            };

            public Class getColumnClass(int columnIndex)
            {
                return types [columnIndex];
            }
        });
        // The popup is checked on both press and release because which of the two is the popup
        // trigger depends on the platform.
        tableColumns.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mousePressed(java.awt.event.MouseEvent evt)
            {
                tableColumnsMousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt)
            {
                tableColumnsMouseReleased(evt);
            }
        });
        scrollColumns.setViewportView(tableColumns);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
        pnlDetails.add(scrollColumns, gridBagConstraints);

        btnSaveRelationShip.setText("Save");
        btnSaveRelationShip.setPreferredSize(new java.awt.Dimension(75, 23));
        btnSaveRelationShip.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                btnSaveRelationShipActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        pnlDetails.add(btnSaveRelationShip, gridBagConstraints);

        pnlTables.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Two by two: the labels on the first row, the fields under them, primary on the left and
        // foreign on the right.
        pnlTables.setLayout(new java.awt.GridLayout(2, 2, 5, 0));

        lblPrimaryTableName.setText("Search primary table name:");
        pnlTables.add(lblPrimaryTableName);

        lblForeignTable.setText("Foreign table:");
        pnlTables.add(lblForeignTable);

        txtPrimaryTableName.setToolTipText("Type at least 3 characters to search for a table name in the database.");
        pnlTables.add(txtPrimaryTableName);

        // Not editable by the user; setNewTableName is its only source.
        txtForeignKeyTable.setEditable(false);
        pnlTables.add(txtForeignKeyTable);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        pnlDetails.add(pnlTables, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        pnlContent.add(pnlDetails, gridBagConstraints);

        add(pnlContent, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

	private void tableColumnsMousePressed(java.awt.event.MouseEvent evt)
	{// GEN-FIRST:event_tableColumnsMousePressed
		// Shows the popup where the user clicked, whether or not a row is under the pointer.
		if (evt.isPopupTrigger())
		{
			popupReferences.show(tableColumns, evt.getX(), evt.getY());
		}
	}// GEN-LAST:event_tableColumnsMousePressed

	private void tableColumnsMouseReleased(java.awt.event.MouseEvent evt)
	{// GEN-FIRST:event_tableColumnsMouseReleased
		if (evt.isPopupTrigger())
		{
			popupReferences.show(tableColumns, evt.getX(), evt.getY());
		}
	}// GEN-LAST:event_tableColumnsMouseReleased

	/**
	 * Validates the connection, the pool, the primary table name and a prompted key name before
	 * creating an empty key. The list entry and the map entry are added together, and selecting
	 * the new name triggers the list handler, which finds no pairs and returns.
	 */
	private void btnNewRelationActionPerformed(java.awt.event.ActionEvent evt)
	{// GEN-FIRST:event_btnNewRelationActionPerformed
		if (connectionName == null)
		{
			JOptionPane.showMessageDialog(this, "The connection name is null. This should not be happening...", "OHoh...", JOptionPane.ERROR_MESSAGE);
			return;
		}

		ConnectionPool pool = ConnectionPoolManager.getInstance().getConnectionPool(connectionName);
		if (pool == null)
		{
			JOptionPane.showMessageDialog(this, "The connection pool cannot be found for connection: '" + connectionName + "'\n" + "This should not be happening...", "Ohoh...",
			        JOptionPane.ERROR_MESSAGE);
			return;
		}

		String primaryTableName = txtPrimaryTableName.getText();
		// A name is accepted if it is among the supplied primary tables or equals the new table's
		// own name, which allows a self reference; both comparisons are case-sensitive.
		if (!primaryTableNames.contains(primaryTableName) && !txtForeignKeyTable.getText().equals(primaryTableName))
		{
			JOptionPane.showMessageDialog(this, "Please enter a valid primary table name.", "Hey!!!", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Proposes "FK_" plus the typed primary name; cancel gives null and is rejected together
		// with blank input.
		String foreignKeyName = JOptionPane.showInputDialog(this, "Please provide a name for the new foreign key", "FK_" + txtPrimaryTableName.getText());
		if (foreignKeyName == null || "".equals(foreignKeyName.trim()))
		{
			JOptionPane.showMessageDialog(this, "Invalid foreign key name.", "Hey!!!", JOptionPane.ERROR_MESSAGE);
			return;
		}

		DefaultListModel model = (DefaultListModel) listDefinedRelations.getModel();
		// Duplicates are refused ignoring case, so "fk_orders" is rejected when "FK_ORDERS"
		// exists, even though the map keys are case-sensitive.
		for (int cpt = 0; cpt < model.getSize(); cpt++)
		{
			String theName = (String) model.elementAt(cpt);
			if (theName.equalsIgnoreCase(foreignKeyName))
			{
				JOptionPane.showMessageDialog(this, "There is already a foreign key named: '" + foreignKeyName + "'", "Hey!!!", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}

		// The grid is emptied for the new key; rows of the previous key that were never saved are
		// dropped.
		DefaultTableModel tableModel = (DefaultTableModel) tableColumns.getModel();
		while (tableModel.getRowCount() > 0)
		{
			tableModel.removeRow(0);
		}

		// Other handlers expect every list name to have a list in the map, so both are added at
		// once.
		model.addElement(foreignKeyName);
		List<SQLTableForeignKey> fkList = new ArrayList<SQLTableForeignKey>();
		mapForeignKeys.put(foreignKeyName, fkList);
		listDefinedRelations.setSelectedValue(foreignKeyName, true);
	}// GEN-LAST:event_btnNewRelationActionPerformed

	/**
	 * Rebuilds the grid for the selected key from its saved pairs, skipping events fired while the
	 * selection is still adjusting or when nothing is selected. Unsaved rows of the previously
	 * shown key are discarded.
	 */
	private void listDefinedRelationsValueChanged(javax.swing.event.ListSelectionEvent evt)
	{// GEN-FIRST:event_listDefinedRelationsValueChanged
		JXList mySrc = (JXList) evt.getSource();
		ListSelectionModel lsm = mySrc.getSelectionModel();

		if (evt.getValueIsAdjusting())
		{
			// the mouse button has not yet been released
			return;
		}

		if (lsm.isSelectionEmpty())
		{
			// no selection
			return;
		}

		DefaultTableModel model = (DefaultTableModel) tableColumns.getModel();
		while (model.getRowCount() > 0)
		{
			model.removeRow(0);
		}

		String fkName = (String) listDefinedRelations.getSelectedValue();
		logger.debug("Selected new FK: " + fkName);
		List<SQLTableForeignKey> fkList = mapForeignKeys.get(fkName);
		// A key with no saved pairs leaves the grid empty, and the primary field and primary combo
		// keep whatever they showed before.
		if (fkList.size() == 0)
		{
			// It is a new foreign key...
			return;
		}

		// Saving writes the same primary table into every pair, so the first pair names the table
		// for the whole key.
		String primaryTableName = fkList.get(0).getPkTableName();
		txtPrimaryTableName.setText(primaryTableName);

		// The table is expected in the cache because it was put there when the pair was first
		// added.
		SQLTable primaryTable = sqlTableCache.get(primaryTableName);
		// Recorded so a later save writes pairs against this table even if the field is edited.
		gridPrimaryTableName = primaryTableName;

		cmbPrimaryTableColumns.removeAllItems();
		for (SQLTableColumn col : primaryTable.getSqlTableColumns())
		{
			cmbPrimaryTableColumns.addItem(col);
		}

		for (SQLTableForeignKey fk : fkList)
		{
			SQLTableColumn[] row = new SQLTableColumn[2];

			// Matches the saved column name exactly against the combo items; if no item matches,
			// that cell stays null.
			for (int cpt = 0; cpt < cmbPrimaryTableColumns.getItemCount(); cpt++)
			{
				SQLTableColumn pkCol = (SQLTableColumn) cmbPrimaryTableColumns.getItemAt(cpt);
				if (pkCol.getName().equals(fk.getPkColumnName()))
				{
					row[0] = pkCol;
					break;
				}
			}

			for (int cpt = 0; cpt < cmbForeignTableColumns.getItemCount(); cpt++)
			{
				SQLTableColumn fkCol = (SQLTableColumn) cmbForeignTableColumns.getItemAt(cpt);
				if (fkCol.getName().equals(fk.getFkColumnName()))
				{
					row[1] = fkCol;
					break;
				}
			}

			model.addRow(row);
		}

	}// GEN-LAST:event_listDefinedRelationsValueChanged

	/**
	 * After confirmation the key leaves both the list and the map; if keys remain, selecting the
	 * first reloads the grid through the list handler.
	 */
	private void bnRemoveRelationActionPerformed(java.awt.event.ActionEvent evt)
	{// GEN-FIRST:event_bnRemoveRelationActionPerformed
		String fkName = (String) listDefinedRelations.getSelectedValue();
		if (fkName == null)
			return;

		int resp = JOptionPane.showConfirmDialog(this, "Remove foreign key named: '" + fkName + "' ?", "Please confirm...", JOptionPane.YES_NO_OPTION);
		if (resp != JOptionPane.YES_OPTION)
		{
			return;
		}

		DefaultListModel model = (DefaultListModel) listDefinedRelations.getModel();
		model.removeElement(fkName);
		mapForeignKeys.remove(fkName);
		if (model.size() > 0)
		{
			listDefinedRelations.setSelectedIndex(0);
		}
		else
		{
			listDefinedRelations.setSelectedIndex(-1);
		}
	}// GEN-LAST:event_bnRemoveRelationActionPerformed

	/**
	 * Appends one pair to the grid for the selected key, defaulting to the first column on each
	 * side. The primary table is loaded and cached on first use and its columns fill the primary
	 * combo.
	 */
	private void menuAddReferenceActionPerformed(java.awt.event.ActionEvent evt)
	{// GEN-FIRST:event_menuAddReferenceActionPerformed
		if (listDefinedRelations.getSelectedIndex() < 0)
		{
			logger.debug("Should select (or create) a foreign key prior editing it!");
			JOptionPane.showMessageDialog(this, "Please select (or create) a foreign key prior trying to edit it.", "Hey!!!", JOptionPane.ERROR_MESSAGE);
			return;
		}

		ConnectionPool pool = ConnectionPoolManager.getInstance().getConnectionPool(connectionName);
		if (pool == null)
		{
			logger.error("Cannot add a reference since I cannot get a connection pool for connection named: '" + connectionName + "'");
			return;
		}

		String fkName = (String) listDefinedRelations.getSelectedValue();
		List<SQLTableForeignKey> fkList = mapForeignKeys.get(fkName);

		// The field text is used only for a key with no saved pairs; otherwise the saved table
		// wins and is written back, so a key saved on ORDERS keeps ORDERS even if CUSTOMERS was
		// typed.
		String primaryTableName = txtPrimaryTableName.getText();
		if (fkList.size() > 0)
		{
			primaryTableName = fkList.get(0).getPkTableName();
			txtPrimaryTableName.setText(primaryTableName);
		}

		SQLTable primaryTable = sqlTableCache.get(primaryTableName);
		if (primaryTable == null)
		{
			// A self reference is built from the foreign combo's columns, the same objects the
			// foreign side uses, with the flag set to false.
			if (primaryTableName.equals(txtForeignKeyTable.getText()))
			{
				// self reference
				primaryTable = new SQLTable(null, null, primaryTableName, pool, false);
				List<SQLTableColumn> colList = new ArrayList<SQLTableColumn>();
				for (int cpt = 0; cpt < cmbForeignTableColumns.getItemCount(); cpt++)
				{
					colList.add((SQLTableColumn) cmbForeignTableColumns.getItemAt(cpt));
				}

				primaryTable.setSqlTableColumns(colList);
			}
			else
			{
				// Any other name is built with the flag set to true and given no columns here.
				primaryTable = new SQLTable(null, null, primaryTableName, pool, true);
			}
			// Cached so selection and validation can find the table by name later.
			sqlTableCache.put(primaryTableName, primaryTable);
		}
		// Recorded before filling the combo so the next save matches the columns now offered.
		gridPrimaryTableName = primaryTableName;

		cmbPrimaryTableColumns.removeAllItems();
		for (SQLTableColumn col : primaryTable.getSqlTableColumns())
		{
			cmbPrimaryTableColumns.addItem(col);
		}

		SQLTableColumn[] row = new SQLTableColumn[2];
		// getItemAt(0) returns null for an empty combo, so a table without columns yields an empty
		// cell.
		row[0] = (SQLTableColumn) cmbPrimaryTableColumns.getItemAt(0);
		row[1] = (SQLTableColumn) cmbForeignTableColumns.getItemAt(0);

		DefaultTableModel model = (DefaultTableModel) tableColumns.getModel();
		model.addRow(row);
	}// GEN-LAST:event_menuAddReferenceActionPerformed

	private void btnSaveRelationShipActionPerformed(java.awt.event.ActionEvent evt)
	{// GEN-FIRST:event_btnSaveRelationShipActionPerformed
		// The confirmation appears after the call even when no key is selected, in which case the
		// save only logs a message.
		saveCurrentForeignKey();

		JOptionPane.showMessageDialog(this, "Foreign key definition saved.", "Yeah ...", JOptionPane.INFORMATION_MESSAGE);
	}// GEN-LAST:event_btnSaveRelationShipActionPerformed

	private void menuRemoveReferenceActionPerformed(java.awt.event.ActionEvent evt)
	{// GEN-FIRST:event_menuRemoveReferenceActionPerformed
		int index = listDefinedRelations.getSelectedIndex();
		if (index < 0)
		{
			return;
		}

		DefaultListModel model = (DefaultListModel) listDefinedRelations.getModel();
		// model.remove returns the removed name, which is then used to drop the matching list of
		// pairs from the map.
		mapForeignKeys.remove(model.remove(index));
	}// GEN-LAST:event_menuRemoveReferenceActionPerformed
	// Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton bnRemoveRelation;
    private com.jidesoft.dialog.BannerPanel bannerTitle;
    private javax.swing.JButton btnNewRelation;
    private javax.swing.JButton btnSaveRelationShip;
    private javax.swing.JLabel lblForeignTable;
    private javax.swing.JLabel lblPrimaryTableName;
    /**
     * Its DefaultListModel holds the key names; each name is also a key of mapForeignKeys.
     */
    private org.jdesktop.swingx.JXList listDefinedRelations;
    private javax.swing.JMenuItem menuAddReference;
    private javax.swing.JMenuItem menuRemoveReference;
    private javax.swing.JPanel pnlAddRemove;
    private javax.swing.JPanel pnlContent;
    private javax.swing.JPanel pnlDefinedRelations;
    private javax.swing.JPanel pnlDetails;
    private javax.swing.JPanel pnlTables;
    private javax.swing.JPopupMenu popupReferences;
    private javax.swing.JScrollPane scrollColumns;
    private javax.swing.JScrollPane scrollDefinedRelations;
    /**
     * Holds the primary and foreign column pairs of the selected key until "Save" writes them into
     * the map.
     */
    private org.jdesktop.swingx.JXTable tableColumns;
    private javax.swing.JTextField txtForeignKeyTable;
    private javax.swing.JTextField txtPrimaryTableName;
    // End of variables declaration//GEN-END:variables
	
}
