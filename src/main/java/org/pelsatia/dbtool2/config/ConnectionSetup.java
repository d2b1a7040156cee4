package org.pelsatia.dbtool2.config;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.stream.XMLInputFactory;

import org.apache.log4j.Logger;
import org.pelsatia.database.driver.PooledConnection;
import org.pelsatia.database.driver.PooledConnectionFactory;
import org.pelsatia.dbtool2.config.xml.ConnectionPropertyAdapter;
import org.pelsatia.util.DynamicFileLoader;

/**
 * This class defines the parameters required to setup 
 * a database connection with a driver including the URL, 
 * user, password etc.
 */
@XmlType(name="CONNECTION_SETUP")
@XmlRootElement(name="CONNECTION_SETUP")
@XmlAccessorType(XmlAccessType.NONE)
public class ConnectionSetup implements PooledConnectionFactory, Comparable {
	
	protected static final Logger logger = Logger.getLogger("org.pelsatia.database"); //$NON-NLS-1$

	/**
	 * Shared by all instances and keyed by database name, not by setup name.
	 */
	protected static final Map<String, ConnectionSetup> databaseSetupMap = new HashMap<String, ConnectionSetup>();
	
	protected String name = "";
	protected String databaseName = ""; //$NON-NLS-1$
	protected String driverJarFileName = ""; //$NON-NLS-1$
	protected String driverClass = ""; //$NON-NLS-1$
	protected String url = ""; //$NON-NLS-1$
	/**
	 * JDBC login timeout in seconds, 15 by default.
	 */
	protected int loginTimeout = 15; 
	protected String storedProcedureTextSQLQuery = ""; //$NON-NLS-1$ 
	protected String viewTextSQLQuery = ""; //$NON-NLS-1$
	protected String autoExecSQLQuery = ""; //$NON-NLS-1$
	protected Properties connectionProperties = new Properties();
	
	public ConnectionSetup() {
		// nothing to do here
	}
	
	/**
	 * Creates a new instance with the supplied database name, also used as the setup name.
	 * 
	 * @param databaseName The name of the database. The database name is used as a key in the list of config.
	 */
	public ConnectionSetup(String databaseName) {
		// The setup name is the same as the database name.
		this(databaseName, databaseName);
	}
	
	/**
	 * Creates a new instance with the supplied database name.
	 * 
	 * For certain scenarios, the setup has a different name to be able to differntiate while the setup
	 * relies on the database target name.
	 * 
	 * @param name The name of the setup in the list of configuration. The setup name must be unique.
	 * @param databaseName The name of the database. The database name is used as a key in the list of config.
	 */
	public ConnectionSetup(String name, String databaseName) {
		super();
		this.databaseName = databaseName;
		this.name = name;
	}
	
	/**
	 * Adds the supplied database setup and returns true, if it has not yet being
	 * added in the map. If the database setup is already added, the method does
	 * nothing and returns false.
	 * 
	 * @param setup The setup to be added.
	 * @return True if a new setup was added, otherwise false.
	 */
	public static boolean addDatabaseSetup(ConnectionSetup setup) {
		// Uniqueness is by database name. A second setup for the same database is rejected even
		// when its setup name differs.
		if (ConnectionSetup.databaseSetupMap.get(setup.databaseName) != null) {
			logger.error("Cannot add database setup again. Remove it first from the configuration: '" //$NON-NLS-1$
					+ setup.getDatabase() + "'"); //$NON-NLS-1$
			return false;
		}

		ConnectionSetup.databaseSetupMap.put(setup.databaseName, setup);
		return true;
	}

	/**
	 * Removes the supplied database setup and returns true, if it has being
	 * found in the map. If the database setup is not found, the method does
	 * nothing and returns false.
	 * 
	 * @param setup The setup to be removed.
	 * @return True if a new setup was removed, otherwise false.
	 */
	public static boolean removeDatabaseSetup(ConnectionSetup setup) {
		// Removes whatever setup is registered under this database name, which need not be this
		// instance.
		return ConnectionSetup.databaseSetupMap.remove(setup.databaseName) != null;
	}
	
	/**
	 * Load the driver class
	 * 
	 * @throws Exception If load driver fails, an exception is thrown.
	 */
	public Driver loadDriver() throws Exception{
		// Reuses a registered driver whose class name matches driverClass exactly. Otherwise the
		// class is loaded by reflection and a new instance is returned. Load or instantiation
		// failures are passed on to the caller.
		Driver driver = null;
		Enumeration<Driver> drivers = DriverManager.getDrivers();
		boolean loadDriver = true;
		while (drivers.hasMoreElements()) {
			driver = drivers.nextElement();
			if (driver.getClass().getName().equals(this.driverClass)) {
				loadDriver = false;
				break;
			}
		}

		if (loadDriver) {
			// the driver jar file chosen in the setup is added to the class path first
			if (this.driverJarFileName != null && !"".equals(this.driverJarFileName)) {
				DynamicFileLoader.addFile(this.driverJarFileName);
			}
			driver = (Driver) Class.forName(this.driverClass).newInstance();
		}
		
		return driver;		
	}
	
	public Properties getDefaultConnectionProperties() throws Exception {
		Properties props = new Properties();
		Driver driver = this.loadDriver();
		if (driver == null) {
			return props;
		}
		
		// The driver reports the properties it accepts for the current URL and properties.
		DriverPropertyInfo[] infos = driver.getPropertyInfo(getUrl(), getConnectionProperties());
		
		for (DriverPropertyInfo info : infos) {
			// Properties rejects null values, so a missing value is stored as an empty string.
			props.setProperty(info.name, (info.value == null ? "" : info.value));			
		}
		
		return props;
	}

	/**
	 * Tries to connect to the database for this connection setup. It returns a list of exceptions that contains all errors caught.
	 * If no exception is caught, the setup could be properly used to connect to the underlying datasource without errors.
	 * 
	 * @return A list of exceptions
	 */
	public List<Exception> test() {
		// Both steps always run, so a driver load failure does not stop the connection attempt. An
		// empty list means success.
		List<Exception> exceptionList = new ArrayList<Exception>();
		
		try {
			this.loadDriver();
		} catch (Exception ex) {
			exceptionList.add(ex);
		}
		
		DriverManager.setLoginTimeout(this.loginTimeout);
		// The connection and statement are closed on failure too.
		try (Connection con = DriverManager.getConnection(this.url, this.getConnectionProperties());
				Statement stmt = con.createStatement()) {
			// The target database must accept this probe query. If it rejects it, the failure is
			// reported like a connection failure.
			stmt.executeQuery("SELECT 1");
		} catch (Exception ex) {
			logger.error("Connection test failed for URL: " + this.url, ex);
			exceptionList.add(ex);
		}
		
		return exceptionList;
	}
	
	@XmlElement(name="NAME")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@XmlElement(name="CONNECTION_PROPERTIES")
	@XmlJavaTypeAdapter(value=ConnectionPropertyAdapter.class)
	public Properties getConnectionProperties() {
		return connectionProperties;
	}

	public void setConnectionProperties(Properties connectionProperties) {
		this.connectionProperties = connectionProperties;
	}

	@XmlElement(name="DATABASE")
	public String getDatabase() {
		return this.databaseName;
	}

	public void setDatabase(String databaseName) {
		this.databaseName = databaseName;
	}

	@XmlElement(name="DRIVER_CLASSNAME")
	public String getDriverClass() {
		return driverClass;
	}

	public void setDriverClass(String driverClassName) {
		this.driverClass = driverClassName;
	}

	@XmlElement(name="DRIVER_JARFILENAME")
	public String getDriverJarFileName() {
		return driverJarFileName;
	}

	public void setDriverJarFileName(String driverJarFileName) {
		this.driverJarFileName = driverJarFileName;
	}

	@XmlElement(name="URL")
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@XmlElement(name="USER")
	public String getUser() {
		// The user and password live in connectionProperties under the keys "user" and "password",
		// so they reach the driver with the other properties; the "USER" and "PASSWORD" keys of an
		// older configuration are dropped, as H2 refuses both spellings at once. Setting null throws,
		// because Properties rejects null values.
		return getConnectionProperties().getProperty("user");
	}

	public void setUser(String user) {
		getConnectionProperties().remove("USER");
		getConnectionProperties().setProperty("user", user);
	}

	@XmlElement(name="PASSWORD")
	public String getPassword() {
		return getConnectionProperties().getProperty("password");
	}

	public void setPassword(String password) {
		getConnectionProperties().remove("PASSWORD");
		getConnectionProperties().setProperty("password", password);
	}

	
	/**
	 * Mirrors driverClass and has no setter of its own.
	 */
	@XmlElement(name="DEFAULT_DRIVER_CLASS")
	public String getDefaultDriverClass() {
		return this.driverClass;
	}

	@XmlElement(name="STORED_PROC_TEXT_QUERY")
	public String getStoredProcedureTextSQLQuery() {
		return storedProcedureTextSQLQuery;
	}

	public void setStoredProcedureTextSQLQuery(
			String storedProcedureTextSQLQuery) {
		this.storedProcedureTextSQLQuery = storedProcedureTextSQLQuery;
	}

	@XmlElement(name="VIEW_TEXT_QUERY")
	public String getViewTextSQLQuery() {
		return viewTextSQLQuery;
	}

	public void setViewTextSQLQuery(String viewTextSQLQuery) {
		this.viewTextSQLQuery = viewTextSQLQuery;
	}

	@XmlElement(name="AUTO_EXEC_QUERY")
	public String getAutoExecSQLQuery() {
		return autoExecSQLQuery;
	}

	/**
	 * Set JDBC connection timeout, in seconds.
	 * 
	 * @param loginTimeout JDBC connection timeout, in seconds
	 */
	@XmlElement (name="LOGIN_TIMEOUT")
	public void setLoginTimeout(int loginTimeout) {
		this.loginTimeout = loginTimeout;
	}

	/**
	 * Get JDBC connection timeout, in seconds.
	 * 
	 * @return the loginTimeout JDBC connection timeout, in seconds
	 */
	@Override
	public int getLoginTimeout() {
		return loginTimeout;
	}


	public void setAutoExecSQLQuery(String autoExecSQLQuery) {
		this.autoExecSQLQuery = autoExecSQLQuery;
	}

	@Override
	public PooledConnection getPooledConnection() throws SQLException {
		DriverManager.setLoginTimeout(this.loginTimeout);
		Connection con = DriverManager.getConnection(this.url, this.getConnectionProperties());
		PooledConnection pcon = new PooledConnection(con);
		return pcon;
	}

	@Override
	public PooledConnection getPooledConnection(String user, String password) throws SQLException {
		// Uses only the given credentials and ignores connectionProperties.
		DriverManager.setLoginTimeout(this.loginTimeout);
		Connection con = DriverManager.getConnection(this.url, user, password);
		PooledConnection pcon = new PooledConnection(con);
		return pcon;
	}

	@Override
	public PrintWriter getLogWriter() throws SQLException {
		// Unsupported. This throws an unchecked exception, not SQLException.
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setLogWriter(PrintWriter out) throws SQLException {
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	/**
	 * Generates an XML string for this instance using JAXB
	 * 
	 * @return A string containing an XML representation of this instance.
	 * @throws Exception If something goes wrong during the parsing, an exception is thrown.
	 */
	public String toXmlString() throws Exception {
		return ConnectionSetup.toXmlString(this);
	}
	
	@Override
	public String toString() {
		return this.name;
	}
	
	/**
	 * Generates an XML string for this instance using JAXB
	 * 
	 * @param dbSetup The instance to export to XML.
	 * @return A string containing an XML representation of this instance.
	 * @throws Exception If something goes wrong during the parsing, an exception is thrown.
	 */
	static public String toXmlString(ConnectionSetup dbSetup) throws Exception {
		// A new JAXB context is built on every call.
		JAXBContext jc = JAXBContext.newInstance(ConnectionSetup.class);
		Marshaller m = jc.createMarshaller();
		StringWriter sw = new StringWriter();
		m.marshal(dbSetup, sw);
		return sw.toString();
	}
	
	/**
	 * Parse the supplied XML string to generate an instance of this class. 
	 * 
	 * @param xml The XML representation of this class.
	 * @return An instance of this class.
	 * @throws Exception If something goes wrong during the parsing, an exception is thrown.
	 */
	static public ConnectionSetup parseXmlString(String xml) throws Exception {
		JAXBContext jc = JAXBContext.newInstance(ConnectionSetup.class);
		Unmarshaller u = jc.createUnmarshaller();
		// DTDs and external entities are not resolved.
		XMLInputFactory xif = XMLInputFactory.newFactory();
		xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		Object o = u.unmarshal(xif.createXMLStreamReader(new StringReader(xml)));
		return (ConnectionSetup) o;
	}
	
	@Override
	public int compareTo(Object o) {
		// Null or non-ConnectionSetup objects sort after this one. Setups are ordered by setup
		// name, not database name, and a null name sorts before a non-null one.
		if (o == null) {
			return 1;
		}
		
		if (!(o instanceof ConnectionSetup)) {
			return 1;
		}
		
		ConnectionSetup setup = (ConnectionSetup) o;
		
		if (this.name == null && setup.name != null) {
			return -1;
		}
		
		if (this.name == null && setup.name == null) {
			return 1;
		}
		
		return this.name.compareTo(setup.name);
	}
}
