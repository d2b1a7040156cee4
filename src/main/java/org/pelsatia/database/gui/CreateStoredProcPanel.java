/*
 * Swing panel for writing a stored procedure against one named connection pool and creating it in
 * the database. An argument table, backed by ProcArgTableModel and edited through the toolbar
 * buttons, feeds a skeleton generator that writes a CREATE PROCEDURE header into the SQL editor
 * below it. Create checks the name, the body and the pool, asks before replacing an existing
 * procedure, runs the creation and then tells the ConnectionPoolManager. The panel listens to that
 * manager and hides its frame when its own pool is removed. setConnectionName and setInternalFrame
 * must be called before the buttons are used, since the dialogs and the pool lookup depend on
 * them.
 */
package org.pelsatia.database.gui;

import com.jgoodies.looks.BorderStyle;
import com.jgoodies.looks.HeaderStyle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.sql.DatabaseMetaData;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;
import org.pelsatia.database.SQLProcedure;
import org.pelsatia.database.SQLProcedureColumn;
import org.pelsatia.database.SQLView;
import org.pelsatia.database.driver.ConnectionPool;
import org.pelsatia.database.driver.ConnectionPoolManager;
import org.pelsatia.database.driver.ConnectionPoolManagerEvent;
import org.pelsatia.database.driver.ConnectionPoolManagerEventListener;
import org.pelsatia.dbtool2.config.DbToolConfiguration;
import org.pelsatia.dbtool2.sqleditor.SQLDocumentEditorPanel;
import org.pelsatia.gui.image.ImageCache;

public class CreateStoredProcPanel extends JPanel implements ConnectionPoolManagerEventListener {

    private static final long serialVersionUID = -5482794214145970851L;
    private static Logger logger = Logger.getLogger("org.pelsatia.database.gui");
    private JButton btnCreate = new JButton();
    private ProcArgTableModel procArgTableModel = new ProcArgTableModel();
    private JToolBar toolbarArguments = new JToolBar();
    private JPanel pnlSkeletonGenerator = new JPanel();
    private JPanel pnlText = new JPanel();
    private JPanel pnlCommands = new JPanel();
    private JLabel lblName = new JLabel();
    private JTextField txtProcName = new JTextField();
    private JScrollPane scrollArgs = new JScrollPane();
    private JTable tblArguments = new JTable();
    /**
     * Key used to look up the ConnectionPool in ConnectionPoolManager, and compared with the
     * database name in pool events.
     */
    private String connectionName;
    /**
     * Frame that hosts this panel; its desktop pane parents every dialog, and Close disposes of
     * it.
     */
    private JInternalFrame internalFrame;
    private JButton btnClose = new JButton();
    private JButton btnNewArg = new JButton();
    private JButton btnRemoveArg = new JButton();
    private JButton btnGenScript = new JButton();
    /**
     * Holds the procedure body; both the skeleton generator and Create read its text.
     */
    private SQLDocumentEditorPanel sqlEditorPanel;
    private JSplitPane splitPane = new JSplitPane();
    private JLabel lblArguments = new JLabel();

    public CreateStoredProcPanel() {
        super();
        // jbInit runs first because it gives pnlText its BorderLayout, which the editor added
        // below relies on for its CENTER placement.
        jbInit();
        loadIcons();

        // configure the toolbar that contains the argument actions
        toolbarArguments.putClientProperty("jgoodies.headerStyle", HeaderStyle.BOTH);
        toolbarArguments.putClientProperty("Plastic.borderStyle", BorderStyle.ETCHED);

        DbToolConfiguration guiConfig = DbToolConfiguration.getInstance();
        sqlEditorPanel = new SQLDocumentEditorPanel(guiConfig.getSqlEditorConfig());
        sqlEditorPanel.setBorderTitle("SQL text for procedure :");
        pnlText.add(sqlEditorPanel, BorderLayout.CENTER);

        // The model must be set before getColumn(4) below, because the table builds its column
        // model from the table model and would otherwise have no fifth column.
        tblArguments.setModel(procArgTableModel);

        // Add a combo box cell editor to the fifth column to select the arg kind : IN, OUT or IN/OUT
        JComboBox cmbCellEditor = new JComboBox();
        cmbCellEditor.addItem("IN");
        cmbCellEditor.addItem("OUT");
        cmbCellEditor.addItem("IN/OUT");
        TableColumn colonne = tblArguments.getColumnModel().getColumn(4);
        colonne.setCellEditor(new DefaultCellEditor(cmbCellEditor));

        // this panel will be notified if anything changes on a database connection.
        ConnectionPoolManager manager = ConnectionPoolManager.getInstance();
        // The manager keeps this panel as a listener, so contentChanged is called on every pool
        // event, including those for other connections.
        manager.addConnectionPoolManagerEventListener(this);
    }


    /**
     * Sets the button icons from the image cache; when an icon cannot be loaded, an error is
     * logged and the button keeps its text only.
     */
    protected void loadIcons() {
        // file save icon
        ImageCache imageCache = ImageCache.getInstance();
        ImageIcon icon = imageCache.loadImageIcon("/org/linspireclear/16x16/actions/filesave.png");
        if(icon == null) {
            CreateStoredProcPanel.logger.error("Cannot load icon : /linspireclear/16x16/actions/filesave.png");
        } else {
            this.btnCreate.setIcon(icon);
        }

        // Cancel action icon
        icon = imageCache.loadImageIcon("/org/linspireclear/16x16/actions/cancel.png");
        if(icon == null) {
            CreateStoredProcPanel.logger.error("Cannot load icon : /linspireclear/16x16/actions/filenew.png");
        } else {
            this.btnClose.setIcon(icon);
        }

        // generate script icon
        icon = imageCache.loadImageIcon("/org/linspireclear/16x16/actions/gear.png");
        if(icon == null) {
            CreateStoredProcPanel.logger.error("Cannot load icon : /linspireclear/16x16/actions/gear.png");
        } else {
            this.btnGenScript.setIcon(icon);
        }

        // add argument button
        icon = imageCache.loadImageIcon("/org/linspireclear/16x16/actions/edit_add.png");
        if(icon == null) {
            CreateStoredProcPanel.logger.error("Cannot load icon : /linspireclear/16x16/actions/edit_add.png");
        }
        this.btnNewArg.setIcon(icon);

        // remove argument button
        icon = imageCache.loadImageIcon("/org/linspireclear/16x16/actions/edit_remove.png");
        if(icon == null) {
            CreateStoredProcPanel.logger.error("Cannot load icon : /linspireclear/16x16/actions/edit_remove.png");
        } else {
            this.btnRemoveArg.setIcon(icon);
        }
    }


    /**
     * Builds the layout: a vertical split with the argument editor on top and the SQL text below,
     * plus a right-aligned row holding Create and Close under it.
     */
    private void jbInit() {
        pnlText.setBorder(BorderFactory.createEmptyBorder());
        pnlText.setLayout(new BorderLayout());
        pnlText.setPreferredSize(new Dimension(577, 200));
        pnlText.setMinimumSize(new Dimension(0, 200));
        lblName.setText("Stored procedure name :");
        lblName.setHorizontalAlignment(SwingConstants.LEADING);
        txtProcName.setText("");
        txtProcName.setMinimumSize(new Dimension(150, 20));
        txtProcName.setPreferredSize(new Dimension(150, 20));
        pnlSkeletonGenerator.setBorder(BorderFactory.createEmptyBorder());
        pnlSkeletonGenerator.setLayout(new GridBagLayout());

        // The grid rows of the generator panel run from 0 to 4: toolbar, name label, name field,
        // arguments label, then the argument table, which is the only row that takes extra space.
        pnlSkeletonGenerator.add(lblName, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
               ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));

        pnlSkeletonGenerator.add(txtProcName, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
               ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));

        pnlSkeletonGenerator.add(scrollArgs, new GridBagConstraints(0, 4, 2, 1, 1.0, 1.0
               ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));

        pnlSkeletonGenerator.add(toolbarArguments, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
               ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        pnlSkeletonGenerator.add(lblArguments, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0
               ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));

        scrollArgs.setMinimumSize(new Dimension(300, 100));
        scrollArgs.setPreferredSize(new Dimension(300, 100));
        btnNewArg.setText("New argument");
        btnNewArg.setToolTipText("Add an argument to the call of the procedure");
        btnNewArg.setVerticalTextPosition(SwingConstants.BOTTOM);
        btnNewArg.setHorizontalTextPosition(SwingConstants.CENTER);

        toolbarArguments.add(btnNewArg);
        toolbarArguments.add(btnRemoveArg);
        toolbarArguments.add(btnGenScript);

        btnRemoveArg.setText("Remove argument");
        btnRemoveArg.setToolTipText("Removes the argument currently selected in the list");
        btnRemoveArg.setVerticalTextPosition(SwingConstants.BOTTOM);
        btnRemoveArg.setHorizontalTextPosition(SwingConstants.CENTER);
        btnGenScript.setText("Generate skeleton");
        btnGenScript.setToolTipText("Generates the skeleton of the procedure according to the arguments you have provided.");
        btnGenScript.setVerticalTextPosition(SwingConstants.BOTTOM);
        btnGenScript.setHorizontalTextPosition(SwingConstants.CENTER);
        btnNewArg.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnNewArgActionPerformed(e);
            }
        });
        btnRemoveArg.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnRemoveArgActionPerformed(e);
            }
        });
        btnGenScript.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnGenScriptActionPerformed(e);
            }
        });
        this.setLayout(new GridBagLayout());
        this.setBounds(new Rectangle(0, 0, 611, 518));
        this.setBorder(BorderFactory.createEmptyBorder());
        this.add(pnlCommands, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
               ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // The split pane is the only child with weight, so it takes all spare height, while the
        // command row keeps its preferred height.
        this.add(splitPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
               ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        pnlCommands.setBorder(BorderFactory.createEmptyBorder());
        pnlCommands.setLayout(new FlowLayout(FlowLayout.RIGHT));
        pnlCommands.add(btnCreate, null);
        pnlCommands.add(btnClose, null);
        scrollArgs.getViewport().add(tblArguments, null);
        btnClose.setText("Close");
        btnClose.setMinimumSize(new Dimension(100, 27));
        btnClose.setPreferredSize(new Dimension(100, 27));
        btnClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnCloseActionPerformed(e);
            }
        });
        btnCreate.setText("Create");
        btnCreate.setMaximumSize(new Dimension(100, 27));
        btnCreate.setMinimumSize(new Dimension(100, 27));
        btnCreate.setPreferredSize(new Dimension(100, 27));
        btnCreate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnCreateActionPerformed(e);
            }
        });
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        splitPane.setDividerSize(12);
        splitPane.setOneTouchExpandable(true);
        splitPane.setMinimumSize(new Dimension(324, 350));
        splitPane.setPreferredSize(new Dimension(579, 400));
        splitPane.setBorder(BorderFactory.createEmptyBorder());
        splitPane.add(pnlSkeletonGenerator, JSplitPane.TOP);
        splitPane.add(pnlText, JSplitPane.BOTTOM);
        lblArguments.setText("Stored procedure arguments :");
    }


    /**
     * @return Returns the connectionName.
     */
    public String getConnectionName() {
        return connectionName;
    }

    /**
     * @param connectionName The connectionName to set.
     */
    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    /**
     * @return Returns the internalFrame.
     */
    public JInternalFrame getInternalFrame() {
        return internalFrame;
    }

    /**
     * @param internalFrame The internalFrame to set.
     */
    public void setInternalFrame(JInternalFrame internalFrame) {
        this.internalFrame = internalFrame;
    }


    /**
     * Needs internalFrame to be set; it is also called after a successful create and when no pool
     * is found.
     */
    public void btnCloseActionPerformed(ActionEvent e) {
        internalFrame.dispose();
    }


    /**
     * The checks run in order (name, body text, pool, replacement confirmation), and any failure
     * returns before the database is touched.
     */
    public void btnCreateActionPerformed(ActionEvent e) {
        String nomProc = txtProcName.getText();

        if (nomProc == null || nomProc.equals("")) {
            JOptionPane.showInternalMessageDialog(internalFrame.getDesktopPane(), "You must enter a valid stored procedure name.", "Hey !!!", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // An empty editor stops the create, because there would be no body to send.
        if (sqlEditorPanel.getSqlQuery().equals("")) {
            JOptionPane.showInternalMessageDialog(internalFrame.getDesktopPane(), "You should enter a procedure body text\nbefore attempting to create it.", "Hey !", JOptionPane.ERROR_MESSAGE);
            return;
        }

        ConnectionPoolManager manager = ConnectionPoolManager.getInstance();
        // A missing pool means the connection is gone, so the frame is closed as well as showing
        // the error.
        ConnectionPool pool = manager.getConnectionPool(connectionName);
        if (pool == null) {
            JOptionPane.showInternalMessageDialog(internalFrame.getDesktopPane(), "ConnectionPool is null ! Cannot create procedure !", "Ohoh...", JOptionPane.ERROR_MESSAGE);
            btnCloseActionPerformed(e);
            return;
        }

        SQLProcedure sqlProcedure = new SQLProcedure(nomProc, pool);

        // exists() queries the pool; the user must press OK to replace an existing procedure, and
        // any other answer, including closing the dialog, cancels.
        if (sqlProcedure.exists()) {
            int retVal = JOptionPane.showInternalConfirmDialog(internalFrame.getDesktopPane(), "Are you sure you want to replace the procedure named :\n" + sqlProcedure.getName() + "?", "Confirm replacement...", JOptionPane.OK_CANCEL_OPTION);
            if (retVal != JOptionPane.OK_OPTION) {
                return;
            }
        }

        String query = sqlEditorPanel.getSqlQuery();
        sqlProcedure.setText(query);
        // On failure the frame stays open, so the SQL can be corrected and Create pressed again.
        if (!sqlProcedure.create()) {
            JOptionPane.showInternalMessageDialog(internalFrame.getDesktopPane(), "Your SQL code for this new procedure is may be incorrect.\nPlease check logs for details.", "Hey !", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Other listeners of the manager learn of the new procedure by connection and name before
        // this frame closes.
        ConnectionPoolManager.getInstance().fireCreateProcEvent(connectionName, nomProc);
        btnCloseActionPerformed(e);
    }

    /**
     * Acts only when the removed pool is the one this panel uses; events for other names or of
     * other types are ignored.
     */
    public void contentChanged(ConnectionPoolManagerEvent event) {
        // event type 1 : the database connection is being closed
        if (event.getDbName().equals(connectionName) && event.getEventType() == ConnectionPoolManagerEvent.EVENTTYPE_POOLREMOVED) {
            try {
                internalFrame.setVisible(false);
                internalFrame.setSelected(false);
            } catch (PropertyVetoException e) {
                CreateStoredProcPanel.logger.error("Cannot close the Create Stored Proc Frame !", e);
            }
        }
    }

    /**
     * Replaces the editor of the type column with a combo box listing the SQL types reported by
     * this panel's pool; it shows an error and returns if no connection name or pool is available.
     */
    public void updateSQLTypes() {

        if (connectionName == null) {
            JOptionPane.showInternalMessageDialog(internalFrame.getDesktopPane(), "Connection name is null ! Cannot load SQL Types !", "Ohoh...", JOptionPane.ERROR_MESSAGE);
            return;
        }

        ConnectionPoolManager manager = ConnectionPoolManager.getInstance();
        ConnectionPool pool = manager.getConnectionPool(connectionName);

        if (pool == null) {
            JOptionPane.showInternalMessageDialog(internalFrame.getDesktopPane(), "ConnectionPool is null ! Cannot load SQL Types !", "Ohoh...", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The combo box lists the types in the order the pool returns them.
        LinkedList<String> types = pool.getSQLTypes();
        int typeCount = types.size();
        JComboBox cmbCellEditor = new JComboBox();

        for (int cptType = 0; cptType < typeCount; cptType++) {
            cmbCellEditor.addItem(types.get(cptType));
        }

        // use the SQL types combo box as editor of the type column
        TableColumn colonne = tblArguments.getColumnModel().getColumn(1);
        colonne.setCellEditor(new DefaultCellEditor(cmbCellEditor));
    }


    /**
     * Fills the name, the body and the argument rows from an existing procedure; loading the text
     * and loading the metadata are done independently, so one can fail while the other still fills
     * the panel.
     */
    public void editStoredProcedure(SQLProcedure procedure) {
        txtProcName.setText(procedure.getName());

        if (!procedure.loadTextFromDb()) {
            logger.error("Cannot edit stored procedure. Cannot get text from database !");
        } else {
            sqlEditorPanel.setSqlQuery(procedure.getText());
        }

        if (!procedure.loadMetaData()) {
            logger.error("Cannot edit procedure. Cannot load procedure columns.");
        } else {
            LinkedList<SQLProcedureColumn> colonnes = procedure.getArguments();
            int colCount = colonnes.size();

            // Rows are added after any rows already in the model and get an empty default, since
            // the metadata call supplies none.
            for (int cptCol = 0; cptCol < colCount; cptCol++) {
                SQLProcedureColumn col = colonnes.get(cptCol);
                procArgTableModel.addProcArgument(col.getName(), col.getSQLType(), col.getSize(), "", col.getMode());
            }
        }
    }

    public void editView(SQLView view) { 
    }


    /**
     * Appends a placeholder argument that the user then edits in the table.
     */
    public void btnNewArgActionPerformed(ActionEvent e) {
        Vector<Object> names = procArgTableModel.getProcArgNames();

        // Only one placeholder can exist at a time, so a second press shows an error until the
        // first one is renamed.
        if (names.contains("newArgument")) {
            JOptionPane.showInternalMessageDialog(internalFrame.getDesktopPane(), "There is already an argument named 'newArgument'. Please rename it.", "Ohoh...", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The placeholder is a VARCHAR of size 255 with the IN/OUT mode.
        procArgTableModel.addProcArgument("newArgument", "VARCHAR", 255, "", DatabaseMetaData.procedureColumnInOut);
    }


    /**
     * Removes the selected row, or shows an error when no row is selected (getSelectedRow returns
     * -1).
     */
    public void btnRemoveArgActionPerformed(ActionEvent e) {
        int row = tblArguments.getSelectedRow();

        if (row < 0) {
            JOptionPane.showInternalMessageDialog(internalFrame.getDesktopPane(), "You should select an argument in the list before trying to remove it.", "Hey !", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The model is told to refresh the whole table after the removal.
        procArgTableModel.removeRow(row);
        procArgTableModel.fireTableDataChanged();
    }


    /**
     * Builds "CREATE PROCEDURE name (args)\nAS\n" followed by the current editor text, and puts
     * the result back into the editor.
     */
    public void btnGenScriptActionPerformed(ActionEvent e) {
        String nomProc = txtProcName.getText();

        if (nomProc == null || nomProc.equals("")) {
            JOptionPane.showInternalMessageDialog(internalFrame.getDesktopPane(), "You must enter a valid stored procedure name.", "Hey !!!", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // If the editor already has text, the user chooses between keeping it below the skeleton
        // (Yes) and discarding it (No); closing the dialog keeps it, as Yes does.
        if (!sqlEditorPanel.getSqlQuery().equals("")) {
            int reVal = JOptionPane.showInternalConfirmDialog(internalFrame.getDesktopPane(), "You already entered text for the procedure. Do you want\nthe skeleton to be placed before the existing SQL code ?\n" + "Clic YES to place procedure skeleton on top of the existing SQL code,\n" + "clic No to replace ALL the SQL code with the newly created skeleton.", "Please choose...", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);

            if (reVal == JOptionPane.NO_OPTION) {
                sqlEditorPanel.setSqlQuery("");
            }
        }

        // Argument list built from the table columns name, type, size and default; with no rows
        // the header has no parentheses, e.g. "CREATE PROCEDURE p \nAS\n".
        String query = "";
        int rowCount = procArgTableModel.getRowCount();

        if (rowCount > 0) {
            query += "(";
        }

        for (int row = 0; row < rowCount; row++) {
            String argName = (String) procArgTableModel.getValueAt(row, 0);
            String argType = (String) procArgTableModel.getValueAt(row, 1);

            if (row > 0) {
                query += ",\n";
            }

            // Each argument gets an @ prefix unless it already has one, so "id" and "@id" both
            // become "@id".
            if (!argName.startsWith("@")) {
                argName = "@" + argName;
            }

            query += argName + " " + argType;

            // Types that take a length (CHAR, NCHAR, VARCHAR, NVARCHAR, in any case) get the size
            // in parentheses when it is filled. INT gets none.
            String argSize = (String) procArgTableModel.getValueAt(row, 2);
            if (argType.toUpperCase().matches("N?(VAR)?CHAR") && argSize.length() > 0) {
                query += "(" + argSize + ")";
            }

            String argDefault = (String) procArgTableModel.getValueAt(row, 3);

            // With rows ("a", "VARCHAR", "20", "") and ("b", "INT", "", "0"), the list is "(@a
            // VARCHAR(20),\n@b INT DEFAULT 0)".
            if (argDefault.length() > 0) {
                query += " DEFAULT " + argDefault;
            }
        }

        if (rowCount > 0) {
            query += ")";
        }

        // The editor text that was kept (or is empty after a No answer) follows AS, so the
        // skeleton always sits on top.
        query = "CREATE PROCEDURE " + nomProc + " " + query + "\nAS\n" + sqlEditorPanel.getSqlQuery();
        sqlEditorPanel.setSqlQuery(query);
    }


    /**
     * A divider at 0 means the top (generator) pane is fully collapsed.
     */
    public boolean isSkeletonGeneratorVisible() {
        return splitPane.getDividerLocation() != 0;
    }


    /**
     * Shows the generator by sizing the top pane to its preferred height as a fraction of this
     * panel's height, or hides it by moving the divider to the top.
     */
    public void setSkeletonGeneratorVisible(boolean skeletonGeneratorVisible) {
        if (skeletonGeneratorVisible) {
            // For example, a preferred height of 200 in a panel 500 high puts the divider at 0.4
            // of the split pane. JSplitPane accepts only ratios from 0 to 1, so the panel must
            // already be laid out and at least as tall as the generator.
            splitPane.setDividerLocation( pnlSkeletonGenerator.getPreferredSize().getHeight() / getHeight());
        } else {
            splitPane.setDividerLocation(0);
        }
    }
}
