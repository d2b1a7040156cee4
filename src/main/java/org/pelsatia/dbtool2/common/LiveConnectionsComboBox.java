package org.pelsatia.dbtool2.common;

import javax.swing.JComboBox;

import org.pelsatia.database.driver.ConnectionPoolManager;
import org.pelsatia.database.driver.ConnectionPoolManagerEvent;
import org.pelsatia.database.driver.ConnectionPoolManagerEventListener;

/**
 * This component is a combobox containing 
 * the list of all connection names of all live connections 
 * managed by the ConnectionPoolManager.
 */
public class LiveConnectionsComboBox extends JComboBox implements ConnectionPoolManagerEventListener {

	/**
	 * Default constructor
	 */
	public LiveConnectionsComboBox() {
		super();
		
		ConnectionPoolManager manager = ConnectionPoolManager.getInstance();
		manager.addConnectionPoolManagerEventListener(this);
		for (String name : manager.getDatabaseNames()) {
			this.addItem(name);
		}
	}

	/**
	 * This method is called each time a new connection is created or destroyed.
	 */
	@Override
	public void contentChanged(ConnectionPoolManagerEvent evt) {	
		switch (evt.getEventType()) {
		case ConnectionPoolManagerEvent.EVENTTYPE_POOLREMOVED:
			this.removeItem(evt.getDbName());
			break;
		case ConnectionPoolManagerEvent.EVENTTYPE_POOLADDED:
			this.addItem(evt.getDbName());
			break;
		default:
			break;
		}
	}
}
