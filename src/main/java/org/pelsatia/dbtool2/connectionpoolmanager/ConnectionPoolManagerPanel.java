package org.pelsatia.dbtool2.connectionpoolmanager;

import com.jgoodies.looks.BorderStyle;
import com.jgoodies.looks.HeaderStyle;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.pelsatia.database.driver.ConnectionPool;
import org.pelsatia.database.driver.ConnectionPoolManager;

/**
 * <p>
 * Ce panel permet d'afficher dans une table l'etat des connections des divers ConnectionPool.
 * </p>
 * <p>
 *
 * 	Le tableau donne pour chaque pool le nombre de connection libres et utilisees
 *	dans un barreau de stats. Il donne egalement le nombre minimum de connection
 *	en memoire et le nombre maximum. Ces 2 derniers parametre sont editables.
 * </p>
 * <p>
 *  L'utilisateur peut alors ajuster ces parametres et le ConnectionPool est alors
 *	reconfigure avec ces parametres.
 * </p>
 * <p>
 * 	Le actions possibles de ce panel sont :
 * 	- Appliquer les nouveaux parametres aux ConnectionPools.
 * 	- Reinitialiser toutes les connections d'un pool.
 *  </p>
 */
public class ConnectionPoolManagerPanel
        extends JPanel {

    private static final long serialVersionUID = -6033454336721633472L;
    private static Logger logger = Logger.getLogger("org.pelsatia.dbtool2.connectionpoolmanager");

    /**
     * Creates new form ConnectionPoolManagerPanel
     */
    public ConnectionPoolManagerPanel() {
        // The toolbar client properties are set after initComponents because mainToolBar does not
        // exist before it runs.
        initComponents();
        mainToolBar.putClientProperty("jgoodies.headerStyle", HeaderStyle.BOTH);
        mainToolBar.putClientProperty("Plastic.borderStyle", BorderStyle.SEPARATOR);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        mainToolBar = new javax.swing.JToolBar();
        btnApply = new javax.swing.JButton();
        btnReconnect = new javax.swing.JButton();
        btnKill = new javax.swing.JButton();
        scrollConnections = new javax.swing.JScrollPane();
        tableConnections = new org.jdesktop.swingx.JXTable();

        setLayout(new java.awt.GridBagLayout());

        mainToolBar.setFloatable(false);
        mainToolBar.setRollover(true);

        btnApply.setText("Apply");
        btnApply.setFocusable(false);
        btnApply.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnApply.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnApply.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnApplyActionPerformed(evt);
            }
        });
        mainToolBar.add(btnApply);

        btnReconnect.setText("Reconnect");
        btnReconnect.setFocusable(false);
        btnReconnect.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnReconnect.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnReconnect.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnReconnectActionPerformed(evt);
            }
        });
        mainToolBar.add(btnReconnect);

        btnKill.setText("Kill");
        btnKill.setFocusable(false);
        btnKill.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnKill.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnKill.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnKillActionPerformed(evt);
            }
        });
        mainToolBar.add(btnKill);

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(mainToolBar, gridBagConstraints);

        tableConnections.setModel(new ConnectionPoolManagerTableModel());
        tableConnections.setColumnControlVisible(true);
        // The first column holds the pool: shown as a bar of its used connections out of the
        // maximum, labelled with the pool name.
        tableConnections.setDefaultRenderer(javax.swing.JProgressBar.class, new javax.swing.table.TableCellRenderer() {
            private final javax.swing.JProgressBar bar = new javax.swing.JProgressBar();

            @Override
            public java.awt.Component getTableCellRendererComponent(javax.swing.JTable table, Object value,
                    boolean isSelected, boolean hasFocus, int row, int column) {
                ConnectionPool pool = (ConnectionPool) value;
                bar.setStringPainted(true);
                bar.setString(((ConnectionPoolManagerTableModel) table.getModel()).getDatabaseNameForRow(table.convertRowIndexToModel(row)));
                bar.setMaximum(pool == null ? 0 : pool.getMaxConnections());
                bar.setValue(pool == null ? 0 : pool.getUsedConnectionCount());
                return bar;
            }
        });
        scrollConnections.setViewportView(tableConnections);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(scrollConnections, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    private void btnReconnectActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnReconnectActionPerformed
        // Get the selected row and find the corresponding connectionpool name.
        int row = tableConnections.getSelectedRow();
        if (row < 0) {
            return;
        }

        ConnectionPoolManagerTableModel model = (ConnectionPoolManagerTableModel) tableConnections.getModel();
        // Column 0 of the model holds the ConnectionPool itself, not its name; getValueAt returns
        // null when the pool is no longer registered.
        ConnectionPool pool = (ConnectionPool) model.getValueAt(tableConnections.convertRowIndexToModel(row), 0);

        // Confirm the operation. This is a dangerous one...
        int resp = JOptionPane.showConfirmDialog(this,
                "Are you sure you want to re-init all connections of the selected pool ?\n"
                + "If you click YES, then ALL the connections will be reset.\n\n"
                + "There are currently " + pool.getUsedConnectionCount() + " used in this pool.",
                "Please be carrefull...",
                JOptionPane.YES_NO_OPTION);

        // Closing the dialog counts as a refusal, like NO.
        if (resp != JOptionPane.YES_OPTION) {
            return;
        }

        // now recreate the connections...
        pool.createConnections(true);
        JOptionPane.showMessageDialog(this,
                "Connection pool has been reinitialized.",
                "Information...",
                JOptionPane.INFORMATION_MESSAGE);
    }//GEN-LAST:event_btnReconnectActionPerformed

    private void btnKillActionPerformed(ActionEvent evt) {
        // Closes the selected pool as the "Close connection" popup does.
        int row = tableConnections.getSelectedRow();
        if (row < 0) {
            return;
        }

        ConnectionPoolManagerTableModel model = (ConnectionPoolManagerTableModel) tableConnections.getModel();
        ConnectionPoolManager.getInstance().removeConnectionPool(model.getDatabaseNameForRow(tableConnections.convertRowIndexToModel(row)), true);
    }

    private void btnApplyActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnApplyActionPerformed

        ConnectionPoolManagerTableModel model = (ConnectionPoolManagerTableModel) tableConnections.getModel();
        boolean hasErrors = false;

        // Each row is handled on its own, so an invalid row is logged and skipped while the valid
        // rows are still applied.
        for (int row = 0; row < model.getRowCount(); row++) {
            ConnectionPool pool = (ConnectionPool) model.getValueAt(row, 0);
            // Columns 5 and 6 are the edited "New min" and "New max" values kept in the row
            // vector; they unbox to int for the comparison, so a null cell throws here.
            Integer newMin = (Integer) model.getValueAt(row, 5);
            Integer newMax = (Integer) model.getValueAt(row, 6);

            // Equal values are accepted; only min strictly above max is rejected, for example min
            // 5 with max 3.
            if (newMin > newMax) {
                logger.error("For pool named: '" + model.getDatabaseNameForRow(row) + "'. Minimum value greater than maximum one!");
                hasErrors = true;
            } else {
                // A setter is called only when the value actually changed.
                if (!newMin.equals(pool.getMinFreeConnections())) {
                    pool.setMinFreeConnections(newMin);
                }
                if (!newMax.equals(pool.getMaxConnections())) {
                    pool.setMaxConnections(newMax);
                }

                logger.info("Recreated connections for pool: " + model.getDatabaseNameForRow(row));
                // Connections are recreated with false for every valid row, even when neither
                // value changed.
                pool.createConnections(false);
            }
        }

        // A single message sums up the whole run; the details of each failing row are only in the
        // log.
        if (hasErrors) {
            JOptionPane.showMessageDialog(this,
                    "There are some errors that occured while applying the changes.\n"
                    + "Please see the log file for complete list of problems.\n"
                    + "Also, check that you inputted min < max values...",
                    "Ohoh...", JOptionPane.ERROR_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(this,
                    "Done ! New settings should be activated...",
                    "Yeah...", JOptionPane.INFORMATION_MESSAGE);
        }
    }//GEN-LAST:event_btnApplyActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnApply;
    private javax.swing.JButton btnKill;
    private javax.swing.JButton btnReconnect;
    private javax.swing.JToolBar mainToolBar;
    private javax.swing.JScrollPane scrollConnections;
    private org.jdesktop.swingx.JXTable tableConnections;
    // End of variables declaration//GEN-END:variables
}
