/*
 * Second wizard step, wrapping the relationships panel in which foreign keys of the new table are
 * defined against existing tables. readSettings pulls the connection name, table name and column
 * list stored by earlier steps from the shared wizard properties, loads the connection's tables
 * and hands all of it to the panel; isValid saves the foreign key being edited before validating,
 * and writeSettings copies the panel's input back into the shared properties.
 */
package org.pelsatia.dbtool2.wizard.table;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.pelsatia.database.SQLTable;
import org.pelsatia.database.SQLTableColumn;
import org.pelsatia.dbtool2.dbexplorer.DbObjectsRefresherThread;
import org.pelsatia.gui.wizard.WizardPanel;

/**
 * This class is the second panel for the create table wizard in which
 * the user can select which tables or views to add as foreign keys.
 */
public class TableWizardPanel2 extends WizardPanel
{
    public TableWizardPanel2()
    {
        super(new CreateTablePanel2());
    }

    @Override
    public String getStepName()
    {
        return "Relationships";
    }

    @Override
    public String getStepMessage()
    {
        return "Don't forget to SAVE the relations...";
    }

    /**
     * init the foreign keys target table combo box
     */
    @Override
    @SuppressWarnings("unchecked")
    public void readSettings()
    {
        // Any key not yet stored arrives as null and is passed on unchanged.
        String connectionName = (String)CreateTableWizard.wizardProperties.get(CreateTableWizard.CONNECTION_NAME);
        String newTableName = (String)CreateTableWizard.wizardProperties.get(CreateTableWizard.CREATETABLE_NAME);
        List<SQLTableColumn> newColumns = (List<SQLTableColumn>)CreateTableWizard.wizardProperties.get(CreateTableWizard.CREATETABLE_COLUMNS);

        // crate and execute the dbObjectsRefresherThread
        DbObjectsRefresherThread refreshThread = new DbObjectsRefresherThread(connectionName);
        refreshThread.setObjectType(DbObjectsRefresherThread.TYPE_TABLES);
        refreshThread.setSystemObjectsRetreived(false);
        refreshThread.setObjectsStructureRetreived(false);
        // run is called directly, so the refresh happens on the current thread and its object list
        // is complete before the next lines read it; only non-system tables are fetched, without
        // their column structure.
        refreshThread.run();
        
        CreateTablePanel2 panel = (CreateTablePanel2)getComponent();
        SQLTable[] tables = refreshThread.getObjects().toArray(new SQLTable[refreshThread.getObjects().size()]);
        List<SQLTable> tableList = new ArrayList<SQLTable>();
        for (SQLTable table : tables)
        {
            tableList.add(table);
        }

        panel.setPrimaryTables(tableList);
        panel.setNewTableName(newTableName);
        panel.setForeignTableColumns(newColumns);
        panel.setConnectionName(connectionName);
    }

    @Override
    public void writeSettings()
    {
        CreateTablePanel2 panel = (CreateTablePanel2)getComponent();
                
        Properties props = panel.getUserInputProperties();
        for(String key:props.keySet().toArray(new String[props.size()]))
        {
            Object value = props.get(key);
            CreateTableWizard.wizardProperties.put(key, value);
        }
    }

    @Override
    public boolean isValid()
    {
        CreateTablePanel2 panel = (CreateTablePanel2)getComponent();
        // Saving first means a foreign key still being edited is included in what the validation
        // checks.
        panel.saveCurrentForeignKey();
        return panel.isValidUserdata();
    }

}
