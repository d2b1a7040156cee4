package org.pelsatia.database;

import java.util.List;

import org.pelsatia.database.driver.ConnectionPool;

/**
 * An abstract representation of a SQLObject such as a table or a sequence.
 *
 */
public abstract class SQLObject {
    
    /**
     * The operations a script can ask for. Each subclass lists the ones it handles in
     * getSupportedScriptOperations.
     */
    public enum ScriptOperation
    {
        ADD,
        DROP,
        CREATE,
        INSERT,
        DELETE,
        GRANT,
        REVOKE
    }
    
    protected ConnectionPool connectionPool;
    protected String name;
    
    /**
     * Neither argument is checked, so both may be null here.
     */
    public SQLObject(ConnectionPool connectionPool, String name) {
        this.connectionPool = connectionPool;
        this.name = name;
    }
    
    /**
     * Return an XML string representing the SQL Object serialized
     * as a XML tree data structure.
     * @return the XML string
     */
    public String toXMLString()
    {
        return null;
    }
    
    /**
     * Parse the XML string to create a SQLObject
     * @param xmlString the XML string to parse
     * @return the parsed SQLObject
     */
    public static SQLObject parseXMLString(String xmlString)
    {
        return null;
    }
    
    /**
     * This method returns the SQL string to create the object 
     * in the given database.
     * @return A CREATE DDL string for the SQL Object
     */
    public String toSQLString()
    {
        // Shorthand for the CREATE script. It throws if the subclass does not support CREATE.
        return toSQLString(ScriptOperation.CREATE);
    }
    
    /**
     * Returns the SQL string for performing the given operation
     * @param operation the operation to perform
     * @return the SQL statement designed for the given operation
     * @throws UnsupportedOperationException if the operation cannot be executed on the SQL Object
     */
    public abstract String toSQLString(ScriptOperation operation) throws UnsupportedOperationException;
    
    /**
     * This method will load the metadata from the SQL object in the database.
     * If the connection pool is null, the metadata should be unchanged and
     * no exception thrown.
     * @return true if the metadata could be successfully loaded
     */
    public abstract boolean loadMetaData();
    
    /**
     * Returns a list of script operation that can be executed on this 
     * SQLObject
     * @return A list of script operation supported by the object
     */
    public abstract List<ScriptOperation> getSupportedScriptOperations();
    
    /**
     * Returns true if the sql object exists in the database.
     * @return true if the sql object exists in the database.
     */
    public abstract boolean exists();
    
    @Override
    public String toString()
    {
        // Shows only the name, and gives null while no name is set.
        return getName();
    }

    public String getName() 
    {
        return this.name;
    }

    public void setName(String name) 
    {
        this.name = name;
    }

    public ConnectionPool getConnectionPool() 
    {
        return connectionPool;
    }

    public void setConnectionPool(ConnectionPool connectionPool) 
    {
        this.connectionPool = connectionPool;
    }
    
}
