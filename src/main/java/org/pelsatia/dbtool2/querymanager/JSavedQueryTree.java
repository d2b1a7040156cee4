package org.pelsatia.dbtool2.querymanager;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.apache.log4j.Logger;
import org.pelsatia.dbtool2.config.DbToolConfiguration;
import org.jdesktop.swingx.JXTree;

/**
 * Saved queries tree that is both drag source and drop target: dragging a node carries its file
 * path as a string, dropping moves that file into the target.
 */
public class JSavedQueryTree extends JXTree implements DropTargetListener, DragSourceListener, DragGestureListener {

    private static final long serialVersionUID = 8043706364644586243L;
    private static Logger logger = Logger.getLogger("org.pelsatia.database.gui.sqleditor");

    public JSavedQueryTree() {
        // declares this object as being the drag source
        DragSource dragSource = DragSource.getDefaultDragSource();
        // Copy or move gestures start a drag; dragGestureRecognized supplies the payload.
        dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
        // declares this object as being the drop target
        new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, this);

        // Initializes the tree with at least a root node
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("Saved queries");
        // The root stands for the configured saved queries directory, not for a query object.
        setModel(new DefaultTreeModel(rootNode));
    }

    // DragSourceListener implementation
    @Override
    public void dragDropEnd(DragSourceDropEvent dsde) {
    }

    @Override
    public void dragEnter(DragSourceDragEvent dsde) {
    }

    @Override
    public void dragExit(DragSourceEvent dse) {
    }

    @Override
    public void dragOver(DragSourceDragEvent dsde) {
    }

    @Override
    public void dropActionChanged(DragSourceDragEvent dsde) {
    }

    // DropTargetListener implementation
    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    @Override
    public void drop(DropTargetDropEvent dtde) {
        try {
            DataFlavor stringFlavor = DataFlavor.stringFlavor;
            Transferable tr = dtde.getTransferable();
            // Only plain string payloads are accepted; anything else is rejected without touching
            // files.
            if (dtde.isDataFlavorSupported(stringFlavor)) {
                String filename = (String) tr.getTransferData(stringFlavor);
                dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                logger.debug("We want to move : " + filename);

                // We get the destination path. If the node hit is the root, set it to the config saved directory.
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.getClosestPathForLocation(dtde.getLocation().x, dtde.getLocation().y).getLastPathComponent();
                // A query node stands for the folder that holds it.
                if (node.getUserObject() instanceof SQLQuery) {
                    node = (DefaultMutableTreeNode) node.getParent();
                }
                String location = "";
                if (node.isRoot()) {
                    location = DbToolConfiguration.getInstance().getSqlEditorConfig().getSavedQueriesDirectory();
                } else {
                    Object obj = node.getUserObject();
                    // For a directory node this yields its full path (SQLQueryDirectory.getName).
                    location = getFileName(obj);
                }

                logger.debug("To the location : " + location);
                // The boolean result of the move is ignored; the drop is reported complete even if
                // the rename failed.
                moveFiles(filename, location);
                dtde.dropComplete(true);

                // refresh the tree.
                loadSqlQueries();
            } else {
                dtde.rejectDrop();
            }
        } catch (IOException ioe) {
            logger.error(ioe);
        } catch (UnsupportedFlavorException ufe) {
            logger.error(ufe);
        }

    }

    // DragGestureListener implementation
    @Override
    public void dragGestureRecognized(DragGestureEvent dge) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) getLastSelectedPathComponent();

        // No selection means no drag starts.
        if (node == null) {
            return;
        }

        String location = "";
        if (node.isRoot()) {
            location = DbToolConfiguration.getInstance().getSqlEditorConfig().getSavedQueriesDirectory();
        } else {
            Object obj = node.getUserObject();
            location = getFileName(obj);
        }

        // The payload is the same path string drop() later reads through stringFlavor.
        dge.startDrag(DragSource.DefaultCopyDrop, new StringSelection(location), this);
    }

    /**
     * Any user object that is not a directory is cast to SQLQuery, so another type throws
     * ClassCastException.
     */
    private String getFileName(Object obj) {
        String location = "";
        if (obj instanceof SQLQueryDirectory) {
            SQLQueryDirectory dir = (SQLQueryDirectory) obj;
            location = dir.getName();
        } else {
            SQLQuery query = (SQLQuery) obj;
            location = query.getAbsolutePath();
        }
        return location;
    }

    private boolean moveFiles(String from, String to) {
        // Adds a trailing separator so "dir" plus "a.sql" becomes "dir/a.sql" rather than
        // "dira.sql".
        if (!to.endsWith(File.separator)) {
            to = to + File.separator;
        }
        File fromFile = new File(from);
        String destinationFileName = to + fromFile.getName();

        logger.debug("Moving : " + from + " to " + destinationFileName);
        // A plain rename, so it may fail across file systems or if the destination exists; false
        // is returned then.
        return fromFile.renameTo(new File(destinationFileName));
    }

    /**
     * This method is called to rebuild the tree from the in memory queries
     * of the QueryManager singleton.
     *
     * The corresponding file system directory is left untouched.
     * No disk saving of queries is done.
     */
    public void refreshSqlQueries() {
        SQLQueryDirectory sqlQueries = QueryManager.getInstance().getSqlQueries();
        DefaultTreeModel model = (DefaultTreeModel) getModel();

        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) model.getRoot();
        // remove anything
        while (model.getChildCount(rootNode) > 0) {
            model.removeNodeFromParent((DefaultMutableTreeNode) rootNode.getChildAt(0));
        }
        // Children are rebuilt recursively from the in-memory directory, keeping its item order.
        buildSqlQueryTree((DefaultMutableTreeNode) model.getRoot(), sqlQueries);

        logger.debug("SQL Queries refreshed !");
    }

    /**
     * This method checks the saved queries directory setup, makes the query manager
     * load the saved queries and then rebuilds the tree.
     */
    public void loadSqlQueries() {
        // First, we make sure that the config saved directory is defined. If not, set it to the default and warn user.
        DbToolConfiguration config = DbToolConfiguration.getInstance();
        String savedQueriesDir = config.getSqlEditorConfig().getSavedQueriesDirectory();
        // A null or empty setting falls back to "saved_queries" under the user's home and is
        // written back into the configuration.
        if (savedQueriesDir == null || "".equals(savedQueriesDir)) {
            savedQueriesDir = System.getProperty("user.home") + File.separator + "saved_queries";
            config.getSqlEditorConfig().setSavedQueriesDirectory(savedQueriesDir);
            logger.warn("No saved queries directory defined. Using the default : " + savedQueriesDir);
            JOptionPane.showMessageDialog(this, "Saved queries directory was not setup in the configuration.\nUsing the default as:\n" + savedQueriesDir + "\nYou can change it in the application preferences window.", "Hey!!!", JOptionPane.WARNING_MESSAGE);
        }

        // Second, we make sure that this saved queries directory exists. If not, the default is used and the user is warned.
        File savedQueriesDirFile = new File(savedQueriesDir);
        // The fallback path itself is not checked or created here, so the query manager may still
        // find nothing to load.
        if (!savedQueriesDirFile.exists() || !savedQueriesDirFile.isDirectory()) {
            logger.warn("Invalid setup for saved queries directory. It does not exists or not a directory. Using default.");
            savedQueriesDir = System.getProperty("user.home") + File.separator + "saved_queries";
            config.getSqlEditorConfig().setSavedQueriesDirectory(savedQueriesDir);
            JOptionPane.showMessageDialog(this, "Saved queries directory was not setup properly.\n(Not found or not a directory)\nUsing the default as:\n" + savedQueriesDir + "\nYou can change it in the application preferences window.", "Hey!!!", JOptionPane.WARNING_MESSAGE);
        }
        logger.debug("Loading SQL queries in " + savedQueriesDir);

        QueryManager manager = QueryManager.getInstance();
        // The tree is refreshed only after the manager has reloaded, since refreshSqlQueries reads
        // the manager's in-memory queries.
        manager.loadSqlQueries();
        refreshSqlQueries();

        logger.debug("SQL Queries loaded !");
    }

    /**
     * This method is called to create tree nodes from a query directory
     *
     * @param node      The parent node to which to attach the new nodes
     * @param directory The query directory whose items become the new nodes
     */
    protected void buildSqlQueryTree(DefaultMutableTreeNode node, SQLQueryDirectory directory) {
        DefaultTreeModel model = (DefaultTreeModel) this.treeModel;
        int nbreItems = directory.size();
        for (int cpt = 0; cpt < nbreItems; cpt++) {
            DefaultMutableTreeNode myNode = new DefaultMutableTreeNode();
            Object obj = directory.get(cpt);
            myNode.setUserObject(obj);
            if (obj instanceof SQLQueryDirectory) {
                // If obj is directory, then we recursively call this method.
                buildSqlQueryTree(myNode, (SQLQueryDirectory) obj);
            }

            model.insertNodeInto(myNode, node, node.getChildCount());
        }
    }
}
