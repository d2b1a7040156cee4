package org.pelsatia.dbtool2.dbexplorer;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.pelsatia.database.SQLProcedure;
import org.pelsatia.database.SQLTable;
import org.pelsatia.database.SQLView;
import org.pelsatia.database.driver.ConnectionPool;
import org.pelsatia.database.driver.ConnectionPoolManager;
import org.pelsatia.database.driver.PooledConnection;

/**
 * This class is used to refresh the list of db objects in the db explorer after
 * the creation or deletion of a connection pool.
 * 
 */
public class DbObjectsRefresherThread
	extends Thread
{

    protected static final Logger logger = Logger.getLogger("org.pelsatia.dbtool2.dbexplorer");
    public static final int TYPE_TABLES = 0;
    public static final int TYPE_VIEWS = 1;
    public static final int TYPE_PROCEDURES = 2;
    /**
     * Defaults to TYPE_TABLES when setObjectType is never called.
     */
    protected int objectType = TYPE_TABLES; // indicates whether to refresh tables, views or procedures
    
    protected Vector<String> objectTypes = null;
    protected List<Object> objects = new ArrayList<Object>(); // listof SQLTables or SQLViews according to the type.
    protected ConnectionPool connectionPool = null;
    protected boolean systemObjectsRetreived = false; // whether to retreive the system objects or not.
    protected boolean objectsStructureRetreived = false; // must we also retreive the structure of each db objects
    
    /**
     * "%" is the JDBC pattern wildcard, so every schema matches by default.
     */
    protected String schema = "%"; // the schema to filter on.
    
    /**
     * Listeners are called on this worker thread, not on the Swing thread.
     */
    protected List<DbObjectsRefresherThreadListener> listeners = new ArrayList<DbObjectsRefresherThreadListener>();
    
    /**
     * Stores the connect name to refresh the objets for.
     */
    protected String connectionName = "";

    public DbObjectsRefresherThread(String connectionName)
    {
    	super("DbObjectsRefresherThread");
    	this.connectionName = connectionName;
    }

    @Override
    public void run()
    {
        // Listeners get started and ended even when the object type is invalid or the refresh
        // fails, so refreshEnded always runs.
        fireRefreshStarted();
    	//refreshes all objects of type defined by this.objectType
        objectTypes = new Vector<String>();
        switch (objectType)
        {
            case TYPE_TABLES:
                objectTypes.addElement("TABLE");
                // System object types are added only on request; the type strings are the
                // table-type names passed to DatabaseMetaData.getTables.
                if (systemObjectsRetreived)
                {
                    objectTypes.addElement("SYSTEM TABLE");
                }
        	refreshObjects();                
                break;
            case TYPE_VIEWS:
                objectTypes.addElement("VIEW");
                if (systemObjectsRetreived)
                {
                    objectTypes.addElement("SYSTEM VIEW");
                }
        	refreshObjects();
                break;
            case TYPE_PROCEDURES:
                objectTypes.addElement("PROCEDURE");
                if (systemObjectsRetreived)
                {
                    objectTypes.addElement("SYSTEM PROCEDURE");
                }
        	refreshObjects();
                break;
            default:
                logger.error("ObjectRefresherThread cannot refresh since objects type is invalid : " + objectType);
        }
        fireRefreshEnded();
    }
    
    /**
     * Refreshes the objects list held by this class.
     */
    protected void refreshObjects()
    {
        // Every early return leaves objects as it was (empty at first), and listeners still
        // receive refreshEnded.
        if (connectionName == null || connectionName.trim().equals(""))
    	{
            logger.error("Connection name is null or empty. Cannot update object list.");
            return;
    	}
        
        // get the connection instane from database connection pool manager.
        connectionPool = ConnectionPoolManager.getInstance().getConnectionPool(connectionName);

        if (connectionPool == null)
        {
            logger.error("ConnectionPool is null : cannot update object list !");
            return;
        }
        
        // Cannot be reached from run(), since every valid type adds at least one entry, but it
        // guards direct calls.
        if (objectTypes.size() == 0)
        {
            return; // there's nothing to do here...
        }

        PooledConnection pcon = null;
        ResultSet rsObjects = null;

        try{
            //on recupere ici les objets du schema de la connection...
            pcon = connectionPool.lockConnection();
            // No free connection, for example once the pool was removed: logged below, and the
            // listeners still receive refreshEnded.
            if (pcon == null)
            {
                throw new SQLException("No free connection to load the objects from !");
            }
            DatabaseMetaData metaData = pcon.getMetaData();

            if (metaData == null)
            {
                throw new SQLException("Cannot load meta-data from database !");
            }

            String[] types = new String[objectTypes.size()];
            for (int cptType = 0; cptType < types.length; cptType ++)
            {
                types[cptType] = objectTypes.elementAt(cptType);
            }
                    
            switch(objectType)
            {
                case TYPE_TABLES:
                case TYPE_VIEWS:
                    // The catalog is null, so the catalog is not used to narrow the search; "%"
                    // matches every object name.
                    rsObjects = metaData.getTables(null, schema, "%", types);
                    break;

                case TYPE_PROCEDURES:
                    rsObjects = metaData.getProcedures(null, schema, "%");
                    break;

                default:
                    break;
            }

            // Only an invalid objectType leaves rsObjects null here.
            if (rsObjects == null)
            {
                throw new SQLException("Inavlid object type ! Must be one of TYPE_[TABLES|VIEWS|PROCEDURES].");
            }

            // A fresh list is assigned, not cleared, so a caller still holding the old list does
            // not see it change.
            objects = new Vector<Object>();
            while (rsObjects.next())
            {
                // Column 3 is TABLE_NAME or PROCEDURE_NAME in the JDBC metadata result.
                String objectName = rsObjects.getString(3);
                // Anything from the last ';' on is dropped; for example "myproc;1" becomes
                // "myproc".
                int index = objectName.lastIndexOf(";");
                if (index != -1)
                {
                    objectName = objectName.substring(0, index);
                }

                switch(objectType)
                {
                    case TYPE_TABLES:
                        String tableType = rsObjects.getString(4);
                        // Upper-casing makes the match against the requested types ignore the
                        // driver's case.
                        if (objectTypes.contains(tableType.toUpperCase()))
                        {
                            objects.add(new SQLTable(null, null, objectName, connectionPool, objectsStructureRetreived));
                        }
                        break;

                    case TYPE_VIEWS:
                        String viewType = rsObjects.getString(4);
                        if (objectTypes.contains(viewType.toUpperCase()))
                        {
                            objects.add(new SQLView(null, null, objectName, connectionPool, objectsStructureRetreived));
                        }
                        break;

                    case TYPE_PROCEDURES:
                        objects.add(new SQLProcedure(null, null, objectName, connectionPool, objectsStructureRetreived));
                        break;

                    default:
                        break;
                }
            }
            // Not reached when an exception is thrown; only the connection is released in finally.
            rsObjects.close();

	} catch (SQLException e) {
            logger.log(Level.ERROR, "Cannot refresh objects.", e);
	} finally {
            if (pcon != null)
            {
                connectionPool.freeConnection(pcon);
            }            
	}
    }

    /**
     * This method indicates which kind of objects we want to update.
     * It must be one of TYPE_[TABLES|VIEWS|PROCEDURES]
     * @param objectType
     */
    public void setObjectType(int objectType)
    {
        this.objectType = objectType;
    }

    public int getObjectType()
    {
        return this.objectType;
    }

    /**
     * Indicates if the system tables and views should be shown in the objects explorer.
     * Default is false. This method must be called prior to start() to the thread.
     * 
     * @param showSystemObjects true if you want to show the system tables and views. false otherwise.
     */
    public void setSystemObjectsRetreived(boolean showSystemObjects)
    {
        this.systemObjectsRetreived = showSystemObjects;
    }

    public boolean isSystemObjectsRetreived()
    {
        return this.systemObjectsRetreived;
    }

    /**
     * This method indicates wehter the structure of the db object must be retreive or not.
     * If true then the list of columns for tables and views will be retrieved from the database.
     * If true then the list of parameters for procedures will be retrieved form the database.
     * 
     * @param showStructure
     */
    public void setObjectsStructureRetreived(boolean showStructure)
    {
        this.objectsStructureRetreived = showStructure;
    }

    public boolean isObjectsStructureRetreived()
    {
        return this.objectsStructureRetreived;
    }

    /**
     * This method defines a static filter on the db objects to be retrieved, by the SCHEMA to load.
     *
     * @param schema the schema to match : use default % to match all.
     */
    public void setSchemaToFilter(String schema)
    {
        this.schema = schema;
    }

    public String getSchemaToFilter()
    {
        return this.schema;
    }

    public List<Object> getObjects()
    {
    	return objects;
    }
    
    public void addDbObjectsRefresherThreadListener(DbObjectsRefresherThreadListener listener)
    {
    	if (!listeners.contains(listener))
    	{
    		listeners.add(listener);
    	}
    }
    
    public void removeDbObjectsRefreshThreadListener(DbObjectsRefresherThreadListener listener)
    {
    	listeners.remove(listener);
    }
    
    protected void fireRefreshEnded()
    {
    	int listenersCount = listeners.size();
    	// The count is read once, so a listener added during the loop is not called; a listener
    	// that removes itself during the loop can cause an index error.
    	for(int cptListener = 0; cptListener < listenersCount; cptListener ++)
    	{
    		DbObjectsRefresherThreadListener listener = listeners.get(cptListener);
    		listener.refreshEnded(this);
    	}
    }
    
    protected void fireRefreshStarted()
    {
    	int listenersCount = listeners.size();
    	for(int cptListener = 0; cptListener < listenersCount; cptListener ++)
    	{
    		DbObjectsRefresherThreadListener listener = listeners.get(cptListener);
    		listener.refreshStarted(this);
    	}    	
    }

    public String getConnectionName()
    {
    	return connectionName;
    }
}
