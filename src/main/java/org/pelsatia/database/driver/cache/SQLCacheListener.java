/*
 * Callback interface for code that must react to changes in the SQL query cache.
 */
package org.pelsatia.database.driver.cache;

public interface SQLCacheListener {
    public void sqlCacheEventPerformed(SQLCacheEvent event);
}
