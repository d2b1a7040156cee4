package org.pelsatia.database;

import org.pelsatia.database.driver.ConnectionPool;
import org.pelsatia.database.driver.ConnectionPoolManager;
import org.pelsatia.dbtool2.config.ConnectionSetup;
import org.pelsatia.dbtool2.config.ConnectionSetupManager;

/**
 * Opens H2 pools the way a user's setup does: the driver from the H2 jar file, through a
 * ConnectionSetup handed to the ConnectionPoolManager.
 */
public class H2Pools {

	public static final String H2_JAR = System.getProperty("user.home") + "/.m2/repository/com/h2database/h2/2.2.224/h2-2.2.224.jar";

	public static ConnectionSetup setup(String name, String url) {
		ConnectionSetup setup = new ConnectionSetup(name);
		setup.setDriverJarFileName(H2_JAR);
		setup.setDriverClass("org.h2.Driver");
		setup.setUrl(url);
		setup.setUser("sa");
		setup.setPassword("");
		return setup;
	}

	/**
	 * Opens a pool on a new in-memory database named as the pool.
	 */
	public static ConnectionPool open(String name, boolean useSqlHistoryCache) throws Exception {
		ConnectionSetup setup = setup(name, "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1");
		// as the program does, the setup of each open pool is in the setup manager
		ConnectionSetupManager.getInstance().addConnectionSetup(setup);
		setup.loadDriver();
		if (!ConnectionPoolManager.getInstance().addConnectionPool(name, setup, useSqlHistoryCache)) {
			throw new IllegalStateException("Cannot open pool " + name);
		}
		return ConnectionPoolManager.getInstance().getConnectionPool(name);
	}
}
