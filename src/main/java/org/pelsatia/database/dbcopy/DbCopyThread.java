/*
 * Copies a chosen set of tables, and optionally stored procedures, from one named connection pool
 * to another as a monitored background task. run looks up both pools and then works in order: it
 * creates missing table structures, fills the tables row by row, and recreates the procedures,
 * checking the done flag between stages. The structure and data passes share copiedTables, which
 * each pass clears when it starts, so a table is handled once per pass even when foreign keys loop
 * back. createdTables carries the tables made in the structure pass on to the foreign-key step.
 * Progress is kept in taskCount and taskNum, which each step raises as it discovers work and as it
 * finishes it.
 */
package org.pelsatia.database.dbcopy;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.pelsatia.database.SQLProcedure;
import org.pelsatia.database.SQLTable;
import org.pelsatia.database.SQLTableColumn;
import org.pelsatia.database.SQLTableForeignKey;
import org.pelsatia.database.driver.ConnectionPool;
import org.pelsatia.database.driver.ConnectionPoolManager;
import org.pelsatia.database.driver.PooledConnection;
import org.pelsatia.util.threadmonitor.MonitoredThread;

public class DbCopyThread extends MonitoredThread
{
  private static final Logger logger = Logger.getLogger("org.pelsatia.database.dbcopy");
  
  /**
   * Hold the list of created tables in the previous passed call for copyTableStructures.
   * This is usefull for handling reference tables (tables that reference others).
   */
  private LinkedList<SQLTable> createdTables = new LinkedList<SQLTable> ();
  
  /**
   * Names of the tables handled in the current pass (structures, then data), so each table is
   * handled once, even where tables reference themselves or each other.
   */
  private Set<String> copiedTables = new HashSet<String> ();
  
  public DbCopyThread()
  {
    super("DbCopyThread");
  }

  @Override
  public void run()
  {
    // The source and destination names must be set before the thread runs; an unknown name gives a
    // null pool, and the copy then ends at once with an exception recorded and no work done.
    ConnectionPoolManager manager = ConnectionPoolManager.getInstance();
    ConnectionPool sourcePool = manager.getConnectionPool(this.sourceName);
    ConnectionPool destPool = manager.getConnectionPool(this.destinationName);

    if (sourcePool == null || destPool == null)
    {
      this.exceptionList.add(new Exception ("Cannot copy a null source or a null destination !"));
      logger.error("Cannot copy a null source or a null destination !");
      done = true;
      return;
    }

    running = true;
    generalDescription = "Preparing to copy...";

    try
    {
      // Waits one second before starting; an interrupt during the wait records both a message and
      // the InterruptedException and ends the run.
      sleep(1000);
    }
    catch (InterruptedException iex)
    {
      this.exceptionList.add(new Exception ("Interrupted while preparing to copy."));
      this.exceptionList.add(iex);
      running = false;
      done = true;
      return;
    }

    this.generalDescription = "Copying database objects from " + sourceName + " to " + destinationName;

    // The task total starts at one task per requested table for each enabled pass, so 3 tables
    // with both passes gives 6; later steps add foreign keys, dependencies, rows and procedures as
    // they find them. The structure count assigns rather than adds, so it replaces any earlier
    // total.
    if (this.copyTableStructures)
      this.taskCount = this.tablesToCopy.size(); //count for a structuring pass of the tables.
    
    if (this.copyTableData)
      this.taskCount += this.tablesToCopy.size(); // count for a copy pass of the tables.

    if (this.copyTableStructures)
    {
      copyTableStructures(sourcePool, destPool);
    }
    
    // run sets done only at its own exit points, so finding it true here means it was set while
    // the copy ran; the run then stops before the next stage.
    if (done)
    {
      running = false;
      done = true;
      return;
    }
    
    if (this.copyTableData)
    {
      copyTableData(sourcePool, destPool);
    }
    
    if (done)
    {
      running = false;
      done = true;
      return;
    }
    
    if (this.copyStoredProcedures)
    {
      copyStoredProcedures(sourcePool, destPool);
    }

    generalDescription = "Database copy operation is FINISHED !";
    taskDescription = "";
    running = false;
    done = true;

  }

  /**
   * Tables are created first, and foreign keys are added afterwards only to tables created in this
   * pass, so every referenced table already exists on the destination before a key points at it.
   */
  protected void copyTableStructures(ConnectionPool sourcePool, ConnectionPool destPool)
  {
    if (this.tablesToCopy == null)
    {
      logger.warn("No table to copy.");
      return;
    }

    // Only tables created in this pass get foreign keys.
    this.createdTables.clear();
    this.copiedTables.clear();
    SQLTable table;
    for (int cpt = 0; cpt < this.tablesToCopy.size(); cpt++)
    {
      table = tablesToCopy.get(cpt);
      copyTableStructure(table, sourcePool, destPool);
    }

    this.generalDescription = "Creating referential integrity";
    // Each created table adds one foreign-key task; a failure is recorded and the loop goes on
    // with the next table.
    this.taskCount += this.createdTables.size();
    for (int cpt = 0; cpt < this.createdTables.size(); cpt++)
    {
      table = this.createdTables.get(cpt);
      this.taskDescription = "Creating foreign keys for " + table.getName();
      table.setConnectionPool(destPool);
      
      if (!table.createForeignKeys())
      {
        logger.error("Cannot create foreing keys for table : " + table.getName());
        exceptionList.add(new Exception ("Cannot create foreing keys for table : " + table.getName()));
      }
      
      this.taskNum++;
    }

  }

  /**
   * Recursive. It loads the table's definition from the source, creates the missing tables its
   * foreign keys reference when includeDependencyTables is set, and then creates the table itself
   * on the destination if it is absent. Every call that gets past the null and done checks adds
   * exactly one to taskNum, which closes the one task the caller counted for it.
   */
  protected void copyTableStructure(SQLTable table, ConnectionPool sourcePool, ConnectionPool destPool)
  {
    if (table == null)
    {
      logger.error("Cannot copy a null SQLTable !");
      return;
    }

    if (done)
    {
      logger.warn("Table structure copy operation aborted by user.");
      this.exceptionList.add(new Exception ("Table structure copy operation aborted by user : " + table.getName()));
      return;
    }

    // A table already handled in this pass, as one referenced by itself or by a table it
    // references, is not handled again; its task is counted as done.
    if (!this.copiedTables.add(table.getName()))
    {
      this.taskNum++;
      return;
    }

    this.taskDescription = "Creating table target table structure : " + table.getName();
    // Metadata is read from the source, since the table may not exist on the destination yet.
    table.setConnectionPool(sourcePool);
    table.loadMetaData();

    if (this.includeDependencyTables)
    {
      // Make sure all FK dependencies tables exists.
      Map<String, List<SQLTableForeignKey>> fkMap = table.getSqlForeignKeys();
      
      // A table with two foreign-key columns in one list adds 2 tasks. Each is closed either by
      // the recursive call, which ends with taskNum++ or returns early with taskNum++ on a
      // duplicate, or by the else branch below.
      for (List<SQLTableForeignKey> fkList : fkMap.values())
      {
        // One task per key column, as done below.
        this.taskCount += fkList.size();
        for (SQLTableForeignKey fk : fkList)
        {
          String refTableName = fk.getPkTableName();
          // Existence is checked on the destination; the recursive call rebinds the reference to
          // the source pool before it loads the metadata.
          SQLTable refTable = new SQLTable(refTableName, destPool);

          if (!refTable.exists())
          {
            copyTableStructure(refTable, sourcePool, destPool);
          }
          else
          {
            this.taskNum++;
          }
        }
      }
    }

    table.setConnectionPool(destPool);

    // Existing destination tables are left untouched and not added to createdTables.
    if (!table.exists())
    {
      // A failed create is recorded and the table is kept out of createdTables, so no foreign keys
      // are attempted for it.
      if (!table.create(false))
      {
        logger.error("Cannot create table named : " + table.getName() + " on destination " + this.destinationName);
        exceptionList.add(new Exception ("Cannot create table named : " + table.getName() + " on destination " + this.destinationName));
      }
      else
      {
        this.createdTables.addLast(table);
      }
    }

    this.taskNum++;
  }

  protected void copyTableData(ConnectionPool sourcePool, ConnectionPool destPool)
  {
    // Every requested table is filled and its dependencies are copied on the fly, referenced
    // tables first.
    if (this.tablesToCopy == null || this.tablesToCopy.size() == 0)
    {
      logger.warn("No table to copy.");
      return;
    }
    
    List<SQLTable> tablesToPopulate = this.tablesToCopy;
    boolean checkDependencies = true;
    // Resets the names gathered by the structure pass so that each table is copied once in this
    // pass.
    this.copiedTables.clear();

    generalDescription = "Transferring tables data";
    SQLTable table;
    for (int cpt = 0; cpt < tablesToPopulate.size(); cpt++)
    {
      table = tablesToPopulate.get(cpt);
      String tableName = table.getName();
      taskDescription = "Copying table data : " + tableName;
      
      if (done)
      {
        logger.warn("Table data copy operation aborted by user : " + tableName);
        this.exceptionList.add(new Exception ("Table data copy operation aborted by user : " + tableName));
        return;
      }
      
      copyTableData(table, sourcePool, destPool, checkDependencies);
      // the task counted for this table; its rows are counted and done in copyTableData.
      this.taskNum++;
      logger.info("Finished copying table data !");
    }
  }

  /**
   * Fills one destination table from the source. When checkDependencies is true it first fills the
   * referenced tables, recursively. It then feeds a column-matched SELECT into a parameterised
   * INSERT and commits in batches.
   */
  protected void copyTableData(SQLTable table, ConnectionPool sourcePool, ConnectionPool destPool, boolean checkDependencies)
  {
    // create copy table queries for this table.
    String tableName = table.getName();
    // Bound to the destination, so the metadata loaded below describes the destination table's
    // columns and the INSERT matches them.
    table.setConnectionPool(destPool);

    // A table already copied in this run, as a dependency or twice requested, is not copied again.
    if (!this.copiedTables.add(tableName))
      return;

    if (checkDependencies)
    {
      // make sure we transfer data in a fk proper order
      table.loadMetaData();
      Map<String, List<SQLTableForeignKey>> fkMap = table.getSqlForeignKeys();
      for(List<SQLTableForeignKey> fkList: fkMap.values())
      {
        for(SQLTableForeignKey fk: fkList)
        {
          // Referenced tables are filled first, recursively.
          SQLTable refTable = new SQLTable(fk.getPkTableName(), sourcePool);
          
          // Only referenced tables that exist in the source are followed; the copiedTables check
          // at the top ends cycles, including a table that references itself.
          if (refTable.exists())
          {
            copyTableData(refTable, sourcePool, destPool, checkDependencies);
          }
        }
      }
    } // if checkDependencies

    // Metadata is loaded here when the dependency step has not already loaded it.
    int colCount = table.getSqlTableColumns().size();
    if (colCount == 0)
    {
      table.loadMetaData();
      colCount = table.getSqlTableColumns().size();
    }

    String insertQuery = "INSERT INTO " + tableName + " ( ";
    List<SQLTableColumn> cols = table.getSqlTableColumns();
    String colNames = "";

    for (int cptCol = 0; cptCol < colCount; cptCol++)
    {
      SQLTableColumn col = cols.get(cptCol);
      String type = col.getTypeName().toUpperCase();

      // Columns whose type name ends in IDENTITY are left out of both queries, so the destination
      // generates those values.
      if (type.endsWith("IDENTITY"))
        continue;
      
      if (colNames.length() > 0)
        colNames += ", ";

      // Names that do not start with a letter are double-quoted, so 1st becomes "1st", while NAME
      // stays as it is.
      if (Pattern.matches("[^a-zA-Z].*", col.getName()))
      {
        colNames += "\"" + col.getName() + "\"";
      }
      else
      {
        colNames += col.getName();
      }
    }

    insertQuery += colNames;
    insertQuery += " ) VALUES ( ";

    // Adds one placeholder per kept column, in the same order; kept columns "1st" and NAME give (
    // ? , ? ).
    for (int cptCol = 0; cptCol < colCount; cptCol++)
    {
      String type = table.getSqlTableColumns().get(cptCol).getTypeName().toUpperCase();

      if (type.endsWith("IDENTITY"))
        continue;

      if (!insertQuery.endsWith(" VALUES ( "))
        insertQuery += ", ";

      insertQuery += "? ";
    }

    insertQuery += ")";

    // The SELECT reuses colNames, so result column i feeds insert parameter i.
    String selectQuery = "SELECT " + colNames + " FROM " + tableName;

    logger.debug("Using insert query : " + insertQuery);
    logger.debug("Using select query : " + selectQuery);

    // The number of parameters to bind, counted from the commas in colNames; two kept columns give
    // 2.
    int nbreColSelect = colNames.split(",").length;
    PooledConnection sourceCon = sourcePool.lockConnection();
    PooledConnection destCon = destPool.lockConnection();

    try
    {

      // get total rows for this table !
      Statement countStmt = sourceCon.createStatement();
      ResultSet countRs = countStmt.executeQuery("SELECT COUNT(*) FROM " + tableName);
      if (countRs.next())
      {
        // A table with 200 rows adds 200 tasks, one per row.
        this.taskCount += countRs.getInt(1);
      }
      countRs.close();
      countStmt.close();
      
      // Create a statement to fetch data from source table
      Statement sourceStmt = sourceCon.createStatement();
      PreparedStatement destStmt = destCon.prepareStatement(insertQuery);

      ResultSet sourceResultSet = sourceStmt.executeQuery(selectQuery);
      
      // disable autocommit during data copy, commits are done by batches.
      destCon.setAutoCommint(false);
      // With batches of 500, copying 1,234 rows commits after rows 500 and 1,000, and commits the
      // last 234 after the loop.
      int maxUpdatesToCommit = 500;
      int updatesToCommit = 0;
      
      // process all rows from the source table.
      while (sourceResultSet.next())
      {
        // Iterate over each column of the row.
        for (int cptCol = 1; cptCol <= nbreColSelect; cptCol++)
        {
          Object obj = sourceResultSet.getObject(cptCol);
          if (sourceResultSet.wasNull())
          {
            // Nulls are bound with setNull using the source column's JDBC type, and other values
            // with setObject and that same type.
            destStmt.setNull(cptCol, sourceResultSet.getMetaData().getColumnType(cptCol));
          }
          else
          {
            destStmt.setObject(cptCol, obj, sourceResultSet.getMetaData().getColumnType(cptCol));
          }
        }
        destStmt.executeUpdate();
        updatesToCommit++;
        this.taskNum++;
        
        if (updatesToCommit >= maxUpdatesToCommit)
        {
          destCon.commit();
          updatesToCommit = 0;
        }
        
        // An abort stops after the current row; the rows already inserted are still committed
        // below.
        if (done)
        {
          break;
        }
      }
      
      // commit any remaining data to database at the end of the process.
      if (updatesToCommit > 0)
      {
        destCon.commit();
      }
      
      // don't forget to restore autocommit on destination connection !!!!
      destCon.setAutoCommint(true);
      
      sourceResultSet.close();
      sourceStmt.close();
      destStmt.close();
    }
    catch (SQLException sqle)
    {
      logger.error("Cannot copy table data for table : " + tableName, sqle);
      this.exceptionList.add(new Exception ("Cannot copy table data for table : " + tableName));
      this.exceptionList.add(sqle);
      try
      {
        // the failed table's uncommitted rows are dropped and autocommit restored.
        destCon.rollback();
        destCon.setAutoCommint(true);
      }
      catch (SQLException rollbackEx)
      {
        logger.error("Cannot roll back the copy of table : " + tableName, rollbackEx);
      }
    }
    finally
    {
      // Both connections are released even after a failure.
      sourcePool.freeConnection(sourceCon);
      destPool.freeConnection(destCon);
    }

  }

  /**
   * Loads each procedure's text through the source pool and creates it through the destination
   * pool; a failure on one is recorded and the rest still run. Returns false on a null list or on
   * any failure, but returns true when stopped by done, whatever happened before.
   */
  protected boolean copyStoredProcedures(ConnectionPool sourcePool, ConnectionPool destPool)
  {
    if (this.proceduresToCopy == null)
    {
      logger.error("Cannot copy a null procedure list !");
      return false;
    }

    setGeneralDescription("Copying stored procedures...");
    this.taskCount += this.proceduresToCopy.size();
    
    boolean result = true;
    SQLProcedure proc;
    for (int cpt = 0; cpt < this.proceduresToCopy.size(); cpt++)
    {
      proc = this.proceduresToCopy.get(cpt);
      setTaskDescription("Copying procedure : " + proc.getName());
      proc.setConnectionPool(sourcePool);

      if (!proc.loadTextFromDb())
      {
        logger.error("CANNOT copy procedure named " + proc.getName() + ". Cannot load text from DB; setup the driver please.");
        this.exceptionList.add(new Exception ("CANNOT copy procedure named " + proc.getName() + ". Cannot load text from DB; setup the driver please."));
        result = false;
      }
      else
      {
        proc.setConnectionPool(destPool);

        if (!proc.create())
        {
          logger.error("CANNOT copy procedure named : " + proc.getName() + " on destination database.");
          this.exceptionList.add(new Exception ("CANNOT copy procedure named : " + proc.getName() + " on destination database."));
          result = false;
        }
      }

      // The task is counted whether or not the procedure was copied.
      this.taskNum++;
      if (done)
      {
        logger.warn("Stored procedures copy has been interrupted !");
        return true;
      }
    }

    return result;
  }

  public void setIncludeDependencyTables(boolean includeDependencyTables)
  {
    this.includeDependencyTables = includeDependencyTables;
  }

  public boolean isIncludeDependencyTables()
  {
    return this.includeDependencyTables;
  }
  /**
   * When true, copyTableStructure also creates missing tables that a copied table's foreign keys
   * reference.
   */
  protected boolean includeDependencyTables = false;

  public void setCopyTableData(boolean copyTableData)
  {
    this.copyTableData = copyTableData;
  }

  public boolean isCopyTableData()
  {
    return this.copyTableData;
  }
  protected boolean copyTableData = false;

  public void setCopyTableStructures(boolean copyTableStructures)
  {
    this.copyTableStructures = copyTableStructures;
  }

  public boolean isCopyTableStructures()
  {
    return this.copyTableStructures;
  }
  protected boolean copyTableStructures = false;

  public void setTablesToCopy(List<SQLTable> tables)
  {
    this.tablesToCopy = tables;
  }

  public List<SQLTable> getTablesToCopy()
  {
    return this.tablesToCopy;
  }
  /**
   * Starts empty; DbCopyThreadPool adds to this list directly through the getter. setTablesToCopy
   * may replace it with null, which both table passes check for.
   */
  protected List<SQLTable> tablesToCopy = new ArrayList<SQLTable>();

  public void setCopyStoredProcedures(boolean copyStoredProcedures)
  {
    this.copyStoredProcedures = copyStoredProcedures;
  }

  public boolean isCopyStoredProcedures()
  {
    return this.copyStoredProcedures;
  }
  protected boolean copyStoredProcedures = false;

  public void setProceduresToCopy(List<SQLProcedure> procs)
  {
    this.proceduresToCopy = procs;
  }

  public List<SQLProcedure> getProceduresToCopy()
  {
    return this.proceduresToCopy;
  }
  /**
   * Starts empty; copyStoredProcedures returns false at once if this has been set to null.
   */
  protected List<SQLProcedure> proceduresToCopy = new ArrayList<SQLProcedure>();

  public void setDestinationName(String destinationName)
  {
    this.destinationName = destinationName;
  }

  public String getDestinationName()
  {
    return this.destinationName;
  }
  protected String destinationName = null;

  public void setSourceName(String sourceName)
  {
    this.sourceName = sourceName;
  }

  public String getSourceName()
  {
    return this.sourceName;
  }
  protected String sourceName = null;
}
