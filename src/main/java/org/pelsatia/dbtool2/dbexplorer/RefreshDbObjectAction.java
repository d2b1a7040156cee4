package org.pelsatia.dbtool2.dbexplorer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.pelsatia.dbtool2.config.ConnectionSetup;
import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;
import org.jdesktop.swingx.treetable.TreeTableNode;

/**
 * An action that allows to refresh the db objects under a parent node in the
 * DB Object explorer.
 * 
 */
public class RefreshDbObjectAction
	extends AbstractAction
{
	private static final long serialVersionUID = 2715317341895142126L;
	private static final Logger logger = Logger.getLogger("org.pelsatia.dbtool2.dbexplorer");
	private JXTreeTable tableToRefresh = null;
    private boolean showSystemObjects = false;
	
	public RefreshDbObjectAction(JXTreeTable tableToRefresh)
	{
            this(tableToRefresh, false);
	}

        public RefreshDbObjectAction(JXTreeTable tableToRefresh, boolean showSystemObjects)
        {
            this.tableToRefresh = tableToRefresh;
            this.showSystemObjects = showSystemObjects;
        }

        public void setShowSystemObjects(boolean showSystemObjects)
        {
            this.showSystemObjects = showSystemObjects;
        }

	/**
	 * Refreshes ONE row of the gui table.
	 */
	protected void refreshRow(int row)
	{
		TreePath tp = tableToRefresh.getPathForRow(row);
		// Assumes the row exists; if it does not, tp is null and this throws.
		DefaultMutableTreeTableNode selectedNode = (DefaultMutableTreeTableNode) tp.getLastPathComponent();
		DbExplorerTreeTableModel model = (DbExplorerTreeTableModel) tableToRefresh.getTreeTableModel();
		Object usrObj = selectedNode.getUserObject();
		//is selectedNode one of the tables, views or procedures category nodes ?
		if (usrObj instanceof String)
		{
                    //in this situation, we need to refresh a list of objects : tables, views or procedures
                    DefaultMutableTreeTableNode conNode = (DefaultMutableTreeTableNode) tp.getParentPath().getLastPathComponent();
                    String connectionName = ((ConnectionSetup) conNode.getUserObject()).getName();
                    DbObjectsRefresherThread refreshThread = new DbObjectsRefresherThread(connectionName);
                    refreshThread.addDbObjectsRefresherThreadListener(model);
                    refreshThread.setSystemObjectsRetreived(this.showSystemObjects);
                    String objType = (String) usrObj;
                    if ("Tables".equalsIgnoreCase(objType))
                    {
                        refreshThread.setObjectType(DbObjectsRefresherThread.TYPE_TABLES);
                    }
                    else if ("Views".equalsIgnoreCase(objType))
                    {
                    refreshThread.setObjectType(DbObjectsRefresherThread.TYPE_VIEWS);
                    }
                    else if ("Procedures".equalsIgnoreCase(objType) || "Procs".equalsIgnoreCase(objType))
                    {
                        refreshThread.setObjectType(DbObjectsRefresherThread.TYPE_PROCEDURES);
                    }
                    else
                    {
                        // The thread still starts with the default type, TYPE_TABLES.
                        logger.error("Unknown object type for setup of the Db Refresher Thread.");
                    }
                    refreshThread.start();
                }
		//is selectedNode its one of the tables, procedures and views nodes
		//then we wanna refresh the structure of this DbObject
		else
		{
                    // A structure refresh for a single table, view or procedure node.
                    final SingleDbObjectRefreshThread refreshThread = new SingleDbObjectRefreshThread(selectedNode, model);
                    refreshThread.start();
                    // The wait for the refresh runs on its own thread, so the event thread goes on
                    // while the metadata is read.
                    Thread expandThread = new Thread("RefreshDbObjectExpand")
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // wait until the thread returns...
                                do
                                {
                                    Thread.sleep(250);
                                }
                                while(!refreshThread.isDone());

                                Runnable expandRun = new Runnable()
                                {
                                    public void run()
                                    {
                                        // The node may have left the tree while the refresh ran,
                                        // its connection closed or its list refreshed: then
                                        // there is nothing to expand.
                                        for (TreeTableNode node = (TreeTableNode) tp.getLastPathComponent(); node != tableToRefresh.getTreeTableModel().getRoot(); node = node.getParent())
                                        {
                                            if (node == null)
                                            {
                                                return;
                                            }
                                        }
                                        // A negative row means the path is not visible in the table.
                                        if (tableToRefresh.getRowForPath(tp) < 0) // path not visible: expand its parent
                                        {
                                            tableToRefresh.expandPath(tp.getParentPath());
                                        }
                                        else
                                        {
                                            tableToRefresh.expandPath(tp);
                                        }
                                    }
                                };

                                // Queued after the node update of the refresh thread, so the
                                // expand sees the new children.
                                SwingUtilities.invokeLater(expandRun);
                            }
                            catch(InterruptedException ex)
                            {
                                logger.error("Interrupted while waiting for the refresh thread to complete.", ex);
                            }
                        }
                    };
                    expandThread.start();
		}
	}
	
	/**
	 * An explorer refresh action is made when the user clicks in the gui, and so this action does execute in the AWT event dispatch thread...
	 * Therefore, all of this should always be used in a thread so that we don't wait for the refresh to complete.
	 */
	public void actionPerformed(ActionEvent e)
	{
            if (tableToRefresh == null)
            {
                return; // do nothing...
            }

            int [] rows = tableToRefresh.getSelectedRows();
            // Selected rows are refreshed one after another, in selection order.
            for (int row : rows)
            {
                refreshRow(row);
            }
	}
}
