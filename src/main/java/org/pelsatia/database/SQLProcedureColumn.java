/*
 * Reads the arguments of a stored procedure from JDBC metadata and keeps each one as an object
 * with its name, kind, type code, type name and length. The static getProcedureColumns locks a
 * pooled connection and turns each metadata row into an instance through the full constructor. It
 * frees the connection in a finally block.
 */
package org.pelsatia.database;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.pelsatia.database.driver.ConnectionPool;
import org.pelsatia.database.driver.PooledConnection;

/**
 * Describes one column (argument) of a stored procedure.
 */
public class SQLProcedureColumn extends SQLObject
{
	private static final Logger logger = Logger.getLogger("org.pelsatia.database");
	
	protected String procedureName = null;
	/**
	 * Holds DATA_TYPE, a java.sql.Types code.
	 */
	protected int javaType;
	/**
	 * Holds COLUMN_TYPE, the JDBC code that marks an in, out, in-out, return or result argument.
	 */
	protected int mode;
	protected int size;
	protected String sqlType;
	
	public SQLProcedureColumn (String catalogName, String schemaName, String procedureName, String colName, ConnectionPool pool, boolean loadMetadata) {
		this (catalogName, schemaName, procedureName, colName, null, null, null, null, pool);
		
		if (loadMetadata) {
			loadMetaData();
		}
	}
	
	/**
	 * Null Integer arguments become 0 for the primitive fields.
	 */
	public SQLProcedureColumn (String catalogName, String schemaName, String procedureName, String colName, Integer javaType, String sqlType, Integer size, Integer mode, ConnectionPool pool) {
		super (pool, colName);
		
		this.procedureName = procedureName;		
		this.javaType = (javaType == null) ? 0 : javaType;		
		this.sqlType = sqlType;
		this.mode = (mode == null) ? 0 : mode;
		this.size = (size == null) ? 0 : size;
	}
	
	/**
	 * Gives an empty list, never null, when the pool is null, no connection can be locked or the
	 * query fails. Only the log tells these cases apart from a procedure with no arguments.
	 */
	public static List<SQLProcedureColumn> getProcedureColumns (String catalogName, String schemaName, String procedureName, ConnectionPool pool) {
		List<SQLProcedureColumn> columnList = new ArrayList<SQLProcedureColumn>();
		if (pool == null) {
			logger.error("Cannot load columns. Connection pool  is null !");
			return columnList;
		}
		
		PooledConnection pcon = pool.lockConnection(true);
		if (pcon == null) {
			return columnList;
		}
		
		try {
			DatabaseMetaData meta = pcon.getMetaData();
			// The "%" pattern matches every argument name.
			ResultSet rsColonnes = meta.getProcedureColumns(catalogName, schemaName, procedureName, "%");
			
	        while ( rsColonnes.next ( ) ) {	        	
	        	String nomColonne = rsColonnes.getString( 4 );
	        	// Indexes follow the JDBC getProcedureColumns layout: 5 is COLUMN_TYPE, 6
	        	// DATA_TYPE and 7 TYPE_NAME; 8, PRECISION, is skipped and 9 is LENGTH.
	        	int typeColonne = rsColonnes.getShort( 5 );
	        	int javaType = rsColonnes.getShort( 6 );
	        	String typeName = rsColonnes.getString( 7 );
	        	int typeSize = rsColonnes.getInt( 9 );	        	
	        	
	        	SQLProcedureColumn arg = new SQLProcedureColumn (catalogName, schemaName, procedureName, nomColonne, javaType, typeName, typeSize, typeColonne, pool);
	        	columnList.add (arg);
	        	
	        }
	        
	        rsColonnes.close();
 		} catch (SQLException e) {
			logger.error("Cannot load columns names of stored procedure : "+procedureName, e);
		} finally {
			// Runs after success and after SQLException alike, so the connection goes back to the
			// pool in both cases.
			pool.freeConnection(pcon);
		}
		
		return columnList;
	}
	
	@Override
	public String toString () {
		// Falls back to the SQL type name for an unnamed argument, such as a return value.
		return (this.name==null) ? getSQLType() : name;
	}

	public int getJavaType() {
		return javaType;
	}

	public void setJavaType(int javaType) {
		this.javaType = javaType;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getSQLType() {
		return sqlType;
	}

	public void setSQLType(String sqlType) {
		this.sqlType = sqlType;
	}

	@Override
	public String toSQLString(ScriptOperation operation) throws UnsupportedOperationException {
		throw new UnsupportedOperationException ("Not supported yet.");
	}

	@Override
	public boolean loadMetaData() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public List<ScriptOperation> getSupportedScriptOperations() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public boolean exists() {
		throw new UnsupportedOperationException("Not supported yet."); 
	}
}
