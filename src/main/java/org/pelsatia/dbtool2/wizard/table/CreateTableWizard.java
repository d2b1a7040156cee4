package org.pelsatia.dbtool2.wizard.table;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.pelsatia.database.SQLTable;
import org.pelsatia.database.SQLTableColumn;
import org.pelsatia.database.SQLTableForeignKey;
import org.pelsatia.database.SQLTablePrimaryKey;
import org.pelsatia.database.driver.ConnectionPool;
import org.pelsatia.database.driver.ConnectionPoolManager;
import org.pelsatia.gui.wizard.Wizard;
import org.pelsatia.gui.wizard.WizardPanel;

/**
 * This is a wizard allowing the creation of a new table in a data
 * dictionary. Values to panels binding is made through the properties
 * in the wizardProperties.
 * @see TableWizardPanel1
 * @see TableWizardPanel2
 * @see WizardPanel
 * @see Wizard
 * @see CreateTableWizard#wizardProperties
 */
public class CreateTableWizard extends Wizard
{
    /**
     * These keys are shared with the wizard panels, which copy their user input into
     * wizardProperties under the same names; renaming one breaks the binding.
     */
    public static final String CONNECTION_NAME = "CONNECTION_NAME";
    public static final String CREATETABLE_NAME = "CREATETABLE_NAME";
    public static final String CREATETABLE_COLUMNS = "CREATETABLE_COLUMNS";
    public static final String CREATETABLE_FOREIGNKEYS = "CREATETABLE_FOREIGNKEYS";
    public static final String CREATETABLE_PRIMARYKEYS = "CREATETABLE_PRIMARYKEYS";

    /**
     * This is where the whole wizard's properties are stored.
     */
    public static Properties wizardProperties = new Properties();

    /**
     * @param panels The wizard panels
     * @param title The wizard dialog box title
     * @param description the wizard dialog box description message
     */
    public CreateTableWizard(WizardPanel[] panels, String title, String description)
    {
        super(panels, title, description);
    }

    /**
     * create the table in the backend database based on the wizard's set of information.
     * The wizard should have been started prior callind this method. This method should be
     * called when the wizard returns its finish value.
     * @return true if table creation was a success. false otherwise.
     */
    @SuppressWarnings("unchecked")
    public boolean createTable()
    {
        // Checks run in order from connection to columns, and the first missing piece logs an
        // error and returns false without touching the database.
        String conName = (String)wizardProperties.get(CONNECTION_NAME);
        if(conName == null)
        {
            logger.error("Cannot retreive " + CONNECTION_NAME + " property. Aborting.");
            return false;
        }

        ConnectionPool pool = ConnectionPoolManager.getInstance().getConnectionPool(conName);
        if(pool == null)
        {
            logger.error("Cannot retreive connection pool for name: '" + conName + "'. Aborting.");
            return false;
        }

        String tableName = wizardProperties.getProperty(CREATETABLE_NAME);
        if(tableName == null)
        {
            logger.error("Cannot retreive the table name to create. Aborting.");
            return false;
        }

        List<SQLTableColumn> columnList = (List<SQLTableColumn>)wizardProperties.get(CREATETABLE_COLUMNS);
        if(columnList == null)
        {
            logger.error("Cannot retreive the '" + CREATETABLE_COLUMNS + "' property. Aborting.");
            return false;
        }

        // A table needs at least one column; an empty list is refused here rather than sent to the
        // backend.
        if(columnList.size() < 1)
        {
            logger.error("There is no column defined for this table ! Aborting.");
            return false;
        }

        // Primary and foreign keys are optional; a null or empty value leaves the table without
        // them instead of failing.
        List<SQLTablePrimaryKey> pkList = (List<SQLTablePrimaryKey>)wizardProperties.get(CREATETABLE_PRIMARYKEYS);
        Map<String, List<SQLTableForeignKey>> fkMap = (Map<String, List<SQLTableForeignKey>>)wizardProperties.get(CREATETABLE_FOREIGNKEYS);

        logger.info("Attempting to create table named '" + tableName + "' on connection '" + conName + "'.");
        SQLTable table = new SQLTable(tableName, pool);
        table.setSqlTableColumns(columnList);
        if((pkList != null) && (!pkList.isEmpty()))
        {
            table.setSqlPrimaryKeys(pkList);
        }
        if((fkMap != null) && (!fkMap.isEmpty()))
        {
            table.setSqlForeignKeys(fkMap);
        }

        // The result of the backend create call is passed straight back to the caller.
        return table.create();
    }
}
