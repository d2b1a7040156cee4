package org.pelsatia.database.driver.cache;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Cache of SQL queries identified by a Long id. Listeners are notified about
 * changes in this cache.
 */
public class SQLCache {

    /**
     * Logger for this class
     */
    protected static Logger logger = Logger.getLogger("org.pelsatia.database.driver.cache");
    /**
     * Holds a reference to the single instance of this class
     */
    private static final SQLCache instance = new SQLCache();
    /**
     * maps of currents sql queries in cache.
     */
    protected static Map<Long, String> sqlQueryCacheById = Collections.synchronizedMap(new HashMap<Long, String>());
    /**
     * map of currents result sets in cache.
     */
    protected static Map<Long, ResultSet> resultsetCacheById = Collections.synchronizedMap(new HashMap<Long, ResultSet>());
    /**
     * These listeners will be notified if some change occurs this this cache.
     */
    protected static List<SQLCacheListener> cacheListeners = Collections.synchronizedList(new ArrayList<SQLCacheListener>());
    /**
     * This is a list waiting for all events to notify listeners.
     */
    protected static final List<SQLCacheEvent> cacheEventList = Collections.synchronizedList(new ArrayList<SQLCacheEvent>());
    /**
     * This is the thread that notify the listeners about changes in the cache.
     */
    protected SQLCacheEventThread eventThread = null;

    /**
     * Get the sigleton instance of this class.
     * @return SQLCache : the only instance of this class for each JVM.
     */
    public synchronized static SQLCache getInstance() {
        // The instance is created eagerly when the class loads, so this always returns the same
        // object.
        return SQLCache.instance;
    }

    /**
     * Default protected CTOR.
     */
    protected SQLCache() {
        // The single instance is built when the class loads, so the event thread starts then and
        // runs until it is interrupted; as a daemon it does not keep the JVM from exiting.
        super();
        eventThread = new SQLCacheEventThread();
        eventThread.setDaemon(true);
        eventThread.start();
    }

    /**
     * Puts an SQL query into the cache.
     * @param sql the sql query to put into the cache.
     * @return Long : the id used to access this query in the cache.
     */
    public Long putSqlQuery(String sql) {
        // The id is the millisecond clock at insertion time, so later puts get larger ids for as
        // long as the clock moves forward. A put in a millisecond already taken gets the next free one.
        Long id = new Long(System.currentTimeMillis());

        // put the SqlQuery into the cache
        synchronized (sqlQueryCacheById) {
            while (sqlQueryCacheById.containsKey(id)) {
                id = id + 1;
            }
            sqlQueryCacheById.put(id, sql);
        }

        // Register an event to notify listeners
        SQLCacheEvent evt = new SQLCacheEvent(-1, -3, id);
        
        // notifyAll requires holding the list's monitor. Queuing here means listeners hear of this
        // put later, on the event thread, possibly after this method returns.
        synchronized (cacheEventList) {
            cacheEventList.add(evt);
            cacheEventList.notifyAll();
        }

        return id;
    }

    /**
     * Removes a SqlQuery from the cache given a Long id
     * @param id the Long ID of the SqlQuery to remove from cache.
     */
    public void removeSqlQuery(Long id) {
        // The removal event is queued even when no query was stored under this id.
        sqlQueryCacheById.remove(id);
        SQLCacheEvent evt = new SQLCacheEvent(-2, -3, id);

        synchronized (cacheEventList) {
            cacheEventList.add(evt);
            cacheEventList.notifyAll();
        }
    }

    /**
     * Returns the SQL query in the cache 
     * identified by the id given on put.
     * @param id : the id returned by the cache when the SQL query has been put in here.
     * @return String : the cached sql query or null if not found with given id.
     */
    public String getSqlQuery(Long id) {
        return sqlQueryCacheById.get(id);
    }

    /**
     * Returns a set of all IDs from the cache
     * @return the set of all SQL query IDs in the cache.
     */
    public Set<Long> getSqlQueryIds() {
        // This is the live key view of the synchronized map: it changes with the cache, and
        // iterating it should hold the map's lock.
        return sqlQueryCacheById.keySet();
    }

    /**
     * Unlike put and remove, clearing notifies listeners directly on the calling thread, with one
     * removal event for each id that was present.
     */
    public void clearSqlQueries() {
        // copy the ids since the key set is emptied by clear()
        Set<Long> ids = new HashSet<Long>(getSqlQueryIds());
        sqlQueryCacheById.clear();
        for(Long id : ids) {
            SQLCacheEvent evt = new SQLCacheEvent(-2, -3, id);
            fireSQLCacheEvent(evt);
        }
    }

    /**
     * Adds an sql cache listener to this cache object.
     * @param listener to add to this cache.
     */
    public void addSQLCacheListener(SQLCacheListener listener) {
        // A listener is registered at most once, as judged by equals.
        if (!cacheListeners.contains(listener)) {
            cacheListeners.add(listener);
        }
    }

    /**
     * Removes a sql cache listener from this cache object.
     * @param listener to remove from the cache.
     */
    public void removeSQLCacheListener(SQLCacheListener listener) {
        cacheListeners.remove(listener);
    }

    /**
     * Notifies all listeners in the cache about the given sql cache event.
     * @param evt the sql cache event the listeners and notified about.
     */
    protected void fireSQLCacheEvent(SQLCacheEvent evt) {
        // Listeners run in registration order. An exception from one stops delivery of this event
        // to the rest. A copy is walked, so listeners may be added or removed meanwhile.
        for (SQLCacheListener listener : new ArrayList<SQLCacheListener>(cacheListeners)) {
            listener.sqlCacheEventPerformed(evt);
        }
    }

    /**
     * The event thread waits for new events to arrive and notify all listeners that something has changed about the current cache.
     */
    protected class SQLCacheEventThread extends Thread {

        public SQLCacheEventThread() {
            super("SQLCacheEventThread");
        }

        @Override
        public void run() {
            try {
                logger.debug("Starting SQLCacheEventThread...");
                while(true) {
                    // wait until some events occur
                    synchronized (SQLCache.cacheEventList) {
                        while (SQLCache.cacheEventList.isEmpty()) {
                            SQLCache.cacheEventList.wait();
                        }
                    }

                    // fire all remaining events in my list.
                    while (!SQLCache.cacheEventList.isEmpty()) {
                        SQLCacheEvent event = SQLCache.cacheEventList.remove(0);
                        fireSQLCacheEvent(event);
                    }
                } // end of while(true) eternal loop
            } catch (InterruptedException ie) {
                // Once interrupted, the thread ends and queued events are no longer delivered.
                logger.error("SQLCacheEventThread has been interrupted.", ie);
            }
        }
    }    
}
