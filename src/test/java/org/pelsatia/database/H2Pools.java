package org.pelsatia.database;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.pelsatia.database.driver.ConnectionPool;
import org.pelsatia.database.driver.ConnectionPoolManager;
import org.pelsatia.dbtool2.config.ConnectionSetup;
import org.pelsatia.dbtool2.config.ConnectionSetupManager;

/**
 * H2 databases for the tests: pools opened the way a user's setup does (the driver from the H2
 * jar file, through a ConnectionSetup handed to the ConnectionPoolManager) or on a database made
 * beforehand straight through the driver of the class path.
 */
public class H2Pools {

	/**
	 * setup() loads the driver from this jar in the user's local Maven repository, so the file has
	 * to be there.
	 */
	public static final String H2_JAR = System.getProperty("user.home") + "/.m2/repository/com/h2database/h2/2.2.224/h2-2.2.224.jar";

	/** The URL of the in-memory database of the name, kept while the JVM runs. */
	public static String memUrl(String name) {
		// DB_CLOSE_DELAY=-1 keeps the database after its last connection closes. Without it, the
		// tables made in openPoolOn would vanish before the pool connects.
		return "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1";
	}

	/**
	 * As memUrl, for a database that shows the old, JDBC-usual information schema: H2 2.x names
	 * its table type BASE TABLE unless that schema is asked for.
	 */
	public static String oldSchemaUrl(String name) {
		return memUrl(name) + ";OLD_INFORMATION_SCHEMA=TRUE";
	}

	/** A setup of the H2 driver found on the class path, user sa without password. */
	public static ConnectionSetup classPathSetup(String name, String url) {
		ConnectionSetup setup = new ConnectionSetup(name);
		setup.setDriverClass("org.h2.Driver");
		setup.setUrl(url);
		setup.setUser("sa");
		setup.setPassword("");
		return setup;
	}

	/** A setup that loads the H2 driver from its jar file. */
	public static ConnectionSetup setup(String name, String url) {
		ConnectionSetup setup = classPathSetup(name, url);
		// This setup differs from classPathSetup only in the driver jar.
		setup.setDriverJarFileName(H2_JAR);
		return setup;
	}

	/**
	 * Opens a pool on a new in-memory database named as the pool.
	 */
	public static ConnectionPool open(String name, boolean useSqlHistoryCache) throws Exception {
		ConnectionSetup setup = setup(name, memUrl(name));
		// as the program does, the setup of each open pool is in the setup manager
		ConnectionSetupManager.getInstance().addConnectionSetup(setup);
		setup.loadDriver();
		// A refused pool fails here, not later in the caller.
		if (!ConnectionPoolManager.getInstance().addConnectionPool(name, setup, useSqlHistoryCache)) {
			throw new IllegalStateException("Cannot open pool " + name);
		}
		return ConnectionPoolManager.getInstance().getConnectionPool(name);
	}

	/**
	 * Runs the SQL on a new in-memory database named as the pool, then opens the pool on it
	 * through a setup that holds only the URL (the driver is on the class path).
	 */
	public static ConnectionPool openPool(String name, String... sql) throws Exception {
		return openPoolOn(name, memUrl(name), sql);
	}

	/** As openPool, on the database of oldSchemaUrl. */
	public static ConnectionPool openPoolWithOldSchema(String name, String... sql) throws Exception {
		return openPoolOn(name, oldSchemaUrl(name), sql);
	}

	private static ConnectionPool openPoolOn(String name, String url, String[] sql) throws Exception {
		// The SQL runs on its own connection, which closes afterwards. The data survives through
		// DB_CLOSE_DELAY.
		try (Connection con = DriverManager.getConnection(url); Statement st = con.createStatement()) {
			for (String s : sql) {
				st.execute(s);
			}
		}
		// Only the URL is set here: no driver class, user or password, unlike classPathSetup.
		ConnectionSetup setup = new ConnectionSetup(name);
		setup.setUrl(url);
		assertTrue(ConnectionPoolManager.getInstance().addConnectionPool(name, setup, false));
		return ConnectionPoolManager.getInstance().getConnectionPool(name);
	}

	/** Connects as sa straight through the driver and runs the SQL; the connection is left open for the caller. */
	public static Connection connect(String url, String... sql) throws SQLException {
		// The caller must close the connection that is returned.
		Connection con = DriverManager.getConnection(url, "sa", "");
		Statement stmt = con.createStatement();
		for (String s : sql) {
			stmt.execute(s);
		}
		stmt.close();
		return con;
	}

	/** The int the query gives, asked of the in-memory database straight through the driver. */
	public static int count(String db, String query) throws Exception {
		try (Connection con = DriverManager.getConnection(memUrl(db));
				Statement st = con.createStatement(); ResultSet rs = st.executeQuery(query)) {
			// If the query returns no row, getInt throws SQLException.
			rs.next();
			return rs.getInt(1);
		}
	}

	/** Closes every open pool. */
	public static void closeAll() {
		// The names are copied so that removing pools does not change the collection being looped
		// over.
		for (String name : new ArrayList<String>(ConnectionPoolManager.getInstance().getDatabaseNames())) {
			ConnectionPoolManager.getInstance().removeConnectionPool(name, true);
		}
	}
}
