package org.pelsatia.database.driver;

/**
 * Implementations are called synchronously on the thread that changed the manager and should
 * return quickly.
 */
public interface ConnectionPoolManagerEventListener {

	/**
	 * interface use to be notified from the connection pool.
	 * This event will be fired when the content of the pool changed,
	 * for example when a database has been added or removed.
	 * This event will be fired when ddl's statements are executed to let
	 * the listeners redraw the trees or any other graphic component
	 * statically used to represent a database schema.
	 */
	public void contentChanged(ConnectionPoolManagerEvent theEvent);	
}
