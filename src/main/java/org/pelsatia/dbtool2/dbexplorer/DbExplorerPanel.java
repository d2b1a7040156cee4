package org.pelsatia.dbtool2.dbexplorer;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import org.pelsatia.database.driver.ConnectionPoolManager;
import org.pelsatia.dbtool2.wizard.table.CreateTableWizardAction;
import org.jdesktop.swingx.JXTreeTable;

/**
 * Explorer of the opened connections: a tree table of the tables, views and procedures of each
 * connection pool, with a toolbar to refresh the selected nodes and to create a new table.
 */
public class DbExplorerPanel extends JPanel {

	private static final long serialVersionUID = -2304786093612554471L;

	private DbExplorerTreeTableModel model = null;
	private JXTreeTable treeTableExplorer = null;
	private JToolBar toolBar = null;
	private JButton btnRefresh = null;
	private JButton btnCreateTable = null;
	
	public DbExplorerPanel() {
		super();
		// Must run first: it creates the model that is registered just below.
		initComponents();
		// The model follows the pools opened and closed in the manager.
		ConnectionPoolManager.getInstance().addConnectionPoolManagerEventListener(model);
	}
	
	private void initComponents() {
		setLayout(new BorderLayout());
		
		model = new DbExplorerTreeTableModel();
		treeTableExplorer = new JXTreeTable(model);
		// With the root hidden, each pool is a top-level node, and the root handles let those
		// nodes be expanded.
		treeTableExplorer.setRootVisible(false);
		treeTableExplorer.setShowsRootHandles(true);
		// The column control lets the user hide or show columns.
		treeTableExplorer.setColumnControlVisible(true);
		// the tree column holds the indented object names, so it gets most of the width
		treeTableExplorer.getColumnModel().getColumn(0).setPreferredWidth(250);
		
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		
		RefreshDbObjectAction refreshAction = new RefreshDbObjectAction(treeTableExplorer);
		btnRefresh = new JButton(refreshAction);
		// Set after the action, so this text and tooltip replace the action's own.
		btnRefresh.setText("Refresh");
		btnRefresh.setToolTipText("Refreshes the selected objects");
		toolBar.add(btnRefresh);
		
		// The panel is the component the wizard is opened from.
		CreateTableWizardAction createTableAction = new CreateTableWizardAction(this);
		btnCreateTable = new JButton(createTableAction);
		btnCreateTable.setText("Create table");
		btnCreateTable.setToolTipText("Starts the table creation wizard");
		toolBar.add(btnCreateTable);
		
		add(toolBar, BorderLayout.NORTH);
		add(new JScrollPane(treeTableExplorer), BorderLayout.CENTER);
	}
}
