/*
 * Holds the metadata of one column and reads whole lists of them through JDBC
 * DatabaseMetaData.getColumns. getTableColumns locks a pooled connection, turns each result row
 * into a holder filled through its setters, and frees the connection in a finally block. The
 * SQLObject operations for script text, loading, supported operations and existence throw
 * UnsupportedOperationException, so a holder serves only as data read after that query.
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
 * Encapsulation class for a column of a table (or a view) in SQL database: its name, SQL type,
 * size, decimal digits, null status and default value.
 */
public class SQLTableColumn extends SQLObject
{
	private static final Logger logger = Logger.getLogger("org.pelsatia.database");
	
	private String catalogName = null;
	private String schemaName = null;
	private String tableName = null;
	private String typeName = null;
	private int columnSize = 0;
	private int decimalDigits = 0;
	/**
	 * A holder that is never given setNullable reports itself as nullable.
	 */
	private boolean nullable = true;
	private String columnDef = null;

	/**
	 * Creates a column holder, filled through its setters.
	 */
	public SQLTableColumn (String catalogName, String schemaName, String tableName, String colName, ConnectionPool pool) {
		// The column name becomes the name of the SQLObject.
		super(pool, colName);
		this.catalogName = catalogName;
		this.schemaName = schemaName;
		this.tableName = tableName;
	}
	
	/**
	 * Lists the columns of one table in the order the driver returns them (their position in the
	 * table). Returns an empty list, never null, when the pool is null, no connection can be
	 * locked or the metadata query fails.
	 */
	public static List<SQLTableColumn> getTableColumns (String catalogName, String schemaName, String tableName, ConnectionPool pool) {
		List<SQLTableColumn> columnList = new ArrayList<SQLTableColumn>();
		if (pool == null) {
			logger.error("Cannot load columns. Connection pool  is null !");
			return columnList;
		}
		
		PooledConnection pcon = pool.lockConnection(true);
		// When there is no connection the empty list is returned, and nothing is logged here.
		if (pcon == null) {
			return columnList;
		}
		
		try {
			DatabaseMetaData meta = pcon.getMetaData();
			// The "%" pattern matches every column. Per JDBC, a null catalog or schema does not
			// narrow the search, and tableName is itself a pattern, so a "_" in it matches any
			// single character.
			ResultSet rsColumns = meta.getColumns(catalogName, schemaName, tableName, "%");
			
			while (rsColumns.next()) {
				SQLTableColumn col = new SQLTableColumn(catalogName, schemaName, tableName, rsColumns.getString("COLUMN_NAME"), pool);
				col.setTypeName(rsColumns.getString("TYPE_NAME"));
				// getInt gives 0 for SQL NULL, so a size or digit count that the driver leaves
				// empty reads as 0.
				col.setColumnSize(rsColumns.getInt("COLUMN_SIZE"));
				col.setDecimalDigits(rsColumns.getInt("DECIMAL_DIGITS"));
				// Only columnNoNulls gives false; columnNullableUnknown counts as nullable.
				col.setNullable(rsColumns.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls);
				// Null when the column has no default; otherwise the text exactly as the driver
				// returns it.
				col.setColumnDef(rsColumns.getString("COLUMN_DEF"));
				columnList.add(col);
			}
			
			rsColumns.close();
		} catch (SQLException sqle) {
			// Rows read before the failure stay in the returned list, so a partial list is
			// possible.
			logger.error("Cannot load columns of table : '" + tableName + "'.", sqle);
		} finally {
			// Runs on success and on SQLException alike, and returns the connection to the pool in
			// both cases.
			pool.freeConnection(pcon);
		}
		
		return columnList;
	}
	
	@Override
	public String toSQLString (ScriptOperation operation) throws UnsupportedOperationException {
		// Each of the SQLObject operations from here on throws, so callers must not use a column
		// holder as a scriptable object.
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

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getColumnSize() {
		return columnSize;
	}

	public void setColumnSize(int columnSize) {
		this.columnSize = columnSize;
	}

	public int getDecimalDigits() {
		return decimalDigits;
	}

	public void setDecimalDigits(int decimalDigits) {
		this.decimalDigits = decimalDigits;
	}

	public boolean isNullable() {
		return nullable;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public String getColumnDef() {
		return columnDef;
	}

	public void setColumnDef(String columnDef) {
		this.columnDef = columnDef;
	}
}
