/*
 * Table cell editor whose combo box lists the SQL type names reported by the connection pool of a
 * named connection, refilled whenever the name is set.
 */
package org.pelsatia.dbtool2.wizard.table;

import java.util.LinkedList;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

import org.apache.log4j.Logger;
import org.pelsatia.database.driver.ConnectionPool;
import org.pelsatia.database.driver.ConnectionPoolManager;

/**
 * this class is a default cell editor for the SQL types of a given
 * database connection
 */
public class SQLTypesCellEditor extends DefaultCellEditor
{
    protected static final Logger logger = Logger.getLogger("org.pelsatia.dbtool2.wizard.table");
    protected String connectionName = null;

    public SQLTypesCellEditor(String connectionName)
    {
        super(new JComboBox());
        this.connectionName = connectionName;
        updateSQLTypes();
    }

    public SQLTypesCellEditor()
    {
        this(null);
    }

    public void setConnectionName(String connectionName)
    {
        this.connectionName = connectionName;
        updateSQLTypes();
    }

    protected void updateSQLTypes()
    {
        logger.debug("Updating SQL types for cell editor for connectionName: '" + connectionName + "'.");
        JComboBox cmbTypes = (JComboBox)getComponent();
        // Items are cleared first, so a null name or a name with no pool leaves an empty combo box
        // rather than the previous connection's types.
        cmbTypes.removeAllItems();
        
        if(connectionName == null)
        {
            return;
        }

        ConnectionPool pool = ConnectionPoolManager.getInstance().getConnectionPool(connectionName);
        if(pool == null)
        {
            return;
        }
        
        LinkedList<String> sqlTypes = pool.getSQLTypes();
        int typeCount = sqlTypes.size();
        // Types are added in the order the pool returns them.
        for(int cpt = 0; cpt < typeCount; cpt++)
        {
            cmbTypes.addItem(sqlTypes.get(cpt));
        }

    }
}
