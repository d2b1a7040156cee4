package org.pelsatia.gui.treetable.xml;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;
import com.sun.org.apache.xpath.internal.XPathAPI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringWriter;
import java.io.Writer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.jdesktop.swingx.JXCollapsiblePane;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.decorator.HighlighterFactory;
import org.jdesktop.swingx.search.Searchable;
import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is a panel that contains all necessary elements to view and search inside a xml document. It can be
 * imbeded within any swing application or launched in a unit test. 
 * 
 * The caller must simply create an instance of this class and put it into a JFrame, a JDialog or other... 
 * and then call the displayFile method to show the desired xml document. 
 * 
 * From there, the GUI will be automatically handled for you, and search facility will be available with the handy "Find..." bar
 * available with CTRL+F and let you navigate the results at the click of the mouse.
 * 
 *
 */
public class XmlViewerPanel extends JPanel {
    private static final Logger logger = Logger.getLogger("org.pelsatia.gui.treetable.xml");
    
    /**
    * Search bar displayed when the user presses ctrl-f.
    */
    private XmlSearchBar findBar = null;
    
    /**
     * public Action used to show the find bar. This action is attached with
     * ctrl+f by default to the application.
     */
    Action showFindBar = new AbstractAction("showFind") {
	    
	    @Override
	    public void actionPerformed(ActionEvent e) {
		// The pane is looked up when the action fires, not when it is created, so initComponents
		// has already set the field by then.
		collapsSearchBar.setCollapsed(false);
	    }
	};
    
    /**
     * public Action used to hide the find bar. Attached with ESC key by default.
     */
    Action hideFindBar = new AbstractAction("hideFind") {
	    
	    @Override
	    public void actionPerformed(ActionEvent e) {
		collapsSearchBar.setCollapsed(true);
	    }
	};
    
    /** Creates new form XmlViewerPanel */
    public XmlViewerPanel() {
	// Must run first: every component field used below stays null until it does.
	initComponents();
	
	// displayDocument and the double-click handler cast this model back to XmlTreeTableModel, so
	// it must stay that type.
	treeTableXml.setTreeTableModel(new XmlTreeTableModel());
	
	//**************************************************************************
	// non-opaque default renderer wrapped by the XML tree cell renderer
	TreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();
	((JLabel) defaultRenderer).setOpaque(false);
	treeTableXml.setTreeCellRenderer(new XmlTreeCellRenderer(defaultRenderer));
	//**************************************************************************
	
	//**************************************************************************
	// initialize useful rich graphic elements
	findBar = new XmlSearchBar(treeTableXml.getSearchable());
	// One collapsible pane holds the search bar above and its results table below, so both are
	// shown and hidden together.
	collapsSearchBar.setLayout(new BorderLayout());
	collapsSearchBar.add(findBar, BorderLayout.NORTH);
	collapsSearchBar.add(scrollSearchResults, BorderLayout.CENTER);
	// Starts hidden. Only showFindBar and hideFindBar change this afterwards.
	collapsSearchBar.setCollapsed(true);
	
	// by default the searchable is the treetable one
	final Searchable searchable = treeTableXml.getSearchable();
	System.err.println("Searchable is of type: " + searchable.getClass().getName());
	
	collapsSearchBar.setCollapsed(true);
	
	// Puts this action under the tree table's "find" key, so that key opens the collapsible pane.
	treeTableXml.getActionMap().put("find", showFindBar);
	// The search bar's "close" key (ESC by default) collapses the whole pane again.
	findBar.getActionMap().put("close", hideFindBar);
	// The search bar fills this table, and the double-click handler reads column 0 of each row as
	// an XPath expression.
	findBar.setTableResults(tableResults);
	
	tableResults.addHighlighter(HighlighterFactory.createSimpleStriping(HighlighterFactory.BEIGE, 1));
	//**************************************************************************
	
    }
    
    /**
     * Display the given DOM document object into the tree table and into the
     * text pane.
     *
     * @param doc the document to display
     */
    public void displayDocument(Document doc) {
	final XmlTreeTableModel model = (XmlTreeTableModel) treeTableXml.getTreeTableModel();
	model.displayDocument(doc);
	
	// expand first level children of root document
	final NodeList nodeList = doc.getChildNodes();
	for (int cpt = 0; cpt < nodeList.getLength(); cpt++) {
	    treeTableXml.expandPath(model.getPathFromNode(nodeList.item(cpt)));
	}
	
	// Display the text version of the xml file in the text pane
	try {
	    // If serialization fails, the text tab shows the stack trace instead of the XML. The tree
	    // view keeps the document.
	    textPaneXml.setText(toXmlString(doc));
	} catch (Exception ex) {
	    final ByteArrayOutputStream os = new ByteArrayOutputStream();
	    final PrintStream ps = new PrintStream(os);
	    ex.printStackTrace(ps);
	    textPaneXml.setText(os.toString());
	}
	
	// Now we can set the Searchable panel with the document to be able to search inside
	findBar.setDocument(doc);
    }
    
    /**
     * Parse and display the given XML file
     * @param fileName
     */
    public void displayFile(String fileName) {
        // A relative name resolves against the working directory. A null name throws from the File
        // constructor, outside the try below.
        displayFile(new File(fileName));
    }
    
    /**
     * Parse and display the given XML file
     * @param fileToDisplay
     */
    public void displayFile(File fileToDisplay) {
	try {
	    // Parse or display errors are only logged. The panel keeps showing whatever it showed
	    // before.
	    final Document doc = createDocument(fileToDisplay);
	    displayDocument(doc);
	} catch (Exception ex) {
	    logger.error("Cannot create XML document to display file: '" + fileToDisplay + "'", ex);
	}
    }
    
    public void clearDisplayedDocument() {
	textPaneXml.setText("");
	final XmlTreeTableModel model = (XmlTreeTableModel) treeTableXml.getTreeTableModel();
	// Always removes the child at index 0 until none are left, so no child is skipped as the
	// indices shift. Each removal goes through the model so the tree table shows it.
	while (model.getRoot().getChildCount() > 0) {
	    final DefaultMutableTreeTableNode node = (DefaultMutableTreeTableNode) model.getRoot().getChildAt(0);
	    model.removeNodeFromParent(node);
	}
    }
    
    public void setTabPlacement(int tabPlacement) {
        tabXmlViewer.setTabPlacement(tabPlacement);
    }

    /**
     * Translate DOM Document object into an XML file.
     *
     * @param document the w3c Document object
     * @return the text representation of the document object
     * @throws java.io.IOException in case of error writing the document
     */
    public static String toXmlString(Document document) throws IOException {
	// Lines wrap near 65 characters and each nesting level indents by 2 spaces.
	// The JDK copy of the serializer has no OutputFormat(Document): the defaults give XML output.
	final OutputFormat format = new OutputFormat();
	format.setLineWidth(65);
	format.setIndenting(true);
	format.setIndent(2);
	final Writer out = new StringWriter();
	final XMLSerializer serializer = new XMLSerializer(out, format);
	// The writer is a StringWriter, so the whole text is built in memory before it is returned.
	serializer.serialize(document);
	return out.toString();
    }

    /**
     * parse the given XML document file and returns a DOM document object
     * representing it.
     *
     * @param file the XML file to parse
     * @return the DOM document object for this XML file.
     * @throws java.lang.Exception in case parsing exception or IO Error occurs.
     */
    public static Document createDocument(File file) throws Exception {
	// The parser does not validate, ignores namespaces and loads neither the declared DTD nor
	// external entities. A file whose DTD cannot be reached still parses.
	final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

	// Make sure the parser is non-validating, otherwise it would
	// try to validate the document against the declared doctype.
	dbf.setValidating(false);
	// Prefixed names stay plain text such as "a:b". No namespace URI is resolved.
	dbf.setFeature("http://xml.org/sax/features/namespaces", false);
	dbf.setFeature("http://xml.org/sax/features/validation", false);
	// With the DTD unread, default attribute values declared there are not added to elements.
	dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
	// If the platform parser lacks any of these features, setFeature throws and no document is
	// returned.
	dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	// do not resolve external entities
	dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	final DocumentBuilder db = dbf.newDocumentBuilder();

	final Document doc = db.parse(file);
	// Merges adjacent text nodes, so each run of text shows as a single tree node.
	doc.getDocumentElement().normalize();
	return doc;
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
	final Layout layout = new PatternLayout("%d{dd MMM yyyy HH:mm:ss} [%t] %p %C{1}(%L) - %m%n");
        final ConsoleAppender appender = new ConsoleAppender(layout);
        logger.addAppender(appender);

	final JFrame frame = new JFrame("Xml tree test application...");
	frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	frame.getContentPane().setLayout(new BorderLayout());
	final XmlViewerPanel xmlPanel = new XmlViewerPanel();
	frame.getContentPane().add(xmlPanel);
	frame.setSize(1024, 768);
	
	// Find a way to pass a xml file as argument to the program to be tested
	final JFileChooser chooser = new JFileChooser();
	// The dialog's return value is ignored. Cancelling leaves the selected file null.
	chooser.showOpenDialog(frame);
	final File file = chooser.getSelectedFile();
	// Exits before the frame is ever shown.
	if (file == null) {
	    System.exit(0);
	}
	
	// Runs before the frame is visible, so a parse error appears only in the console log.
	xmlPanel.displayFile(file);
	
	frame.setVisible(true);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
// <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        scrollSearchResults = new JScrollPane();
        tableResults = new JXTable();
        tabXmlViewer = new JTabbedPane();
        pnlTreeView = new JXPanel();
        scrollXml = new JScrollPane();
        treeTableXml = new JXTreeTable();
        collapsSearchBar = new JXCollapsiblePane();
        scrollText = new JScrollPane();
        textPaneXml = new JTextPane();

        scrollSearchResults.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        scrollSearchResults.setPreferredSize(new Dimension(100, 200));

        tableResults.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        tableResults.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Search result path"
            }
        ) {
            // Both arrays are indexed by column. With one column, only index 0 exists.
            Class[] types = new Class [] {
                String.class
            };
            boolean[] canEdit = new boolean [] {
                false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        tableResults.setColumnSelectionAllowed(true);
        tableResults.getTableHeader().setReorderingAllowed(false);
        tableResults.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                tableResultsMouseClicked(evt);
            }
        });
        scrollSearchResults.setViewportView(tableResults);

        tableResults.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        setLayout(new BorderLayout());

        tabXmlViewer.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        tabXmlViewer.setPreferredSize(new Dimension(400, 400));

        pnlTreeView.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        pnlTreeView.setLayout(new BorderLayout());

        scrollXml.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        treeTableXml.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        treeTableXml.setDoubleBuffered(true);
        scrollXml.setViewportView(treeTableXml);

        pnlTreeView.add(scrollXml, BorderLayout.CENTER);

        collapsSearchBar.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        pnlTreeView.add(collapsSearchBar, BorderLayout.SOUTH);

        tabXmlViewer.addTab("Tree view", pnlTreeView);

        scrollText.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        textPaneXml.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        textPaneXml.setEditable(false);
        scrollText.setViewportView(textPaneXml);

        tabXmlViewer.addTab("Text", scrollText);

        add(tabXmlViewer, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents
    
    private void tableResultsMouseClicked(MouseEvent evt) {//GEN-FIRST:event_tableResultsMouseClicked
	// Single clicks are ignored. The first click of a double click has already selected the row.
	if (evt.getClickCount() < 2) {
	    // double click to activate the node
	    return;
	}
	
	final int row = tableResults.getSelectedRow();
	if (row < 0) {
	    return;
	}
	
	// Column 0 holds the XPath string that the search bar wrote for this result.
	final String xpath = (String) tableResults.getValueAt(row, 0);
	final XmlTreeTableModel model = (XmlTreeTableModel) treeTableXml.getTreeTableModel();
	final Document doc = model.getDOMDocument();
	try {
	    // Evaluated against the document currently held by the model. Only the first matching node
	    // is used.
	    final Node node = XPathAPI.selectSingleNode(doc, xpath);
	    if (node != null) {
		final TreePath tp = model.getPathFromNode(node);
		if (tp != null) {
		    treeTableXml.expandPath(tp);
		    treeTableXml.scrollPathToVisible(tp);
		    // Read after expandPath, because a row index exists only for a visible path.
		    final int rowXml = treeTableXml.getRowForPath(tp);
		    treeTableXml.getSelectionModel().setSelectionInterval(rowXml, rowXml);
		}
	    } else {
		logger.warn("Could not find the node for XPath: '" + xpath + "'");
	    }
	} catch (Exception ex) {
	    logger.error("Cannot find the xpath for: '" + xpath + "'", ex);
	}

    }//GEN-LAST:event_tableResultsMouseClicked
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JXCollapsiblePane collapsSearchBar;
    private JXPanel pnlTreeView;
    private JScrollPane scrollSearchResults;
    private JScrollPane scrollText;
    private JScrollPane scrollXml;
    private JTabbedPane tabXmlViewer;
    private JXTable tableResults;
    private JTextPane textPaneXml;
    private JXTreeTable treeTableXml;
    // End of variables declaration//GEN-END:variables
    
}
