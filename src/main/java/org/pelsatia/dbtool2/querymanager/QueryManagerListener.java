/*
 * Callback interface with one method that receives a QueryManagerEvent.
 */
package org.pelsatia.dbtool2.querymanager;

public interface QueryManagerListener {
            
    void queryManaged(QueryManagerEvent evt);
    
}
