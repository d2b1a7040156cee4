/*
 * Loads the foreign keys that a table imports from JDBC metadata, and holds one column pair of a
 * constraint per object. getForeignKeys reads one metadata row per referencing column and builds
 * an instance for each row without loading further metadata. It groups the instances by constraint
 * name in a map. SQLTable keeps that map and later pairs each list's local and referenced columns
 * by position to write CONSTRAINT clauses.
 */
package org.pelsatia.database;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.pelsatia.database.driver.ConnectionPool;
import org.pelsatia.database.driver.PooledConnection;

/**
 * Encapsulation class for table foreign key column in SQL database.<br>
 * SQLTableForeignKey represents the metadata for a foreign key constraint between two columns in a table.
 */
public class SQLTableForeignKey extends SQLObject
{
	private static final Logger logger = Logger.getLogger("org.pelsatia.database");
	
	private String catalogName = null;
	private String schemaName = null;
	private String fkTableName = null;
	/**
	 * Name of the referenced table; SQLTable takes it from the first entry of each constraint
	 * list.
	 */
	private String pkTableName = null;
	/**
	 * Local column of this pair; pkColumnName is the referenced column it maps to.
	 */
	private String fkColumnName = null;
	private String pkColumnName = null;
	/**
	 * One-based position of this column within a multi-column key, as given by KEY_SEQ; 0 until
	 * set.
	 */
	private int keySeq = 0;
	/**
	 * Delete and update rules are kept exactly as getString returns them from the metadata.
	 */
	private String deleteRule = null;
	private String updateRule = null;
	private String pkName = null;

	/**
	 * Creates a new instance of SQLTableForeignKey.
	 * @param fkTableName
	 * @param fkName
	 * @param pool
	 */
	public SQLTableForeignKey (String fkTableName, String fkName, ConnectionPool pool) {
		this (null, null, fkTableName, fkName, pool, true);
	}
	
	/**
	 * The name given here is the constraint name, which is the key that getForeignKeys groups by.
	 */
	public SQLTableForeignKey (String catalogName, String schemaName, String fkTableName, String fkName, ConnectionPool pool, boolean loadMetaData) {
		super(pool, fkName);
		this.catalogName = catalogName;
		this.schemaName = schemaName;
		this.fkTableName = fkTableName;
		
		if (loadMetaData) {
			loadMetaData();
		}		
	}		
	
	@Override
	public String toSQLString (ScriptOperation operation) throws UnsupportedOperationException {
		throw new UnsupportedOperationException ("Not supported yet.");
	}
	
	@Override
	public boolean loadMetaData () {
		throw new UnsupportedOperationException ("Not supported yet.");
	}
	
	@Override
	public List<ScriptOperation> getSupportedScriptOperations() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public boolean exists() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public static Map<String, List<SQLTableForeignKey>> getForeignKeys (String catalogName, String schemaName, String tableName, ConnectionPool pool) {
		Map<String, List<SQLTableForeignKey>> fkMap = new HashMap<String, List<SQLTableForeignKey>>();
		PooledConnection pcon = pool.lockConnection(true);
		
		try {
			DatabaseMetaData metaData = pcon.getMetaData();
			
			ResultSet rsFK = null;
			
			// A driver that cannot list imported keys ends the load here with an empty map. The
			// return still passes through the outer finally, so the connection is freed.
			try {
				rsFK = metaData.getImportedKeys(null, null, tableName);				
			} catch (SQLException sqle) {
				logger.warn("Cannot load imported keys for "+tableName+" ! May be this functionality is not implemented by the driver."+sqle.getMessage());
				return fkMap;
			}
			
			if (rsFK != null) {			
				while(rsFK.next()) {
					String fkName = rsFK.getString("FK_NAME");
					//when the driver gives no FK name, build one from the table names
					if (fkName == null) {
						// For example, PKTABLE_NAME ORDERS and FKTABLE_NAME LINES give
						// "ORDERS_LINES", so every unnamed key between the same two tables lands
						// in one list.
						fkName = rsFK.getString("PKTABLE_NAME")+"_"+rsFK.getString("FKTABLE_NAME");
					}
					// Built with loadMetaData false, so the constructor only stores names and the
					// setters below fill the rest.
					SQLTableForeignKey fk = new SQLTableForeignKey (catalogName, schemaName, tableName, fkName, pool, false);
					fk.setFkColumnName(rsFK.getString("FKCOLUMN_NAME"));
					fk.setPkTableName(rsFK.getString("PKTABLE_NAME"));
					fk.setPkColumnName(rsFK.getString("PKCOLUMN_NAME"));					
					fk.setPkName(rsFK.getString("PK_NAME"));		
					fk.setDeleteRule(rsFK.getString("DELETE_RULE"));
					fk.setUpdateRule(rsFK.getString("UPDATE_RULE"));
					fk.setKeySeq(rsFK.getInt("KEY_SEQ"));
					
					// Rows of a multi-column key share FK_NAME, so they collect in one list in
					// result-set order. For example, a key on (A, B) yields one map entry holding
					// two objects with keySeq 1 and 2.
					List<SQLTableForeignKey> fkList = fkMap.get(fk.getName());
					if (fkList == null) {
						fkList = new ArrayList<SQLTableForeignKey>();
						fkMap.put(fk.getName(), fkList);
					}
					fkList.add(fk);
				}

				rsFK.close();
			}
		} catch (SQLException sqle) {
			// A failure while reading rows keeps the entries gathered so far and returns the
			// partial map.
			logger.error("Cannot load foreign keys for table : '" + tableName + "'.", sqle);
		} finally {
			// Frees the connection on each exit from the try, the early return included.
			pool.freeConnection(pcon);
		}
		
		return fkMap;
	}
				
	public String getCatalogName() {
		return catalogName;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	public String getDeleteRule() {
		return deleteRule;
	}

	public void setDeleteRule(String deleteRule) {
		this.deleteRule = deleteRule;
	}

	public String getFkColumnName() {
		return fkColumnName;
	}

	public void setFkColumnName(String fkColumnName) {
		this.fkColumnName = fkColumnName;
	}

	public String getFkTableName() {
		return fkTableName;
	}

	public void setFkTableName(String fkTableName) {
		this.fkTableName = fkTableName;
	}

	public int getKeySeq() {
		return keySeq;
	}

	public void setKeySeq(int keySeq) {
		this.keySeq = keySeq;
	}

	public String getPkColumnName() {
		return pkColumnName;
	}

	public void setPkColumnName(String pkColumnName) {
		this.pkColumnName = pkColumnName;
	}

	public String getPkName() {
		return pkName;
	}

	public void setPkName(String pkName) {
		this.pkName = pkName;
	}

	public String getPkTableName() {
		return pkTableName;
	}

	public void setPkTableName(String pkTableName) {
		this.pkTableName = pkTableName;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public String getUpdateRule() {
		return updateRule;
	}

	public void setUpdateRule(String updateRule) {
		this.updateRule = updateRule;
	}	
}
