package org.pelsatia.dbtool2.dbexplorer;

/**
 * Definition of the listener that receive events from the DbObjectsRefresherThread.
 * 
 */
public interface DbObjectsRefresherThreadListener
{
	/**
	 * Called on the refresher thread right before querying.
	 */
	public void refreshStarted(DbObjectsRefresherThread workingThread);
	/**
	 * Called on the refresher thread, even after a failure.
	 */
	public void refreshEnded(DbObjectsRefresherThread workingThread);
}
