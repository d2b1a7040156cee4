/*
 * Swing action that opens a connection pool for one named connection setup. If a pool with that
 * name already exists it asks whether to reconnect and removes the old pool first; it then looks
 * up the setup, loads its driver, adds the local host name and an application name to the setup's
 * connection properties, and registers a new pool with the pool manager, passing whether the SQL
 * query cache is enabled. Each failure ends in a dialog and stops the action.
 */
package org.pelsatia.dbtool2.config;

import java.awt.event.ActionEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.pelsatia.database.driver.ConnectionPoolManager;
import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;

/**
 * An action that open a new connection to the database named in connectionName.
 * 
 */
public class OpenNewConnectionAction extends AbstractAction {
    private static final long serialVersionUID = -1126205232670278098L;
    /**
     * Uses java.util.logging, unlike the log4j loggers of the other actions in this package.
     */
    protected final static Logger logger = Logger.getLogger("org.pelsatia.dbtool2");
    /**
     * Can be changed after construction through the setter, so one action object can be pointed at
     * another setup before it fires.
     */
    private String connectionName = null;
    
    public OpenNewConnectionAction(String connectionName) {
        this.connectionName = connectionName;
    }

    public String getConnectionName() {
        return connectionName;
    }

    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }
        
    @Override
    public void actionPerformed(ActionEvent e) {
        // The assert runs only with assertions enabled; otherwise a null name is passed on to the
        // manager unchecked.
        assert(connectionName != null) : "Cannot open a null connection name!";
        
        ConnectionPoolManager manager = ConnectionPoolManager.getInstance();
        if (manager.getConnectionPool(connectionName) != null) {
            
            // connection already opened for this name -> ask whether to reconnect
            int confirm = JOptionPane.showConfirmDialog(
                    null, 
                    "There's already an openend connection to : " + connectionName + "\n" +
                    "Do you want to reconnect ?", 
                    "Warning...", 
                    JOptionPane.YES_NO_OPTION);
            // Any answer but Yes, including closing the dialog, keeps the existing pool and stops.
            if (confirm != JOptionPane.YES_OPTION) {
                return;
            }
            // The old pool is removed before the setup and driver are checked, so if the driver
            // then fails to load the name is left with no pool at all.
            manager.removeConnectionPool(connectionName, true);
        }
        
        // A name with no setup returns null here and leads to a NullPointerException in
        // loadDriver, which the catch block then reports with the name.
        ConnectionSetup myConnection = ConnectionSetupManager.getInstance().getConnectionSetupFromName(connectionName);
        try {
            myConnection.loadDriver();
        } catch (Exception ex) {
            JXErrorPane errorPane = new JXErrorPane();
            errorPane.setErrorInfo(new ErrorInfo(
                    "Cannot load driver.", 
                    (myConnection == null ? "No connection setup named: '" + connectionName + "'" : "Cannot load driver: '" + myConnection.getDriverClass() + "'"),
                    null, 
                    "SEVERE", 
                    ex, 
                    Level.SEVERE, 
                    null));
            JXErrorPane.showDialog(null, errorPane);
            return;
        }
        
        // Used as the host name when the local host cannot be resolved.
        String localhost = "127.0.0.1";
        try {
            localhost = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException uhe) {
            logger.warning("Cannot find local host name ... Using its IP adresse instead.");
        }

        // These two entries go into the Properties object the setup returns, after the driver has
        // loaded and before the pool is created.
        Properties props = myConnection.getConnectionProperties();
        props.setProperty("hostname", localhost);
        props.setProperty("applicationname", "Pelsatia Db Tool");
            
        // The cache flag is read from the shared configuration at connect time and passed as a
        // plain boolean value.
        if (!manager.addConnectionPool(connectionName, myConnection, DbToolConfiguration.getInstance().getSqlCacheConfiguration().isSqlQueryCacheEnabled() )) {
            logger.severe("Unable to create connection pool. May be host is unreachable.");
            JOptionPane.showMessageDialog(
                    null, 
                    "Unable to create connection pool. May be host is unreachable.\nSee logs for furthers details. Thanks.", 
                    "Ohoh...", 
                    JOptionPane.ERROR_MESSAGE);
            return;
        } 

        
        JOptionPane.showMessageDialog(
                null, 
                "Connected to " + myConnection.getName(), 
                "Yeah ...", 
                JOptionPane.INFORMATION_MESSAGE);
        
    }
        
}
