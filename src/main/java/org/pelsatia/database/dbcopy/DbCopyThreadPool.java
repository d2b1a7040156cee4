/*
 * Groups copy requests by source and destination and runs each group as one DbCopyThread on a
 * bounded executor. addDbLink keys threads by "source -> destination": the first link for a key
 * creates the thread and sets its flags, and later links with that key only add their source
 * table, and only when no table of that name is listed yet. startDbCopy submits every thread and
 * keeps the futures, which isDone polls.
 */
package org.pelsatia.database.dbcopy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;
import org.pelsatia.database.SQLTable;
import org.pelsatia.database.driver.ConnectionPool;
import org.pelsatia.database.driver.ConnectionPoolManager;

public class DbCopyThreadPool
{
  protected static final Logger logger = Logger.getLogger("org.pelsatia.database.dbcopy");

  public DbCopyThreadPool()
  {
    this(5);
  }

  /**
   * Sizes the fixed executor in startDbCopy, so at most this many copies run at once;
   * Executors.newFixedThreadPool rejects a value below 1.
   */
  public DbCopyThreadPool(int maxConcurrentThreads)
  {
    this.maxConcurrentThreads = maxConcurrentThreads;
  }
  
  public void addDbLink(DbLink dbLink)
  {
    // Source A and destination B give the key "A -> B"; later links with the same key reuse this
    // thread and the settings it was given here.
    String key = dbLink.getSourceDbName() + " -> " + dbLink.getDestinationDbNameOrFile();
    DbCopyThread thread = this.copyThreads.get(key);
    
    // The thread does not exists yet ?
    if (thread == null)
    {
      thread = new DbCopyThread();
      thread.setSourceName(dbLink.getSourceDbName());
      thread.setDestinationName(dbLink.getDestinationDbNameOrFile());
      thread.setCopyTableStructures(dbLink.isCreateStructures());
      thread.setCopyTableData(dbLink.isCopyData());
      thread.setIncludeDependencyTables(dbLink.isIncludeDependencies());
      this.copyThreads.put(key, thread);
    }
    
    ConnectionPool sourcePool = ConnectionPoolManager.getInstance().getConnectionPool(dbLink.getSourceDbName());
    List<SQLTable> tables = thread.getTablesToCopy();
    // Tables are deduplicated by name; column types are not loaded here.
    SQLTable srcTable = new SQLTable(null, null, dbLink.getSourceTableOrFile(), sourcePool, false);    
    if (tables.stream().noneMatch(table -> table.getName().equals(srcTable.getName())))
    {
      tables.add(srcTable);
    }
  }

  public boolean startDbCopy()
  {
    Collection<DbCopyThread> threads = this.copyThreads.values();
    // A new executor is created on each call and shut down once its copies are submitted.
    ExecutorService service = Executors.newFixedThreadPool(this.maxConcurrentThreads);
    for (DbCopyThread thread : threads)
    {
      this.runningThreads.add(service.submit(thread));
    }
    service.shutdown();
    
    return true;
  }
  
  /**
   * @return true if all copy thread are finished.
   */
  public boolean isDone()
  {
    // Finished futures are removed as they are found, so later calls check only the rest; with
    // nothing submitted, or with all finished, it returns true.
    Iterator<Future> it = this.runningThreads.iterator();
    while (it.hasNext())
    {
      Future runFuture = it.next();
      if (!runFuture.isDone())
        return false;
      
      it.remove();
    }
    
    return true;
  }
  
  protected Map<String, DbCopyThread> copyThreads = new HashMap<String, DbCopyThread>();
  protected List<Future> runningThreads = new ArrayList<Future>();
  protected int maxConcurrentThreads = 5;
}
