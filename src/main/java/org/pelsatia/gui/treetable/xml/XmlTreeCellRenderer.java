/*
 * Wraps another tree cell renderer, by default a DefaultTreeCellRenderer, and changes the color
 * and label of its output for tree nodes that hold DOM nodes. On each call the delegate builds the
 * component first. Then, when colorizing is on and the row is not selected, a foreground is chosen
 * by DOM node type from four settable colors. Last, a label's text is set to the structure label
 * from XmlTreeTableModel.
 */
package org.pelsatia.gui.treetable.xml;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;
import org.w3c.dom.Node;

/**
 * This is the tree cell renderer for XML file display in components.
 * It enables the use of different colors for the display of element and attributes.
 */
public class XmlTreeCellRenderer implements TreeCellRenderer 
{ 
    /**
     * Builds the base component, so selection, focus and icon handling come from it.
     */
    private TreeCellRenderer delegate = null;

    protected Color attributerColor = Color.green.darker();
    protected Color commentColor = Color.gray;
    protected Color elementColor = Color.blue.darker();
    protected Color textColor = Color.black;

    /**
     * When false, the delegate's foreground is kept as it is.
     */
    protected boolean colorized = true;
    
    public XmlTreeCellRenderer()
    {
    	this(new DefaultTreeCellRenderer());
    }
    
    public XmlTreeCellRenderer(TreeCellRenderer delegate)
    {
        super();
        this.delegate = delegate;
    }
    
    public Color getAttributerColor() 
    {
        return attributerColor;
    }

    public void setAttributerColor(Color attributerColor) 
    {
        this.attributerColor = attributerColor;
    }

    public Color getCommentColor() 
    {
        return commentColor;
    }

    public void setCommentColor(Color commentColor) 
    {
        this.commentColor = commentColor;
    }

    public Color getElementColor() 
    {
        return elementColor;
    }

    public void setElementColor(Color elementColor) 
    {
        this.elementColor = elementColor;
    }

    public Color getTextColor() 
    {
        return textColor;
    }

    public void setTextColor(Color textColor) 
    {
        this.textColor = textColor;
    }

    public boolean isColorized() 
    {
        return colorized;
    }

    public void setcolorized(boolean colorized) 
    {
        this.colorized = colorized;
    }
    
    /**
     * Leaves the foreground unchanged for null values, for values that are not a
     * DefaultMutableTreeTableNode, and for nodes whose user object is null or not a DOM node.
     */
    protected void setXmlForeground(Component comp, Object value)
    {
    	if (value == null)
    		return;
    	
    	if (value instanceof DefaultMutableTreeTableNode)
    	{
    		DefaultMutableTreeTableNode dmttn = (DefaultMutableTreeTableNode) value;
    		Object objNode = dmttn.getUserObject();
    		if (objNode == null)
    			return;
    		
    		if (objNode instanceof org.w3c.dom.Node)
    		{
    			Node myNode = (Node) objNode;
    			switch (myNode.getNodeType())
    			{
    			case org.w3c.dom.Node.ELEMENT_NODE:
	                comp.setForeground(elementColor);
    				break;
    			case org.w3c.dom.Node.ATTRIBUTE_NODE:
                	comp.setForeground(attributerColor);
    				break;
    			case org.w3c.dom.Node.TEXT_NODE:
                    comp.setForeground(textColor);
    				break;
    			case org.w3c.dom.Node.COMMENT_NODE:
                	comp.setForeground(commentColor);
    				break;
    			// Other DOM node types, such as CDATA sections or doctypes, are drawn in black
    			// rather than in a settable color.
    			default:
                    comp.setForeground(Color.black);
    				break;
    			}
    		}
    	}
    }

    public Component getTreeCellRendererComponent(
                        JTree tree,
                        Object value,
                        boolean selected,
                        boolean expanded,
                        boolean leaf,
                        int row,
                        boolean hasFocus) 
    {
        Component comp = delegate.getTreeCellRendererComponent(
                        	tree, value, selected,
                        	expanded, leaf, row, hasFocus);
        
        // Selected rows skip the recoloring so the delegate's selection foreground is kept.
        if (colorized && (!selected))
        {
        	setXmlForeground(comp, value);
        }

        if (comp instanceof JLabel)
        {
        	JLabel myLabel = (JLabel) comp;
        	// The delegate's text is replaced; an attribute "id" shows as "@id" and an element
        	// "book" as "<book>".
        	myLabel.setText(XmlTreeTableModel.getStructureValue( (DefaultMutableTreeTableNode) value ));
        	// Set non-opaque, so the label does not fill its own background.
        	myLabel.setOpaque(false);
        }

        return comp;
    }
}
