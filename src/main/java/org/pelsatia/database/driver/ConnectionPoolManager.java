package org.pelsatia.database.driver;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This class manages several connection pools for several JDBC databases. It defines methods
 * to create pool, find pool using database name, drop pool or start shutdown on pool.
 * This manager is a singleton.
 */
public class ConnectionPoolManager {

	/**
	 * the defaut log4j logger.
	 */
	protected static Logger logger = Logger.getLogger("org.pelsatia.database.driver");
	
	/**
	 * creates a new connection pool manager. This constructor must be accessed
	 * only once in this application. Any servlet or class should use the getInstance()
	 * static method so that the manager remains a singleton.
	 */
	protected ConnectionPoolManager() {
		// default constructor for singleton
	}
	
	/**
	 * called by the gc when this object is being garbage collected. 
	 * Shuts down all connection pools.
	 */
	@Override
	public void finalize() {
		// Copies the names first so the loop reads a fixed snapshot while clear() empties the map
		// afterwards.
		Object[] names = connectionPools.keySet().toArray();
		for (int cpt = 0; cpt < names.length; cpt++) {
			ConnectionPool currentPool = connectionPools.get(names[cpt]);
			// A failed shutdown is only logged; every pool is still tried and the map is cleared
			// whatever the results.
			if (!currentPool.shutdown()) {
				logger.warn("Impossible shutdown du pool : " + names[cpt]);
			}
		}
		connectionPools.clear();
	}
	
	/**
	 * this method adds a new connection pool to the manager.
	 * @param dbName The logicial database name used to refer to this pool
	 * @param factory The factory used by the pool to create its connections
	 * @param useSqlHistoryCache Set this flag to use cached prepared and callable statements
	 * @return true if the pool has been added, false otherwise. Explanation will be given
	 * in the log messages.
	 */
	public synchronized boolean addConnectionPool(String dbName, 
			PooledConnectionFactory factory,
			boolean useSqlHistoryCache) {
		
		// Duplicate names are refused, so an existing pool is never replaced; remove it first to
		// swap factories.
		if (connectionPools.keySet().contains(dbName)) {
			logger.error("The connection pool manager already manages a database named : " + dbName);
			return false;
		}
		
		// Checked after the duplicate test, so a duplicate name with a null factory logs only the
		// duplicate error.
		if (factory == null) {
			logger.error("Cannot add connection pool with a null connection factory !");
			return false;
		}
		
		try {
			// The pool is put in the map only after construction succeeds; on SQLException nothing
			// is registered and no event is fired.
			ConnectionPool pool = new ConnectionPool(factory);
			pool.setUseSqlHistoryCache(useSqlHistoryCache);
			connectionPools.put(dbName, pool);
			// Listeners are notified after the put, so a listener calling
			// getConnectionPool(dbName) finds the new pool.
			fireContentChangedEvent(ConnectionPoolManagerEvent.EVENTTYPE_POOLADDED, "A pool has been added.", dbName);
			return true;
		} catch (SQLException e) {
			logger.error("Cannot add connection pool !", e);
			return false;
		}
	}
	
	/**
	 * removes a connection pool known by the specified database name. This method will
	 * return false if the database name is not one of this manager.
	 * @param dbName The database name to search for.
	 * @param shutdown not used, the pool is always shut down before removal.
	 * @return true if the pool has been removed, false otherwise. Explanation will be given
	 * in the logs.
	 */
	public synchronized boolean removeConnectionPool(String dbName, boolean shutdown) {
		// Unknown names return false with no event; the shutdown flag is ignored and the pool is
		// always shut down.
		if (!connectionPools.keySet().contains(dbName)) {
			logger.error("Unknown database name " + dbName + ". Cannot remove it.");
			return false;
		}
		/**
		 * first shutdown the pool before removing it.
		 */
		ConnectionPool pool = connectionPools.get(dbName);
		// A failed shutdown does not stop removal: the pool leaves the map and the removal event
		// fires anyway.
		if (!pool.shutdown()) {
			logger.warn("Impossible to shutdown the pool associated with database : " + dbName);
		}
		connectionPools.remove(dbName);
		fireContentChangedEvent(ConnectionPoolManagerEvent.EVENTTYPE_POOLREMOVED, "A pool has been removed.", dbName);
		return true;
	}
	
	/**
	 * finds the pool in the represented by the specified database name.
	 * @param dbName The database name to search for.
	 * @return An instance of the ConnectionPool object or null if not found.
	 */
	public synchronized ConnectionPool getConnectionPool(String dbName) {
		// An absent name returns null and logs an error; callers must check for null before using
		// the pool.
		if (!connectionPools.keySet().contains(dbName)) {
			logger.error("Cannot find pool for database : " + dbName);
			return null;
		}
		
		ConnectionPool pool = connectionPools.get(dbName);
		// Reached only if a null value was stored under an existing key; addConnectionPool never
		// stores one.
		if (pool == null) {
			logger.warn("Pool is null for " + dbName);
		}
		return pool;
	}
	
	/**
	 * Returns the list of defined database names.
	 * @return Vector of defined databases names
	 */
	public synchronized Vector<String> getDatabaseNames() {
		// Builds a new Vector, so callers may change the returned list without touching the
		// manager's map.
		Object[] noms = connectionPools.keySet().toArray();
		Vector<String> liste = new Vector<String>();
		for (int cpt=0; cpt < noms.length; cpt++) {
			liste.addElement((String)noms[cpt]);
		}
		return liste;
	}
	
	/**
	 * returns the list of defined connection pool.
	 * @return Collection of ConnectionPool defined
	 */
	public Collection<ConnectionPool> getConnectionPools() {
		// Returns the map's live values view: it reflects later additions and removals, and
		// removing from it removes pools.
		return connectionPools.values();
	}
	
	/**
	 * returns the singleton instance of this class.
	 * 
	 * @return instance ConnectionPoolManager - The singleton
	 */
	public static ConnectionPoolManager getInstance() {
		// Lazy creation under the class lock, so concurrent first calls still create one instance
		// only.
		synchronized(ConnectionPoolManager.class) {
			if (instance == null) {
				instance = new ConnectionPoolManager();
			}
		}
		
		return instance;
	}
	
	/**
	 * adds a listener to the connection pool manager.
	 * @param listener
	 */
	public synchronized void addConnectionPoolManagerEventListener(
			ConnectionPoolManagerEventListener listener) {
		// Duplicate registrations are ignored, so each listener is notified at most once per
		// event.
		if (!ConnectionPoolManagerEventListenerList.contains(listener)) {
			ConnectionPoolManagerEventListenerList.addElement(listener);
		}
	}
	
	/**
	 * removes a listener from the connection pool manager.
	 * @param listener
	 */
	public synchronized void removeConnectionPoolManagerEventListener(
			ConnectionPoolManagerEventListener listener) {
		if (ConnectionPoolManagerEventListenerList.contains(listener)) {
			ConnectionPoolManagerEventListenerList.removeElement(listener);
		}
	}
	
	/**
	 * fire an event when the content of the pool list changed.
	 * @param eventType
	 * @param message
	 * @param dbName
	 */
	protected synchronized void fireContentChangedEvent(int eventType, String message, String dbName)
	{
		ConnectionPoolManagerEvent event = new ConnectionPoolManagerEvent(eventType, message, dbName);
		
        // Listeners run on the caller's thread while this manager's lock is held; an exception
        // from one stops the rest.
        for(int cpt=0; cpt < ConnectionPoolManagerEventListenerList.size(); cpt++) {
			ConnectionPoolManagerEventListener currentListener = ConnectionPoolManagerEventListenerList.elementAt(cpt);
			currentListener.contentChanged(event);
		}
	}
	
	/**
	 * Unlike fireContentChangedEvent this and the following fire methods are not synchronized; the
	 * index loop reads the Vector one element at a time.
	 */
	public void fireCreateTableEvent(String dbName, String tableName) {
		ConnectionPoolManagerEvent event = new ConnectionPoolManagerEvent(ConnectionPoolManagerEvent.EVENTTYPE_CREATETABLE, 
				"Table has been created : " + tableName, dbName, tableName);

		for(int cpt=0; cpt < ConnectionPoolManagerEventListenerList.size(); cpt++) {
			ConnectionPoolManagerEventListener currentListener = ConnectionPoolManagerEventListenerList.elementAt(cpt);
			currentListener.contentChanged(event);
		} // boucle sur les listener
	}
	
	public void fireDropTableEvent(String dbName, String tableName) {
		ConnectionPoolManagerEvent event = new ConnectionPoolManagerEvent(ConnectionPoolManagerEvent.EVENTTYPE_DROPTABLE, 
				"Table has been dropped : " + tableName, dbName, tableName);

		for(int cpt=0; cpt < ConnectionPoolManagerEventListenerList.size(); cpt++) {
			ConnectionPoolManagerEventListener currentListener = ConnectionPoolManagerEventListenerList.elementAt(cpt);
			currentListener.contentChanged(event);
		} // boucle sur les listener
	}
	
	public void fireCreateProcEvent(String dbName, String procName) {
		ConnectionPoolManagerEvent event = new ConnectionPoolManagerEvent(ConnectionPoolManagerEvent.EVENTTYPE_CREATEPROC, 
				"Creation of stored proc : " + procName, dbName, procName);

		for(int cpt=0; cpt < ConnectionPoolManagerEventListenerList.size(); cpt++) {
			ConnectionPoolManagerEventListener currentListener = ConnectionPoolManagerEventListenerList.elementAt(cpt);
			currentListener.contentChanged(event);
		} // boucle sur les listener
	}
	
	public void fireDropProcEvent(String dbName, String procName) {
		ConnectionPoolManagerEvent event = new ConnectionPoolManagerEvent(ConnectionPoolManagerEvent.EVENTTYPE_DROPPROC, 
				"Stored proc has been dropped : " + procName, dbName, procName);

		for(int cpt=0; cpt < ConnectionPoolManagerEventListenerList.size(); cpt++) {
			ConnectionPoolManagerEventListener currentListener = ConnectionPoolManagerEventListenerList.elementAt(cpt);
			currentListener.contentChanged(event);
		} // boucle sur les listener
	}
	
	public void fireCreateViewEvent(String dbName, String viewName) {
		ConnectionPoolManagerEvent event = new ConnectionPoolManagerEvent(ConnectionPoolManagerEvent.EVENTTYPE_CREATEVIEW, 
				"View has been created : " + viewName, dbName, viewName);

		for(int cpt=0; cpt < ConnectionPoolManagerEventListenerList.size(); cpt++) {
			ConnectionPoolManagerEventListener currentListener = ConnectionPoolManagerEventListenerList.elementAt(cpt);
			currentListener.contentChanged(event);
		} // boucle sur les listener
	}
	
	public void fireDropViewEvent(String dbName, String viewName) {
		ConnectionPoolManagerEvent event = new ConnectionPoolManagerEvent(ConnectionPoolManagerEvent.EVENTTYPE_DROPVIEW, 
				"View has been dropped : " + viewName, dbName, viewName);

		for(int cpt=0; cpt < ConnectionPoolManagerEventListenerList.size(); cpt++) {
			ConnectionPoolManagerEventListener currentListener = ConnectionPoolManagerEventListenerList.elementAt(cpt);
			currentListener.contentChanged(event);
		} // boucle sur les listener
	}
	
	/**
	 * this hashmaps contains all the connection pool managed by this class.
	 * the hashmap has string keys representing the database names.
	 */
	protected HashMap<String, ConnectionPool> connectionPools = new HashMap<String, ConnectionPool>();
	
	/**
	 * this variable maintains the instance of the pool manager.
	 */
	protected static ConnectionPoolManager instance = null;
	
	/**
	 * the list of connection pool manager event listener.
	 */
	protected Vector<ConnectionPoolManagerEventListener> ConnectionPoolManagerEventListenerList = new Vector<ConnectionPoolManagerEventListener>();
	
}
