/*
 * Builds JDBC connections through DriverManager and wraps each in a PooledConnection, with
 * subclasses supplying the URL and the default driver class name. The login timeout, connection
 * properties and stored-procedure text query are read on every connection request, so changing
 * them affects only connections made afterwards. The boolean constructors decide whether
 * Class.forName runs at construction, while setDriverClass always loads the new class.
 */
package org.pelsatia.database.driver;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Logger;

public abstract class DefaultPooledConnectionFactory implements PooledConnectionFactory {

	protected static Logger logger = Logger.getLogger("org.pelsatia.database.driver");
	
	public DefaultPooledConnectionFactory() {
		// getDefaultDriverClass runs inside the superclass constructor, before the subclass's own
		// field initializers, so its result must not rely on subclass instance fields; the driver
		// is not loaded here.
		driverClass = getDefaultDriverClass();
	}
	
	public DefaultPooledConnectionFactory(boolean loadDriver) {
		driverClass = getDefaultDriverClass();
		if (loadDriver) {
			loadDriver();
		}
	}

	public DefaultPooledConnectionFactory(String driverClass) {
		this.driverClass = driverClass;
	}
	
	public DefaultPooledConnectionFactory(String driverClass, boolean loadDriver) {
		this.driverClass = driverClass;
		if (loadDriver) {
			loadDriver();
		}
	}
	
	@Override
	public void setDriverClass(String driverClass) {
		this.driverClass = driverClass;
		// The false return of loadDriver is discarded, so a missing class only shows up in the
		// log.
		this.loadDriver();
	}

	@Override
	public String getUser() {
		return user;
	}

	@Override
	public void setUser(String user) {
		this.user = user;
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String getDatabase() {
		return database;
	}

	@Override
	public void setDatabase(String database) {
		this.database = database;
	}
	
	@Override
	public String getDriverClass() {
		return driverClass;
	}
	
	@Override
	public javax.sql.PooledConnection getPooledConnection(String user, String password) throws SQLException {
		logger.debug("Connecting to URL : " + getUrl());

		// DriverManager's login timeout is a static JVM-wide value, so each request resets it for
		// every DriverManager connection, not just this factory's.
		DriverManager.setLoginTimeout(this.loginTimeout);
		// the given user and password take the place of the stored ones
		Properties properties = new Properties();
		// Copying into a fresh Properties keeps overrides local: with stored user "a" and argument
		// "b", this connection logs in as "b" while connectionProperties still holds "a"; a null
		// argument keeps the stored value.
		properties.putAll(this.connectionProperties);
		if (user != null) {
			properties.setProperty("user", user);
		}
		if (password != null) {
			properties.setProperty("password", password);
		}
		Connection con = DriverManager.getConnection(getUrl(), properties);
		if (con == null) {
			return null;
		}
		
		PooledConnection pcon = new PooledConnection(con);
		// A null query is not copied, so the new connection keeps its own null.
		if (this.storedProcedureTextSQLQuery != null) {
			pcon.setStoredProcedureTextSQLQuery(this.storedProcedureTextSQLQuery);
		}
		
		return pcon;
	}

	@Override
	public javax.sql.PooledConnection getPooledConnection() throws SQLException {
		try {
			logger.debug("Connecting to URL : " + getUrl());

			DriverManager.setLoginTimeout(this.loginTimeout);
			// The stored properties are passed as they are, so credentials come only from
			// connectionProperties or from the URL the subclass builds.
			Connection con = DriverManager.getConnection(getUrl(), this.connectionProperties);
			if (con == null) {
				return null;
			}
			
			PooledConnection pcon = new PooledConnection(con);
			if (this.storedProcedureTextSQLQuery != null) {
				pcon.setStoredProcedureTextSQLQuery(this.storedProcedureTextSQLQuery);
			}
			
			return pcon;
		} catch (Exception ex) {
			// Any failure, SQLException included, becomes a new SQLException carrying only the
			// message, so SQL state, vendor code and cause are lost.
			throw new SQLException(ex.getMessage());
		}
	}
	
	/**
	 * Method used to load the driver class of this DefaultPooledConnectionFactory. 
	 * @return true if the driver is successfully loaded, false otherwise.
	 */
	protected boolean loadDriver() {
		boolean ok = true;
		try {
			// Only ClassNotFoundException is caught; a null driverClass gives NullPointerException
			// and driver initializer errors propagate.
			Class.forName(driverClass);
		} catch (ClassNotFoundException cnfe) {
			logger.error("Cannot find the driver in classpath. Let's try a second chance with dynamic loading!");
			ok = false;
		}
		return ok;
	}
	
	/**
	 * @return the url formatted with parameters
	 */
	public abstract String getUrl();
	
	/**
	 * @return the driver class name to be loaded by default.
	 */
	public abstract String getDefaultDriverClass();
	
	@Override
	public int getLoginTimeout() {
		return this.loginTimeout;
	}
	
	@Override
	public void setLoginTimeout(int loginTimeout) {
		this.loginTimeout = loginTimeout;
	}

	@Override
	public Properties getConnectionProperties() {
		// The live object is returned, so a caller's edits reach every later connection.
		return connectionProperties;
	}
	
	@Override
	public void setConnectionProperties(Properties connectionProperties) {
		// Merges rather than replaces: {user=a, ssl=true} merged with {user=b} gives {user=b,
		// ssl=true}; keys cannot be removed this way, and a null argument throws
		// NullPointerException.
		for (Object key: connectionProperties.keySet()) {
			if (this.connectionProperties.get(key) != null) {
				this.connectionProperties.remove(key);
			}
			this.connectionProperties.put(key, connectionProperties.get(key));
		}	
	}

	@Override
	public String getStoredProcedureTextSQLQuery() {
		return storedProcedureTextSQLQuery;
	}

	@Override
	public void setStoredProcedureTextSQLQuery(String storedProcedureTextSQLQuery) {
		this.storedProcedureTextSQLQuery = storedProcedureTextSQLQuery;
	}

	@Override
	public String getViewTextSQLQuery() {
		return viewTextSQLQuery;
	}

	@Override
	public void setViewTextSQLQuery(String viewTextSQLQuery) {
		this.viewTextSQLQuery = viewTextSQLQuery;
	}

	@Override
	public String getAutoExecSQLQuery() {
		return autoExecSQLQuery;
	}

	@Override
	public void setAutoExecSQLQuery(String autoExecSQLQuery) {
		this.autoExecSQLQuery = autoExecSQLQuery;
	}

	@Override
	public void setLogWriter(PrintWriter logWriter) {
		this.logWriter = logWriter;
	}

	@Override
	public PrintWriter getLogWriter() {
		return logWriter;
	}
	
	private PrintWriter logWriter = null;
	/**
	 * JDBC login timeout in seconds, handed to DriverManager before each connection.
	 */
	protected int loginTimeout=1000;
	private String storedProcedureTextSQLQuery = null;
	/**
	 * Only stored and returned; unlike the stored-procedure query, neither this nor
	 * autoExecSQLQuery is copied onto new connections.
	 */
	private String viewTextSQLQuery = null;
	private String autoExecSQLQuery = null;
	
	protected Properties connectionProperties = new Properties();
	protected String hostname;
	protected String user;
	protected String password;
	protected String database;
	protected String driverClass;
}
