/*
 * Tests of ConnectionPoolManager with pools built from ConnectionSetup objects. The cases cover a
 * driver jar file in a child JVM, a bad URL, an auto-exec query, a saved user and password, the
 * login timeout, the pool maximum, concurrent add and remove, and the user a factory connects as.
 * The manager is a singleton shared by all tests. Before each test, listener is registered to
 * collect pool events into events, and it is removed after. Tests that open a pool remove it at
 * the end, since its name would otherwise stay registered.
 */
package org.pelsatia.database.driver;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.pelsatia.database.H2Pools;
import org.pelsatia.dbtool2.config.ConnectionSetup;
import org.pelsatia.dbtool2.config.ConnectionSetupManager;

class ConnectionSetupPoolTest {

	/**
	 * A singleton shared with other tests, so every pool name here is unique.
	 */
	private final ConnectionPoolManager manager = ConnectionPoolManager.getInstance();
	/**
	 * A Vector, because events may be added from the two threads that twiceAtOnce runs.
	 */
	private final List<ConnectionPoolManagerEvent> events = new Vector<ConnectionPoolManagerEvent>();
	private final ConnectionPoolManagerEventListener listener = events::add;

	@BeforeEach
	void listen() {
		manager.addConnectionPoolManagerEventListener(listener);
	}

	@AfterEach
	void stopListening() {
		manager.removeConnectionPoolManagerEventListener(listener);
	}

	/**
	 * Runs SetupJob in a JVM whose class path lacks H2, so that only the setup's driver jar file
	 * can bring the driver in.
	 */
	@Test
	void setupWithDriverJarFileOpensPoolThatListenersHearOf() throws Exception {
		// Surefire sets surefire.test.class.path; java.class.path is the fallback when the tests
		// run elsewhere.
		String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		StringBuilder withoutH2 = new StringBuilder();
		// Drops each class path entry whose path contains h2database, so the child JVM cannot load
		// H2 from there.
		for (String entry : classPath.split(File.pathSeparator)) {
			if (!entry.contains("h2database")) {
				withoutH2.append(entry).append(File.pathSeparator);
			}
		}
		// The child JVM's errors go straight to this process's error stream. Its standard output
		// is read below.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"--add-opens", "java.base/jdk.internal.loader=ALL-UNNAMED",
				"-cp", withoutH2.toString(), SetupJob.class.getName())
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Reads the output until the stream ends, that is, until the child closes it, before
		// waiting for the exit code.
		String output = new String(process.getInputStream().readAllBytes());
		// SetupJob exits with 3 if the setup test or the pool add fails, or non-zero if H2 was
		// found. The output is the failure message.
		assertEquals(0, process.waitFor(), output);
		// The expected order is: event type 2 when the pool is added, then the query result, then
		// event type 1 when the pool is removed.
		assertTrue(output.contains("event 2 setupJob\nSELECT 42\nevent 1 setupJob\n"), output);
	}

	public static class SetupJob {
		public static void main(String[] args) throws Exception {
			try {
				// If H2 loads here, the run would prove nothing, so it throws and the process ends
				// with a non-zero code.
				Class.forName("org.h2.Driver");
				throw new IllegalStateException("H2 must not be on the class path of this test");
			} catch (ClassNotFoundException expected) {
				// only the driver jar file of the setup holds it
			}
			ConnectionPoolManager manager = ConnectionPoolManager.getInstance();
			manager.addConnectionPoolManagerEventListener(event -> System.out.println("event " + event.getEventType() + " " + event.getDbName()));

			ConnectionSetup setup = H2Pools.setup("setupJob", H2Pools.memUrl("setupJob"));
			// test() returns the problems it found; an empty list means the connection opened.
			if (!setup.test().isEmpty() || !manager.addConnectionPool("setupJob", setup, false)) {
				System.exit(3);
			}
			ConnectionPool pool = manager.getConnectionPool("setupJob");
			PooledConnection pcon = pool.lockConnection(true);
			// The database computes 41 + 1, so the line printed is "SELECT 42".
			ResultSet rs = pcon.createStatement().executeQuery("SELECT 41 + 1");
			rs.next();
			System.out.println("SELECT " + rs.getInt(1));
			pool.freeConnection(pcon);
			// Removal fires the second event before main returns.
			manager.removeConnectionPool("setupJob", true);
		}
	}

	@Test
	void badUrlOpensNoPoolAndTellsNobody() {
		// A URL scheme that no driver takes.
		ConnectionSetup setup = H2Pools.setup("badUrl", "jdbc:nosuchdb://nowhere/x");

		assertFalse(setup.test().isEmpty());
		// A failed add registers no pool and sends no event to the listener.
		assertFalse(manager.addConnectionPool("badUrl", setup, false));
		assertNull(manager.getConnectionPool("badUrl"));
		assertTrue(events.isEmpty());
	}

	@Test
	void autoExecQueryOfTheSetupRunsOnEveryConnection() throws Exception {
		ConnectionSetup setup = H2Pools.setup("autoExec", H2Pools.memUrl("autoExec"));
		// Sets an H2 session variable. A connection that did not run this query would read NULL.
		setup.setAutoExecSQLQuery("SET @MARK = 7");
		ConnectionSetupManager.getInstance().addConnectionSetup(setup);
		assertTrue(manager.addConnectionPool("autoExec", setup, false));
		ConnectionPool pool = manager.getConnectionPool("autoExec");

		// two connections locked at once: the first made at pool creation, the second later
		for (PooledConnection pcon : List.of(pool.lockConnection(true), pool.lockConnection(true))) {
			// Each connection has its own session, so 7 shows that the query ran on both.
			ResultSet rs = pcon.createStatement().executeQuery("SELECT @MARK");
			assertTrue(rs.next());
			assertEquals(7, rs.getInt(1));
		}
		manager.removeConnectionPool("autoExec", true);
	}

	@Test
	void userAndPasswordOfASavedSetupReachTheDriverUnderItsKeys() throws Exception {
		// a setup as config.xml holds it from before, the user and password also in its properties
		ConnectionSetup setup = ConnectionSetup.parseXmlString("<CONNECTION_SETUP><CONNECTION_PROPERTIES>"
				+ "<connectionProperty propertyName=\"PASSWORD\"></connectionProperty><connectionProperty propertyName=\"USER\">sa</connectionProperty>"
				+ "</CONNECTION_PROPERTIES><DRIVER_CLASSNAME>org.h2.Driver</DRIVER_CLASSNAME><NAME>oldConfig</NAME><PASSWORD></PASSWORD>"
				+ "<URL>" + H2Pools.memUrl("oldConfig") + "</URL><USER>sa</USER></CONNECTION_SETUP>");

		// The lower-case keys must be found although the XML names them USER and PASSWORD. The
		// empty password comes back as "", not null.
		assertEquals("sa", setup.getConnectionProperties().getProperty("user"));
		assertEquals("", setup.getConnectionProperties().getProperty("password"));
		assertEquals(List.of(), setup.test());
	}

	@Test
	void loginTimeoutOfTheSetupReachesDriverManager() throws Exception {
		// Resets the JVM-wide timeout so that the 3 checked below can only come from the setup.
		// The value 3 stays set after the test.
		DriverManager.setLoginTimeout(0);
		ConnectionSetup setup = H2Pools.classPathSetup("loginTimeout", H2Pools.memUrl("loginTimeout"));
		setup.setLoginTimeout(3);

		assertTrue(manager.addConnectionPool("loginTimeout", setup, false));
		assertEquals(3, DriverManager.getLoginTimeout());
		manager.removeConnectionPool("loginTimeout", true);
	}

	@Test
	void poolHandsOutNoMoreThanItsMaximum() throws Exception {
		assertTrue(manager.addConnectionPool("maxPool", H2Pools.classPathSetup("maxPool", H2Pools.memUrl("maxPool")), false));
		ConnectionPool pool = manager.getConnectionPool("maxPool");

		// lockConnection() without an argument returns null once no connection is free, which ends
		// the loop. Nothing is freed; the removal at the end closes the pool.
		while (pool.lockConnection() != null) {
			// take every connection the pool gives
		}
		assertEquals(5, pool.getMaxConnections());
		assertEquals(5, pool.getUsedConnectionCount());
		manager.removeConnectionPool("maxPool", true);
	}

	/** Runs the call on two threads at once; its two results, false first. */
	private static List<Boolean> twiceAtOnce(Callable<Boolean> call) throws Exception {
		// invokeAll waits for both calls to finish. Sorting puts false before true whichever
		// thread won, so callers compare against a fixed list.
		ExecutorService two = Executors.newFixedThreadPool(2);
		List<Boolean> results = new ArrayList<Boolean>();
		for (Future<Boolean> result : two.invokeAll(List.of(call, call))) {
			results.add(result.get());
		}
		two.shutdown();
		Collections.sort(results);
		return results;
	}

	private static void pause() {
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that sleep cleared.
			Thread.currentThread().interrupt();
		}
	}

	@Test
	void poolAddedOrRemovedTwiceAtOnceIsAddedAndRemovedOnce() throws Exception {
		// a setup whose connections open and close slowly, as those of a distant server
		ConnectionSetup setup = new ConnectionSetup("slowPool") {
			@Override
			public PooledConnection getPooledConnection() throws SQLException {
				pause();
				return new PooledConnection(super.getPooledConnection().getConnection()) {
					@Override
					public Connection getConnection() throws SQLException {
						pause();
						return super.getConnection();
					}
				};
			}
		};
		setup.setDriverClass("org.h2.Driver");
		setup.setUrl(H2Pools.memUrl("slowPool"));
		setup.setUser("sa");
		setup.setPassword("");

		// Exactly one of the two concurrent adds succeeds, and exactly one of the two removes.
		assertEquals(List.of(false, true), twiceAtOnce(() -> manager.addConnectionPool("slowPool", setup, false)));
		assertEquals(List.of(false, true), twiceAtOnce(() -> manager.removeConnectionPool("slowPool", true)));
		// One add and one remove mean one event of each type, in that order.
		assertEquals(List.of(ConnectionPoolManagerEvent.EVENTTYPE_POOLADDED, ConnectionPoolManagerEvent.EVENTTYPE_POOLREMOVED),
				events.stream().map(ConnectionPoolManagerEvent::getEventType).toList());
	}

	@Test
	void factoryConnectsAsTheUserItIsGiven() throws Exception {
		// the database lives while its admin stays connected; a user without admin rights takes it as it is
		Connection admin = H2Pools.connect(H2Pools.memUrl("otherUser"), "CREATE USER BOB PASSWORD 'pw'");
		// The URL and driver are fixed here, so only the user differs from the admin connection.
		DefaultPooledConnectionFactory factory = new DefaultPooledConnectionFactory("org.h2.Driver") {
			@Override
			public String getUrl() {
				return "jdbc:h2:mem:otherUser";
			}

			@Override
			public String getDefaultDriverClass() {
				return "org.h2.Driver";
			}
		};
		// The properties name sa, yet the connection is expected to be made as BOB: the user and
		// password passed to getPooledConnection take effect.
		factory.getConnectionProperties().setProperty("user", "sa");

		PooledConnection pcon = (PooledConnection) factory.getPooledConnection("BOB", "pw");
		ResultSet rs = pcon.createStatement().executeQuery("SELECT CURRENT_USER");
		assertTrue(rs.next());
		// H2 reports the user name in upper case.
		assertEquals("BOB", rs.getString(1));
		pcon.close();
		admin.close();
	}
}
