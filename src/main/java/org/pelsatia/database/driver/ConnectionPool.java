package org.pelsatia.database.driver;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;

import org.apache.log4j.Logger;

/**
 * This class represent a ConnectionPool. Lock and unlock functions are synchronized to
 * avoid register and unregister connexion while you are using them.
 * 
 * 
 * 
 * This class is not driver specific
 * 
 */
public class ConnectionPool implements AbstractConnectionPool, ConnectionEventListener {

	protected static Logger logger = Logger.getLogger("org.pelsatia.database.driver");
	/**
	 * list of locked connexions. You MUST AT ALL COSTvalidate or rollback your uncommited
	 * transactions !
	 */
	private Vector<PooledConnection> lockedConnections = new Vector<PooledConnection>();
	/**
	 * list of free connexions.
	 */
	private Deque<PooledConnection> freeConnections = new ArrayDeque<PooledConnection>();
	/**
	 * maximum connections in pool
	 */
	private int maxConnections = 5;
	/**
	 * minimum free connections in pool
	 */
	private int minFreeConnections = 1;
	/**
	 * for connections information
	 */
	private PooledConnectionFactory pooledConnectionFactory;
	/**
	 * HashMap to get quickly a list of SQL type with it's java type ID associated.
	 */
	private HashMap<Integer, LinkedList<String>> sqlTypes = new HashMap<Integer, LinkedList<String>>();
	/**
	 * SQL code to execute each time a connection is created.
	 */
	private String sqlToAutoExec = null;
	/**
	 * Activate or not the SqlHistoryCache for all active connections in the pool.
	 */
	private boolean useSqlHistoryCache = false;
	/**
	 * A timeout (in seconds) for requested connections if none is available.
	 */
	private int lockTimeout = 20;

	/**
	 * Create a ConnectionPool. Default : at most 5 connections and at least one free
	 * connection kept in the pool.
	 * 
	 * @param factory
	 *        the factory to use to create the poolable connections.
	 */
	public ConnectionPool(PooledConnectionFactory factory) throws SQLException {
		pooledConnectionFactory = factory;
		sqlToAutoExec = factory.getAutoExecSQLQuery();

		// Connections must exist before loadSQLTypes, which locks one to read the metadata;
		// swapping these two calls would make type loading fail.
		if (!this.createConnections()) {
			throw new SQLException("Unable to create connections at connection pool init.");
		}

		if (!this.loadSQLTypes()) {
			throw new SQLException("Unable to load SQL types !");
		}
	}

	/**
	 * Closes all connections of the pool.
	 */
	@Override
	public void finalize() {
		shutdown();
	}

	/**
	 * Locks a connection for used, removes it from the
	 * freeConnections stack, adding it to lockedConnections.
	 * If no free connection can be found, null is returned.
	 * @return a connection or null
	 */
	@Override
	synchronized public PooledConnection lockConnection() {
		if (freeConnections.isEmpty()) {
			return null;
		} else {
			// The free list is used as a stack, so the most recently freed connection is handed
			// out first.
			PooledConnection pcon = freeConnections.pop();
			lockedConnections.addElement(pcon);
			// Refills the free stack straight away, so a lock usually leaves minFreeConnections
			// plus one free connections behind.
			createConnections(false);
			pcon.setUseSqlHistoryCache(this.useSqlHistoryCache);
			return pcon;
		}
	}

	/**
	 * Locks a connection for used, removes it from the freeConnections stack, adding it to lockedConnections. This method waits for a connection to be available for a specified
	 * timeout in the lockTimeout variable. If a timeout occurs, null is returned.
	 * 
	 * @return a connection or null if none is available before the timeout.
	 */
	public PooledConnection lockConnection(boolean wait) {
		// Not synchronized itself, so other threads can take connections between the one-second
		// polls.
		PooledConnection pcon = lockConnection();

		if (wait == false) {
			return pcon;
		} else {
			int elapsed = 0;
			while (pcon == null) {
				// lockTimeout counts one-second polls; with the default of 20 the wait lasts about
				// 20 seconds, and with zero or less only one try is made.
				if (elapsed >= this.lockTimeout) {
					logger.error("Timeout while locking connection.");
					return null;
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
					logger.error("Interrupted while locking connection with timeout.");
					return null;
				}
				elapsed++;

				pcon = lockConnection();
			}
		}

		return pcon;
	}

	/**
	 * Free a connection, removes it from the vector lockedConnections, adding it to freeConnections.
	 * @param con
	 */
	@Override
	synchronized public boolean freeConnection(PooledConnection con) {
		// A connection the pool did not lock, or one freed twice, is refused and false returned,
		// so it cannot land twice in the free stack.
		if (con != null && lockedConnections.contains(con)) {
			freeConnections.push(con);
			return lockedConnections.removeElement(con);
		}
		return false;
	}

	/**
	 * close and completely removes all free & locked connexions
	 * to cleanly shut down database connexions.
	 * @return false if a SQLException has occured, true else.
	 */
	@Override
	public boolean shutdown() {
		try {
			logger.debug("ConnectionPool shutdown or reset...");

			//free all free conections
			while (!freeConnections.isEmpty()) {
				PooledConnection pcon = freeConnections.pop();
				pcon.getConnection().close();
			}

			//and free all locked conections
			while (lockedConnections.size() > 0) {
				PooledConnection pcon = lockedConnections.firstElement();
				pcon.getConnection().close();
				lockedConnections.removeElement(pcon);
			}
			return true;
		} catch (SQLException sqle) {
			logger.error("Cannot shutdown connection pool.", sqle);
			return false;
		}
	}

	/**
	 * Create the connections for the pool. This is called upon ConnectionPool creation and
	 * when a connection is locked. If initialize is true, all existing connections are shut
	 * down first. While the total amount of connections is below maxConnections, connections
	 * are created while the amount of free connections does not exceed minFreeConnections.
	 * 
	 * @param initialize
	 * @return boolean indicamnt the success of the operation.
	 */
	@Override
	synchronized public boolean createConnections(boolean initialize) {
		try {
			//shutdown all connections if initialize is true
			if (initialize) {
				if (!this.shutdown()) {
					throw new SQLException("Cannot kill all connections !!!");
				}
			}

			//create conections if max is not reached
			PooledConnection con;
			if (freeConnections.size() + lockedConnections.size() < maxConnections) {
				//...and if the min of free connections is not reached, up to the max
				while (freeConnections.size() <= minFreeConnections && freeConnections.size() + lockedConnections.size() < maxConnections) {
					con =(PooledConnection) pooledConnectionFactory.getPooledConnection();
					if (con == null) {
						logger.error("Connection is null. Cannot create the connexion.");
						return false;
					}

					//check if an SQL needs to be executed automatically ?
					try {
						if (sqlToAutoExec != null && !"".equals(sqlToAutoExec)) {
							Statement stmt = con.createStatement();
							stmt.execute(sqlToAutoExec);
							stmt.close();
						}
					} catch (SQLException sqle) {
						logger.error("Cannot execute SQL automatically : " + sqlToAutoExec, sqle);
					}

					//register a connection listener
					con.addConnectionEventListener(this);

					//finally push the connection on stack
					freeConnections.push(con);
				}
			}
			return true;
		} catch (SQLException sqle) {
			logger.error("Cannot create connexions.", sqle);
			return false;
		}
	}

	/**
	 * Create the connections for the pool after shutting down the existing ones.
	 * This is called upon ConnectionPool creation.
	 */
	@Override
	public boolean createConnections() {
		return this.createConnections(true);
	}

	/**
	 * return the maximum number of connections opened in the pool.
	 */
	public int getMaxConnections() {
		return this.maxConnections;
	}

	/**
	 * setter for maxConnections
	 * @param max
	 */
	public void setMaxConnections(int max) {
		maxConnections = max;
	}

	/**
	 * gets the minimum amount of remaining free connections
	 * @return minFreeConnections
	 */
	public int getMinFreeConnections() {
		return minFreeConnections;
	}

	/**
	 * sets the minimum amount of remaining free connections
	 * @param minFreeCon the minFreeConnections.
	 */
	public void setMinFreeConnections(int minFreeCon) {
		minFreeConnections = minFreeCon;
	}

	/**
	 * return the factory of connections used by the pool.
	 */
	public PooledConnectionFactory getPooledConnectionFactory() {
		return this.pooledConnectionFactory;
	}

	/**
	 * setter for PooledConnectionFactory
	 * @param pcf
	 */
	@Override
	public void setPooledConnectionFactory(PooledConnectionFactory pcf) {
		pooledConnectionFactory = pcf;
	}

	/**
	 * Called when a pooled connection is closed. A locked connection is removed and replaced.
	 * @param event
	 */
	@Override
	public void connectionClosed(ConnectionEvent event) {
		logger.debug("A connection has been closed in pool.");
		PooledConnection pcon = (PooledConnection) event.getSource();
		// Only locked connections are handled; a free connection that closes stays in the free
		// stack.
		if (lockedConnections.contains(pcon)) {
			lockedConnections.removeElement(pcon);
			// Removal happens before the refill so the closed connection no longer counts toward
			// the total.
			if (!this.createConnections(false)) {
				logger.error("Impossible to replace a closed connection in pool.");
			}
		}
	}

	/**
	 * Called when an error occurs on a pooled connection. A locked connection is removed and replaced.
	 * @param event
	 */
	@Override
	public void connectionErrorOccurred(ConnectionEvent event) {
		logger.error("An error has occured on a connection in pool.");
		PooledConnection pcon = (PooledConnection) event.getSource();
		if (lockedConnections.contains(pcon)) {
			lockedConnections.removeElement(pcon);
			if (!this.createConnections(false)) {
				logger.error("Impossible to replace an errorious connection in pool.");
			}
		}
	}

	/**
	 * Returns true if there are some free connections in the pool.
	 */
	public boolean hasFreeConnection() {
		return !freeConnections.isEmpty();
	}

	/**
	 * Gets the java type ID associated to the particular SQL type. This is usefull if you want to know if java.sql.Types.TIMESTAMP can be mapped to a DATE type.
	 * @param sqlType
	 * @return the java type ID, or -10000 if the SQL type is unknown in this pool.
	 */
	@Override
	public int getJavaSQLType(String sqlType) {
		// Lookup is a linear, case-insensitive scan over every type name, in HashMap order, so a
		// name listed under two java types returns whichever comes first.
		Object[] allJavaTypes = this.sqlTypes.keySet().toArray();
		for (int cpt = 0; cpt < allJavaTypes.length; cpt++) {
			Integer javaTypeNum = (Integer) allJavaTypes[cpt];
			LinkedList<String> types = this.sqlTypes.get(javaTypeNum);
			for (int cptType = 0; cptType < types.size(); cptType++) {
				if (sqlType.equalsIgnoreCase(types.get(cptType))) {
					logger.debug("Java type found for " + sqlType + " = " + javaTypeNum);
					return javaTypeNum.intValue();
				}
			}
		}

		logger.warn("SQL Type : " + sqlType + " has not been found in that pool : " + this.pooledConnectionFactory.getDatabase());
		// -10000 is the "not found" value callers must test for.
		return -10000;
	}

	/**
	 * Get all SQL type name to which this java type may be copied.
	 * @param javaType
	 */
	@Override
	public LinkedList<String> getSQLTypes(int javaType) {
		// Returns null, not an empty list, for a java type the database did not report.
		return this.sqlTypes.get(new Integer(javaType));
	}

	/**
	 * Method to get every SQL type supported by the RDBMS.
	 */
	public LinkedList<String> getSQLTypes() {
		LinkedList<String> types = new LinkedList<String>();
		Collection<LinkedList<String>> values = this.sqlTypes.values();
		Iterator<LinkedList<String>> iter = values.iterator();
		while (iter.hasNext()) {
			types.addAll(iter.next());
		}

		return types;
	}

	/**
	 * Initialize the HashMap linking JavaType with List of SQLTypes.
	 * @return true if initialized correctly
	 */
	protected boolean loadSQLTypes() {
		//get a connection
		PooledConnection pcon = lockConnection();
		if (pcon == null) {
			logger.error("Cannot lock connection for loading SQL types !");
			return false;
		}

		boolean resultat = true;
		try {
			//get metadata
			ResultSet rs = pcon.getMetaData().getTypeInfo();

			//map each java type to its SQL type names
			this.sqlTypes.clear();
			logger.debug("Supporting the following types.");
			while (rs.next()) {
				String sqlType = rs.getString(1);
				int javaType = rs.getInt(2);
				logger.debug("Type : " + sqlType + " / " + javaType);
				Integer typeNum = new Integer(javaType);

				LinkedList<String> sqlTypesList = sqlTypes.get(typeNum);
				if (sqlTypesList == null) {
					sqlTypesList = new LinkedList<String>();
				} else {
					// The list is removed and put back under the same key; its entries are
					// unchanged apart from the added name.
					sqlTypes.remove(typeNum);
				}

				// Names reported twice for one java type are stored only once.
				if (!sqlTypesList.contains(sqlType)) {
					sqlTypesList.addLast(sqlType);
				}

				sqlTypes.put(typeNum, sqlTypesList);
			}
			rs.close();
		} catch (SQLException sqle) {
			logger.error("Cannot load SQL types.", sqle);
			resultat = false;
		} finally {
			//release.
			freeConnection(pcon);
		}

		return resultat;
	}

	/**
	 * Sets the SQL code to execute automatically each time a connection is created in the pool.
	 * @param sqlToAutoExec the sql Code to execute.
	 */
	public void setAutoexecSQLCode(String sqlToAutoExec) {
		this.sqlToAutoExec = sqlToAutoExec;
	}

	/**
	 * Enable or disable the sql command logger. If set to true a cache is filled
	 * to display the SQL statement executed in the connection.
	 *
	 * @param useSqlHistoryCache
	 * 		the useSqlHistoryCache to set
	 */
	public void setUseSqlHistoryCache(boolean useSqlHistoryCache) {
		this.useSqlHistoryCache = useSqlHistoryCache;

		// Only locked connections are updated now; free ones get the flag when lockConnection
		// hands them out.
		for (int cpt = 0; cpt < this.lockedConnections.size(); cpt++) {
			PooledConnection pcon = this.lockedConnections.get(cpt);
			pcon.setUseSqlHistoryCache(useSqlHistoryCache);
		}
	}

	/**
	 * Returnst true if the pool is logging the SQL history with the connections.
	 */
	public boolean isUseSqlHistoryCache() {
		return this.useSqlHistoryCache;
	}

	/**
	 * Returns the count of free connectin in the pool.
	 */
	public int getFreeConnectionCount() {
		return this.freeConnections.size();
	}

	/**
	 * Returns the count of used connection in the pool.
	 */
	public int getUsedConnectionCount() {
		return this.lockedConnections.size();
	}

	/**
	 * @return the lockTimeout
	 */
	public int getLockTimeout() {
		return this.lockTimeout;
	}

	/**
	 * @param lockTimeout
	 *        the lockTimeout to set in seconds.
	 */
	public void setLockTimeout(int lockTimeout) {
		this.lockTimeout = lockTimeout;
	}
}
