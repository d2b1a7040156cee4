/*
 * Reloads the metadata of the database object behind one explorer tree node on a background
 * thread, then rebuilds that node's children to match. run reads the node's user object. For a
 * view or table it loads metadata and lists its columns. For a procedure it loads metadata and
 * places arguments and returned columns under two label nodes. The slow metadata load stays on
 * this thread, while every change to the tree model is posted to the Swing event thread with
 * invokeLater, sharing the node and model given to the constructor.
 */
package org.pelsatia.dbtool2.dbexplorer;

import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.pelsatia.database.SQLProcedure;
import org.pelsatia.database.SQLProcedureColumn;
import org.pelsatia.database.SQLTable;
import org.pelsatia.database.SQLTableColumn;
import org.pelsatia.database.SQLView;
import org.pelsatia.util.threadmonitor.MonitoredThread;
import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;

/**
 * Each instance refreshes exactly one node; a node whose user object is null ends the thread
 * without touching the tree.
 */
class SingleDbObjectRefreshThread extends MonitoredThread {

    private static final Logger logger = Logger.getLogger("org.pelsatia.dbtool2.dbexplorer");
    
    /**
     * Shared with the posted runnables, which read its children and user object on the event
     * thread.
     */
    private DefaultMutableTreeTableNode nodeToRefresh = null;
    private DbExplorerTreeTableModel model = null;

    public SingleDbObjectRefreshThread(DefaultMutableTreeTableNode nodeToRefresh, DbExplorerTreeTableModel model) {
        super("SingleDbObjectRefreshThread");
        this.nodeToRefresh = nodeToRefresh;
        this.model = model;
        // A single task, none completed yet, with an empty step description until run starts.
        this.taskCount = 1;
        this.taskNum = 0;
        this.generalDescription = "Refreshing Explorer Node";
        this.done = false;
        this.taskDescription = "";
    }

    @Override
    public void run() {
        logger.debug("SingleObject refresher thread starts...");
        this.running = true;
        
        Object usrObj = nodeToRefresh.getUserObject();
        if (usrObj != null) {
            if (usrObj instanceof SQLView) {
                final SQLView sqlView = (SQLView) usrObj;
                // Metadata loading runs here, off the event thread, so a slow database query does
                // not freeze the UI.
                sqlView.loadMetaData();

                // Captured before queuing, so the event thread only inserts nodes and never loads
                // metadata itself.
                final List<SQLTableColumn> cols = sqlView.getSqlTableColumns();
                Runnable insertRun = new Runnable() {
                    @Override
                    public void run() {
                        // remove anything
                        while (nodeToRefresh.getChildCount() > 0) {
                            // Removing index 0 repeatedly empties the node whatever its size, and
                            // going through the model fires removal events so the tree view
                            // redraws.
                            model.removeNodeFromParent((DefaultMutableTreeTableNode) nodeToRefresh.getChildAt(0));
                        }

                        for (SQLTableColumn col : cols) {
                            DefaultMutableTreeTableNode colNode = new DefaultMutableTreeTableNode(col);
                            // Inserting at the current child count appends, so the nodes keep the
                            // column list's order.
                            model.insertNodeInto(colNode, nodeToRefresh, nodeToRefresh.getChildCount());
                        }
                    }
                };
                // Swing models must be changed on the event thread, so the rebuild is queued and
                // runs after this method may already have returned.
                SwingUtilities.invokeLater(insertRun);
            } else if (usrObj instanceof SQLTable) {
                final SQLTable sqlTable = (SQLTable) usrObj;
                sqlTable.loadMetaData();

                final List<SQLTableColumn> cols = sqlTable.getSqlTableColumns();
                Runnable insertRun = new Runnable() {
                    @Override
                    public void run() {
                        // remove anything
                        while (nodeToRefresh.getChildCount() > 0) {
                            model.removeNodeFromParent((DefaultMutableTreeTableNode) nodeToRefresh.getChildAt(0));
                        }

                        for (SQLTableColumn col : cols) {
                            DefaultMutableTreeTableNode colNode = new DefaultMutableTreeTableNode(col);
                            model.insertNodeInto(colNode, nodeToRefresh, nodeToRefresh.getChildCount());
                        }
                    }
                };
                SwingUtilities.invokeLater(insertRun);
            } else if (usrObj instanceof SQLProcedure) {
                final SQLProcedure sqlProc = (SQLProcedure) usrObj;
                sqlProc.loadMetaData();
                Runnable insertRun = new Runnable() {
                    @Override
                    public void run() {
                        // remove anything
                        while (nodeToRefresh.getChildCount() > 0) {
                            model.removeNodeFromParent((DefaultMutableTreeTableNode) nodeToRefresh.getChildAt(0));
                        }

                        // add arguments
                        DefaultMutableTreeTableNode argColNode = new DefaultMutableTreeTableNode("Arguments");
                        model.insertNodeInto(argColNode, nodeToRefresh, nodeToRefresh.getChildCount());
                        // Here the lists are read inside the runnable, on the event thread, after
                        // loadMetaData has already finished on the worker.
                        List<SQLProcedureColumn> cols = sqlProc.getArguments();
                        for (SQLProcedureColumn col : cols) {
                            DefaultMutableTreeTableNode colNode = new DefaultMutableTreeTableNode(col);
                            model.insertNodeInto(colNode, argColNode, argColNode.getChildCount());
                        }

                        //  add output arguments : columns
                        DefaultMutableTreeTableNode outColNode = new DefaultMutableTreeTableNode("Columns");
                        model.insertNodeInto(outColNode, nodeToRefresh, nodeToRefresh.getChildCount());
                        cols = sqlProc.getReturnedColumns();
                        for (SQLProcedureColumn col : cols) {
                            DefaultMutableTreeTableNode colNode = new DefaultMutableTreeTableNode(col);
                            model.insertNodeInto(colNode, outColNode, outColNode.getChildCount());
                        }
                    }
                };
                SwingUtilities.invokeLater(insertRun);
            } else {
                // Any other type only logs a warning; its children are left unchanged.
                logger.warn("Unknown SQL objet to refresh...");
            }
        }
        
        this.running = false;
        // Set once the rebuild is queued, which can be before the event thread has applied it.
        this.done = true;
        logger.info("SingleObject refresher thread has stopped and is updating model.");
    }
}
