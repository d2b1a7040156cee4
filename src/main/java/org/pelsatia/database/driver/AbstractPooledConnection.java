package org.pelsatia.database.driver;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Map;

import javax.sql.ConnectionEventListener;

/**
 * This interface is for any pooled connection classes. It defines all methods to be able
 * to use correctly a connection into the connection pool. This interface is abstact and
 * independant of the database.
 * 
 */
public interface AbstractPooledConnection extends javax.sql.PooledConnection {

    Connection getConnection() throws SQLException;

    void close() throws SQLException;

    void clearWarnings() throws SQLException;

    void commit() throws SQLException;

    Statement createStatement() throws SQLException;

    Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException;

    boolean getAutoCommit() throws SQLException;

    String getCatalog() throws SQLException;

    DatabaseMetaData getMetaData() throws SQLException;

    int getTransactionIsolation() throws SQLException;

    Map<String, Class<?>> getTypeMap() throws SQLException;

    SQLWarning getWarnings() throws SQLException;

    boolean isClosed() throws SQLException;

    boolean isReadOnly() throws SQLException;

    String nativeSQL(String sql) throws SQLException;

    CallableStatement prepareCall(String sql) throws SQLException;

    CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException;

    PreparedStatement prepareStatement(String sql) throws SQLException;

    PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException;

    void rollback() throws SQLException;

    /**
     * The method name is spelled setAutoCommint; implementations and callers must use that exact
     * name.
     */
    void setAutoCommint(boolean autoCommit) throws SQLException;

    void setCatalog(String catalog) throws SQLException;

    void setReadOnly(boolean readOnly) throws SQLException;

    void setTransactionIsolation(int level) throws SQLException;

    void setTypeMap(Map<String, Class<?>> map) throws SQLException;

	/**
	 * Sets the SQL code for stored procedure get text list query.
	 * @param sqlQuery
	 */
	void setStoredProcedureTextSQLQuery(String sqlQuery);

	/**
	 * Get the SQL query to get the text content of the specified stored procedure.
	 */
	String getStoredProcedureTextSQLQuery();

    void addConnectionEventListener(ConnectionEventListener connectionEventListener);

    void removeConnectionEventListener(ConnectionEventListener connectionEventListener);
}
