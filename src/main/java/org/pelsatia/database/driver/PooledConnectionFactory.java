package org.pelsatia.database.driver;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Properties;

/**
 * A factory of pooled connections for one database: it holds the connection parameters and the
 * SQL queries specific to the database, and creates the connections a ConnectionPool hands out.
 */
public interface PooledConnectionFactory {

	/**
	 * A new connection made with the user and password held by this factory.
	 */
	javax.sql.PooledConnection getPooledConnection() throws SQLException;

	/**
	 * A new connection made with the given credentials instead of the stored ones.
	 */
	javax.sql.PooledConnection getPooledConnection(String user, String password) throws SQLException;

	String getDatabase();

	void setDatabase(String database);

	String getDriverClass();

	void setDriverClass(String driverClass);

	String getUser();

	void setUser(String user);

	String getPassword();

	void setPassword(String password);

	int getLoginTimeout();

	void setLoginTimeout(int loginTimeout);

	/**
	 * Extra driver properties passed along when connections are created.
	 */
	Properties getConnectionProperties();

	void setConnectionProperties(Properties connectionProperties);

	/**
	 * @return the query giving the text of a stored procedure, its name given as $1.
	 */
	String getStoredProcedureTextSQLQuery();

	void setStoredProcedureTextSQLQuery(String storedProcedureTextSQLQuery);

	/**
	 * @return the query giving the text of a view, its name given as $1.
	 */
	String getViewTextSQLQuery();

	void setViewTextSQLQuery(String viewTextSQLQuery);

	/**
	 * The query that pairs with setAutoExecSQLQuery; it takes no $1 parameter.
	 */
	String getAutoExecSQLQuery();

	void setAutoExecSQLQuery(String autoExecSQLQuery);

	/**
	 * May throw SQLException, like the DataSource method of the same name.
	 */
	PrintWriter getLogWriter() throws SQLException;

	void setLogWriter(PrintWriter logWriter) throws SQLException;
}
