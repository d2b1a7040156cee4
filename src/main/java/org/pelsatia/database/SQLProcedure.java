package org.pelsatia.database;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.pelsatia.database.driver.ConnectionPool;
import org.pelsatia.database.driver.PooledConnection;

/**
 * This class is a representation of a stored procedure.
 *
 */
public class SQLProcedure extends SQLObject {

    /**
     * One logger shared by the whole database package.
     */
    protected static final Logger logger = Logger.getLogger("org.pelsatia.database");
    
    protected String catalogName = null;
    protected String schemaName = null;
    protected String text;
    protected String textSqlQuery;
    /**
     * Filled by loadMetaData in the order the driver reports the columns.
     */
    protected LinkedList<SQLProcedureColumn> arguments = new LinkedList<SQLProcedureColumn>();
    protected LinkedList<SQLProcedureColumn> returnedColumns = new LinkedList<SQLProcedureColumn>();

    /**
     * Constructor for the Stored procedure class.
     * @param name the procedure name 
     * @param connectionPool the connection pool for operating with the database.
     * If this connection pool cannot get a connection to the database you will be
     * unable to perform any operation on the stored procedure. It is recommanded to
     * provide a valid connection pool in constructor.
     */
    public SQLProcedure(String name,
						ConnectionPool connectionPool) {

	// This constructor always queries the database for metadata and text.
	this(null, null, name, connectionPool, true);
    }

    public SQLProcedure(String catalogName,
						String schemaName,
						String procedureName,
						ConnectionPool connectionPool,
						boolean retrieveProcedureInfoFromDB) {
		
		super(connectionPool, procedureName);
		this.catalogName = catalogName;
		this.schemaName = schemaName;
	
		if (retrieveProcedureInfoFromDB) {
	   		// Runs during construction, so an override in a subclass sees that subclass's own
	   		// fields not yet initialised.
	   		loadMetaData();
		}
    }


    /**
     * Explicitely create a Stored procedure instance with full text.
     * @param name the name of the procedure
     * @param connectionPool the connectionPool to use
     * @param text the text of the stored procedure.
     */
    public SQLProcedure(String name,
						ConnectionPool connectionPool,
						String text) {

		// The text passed in replaces any text the chained constructor already loaded from the
		// database.
		this(name, connectionPool);
		this.text = text;
    }

    /**
     * This method returns the full text of the procedure.
     * @return the full text of the procedure.
     */
    public String getText() {
		return this.text;
    }
    
    /**
     * This method allows to set the text of the procedure. It
     * is the caller responsability to ensure the text is a valid
     * sql command which can be used to create the procedure.
     * @param text the full code of the procedure.
     */
    public void setText(String text) {
		this.text = text;
    }

    /**
     * This method loads the full code of the procedure from the database.
     * @return true if code could be loaded in the instance, false otherwise
     */
    public boolean loadTextFromDb() {

		if (this.name == null || this.name.equals("")) {
	   		SQLProcedure.logger.error("Cannot load stored procedure text since name is null or empty !");
	   		return false;
		}

		if (this.connectionPool == null) {
	   		SQLProcedure.logger.error("Cannot load stored procedure text : " + this.name + " since connectionPool is null !");
	   		return false;
		}

		String query = this.connectionPool.getPooledConnectionFactory().getStoredProcedureTextSQLQuery();
		// Only the last "$1" in the query is replaced. A query without "$1" is refused.
		int i = query.lastIndexOf("$1");
	
		if (i < 0) {
	   		SQLProcedure.logger.error("Invalid query for retreiving stored procedure text :\n" + query);
	   		return false;
		}
	
		// the name goes into a SQL string literal, so its quotes are doubled
		query = query.substring(0, i) + "'" + this.name.replace("'", "''") + "'" + query.substring(i+2);
		
		SQLProcedure.logger.debug("Loading proc text using query: " + query);

		// A null connection makes the method return false without logging. Any connection that is
		// obtained is freed in the finally block.
		PooledConnection pcon = this.connectionPool.lockConnection(true);

		if (null == pcon) {
	    	return false;
		}

		boolean resultat = true;

		try {
	   		SQLProcedure.logger.debug("Using query : " + query);
	   		Statement stmt = pcon.createStatement();
	   		ResultSet rs = stmt.executeQuery(query);
	   
	   		// Rows are joined in order with no separator, and zero rows leave an empty string. An
	   		// error part-way through leaves whatever was read up to that point.
	   		this.text ="";
	   		while(rs.next())
	   		{
		    	this.text += rs.getString(1);
	   		}
			
	   		rs.close();
	   		stmt.close();
	
		} catch (SQLException sqle) {
				
	    	SQLProcedure.logger.error("Cannot load procedure text from Database.", sqle);
	    	resultat = false;
		} finally {
    		this.connectionPool.freeConnection(pcon);
		}

		return resultat;
    }

    /**
     * This method creates the procedure in the database and drops it if it already exists.
     * @return true if procedure was successfully created.
     */
    public boolean create() {
		if ((this.text == null) || this.text.equals("")) {
	   		SQLProcedure.logger.error("Text is null for procedure : " + this.name);
	   		return false;
		}

		if (this.connectionPool == null) {
	   		SQLProcedure.logger.error("Connection pool is null ! Cannot create procedure : " + this.name);
	   		return false;
		}

		// The steps run in order: check with a temporary copy, drop the old procedure, then
		// create. If creation fails after the drop, no procedure of this name remains.
		if (!verify()) {
	   		// An error occured while verifying the code
	   		// it has been reported in log file
	   		// so we just have to skip creating the procedure
	   		// and consider the process a failure.
	   		SQLProcedure.logger.error("Error while verifying procedure code.");
	   		return false;
		}

		// Existence is checked by name only. See exists().
		if(this.exists()) {
	   		if (!this.drop())
	   		{
				SQLProcedure.logger.error("Error while droping the old procedure. !");
				return false;
	   		}
		} 

		boolean creationSuccess = true;
		PooledConnection pcon = this.connectionPool.lockConnection(true);

		if (null == pcon) {
	    	return false;
		}
	
		try {
	   		Statement stmt = pcon.createStatement();
	   		stmt.executeUpdate(this.text);
	   		stmt.close();
		} catch (SQLException sqle) {
	    	SQLProcedure.logger.error("Cannot create stored procedure : " + this.name, sqle);
	   		creationSuccess = false;
		} finally {
    		this.connectionPool.freeConnection(pcon);
		}																	       

		return creationSuccess;
    } // method

    /**
     * This method drops the current procedure in the database.
     * @return true if procedure could be droped.
     */
    public boolean drop() {
		PooledConnection pcon = this.connectionPool.lockConnection(true);
	
		if (pcon == null) {
	   		SQLProcedure.logger.error("Unable to get a connection for droping procedure : " + this.name);
	   		return false;
		}

		boolean dropSuccess = true;
	
		try {
	    	String query = "DROP PROCEDURE " + this.name;
	    	Statement stmt = pcon.createStatement();
	    	stmt.executeUpdate(query);
	    	stmt.close();
		} catch (SQLException sqle) {
	    	SQLProcedure.logger.error("Cannot drop procedure " + this.name, sqle);
	    	dropSuccess = false;
		} finally {
	    	this.connectionPool.freeConnection(pcon);
		}
	
		return dropSuccess;
    } // method

    /**
     * Verifies if the procedure exists in the current database.
     * @return true if procedure exists in current database.
     */
    public boolean exists()
    {
		PooledConnection pcon = this.connectionPool.lockConnection(true);
	
		if (pcon == null) {
	   		return false;
		}
	
		boolean procExiste = false;
	
		try {
	   		DatabaseMetaData meta = pcon.getMetaData();
	
	   		// With catalog and schema null the search covers every schema. The name is a JDBC
	   		// pattern, so "_" and "%" in it match any characters.
	   		ResultSet rsProcs = meta.getProcedures(null,null,this.name);

	   		// Any matching row counts as existing.
	   		procExiste = rsProcs.next();

	   		rsProcs.close();
	   
		} catch (SQLException sqle) {
	    	SQLProcedure.logger.error("Cannot test if stored procedure " + this.name + " exists in database !!!", sqle);
	    	procExiste = false;
		} finally {
	    	this.connectionPool.freeConnection(pcon);
		}
	
		return procExiste;
    } // method

    /**
     * This methods verifies the procedure by creating a similar procedure named "t_" followed by
     * the current timestamp.
     * The procedure code is created on the fly and then dropped from the Database.
     * This allows to check if the procedure can be created.
     * If method cannot recognize if procedure must be created using "create proc" or "create procedure",
     * it is not able to perform the check !
     * @return true if procedure could be verified using this method.
     */
    public boolean verify() {

		if ((this.text == null) || this.text.equals("")) {
	   		SQLProcedure.logger.error("Stored procedure text is empty or null ! Cannot verify it !");
	   		return false;
		}

		if (this.connectionPool == null) {
	   		SQLProcedure.logger.error("Connection pool is null ! Cannot verify procedure named : " + this.name);
	   		return false;
		}

		// Find the procedure name
		int indexNomProc = -1;

		// "create procedure" or "create proc", any whitespace around the words; the name follows it
		Matcher header = Pattern.compile("create\\s+proc(edure)?\\s+", Pattern.CASE_INSENSITIVE).matcher(this.text);
		if (header.find()) {
	    	indexNomProc = header.end();
		} else {
	    	SQLProcedure.logger.warn("Cannot recognize the 'create procedure' nor 'create proc' statement in procedure text :\n" + this.text);
		}

		if (indexNomProc == -1) {
	    	SQLProcedure.logger.error("Cannot find the procedure name. Check your SQL code please !");
	    	return false;
		}

		int lengthNomProc=0;
		int index = indexNomProc;

		// The name ends at the first space, newline or "(".
		while((this.text.charAt(index) != ' ') && (this.text.charAt(index) != '\n') && (this.text.charAt(index) != '('))
		{
	    	lengthNomProc++;
	    	index++;
		}

		String nomProc = this.text.substring(indexNomProc, indexNomProc + lengthNomProc);

		int indexPoint = nomProc.indexOf(".");
		// For a dotted name the prefix is skipped. Example: "create procedure dbo.p_x @a int"
		// first yields "dbo.p_x", then "p_x".
		while (indexPoint !=-1)
		{
	   		//temp. fix for pointed notation -> sysadmin.abcd
	   		SQLProcedure.logger.warn("Pointed notation detected in procedure name " + nomProc);
	   		indexNomProc = indexNomProc + indexPoint + 1;
	   		lengthNomProc = 0;
	   		index = indexNomProc;
	   		while((this.text.charAt(index) != ' ') && (this.text.charAt(index) != '\n') && (this.text.charAt(index) != '('))
	   		{
	       		lengthNomProc++;
	       		index++;
	   		}
	   		nomProc = this.text.substring(indexNomProc, indexNomProc + lengthNomProc);
	   		indexPoint = nomProc.indexOf(".");
		} // while


		SQLProcedure.logger.debug("tempo nomProc is : " + nomProc);
	
		// Creation d'une fonction temporaire avec un nom guarantissant son unicite	
		boolean tempoProcCreateResult = true;
		PooledConnection pcon = this.connectionPool.lockConnection(true);

		if (null == pcon) {
	    	return false;
		}

		// The temporary name is "t_" followed by the current milliseconds. Two calls in the same
		// millisecond would pick the same name.
		long timestamp = System.currentTimeMillis();

		try
		{
	   		// The temporary copy is the header "create procedure t_<millis>" followed by the
	   		// original text from just after the name.
	   		String tempoProc = "create procedure t_" + timestamp + this.text.substring(indexNomProc + lengthNomProc);
	   		Statement stmtTmp = pcon.createStatement();
	   		int retCode = stmtTmp.executeUpdate(tempoProc);
	   		SQLProcedure.logger.debug("Tempo proc creation retCode is " + retCode);

	   		// The temporary procedure is dropped with the same statement. If the drop throws, the
	   		// result is false.
	   		retCode = stmtTmp.executeUpdate("DROP PROCEDURE t_" + timestamp);

	   		SQLProcedure.logger.debug("Tempo proc drop is : " + retCode);
	   		stmtTmp.close();
	   		SQLProcedure.logger.debug("Tempo proc creation return code is : " + retCode);
		} catch (SQLException sqle) {
	    	SQLProcedure.logger.error("Tempo proc creation FAILED", sqle);
	    	tempoProcCreateResult = false;
		} finally {
    		this.connectionPool.freeConnection(pcon);
		}
	
		return tempoProcCreateResult;
    } // method

    /**
     * This methods allows to add a procedure parameter to the procedure.
     * You need to add all the parameters for fully describing the procedure.
     * @param arg the reference on the parameter to add.
     */
    public void addArgument(SQLProcedureColumn arg) {
		// Null is ignored after logging. Duplicates are allowed.
		if (arg == null) {
	   		SQLProcedure.logger.error("Cannot add sql procedure argument since it is null !");
	   		return;
		}
	
		this.arguments.addLast(arg);
    }

    /**
     * Remove a procedure parameter from the procedure.
     * @param arg the reference on the argument to be removed.
     */
    public void removeArgument(SQLProcedureColumn arg) {
		if (arg == null) {
	   		SQLProcedure.logger.error("Cannot remove sql stored procedure argument since it is null !");
	   		return;
		}
	
		// Removes only the first element equal to arg.
		this.arguments.remove(arg);
    }

    /**
     * This method allows to add a field which is returned by the procedure execution.
     * You need to add all columns for describing the result set of the procedure.
     * @param col the reference on the column to add.
     */
    public void addReturnedColumn(SQLProcedureColumn col) {
		if (col == null) {
	   		SQLProcedure.logger.error("Cannot add returned column since it is null !");
	   		return;
		}
	
		// Null is ignored after logging. Duplicates are allowed.
		this.returnedColumns.addLast(col);
    }

    /**
     * This methods allows to remove a column from the description of the result set
     * of the procedure.
     * @param col the reference on the column to be removed.
     */
    public void removeReturnedcolumn(SQLProcedureColumn col) {
		if (col == null) {
	   		SQLProcedure.logger.error("Cannot remove returned column since it is null !");
	   		return;
		}
	
		this.returnedColumns.remove(col);
    }

    /**
     * This methods ask the database through the connectionPool for describing the
     * procdedure parameters and the procedure result set.
     * @return true if it could find columns of params, false otherwise.
     */
    public boolean loadMetaData() {
		if (this.connectionPool == null) {
	   		SQLProcedure.logger.error("Cannot load columns. Connection pool  is null !");
	   		return false;
		}
	
		// The lists are started afresh, so a second call does not add the columns again.
		this.arguments.clear();
		this.returnedColumns.clear();
		List<SQLProcedureColumn> columnList = SQLProcedureColumn.getProcedureColumns(this.catalogName, this.schemaName, this.name, this.connectionPool);

		// A procedure with no parameters and no result columns reports false here, and its text is
		// not loaded.
		if (columnList.isEmpty())
			return false;

		Iterator<SQLProcedureColumn> it = columnList.iterator();

		while(it.hasNext())
		{
	    	SQLProcedureColumn col = it.next();

	    	// Unknown modes are logged and kept as arguments.
	    	switch (col.getMode())
	    	{
				case DatabaseMetaData.procedureColumnIn:
		    	case DatabaseMetaData.procedureColumnInOut:
		    	case DatabaseMetaData.procedureColumnOut:
		    	{
					addArgument(col);
					break;
		    	}
		    	case DatabaseMetaData.procedureColumnResult:
		    	case DatabaseMetaData.procedureColumnReturn:
		    	{
					addReturnedColumn(col);
					break;
		    	}
		    	default:
		    	{
					SQLProcedure.logger.error("Unknown procedure column type: " + col.getMode());
					addArgument(col);
		    	}
	    	}    
		}

		// Now get the procedure text
		if (!loadTextFromDb()) {
	    	SQLProcedure.logger.warn("Could not load the text of the procedure: '" + this.name + "' you shoudl check the sql query needed to do that.");
		}

		return true;
    }

    /* ------------------------------------------------------------
    * Getters / setters
    * ------------------------------------------------------------ */

    /**
     * returns the arguments of the query
     * @return the arguments of the query
     */
    public LinkedList<SQLProcedureColumn> getArguments() {
		// Returns the live list, so changes the caller makes change this procedure.
		return this.arguments;
    }

    /**
     * returns the list of the columns returned
     * @return the list of the columns returned
     */
    public LinkedList<SQLProcedureColumn> getReturnedColumns() {
		return this.returnedColumns;
    }

    public String getTextSqlQuery() {
		return textSqlQuery;
    }

    public void setTextSqlQuery(String textSqlQuery) {
		this.textSqlQuery = textSqlQuery;
    }
    
    /* ------------------------------------------------------------
    * Other features
    * ------------------------------------------------------------ */
    
    /**
     * Meant to return the names of SQL objects which the stored procedure depends on.
     * Not implemented: always returns an empty list.
     * @return an empty list.
     */
    public List<String> getDependentProcedureNames() {
		List<String> dependencies = new ArrayList<String>();
		
		logger.warn("GetDependentPRocedureNames: This method is not implemented!!!");
		
		return dependencies;
    }

	public String toSQLString(SQLObject.ScriptOperation operation) throws UnsupportedOperationException {
		switch (operation)
		{
			case CREATE:
				// Only an empty text triggers a reload. A null text is returned as null.
				if ("".equals(getText())) {
					loadTextFromDb();
				}
				return text;
				
			case DROP:
				return "DROP PROCEDURE " + this.name;
				
			default:
				// Any operation other than CREATE and DROP throws.
				throw new UnsupportedOperationException("Not supported yet.");
				
		}
	}

	public List<ScriptOperation> getSupportedScriptOperations() {
		// A new list is built on every call, so the caller may change it.
		List<ScriptOperation> supportedOperations = new ArrayList<ScriptOperation>();
		
		supportedOperations.add(ScriptOperation.CREATE);
		supportedOperations.add(ScriptOperation.DROP);
		
		return supportedOperations;
	}
}
