/*
 * Tests of SQLQueryExecutionThread running ";"-separated scripts on H2 pools. The checks cover
 * listener callbacks and their order, a monitor, cache events, rollback under a global
 * transaction, carrying on after an error, and cancelling. Both pools are opened once for the
 * class. Table T in "query" is shared by every test, so the tests that write to it change
 * different rows, and their checks do not depend on the order the tests run in. nameOf reads the
 * current state of T to check what a script changed or rolled back.
 */
package org.pelsatia.database.query;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.pelsatia.database.H2Pools;
import org.pelsatia.database.driver.ConnectionPool;
import org.pelsatia.database.driver.PooledConnection;
import org.pelsatia.database.driver.cache.SQLCache;
import org.pelsatia.database.driver.cache.SQLCacheEvent;
import org.pelsatia.database.driver.cache.SQLCacheListener;

class SQLQueryExecutionThreadTest {

	/**
	 * Holds table T for all tests in the class.
	 */
	private static ConnectionPool pool;

	@BeforeAll
	static void createDatabase() throws Exception {
		pool = H2Pools.open("query", false);
		H2Pools.open("cachedQuery", true);
		execute(pool, "CREATE TABLE T (ID INT PRIMARY KEY, NAME VARCHAR(10))");
		execute(pool, "INSERT INTO T VALUES (1, 'a'), (2, 'b'), (3, 'c')");
	}

	private static void execute(ConnectionPool pool, String sql) throws SQLException {
		PooledConnection pcon = pool.lockConnection(true);
		Statement stmt = pcon.createStatement();
		stmt.execute(sql);
		stmt.close();
		pool.freeConnection(pcon);
	}

	private static String nameOf(int id) throws SQLException {
		PooledConnection pcon = pool.lockConnection(true);
		ResultSet rs = pcon.createStatement().executeQuery("SELECT NAME FROM T WHERE ID = " + id);
		rs.next();
		String name = rs.getString(1);
		pool.freeConnection(pcon);
		return name;
	}

	/**
	 * Records what a listener hears, reading the rows of each result set.
	 */
	static class RecordingListener implements SQLQueryExecutionListener {
		/**
		 * A Vector, since the callbacks run on the execution thread while the test reads from its
		 * own thread.
		 */
		List<String> heard = new Vector<String>();

		@Override
		public void gotResultSet(ResultSet resultSet) {
			try {
				// Reads each result set fully inside the callback; a row is recorded as "row <ID>
				// <NAME>".
				while (resultSet.next()) {
					heard.add("row " + resultSet.getInt(1) + " " + resultSet.getString(2));
				}
			} catch (SQLException sqle) {
				heard.add("error " + sqle.getMessage());
			}
		}

		@Override
		public void gotUpdateCount(int updateCount) {
			heard.add("count " + updateCount);
		}

		@Override
		public void executionCancelled() {
			heard.add("cancelled");
		}

		@Override
		public void executionFinished() {
			heard.add("finished");
		}
	}

	private static SQLQueryExecutionThread script(String connectionName, String sql) {
		SQLQueryExecutionThread thread = new SQLQueryExecutionThread(connectionName, sql);
		// Without this, the whole text would be sent as one statement.
		thread.setUseStatementSeparator(true);
		thread.setStatementSeparator(";");
		return thread;
	}

	@Test
	void queryAndUpdateReachTheListenerAndTheMonitor() throws Exception {
		// Selects IDs 1 and 2, then changes one row, so the listener gets two rows and then a
		// count of 1.
		SQLQueryExecutionThread thread = script("query", "SELECT ID, NAME FROM T WHERE ID < 3 ORDER BY ID;\nUPDATE T SET NAME = 'z' WHERE ID = 2;");
		RecordingListener listener = new RecordingListener();
		thread.addSQLQueryExecutionListener(listener);
		List<String> monitored = new Vector<String>();
		SQLQueryExecutionMonitor monitor = new SQLQueryExecutionMonitor(thread) {
			{
				iddleTime = 0;
			}

			public void initialize() {
				monitored.add("initialize");
			}

			public void update(int taskCount, int taskNum, String generalDescription, String taskDescription) {
			}

			public void cleanup() {
				// Records progress and the number of errors. "cleanup 2/2 0" means both statements
				// are done and there are no exceptions.
				monitored.add("cleanup " + monitoredThread.getTaskNum() + "/" + monitoredThread.getTaskCount() + " " + monitoredThread.getExceptionList().size());
			}

			public void gotUpdateCount(int updateCount) {
				monitored.add("count " + updateCount);
			}
		};
		monitor.start();
		// The monitor starts first, so it is running before the thread does any work.
		thread.start();
		thread.join(10000);
		monitor.join(10000);

		assertEquals(List.of("row 1 a", "row 2 b", "count 1", "finished"), listener.heard);
		// the monitor is initialized, hears the update count and cleans up last, once the thread is done
		assertEquals(3, monitored.size());
		assertTrue(monitored.containsAll(List.of("initialize", "count 1")));
		// Cleanup comes last, after the other two entries in either order.
		assertEquals("cleanup 2/2 0", monitored.get(2));
		assertTrue(thread.isDone());
		assertEquals("z", nameOf(2));
	}

	@Test
	void executedSqlLandsInTheCacheAndItsListenersHearOfIt() throws Exception {
		List<SQLCacheEvent> events = new Vector<SQLCacheEvent>();
		SQLCacheListener cacheListener = events::add;
		SQLCache.getInstance().addSQLCacheListener(cacheListener);
		try {
			String[] statements = { "CREATE TABLE C (ID INT)", "INSERT INTO C VALUES (1)", "SELECT * FROM C" };
			// No trailing separator: the last statement ends at the end of the text.
			SQLQueryExecutionThread thread = script("cachedQuery", String.join(";", statements));
			thread.start();
			thread.join(10000);
			// Cache events may arrive after the join, so this waits up to 5 s for three of them.
			long end = System.currentTimeMillis() + 5000;
			while (events.size() < 3 && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}

			List<String> cached = new ArrayList<String>();
			for (SQLCacheEvent event : events) {
				assertEquals(-1, event.getEventType());
				assertEquals(-3, event.getObjectType());
				// Each event's id gives back the stored SQL, in script order.
				cached.add(SQLCache.getInstance().getSqlQuery(event.getObjectId()));
			}
			assertEquals(List.of(statements), cached);
		} finally {
			SQLCache.getInstance().removeSQLCacheListener(cacheListener);
		}
	}

	@Test
	void badSqlGivesAnExceptionAndRollsBackTheGlobalTransaction() throws Exception {
		SQLQueryExecutionThread thread = script("query", "UPDATE T SET NAME = 'q' WHERE ID = 1; SELECT * FROM NO_SUCH_TABLE");
		thread.setUseGlobalTransaction(true);
		RecordingListener listener = new RecordingListener();
		thread.addSQLQueryExecutionListener(listener);
		thread.start();
		thread.join(10000);

		// The failing SELECT sends no result set; the listener hears only the update count and the
		// finish.
		assertEquals(List.of("count 1", "finished"), listener.heard);
		assertEquals(1, thread.getExceptionList().size());
		assertTrue(thread.getExceptionList().get(0) instanceof SQLException);
		// Under the global transaction, the update of row 1 is rolled back, so its name is still
		// "a".
		assertEquals("a", nameOf(1));

		// No pool has this name; run() on the test thread is expected to record one exception and
		// end done.
		SQLQueryExecutionThread noPool = new SQLQueryExecutionThread("noSuchConnection", "SELECT 1");
		noPool.run();
		assertEquals(1, noPool.getExceptionList().size());
		assertTrue(noPool.isDone());
	}

	@Test
	void withoutGlobalTransactionTheScriptGoesOnAfterAnError() throws Exception {
		SQLQueryExecutionThread thread = script("query", "SELECT * FROM NO_SUCH_TABLE; UPDATE T SET NAME = 'w' WHERE ID = 3");
		thread.run();

		// The error in the first statement is recorded, and the update after it still runs.
		assertEquals(1, thread.getExceptionList().size());
		assertEquals("w", nameOf(3));
	}

	@Test
	void cancelledScriptRunsNoFurtherStatement() throws Exception {
		SQLQueryExecutionThread thread = script("query", "UPDATE T SET NAME = 'k' WHERE ID = 3");
		RecordingListener listener = new RecordingListener();
		thread.addSQLQueryExecutionListener(listener);
		// Cancelled before run(): no statement runs, and the listener hears only cancelled and
		// finished.
		thread.cancel();
		thread.run();

		assertEquals(List.of("cancelled", "finished"), listener.heard);
		assertTrue(thread.isDone());
		// Not equal rather than a fixed value, because another test may have set row 3 to "w"
		// first.
		assertNotEquals("k", nameOf(3));
	}
}
