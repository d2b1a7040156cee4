package org.pelsatia.database.driver.cache;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * A statement that records each SQL it executes in the SQLCache, then lets the wrapped statement
 * of the driver execute it.
 */
public class CachedStatement implements Statement {

	protected Statement statement;

	public CachedStatement(Statement statement) {
		this.statement = statement;
	}

	/**
	 * Puts the SQL into the SQLCache, where its listeners hear of it.
	 */
	protected void cache(String sql) {
		SQLCache.getInstance().putSqlQuery(sql);
	}

	@Override
	public <T> T unwrap(Class<T> arg0) throws SQLException {
		return statement.unwrap(arg0);
	}

	@Override
	public boolean execute(String sql) throws SQLException {
		cache(sql);
		return statement.execute(sql);
	}

	@Override
	public boolean execute(String sql, int arg1) throws SQLException {
		cache(sql);
		return statement.execute(sql, arg1);
	}

	@Override
	public boolean execute(String sql, int[] arg1) throws SQLException {
		cache(sql);
		return statement.execute(sql, arg1);
	}

	@Override
	public boolean execute(String sql, String[] arg1) throws SQLException {
		cache(sql);
		return statement.execute(sql, arg1);
	}

	@Override
	public boolean getMoreResults() throws SQLException {
		return statement.getMoreResults();
	}

	@Override
	public boolean getMoreResults(int arg0) throws SQLException {
		return statement.getMoreResults(arg0);
	}

	@Override
	public boolean isCloseOnCompletion() throws SQLException {
		return statement.isCloseOnCompletion();
	}

	@Override
	public boolean isClosed() throws SQLException {
		return statement.isClosed();
	}

	@Override
	public boolean isPoolable() throws SQLException {
		return statement.isPoolable();
	}

	@Override
	public boolean isWrapperFor(Class<?> arg0) throws SQLException {
		return statement.isWrapperFor(arg0);
	}

	@Override
	public int executeUpdate(String sql) throws SQLException {
		cache(sql);
		return statement.executeUpdate(sql);
	}

	@Override
	public int executeUpdate(String sql, int arg1) throws SQLException {
		cache(sql);
		return statement.executeUpdate(sql, arg1);
	}

	@Override
	public int executeUpdate(String sql, int[] arg1) throws SQLException {
		cache(sql);
		return statement.executeUpdate(sql, arg1);
	}

	@Override
	public int executeUpdate(String sql, String[] arg1) throws SQLException {
		cache(sql);
		return statement.executeUpdate(sql, arg1);
	}

	@Override
	public int getFetchDirection() throws SQLException {
		return statement.getFetchDirection();
	}

	@Override
	public int getFetchSize() throws SQLException {
		return statement.getFetchSize();
	}

	@Override
	public int getMaxFieldSize() throws SQLException {
		return statement.getMaxFieldSize();
	}

	@Override
	public int getMaxRows() throws SQLException {
		return statement.getMaxRows();
	}

	@Override
	public int getQueryTimeout() throws SQLException {
		return statement.getQueryTimeout();
	}

	@Override
	public int getResultSetConcurrency() throws SQLException {
		return statement.getResultSetConcurrency();
	}

	@Override
	public int getResultSetHoldability() throws SQLException {
		return statement.getResultSetHoldability();
	}

	@Override
	public int getResultSetType() throws SQLException {
		return statement.getResultSetType();
	}

	@Override
	public int getUpdateCount() throws SQLException {
		return statement.getUpdateCount();
	}

	@Override
	public int[] executeBatch() throws SQLException {
		return statement.executeBatch();
	}

	@Override
	public Connection getConnection() throws SQLException {
		return statement.getConnection();
	}

	@Override
	public ResultSet executeQuery(String sql) throws SQLException {
		cache(sql);
		return statement.executeQuery(sql);
	}

	@Override
	public ResultSet getGeneratedKeys() throws SQLException {
		return statement.getGeneratedKeys();
	}

	@Override
	public ResultSet getResultSet() throws SQLException {
		return statement.getResultSet();
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		return statement.getWarnings();
	}

	@Override
	public void addBatch(String sql) throws SQLException {
		cache(sql);
		statement.addBatch(sql);
	}

	@Override
	public void cancel() throws SQLException {
		statement.cancel();
	}

	@Override
	public void clearBatch() throws SQLException {
		statement.clearBatch();
	}

	@Override
	public void clearWarnings() throws SQLException {
		statement.clearWarnings();
	}

	@Override
	public void close() throws SQLException {
		statement.close();
	}

	@Override
	public void closeOnCompletion() throws SQLException {
		statement.closeOnCompletion();
	}

	@Override
	public void setCursorName(String arg0) throws SQLException {
		statement.setCursorName(arg0);
	}

	@Override
	public void setEscapeProcessing(boolean arg0) throws SQLException {
		statement.setEscapeProcessing(arg0);
	}

	@Override
	public void setFetchDirection(int arg0) throws SQLException {
		statement.setFetchDirection(arg0);
	}

	@Override
	public void setFetchSize(int arg0) throws SQLException {
		statement.setFetchSize(arg0);
	}

	@Override
	public void setMaxFieldSize(int arg0) throws SQLException {
		statement.setMaxFieldSize(arg0);
	}

	@Override
	public void setMaxRows(int arg0) throws SQLException {
		statement.setMaxRows(arg0);
	}

	@Override
	public void setPoolable(boolean arg0) throws SQLException {
		statement.setPoolable(arg0);
	}

	@Override
	public void setQueryTimeout(int arg0) throws SQLException {
		statement.setQueryTimeout(arg0);
	}
}
