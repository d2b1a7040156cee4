/*
 * Installs the selectable renderer and editor on a plain JTree of two nodes, with no delegates
 * given, and checks that rows can be measured and that a node can be edited and the edit stopped.
 * All of it runs on the event thread through invokeAndWait.
 */
package org.pelsatia.gui.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/** The selectable renderer and editor installed on a tree without delegates. */
class SelectableTreeTest
{
    @Test
    void rendersAndEditsWithoutDelegates() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            DefaultMutableTreeNode root = new DefaultMutableTreeNode("Connections");
            DefaultMutableTreeNode sales = new DefaultMutableTreeNode("sales");
            root.add(sales);
            JTree tree = new JTree(root);
            tree.setCellRenderer(new SelectableTreeCellRenderer());
            tree.setCellEditor(new SelectableTreeCellEditor());
            // Without setEditable(true), startEditingAtPath would not begin an edit.
            tree.setEditable(true);

            // the rows are measured through the renderer
            assertTrue(tree.getPreferredSize().width > 0);

            TreePath path = new TreePath(sales.getPath());
            tree.startEditingAtPath(path);
            assertTrue(tree.isEditing());
            // Stopping the edit passes the editor's value to the tree model, which stores it as
            // the node's user object; it must still be the string "sales".
            tree.stopEditing();
            assertEquals("sales", sales.getUserObject());
        });
    }
}
