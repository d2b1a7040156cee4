package org.pelsatia.dbtool2.querymanager;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the saved queries tree: folders with the folder icons, even when empty, and queries
 * with the leaf icon and their title.
 */
public class SavedQueryTreeCellRenderer extends DefaultTreeCellRenderer {

    private static final long serialVersionUID = -4467707435000461829L;

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        // The superclass sets the text from the node's user object (title for queries, folder name
        // for folders) and picks an icon from the leaf flag.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

        // Every node must be a DefaultMutableTreeNode, or this cast throws.
        Object obj = ((DefaultMutableTreeNode) value).getUserObject();
        if (obj instanceof SQLQueryDirectory) {
            // An empty folder is a leaf to the tree and would otherwise get the leaf icon.
            setIcon(expanded ? getOpenIcon() : getClosedIcon());
        } else if (obj instanceof SQLQuery) {
            setIcon(getLeafIcon());
        }
        return this;
    }
}
