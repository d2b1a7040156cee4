/*
 * The program starts in main, which picks the XML file and hands it to show on the Swing event
 * thread. show builds one frame: a desktop pane receives internal frames through addFrame, and a
 * bottom tool bar gets its buttons through button. The parsed configuration handler, the
 * data-server table and the table's internal frame are local to show and shared by the toolbar
 * lambdas, so every click works on the state built at startup. count may run many times, each run
 * adding another thread and monitor frame, while showJavasoft switches the global look and feel
 * before it builds a separate frame.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.xml.parsers.SAXParserFactory;

import de.javasoft.plaf.synthetica.SyntheticaBlueMoonLookAndFeel;
import de.javasoft.plaf.synthetica.SyntheticaWhiteVisionLookAndFeel;
import de.javasoft.swing.DateComboBox;
import de.javasoft.swing.DropDownButton;
import de.javasoft.swing.IRotatableComponent;
import de.javasoft.swing.JYLabel;
import de.javasoft.swing.JYTabbedPane;
import de.javasoft.swing.SimpleDropDownButton;
import de.javasoft.swing.ToolBar;

import org.jdesktop.swingx.JXHyperlink;
import org.jdesktop.swingx.JXLoginPane;
import org.jdesktop.swingx.JXMonthView;
import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;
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
 * following a thread that counts to 10. Two toolbar buttons open the de.javasoft components under
 * the BlueMoon or the WhiteVision look and feel.
 */
public class ComponentsExample {
    public static void main(String[] args) {
        // A relative path is resolved against the working directory, so with no argument the
        // default file is looked up from wherever the program was started.
        File xmlFile = new File(args.length > 0 ? args[0] : "examples/old-dbtool-config.xml");
        // Swing components must be created on the event dispatch thread, so all of show runs there
        // and main returns at once.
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
            // The handler is filled through SAX callbacks; if parsing fails, the error is reported
            // and the frame is still built from whatever the handler holds.
            SAXParserFactory.newInstance().newSAXParser().parse(xmlFile, config);
        } catch (Exception ex) {
            // This modal message appears before the main frame is shown, since setVisible comes at
            // the end of show, and it blocks until dismissed.
            JOptionPane.showMessageDialog(frame, ex.toString(), "Not an old configuration file", JOptionPane.ERROR_MESSAGE);
        }
        DefaultTableModel servers = new DefaultTableModel(new Object[] { "Data server", "Address", "Port", "Driver" }, 0);
        for (DataServer server : config.getDataServers()) {
            servers.addRow(new Object[] { server.getDataServerName(), server.getIpAddress(), server.getPort(), server.getDriverName() });
        }
        JTable table = new JTable(servers);
        // DefaultTableModel reports Object for every column, so this renderer covers all cells
        // unless a column sets its own.
        table.setDefaultRenderer(Object.class, new ZebraCellRenderer());
        // Column 2 is Port (0 is Data server, 1 is Address), the only column given a number
        // renderer, wrapped in the same zebra renderer as the rest.
        table.getColumnModel().getColumn(2).setCellRenderer(new ZebraCellRenderer(new NumberCellRenderer()));
        // The returned frame is kept because the exporter and the connections frame below are
        // built with it.
        JInternalFrame tableFrame = addFrame(desktop, "Old configuration: data servers", new JScrollPane(table), 570, 0, 600, 200);

        // stored procedure creation
        CreateStoredProcPanel procPanel = new CreateStoredProcPanel();
        JInternalFrame procFrame = addFrame(desktop, "Create stored procedure", procPanel, 570, 210, 600, 480);
        // The panel can only be given its frame after addFrame has created it.
        procPanel.setInternalFrame(procFrame);

        // Each click starts a new counting thread with its own monitor frame, independent of
        // earlier ones.
        button(toolBar, "Count to 10", e -> count(desktop));
        button(toolBar, "Export table...", e -> {
            // A new exporter frame is made on each click and added to the desktop's default layer,
            // together with the table it exports.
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
            // This runs only after the modal dialog returns, since setVisible(true) blocks for a
            // modal dialog; the table then takes whatever font the chooser holds.
            table.setFont(fontChooser.getCurrentFont());
        });
        button(toolBar, "Connections...", e -> {
            DefaultMutableTreeNode root = new DefaultMutableTreeNode("Connections");
            // The tree is rebuilt from the handler on every click; a connection named main for
            // user sa on server srv1 and database sales shows as main (sa@srv1/sales).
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
        // The look and feel is passed by class name, as UIManager.setLookAndFeel(String) expects;
        // its frame opens only when the button is clicked.
        button(toolBar, "de.javasoft: BlueMoon", e -> showJavasoft(SyntheticaBlueMoonLookAndFeel.class.getName()));
        button(toolBar, "de.javasoft: WhiteVision", e -> showJavasoft(SyntheticaWhiteVisionLookAndFeel.class.getName()));
        frame.setVisible(true);
        count(desktop);
    }

    /** The de.javasoft components in a frame under the given look and feel; their actions show in the bottom label. */
    static void showJavasoft(String lafClassName) {
        try {
            // Sets the look and feel for the whole application, so every widget created below
            // takes it; frames already open keep their old look until their UI is updated.
            UIManager.setLookAndFeel(lafClassName);
        } catch (Exception ex) {
            // The checked exceptions of setLookAndFeel, such as a missing class, are rethrown
            // unchecked, so the button's listener needs no throws clause.
            throw new IllegalStateException(ex);
        }
        JLabel status = new JLabel(" ");
        DropDownButton open = new DropDownButton("Open");
        open.addActionListener(e -> status.setText("Open pressed"));
        open.getPopupMenu().add(menuItem("Open recent", status));
        SimpleDropDownButton create = new SimpleDropDownButton("New");
        create.getPopupMenu().add(menuItem("New table", status));
        ToolBar toolBar = new ToolBar();
        toolBar.add(open);
        toolBar.add(create);

        JPanel widgets = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 8));
        DateComboBox date = new DateComboBox();
        date.addActionListener(e -> status.setText("Date: " + date.getDate()));
        widgets.add(date);
        JYLabel left = new JYLabel("rotated left");
        left.setRotation(IRotatableComponent.Rotation.LEFT);
        widgets.add(left);
        widgets.add(new JXHyperlink(new AbstractAction("a hyperlink") {
            public void actionPerformed(ActionEvent e) {
                status.setText("Hyperlink clicked");
            }
        }));
        widgets.add(new JXMonthView());
        JXTaskPaneContainer tasks = new JXTaskPaneContainer();
        JXTaskPane pane = new JXTaskPane();
        pane.setTitle("Tasks");
        pane.add(new JLabel("a task"));
        tasks.add(pane);
        widgets.add(tasks);
        widgets.add(new JXLoginPane());

        // tabs with close buttons, a tab list menu and scroll buttons when they do not fit; drag a tab to move it
        JYTabbedPane tabs = new JYTabbedPane();
        tabs.setCloseButtonStrategy(JYTabbedPane.CloseButtonStrategy.ALL_TABS);
        tabs.addTab("Components", widgets);
        for (int i = 2; i <= 5; i++) {
            tabs.addTab("Tab " + i, new JLabel("Content of tab " + i, SwingConstants.CENTER));
        }
        // The two arrays are matched by index: choosing Left, at index 1, places the tabs with
        // SwingConstants.LEFT.
        int[] placements = { SwingConstants.TOP, SwingConstants.LEFT, SwingConstants.BOTTOM, SwingConstants.RIGHT };
        JComboBox<String> placement = new JComboBox<String>(new String[] { "Top", "Left", "Bottom", "Right" });
        placement.addActionListener(e -> tabs.setTabPlacement(placements[placement.getSelectedIndex()]));
        JButton add = new JButton("Add tab");
        // The title counts the tabs present: with the first five open the new tab is Tab 6, and
        // with three left after closing some it is Tab 4.
        add.addActionListener(e -> tabs.addTab("Tab " + (tabs.getTabCount() + 1), new JLabel("New tab", SwingConstants.CENTER)));
        toolBar.add(placement);
        toolBar.add(add);

        JFrame frame = new JFrame("de.javasoft components: " + UIManager.getLookAndFeel().getName());
        frame.getContentPane().add(toolBar, BorderLayout.NORTH);
        frame.getContentPane().add(tabs, BorderLayout.CENTER);
        frame.getContentPane().add(status, BorderLayout.SOUTH);
        frame.setSize(1000, 600);
        frame.setVisible(true);
    }

    /**
     * Each item writes its own text into the label, for example Open recent chosen; the action's
     * name is also the item's label.
     */
    static JMenuItem menuItem(String text, JLabel status) {
        return new JMenuItem(new AbstractAction(text) {
            public void actionPerformed(ActionEvent e) {
                status.setText(text + " chosen");
            }
        });
    }

    static void button(JToolBar toolBar, String text, ActionListener listener) {
        JButton button = new JButton(text);
        button.addActionListener(listener);
        toolBar.add(button);
    }

    static JInternalFrame addFrame(JDesktopPane desktop, String title, java.awt.Component content, int x, int y, int w, int h) {
        // The arguments make the frame resizable, not closable, maximizable and iconifiable, so
        // these frames cannot be closed, only shrunk to icons.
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
                // The fields set here belong to MonitoredThread, the object handed to the monitor
                // frame; taskCount is set first because the loop bound reads it.
                taskCount = 10;
                generalDescription = "Counting to 10";
                try {
                    // The loop counts one number per second, so a full run takes about ten seconds
                    // and leaves taskNum at 11 when it ends.
                    for (taskNum = 1; taskNum <= taskCount; taskNum++) {
                        taskDescription = "Number " + taskNum;
                        sleep(1000);
                    }
                } catch (InterruptedException ie) {
                    // An interrupt during sleep ends the count early; done is set after either
                    // path.
                    taskDescription = "Cancelled";
                }
                done = true;
            }
        };
        ThreadMonitorInternalFrame monitor = new ThreadMonitorInternalFrame(counter);
        monitor.setLocation(20, 500);
        // PALETTE_LAYER lies above the default layer, so the monitor stays over the internal
        // frames that addFrame places.
        desktop.add(monitor, JDesktopPane.PALETTE_LAYER);
        counter.start();
        // The thread is started first, so it is already running when monitoring begins.
        monitor.monitor();
    }
}
