/*
 * Builds a four-tab Swing panel where the user picks a source and a destination connection,
 * chooses what to copy, ticks tables and stored procedures, and then starts a DbCopyThread whose
 * progress a MonitorThreadPanel shows. Each widget is made by a lazy getter that caches it in a
 * field, and initialize reaches them all through getTabDbCopySetup, so the widget fields are set
 * by the time the constructor's first call returns. Table and procedure lists are filled by a
 * DbObjectsRefresherThread; its listener callbacks post the row updates to the event dispatch
 * thread with invokeLater. Each list row holds a Boolean check flag in column 0 and the SQLTable
 * or SQLProcedure object in column 1, and the start action reads both back from the models. One
 * popup menu serves both lists and picks its target by the selected tab index, so the tab order is
 * part of the contract.
 */
package org.pelsatia.dbtool2.dbcopy;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;
import org.pelsatia.database.SQLProcedure;
import org.pelsatia.database.SQLTable;
import org.pelsatia.database.dbcopy.DbCopyThread;
import org.pelsatia.dbtool2.common.LiveConnectionsComboBox;
import org.pelsatia.dbtool2.config.DbToolConfiguration;
import org.pelsatia.dbtool2.dbexplorer.DbObjectsRefresherThread;
import org.pelsatia.dbtool2.dbexplorer.DbObjectsRefresherThreadListener;
import org.pelsatia.gui.image.ImageCache;
import org.pelsatia.gui.table.SearchableTablePanel;
import org.pelsatia.gui.table.renderer.BooleanCellRenderer;
import org.pelsatia.gui.threadmonitor.MonitorThreadPanel;
import org.jdesktop.swingx.JXHyperlink;
import org.jdesktop.swingx.JXTable;

/**
 * Panel to copy database objects and data accross two different DB accounts.
 */
public class DefaultDbCopyPanel extends JPanel {

    private static final long serialVersionUID = 8008693260411199207L;
    protected static Logger logger = Logger.getLogger("org.pelsatia.dbtool2.dbcopy");
    /**
     * Tab indices follow the order of addTab in getTabDbCopySetup: 0 General, 1 tables, 2
     * procedures, 3 confirm. The popup menu actions switch on these indices.
     */
    private JTabbedPane tabDbCopySetup = null;
    private JPanel pnlGeneral = null;
    private JLabel lblSourceDb = null;
    private LiveConnectionsComboBox cmbSourceDb = null;
    private JLabel lblDestDb = null;
    private LiveConnectionsComboBox cmbDestDb = null;
    private JCheckBox chkCopyTableStruct = null;
    private JCheckBox chkCopyTableData = null;
    private JCheckBox chkCopyProcs = null;
    private JPanel pnlTableSelect = null;
    private JPanel pnlProcsSelect = null;
    /**
     * One popup instance is shown by both list tables. Its items decide which list to act on from
     * the selected tab, not from the component that opened the menu.
     */
    private JPopupMenu popupTables = null;
    private JMenuItem tablesSelectNone = null;
    private JMenuItem tablesSelectAll = null;
    private JMenuItem tablesRefresh = null;
    private JPanel pnlConfirm = null;
    private JXHyperlink lnkStartCopy = null;
    private JPanel pnlProgress = null;
    /**
     * Enabled only while the structure check box is checked, but the start action passes its
     * selection to the copy thread whether or not it is enabled.
     */
    private JCheckBox chkIncludeDependencyTable = null;
    private JLabel lblFollowProgress = null;
    /**
     * Rows are a Boolean flag and an SQLProcedure, and only column 0 is editable. The panel's
     * enabled state also serves as the busy flag tested by refreshProcedures.
     */
    private SearchableTablePanel pnlSelectedProcs = null;
    /**
     * Rows are a Boolean flag and an SQLTable. The start action casts column 1 back to SQLTable,
     * so only SQLTable objects may be stored there.
     */
    private SearchableTablePanel pnlSelectedTables = null;
    private JMenuItem tablesSearch = null;
    private JCheckBox chkIncludeDependencyProcedure = null;
    private JButton btnClose = null;
    /**
     * Created once and reused for every copy; each start replaces the thread it monitors.
     */
    private MonitorThreadPanel monitorThreadPanel = null;

    /**
     * @wbp.parser.constructor
     */
    public DefaultDbCopyPanel() {
        super();
        // initialize must run before loadIcons. It creates lnkStartCopy through getTabDbCopySetup,
        // getPnlConfirm and getLnkStartCopy, and loadIcons uses that field without a null check.
        initialize();
        loadIcons();
    }

    /**
     * Load any needed icon from the resources directory.
     */
    protected void loadIcons() {
        ImageCache imageCache = ImageCache.getInstance();
        ImageIcon icon = imageCache.loadImageIcon("org/pelsatia/resource/icons/inconexperience/large/shadow/scroll_run.png");

        // A missing icon only logs an error and leaves the link text-only; nothing is thrown.
        if (icon == null) {
            logger.error("Cannot load icon : org/pelsatia/resource/icons/inconexperience/large/shadow/scroll_run.png");
        } else {
            lnkStartCopy.setIcon(icon);
        }
    }

    /**
     * This method initializes this
     * 
     * @return void
     */
    private void initialize() {
        // The panel is a one-column grid: the tabs at row 0 take all extra space, and the Close
        // button sits at row 1 on the right.
        GridBagConstraints closeConstraints = new GridBagConstraints();
        closeConstraints.anchor = GridBagConstraints.EAST;
        closeConstraints.gridy = 1;
        closeConstraints.insets = new Insets(5, 5, 5, 5);
        closeConstraints.gridx = 0;
        GridBagConstraints tabConstraints = new GridBagConstraints();
        this.setLayout(new GridBagLayout());
        this.setSize(667, 487);
        tabConstraints.gridx = 0;
        tabConstraints.gridy = 0;
        tabConstraints.weightx = 1.0D;
        tabConstraints.weighty = 1.0D;
        tabConstraints.fill = GridBagConstraints.BOTH;
        this.add(getTabDbCopySetup(), tabConstraints);
        // This call creates popupTables. The table mouse listeners, installed during the tab build
        // just above, read that field directly and rely on it being set before the first mouse
        // event.
        this.add(getPopupTables(), new GridBagConstraints());
        this.add(getBtnClose(), closeConstraints);
    }

    /**
     * This method initializes tabDbCopySetup
     * 
     * @return javax.swing.JTabbedPane
     */
    private JTabbedPane getTabDbCopySetup() {
        // Built on the first call only; later calls return the cached pane, so the panel getters
        // can be reached from several places without duplicating widgets.
        if (tabDbCopySetup == null) {
            tabDbCopySetup = new JTabbedPane();
            tabDbCopySetup.setFont(new Font("Dialog", Font.BOLD, 12));
            // The order of these four addTab calls fixes the indices 0 to 3 that the popup menu
            // actions switch on. Inserting or moving a tab shifts them.
            tabDbCopySetup.addTab("General", null, getPnlGeneral(), null);
            tabDbCopySetup.addTab("Table selection", null, getPnlTableSelect(), null);
            tabDbCopySetup.addTab("Procedures selection", null, getPnlProcsSelect(), null);
            tabDbCopySetup.addTab("Confirm and go !", null, getPnlConfirm(), null);
        }
        return tabDbCopySetup;
    }

    /**
     * This method initializes pnlGeneral
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getPnlGeneral() {
        if (pnlGeneral == null) {
            // One-column grid, rows from top: source label 0, source combo 1, destination label 2,
            // destination combo 3, structure box 4, indented table-dependency box 5, data box 6,
            // procedures box 7, indented procedure-dependency box 8.
            GridBagConstraints chkDependencyProcConstraints = new GridBagConstraints();
            chkDependencyProcConstraints.gridx = 0;
            chkDependencyProcConstraints.anchor = GridBagConstraints.NORTHWEST;
            // Only this last row has vertical weight. It takes the spare height and, anchored
            // north-west, keeps all other rows packed at the top.
            chkDependencyProcConstraints.weighty = 1.0D;
            // The 50-pixel left inset indents each dependency option under the option it belongs
            // to.
            chkDependencyProcConstraints.insets = new Insets(0, 50, 0, 0);
            chkDependencyProcConstraints.gridy = 8;
            GridBagConstraints chkDependencyTableConstraints = new GridBagConstraints();
            lblDestDb = new JLabel();
            lblSourceDb = new JLabel();
            GridBagConstraints lblSourceConstraints = new GridBagConstraints();
            GridBagConstraints cmbSourceConstraints = new GridBagConstraints();
            GridBagConstraints lblDestConstraints = new GridBagConstraints();
            GridBagConstraints cmbDestConstraints = new GridBagConstraints();
            GridBagConstraints chkStructConstraints = new GridBagConstraints();
            GridBagConstraints chkDataConstraints = new GridBagConstraints();
            GridBagConstraints chkProcsConstraints = new GridBagConstraints();
            pnlGeneral = new JPanel();
            pnlGeneral.setLayout(new GridBagLayout());
            lblSourceConstraints.gridx = 0;
            lblSourceConstraints.gridy = 0;
            lblSourceConstraints.anchor = GridBagConstraints.WEST;
            lblSourceConstraints.insets = new Insets(5, 5, 0, 5);
            lblSourceDb.setText("Source database :");
            cmbSourceConstraints.gridx = 0;
            cmbSourceConstraints.gridy = 1;
            // Both combos stretch with the panel width.
            cmbSourceConstraints.weightx = 1.0D;
            cmbSourceConstraints.fill = GridBagConstraints.HORIZONTAL;
            cmbSourceConstraints.insets = new Insets(0, 5, 0, 5);
            lblDestConstraints.gridx = 0;
            lblDestConstraints.gridy = 2;
            lblDestConstraints.insets = new Insets(10, 5, 0, 5);
            lblDestConstraints.anchor = GridBagConstraints.WEST;
            lblDestDb.setText("Destination database :");
            cmbDestConstraints.gridx = 0;
            cmbDestConstraints.gridy = 3;
            cmbDestConstraints.weightx = 1.0D;
            cmbDestConstraints.fill = GridBagConstraints.HORIZONTAL;
            cmbDestConstraints.insets = new Insets(0, 5, 0, 5);
            chkStructConstraints.gridx = 0;
            chkStructConstraints.gridy = 4;
            chkStructConstraints.insets = new Insets(10, 5, 0, 5);
            chkStructConstraints.fill = GridBagConstraints.NONE;
            chkStructConstraints.anchor = GridBagConstraints.WEST;
            chkDataConstraints.gridx = 0;
            chkDataConstraints.gridy = 6;
            chkDataConstraints.insets = new Insets(0, 5, 0, 5);
            chkDataConstraints.anchor = GridBagConstraints.WEST;
            chkProcsConstraints.gridx = 0;
            chkProcsConstraints.weighty = 0.0D;
            chkProcsConstraints.gridy = 7;
            chkProcsConstraints.anchor = GridBagConstraints.WEST;
            chkProcsConstraints.insets = new Insets(0, 5, 0, 5);
            chkDependencyTableConstraints.gridx = 0;
            chkDependencyTableConstraints.gridy = 5;
            chkDependencyTableConstraints.anchor = GridBagConstraints.WEST;
            chkDependencyTableConstraints.insets = new Insets(0, 50, 0, 5);
            pnlGeneral.add(lblSourceDb, lblSourceConstraints);
            // The combo's listener calls refreshTables, which reads chkCopyTableData and
            // chkCopyTableStruct directly. Those are created a few lines below, so the combo must
            // not fire a selection before this method finishes.
            pnlGeneral.add(getCmbSourceDb(), cmbSourceConstraints);
            pnlGeneral.add(lblDestDb, lblDestConstraints);
            pnlGeneral.add(getCmbDestDb(), cmbDestConstraints);
            pnlGeneral.add(getChkCopyTableStruct(), chkStructConstraints);
            pnlGeneral.add(getChkCopyTableData(), chkDataConstraints);
            pnlGeneral.add(getChkCopyProcs(), chkProcsConstraints);
            pnlGeneral.add(getChkIncludeDependencyTable(), chkDependencyTableConstraints);
            pnlGeneral.add(getChkIncludeDependencyProcedure(), chkDependencyProcConstraints);
        }
        return pnlGeneral;
    }

    /**
     * This method initializes cmbSourceDb
     * 
     * @return org.pelsatia.dbtool2.common.LiveConnectionsComboBox
     */
    private LiveConnectionsComboBox getCmbSourceDb() {
        if (cmbSourceDb == null) {
            cmbSourceDb = new LiveConnectionsComboBox();
            // Any change of source connection reloads the table list once, on the selection of
            // the new source, because the listed tables belong to the old source.
            cmbSourceDb.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    // The procedure list is not refreshed here. It keeps its current rows until
                    // refreshProcedures runs again from the procedures check box or the popup
                    // Refresh item.
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        refreshTables();
                    }
                }
            });
        }
        return cmbSourceDb;
    }

    /**
     * This method initializes cmbDestDb
     * 
     * @return org.pelsatia.dbtool2.common.LiveConnectionsComboBox
     */
    private LiveConnectionsComboBox getCmbDestDb() {
        if (cmbDestDb == null) {
            // No listener: nothing depends on the destination until the start action reads it.
            cmbDestDb = new LiveConnectionsComboBox();
        }
        return cmbDestDb;
    }

    /**
     * This method initializes chkCopyTableStruct
     * 
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getChkCopyTableStruct() {
        if (chkCopyTableStruct == null) {
            chkCopyTableStruct = new JCheckBox();
            chkCopyTableStruct.setText("Copy table structures");
            // Item events fire on both check and uncheck, so the dependency box's enabled state
            // mirrors this box, while the table list is reloaded only when it becomes checked.
            chkCopyTableStruct.addItemListener(new java.awt.event.ItemListener() {

                public void itemStateChanged(java.awt.event.ItemEvent e) {
                    // Disabling does not clear the dependency box, so a selection made earlier
                    // stays in effect for the copy.
                    chkIncludeDependencyTable.setEnabled(chkCopyTableStruct.isSelected());
                    if (chkCopyTableStruct.isSelected()) {
                        // refreshTables clears and reloads every row even if the list was already
                        // filled because of the data box, so existing check marks are lost.
                        refreshTables();
                    }
                }
            });
        }
        return chkCopyTableStruct;
    }

    /**
     * This method initializes chkCopyTableData
     * 
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getChkCopyTableData() {
        if (chkCopyTableData == null) {
            // No listener: checking only this box does not load the tables. refreshTables still
            // accepts it as a reason to list them when called from the source combo or the Refresh
            // item.
            chkCopyTableData = new JCheckBox();
            chkCopyTableData.setText("Copy table data");
        }
        return chkCopyTableData;
    }

    /**
     * This method initializes chkCopyProcs
     * 
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getChkCopyProcs() {
        if (chkCopyProcs == null) {
            chkCopyProcs = new JCheckBox();
            chkCopyProcs.setText("Copy stored procedures");
            // Checking reloads the procedure list with all rows unchecked. Unchecking leaves the
            // list as it is.
            chkCopyProcs.addItemListener(new java.awt.event.ItemListener() {

                public void itemStateChanged(java.awt.event.ItemEvent e) {
                    if (chkCopyProcs.isSelected()) {
                        refreshProcedures();
                    }
                }
            });
        }
        return chkCopyProcs;
    }

    /**
     * This method initializes pnlTableSelect
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getPnlTableSelect() {
        if (pnlTableSelect == null) {
            pnlTableSelect = new JPanel();
            pnlTableSelect.setLayout(new GridBagLayout());
            // The searchable list fills the whole tab, with a 5-pixel margin on the left, right
            // and bottom.
            GridBagConstraints selectConstraints = new GridBagConstraints();
            selectConstraints.gridx = 0;
            selectConstraints.fill = GridBagConstraints.BOTH;
            selectConstraints.weightx = 1.0D;
            selectConstraints.weighty = 1.0D;
            selectConstraints.insets = new Insets(0, 5, 5, 5);
            selectConstraints.gridy = 0;
            pnlTableSelect.add(getPnlSelectedTables(), selectConstraints);
        }
        return pnlTableSelect;
    }

    /**
     * This method initializes pnlSelectedTables
     * 
     * @return org.pelsatia.gui.table.SearchableTablePanel
     */
    private SearchableTablePanel getPnlSelectedTables() {
        if (pnlSelectedTables == null) {
            pnlSelectedTables = new SearchableTablePanel();

            // Zebra settings are read once, when the panel is built; nothing here reapplies them
            // later.
            DbToolConfiguration config = DbToolConfiguration.getInstance();
            pnlSelectedTables.setZebraEnabled(config.getSqlResultConfig().getZebraConfig().getZebraEnabled());
            pnlSelectedTables.setZebraHighlighter(config.getZebraHighlighter());

            String[] headers = new String[2];
            headers[0] = "Selected ?";
            headers[1] = "Table name";

            // Only column 0, the Boolean check flag, can be edited; the object column is
            // read-only.
            DefaultTableModel tableModel = new javax.swing.table.DefaultTableModel() {

                private static final long serialVersionUID = 4035678405016454901L;

                @Override
                public boolean isCellEditable(int row, int col) {
                    return col == 0;
                }
            };
            tableModel.setColumnIdentifiers(headers);
            // The panel's table gets this model, so every later getModel call in this class
            // returns a DefaultTableModel and the casts to it hold.
            JXTable table = pnlSelectedTables.getTable();
            table.setModel(tableModel);
            table.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseReleased(MouseEvent e) {
                    // The popup trigger is checked on press and on release, as platforms report
                    // it on one or the other.
                    if (e.isPopupTrigger()) {
                        // Shows the shared menu at the click point within the table, and its items
                        // then act on whichever list tab is selected.
                        popupTables.show(e.getComponent(), e.getX(), e.getY());
                    }
                }

                @Override
                public void mousePressed(MouseEvent e) {
                    mouseReleased(e);
                }
            });
            // A plain check box editor hands back Boolean.TRUE or Boolean.FALSE, which are the
            // values the start action compares against.
            table.getColumn(0).setCellRenderer(new BooleanCellRenderer());
            table.getColumn(0).setCellEditor(new DefaultCellEditor(new JCheckBox()));
            // With auto-resize off, the columns keep the preferred widths set after each refresh
            // instead of being fitted to the viewport width.
            table.setAutoResizeMode(JXTable.AUTO_RESIZE_OFF);
        }
        return pnlSelectedTables;
    }

    /**
     * This method initializes pnlProcsSelect
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getPnlProcsSelect() {
        if (pnlProcsSelect == null) {
            // Same one-cell layout as the table tab.
            GridBagConstraints selectConstraints = new GridBagConstraints();
            selectConstraints.gridx = 0;
            selectConstraints.fill = GridBagConstraints.BOTH;
            selectConstraints.weightx = 1.0D;
            selectConstraints.weighty = 1.0D;
            selectConstraints.insets = new Insets(0, 5, 5, 5);
            selectConstraints.gridy = 0;
            pnlProcsSelect = new JPanel();
            pnlProcsSelect.setLayout(new GridBagLayout());
            pnlProcsSelect.add(getPnlSelectedProcs(), selectConstraints);
        }
        return pnlProcsSelect;
    }

    /**
     * Refresh the available tables for selected source DB account.
     */
    public void refreshTables() {
        // Rows are cleared before the early return, so with both table options unchecked the list
        // ends empty rather than stale.
        DefaultTableModel model = (DefaultTableModel) getPnlSelectedTables().getTable().getModel();
        while (model.getRowCount() > 0) {
            // Removing row 0 repeatedly empties the model from the top, and each removal fires its
            // own delete event.
            model.removeRow(0);
        }

        // Either copy option is enough to list tables: structure alone or data alone both pass.
        if ((!chkCopyTableData.isSelected()) && (!chkCopyTableStruct.isSelected())) {
            return;
        }

        // The selected item is cast to String, so the combo items are expected to be connection
        // names. A null selection is passed on to the thread unchanged.
        String connectionName = (String) cmbSourceDb.getSelectedItem();
        logger.info("Refreshing tables for connection : " + connectionName);

        // Only setup happens on the calling thread. Rows arrive later through the listener, so
        // when this method returns the list is still empty.
        final DbObjectsRefresherThread refreshThread = new DbObjectsRefresherThread(connectionName);
        refreshThread.setObjectType(DbObjectsRefresherThread.TYPE_TABLES);
        refreshThread.setObjectsStructureRetreived(false);
        refreshThread.setSystemObjectsRetreived(false);
        refreshThread.addDbObjectsRefresherThreadListener(new DbObjectsRefresherThreadListener() {

            public void refreshStarted(DbObjectsRefresherThread thread) {
                logger.info("Refresh tables start");
                // Posted rather than run in place, since this callback may come from the refresher
                // thread and Swing components must be changed on the event dispatch thread.
                final Runnable disableTablesRunnable = new Runnable() {

                    @Override
                    public void run() {
                        getPnlSelectedTables().setEnabled(false);
                    }
                };
                SwingUtilities.invokeLater(disableTablesRunnable);
            }

            public void refreshEnded(final DbObjectsRefresherThread thread) {
                logger.info("Refresh tables stop");
                // The rows are added on the event dispatch thread, as the disable is.
                Runnable myRun = new Runnable() {

                    @Override
                    public void run() {
                        final DefaultTableModel model = (DefaultTableModel) getPnlSelectedTables().getTable().getModel();
                        List<Object> tables = thread.getObjects();
                        JTable table = getPnlSelectedTables().getTable();
                        FontMetrics metrics = table.getFontMetrics(table.getFont());
                        // Column 0 width is the header text width plus 20 pixels of padding; for
                        // example, a 60-pixel header gives 80.
                        int largeur = metrics.stringWidth("Selected ?") + 20;
                        table.getColumnModel().getColumn(0).setPreferredWidth(largeur);
                        // Reset so that column 1 takes only the widest name. An empty result
                        // leaves its width at 0.
                        largeur = 0;
                        for (int cpt = 0; cpt < tables.size(); cpt++) {
                            // The cast assumes the thread was set to TYPE_TABLES and returns
                            // SQLTable objects. Any other element type throws ClassCastException
                            // inside this Runnable.
                            SQLTable sqlTable = (SQLTable) tables.get(cpt);
                            Object[] row = new Object[2];
                            row[0] = Boolean.FALSE;
                            // The SQLTable itself is stored, not its name, so the start action can
                            // hand the same object to the copy thread.
                            row[1] = sqlTable;
                            model.addRow(row);
                            // Example: names measuring 70 and 130 pixels give 90 and 150, so
                            // column 1 ends at 150.
                            int colLargeur = metrics.stringWidth(sqlTable.getName()) + 20;
                            if (colLargeur > largeur) {
                                largeur = colLargeur;
                            }
                        }
                        table.getColumnModel().getColumn(1).setPreferredWidth(largeur);
                        // Undoes the disable posted by refreshStarted, once all rows are in.
                        getPnlSelectedTables().setEnabled(true);
                    }
                };
                SwingUtilities.invokeLater(myRun);
            }
        });
        refreshThread.start();
    }

    /**
     * Refresh the available stored procedures for selected source DB account.
     */
    public void refreshProcedures() {
        // A disabled panel means a procedure refresh is still running, so a second one is not
        // started. It is disabled here, on the event dispatch thread, before the refresh starts.
        if (pnlSelectedProcs.isEnabled() == false) {
            return;
        }
        getPnlSelectedProcs().setEnabled(false);
        String connectionName = (String) cmbSourceDb.getSelectedItem();
        logger.info("Refreshing procedures for connection : " + connectionName);

        // Rows are cleared after the busy check, so a call rejected by the guard leaves the
        // current list untouched.
        DefaultTableModel model = (DefaultTableModel) getPnlSelectedProcs().getTable().getModel();
        while (model.getRowCount() > 0) {
            model.removeRow(0);
        }
        final DbObjectsRefresherThread refreshThread = new DbObjectsRefresherThread(connectionName);
        refreshThread.setObjectType(DbObjectsRefresherThread.TYPE_PROCEDURES);
        refreshThread.setObjectsStructureRetreived(false);
        refreshThread.setSystemObjectsRetreived(false);
        refreshThread.addDbObjectsRefresherThreadListener(new DbObjectsRefresherThreadListener() {

            public void refreshStarted(DbObjectsRefresherThread thread) {
                // Unlike the table refresh, nothing is disabled here, because refreshProcedures
                // has already disabled the panel before starting the thread.
                logger.info("Refresh procedures start");
            }

            public void refreshEnded(final DbObjectsRefresherThread thread) {
                logger.info("Refresh procedures stop");
                // The rows are added on the event dispatch thread, as for tables.
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        DefaultTableModel model = (DefaultTableModel) getPnlSelectedProcs().getTable().getModel();
                        List<Object> procs = thread.getObjects();
                        JTable table = getPnlSelectedProcs().getTable();
                        FontMetrics metrics = table.getFontMetrics(table.getFont());
                        // Same width rule as the table list: the header width plus 20 for column
                        // 0, and the widest procedure name plus 20 for column 1.
                        int largeur = metrics.stringWidth("Selected ?") + 20;
                        table.getColumnModel().getColumn(0).setPreferredWidth(largeur);
                        largeur = 0;
                        for (int cpt = 0; cpt < procs.size(); cpt++) {
                            // The cast assumes TYPE_PROCEDURES yields SQLProcedure objects, and
                            // the start action later casts column 1 back to that type.
                            SQLProcedure sqlProc = (SQLProcedure) procs.get(cpt);
                            Object[] row = new Object[2];
                            row[0] = Boolean.FALSE;
                            row[1] = sqlProc;
                            model.addRow(row);
                            int colLargeur = metrics.stringWidth(sqlProc.getName()) + 20;
                            if (colLargeur > largeur) {
                                largeur = colLargeur;
                            }
                        }
                        table.getColumnModel().getColumn(1).setPreferredWidth(largeur);
                        // This is the only place the panel is re-enabled, which also releases the
                        // busy guard at the top of refreshProcedures. If this callback never
                        // arrives, later procedure refreshes return at once.
                        getPnlSelectedProcs().setEnabled(true);
                    }
                });
            }
        });
        refreshThread.start();
    }

    /**
     * This method initializes popupTables
     * 
     * @return javax.swing.JPopupMenu
     */
    private JPopupMenu getPopupTables() {
        if (popupTables == null) {
            // Items in order are select none, select all, find and refresh, with separators
            // between the groups.
            popupTables = new JPopupMenu();
            popupTables.add(getTablesSelectNone());
            popupTables.add(getTablesSelectAll());
            popupTables.addSeparator();
            popupTables.add(getTablesSearch());
            popupTables.addSeparator();
            popupTables.add(getTablesRefresh());
        }
        return popupTables;
    }

    /**
     * This method initializes tablesSelectNone
     * 
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getTablesSelectNone() {
        if (tablesSelectNone == null) {
            tablesSelectNone = new JMenuItem();
            tablesSelectNone.setText("Select none");
            tablesSelectNone.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    JTable table = null;
                    // The target is chosen from the selected tab: 1 is the table list and 2 the
                    // procedure list. Any other tab leaves table null, and the action does
                    // nothing.
                    switch(tabDbCopySetup.getSelectedIndex()) {
                        case 0:
                            table = null;
                            break;
                        case 1:
                            table = getPnlSelectedTables().getTable();
                            break;
                        case 2:
                            table = getPnlSelectedProcs().getTable();
                            break;
                        case 3:
                            table = null;
                            break;
                        case 4:
                            table = null;
                            break;
                    }
                    if (table == null) {
                        return;
                    }
                    // getRowCount and setValueAt use view rows, and setValueAt maps each to its
                    // model row. If a row filter hides rows, only the shown rows are unchecked.
                    for (int cpt = 0; cpt < table.getRowCount(); cpt++) {
                        table.setValueAt(Boolean.FALSE, cpt, 0);
                    }
                }
            });
        }
        return tablesSelectNone;
    }

    /**
     * This method initializes tablesSelectAll
     * 
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getTablesSelectAll() {
        if (tablesSelectAll == null) {
            tablesSelectAll = new JMenuItem();
            tablesSelectAll.setText("Select all");
            tablesSelectAll.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    JTable table = null;
                    // Same tab-to-list mapping as Select none.
                    switch(tabDbCopySetup.getSelectedIndex()) {
                        case 0:
                            table = null;
                            break;
                        case 1:
                            table = getPnlSelectedTables().getTable();
                            break;
                        case 2:
                            table = getPnlSelectedProcs().getTable();
                            break;
                        case 3:
                            table = null;
                            break;
                        case 4:
                            table = null;
                            break;
                    }
                    if (table == null) {
                        return;
                    }
                    for (int cpt = 0; cpt < table.getRowCount(); cpt++) {
                        // Writes Boolean.TRUE into column 0 of each shown row, the value the start
                        // action tests with equals.
                        table.setValueAt(Boolean.TRUE, cpt, 0);
                    }
                }
            });
        }
        return tablesSelectAll;
    }

    /**
     * This method initializes tablesRefresh
     * 
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getTablesRefresh() {
        if (tablesRefresh == null) {
            tablesRefresh = new JMenuItem();
            tablesRefresh.setText("Refresh...");
            tablesRefresh.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Same tab mapping. On tab 1 the list still ends empty if neither table option
                    // is checked, and on tab 2 nothing happens while a procedure refresh is busy.
                    switch(tabDbCopySetup.getSelectedIndex()) {
                        case 1:
                            refreshTables();
                            break;
                        case 2:
                            refreshProcedures();
                            break;
                        default:
                            logger.warn("Cannot refresh this selected tab. This should never been seen ...");
                    }
                }
            });
        }
        return tablesRefresh;
    }

    /**
     * This method initializes pnlConfirm
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getPnlConfirm() {
        if (pnlConfirm == null) {
            // The link on row 0 spans the width, and the progress panel below it takes all extra
            // space.
            GridBagConstraints progressConstraints = new GridBagConstraints();
            GridBagConstraints linkConstraints = new GridBagConstraints();
            pnlConfirm = new JPanel();
            pnlConfirm.setLayout(new GridBagLayout());
            linkConstraints.gridx = 0;
            linkConstraints.gridy = 0;
            linkConstraints.insets = new Insets(10, 10, 10, 10);
            linkConstraints.fill = GridBagConstraints.HORIZONTAL;
            progressConstraints.gridx = 0;
            progressConstraints.gridy = 1;
            progressConstraints.fill = GridBagConstraints.BOTH;
            progressConstraints.weightx = 1.0D;
            progressConstraints.weighty = 1.0D;
            progressConstraints.insets = new Insets(10, 10, 10, 10);
            pnlConfirm.add(getLnkStartCopy(), linkConstraints);
            pnlConfirm.add(getPnlProgress(), progressConstraints);
        }
        return pnlConfirm;
    }

    /**
     * This method initializes lnkStartCopy
     * 
     * @return org.jdesktop.swingx.JXHyperlink
     */
    private JXHyperlink getLnkStartCopy() {
        if (lnkStartCopy == null) {
            lnkStartCopy = new JXHyperlink();
            lnkStartCopy.setText("Click here to start the database copy");
            lnkStartCopy.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // The thread is fully configured before the confirmation dialog, so answering
                    // No or closing the dialog just drops it without starting it.
                    DbCopyThread copyThread = new DbCopyThread();
                    copyThread.setSourceName((String) cmbSourceDb.getSelectedItem());
                    copyThread.setDestinationName((String) cmbDestDb.getSelectedItem());
                    copyThread.setCopyTableStructures(chkCopyTableStruct.isSelected());
                    copyThread.setCopyTableData(chkCopyTableData.isSelected());
                    copyThread.setIncludeDependencyTables(chkIncludeDependencyTable.isSelected());
                    // Reads the model, not the view, so every checked row counts, including rows a
                    // filter may hide, in model row order.
                    ArrayList<SQLTable> tablesToCopy = new ArrayList<SQLTable>();
                    DefaultTableModel model = (DefaultTableModel) getPnlSelectedTables().getTable().getModel();
                    int rowCount = model.getRowCount();
                    for (int cpt = 0; cpt < rowCount; cpt++) {
                        // equals never meets null here, because each row is created with
                        // Boolean.FALSE and the editor writes only Booleans into column 0.
                        if (model.getValueAt(cpt, 0).equals(Boolean.TRUE)) {
                            tablesToCopy.add((SQLTable) model.getValueAt(cpt, 1));
                        }
                    }
                    // Checked tables are passed even when both table options are off; the
                    // structure and data flags are set separately above.
                    copyThread.setTablesToCopy(tablesToCopy);
                    copyThread.setCopyStoredProcedures(chkCopyProcs.isSelected());
                    ArrayList<SQLProcedure> procsToCopy = new ArrayList<SQLProcedure>();
                    model = (DefaultTableModel) getPnlSelectedProcs().getTable().getModel();
                    rowCount = model.getRowCount();
                    // Procedures are gathered the same way from the procedure model, whatever the
                    // state of the procedures check box.
                    for (int cpt = 0; cpt < rowCount; cpt++) {
                        if (model.getValueAt(cpt, 0).equals(Boolean.TRUE)) {
                            procsToCopy.add((SQLProcedure) model.getValueAt(cpt, 1));
                        }
                    }
                    copyThread.setProceduresToCopy(procsToCopy);
                    // The message shows the raw selected items, so a combo with nothing selected
                    // appears as null in the text.
                    int ret = JOptionPane.showConfirmDialog(DefaultDbCopyPanel.this, "Are you sure you want to copy the selected objects\n" + "from " + cmbSourceDb.getSelectedItem() + " to " + cmbDestDb.getSelectedItem() + " ?", "Confirm...", JOptionPane.YES_NO_OPTION);
                    if (ret == JOptionPane.YES_OPTION) {
                        // The monitor gets the thread before start is called. Each new copy
                        // replaces the thread monitored before.
                        getMonitorThreadPanel().setMonitoredThread(copyThread);
                        copyThread.start();
                    }
                }
            });
        }
        return lnkStartCopy;
    }

    /**
     * This method initializes pnlProgress
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getPnlProgress() {
        if (pnlProgress == null) {
            lblFollowProgress = new JLabel();
            BorderLayout borderLayout = new BorderLayout();
            pnlProgress = new JPanel();
            pnlProgress.setLayout(borderLayout);
            // Setting the gap after setLayout still applies, since the panel holds this same
            // layout object. It puts 15 pixels between the label and the monitor.
            borderLayout.setVgap(15);
            lblFollowProgress.setText("You may follow the progress of the copy process below");
            pnlProgress.add(lblFollowProgress, BorderLayout.NORTH);
            pnlProgress.add(getMonitorThreadPanel(), BorderLayout.CENTER);
        }
        return pnlProgress;
    }

    /**
     * This method initializes chkIncludeDependencyTable
     * 
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getChkIncludeDependencyTable() {
        if (chkIncludeDependencyTable == null) {
            chkIncludeDependencyTable = new JCheckBox();
            chkIncludeDependencyTable.setText("Include dependency tables");
            // Starts disabled; the structure box's item listener turns it on and off.
            chkIncludeDependencyTable.setEnabled(false);
            // An action listener runs only on user clicks. setSelected below fires item events but
            // no action event, so the dialog is not reopened by it.
            chkIncludeDependencyTable.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    if (chkIncludeDependencyTable.isSelected()) {
                        int ret = JOptionPane.showConfirmDialog(DefaultDbCopyPanel.this, "WARNING ! Activating this option may copy the entire database !\n\n" + "Are you sure ?", "Please confirm...", JOptionPane.YES_NO_OPTION);
                        // Any answer but Yes, including closing the dialog, unchecks the box.
                        chkIncludeDependencyTable.setSelected(ret == JOptionPane.YES_OPTION);
                    }
                }
            });
        }
        return chkIncludeDependencyTable;
    }

    /**
     * This method initializes pnlSelectedProcs
     * 
     * @return org.pelsatia.gui.table.SearchableTablePanel
     */
    private SearchableTablePanel getPnlSelectedProcs() {
        if (pnlSelectedProcs == null) {
            pnlSelectedProcs = new SearchableTablePanel();

            DbToolConfiguration config = DbToolConfiguration.getInstance();
            pnlSelectedProcs.setZebraEnabled(config.getSqlResultConfig().getZebraConfig().getZebraEnabled());
            pnlSelectedProcs.setZebraHighlighter(config.getZebraHighlighter());

            String[] headers = new String[2];
            headers[0] = "Selected ?";
            headers[1] = "Procedure name";

            DefaultTableModel tableModel = new javax.swing.table.DefaultTableModel() {

                private static final long serialVersionUID = -1384957306118873242L;

                @Override
                public boolean isCellEditable(int row, int col) {
                    return col == 0;
                }
            };
            tableModel.setColumnIdentifiers(headers);
            JTable table = pnlSelectedProcs.getTable();
            table.setModel(tableModel);
            table.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseReleased(MouseEvent e) {
                    if (e.isPopupTrigger()) {
                        popupTables.show(e.getComponent(), e.getX(), e.getY());
                    }
                }

                @Override
                public void mousePressed(MouseEvent e) {
                    mouseReleased(e);
                }
            });
            // Same renderer as the table list, but the editor check box has no text and is
            // centered.
            table.getColumnModel().getColumn(0).setCellRenderer(new BooleanCellRenderer());
            JCheckBox chk = new JCheckBox();
            chk.setText("");
            chk.setHorizontalAlignment(JCheckBox.CENTER);
            table.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(chk));
            table.setAutoResizeMode(JXTable.AUTO_RESIZE_OFF);
        }
        return pnlSelectedProcs;
    }

    /**
     * This method initializes tablesSearch
     * 
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getTablesSearch() {
        if (tablesSearch == null) {
            tablesSearch = new JMenuItem();
            tablesSearch.setText("Find...");
            tablesSearch.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Opens the search bar of the list on the selected tab; on tabs 0 and 3 the
                    // item does nothing.
                    int selectedTab = tabDbCopySetup.getSelectedIndex();
                    switch(selectedTab) {
                        case 1:
                            getPnlSelectedTables().setTableSearchPanelVisible(true);
                            break;
                        case 2:
                            getPnlSelectedProcs().setTableSearchPanelVisible(true);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        return tablesSearch;
    }

    /**
     * This method initializes chkIncludeDependencyProcedure
     * 
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getChkIncludeDependencyProcedure() {
        if (chkIncludeDependencyProcedure == null) {
            chkIncludeDependencyProcedure = new JCheckBox();
            chkIncludeDependencyProcedure.setText("Include dependency procedures");
            chkIncludeDependencyProcedure.setEnabled(false);
            chkIncludeDependencyProcedure.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    if (chkIncludeDependencyProcedure.isSelected()) {
                        int ret = JOptionPane.showConfirmDialog(DefaultDbCopyPanel.this, "Dependent procedures may refer to tables that are not included in the\n" + "perimeter of the Db copy. Are you sure you still want to include dependent\n" + "procedures ?", "Please read this...", JOptionPane.YES_NO_OPTION);
                        // Only an explicit No clears the box. Closing the dialog returns
                        // CLOSED_OPTION and leaves it checked, unlike the table dependency box.
                        if (ret == JOptionPane.NO_OPTION) {
                            chkIncludeDependencyProcedure.setSelected(false);
                        }
                    }
                }
            });
        }
        return chkIncludeDependencyProcedure;
    }

    /**
     * This method initializes btnClose
     * 
     * @return javax.swing.JButton
     */
    private JButton getBtnClose() {
        if (btnClose == null) {
            btnClose = new JButton();
            btnClose.setText("Close");
            btnClose.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Hides, then disposes, the enclosing window, and does nothing if the panel
                    // has no window. The action touches only the window, so a copy or refresh
                    // thread already started keeps running.
                    Window win = SwingUtilities.getWindowAncestor(DefaultDbCopyPanel.this);
                    if (win != null) {
                        win.setVisible(false);
                        win.dispose();
                    }
                }
            });
        }
        return btnClose;
    }

    /**
     * This method initializes monitorThreadPanel
     * 
     * @return org.pelsatia.gui.threadmonitor.MonitorThreadPanel
     */
    private MonitorThreadPanel getMonitorThreadPanel() {
        // Shared by getPnlProgress and the start action; whichever runs first creates it.
        if (monitorThreadPanel == null) {
            monitorThreadPanel = new MonitorThreadPanel();
            monitorThreadPanel.setBorder(BorderFactory.createTitledBorder("Db Copy monitoring:"));
        }
        return monitorThreadPanel;
    }
}
