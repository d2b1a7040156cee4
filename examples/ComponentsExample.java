import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.xml.parsers.SAXParserFactory;

import org.pelsatia.database.gui.CreateStoredProcPanel;
import org.pelsatia.dbtool2.config.extimport.olddbtool.ConfigXMLHandler;
import org.pelsatia.dbtool2.config.extimport.olddbtool.Connection;
import org.pelsatia.dbtool2.config.extimport.olddbtool.DataServer;
import org.pelsatia.gui.font.FontChooserPanel;
import org.pelsatia.gui.frame.ModalInternalFrame;
import org.pelsatia.gui.panel.HeaderPanel;
import org.pelsatia.gui.table.export.TableExporterInternalFrame;
import org.pelsatia.gui.table.renderer.NumberCellRenderer;
import org.pelsatia.gui.table.renderer.ZebraCellRenderer;
import org.pelsatia.gui.threadmonitor.ThreadMonitorInternalFrame;
import org.pelsatia.gui.tree.SelectableTreeCellRenderer;
import org.pelsatia.gui.treetable.xml.XmlViewerPanel;
import org.pelsatia.util.threadmonitor.MonitoredThread;

/**
 * Opens the org.pelsatia library components on a desktop: the XML viewer and the old-format
 * configuration reader on an XML file (examples/old-dbtool-config.xml, or the file given as
 * argument), a table of its data servers, the stored procedure panel and a thread monitor
 * following a thread that counts to 10.
 */
public class ComponentsExample {
    public static void main(String[] args) {
        File xmlFile = new File(args.length > 0 ? args[0] : "examples/old-dbtool-config.xml");
        SwingUtilities.invokeLater(() -> show(xmlFile));
    }

    static void show(File xmlFile) {
        JFrame frame = new JFrame("org.pelsatia components");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JDesktopPane desktop = new JDesktopPane();
        HeaderPanel header = new HeaderPanel();
        header.setTitle("org.pelsatia components");
        header.setDescription("Showing " + xmlFile.getPath());
        JToolBar toolBar = new JToolBar();
        frame.getContentPane().add(header, BorderLayout.NORTH);
        frame.getContentPane().add(toolBar, BorderLayout.SOUTH);
        frame.getContentPane().add(desktop, BorderLayout.CENTER);
        frame.setSize(1200, 850);

        // XML viewer
        XmlViewerPanel xmlViewer = new XmlViewerPanel();
        xmlViewer.displayFile(xmlFile);
        addFrame(desktop, "XML viewer (Ctrl+F in the tree: find)", xmlViewer, 0, 0, 560, 480);

        // the same file read as an old DbTool configuration: its data servers in a table
        ConfigXMLHandler config = new ConfigXMLHandler();
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(xmlFile, config);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(frame, ex.toString(), "Not an old configuration file", JOptionPane.ERROR_MESSAGE);
        }
        DefaultTableModel servers = new DefaultTableModel(new Object[] { "Data server", "Address", "Port", "Driver" }, 0);
        for (DataServer server : config.getDataServers()) {
            servers.addRow(new Object[] { server.getDataServerName(), server.getIpAddress(), server.getPort(), server.getDriverName() });
        }
        JTable table = new JTable(servers);
        table.setDefaultRenderer(Object.class, new ZebraCellRenderer());
        table.getColumnModel().getColumn(2).setCellRenderer(new ZebraCellRenderer(new NumberCellRenderer()));
        JInternalFrame tableFrame = addFrame(desktop, "Old configuration: data servers", new JScrollPane(table), 570, 0, 600, 200);

        // stored procedure creation
        CreateStoredProcPanel procPanel = new CreateStoredProcPanel();
        JInternalFrame procFrame = addFrame(desktop, "Create stored procedure", procPanel, 570, 210, 600, 480);
        procPanel.setInternalFrame(procFrame);

        button(toolBar, "Count to 10", e -> count(desktop));
        button(toolBar, "Export table...", e -> {
            TableExporterInternalFrame exporter = new TableExporterInternalFrame(tableFrame);
            exporter.setTableToExport(table);
            desktop.add(exporter);
            exporter.setVisible(true);
        });
        button(toolBar, "Table font...", e -> {
            FontChooserPanel fontChooser = new FontChooserPanel();
            fontChooser.setCurrentFont(table.getFont());
            JDialog dialog = new JDialog(frame, "Choose a font", true);
            dialog.getContentPane().add(fontChooser);
            dialog.pack();
            dialog.setLocationRelativeTo(frame);
            dialog.setVisible(true); // until the chooser's OK button closes it
            table.setFont(fontChooser.getCurrentFont());
        });
        button(toolBar, "Connections...", e -> {
            DefaultMutableTreeNode root = new DefaultMutableTreeNode("Connections");
            for (Connection connection : config.getConnections()) {
                root.add(new DefaultMutableTreeNode(connection.getConnectionName() + " (" + connection.getUserName() + "@"
                        + connection.getDataServerName() + "/" + connection.getDbName() + ")"));
            }
            JTree tree = new JTree(root);
            tree.setCellRenderer(new SelectableTreeCellRenderer(new DefaultTreeCellRenderer()));
            ModalInternalFrame modal = new ModalInternalFrame("Connections", tableFrame, new JScrollPane(tree));
            modal.setClosable(true);
            modal.setBounds(620, 60, 350, 250);
            modal.setVisible(true);
        });
        frame.setVisible(true);
        count(desktop);
    }

    static void button(JToolBar toolBar, String text, ActionListener listener) {
        JButton button = new JButton(text);
        button.addActionListener(listener);
        toolBar.add(button);
    }

    static JInternalFrame addFrame(JDesktopPane desktop, String title, java.awt.Component content, int x, int y, int w, int h) {
        JInternalFrame internalFrame = new JInternalFrame(title, true, false, true, true);
        internalFrame.getContentPane().add(content);
        internalFrame.setBounds(x, y, w, h);
        desktop.add(internalFrame);
        internalFrame.setVisible(true);
        return internalFrame;
    }

    /** Starts a thread counting to 10 and a frame following it. */
    static void count(JDesktopPane desktop) {
        MonitoredThread counter = new MonitoredThread("Counter") {
            @Override
            public void run() {
                taskCount = 10;
                generalDescription = "Counting to 10";
                try {
                    for (taskNum = 1; taskNum <= taskCount; taskNum++) {
                        taskDescription = "Number " + taskNum;
                        sleep(1000);
                    }
                } catch (InterruptedException ie) {
                    taskDescription = "Cancelled";
                }
                done = true;
            }
        };
        ThreadMonitorInternalFrame monitor = new ThreadMonitorInternalFrame(counter);
        monitor.setLocation(20, 500);
        desktop.add(monitor, JDesktopPane.PALETTE_LAYER);
        counter.start();
        monitor.monitor();
    }
}
