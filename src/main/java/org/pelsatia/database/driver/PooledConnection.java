/*
 * Wraps one JDBC Connection and forwards each call to it. When useSqlHistoryCache is set, every
 * statement factory method wraps the driver's statement in a class from the cache package, giving
 * prepared and callable wrappers the SQL text as well; otherwise the driver's statement is
 * returned unchanged. Connection event listeners are kept in registration order without
 * duplicates, and close() notifies them whether the driver close succeeds or fails.
 */
package org.pelsatia.database.driver;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Map;
import java.util.Vector;

import javax.sql.StatementEventListener;

public class PooledConnection implements AbstractPooledConnection {

	public PooledConnection(Connection theConnection) {
		// The connection must be non-null: getConnection is the only method that checks, and the
		// forwarding methods would throw NullPointerException.
		this.connection = theConnection;
	}
	
	@Override
	public void close() throws SQLException {
		try {
			// On failure the listeners still get connectionClosed, but the event carries the
			// SQLException, which is then rethrown so the caller sees it too.
			connection.close();
			this.fireConnectionClosed(new javax.sql.ConnectionEvent(this));
		} catch (SQLException sqle) {
			this.fireConnectionClosed(new javax.sql.ConnectionEvent(this, sqle));
			throw sqle;
		}
	}

	@Override
	public void clearWarnings() throws SQLException {
		connection.clearWarnings();
	}

	@Override
	public void commit() throws SQLException {
		connection.commit();
	}

	@Override
	public Statement createStatement() throws SQLException {
		// The flag is read on each call, so switching it affects only statements created
		// afterwards; the driver builds the statement first, so its errors surface before any
		// wrapping.
		if (useSqlHistoryCache) {
			return new org.pelsatia.database.driver.cache.CachedStatement(connection.createStatement());
		} else {
			return connection.createStatement();
		}
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		if (useSqlHistoryCache) {
			return new org.pelsatia.database.driver.cache.CachedStatement(connection.createStatement(resultSetType, resultSetConcurrency));
		} else {
			return connection.createStatement(resultSetType, resultSetConcurrency);
		}
	}

	public Statement createStatement(int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		if (useSqlHistoryCache) {
			return new org.pelsatia.database.driver.cache.CachedStatement(connection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability));
		} else {
			return connection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
		}
	}

	@Override
	public String nativeSQL(String sql) throws SQLException {
		return connection.nativeSQL(sql);
	}

	@Override
	public CallableStatement prepareCall(String sql) throws SQLException {
		if (useSqlHistoryCache) {
			// Callable and prepared wrappers receive the SQL text along with the driver's
			// statement, while plain statements get only the statement because they carry no SQL
			// until executed.
			return new org.pelsatia.database.driver.cache.CachedCallableStatement(sql, connection.prepareCall(sql));
		} else {
			return connection.prepareCall(sql);
		}
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		if (useSqlHistoryCache) {
			return new org.pelsatia.database.driver.cache.CachedCallableStatement(sql, connection.prepareCall(sql, resultSetType, resultSetConcurrency));
		} else {
			return connection.prepareCall(sql, resultSetType, resultSetConcurrency);
		}
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultTypeHoldability) throws SQLException {
		if (useSqlHistoryCache) {
			return new org.pelsatia.database.driver.cache.CachedCallableStatement(sql, connection.prepareCall(sql, resultSetType, resultSetConcurrency, resultTypeHoldability));
		} else {
			return connection.prepareCall(sql, resultSetType, resultSetConcurrency, resultTypeHoldability);
		}
	}

	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		if (useSqlHistoryCache) {
			return new org.pelsatia.database.driver.cache.CachedPreparedStatement(sql, connection.prepareStatement(sql));
		} else {
			return connection.prepareStatement(sql);
		}
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		if (useSqlHistoryCache) {
			return new org.pelsatia.database.driver.cache.CachedPreparedStatement(sql, connection.prepareStatement(sql, resultSetType, resultSetConcurrency));
		} else {
			return connection.prepareStatement(sql, resultSetType, resultSetConcurrency);
		}
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultTypeHoldability) throws SQLException {
		if (useSqlHistoryCache) {
			return new org.pelsatia.database.driver.cache.CachedPreparedStatement(sql, connection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultTypeHoldability));
		} else {
			return connection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultTypeHoldability);
		}
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		if (useSqlHistoryCache) {
			return new org.pelsatia.database.driver.cache.CachedPreparedStatement(sql, connection.prepareStatement(sql, autoGeneratedKeys));
		} else {
			return connection.prepareStatement(sql, autoGeneratedKeys);
		}
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		if (useSqlHistoryCache) {
			return new org.pelsatia.database.driver.cache.CachedPreparedStatement(sql, connection.prepareStatement(sql, columnIndexes));
		} else {
			return connection.prepareStatement(sql, columnIndexes);
		}
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		if (useSqlHistoryCache) {
			return new org.pelsatia.database.driver.cache.CachedPreparedStatement(sql, connection.prepareStatement(sql, columnNames));
		} else {
			return connection.prepareStatement(sql, columnNames);
		}
	}

	@Override
	public void rollback() throws SQLException {
		connection.rollback();
	}

	@Override
	public void addConnectionEventListener(javax.sql.ConnectionEventListener listener) {
		// A repeat registration is ignored, judged by equals, so each listener gets every event
		// once.
		if (!connectionEventListenerList.contains(listener)) {
			connectionEventListenerList.add(listener);
		}
	}

	@Override
	public void removeConnectionEventListener(javax.sql.ConnectionEventListener listener) {
		// Removing a listener that was never added does nothing.
		connectionEventListenerList.remove(listener);
	}

	@Override 
	public Connection getConnection() throws SQLException {
		// A null wrapped connection is reported as SQLException instead of handing null to the
		// caller.
		if (connection == null) {
			throw new SQLException("Connection is null in PooledConnection !");
		}
		
		return connection;
	}

	@Override
	public boolean getAutoCommit() throws SQLException {
		return connection.getAutoCommit();
	}

	@Override
	public String getCatalog() throws SQLException {
		return connection.getCatalog();
	}

	@Override
	public void setCatalog(String catalog) throws SQLException {
		connection.setCatalog(catalog);
	}

	@Override
	public DatabaseMetaData getMetaData() throws SQLException {
		return connection.getMetaData();
	}

	@Override
	public int getTransactionIsolation() throws SQLException {
		return connection.getTransactionIsolation();
	}

	@Override
	public void setTransactionIsolation(int transactionIsolation) throws SQLException {
		connection.setTransactionIsolation(transactionIsolation);
	}

	@Override
	public Map<String, Class<?>> getTypeMap() throws SQLException {
		return connection.getTypeMap();
	}

	@Override
	public void setTypeMap(Map myTypeMap) throws SQLException {
		connection.setTypeMap(myTypeMap);
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		return connection.getWarnings();
	}

	@Override
	public boolean isClosed() throws SQLException {
		return connection.isClosed();
	}

	@Override
	public boolean isReadOnly() throws SQLException {
		return connection.isReadOnly();
	}

	@Override
	public void setReadOnly(boolean readOnly) throws SQLException {
		connection.setReadOnly(readOnly);
	}

	@Override
	public void setAutoCommint(boolean autoCommit) throws SQLException {
		connection.setAutoCommit(autoCommit);
	}
	
	protected void fireConnectionClosed(javax.sql.ConnectionEvent event) {
		
		Vector<javax.sql.ConnectionEventListener> list;
		synchronized (this) {
			if (connectionEventListenerList == null) {
				return; 
			}
			
			// The clone is taken under the lock and walked outside it, so a listener that adds or
			// removes listeners during dispatch changes only later events; an exception from one
			// listener stops the ones after it.
			list = (Vector<javax.sql.ConnectionEventListener>)connectionEventListenerList.clone(); 
		}

		for (int i = 0; i < list.size(); i++) {
			list.get(i).connectionClosed(event); 
		}
	}

	protected void fireConnectionErrorOccurred(javax.sql.ConnectionEvent event) {	
		
		Vector<javax.sql.ConnectionEventListener> list;
		synchronized (this) {
			if (connectionEventListenerList == null) {
				return;  
			}
			
			// Same snapshot dispatch as fireConnectionClosed, calling connectionErrorOccurred
			// instead.
			list = (Vector<javax.sql.ConnectionEventListener>)connectionEventListenerList.clone(); 
		}
		
		for (int i = 0; i < list.size(); i++) {
			list.get(i).connectionErrorOccurred(event); 
		}
	}
	
	@Override
	public String getStoredProcedureTextSQLQuery() {
		return this.storedProcedureTextSQLQuery;
	}

	@Override
	public void setStoredProcedureTextSQLQuery(String storedProcedureTextSQLQuery) {
		// DefaultPooledConnectionFactory calls this right after construction, and only when its
		// own query is non-null.
		this.storedProcedureTextSQLQuery = storedProcedureTextSQLQuery;
	}
	
	public boolean isUseSqlHistoryCache() {
		return useSqlHistoryCache;
	}

	public void setUseSqlHistoryCache(boolean useSqlHistoryCache) {
		// Defaults to false, meaning plain driver statements; the setting belongs to this
		// connection alone.
		this.useSqlHistoryCache = useSqlHistoryCache;
	}

	@Override
	public void addStatementEventListener(StatementEventListener listener) { 
		// Uses the same duplicate rule as the connection listeners.
		if (!statementEventListenerList.contains(listener)) {
			statementEventListenerList.add(listener);
		}
	}

	@Override
	public void removeStatementEventListener(StatementEventListener listener) {
		statementEventListenerList.remove(listener);
	}
	
	
	
	/**
	 * Notification follows this list's order, which is the order of registration.
	 */
	protected Vector<javax.sql.ConnectionEventListener> connectionEventListenerList = new Vector<javax.sql.ConnectionEventListener>();
	protected Vector<javax.sql.StatementEventListener> statementEventListenerList = new Vector<javax.sql.StatementEventListener>();
	/**
	 * The driver connection every method forwards to; close() closes it.
	 */
	protected Connection connection;
	protected String storedProcedureTextSQLQuery;
	protected boolean useSqlHistoryCache = false;
}
