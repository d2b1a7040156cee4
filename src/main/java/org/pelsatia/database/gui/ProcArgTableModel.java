package org.pelsatia.database.gui;

import java.sql.DatabaseMetaData;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Table model of the arguments of a stored procedure being created: one row per argument with its
 * name, SQL type, size, default value and kind (IN, OUT or IN/OUT). All values are held as text.
 */
public class ProcArgTableModel extends DefaultTableModel {

    private static final long serialVersionUID = -3071262584101478126L;

    public ProcArgTableModel() {
        // The table starts with no rows; rows are added only through addRow.
        super(new Object[] { "Name", "Type", "Size", "Default", "Kind" }, 0);
    }

    /**
     * Adds a row for an argument.
     *
     * @param mode the parameter mode as read from the database meta data
     *        (DatabaseMetaData.procedureColumnIn, procedureColumnOut or procedureColumnInOut)
     */
    public void addProcArgument(String name, String sqlType, int size, String defaultValue, int mode) {
        // Any other mode, such as procedureColumnReturn or procedureColumnUnknown, leaves the kind
        // empty.
        String kind = "";
        if (mode == DatabaseMetaData.procedureColumnIn) {
            kind = "IN";
        } else if (mode == DatabaseMetaData.procedureColumnOut) {
            kind = "OUT";
        } else if (mode == DatabaseMetaData.procedureColumnInOut) {
            kind = "IN/OUT";
        }
        // Size is stored as text like the other columns, e.g. 10 becomes "10".
        addRow(new Object[] { name, sqlType, String.valueOf(size), defaultValue, kind });
    }

    /**
     * @return the names of the arguments, in row order
     */
    public Vector<Object> getProcArgNames() {
        Vector<Object> names = new Vector<Object>();
        for (int row = 0; row < getRowCount(); row++) {
            // Column 0 is the Name column; values are returned as stored, including null.
            names.add(getValueAt(row, 0));
        }
        return names;
    }
}
