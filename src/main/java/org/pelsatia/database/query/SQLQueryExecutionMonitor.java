package org.pelsatia.database.query;

import java.sql.ResultSet;

import org.pelsatia.util.threadmonitor.MonitorThread;

/**
 * A monitor thread that follows a SQLQueryExecutionThread and listens to it. Subclasses override
 * the listener methods they need.
 */
public abstract class SQLQueryExecutionMonitor extends MonitorThread implements SQLQueryExecutionListener {

	public SQLQueryExecutionMonitor(SQLQueryExecutionThread sqlExecThread) {
		super(sqlExecThread);
		// Registration happens at construction, so the monitor receives every event raised after
		// it is created.
		sqlExecThread.addSQLQueryExecutionListener(this);
	}

	@Override
	public void gotResultSet(ResultSet resultSet) {
	}

	@Override
	public void gotUpdateCount(int updateCount) {
	}

	@Override
	public void executionCancelled() {
	}

	@Override
	public void executionFinished() {
	}
}
