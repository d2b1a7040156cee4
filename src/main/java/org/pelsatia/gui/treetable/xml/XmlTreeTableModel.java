package org.pelsatia.gui.treetable.xml;

import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;
import org.jdesktop.swingx.treetable.DefaultTreeTableModel;
import org.jdesktop.swingx.treetable.TreeTableNode;
import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * This is the tree table model for displaying an XML document
 * inside an swingx JXTreeTable.
 *  
 */
public class XmlTreeTableModel extends DefaultTreeTableModel 
{

	private static final Logger logger = Logger.getLogger("org.pelsatia.gui.treetable.xml");
	
    private static String[] columnNames = new String[] { "Object/Name", "Value" };
    private static Class<?>[] columnClasses = new Class<?>[] { String.class, String.class };
    /**
     * This is a hidden root holding no DOM node. Its only child, at index 0, is the tree for the
     * document element.
     */
    private DefaultMutableTreeTableNode rootNode = new DefaultMutableTreeTableNode();
    protected Document domDocument = null;

    /**
     * Empty constructor. You may change the table model object to another 
     * document at any time using {@link #displayDocument(Document)}
     */
    public XmlTreeTableModel()
    {
    	setRoot(rootNode);
    }
    
    /**
     * @return the document currently displayed, or null if none.
     */
    public Document getDOMDocument()
    {
    	return domDocument;
    }

    /**
     * Get the XML node path in the tree. This method looks for the TreePath 
     * of a particular org.w3c.dom.Node passed in parameter.
     * 
     * @param domNode The DOM node to search in the TreePath.
     * @return The TreePath of the DOM node passed as parameter, or null if not found. 
     * 		The return TreePath may be passed to the 
     * 		{@link org.jdesktop.swingx.JXTreeTable#expandPath(TreePath)} method
     * 		to make it visible on screen.
     */
    public TreePath getPathFromNode(Node domNode)
    {
    	if (domDocument == null)
    		return null;
    	
    	if (rootNode.getChildCount() == 0)
    		return null;
    	
    	// The search starts at the document element, so the hidden root itself never matches.
    	return getPathFromNode(domNode, (DefaultMutableTreeTableNode) rootNode.getChildAt(0));
    }
    
    /**
     * This is a depth-first search that compares user objects with equals, and the first match
     * wins. Text nodes are never in the tree, so asking for one returns null.
     */
    protected TreePath getPathFromNode(Node domNode, DefaultMutableTreeTableNode treeNode)
    {
    	if ( (treeNode.getUserObject() != null) && treeNode.getUserObject().equals(domNode))
    	{
    		TreeTableNode[] myPath = getPathToRoot(treeNode);
    		return new TreePath(myPath);
    	}
    	
    	int childCount = treeNode.getChildCount();
    	for(int index=0; index < childCount; index++)
    	{
    		DefaultMutableTreeTableNode myChildNode = (DefaultMutableTreeTableNode) treeNode.getChildAt(index);
    		TreePath tp = getPathFromNode(domNode, myChildNode);
    		if (tp != null)
    		{
    			return tp;
    		}
    	}
    	
    	return null;
    }

    /**
     * This is the method for building the JTree for node structure.
     * It is called recursively till bottom of tree is reached.
     * Text nodes are skipped.
     *  
     * @param domNode the org.w3c.dom.Node object currently being handled.
     * @return The node handled by this method with data but not connected to the tree
     */
    protected DefaultMutableTreeTableNode buildTree(Node domNode)
    {
    	DefaultMutableTreeTableNode treeNode = new DefaultMutableTreeTableNode(domNode);
    	
    	// add attribute nodes to the tree node (only elements have attributes)
    	NamedNodeMap attribs = domNode.getAttributes();
    	// Attributes are added before child nodes, so they always come first under their element.
    	// getAttributes gives null for non-elements, which ends the loop at once.
    	for(int cpt=0; attribs != null && cpt < attribs.getLength(); cpt++)
    	{
    		DefaultMutableTreeTableNode attribNode = new DefaultMutableTreeTableNode(attribs.item(cpt));
    		treeNode.add(attribNode);
    	}
    	
    	if (domNode.hasChildNodes())
    	{
	        NodeList childList = domNode.getChildNodes();
	        for (int cpt = 0; cpt < childList.getLength(); cpt++)
	        {
	        	// Only plain text nodes are skipped, and their content shows in the element's
	        	// Value column instead. CDATA sections, comments and processing instructions still
	        	// get tree nodes.
	        	if (childList.item(cpt).getNodeType() == Node.TEXT_NODE)
	        	{
	        		continue;
	        	}
	        	
	        	treeNode.add(buildTree(childList.item(cpt)));
	        }
    	}
    	
    	return treeNode;
    }
    
    /**
     * Display an XML document in this table model.
     * Replaces what has been displayed before this call if any.
     * 
     * @param document
     */
    public void displayDocument(Document document)
    {
    	// first remove previous document
    	while (rootNode.getChildCount() > 0)
    	{
    		// Children are removed one by one through the model, so each removal fires a tree
    		// event and open views stay consistent.
    		DefaultMutableTreeTableNode child = (DefaultMutableTreeTableNode) rootNode.getChildAt(0);
    		this.removeNodeFromParent(child);
    	}
    	
    	// Only the document element's subtree is shown; a doctype or comments outside it get no
    	// node. The document must not be null.
    	insertNodeInto(buildTree(document.getDocumentElement()), rootNode, 0);
    	domDocument = document;
    }
    
    /**
     * @return false
     */
    @Override
    public boolean isCellEditable(Object node, int column)
    {
        return false;
    }

    @Override
    public String getColumnName(int column) 
    {
        // column must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
        return columnNames[column];
    }
    
    @Override
    public Class<?> getColumnClass(int column) 
    {
        return columnClasses[column];
    }    
    
    @Override
    public int getColumnCount() 
    {
        return columnNames.length;
    }

    /**
     * Get the label showing the structure of the DOM object held by a tree node.
     *
     * @param node    The node of the tree for which the label is asked
     * @return The structure label of the node 
     */
    public static String getStructureValue(DefaultMutableTreeTableNode node)
    {    	
    	Object userObject = node.getUserObject();
    	if (userObject == null)
    		return "";
    	
    	String value = "";
    	if (userObject instanceof Node)
    	{
    		Node domNode = (Node) userObject;
    		switch (domNode.getNodeType())
    		{
    		case Node.ATTRIBUTE_NODE:
    			// This is string concatenation because getNodeName returns a String: attribute
    			// "id" gives "@id", and element "item" gives "<item>".
    			value = '@' + domNode.getNodeName();
    			break;
    		case Node.CDATA_SECTION_NODE:
    			value = domNode.getNodeName();
    			break;
    		case Node.COMMENT_NODE:
    			value = "# comment";
    			break;
    		case Node.DOCUMENT_NODE:
    			value = domNode.getNodeName();
    			break;
    		case Node.DOCUMENT_TYPE_NODE:
    			value = "# doctype";
    			break;
    		case Node.ELEMENT_NODE:
    			value = '<' + domNode.getNodeName() + '>';
    			break;
    		case Node.TEXT_NODE:
    			value = "# text";
    			break;
    		default:
    			value = domNode.getNodeName();
    		}
    	}

        return value;
    }
    
    /**
     * Retrieve the DOM object value from the tree table node.
     * @param node
     * @return The object in the document.
     */
    public String getObjectValue(DefaultMutableTreeTableNode node)
    {
    	Object userObject = node.getUserObject();
    	if (userObject == null)
    		return "";
    	
    	String value = "";
    	if (userObject instanceof Node)
    	{
    		Node domNode = (Node) userObject;
    		switch (domNode.getNodeType())
    		{
    		case Node.ATTRIBUTE_NODE:
    			Attr attr = (Attr) domNode;
    			value = attr.getValue();
    			break;
    		case Node.COMMENT_NODE:
    			Comment cmt = (Comment) domNode;
    			value = cmt.getNodeValue();
    			break;
    		case Node.DOCUMENT_NODE:
    			// nothing to do here
    			value = "";
    			break;
    		case Node.DOCUMENT_TYPE_NODE:
    			DocumentType dtype = (DocumentType) domNode;
    			value = dtype.getName();
    			break;
    		case Node.ELEMENT_NODE:
    		{
    			// the value of an element is its first text child
    			Element elt = (Element) domNode;
    			value = "";
    			// Only the first direct text child is used, even if it is only whitespace. For
    			// <a>\n  <b/>x</a> the value is the newline and spaces, not "x".
    			for(int cpt=0; cpt < elt.getChildNodes().getLength(); cpt++)
    			{
    				if (elt.getChildNodes().item(cpt).getNodeType() == Node.TEXT_NODE)
    				{
    					Text txt = (Text) elt.getChildNodes().item(cpt);
    					value = txt.getNodeValue();
    					break;
    				}
    			}
    			break;
    		}
    		case Node.TEXT_NODE:
    		{
    			Text txt = (Text) domNode;
    			value = txt.getNodeValue();
    			break;
    		}
    		default:
    			value = "";
    		}
    	}

        return value;
    }

    @Override
    public Object getValueAt(Object node, int column) 
    {
        DefaultMutableTreeTableNode dbNode = (DefaultMutableTreeTableNode)node;
    
        switch (column) 
        {
        case 0:			// structure column
            return getStructureValue(dbNode);
        case 1:			// object value
            return getObjectValue(dbNode);
        // Columns beyond 1 fall back to the structure label instead of failing.
        default:
            return getStructureValue(dbNode);
        }
    }

}
