/*
 * Holds the SQL query cache settings that JAXB reads and writes as attributes of a
 * CACHE_CONFIGURATION element. Because the access type is NONE, only the three annotated getters
 * are mapped: enabled, maxStatements and persistOnDisk. The field initializers give the defaults:
 * enabled, 1500 statements, and not persisted to disk.
 */
package org.pelsatia.dbtool2.sqlcache;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "CACHE_CONFIGURATION")
@XmlRootElement(name = "CACHE_CONFIGURATION")
@XmlAccessorType(XmlAccessType.NONE)
public class SQLCacheConfiguration {

	/**
	 * These initial values stay in place when an attribute is absent from the XML.
	 */
	private boolean sqlQueryCacheEnabled = true;
	private int sqlQueryCacheMaxStatements = 1500;
	private boolean sqlQueryCachePersistOnDisk = false;

	@XmlAttribute(name = "enabled")
	public boolean isSqlQueryCacheEnabled() {
		return sqlQueryCacheEnabled;
	}

	public void setSqlQueryCacheEnabled(boolean sqlQueryCacheEnabled) {
		this.sqlQueryCacheEnabled = sqlQueryCacheEnabled;
	}

	@XmlAttribute(name = "maxStatements")
	public int getSqlQueryCacheMaxStatements() {
		return sqlQueryCacheMaxStatements;
	}

	public void setSqlQueryCacheMaxStatements(int sqlQueryCacheMaxStatements) {
		this.sqlQueryCacheMaxStatements = sqlQueryCacheMaxStatements;
	}

	@XmlAttribute(name = "persistOnDisk")
	public boolean isSqlQueryCachePersistOnDisk() {
		return sqlQueryCachePersistOnDisk;
	}

	public void setSqlQueryCachePersistOnDisk(boolean sqlQueryCachePersistOnDisk) {
		this.sqlQueryCachePersistOnDisk = sqlQueryCachePersistOnDisk;
	}
}
