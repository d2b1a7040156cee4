package org.pelsatia.database;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlType;

import org.apache.log4j.Logger;
import org.pelsatia.database.driver.ConnectionPool;
import org.pelsatia.database.driver.PooledConnection;
import org.pelsatia.database.driver.PooledConnectionFactory;

/**
 * Encapsulation class for tables in SQL database.<br>
 * SQLTable permits interactions with SQL tables. Its main purpose is to read column names and type
 * of columns for a table.<br>
 * Table column name and type read from DatabaseMetaData are encapsulated in SQLTableColumn objects
 * which are obtained thanks to the getSqlTableColumns.<br><br>
 * <b>More on pooled connection</b><pre>
 * SQLTable will read database metadata using its constructor and only reads table info if loadColumnTypes 
 * parameter is set to true in this constructor. However even if metadata is read, whenever a modification
 * is done on SQLTable, a pooled connection is used and locked until modification is over. This class
 * does not expose connections thus it is impossible to lock the connection
 * by the outside code and each modification is performed using a pooled connection. If you need to execute
 * complex SQL jobs using the same connection you must not use this class but a dedicated connection.</pre>
 */
@XmlType (name="SQLTable")
public class SQLTable extends SQLObject
{
	// Instance logger on the same category as the other database classes.
	protected Logger logger = Logger.getLogger("org.pelsatia.database");
	
	protected List<SQLTableColumn> sqlTableColumns = new ArrayList<SQLTableColumn> ();
	protected List<SQLTablePrimaryKey> sqlPrimaryKeys = new ArrayList<SQLTablePrimaryKey> ();
	protected Map<String, List<SQLTableForeignKey>> sqlForeignKeys = new HashMap<String, List<SQLTableForeignKey>> ();	
	protected String catalogName = null;
	protected String schemaName = null;
	
	/**
	 * Normally used constructor of SQLTable.
	 * This constructor automatically fills SQLTable's columns types and size.
	 * @param tableName The name of the table.
	 * @param pool The connection pool to use for database interaction.	 	 
	 */
	public SQLTable (String tableName, ConnectionPool pool) {
		this (null, null, tableName, pool, true);
	}
	
	/**
	 * Creates a new instance of SQLTable and loads its metadata.
	 * @param catalogName The catalog of the table.
	 * @param schemaName The schema of the table.
	 * @param tableName The name of the table.
	 * @param pool The pool to use while interacting with the table.
	 * @see SQLObject#loadMetaData() 
	 */
	public SQLTable (String catalogName, String schemaName, String tableName, ConnectionPool pool) {
		this (catalogName, schemaName, tableName, pool, true);
	}
	
	// With loadColumnTypes false, the column, primary key and foreign key collections stay empty
	// until loadMetaData() is called.
	public SQLTable (String catalogName, String schemaName, String tableName, ConnectionPool pool, boolean loadColumnTypes) {
		super(pool, tableName);
		this.catalogName = catalogName;
		this.schemaName = schemaName;
		name = tableName;
		
		if (loadColumnTypes) {
			loadMetaData();
		}
	}
	
	// Replaces all three collections with fresh reads, so in-memory changes made through the
	// setters or add/remove are discarded. It always returns true because each loader reports its
	// own failures in the log.
	@Override
	public boolean loadMetaData () {
		sqlTableColumns = SQLTableColumn.getTableColumns (catalogName, schemaName, name, connectionPool);
		sqlPrimaryKeys = SQLTablePrimaryKey.getPrimaryKeys(catalogName, schemaName, name, connectionPool);
		sqlForeignKeys = SQLTableForeignKey.getForeignKeys(catalogName, schemaName, name, connectionPool);
		return true;
	}
	
	/**
	 * Get the given column definition from the internal colums definition.
	 * @param columnName The name of the column to be returned. 
	 * @return The column if found or null in any othe case.
	 */
	public SQLTableColumn getColumn (String columnName) {
		// Exact, case-sensitive name match. It returns null rather than throwing, and also returns
		// null when metadata was never loaded.
		for (SQLTableColumn col : sqlTableColumns) {
			if (col.getName().equals(columnName)) {
				return col;
			}
		}
		
		logger.warn("Cannot find column '"+columnName+"' in table '"+name+"'. Metadata not loaded ?");
		return null;
	}
	
	/**
	 * Returns the list of SQLTableColumn for this table.
	 * @return A list of SQLTableColumn giving details 
	 */
	public List<SQLTableColumn> getSqlTableColumns () {
		return sqlTableColumns;
	}
	
	public void setSqlTableColumns (List<SQLTableColumn> sqlTableColumns) {
		this.sqlTableColumns = sqlTableColumns;
	}
	
	/**
	 * Create a table in the database for this object.
	 * @return true if the table has been correctly created or false in any other case. 
	 */
	public boolean create () {
		return create (true);
	}
	
	/**
	 * Create a table in the database with all constraints
	 * @param foreignKeysEnabled false leaves the foreign keys out of the create statement (see createForeignKeys).
	 * @return true if the table has been created.
	 */
	public boolean create (boolean foreignKeysEnabled) {
		// An empty or null column list would produce "CREATE TABLE t (  )", so nothing is sent to
		// the database.
		if (sqlTableColumns == null || sqlTableColumns.size() == 0) {
			return false;
		}

		Map<String, List<SQLTableForeignKey>> foreignKeys = sqlForeignKeys;
		if (!foreignKeysEnabled) {
			sqlForeignKeys = new HashMap<String, List<SQLTableForeignKey>>();
		}
		String query = toSQLString(ScriptOperation.CREATE);
		sqlForeignKeys = foreignKeys;
		
		PooledConnection pcon = connectionPool.lockConnection(true);
		if (pcon == null) return false;		
		
		int result = -1;
		
		try {
			Statement stmt = pcon.createStatement();			
			result = stmt.executeUpdate(query);
			stmt.close();
			
			// Any statement that runs without an exception counts as success, whatever count
			// executeUpdate returned.
			result = 1; //a DDL statement gives no meaningful update count
		} catch (SQLException sqle) {
			logger.error("Cannot create foreign keys for table : " + name, sqle);
		} finally {
			connectionPool.freeConnection(pcon);
		}
		
		return (result == 1);
	}
	
	/**
	 * Create foreign key constraints for this table.
	 * @return true on success or false on error.
	 */
	public boolean createForeignKeys () {
		// Every constraint goes into one ALTER TABLE separated by commas, for example "ALTER TABLE
		// t  ADD CONSTRAINT fk1 ... ,  ADD CONSTRAINT fk2 ...".
		String query = "ALTER TABLE " + name + " ";		
		// An empty map is treated as success without locking a connection.
		int nbreFK = sqlForeignKeys.size();
		if (nbreFK == 0) {
			logger.debug("No foreign keys defined for this table: '"+getName()+"'. But it's fine.");
			return true;
		}
		
		//build query based on constraint definition
		boolean first = true;
		for (String statement : getForeignKeyConstraintStatements()) {
			if (!first) {
				query += ", ";
			} else {
				first = false;
			}
			
			query += " ADD " + statement;				
		}
		logger.debug("Adding following constraints :\n" + query);
		
		PooledConnection pcon = connectionPool.lockConnection(true);
		if (pcon == null) return false;
		
		boolean resultat = true;
		try {			
			Statement stmt = pcon.createStatement();
			int retCode = stmt.executeUpdate(query);
			stmt.close();
			logger.debug("FK creation return code is : " + retCode);
		} catch (SQLException sqle) {
			logger.error("Cannot create FK constraints for table : " + name, sqle);
			resultat = false;
		} finally {
			connectionPool.freeConnection(pcon);
		}
		return resultat;
	}
	
	/**
	 * Checks if the table really exists in the database.
	 * @return true if the table exists, i.e. the table is already created in the database or false if not.
	 */
	@Override
	public boolean exists () {
		PooledConnection pcon = connectionPool.lockConnection(true);
		if (pcon == null) return false;
		
		boolean resultat = false;
		
		try {
			DatabaseMetaData metaData = pcon.getMetaData();
	        // A null catalog and a "%" schema pattern mean a table with this name in any schema
	        // counts. The result is true as soon as one row is returned.
	        ResultSet rs = metaData.getTables(null, "%", name, null);
	        resultat = rs.next();
			rs.close();
 		} catch (SQLException sqle) {
 			logger.error("Cannot determine if table "+name+" exists or not.", sqle);
			resultat = false;
		} finally {
			connectionPool.freeConnection(pcon);
		}
		
		return resultat;
	}
	
	/**
	 * Drop the table definition if it exists.	 
	 * If the table does not exists then returns false.
	 * If the table exists and deletion is OK returns true.	 
	 * @return true if deletion is ok and false on fail.
	 */
	public boolean drop () {
		String query = "DROP TABLE " + name;
		PooledConnection pcon = connectionPool.lockConnection(true);
		if (pcon == null) return false;
		
		int result = -1;
		
		try {
			Statement stmt = pcon.createStatement();			
			result = stmt.executeUpdate(query);
			stmt.close();
		} catch (SQLException sqle) {
			logger.error("Cannot drop table " + name, sqle);
		} finally {
			connectionPool.freeConnection(pcon);
		}
		
		//just for debugging purpose.
		logger.debug("Return code : " + result);
		
		// executeUpdate returns 0 or more on success, so only the initial -1 left by an exception
		// signals failure.
		return (result != -1);
	}
	
	/**
	 * Returns the primary keys of this table.
	 * @return A list of SQLTablePrimaryKey objects.
	 */
	public List<SQLTablePrimaryKey> getSqlPrimaryKeys() {
		return sqlPrimaryKeys;
	}
	
	public void setSqlPrimaryKeys(List<SQLTablePrimaryKey> sqlPrimaryKeys) {
		this.sqlPrimaryKeys = sqlPrimaryKeys;
	}

	/**
	 * Returns the foreign keys defined for this table.
	 * @return A map of foreign key name to its SQLTableForeignKey column definitions.
	 */
	public Map<String, List<SQLTableForeignKey>> getSqlForeignKeys () {
		return sqlForeignKeys;
	}
	
	/**
	 * Sets the list of FK for this table. Use add remove methods is possible
	 * @param sqlForeignKeys
	 */
	public void setSqlForeignKeys (Map<String, List<SQLTableForeignKey>> sqlForeignKeys) {
		this.sqlForeignKeys = sqlForeignKeys;
	}

	/**
	 * Adds a foreignKey definition to this table in memory.
	 * Note that modifications are made only in memory without actual impact.
	 * Use the createForeignKeys function to actually create it in the database.
	 * @param fk The foreign key to add.
	 * @return true if the foreign key has been added.
	 */
	public boolean addSQLForeignKey (SQLTableForeignKey fk) {
		if (fk == null) {
			logger.error("Cannot add a null foreign key !");
			return false;
		}
		
		// Foreign keys are grouped by constraint name, and each list holds the columns of one
		// constraint.
		List<SQLTableForeignKey> fkList = sqlForeignKeys.get(fk.getName());
		if (fkList == null) {
			fkList = new ArrayList<SQLTableForeignKey>();
			sqlForeignKeys.put(fk.getName(), fkList);
		}
		// Only the same column twice in one constraint is refused.
		for (SQLTableForeignKey currentFK : fkList) {
			if (currentFK.getFkColumnName().equals(fk.getFkColumnName())) {
				logger.error("Cannot add two time the same FK : " + fk.getName());
				return false;
			}
		}		
		
		fkList.add(fk);
		logger.debug("Foreign key : " + fk.getName() + " added to table : " + name);
		return true;
	}
	
	/**
	 * Removes a foreignKey definition to this table in memory.
	 * Note that modifications are made only in memory without actual impact.
	 * Use the dropForeignKey function to actually drop it in the database.	 
	 * @param fk The foreign key to remove.
	 * @return true if the foreign key has been found and removed.
	 */
	public boolean removeSQLForeignKey (SQLTableForeignKey fk) {
		if (fk == null) {
			logger.error("Cannot remove a null foreign key !");
			return false;
		}
		
		List<SQLTableForeignKey> fkList = sqlForeignKeys.get(fk.getName());
		if (fkList != null) {
			for (SQLTableForeignKey currentFK : fkList) {
				if (currentFK.getName().equals(fk.getName())) {
					// Removal relies on the key's equals(), and the method returns immediately, so
					// the loop never continues after changing the list. A constraint left without
					// columns is dropped from the map.
					fkList.remove(fk);
					if (fkList.isEmpty()) {
						sqlForeignKeys.remove(fk.getName());
					}
					return true;
				}
			}
		}
		
		logger.error("Cannot find foreign key named : " + fk.getName() + "in table : " + name);
		return false;
	}
	
	/**
	 * Drop the constraint from the database
	 * @param constraintName The name of the constraint to be removed
	 * @return true if operation is OK or false if an SQLException is catched. false is also given if you try to remove an empty of actually null constraint name
	 */
	public boolean dropConstraint(String constraintName) {
		// Blank and null names are rejected before a connection is taken from the pool.
		if ((constraintName == null) || (constraintName.trim().equals(""))) {
			logger.error("Cannot drop a null or empty constraint name !");
			return false;
		}		
		
		if (connectionPool == null) {
			logger.error("Cannot drop foreign key : " + constraintName + "  since connectionPool is null !");
			return false;
		}
		PooledConnection pcon = connectionPool.lockConnection(true);
		if (pcon == null) return false;
		
		boolean result = true;
		
		try {
			// The name is appended as-is, without quoting.
			String query = "ALTER TABLE " + name + " DROP CONSTRAINT " + constraintName;
			Statement stmt = pcon.createStatement();
			stmt.executeUpdate(query);
			stmt.close();
		} catch (SQLException sqle) {
			logger.error("Cannot drop constraint " + constraintName + " on table : " + name, sqle);
			result = false;
		} finally {
			connectionPool.freeConnection(pcon);
		}
		
		return result;
	}
	
	/**
	 * drop a FK from the database.
	 * @param fk The foreign key to drop.
	 * @return true if the constraint has been dropped.
	 */
	public boolean dropForeignKey (SQLTableForeignKey fk) {		
		if (fk == null) {
			logger.error("Cannot drop a null foreign key !");
			return false;
		}
		
		return dropConstraint(fk.getName());
	}
	
	@Override
	public String toString () {
		return name;
	}

	public String getCatalogName() {
		return catalogName;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	@Override
	public String toSQLString(ScriptOperation operation) throws UnsupportedOperationException {
		switch (operation) {
			case CREATE : return this.getCreateSQLString();
			case DROP : return "DROP TABLE " + name;
			default : throw new UnsupportedOperationException("This SQL operation is not supported: '"+operation.toString()+"'");
		}
	}
	
	@Override
	public List<ScriptOperation> getSupportedScriptOperations() {
		List<ScriptOperation> list = new ArrayList<ScriptOperation>();
		list.add(ScriptOperation.CREATE);
		list.add(ScriptOperation.DROP);
		return list;
	}
	
	// Builds the CREATE TABLE text. For a table T with id NUMERIC size 10, 0 digits, NOT NULL, a
	// name VARCHAR size 20 that is nullable, and primary key id, the result is "CREATE TABLE T (
	// id NUMERIC (10,0) NOT NULL, name VARCHAR (20) NULL , CONSTRAINT PK_T PRIMARY KEY (id)  )".
	protected String getCreateSQLString () {		
		String query = "CREATE TABLE " + name + " ( ";
		
		boolean mustUseQuotedId = false;
		
		int cptCol=0;
		for (; cptCol<sqlTableColumns.size(); cptCol++) {			
			SQLTableColumn col = sqlTableColumns.get(cptCol);
			String colName = col.getName();
			
			// Only names whose first character is not a letter are wrapped in double quotes, so
			// "1col" becomes "\"1col\"". An empty name does not match and stays unquoted.
			if (Pattern.matches("[^a-zA-Z].*", colName)) { //if column name starts with a character not alphabetical
				mustUseQuotedId = true;
				colName = "\"" + colName + "\"";
			}
										
			if (cptCol>0) {
				query += ", ";
			} 
			
			query += colName + " ";
			
			// column type and null status 
			String type = col.getTypeName().toUpperCase();
			String typeDefinition = "";
			
			// Character types need a length. A size of 0 or less is replaced by 1, and this value
			// is also written back into the column object.
			if (type.startsWith("VAR") || (type.indexOf("CHAR") != -1)) { //VARCHAR or CHAR types (CHAR or NCHAR)						
				if (col.getColumnSize() <= 0) {
					logger.warn("Creating a sized column with a zero (or less) size. Using 1 as a default!");
					col.setColumnSize(1);
				}					
				typeDefinition = type+" ("+col.getColumnSize()+")";				
			} 
			
			// This is tested before the plain NUMERIC branch because "NUMERIC IDENTITY" also
			// starts with "NUMERIC". IDENTITY then moves after the precision, giving "NUMERIC
			// (10,0) IDENTITY".
			if (type.startsWith("NUMERIC IDENTITY")) {
				typeDefinition = "NUMERIC ("+col.getColumnSize()+","+col.getDecimalDigits()+") IDENTITY";
			} else if (type.startsWith("NUMERIC")||type.startsWith("DECIMAL")) { //NUMERIC type can have SIZE and precision specified
				typeDefinition = type + " (" + col.getColumnSize() + "," + col.getDecimalDigits() + ")";				
			} //TODO : add support for BLOB (column size is in bytes) and date types.
			
			// Any other type is written exactly as the driver named it, in upper case and without
			// a size.
			if ("".equals(typeDefinition)) { //if none of the previous types are used
				typeDefinition = type;
			}
			
			String defaultValue = col.getColumnDef();
			// The default value is inserted verbatim, so string defaults must already carry their
			// own quotes.
			if ((defaultValue != null) && (!defaultValue.toString().trim().equals(""))) {
				typeDefinition += " DEFAULT " + defaultValue;
			}
			
			if (!col.isNullable()) {
				typeDefinition += " NOT NULL";
			} else {
				//Hard coded DB2 case: the NULL keyword is not added for DB2 connections
				PooledConnectionFactory factory = connectionPool.getPooledConnectionFactory();
				// The factory class name is matched as a substring, so any factory whose name
				// contains that text skips the explicit NULL.
				if (factory.getClass().getName().indexOf("DB2PooledConnectionFactory") == -1) {
					typeDefinition += " NULL";
				}
			}
			
			query += typeDefinition;
		}
				
		query += " ";
		
		//check for primary keys
		if (this.sqlPrimaryKeys.size() > 0) {
			// The constraint name is derived from the table name, so a table T gets "PK_T". Key
			// columns are listed in the order of sqlPrimaryKeys.
			query += ", CONSTRAINT PK_"+name+" PRIMARY KEY (";
			
			boolean firstPK = true;
			for (SQLTablePrimaryKey pk : sqlPrimaryKeys) {
				if (!firstPK) {
					query += ", ";
				} else {
					firstPK = false;
				}
				
				query += pk.getColumnName();
			}
			
			query += ") ";
		}
		
		//loop on foreign keys
		for (String fkStatement : getForeignKeyConstraintStatements()) {
			query += ", " + fkStatement;
		}

		query += " )";
		logger.debug("Query is :" + query);
		logger.debug("Must use quoted ids ? "+mustUseQuotedId);
		
		return query;
	}
	
	// Builds one "CONSTRAINT name FOREIGN KEY (a, b) REFERENCES P(x, y )" string per map entry.
	// An empty list (a key with no column yet) gives no constraint, since get(0) supplies the name
	// and the referenced table. Local and referenced columns are paired by list position.
	protected List<String> getForeignKeyConstraintStatements () {
		List<String> statements = new ArrayList<String> ();
		
		for (List<SQLTableForeignKey> fkList : sqlForeignKeys.values()) {
			if (fkList.isEmpty()) continue;
			
			//build query based on constraint definition
			String statementString = "CONSTRAINT "+fkList.get(0).getName()+" FOREIGN KEY (";
			
			boolean first = true;
			for (SQLTableForeignKey fk : fkList) {
				if (!first) {
					statementString += ", ";
				} else {
					first = false;
				}
				statementString += fk.getFkColumnName();
			}
			
			statementString += ") REFERENCES "+fkList.get(0).getPkTableName()+"(";
			
			first = true;
			for (SQLTableForeignKey fk : fkList) {
				if (!first) {
					statementString += ", ";
				} else {
					first = false;
				}
				statementString += fk.getPkColumnName();
			}
			
			statementString += " )";
			
			statements.add(statementString);
		}
		
		return statements;
	}
	
	/**
	 * Checks if a column is in the primary key.
	 * @param col A column of the table
	 * @return true if col is in the table primary keys or false in any other case.
	 */
	public boolean isPrimaryKey (SQLTableColumn col) {
		for (SQLTablePrimaryKey pk : sqlPrimaryKeys) {
			if (pk.getColumnName().equals(col.getName())) {
				return true;
			}
		}
		
		return false;
	}
	
	// True if the column takes part in any foreign key, matched by exact column name.
	public boolean isForeignKey (SQLTableColumn col) {
		for (List<SQLTableForeignKey> fkList : sqlForeignKeys.values()) {
			for (SQLTableForeignKey fk : fkList) {
				if (fk.getFkColumnName().equals(col.getName())) {
					return true;
				}
			}
		}
		
		return false;
	}
}
