package org.pelsatia.database.driver;

import java.util.LinkedList;

/**
 * This interface is for any connection pool classes. It defines all methods to be able to correctly handle pool of PooledConnection. This interface is abstact and independant
 * of the database.
 */
public interface AbstractConnectionPool
{
	/**
	 * Returns null when no free connection is available.
	 */
	PooledConnection lockConnection();

	boolean freeConnection(PooledConnection con);

	/**
	 * When true, existing connections are shut down before new ones are created.
	 */
	boolean createConnections(boolean initialize);

	boolean createConnections();

	boolean shutdown();

	void setPooledConnectionFactory(PooledConnectionFactory pcf);

	LinkedList<String> getSQLTypes(int javaTypeInt);

	int getJavaSQLType(String sqlType);
}
