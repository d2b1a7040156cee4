package org.pelsatia.dbtool2.connectionpoolmanager;

import java.util.Vector;

import javax.swing.JProgressBar;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;
import org.pelsatia.database.driver.ConnectionPool;
import org.pelsatia.database.driver.ConnectionPoolManager;
import org.pelsatia.database.driver.ConnectionPoolManagerEvent;
import org.pelsatia.database.driver.ConnectionPoolManagerEventListener;

/**
 * <p>
 * Table model used to display and edit the properties of connection pools. It extends the
 * DefaultTableModel and automatically refreshes it's contents when a connection pool is created
 * or destroyed.
 * </p>
 * <p>
 * This table model repesents the folowing datas:
 * <ol>
 * <li>
 * The name used to identify the pool in the ConnectionManager (if SID used to localize the pool)
 * </li>
 * <li>
 * The number of free connections availaible in this pool
 * </li>
 * <li>
 * The number of used (borrowed) connections from this pool
 * </li>
 * <li>
 * The current minimum number of free connections to keep in this pool
 * </li>
 * <li>
 * The current maximum allowed number of connections in this pool
 * </li>
 * <li>
 * A new minimum number of free connections to keep
 * </li>
 * <li>
 * A new maximum allowed number of connections in this pool
 * </li>
 * </ol>
 * </p>
 * <p>
 * This model is designed to be used with the ConnectionPoolManagerPanel.
 * </p>
 */
public class ConnectionPoolManagerTableModel
        extends DefaultTableModel
        implements ConnectionPoolManagerEventListener {

    private static final long serialVersionUID = 5664292541787697856L;
    private static Logger logger = Logger.getLogger("org.pelsatia.dbtool2.connectionpoolmanager");
    /**
     * Name used for the columns.
     */
    protected String[] columnNames = {"Name", "Free", "Used", "Current min", "Current max", "New min", "New max"};
    /**
     * Class of the columns. This array specifies the column type.
     */
    protected Class<?>[] columnClasses = {
        JProgressBar.class, Integer.class, Integer.class,
        Integer.class, Integer.class, Integer.class, Integer.class};

    /**
     * Creates a new ConnectionPoolManagerTableModel and registers it as a listener
     * of the ConnectionPoolManager.
     */
    public ConnectionPoolManagerTableModel() {
        ConnectionPoolManager.getInstance().addConnectionPoolManagerEventListener(this);
    }

    /**
     * Unregister this listener before being destroyed...
     */
    @Override
    protected void finalize() {
        // Unregistering relies on finalize, which only runs if the manager no longer references
        // this model; while it is registered as a listener it stays reachable.
        ConnectionPoolManager.getInstance().removeConnectionPoolManagerEventListener(this);
    }

    /**
     * Returns the total column count. In this implementation it returns 7
     */
    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    /**
     * Returns the column name for column 'column'
     */
    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * Returns the column class for column 'column'
     */
    @Override
    public Class<?> getColumnClass(int column) {
        return columnClasses[column];
    }

    /**
     * This method is called to know if the cell is a valid editable one or not. It will authorize
     * changes ONLY on the new minimum (column 5) and new maximum (column 6).
     *
     * @see ConnectionPool
     */
    @Override
    public boolean isCellEditable(int row, int col) {

        // Only the "New min" and "New max" columns can be edited; the other five are read live
        // from the pool.
        return col >= 5;
    }

    /**
     * This method is called on the table model when a Cell value is set. This wil update the
     * new minimum or maximum kept for the row, which the panel's Apply sets on the connectionPool.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void setValueAt(Object value, int row, int col) {
        // Each row vector holds the pool name at index 0, then the new min at index 1 and the new
        // max at index 2, not one entry per column.
        java.util.Vector<Object> myDataVector = (Vector<Object>) dataVector.elementAt(row);
        String myDbName = (String) myDataVector.elementAt(0);

        // The value is stored in the row vector, so columns 5 and 6 show it and Apply checks it
        // and sets it on the pool.
        switch (col) {
            case 5:
                myDataVector.set(1, value);
                break;
            case 6:
                myDataVector.set(2, value);
                break;
            default:
                logger.warn("Invalid column for settinh min/max value for connection pool: '" + myDbName + "'");
                break;
        }
    }

    /**
     * Returns the value at the cell specified. This view of the datas will reflect the last known
     * settings of the connection pools under administration.
     */
    @Override
    public Object getValueAt(int row, int col) {
        // Columns 0 to 4 are read live from the pool on every call, so they show its current state
        // without any event being fired.
        Vector<?> poolDataVector = (Vector<?>) dataVector.elementAt(row);

        if ((poolDataVector == null) || poolDataVector.isEmpty()) {
            return null;
        }

        // Look for the desired connection pool
        String dbName = (String) poolDataVector.elementAt(0);
        if (dbName == null) {
            return null;
        }

        ConnectionPool pool = ConnectionPoolManager.getInstance().getConnectionPool(dbName);
        if (pool == null) {
            // When the pool is unknown to the manager, every column of the row shows null.
            return null;
        }

        switch (col) {
            case 0:
                return pool;
            case 1:
                return pool.getFreeConnectionCount();
            case 2:
                return pool.getUsedConnectionCount();
            case 3:
                return pool.getMinFreeConnections();
            case 4:
                return pool.getMaxConnections();
            case 5:
                return poolDataVector.elementAt(1);
            case 6:
                return poolDataVector.elementAt(2);
            default:
                logger.warn("Incorrect column for this data model.");
        }
        // An unknown column yields an empty string rather than null.
        return "";
    }

    /**
     * returns the name of the database for the row 'row'.
     */
    public String getDatabaseNameForRow(int row)
            throws IllegalArgumentException {
        if ((row < 0) || (row >= getRowCount())) {
            // The message shows getRowCount() as the upper bound, but the valid range stops one
            // below it.
            throw new IllegalArgumentException("Row is invalid. Must be 0.." + getRowCount());
        }

        Vector<?> myDataVector = (Vector<?>) dataVector.elementAt(row);
        return (String) myDataVector.elementAt(0);
    }

    /**
     * This method refreshes the table when an event is fired from the ConnectionPoolManager.
     *
     * @see ConnectionPoolManagerEvent
     */
    @Override
    public void contentChanged(ConnectionPoolManagerEvent evt) {
        String dbName = evt.getDbName();
        // The pool is looked up before the event type is checked, so a removal event can find
        // nothing here.
        ConnectionPool pool = ConnectionPoolManager.getInstance().getConnectionPool(dbName);

        switch (evt.getEventType()) {
            // pool added
            case ConnectionPoolManagerEvent.EVENTTYPE_POOLADDED:
                Vector<Object> poolDataVector = new Vector<Object>();
                poolDataVector.add(dbName);
                // A null pool throws at this point.
                poolDataVector.add(pool.getMinFreeConnections());
                poolDataVector.add(pool.getMaxConnections());
                addRow(poolDataVector);
                break;

            // pool removed
            case ConnectionPoolManagerEvent.EVENTTYPE_POOLREMOVED:
                int i = 0;
                for (i = 0; i < getRowCount(); i++) {
                    Vector<?> myDataVector = (Vector<?>) dataVector.elementAt(i);
                    String myDbName = (String) myDataVector.elementAt(0);

                    // A null name in a row throws here.
                    if (myDbName.equals(dbName)) {
                        removeRow(i);
                        return;
                    }
                }
                logger.warn("Cannot remove row for connection pool named '" + dbName + "'");
                break;

            default:
                break;
        }
    }
}
