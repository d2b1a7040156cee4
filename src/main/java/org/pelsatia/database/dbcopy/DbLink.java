package org.pelsatia.database.dbcopy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.pelsatia.database.SQLTable;
import org.pelsatia.database.SQLTableColumn;
import org.pelsatia.database.driver.ConnectionPool;
import org.pelsatia.database.driver.ConnectionPoolManager;

/**
 * This class represents a link (a directional arrow between two components) between source and destionation. The source and destination can be either a File or a Table.
 */
public class DbLink
{
	protected final static Logger logger = Logger.getLogger("org.pelsatia.dbtool2.dbcopy");

	public enum DataType
	{
		TABLE, FILE
	};

	protected String name = "";

	protected DataType sourceType = DataType.TABLE;
	protected String sourceDbName = null;
	protected String sourceTableOrFile = null;
	protected DbFileFormat sourceFileFormat = null;

	protected DataType destinationType = DataType.TABLE;
	protected String destinationDbNameOrFile = null;
	protected DbFileFormat destinationFileFormat = null;

	protected boolean createStructures = false;
	protected boolean copyData = true;
	protected boolean includeDependencies = false;

	/**
	 * The structure holding the destination table columns mapped to the source table columns. The map objects are String. The key is the destination column name and the value
	 * is the source column name.
	 */
	protected Map<String, String> destinationMapping = new HashMap<String, String>();

	/**
	 * Creates a DbLink instance with default source and destination types as TABLE. The destination db name is mandatory and the created name will look like : sourceDbName.sourcTableOrFile -> destinationDbNameOrFile
	 */
	public DbLink(String sourceDbName, String sourcTableOrFile, String destinationDbNameOrFile)
	{
		this(DbLink.DataType.TABLE, sourceDbName, sourcTableOrFile, DbLink.DataType.TABLE, destinationDbNameOrFile);
	}

	/**
	 * Creates a new DbLink instance. The destination must be specified. The create name will look like : sourceDbName.sourcTableOrFile -> destinationDbNameOrfile
	 */
	public DbLink(DataType sourceType, String sourceDbName, String sourcTableOrFile, DataType destinationType, String destinationDbNameOrfile)
	{
		this.sourceType = sourceType;
		this.sourceDbName = sourceDbName;
		this.sourceTableOrFile = sourcTableOrFile;

		this.destinationType = destinationType;
		this.destinationDbNameOrFile = destinationDbNameOrfile;

		// The name is built once here and never rebuilt, so toString and getName keep showing
		// these values; null parts print as "null".
		this.name = sourceDbName + "." + sourcTableOrFile + " -> " + destinationDbNameOrfile;
	}

	/**
	 * Initialize the destination mapping according to the source table structure.
	 * 
	 * @throws Exception
	 */
	public Map<String, String> initializeMapping() throws Exception
	{
		// Clearing comes before the type checks, so an unsupported FILE link still loses any
		// mapping it had before the exception.
		destinationMapping.clear();

		if (sourceType.equals(DataType.FILE))
		{
			throw new UnsupportedOperationException("File source copy is not supported at this time.");
		}

		if (destinationType.equals(DataType.FILE))
		{
			throw new UnsupportedOperationException("File destination copy is not supported at this time.");
		}

		// Only TABLE to TABLE reaches here; FILE on either side throws
		// UnsupportedOperationException above.
		return initializeDbMapping();
	}

	/**
	 * Creates the copy thread line associated to this link.
	 */
	public DbCopyThread createDbCopyThread()
	{
		// Same guard as initializeMapping: any FILE side throws before a thread is built.
		if (sourceType.equals(DataType.FILE))
		{
			throw new UnsupportedOperationException("File source copy is not supported at this time.");
		}

		if (destinationType.equals(DataType.FILE))
		{
			throw new UnsupportedOperationException("File destination copy is not supported at this time.");
		}

		return createDbToDbCopyThread();
	}

	/**
	 * Creates the copy thread for this link object when the destination is a db table.
	 */
	protected DbCopyThread createDbToDbCopyThread()
	{
		DbCopyThread copyThread = new DbCopyThread();
		copyThread.setSourceName(getSourceDbName());
		copyThread.setDestinationName(getDestinationDbNameOrFile());
		copyThread.setCopyTableStructures(isCreateStructures());
		copyThread.setCopyTableData(isCopyData());
		copyThread.setIncludeDependencyTables(isIncludeDependencies());

		// The pool is not checked for null here, unlike initializeDbMapping, so an unknown source
		// db name passes a null pool into SQLTable.
		ConnectionPool sourcePool = ConnectionPoolManager.getInstance().getConnectionPool(getSourceDbName());

		// Create a new thread to copy the selection
		ArrayList<SQLTable> tablesToCopy = new ArrayList<SQLTable>();

		// Only the single source table is put in the list; dependent tables are left to the thread
		// through setIncludeDependencyTables.
		SQLTable srcTable = new SQLTable(null, null, getSourceTableOrFile(), sourcePool, false);
		tablesToCopy.add(srcTable);
		copyThread.setTablesToCopy(tablesToCopy);

		return copyThread;
	}

	/**
	 * Initialize the mapping between those db tables
	 * 
	 * @throws Exception
	 */
	protected Map<String, String> initializeDbMapping() throws Exception
	{
		// Both pools are looked up before any column is read, so a missing destination pool fails
		// without touching the source table.
		ConnectionPool srcPool = ConnectionPoolManager.getInstance().getConnectionPool(sourceDbName);
		if (srcPool == null)
		{
			logger.error("Cannot find a source connection pool for '" + sourceDbName + "'");
			throw new Exception("Cannot find a source connection pool for '" + sourceDbName + "'");
		}

		ConnectionPool destPool = ConnectionPoolManager.getInstance().getConnectionPool(destinationDbNameOrFile);
		if (destPool == null)
		{
			logger.error("Cannot find a destination connection pool for '" + destinationDbNameOrFile + "'");
			throw new Exception("Cannot find a destination connection pool for '" + destinationDbNameOrFile + "'");
		}

		SQLTable srcTable = new SQLTable(this.sourceTableOrFile, srcPool);
		destinationMapping.clear();

		List<SQLTableColumn> srcColumns = srcTable.getSqlTableColumns();
		for (SQLTableColumn col : srcColumns)
		{
			// Each destination column is mapped to the source column of the same name; a duplicate
			// column name keeps a single entry.
			destinationMapping.put(col.getName(), col.getName());
		}

		// The live field is returned, not a copy, so callers editing it change this link's
		// mapping.
		return destinationMapping;
	}

	public String getDestinationDbNameOrFile()
	{
		return destinationDbNameOrFile;
	}

	public DbFileFormat getDestinationFileFormat()
	{
		return destinationFileFormat;
	}

	public Map<String, String> getDestinationMapping()
	{
		return destinationMapping;
	}

	public DataType getDestinationType()
	{
		return destinationType;
	}

	public String getName()
	{
		return name;
	}

	public String getSourceDbName()
	{
		return sourceDbName;
	}

	public DbFileFormat getSourceFileFormat()
	{
		return sourceFileFormat;
	}

	public String getSourceTableOrFile()
	{
		return sourceTableOrFile;
	}

	public boolean isCopyData()
	{
		return copyData;
	}

	public void setCopyData(boolean copyData)
	{
		this.copyData = copyData;
	}

	public boolean isCreateStructures()
	{
		return createStructures;
	}

	public void setCreateStructures(boolean createStructures)
	{
		this.createStructures = createStructures;
	}

	public boolean isIncludeDependencies()
	{
		return includeDependencies;
	}

	public void setIncludeDependencies(boolean includeDependencies)
	{
		this.includeDependencies = includeDependencies;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
