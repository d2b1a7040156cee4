package org.pelsatia.gui.tree;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.TreeCellEditor;

import org.jdesktop.swingx.JXPanel;

/**
 * Edits a tree cell by placing the delegate editor's component to the right of a check box in one
 * shared panel.
 */
public class SelectableTreeCellEditor extends AbstractCellEditor implements TreeCellEditor
{
    private Component delegateEditorComponent = null;
    private TreeCellEditor delegateEditor = null;
    private JXPanel panel = new JXPanel();
    private JCheckBox chk = new JCheckBox();
    
    public SelectableTreeCellEditor()
    {
        super();
        
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        panel.setOpaque(false);
        panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        chk.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chk.setBorderPaintedFlat(true);
        panel.add(chk);
    }

    /**
     * The delegate editor supplies the component placed next to the check box, and the value.
     */
    public SelectableTreeCellEditor(TreeCellEditor delegateEditor)
    {
        this();
        this.delegateEditor = delegateEditor;
    }
    
    /** Initialisation of the component that will be used to change the view
     *  of the cells while editing it.
     */
    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row)
    {
        // With no delegate, the tree's current cell editor supplies the component; when that is
        // this editor, which would call itself, a default tree editor is the delegate.
        if(delegateEditor == null && tree.getCellEditor() == this)
        {
            delegateEditor = new DefaultTreeCellEditor(tree, null);
        }
        if(delegateEditor == null)
        {
            delegateEditorComponent = tree.getCellEditor().getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
        }
        else
        {
            delegateEditorComponent = delegateEditor.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
        }

        // force this component opaque to false (prevent flash in GUI)
        if (delegateEditorComponent instanceof JComponent)
        {
            JComponent jcomp = (JComponent) delegateEditorComponent;
            // Made transparent so the panel and tree background show through instead of flashing.
            jcomp.setOpaque(false);
        }

        // add component to panel !
        panel.add(delegateEditorComponent);
        // The check box mirrors the tree selection state passed in, not any value of the node.
        chk.setSelected(isSelected);

        return panel;
    }

    /** Returns the value of the delegate editor, or null when there is none.
     */
    public Object getCellEditorValue()
    {
        // No value is produced when there is no delegate.
        if (delegateEditor == null)
        {
            return null;
        }
        else
        {
            return delegateEditor.getCellEditorValue();
        }
    }
}
