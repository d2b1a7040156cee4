/*
 * Runs a SQL query, or a script cut on a separator, on a connection locked from the pool named
 * connectionName, one Statement per piece. run locks the connection, calls executeStatements,
 * frees the connection, then tells every listener the execution finished. executeStatements walks
 * the pieces, handing each result set and update count to the listeners and recording failures in
 * exceptionList; with a global transaction it stops at the first failure and commits or rolls back
 * at the end. cancel can be called from another thread and shares the cancelled flag and
 * currentStatement with the running loop.
 */
package org.pelsatia.database.query;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.pelsatia.database.driver.ConnectionPool;
import org.pelsatia.database.driver.ConnectionPoolManager;
import org.pelsatia.database.driver.PooledConnection;
import org.pelsatia.util.threadmonitor.MonitoredThread;

/**
 * Executes a SQL query, or a script of statements cut by a separator, on a connection of the pool
 * named connectionName. Each result set and update count is handed to the listeners; errors are
 * kept in the exception list. With a global transaction, the script is committed only if every
 * statement succeeded, and rolled back otherwise.
 */
public class SQLQueryExecutionThread extends MonitoredThread {

	protected static Logger logger = Logger.getLogger("org.pelsatia.database.query");

	protected String connectionName;
	protected String sqlQuery;
	protected boolean useStatementSeparator = false;
	protected String statementSeparator = ";";
	protected boolean useGlobalTransaction = false;
	/**
	 * Both are written by cancel on another thread and read by the execution thread, hence
	 * volatile.
	 */
	protected volatile boolean cancelled = false;
	protected volatile Statement currentStatement = null;
	protected Vector<SQLQueryExecutionListener> listeners = new Vector<SQLQueryExecutionListener>();

	public SQLQueryExecutionThread(String connectionName, String sqlQuery) {
		super("SQLQueryExecutionThread");
		this.connectionName = connectionName;
		this.sqlQuery = sqlQuery;
		this.generalDescription = "Executing SQL on " + connectionName;
		this.taskDescription = "Waiting for a connection...";
	}

	@Override
	public void run() {
		running = true;
		ConnectionPool pool = ConnectionPoolManager.getInstance().getConnectionPool(connectionName);
		// A null pcon covers both a missing pool and no connection obtained; the finally returns
		// the connection even if executeStatements throws an unchecked exception.
		PooledConnection pcon = (pool == null) ? null : pool.lockConnection(true);
		if (pcon == null) {
			exceptionList.add(new Exception("Cannot get a connection to '" + connectionName + "'."));
		} else {
			try {
				executeStatements(pcon);
			} finally {
				pool.freeConnection(pcon);
			}
		}

		// Reached on both paths, so each listener gets executionFinished exactly once per run,
		// even when no connection was obtained.
		for (SQLQueryExecutionListener listener : getListeners()) {
			listener.executionFinished();
		}
		running = false;
		done = true;
	}

	protected void executeStatements(PooledConnection pcon) {
		List<String> statements = splitStatements();
		taskCount = statements.size();

		try {
			if (useGlobalTransaction) {
				// With auto-commit off, all statements of the script share one transaction that is
				// settled after the loop.
				pcon.setAutoCommint(false);
			}

			for (String sql : statements) {
				if (cancelled) {
					break;
				}
				taskNum++;
				taskDescription = "Executing statement " + taskNum + " / " + taskCount;
				try {
					executeStatement(pcon, sql);
				} catch (SQLException sqle) {
					logger.error("Cannot execute SQL statement : " + sql, sqle);
					exceptionList.add(sqle);
					// Under a global transaction the first failure stops the script; otherwise the
					// remaining statements still run and each error is kept.
					if (useGlobalTransaction) {
						break;
					}
				}
			}

			if (useGlobalTransaction) {
				// Example: three statements, the second throws, so the loop breaks, exceptionList
				// is non-empty, the transaction is rolled back, and the third statement never
				// runs.
				if (exceptionList.isEmpty() && !cancelled) {
					pcon.commit();
				} else {
					pcon.rollback();
				}
				pcon.setAutoCommint(true);
			}
		} catch (SQLException sqle) {
			logger.error("Cannot handle the transaction of the SQL script.", sqle);
			exceptionList.add(sqle);
		}
	}

	protected void executeStatement(PooledConnection pcon, String sql) throws SQLException {
		Statement stmt = pcon.createStatement();
		currentStatement = stmt;
		try {
			boolean isResultSet = stmt.execute(sql);
			// Under JDBC results are exhausted when getMoreResults returns false and
			// getUpdateCount is -1, which ends this loop; getMoreResults closes the current result
			// set, so listeners must read it inside gotResultSet.
			while (true) {
				if (isResultSet) {
					ResultSet rs = stmt.getResultSet();
					for (SQLQueryExecutionListener listener : getListeners()) {
						listener.gotResultSet(rs);
					}
				} else {
					int updateCount = stmt.getUpdateCount();
					if (updateCount == -1) {
						break;
					}
					for (SQLQueryExecutionListener listener : getListeners()) {
						listener.gotUpdateCount(updateCount);
					}
				}
				isResultSet = stmt.getMoreResults();
			}
		} finally {
			currentStatement = null;
			stmt.close();
		}
	}

	/**
	 * Cuts the query in statements on the separator when it is used; empty statements are dropped.
	 */
	protected List<String> splitStatements() {
		List<String> statements = new ArrayList<String>();
		// Pattern.quote makes the separator literal, so "|" or "." is not read as a regex; with
		// ";", "a; ;b;" splits into "a", " ", "b" and yields ["a", "b"].
		String[] parts = useStatementSeparator ? sqlQuery.split(Pattern.quote(statementSeparator)) : new String[] { sqlQuery };
		for (String part : parts) {
			if (part.trim().length() > 0) {
				statements.add(part.trim());
			}
		}
		return statements;
	}

	/**
	 * Stops the execution: the running statement is cancelled and the next ones are not executed.
	 */
	public void cancel() {
		cancelled = true;
		// Read once into a local so a concurrent reset to null between the check and the cancel
		// cannot cause a NullPointerException.
		Statement stmt = currentStatement;
		if (stmt != null) {
			try {
				stmt.cancel();
			} catch (SQLException sqle) {
				logger.warn("Cannot cancel the running statement.", sqle);
			}
		}
		// These callbacks run on the thread that calls cancel, not on the execution thread.
		for (SQLQueryExecutionListener listener : getListeners()) {
			listener.executionCancelled();
		}
	}

	protected List<SQLQueryExecutionListener> getListeners() {
		// Iterating over a snapshot lets listeners be added during a notification without a
		// ConcurrentModificationException.
		return new ArrayList<SQLQueryExecutionListener>(listeners);
	}

	public void addSQLQueryExecutionListener(SQLQueryExecutionListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setUseStatementSeparator(boolean useStatementSeparator) {
		this.useStatementSeparator = useStatementSeparator;
	}

	public void setStatementSeparator(String statementSeparator) {
		this.statementSeparator = statementSeparator;
	}

	public void setUseGlobalTransaction(boolean useGlobalTransaction) {
		this.useGlobalTransaction = useGlobalTransaction;
	}
}
