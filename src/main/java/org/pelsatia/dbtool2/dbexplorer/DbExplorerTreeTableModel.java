/*
 * Shows database connections and their tables, views and procedures as a read-only five-column
 * tree table, and keeps it in step with connection pool events. When a pool is added, a connection
 * node with three category children goes under the shared root, and one refresher thread per
 * category is started. Each thread reports back through refreshEnded, which queues the matching
 * update method on the Swing event thread. The update methods find the connection node by name and
 * replace the children of the category at a fixed index: 0 for tables, 1 for views, 2 for
 * procedures. getValueAt then renders each row from the type of the node's user object.
 */
package org.pelsatia.dbtool2.dbexplorer;

import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.pelsatia.database.SQLProcedure;
import org.pelsatia.database.SQLProcedureColumn;
import org.pelsatia.database.SQLTable;
import org.pelsatia.database.SQLTableColumn;
import org.pelsatia.database.SQLView;
import org.pelsatia.database.driver.ConnectionPoolManagerEvent;
import org.pelsatia.database.driver.ConnectionPoolManagerEventListener;
import org.pelsatia.dbtool2.config.ConnectionSetup;
import org.pelsatia.dbtool2.config.ConnectionSetupManager;
import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;
import org.jdesktop.swingx.treetable.DefaultTreeTableModel;

/**
 * TreeTableModel to browse a database objects tree.
 * 
 * 
 */
public class DbExplorerTreeTableModel 
	extends DefaultTreeTableModel
	implements ConnectionPoolManagerEventListener,
			   DbObjectsRefresherThreadListener
{
	/**
	 * logger log4j
	 */
	private static Logger logger = Logger.getLogger("org.pelsatia.dbtool2.dbexplorer");
	
	/**
	 * table columns names
	 */
	private static String[] columnNames = new String[]{"Object/Name", "Type", "Size", "Scale", "Constraints"};
	
	/**
	 * column classes to display.
	 */
	private static Class<?>[] columnClasses = new Class<?>[]{String.class, String.class, String.class, Integer.class, Integer.class};
	
	/**
	 * Tree root node.
	 */
	private static DefaultMutableTreeTableNode rootNode = new DefaultMutableTreeTableNode();
	
	public DbExplorerTreeTableModel()
	{
		super();
		// rootNode is static, so every instance of this model uses the same root node and the same
		// connection nodes under it.
		setRoot(rootNode);
	}

	/**
	 * Overrides default behaviour.
	 * Returns column name according to the colum index provide.
	 */
    @Override
    public String getColumnName(int column)
    {
    	// The index must lie in 0..4. columnNames and columnClasses are parallel arrays and
    	// getColumnCount reports their length, so a new column needs an entry in both and a case
    	// in getValueAt.
    	return columnNames[column];
    }

    /**
     * Returns the column classes to display
     */
    @Override
    public Class<?> getColumnClass(int column)
    {
    	return columnClasses[column];
    }
    
    /**
     * Returns the number of columns in this model
     */
    @Override
    public int getColumnCount()
    {
        return columnNames.length;
    }

    /**
     * Returns the value of the cell in the node line and the given column index.
     */
    @Override
    public Object getValueAt(Object node, int column)
    {
    	// Every node of this tree is a DefaultMutableTreeTableNode built by contentChanged or the
    	// update methods, so the cast holds for nodes from this model.
    	DefaultMutableTreeTableNode dbNode = (DefaultMutableTreeTableNode) node;
    	Object userObject = dbNode.getUserObject();
    	
    	// The root is created without a user object, so it falls here and shows blank cells.
    	if (userObject == null)
    	{
    		return "";
    	}
    	
    	// String user objects are the category nodes "Tables", "Views" and "Procs"; only their
    	// label in column 0 is shown.
    	if (userObject instanceof String)
    	{
    		if (column == 0)
    		{
    			return userObject;
    		}
    		else
    		{
    			return "";
    		}
    	}
    	else if (userObject instanceof ConnectionSetup)
    	{
    		ConnectionSetup con = (ConnectionSetup) userObject;
    		switch (column)
    		{
    			case 0 : return con.getName();
    			default : return "";
    		}
    	}
    	else if (userObject instanceof SQLView)
    	{
    		SQLView view = (SQLView) userObject;
    		switch(column)
    		{
    			case 0 : return view.getName();
    			case 1 : return "VIEW";
    			default: return "";
    		}
    	}
    	else if (userObject instanceof SQLTable)
    	{
    		SQLTable table = (SQLTable) userObject;
    		switch (column)
    		{
    			case 0 : return table.getName();
    			case 1 : return "TABLE";
    			default : return "";
    		}
    	}
    	else if (userObject instanceof SQLTableColumn)
    	{
    		SQLTableColumn col = (SQLTableColumn) userObject;
    		switch (column)
    		{
    			case 0 : return col.getName();
    			case 1 : return col.getTypeName();
    			case 2 : return col.getColumnSize();
    			case 3 : return col.getDecimalDigits();
    			case 4 : 
                            String constStr = "";
                            // Column nodes are only created as children of table nodes in
                            // updateTables, so the parent's user object is the SQLTable that owns
                            // this column. Both flags can apply: a column that is both primary and
                            // foreign key shows "PK FK " with its trailing space, and a plain
                            // column shows "".
                            DefaultMutableTreeTableNode parent = (DefaultMutableTreeTableNode) dbNode.getParent();
                            SQLTable table = (SQLTable) parent.getUserObject();
                            if (table.isPrimaryKey(col))
                            {
                                constStr = constStr + "PK ";
                            }
                            if (table.isForeignKey(col))
                            {
                                constStr = constStr + "FK ";
                            }
                            return constStr;
    			default : return "";
    		}
    	}
    	else if (userObject instanceof SQLProcedure)
    	{
    		SQLProcedure proc = (SQLProcedure) userObject;
    		switch(column)
    		{
    			case 0 : return proc.getName();
    			case 1 : return "PROC";
    			default: return "";
    		}
    	}
    	else if (userObject instanceof SQLProcedureColumn)
    	{
    		SQLProcedureColumn procCol = (SQLProcedureColumn) userObject;
    		switch(column)
    		{
    			case 0 : return procCol.getName();
    			case 1 : return procCol.getSQLType();
    			case 2 : return procCol.getSize();
    			// Procedure parameters have no scale or constraints, so columns 3 and 4 are blank.
    			case 3 : return "";
    			default: return "";
    		}
    	}
    	else
    	{
                // Any other user object type gets a warning and a placeholder text in every
                // column, so a new node type needs its own branch above.
                logger.warn("Unknown object while displaying DB objects. " + userObject.getClass().getName());
    		return "Unknonw object";
    	}
    }

    /**
     * Set the value of the cell
     */
    @Override
    public void setValueAt(Object value, Object node, int column)
    {
    	// The model is read-only; any edit attempt fails at once.
    	throw new UnsupportedOperationException("Not supported...");
    }

	/**
	 * ConnectionPoolManagerEvent fired by the ConnectionPoolManager.
	 * This can be one any the event type such as CONNECTION_POOL_ADDED, CONNECTION_POOL_REMOVED
	 * @param evt the connection event as received from the ConnectionPoolManager.
	 */
	public void contentChanged(ConnectionPoolManagerEvent evt)
	{
		final String dbName = evt.getDbName();
		ConnectionSetupManager conManager = ConnectionSetupManager.getInstance();

		switch(evt.getEventType())
		{
			// A removed pool takes its whole connection subtree, with its categories and loaded
			// objects, out of the tree; a name with no node is only logged.
			case ConnectionPoolManagerEvent.EVENTTYPE_POOLREMOVED :
				DefaultMutableTreeTableNode nodeToRemove = findConnectionNode(dbName);
				if (nodeToRemove != null)
				{
					removeNodeFromParent(nodeToRemove);
				}
				else
				{
					logger.warn("Received a connection pool removed event, but did not handle this connection.");
				}
				break;

			case ConnectionPoolManagerEvent.EVENTTYPE_POOLADDED :
				// The setup is looked up by the event's name, and that setup's name is what
				// findConnectionNode later matches against.
				ConnectionSetup con = conManager.getConnectionSetupFromName(dbName);
				DefaultMutableTreeTableNode conNode = new DefaultMutableTreeTableNode(con);

                                // The order of these adds fixes the child indices used by
                                // updateTables (0), updateViews (1) and updateProcedures (2). The
                                // labels must also stay those that RefreshDbObjectAction matches
                                // to pick an object type.
                                DefaultMutableTreeTableNode tableNode = new DefaultMutableTreeTableNode("Tables");
                                conNode.add(tableNode);

                                DefaultMutableTreeTableNode viewNode = new DefaultMutableTreeTableNode("Views");
                                conNode.add(viewNode);

                                DefaultMutableTreeTableNode procNode = new DefaultMutableTreeTableNode("Procs");
                                conNode.add(procNode);

                                // start threads to refresh db objects
                                DbObjectsRefresherThread tableRefreshThread = new DbObjectsRefresherThread(dbName);
                                // Each category gets its own thread, so the three metadata reads
                                // run apart from the calling thread. The structure flag is false,
                                // and the thread passes it on to every object it builds.
                                tableRefreshThread.setObjectsStructureRetreived(false);
                                tableRefreshThread.setObjectType(DbObjectsRefresherThread.TYPE_TABLES);
                                // The listener is added before start so refreshStarted and
                                // refreshEnded reach this model; refreshEnded removes it again.
                                tableRefreshThread.addDbObjectsRefresherThreadListener(this);
                                tableRefreshThread.start();

                                DbObjectsRefresherThread viewRefreshThread = new DbObjectsRefresherThread(dbName);
                                viewRefreshThread.setObjectsStructureRetreived(false);
                                viewRefreshThread.setObjectType(DbObjectsRefresherThread.TYPE_VIEWS);
                                viewRefreshThread.addDbObjectsRefresherThreadListener(this);
                                viewRefreshThread.start();

                                DbObjectsRefresherThread procRefreshThread = new DbObjectsRefresherThread(dbName);
                                procRefreshThread.setObjectsStructureRetreived(false);
                                procRefreshThread.setObjectType(DbObjectsRefresherThread.TYPE_PROCEDURES);
                                procRefreshThread.addDbObjectsRefresherThreadListener(this);
                                procRefreshThread.start();

                                // The connection node is appended at the end of the root with a
                                // model event. The refresh results are applied later on the event
                                // thread, and an update that finds no node for the name is
                                // dropped.
                                insertNodeInto(conNode, rootNode, rootNode.getChildCount());
				break;

			default:
				logger.warn("ConnectionPoolManagerEvent not supported at this time: " + evt.getEventType());
		}
	}

	/**
	 * Search for a node containing a connection setup object having the given name.
	 * 
	 * @param connectionName
	 * @return the tree node found or null.
	 */
	protected DefaultMutableTreeTableNode findConnectionNode(String connectionName)
	{
		// Every child of the root is a connection node, so each user object is cast to
		// ConnectionSetup. The scan is linear and returns the first match, or null if none;
		// connectionName must not be null because equals is called on it.
		int childCount = rootNode.getChildCount();
		DefaultMutableTreeTableNode connectionNode = null;
		for(int cpt = 0; cpt < childCount; cpt++)
		{
			DefaultMutableTreeTableNode myConNode = (DefaultMutableTreeTableNode) rootNode.getChildAt(cpt);
			ConnectionSetup myCon = (ConnectionSetup) myConNode.getUserObject();
			if (connectionName.equals(myCon.getName()))
			{
				connectionNode = myConNode;
				break;
			}
		}
		return connectionNode;
	}

	/**
	 * replaces the tables containes in the GUI by the one given in parameter.
	 * 
	 * @param tableObjects
	 * @param connectionName
	 */
        @SuppressWarnings("unchecked")
	protected void updateTables(List<Object> tableObjects, String connectionName)
	{
            // If the connection was removed before the refresh finished, there is no node left to
            // update.
            DefaultMutableTreeTableNode conNode = findConnectionNode(connectionName);
            if (conNode == null)
            {
                return;
            }
            // Index 0 is the "Tables" category built in contentChanged.
            DefaultMutableTreeTableNode tableNode = (DefaultMutableTreeTableNode) conNode.getChildAt(0);
            //delete all children
            while (tableNode.getChildCount() > 0)
            {
                // Removing through the model at index 0 until the category is empty fires one
                // removal event per child, so the view drops the old rows.
                removeNodeFromParent((DefaultMutableTreeTableNode) tableNode.getChildAt(0));
            }

            //adding children
            Iterator tableIterator = tableObjects.iterator();
            while (tableIterator.hasNext())
            {
                // Each element must be an SQLTable, which holds when the list comes from a thread
                // of TYPE_TABLES.
                SQLTable sqlTable = (SQLTable) tableIterator.next();
                DefaultMutableTreeTableNode myNode = new DefaultMutableTreeTableNode(sqlTable);
                List<SQLTableColumn> columns = sqlTable.getSqlTableColumns();
                for (SQLTableColumn col : columns)
                {
                    // Column nodes are attached with a plain add before the table node is
                    // inserted, so the single insert event below brings the table and all its
                    // columns into the view together.
                    DefaultMutableTreeTableNode colNode = new DefaultMutableTreeTableNode(col);
                    myNode.add(colNode);
                }

                insertNodeInto(myNode, tableNode, tableNode.getChildCount());
            }
	}

	/**
	 * replaces the view containes in the GUI by the one given in parameter.
	 *
	 * @param viewObjects
	 * @param connectionName
	 */
        @SuppressWarnings("unchecked")
	protected void updateViews(List<Object> viewObjects, String connectionName)
	{
            DefaultMutableTreeTableNode conNode = findConnectionNode(connectionName);
            if (conNode == null)
            {
                return;
            }
            // Index 1 is the "Views" category; views get no child column nodes, unlike tables.
            DefaultMutableTreeTableNode viewNode = (DefaultMutableTreeTableNode) conNode.getChildAt(1);
            //delete all children
            while (viewNode.getChildCount() > 0)
            {
                removeNodeFromParent((DefaultMutableTreeTableNode) viewNode.getChildAt(0));
            }

            Iterator viewIterator = viewObjects.iterator();
            while (viewIterator.hasNext())
            {
                SQLView sqlView = (SQLView) viewIterator.next();
                DefaultMutableTreeTableNode myNode = new DefaultMutableTreeTableNode(sqlView);
                insertNodeInto(myNode, viewNode, viewNode.getChildCount());
            }
	}

        /**
         * Replaces the procedures objects in the gui by those given in parameter.
         *
         * @param procObjects
         * @param connectionName
         */
        @SuppressWarnings("unchecked")
	protected void updateProcedures(List<Object> procObjects, String connectionName)
	{
            DefaultMutableTreeTableNode conNode = findConnectionNode(connectionName);
            if (conNode == null)
            {
                return;
            }
            // Index 2 is the "Procs" category; procedures are added without parameter nodes, so no
            // SQLProcedureColumn row comes from this method.
            DefaultMutableTreeTableNode procNode = (DefaultMutableTreeTableNode) conNode.getChildAt(2);
            //delete all children
            while (procNode.getChildCount() > 0)
            {
                removeNodeFromParent((DefaultMutableTreeTableNode) procNode.getChildAt(0));
            }

            Iterator procIterator = procObjects.iterator();
            while (procIterator.hasNext())
            {
                SQLProcedure sqlProc = (SQLProcedure) procIterator.next();
                DefaultMutableTreeTableNode myNode = new DefaultMutableTreeTableNode(sqlProc);
                insertNodeInto(myNode, procNode, procNode.getChildCount());
            }
	}

        /**
         * Implements the DbObjectsRefresherThreadListener interface.
         * This listener receives messages regarding the state of the refresh objects threads.
         *
         * @param workingThread the working thread object.
         */
	public void refreshEnded(DbObjectsRefresherThread workingThread)
	{
            // Called on the refresher thread after its run has finished, so the tree is not
            // touched directly here.
            logger.info("Refresh thread has stoped for connectionName: " + workingThread.getConnectionName() + ". Object type: " + workingThread.getObjectType());
            Runnable displayRun = new Runnable()
            {
                public void run()
                {
                    // The thread's type picks which category is replaced; the list read here was
                    // filled by the finished thread.
                    switch (workingThread.getObjectType())
                    {
                        case DbObjectsRefresherThread.TYPE_TABLES:
                            updateTables(workingThread.getObjects(), workingThread.getConnectionName());
                            break;
                        case DbObjectsRefresherThread.TYPE_VIEWS:
                            updateViews(workingThread.getObjects(), workingThread.getConnectionName());
                            break;
                        case DbObjectsRefresherThread.TYPE_PROCEDURES:
                            updateProcedures(workingThread.getObjects(), workingThread.getConnectionName());
                            break;
                        default:
                            logger.warn("Unknown DB object type for display in the objects explorer: " + workingThread.getObjectType());
                    }
                }
            };
            // Queued on the Swing event thread, where the model changes are made; refreshes queued
            // this way apply in the order they finished.
            SwingUtilities.invokeLater(displayRun);
            // The listener is detached once the update is queued, since each thread fires
            // refreshEnded once at the end of its run.
            workingThread.removeDbObjectsRefreshThreadListener(this);
	}

	public void refreshStarted(DbObjectsRefresherThread workingThread)
	{
            // Only logs; the tree changes only when refreshEnded arrives.
            logger.info("Refresh thread has started for connectionName: " + workingThread.getConnectionName() + ". Object type: " + workingThread.getObjectType());
	}
}
