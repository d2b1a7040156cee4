package org.pelsatia.gui.treetable.xml;

import com.sun.org.apache.xpath.internal.XPathAPI;

import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXFindBar;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.search.Searchable;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Find bar of the XML viewer. Besides finding the text in the rows of the tree table (through its
 * Searchable), it lists in the results table the XPath of every node of the document that
 * matches: either the nodes whose name or value holds the searched text, or, when the XPath box
 * is checked, the nodes selected by the searched text taken as an XPath expression.
 */
public class XmlSearchBar extends JXFindBar {
    private static final Logger logger = Logger.getLogger("org.pelsatia.gui.treetable.xml");

    /**
     * When checked, the searched text is an XPath expression.
     */
    protected JCheckBox xpathCheck;

    private Document document = null;
    private JXTable tableResults = null;

    public XmlSearchBar(Searchable searchable) {
	super(searchable);
    }

    /**
     * @param document the document searched for the results table
     */
    public void setDocument(Document document) {
	this.document = document;
    }

    /**
     * @param tableResults the table whose first column receives the XPath of each result
     */
    public void setTableResults(JXTable tableResults) {
	this.tableResults = tableResults;
    }

    @Override
    protected void initComponents() {
	super.initComponents();
	// The field has no initializer: if the super constructor runs initComponents, an initializer
	// would run after it and reset the box to null.
	xpathCheck = new JCheckBox("XPath");
    }

    @Override
    protected void build() {
	super.build();
	add(xpathCheck);
    }

    @Override
    protected void doFind() {
	if (isXPath()) {
	    // In XPath mode the rows of the tree table are not searched; found or not depends only on
	    // the results table.
	    if (fillResults()) {
		showFoundMessage();
	    } else {
		showNotFoundMessage();
	    }
	} else {
	    super.doFind();
	    // The return value is unused here; the find bar reports the row search.
	    fillResults();
	}
    }

    /**
     * @return true when the searched text is an XPath expression. The box exists once the bar is
     *         shown.
     */
    private boolean isXPath() {
	return xpathCheck != null && xpathCheck.isSelected();
    }

    /**
     * Replaces the rows of the results table with the XPath of each matching node.
     *
     * @return true if at least one node matches
     */
    protected boolean fillResults() {
	if (tableResults == null) {
	    return false;
	}
	final DefaultTableModel model = (DefaultTableModel) tableResults.getModel();
	// Emptied first, so an empty search or a missing document leaves no stale results.
	model.setRowCount(0);
	final String text = searchField.getText();
	if (document == null || text.length() == 0) {
	    return false;
	}

	if (isXPath()) {
	    try {
		final NodeList nodes = XPathAPI.selectNodeList(document, text);
		for (int cpt = 0; cpt < nodes.getLength(); cpt++) {
		    model.addRow(new Object[] { getXPath(nodes.item(cpt)) });
		}
	    } catch (Exception ex) {
		// Half-typed expressions fail routinely: logged at debug, and the table stays empty so the
		// search reports not found.
		logger.debug("Not a valid XPath expression: '" + text + "'", ex);
	    }
	} else {
	    // The bar's own pattern, so the results follow the same matching options as the row
	    // search.
	    final Pattern pattern = getPatternModel().getPattern();
	    if (pattern != null) {
		addMatchingNodes(document.getDocumentElement(), pattern, model);
	    }
	}
	return model.getRowCount() > 0;
    }

    /**
     * Adds the XPath of the node if its name or value matches, then goes through its attributes and
     * children. Text nodes count as part of their element, as in the tree table.
     */
    private void addMatchingNodes(Node node, Pattern pattern, DefaultTableModel model) {
	// An element matches by its name, its value or a direct text child; the loop stops at the
	// first hit so each node gives one row.
	boolean found = pattern.matcher(node.getNodeName()).find()
		|| (node.getNodeValue() != null && pattern.matcher(node.getNodeValue()).find());
	final NodeList children = node.getChildNodes();
	for (int cpt = 0; !found && cpt < children.getLength(); cpt++) {
	    found = children.item(cpt).getNodeType() == Node.TEXT_NODE
		    && pattern.matcher(children.item(cpt).getNodeValue()).find();
	}
	if (found) {
	    model.addRow(new Object[] { getXPath(node) });
	}

	if (node.getAttributes() != null) {
	    for (int cpt = 0; cpt < node.getAttributes().getLength(); cpt++) {
		addMatchingNodes(node.getAttributes().item(cpt), pattern, model);
	    }
	}
	for (int cpt = 0; cpt < children.getLength(); cpt++) {
	    // Text nodes are not visited on their own: their path is their element's, which would
	    // repeat its row.
	    if (children.item(cpt).getNodeType() != Node.TEXT_NODE) {
		addMatchingNodes(children.item(cpt), pattern, model);
	    }
	}
    }

    /**
     * @return the absolute XPath of the node, e.g. /config[1]/server[2]/@name. A text node gives
     *         the path of its element.
     */
    protected static String getXPath(Node node) {
	switch (node.getNodeType()) {
	case Node.DOCUMENT_NODE:
	    // The empty prefix makes the root element's path start "/name[1]".
	    return "";
	case Node.ATTRIBUTE_NODE:
	    // An attribute has no parent node; its path hangs off the owner element.
	    return getXPath(((org.w3c.dom.Attr) node).getOwnerElement()) + "/@" + node.getNodeName();
	case Node.ELEMENT_NODE:
	    return getXPath(node.getParentNode()) + "/" + node.getNodeName() + "[" + getPosition(node) + "]";
	case Node.COMMENT_NODE:
	    return getXPath(node.getParentNode()) + "/comment()[" + getPosition(node) + "]";
	default:
	    return getXPath(node.getParentNode());
	}
    }

    /**
     * @return the position (from 1) of the node among the preceding siblings of the same type and
     *         name
     */
    private static int getPosition(Node node) {
	int position = 1;
	for (Node sibling = node.getPreviousSibling(); sibling != null; sibling = sibling.getPreviousSibling()) {
	    // Same type and name only: for /a/b[2] the count skips <c> siblings; all comments share
	    // the name "#comment" and count together.
	    if (sibling.getNodeType() == node.getNodeType() && sibling.getNodeName().equals(node.getNodeName())) {
		position++;
	    }
	}
	return position;
    }
}
