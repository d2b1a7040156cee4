package org.pelsatia.database.query;

import java.sql.ResultSet;

/**
 * Listener of a SQLQueryExecutionThread. Its methods are called on the execution thread.
 */
public interface SQLQueryExecutionListener {

	/**
	 * Called for each result set a statement gives. The listener may read and close it.
	 */
	public void gotResultSet(ResultSet resultSet);

	/**
	 * Called for each update count a statement gives.
	 */
	public void gotUpdateCount(int updateCount);

	/**
	 * Called when the execution is cancelled.
	 */
	public void executionCancelled();

	/**
	 * Called once, when every statement has been executed or the execution stopped.
	 */
	public void executionFinished();
}
