package org.pelsatia.database;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;
import org.pelsatia.database.driver.ConnectionPool;
import org.pelsatia.database.driver.PooledConnection;

/**
 * Encapsulation class for one column of a table primary key in SQL database. The name of the
 * object is the name of the primary key constraint.
 */
public class SQLTablePrimaryKey extends SQLObject
{
	/**
	 * Shared logger on the package-wide category.
	 */
	private static final Logger logger = Logger.getLogger("org.pelsatia.database");
	
	private String catalogName = null;
	private String schemaName = null;
	private String tableName = null;
	private String columnName = null;
	/**
	 * KEY_SEQ starts at 1 for the first column of the key; 0 means not read from metadata.
	 */
	private int keySeq = 0;

	public SQLTablePrimaryKey (String catalogName, String schemaName, String tableName, String pkName, String columnName, ConnectionPool pool) {
		super(pool, pkName);
		this.catalogName = catalogName;
		this.schemaName = schemaName;
		this.tableName = tableName;
		this.columnName = columnName;
	}
	
	/**
	 * Lists the primary key columns of one table, in their order in the key (KEY_SEQ). Returns an
	 * empty list, never null, when the pool is null, no connection can be locked or the metadata
	 * query fails.
	 */
	public static List<SQLTablePrimaryKey> getPrimaryKeys (String catalogName, String schemaName, String tableName, ConnectionPool pool) {
		List<SQLTablePrimaryKey> pkList = new ArrayList<SQLTablePrimaryKey>();
		if (pool == null) {
			logger.error("Cannot load primary keys. Connection pool  is null !");
			return pkList;
		}
		
		PooledConnection pcon = pool.lockConnection(true);
		if (pcon == null) {
			return pkList;
		}
		
		try {
			DatabaseMetaData meta = pcon.getMetaData();
			// One row per key column, so a composite key gives several objects sharing one
			// PK_NAME.
			ResultSet rsPK = meta.getPrimaryKeys(catalogName, schemaName, tableName);
			
			// The rows come ordered by column name, so each keySeq is kept for the sort after the
			// loop.
			while (rsPK.next()) {
				SQLTablePrimaryKey pk = new SQLTablePrimaryKey(catalogName, schemaName, tableName, rsPK.getString("PK_NAME"), rsPK.getString("COLUMN_NAME"), pool);
				// Set directly because there is no setter; the value is read only through
				// getKeySeq.
				pk.keySeq = rsPK.getInt("KEY_SEQ");
				pkList.add(pk);
			}
			
			rsPK.close();
		} catch (SQLException sqle) {
			// Rows read before the failure are still returned, sorted like a full result.
			logger.error("Cannot load primary keys for table : '" + tableName + "'.", sqle);
		} finally {
			// The connection goes back to the pool on every path once it has been locked.
			pool.freeConnection(pcon);
		}
		
		// the driver returns them ordered by column name
		pkList.sort(Comparator.comparingInt(SQLTablePrimaryKey::getKeySeq));
		return pkList;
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

	public String getCatalogName() {
		return catalogName;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public String getTableName() {
		return tableName;
	}

	public String getColumnName() {
		return columnName;
	}

	public int getKeySeq() {
		return keySeq;
	}
}
