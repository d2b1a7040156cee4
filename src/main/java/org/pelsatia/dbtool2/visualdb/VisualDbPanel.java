/*
 * Lets the user pick an open connection, tick some of its tables and draw them with their foreign
 * keys in a DBGraphScene, then export the drawing as a PNG. A DbObjectsRefresherThread fills the
 * table list in the background each time the connection is selected. Display gathers the ticked
 * rows, loads their metadata in a SQLTableLoaderThread, and hands them to the scene on the event
 * thread. The status label at the bottom reports each step. The getters create widgets lazily, but
 * initialize must run before refreshTables, which writes to the status label.
 */
package org.pelsatia.dbtool2.visualdb;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;
import org.pelsatia.database.SQLTable;
import org.pelsatia.dbtool2.common.LiveConnectionsComboBox;
import org.pelsatia.dbtool2.dbexplorer.DbObjectsRefresherThread;
import org.pelsatia.dbtool2.dbexplorer.DbObjectsRefresherThreadListener;
import org.pelsatia.gui.table.renderer.BooleanCellRenderer;

/**
 * Panel drawing the tables picked in a live connection, with their foreign keys, in a
 * DBGraphScene, and exporting the drawing as a PNG image.
 */
public class VisualDbPanel extends JPanel
{
    private static final long serialVersionUID = -6417726320197614622L;
    protected static final Logger logger = Logger.getLogger("org.pelsatia.dbtool2.visualdb");
    private LiveConnectionsComboBox cmbConnection = null;
    private JTable tblTables = null;
    private JButton btnDisplay = null;
    private JButton btnExport = null;
    private JLabel lblStatus = null;
    private DBGraphScene graphScene = null;

    public VisualDbPanel()
    {
        super();
        // initialize creates the status label and the scene, both used by refreshTables, so it
        // must run first.
        initialize();
        refreshTables();
    }

    private void initialize()
    {
        this.setLayout(new BorderLayout());
        // The scene must exist before getBtnExport runs, because the export action is built with
        // this scene.
        graphScene = new DBGraphScene();

        JPanel pnlSelect = new JPanel(new BorderLayout(0, 5));
        pnlSelect.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        pnlSelect.add(getCmbConnection(), BorderLayout.NORTH);
        JScrollPane scrollTables = new JScrollPane(getTblTables());
        scrollTables.setPreferredSize(new Dimension(220, 200));
        pnlSelect.add(scrollTables, BorderLayout.CENTER);
        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlButtons.add(getBtnDisplay());
        pnlButtons.add(getBtnExport());
        pnlSelect.add(pnlButtons, BorderLayout.SOUTH);

        lblStatus = new JLabel(" ");
        lblStatus.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));

        this.add(pnlSelect, BorderLayout.WEST);
        // createView returns the Swing component that shows the scene, and the scroll pane lets
        // large diagrams be scrolled.
        this.add(new JScrollPane(graphScene.createView()), BorderLayout.CENTER);
        this.add(lblStatus, BorderLayout.SOUTH);
    }

    private LiveConnectionsComboBox getCmbConnection()
    {
        if (cmbConnection == null)
        {
            cmbConnection = new LiveConnectionsComboBox();
            // The table list belongs to the chosen connection, so it is reloaded on each change.
            cmbConnection.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    // A change of selection fires a DESELECTED event for the old item and a
                    // SELECTED event for the new one. Reacting only to SELECTED reloads the list
                    // once per change.
                    if (e.getStateChange() == ItemEvent.SELECTED)
                    {
                        refreshTables();
                    }
                }
            });
        }
        return cmbConnection;
    }

    private JTable getTblTables()
    {
        if (tblTables == null)
        {
            // Column 0 is the Boolean flag the user ticks, column 1 holds the SQLTable itself.
            DefaultTableModel model = new DefaultTableModel(new String[] { "Show ?", "Table name" }, 0)
            {
                private static final long serialVersionUID = 5209813640528349213L;

                @Override
                public boolean isCellEditable(int row, int col)
                {
                    // Only the tick box column can be edited; the table name column is read-only.
                    return col == 0;
                }
            };
            tblTables = new JTable(model);
            tblTables.getColumnModel().getColumn(0).setCellRenderer(new BooleanCellRenderer());
            // A check box editor lets a click toggle the Boolean stored in column 0.
            tblTables.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JCheckBox()));
            tblTables.getColumnModel().getColumn(0).setMaxWidth(60);
        }
        return tblTables;
    }

    private JButton getBtnDisplay()
    {
        if (btnDisplay == null)
        {
            btnDisplay = new JButton("Display");
            btnDisplay.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    displaySelectedTables();
                }
            });
        }
        return btnDisplay;
    }

    private JButton getBtnExport()
    {
        if (btnExport == null)
        {
            btnExport = new JButton(new ExportScenePngImageAction(graphScene));
            // Nothing to export before a drawing is shown.
            btnExport.setEnabled(false);
        }
        return btnExport;
    }

    /**
     * Reloads the table list of the selected connection.
     */
    public void refreshTables()
    {
        final DefaultTableModel model = (DefaultTableModel) getTblTables().getModel();
        // Old rows are dropped first, so the list stays empty while the new connection's tables
        // load, or when no connection is open.
        model.setRowCount(0);

        String connectionName = (String) getCmbConnection().getSelectedItem();
        if (connectionName == null)
        {
            lblStatus.setText("No open connection : open a connection first to display its tables.");
            return;
        }

        lblStatus.setText("Loading the tables of " + connectionName + "...");
        DbObjectsRefresherThread refreshThread = new DbObjectsRefresherThread(connectionName);
        // Only the tables themselves are listed, without their structure and without system
        // tables. Metadata is loaded later, and only for the ticked tables.
        refreshThread.setObjectType(DbObjectsRefresherThread.TYPE_TABLES);
        refreshThread.setObjectsStructureRetreived(false);
        refreshThread.setSystemObjectsRetreived(false);
        refreshThread.addDbObjectsRefresherThreadListener(new DbObjectsRefresherThreadListener()
        {
            public void refreshStarted(DbObjectsRefresherThread thread)
            {
            }

            public void refreshEnded(final DbObjectsRefresherThread thread)
            {
                // Called on the refresher thread; the rows are added on the event thread.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        for (Object table : thread.getObjects())
                        {
                            // Each row starts unticked and holds the refresher's object in column
                            // 1, which displaySelectedTables later reads back as a SQLTable.
                            model.addRow(new Object[] { Boolean.FALSE, table });
                        }
                        lblStatus.setText(model.getRowCount() + " table(s) in " + thread.getConnectionName() + ": tick the tables to display.");
                    }
                });
            }
        });
        refreshThread.start();
    }

    /**
     * Loads the metadata of the ticked tables with a SQLTableLoaderThread, then draws them.
     */
    public void displaySelectedTables()
    {
        if (getCmbConnection().getSelectedItem() == null)
        {
            lblStatus.setText("No open connection : open a connection first to display its tables.");
            return;
        }

        if (getTblTables().isEditing())
        {
            // A tick still being edited lives in the cell editor until the edit stops. Stopping it
            // commits the value to the model; otherwise the last click would be missed when the
            // rows are read below.
            getTblTables().getCellEditor().stopCellEditing();
        }

        final List<SQLTable> tables = new ArrayList<SQLTable>();
        DefaultTableModel model = (DefaultTableModel) getTblTables().getModel();
        for (int cpt = 0; cpt < model.getRowCount(); cpt++)
        {
            // Boolean.TRUE.equals treats a null or FALSE flag as not ticked.
            if (Boolean.TRUE.equals(model.getValueAt(cpt, 0)))
            {
                tables.add((SQLTable) model.getValueAt(cpt, 1));
            }
        }

        if (tables.isEmpty())
        {
            lblStatus.setText("No table ticked : tick the tables to display.");
            return;
        }

        lblStatus.setText("Loading " + tables.size() + " table(s)...");
        // Display stays disabled while loading, so a second load cannot start until the finally
        // block below enables the button again.
        getBtnDisplay().setEnabled(false);
        SQLTableLoaderThread loader = new SQLTableLoaderThread(tables)
        {
            @Override
            public void run()
            {
                try
                {
                    super.run();
                }
                finally
                {
                    // Drawn even when a table failed to load, so the panel is usable again.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            graphScene.showTables(tables);
                            // The counts come from the scene, so keys to tables that are not shown
                            // are not counted as links. For example, 3 tables with 2 keys between
                            // them and 1 key to an unshown table give "3 table(s) and 2 link(s)
                            // displayed."
                            lblStatus.setText(graphScene.getNodes().size() + " table(s) and " + graphScene.getEdges().size() + " link(s) displayed.");
                            getBtnDisplay().setEnabled(true);
                            // Export becomes available once a drawing exists, and stays available
                            // for later drawings.
                            getBtnExport().setEnabled(true);
                        }
                    });
                }
            }
        };
        // The loader runs on its own thread, so the event thread stays free while the metadata is
        // read.
        loader.start();
    }

    public DBGraphScene getGraphScene()
    {
        return graphScene;
    }
}
