/*
 * Exercises the XML viewer in two tests. The first shows a sample configuration file in a visible
 * frame, all inside one invokeAndWait on the event thread, and reads back the tree table and the
 * source text. It then runs the search bar's findNext action by text and by XPath against the
 * results table, opens a result with a double click and clears the panel. The second opens the
 * file chooser from the file panel's "..." button, cancels it with a file highlighted and checks
 * that nothing was loaded.
 */
package org.pelsatia.gui.treetable.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.pelsatia.gui.GuiTestUtil.button;
import static org.pelsatia.gui.GuiTestUtil.clickLater;
import static org.pelsatia.gui.GuiTestUtil.find;
import static org.pelsatia.gui.GuiTestUtil.findAll;
import static org.pelsatia.gui.GuiTestUtil.flushEdt;
import static org.pelsatia.gui.GuiTestUtil.waitForDialog;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class XmlViewerPanelTest
{
    /** Shows the example's sample file, finds nodes by text and by XPath, opens a result and clears. */
    @Test
    void showsTheFileAndFindsNodesByTextAndByXPath() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame();
            XmlViewerPanel panel = new XmlViewerPanel();
            frame.getContentPane().add(panel);
            frame.setSize(800, 600);
            frame.setVisible(true);
            try
            {
                // The path is relative, so the test must run with the project directory as working
                // directory.
                panel.displayFile("examples/old-dbtool-config.xml");

                JXTreeTable treeTable = find(panel, JXTreeTable.class);
                assertTrue(treeTable.getRowCount() > 1, "first level of the document expanded");
                // Row 0 is the document element, shown as its tag in angle brackets.
                assertEquals("<PELSATIA_GUI_CONFIG>", treeTable.getValueAt(0, 0));
                String text = find(panel, JTextPane.class).getText();
                assertTrue(text.contains("<DATA_SERVER"), text);

                XmlSearchBar bar = find(panel, XmlSearchBar.class);
                // JXTreeTable extends JXTable, so findAll returns the tree table too and the
                // filter picks the results table.
                JXTable results = findAll(panel, JXTable.class).stream()
                        .filter(t -> !(t instanceof JXTreeTable)).findFirst().get();
                JTextField field = find(bar, JTextField.class);
                // The action is taken from the bar's ActionMap and called directly with the bar as
                // source, rather than through a key press.
                ActionEvent event = new ActionEvent(bar, 0, "findNext");

                // by text: the attribute naming SALES_SRV on one server and two connections
                field.setText("sales_srv");
                bar.getActionMap().get("findNext").actionPerformed(event);
                // Lower-case input matches SALES_SRV, so the text search ignores case; each result
                // is an XPath with every step indexed from 1.
                assertEquals(3, results.getRowCount());
                assertEquals("/PELSATIA_GUI_CONFIG[1]/DATA_SERVERS[1]/DATA_SERVER[1]/@dataserver_name", results.getValueAt(0, 0));

                // by XPath
                findAll(bar, JCheckBox.class).stream()
                        .filter(c -> "XPath".equals(c.getText())).findFirst().get().setSelected(true);
                field.setText("//CONNECTION[@user_name='alice']");
                bar.getActionMap().get("findNext").actionPerformed(event);
                assertEquals(1, results.getRowCount());
                // Of the CONNECTION elements, only the second has user_name alice.
                assertEquals("/PELSATIA_GUI_CONFIG[1]/CONNECTIONS[1]/CONNECTION[2]", results.getValueAt(0, 0));

                // a double click on the result selects its node in the tree table
                results.setRowSelectionInterval(0, 0);
                // Row 0 is selected beforehand, and the synthetic MOUSE_CLICKED carries a click
                // count of 2 at (5, 5), inside that row.
                results.dispatchEvent(new MouseEvent(results, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
                // The selected tree-table row leads to the node whose user object is the DOM
                // Element the result named.
                DefaultMutableTreeTableNode node = (DefaultMutableTreeTableNode) treeTable
                        .getPathForRow(treeTable.getSelectedRow()).getLastPathComponent();
                assertEquals("alice", ((Element) node.getUserObject()).getAttribute("user_name"));

                // clearing empties both views
                panel.clearDisplayedDocument();
                assertEquals(0, treeTable.getRowCount());
                assertEquals("", find(panel, JTextPane.class).getText());
            }
            finally
            {
                // Disposed in finally so that a failed assertion does not leave the frame open for
                // later tests.
                frame.dispose();
            }
        });
    }

    /** A file highlighted in the chooser is not shown when the chooser is cancelled. */
    @Test
    void cancelledChooserShowsNothing() throws Exception
    {
        FileXmlViewerPanel panel = new FileXmlViewerPanel();
        // The test thread stays free to wait for the chooser with waitForDialog while the chooser
        // is open.
        clickLater(button(panel, JButton.class, "..."));
        JFileChooser chooser = waitForDialog(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            // A file is selected before cancelling, so the check shows the panel goes by how the
            // chooser was closed, not by its selection.
            chooser.setSelectedFile(new File("examples/old-dbtool-config.xml").getAbsoluteFile());
            chooser.cancelSelection();
        });
        // Lets events queued by the cancel run before the fields are read.
        flushEdt();
        assertEquals("", find(panel, JTextField.class).getText());
        assertEquals(0, find(panel, JXTreeTable.class).getRowCount());
    }
}
