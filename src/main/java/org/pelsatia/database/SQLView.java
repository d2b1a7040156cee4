package org.pelsatia.database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.pelsatia.database.driver.ConnectionPool;
import org.pelsatia.database.driver.PooledConnection;

/**
 * Implements a SQL view.
 *
 */
public class SQLView extends SQLTable
{

  /**
   * Constructor that receives a view name.
   * @param viewName
   * @param connectionPool
   */
  public SQLView(String viewName, ConnectionPool connectionPool)
  {
    // Catalog and schema are left null and column types are loaded.
    this(null, null, viewName, connectionPool, true);
  }

  /**
   * Constructor that receives all informations
   * @param catalogName
   * @param schemaName
   * @param viewName
   * @param connectionPool
   * @param loadColumnTypes
   */
  public SQLView(String catalogName, String schemaName, String viewName, ConnectionPool connectionPool, boolean loadColumnTypes)
  {
    super(catalogName, schemaName, viewName, connectionPool, loadColumnTypes);
  }

  /**
   * @return the text
   */
  public String getText()
  {
    return this.text;
  }

  /**
   * @param text the text to set
   */
  public void setText(String text)
  {
    this.text = text;
  }

  @Override
  public boolean drop()
  {
    // create the drop query and execute it using a PooledConnection
    // locked from the connection pool. Returns false if the drop fails.
    String query = "DROP VIEW " + this.name;
    PooledConnection pcon = this.connectionPool.lockConnection();
    // Polls every 250 ms, so 60000 ms gives at most 240 retries before giving up.
    int timeout = 60000; // maximum lock waiting time is 60s

    while (pcon == null)
    {
      if (timeout <= 0)
      {
        logger.error("Timeout while locking connection for droping view : " + this.name);
        return false;
      }

      try
      {
        Thread.sleep(250);
        timeout -= 250;
        pcon = this.connectionPool.lockConnection();
      }
      catch (InterruptedException ie)
      {
        logger.error("Intterupted while waiting for a connection for droping view : " + this.name, ie);
        return false;
      }
    } // while pcon == null

    // Stays -1 when the statement throws, which is what makes the method return false.
    int result = -1;
    try
    {
      Statement stmt = pcon.createStatement();
      result = stmt.executeUpdate(query);
      stmt.close();
    }
    catch (SQLException sqle)
    {
      logger.error("Cannot drop SQLView " + this.name, sqle);
    }
    finally
    {
      // The connection goes back to the pool whether or not the drop succeeded.
      this.connectionPool.freeConnection(pcon);
    }

    logger.debug("Return code : " + result);
    return result != -1;

  }

  @Override
  public String toSQLString(ScriptOperation operation) throws UnsupportedOperationException
  {
    // a view is dropped as a view, as drop() does
    return operation == ScriptOperation.DROP ? "DROP VIEW " + this.name : super.toSQLString(operation);
  }

  /**
   * Fills the <code>text</code> field of this object by a call to the database using the 
   * pooled connection factory to retreive the view code from the database.
   * @return <code>true</code> if the text field had been loaded properly.
   */
  public boolean loadTextFromDB()
  {
    if ((this.name == null) || this.name.equals(""))
    {
      logger.error("Cannot load view text since name is null or empty !");
      return false;
    }

    if (this.connectionPool == null)
    {
      logger.error("Cannot load view text : " + this.name + " since connectionPool is null !");
      return false;
    }

    String query = this.connectionPool.getPooledConnectionFactory().getViewTextSQLQuery();
    // The last "$1" is replaced by the quoted name.
    int paramIndex = query.lastIndexOf("$1");
    if (paramIndex < 0)
    {
      logger.error("Invalid query for retreiving view text :\n" + query);
      return false;
    }

    // escape single quotes so the name stays a plain string literal
    query = query.substring(0, paramIndex) + "'" + this.name.replace("'", "''") + "'" + query.substring(paramIndex + 2);

    // do not forget to free the connecton !
    PooledConnection pcon = this.connectionPool.lockConnection();
    // Each 250 ms sleep adds 250 to elapsed, so the loop gives up after about 2 minutes.
    int timeOut = 120000;
    int elapsed = 0;

    while (pcon == null)
    {
      if (elapsed > timeOut)
      {
        logger.error("Timeout during retreving SQL view text. Cannot get a connection.");
        return false;
      }

      try
      {
        Thread.sleep(250);
        elapsed += 250;
        pcon = this.connectionPool.lockConnection();
      }
      catch (InterruptedException ie)
      {
        logger.error("We have been interrupted while waiting for a connection", ie);
        return false;
      }
    } // while pcon == null

    boolean resultat = true;
    try
    {
      logger.debug("Using query : " + query);
      Statement stmt = pcon.createStatement();
      ResultSet rs = stmt.executeQuery(query);

      // Cleared before reading so rows from an earlier load do not accumulate; the view text may
      // span several rows and is concatenated in order.
      this.text = "";
      while (rs.next())
      {
        this.text += rs.getString(1);
      }

      rs.close();
      stmt.close();
    }
    catch (SQLException sqle)
    {
      logger.error("Cannot load text of view " + this.name + " from database metadata.", sqle);
      // On failure text may hold a partial concatenation of the rows read so far.
      resultat = false;
    }
    finally
    {
      this.connectionPool.freeConnection(pcon);
    }

    return resultat;
  }

  protected String text = "";
  
}
