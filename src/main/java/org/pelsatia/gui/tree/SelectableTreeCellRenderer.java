package org.pelsatia.gui.tree;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import org.jdesktop.swingx.JXPanel;

/**
 * This panel is itself the renderer component and is reused for every cell, so each call
 * overwrites the state left by the previous one.
 */
public class SelectableTreeCellRenderer extends JXPanel implements TreeCellRenderer
{
    private TreeCellRenderer delegateRenderer = null;

    private Component delegateRendererComponent = null;
    
    private JCheckBox chkSelect;

    public SelectableTreeCellRenderer()
    {
        this(null);
    }

    /**
     * A null delegate means the tree's own renderer draws the label part, or a default renderer
     * when this panel is the tree's renderer.
     */
    public SelectableTreeCellRenderer(TreeCellRenderer delegateRenderer)
    {
        initComponents();
        this.delegateRenderer = delegateRenderer;
    }

    /** Builds the check box and lays out this panel.
     */
    private void initComponents()
    {
        chkSelect = new JCheckBox();

        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        setOpaque(false);
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        chkSelect.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkSelect.setBorderPaintedFlat(true);
        add(chkSelect);
    }
    
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        // Asking the tree for its renderer would call this method again.
        if(delegateRenderer == null && tree.getCellRenderer() == this)
        {
            delegateRenderer = new DefaultTreeCellRenderer();
        }
        if(delegateRenderer == null)
        {
            delegateRendererComponent = tree.getCellRenderer().getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);            
        }
        else
        {
            delegateRendererComponent = delegateRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        }
        
        // force this component opaque to false (prevent flash in GUI)
        if ( delegateRendererComponent instanceof JComponent)
        {
            JComponent jcomp = (JComponent) delegateRendererComponent;
            // Made transparent so the tree background shows through instead of flashing.
            jcomp.setOpaque(false);
        }

        // add component to panel !
        add(delegateRendererComponent);
        // Reflects the tree's selection state for the row, not data held by the node.
        chkSelect.setSelected(selected);
         
        return this;
    }
}
