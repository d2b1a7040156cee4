package org.pelsatia.dbtool2.querymanager;

import java.io.File;
import java.util.EventObject;

/**
 * Tells the query manager listeners that a query or a folder has been added or removed.
 */
public class QueryManagerEvent extends EventObject {

    private static final long serialVersionUID = 7326517434165004466L;

    private String action;
    private File file;

    public QueryManagerEvent(Object source, String action, File file) {
        super(source);
        this.action = action;
        this.file = file;
    }

    @Override
    public String toString() {
        // Both QueryManager events pass a non-null file; a null one would make this throw.
        return action + " " + file.getPath();
    }
}
