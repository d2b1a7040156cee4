/*
 * Loads column metadata for a list of tables on a monitored background thread and reports progress
 * while it works. The constructor sets the task count to the list size. run then shows each
 * table's name before loading it, and sets done at the end.
 */
package org.pelsatia.dbtool2.visualdb;

import java.util.List;

import org.pelsatia.database.SQLTable;
import org.pelsatia.util.threadmonitor.MonitoredThread;

/**
 * Ce thread permet de charger les métadata des tables contenues
 * dans une liste.
 */
public class SQLTableLoaderThread extends MonitoredThread
{
    private List<SQLTable> tablesListToDisplay = null;
    
    public SQLTableLoaderThread(List<SQLTable> tableList)
    {
        super("VisualDbDisplayThread");
        this.tablesListToDisplay = tableList;
        
        setTaskCount(tableList.size());
        setTaskNum(0);
        setTaskDescription("");
        setGeneralDescription("Init...");
    }
    
    @Override
    public void run()
    {
        setGeneralDescription("Loading table columns...");
        for (SQLTable table : tablesListToDisplay)
        {
            // The pre-increment numbers the first table as task 1, so the last table reaches the
            // task count.
            setTaskNum(++taskNum);
            setTaskDescription(table.getName());
            table.loadMetaData();            
        }
        
        setGeneralDescription("Finished!");
        setTaskDescription("");
        
        done = true;
    }
}
