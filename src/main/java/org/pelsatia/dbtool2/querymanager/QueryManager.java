package org.pelsatia.dbtool2.querymanager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.pelsatia.dbtool2.config.DbToolConfiguration;

/**
 * Keeps the saved queries: the folders and query files under the saved queries directory of the
 * configuration. Listeners hear of each query added and each query or folder removed.
 */
public class QueryManager {

    private static final Logger logger = Logger.getLogger("org.pelsatia.dbtool2.querymanager");
    /**
     * The one shared instance, created when the class loads; callers reach it through
     * getInstance().
     */
    private static final QueryManager instance = new QueryManager();

    private SQLQueryDirectory sqlQueries = new SQLQueryDirectory("");
    private List<QueryManagerListener> listeners = new ArrayList<QueryManagerListener>();

    protected QueryManager() {
    }

    public static QueryManager getInstance() {
        return instance;
    }

    /**
     * @return the root folder of the saved queries, as last loaded.
     */
    public SQLQueryDirectory getSqlQueries() {
        return sqlQueries;
    }

    /**
     * Loads the saved queries from the saved queries directory. With no directory set, the
     * default one (saved_queries in the user home) is taken; the directory is created when missing.
     */
    public void loadSqlQueries() {
        String savedQueriesDir = DbToolConfiguration.getInstance().getSqlEditorConfig().getSavedQueriesDirectory();
        // An empty setting counts as unset. The default path is written back into the
        // configuration, so later loads and the editor use the same directory.
        if (savedQueriesDir == null || "".equals(savedQueriesDir)) {
            savedQueriesDir = System.getProperty("user.home") + File.separator + "saved_queries";
            DbToolConfiguration.getInstance().getSqlEditorConfig().setSavedQueriesDirectory(savedQueriesDir);
        }

        SQLQueryDirectory root = new SQLQueryDirectory(savedQueriesDir);
        // A failed mkdirs is only logged and loading goes on; listFiles then gives null, so the
        // tree comes back empty.
        if (!root.exists() && !root.mkdirs()) {
            logger.error("Cannot create the saved queries directory : " + savedQueriesDir);
        }
        root.load();
        // The previous tree stays returned until the new one is fully read.
        sqlQueries = root;
    }

    /**
     * Saves the query into its file and reloads the saved queries.
     * @return false if the query could not be saved.
     */
    public boolean addSqlQuery(SQLQuery query) {
        // When the save fails, nothing is reloaded and no listener is told.
        if (!query.save()) {
            return false;
        }
        loadSqlQueries();
        fireQueryManaged(new QueryManagerEvent(this, "added", query));
        return true;
    }

    /**
     * Deletes a query file, or a folder with all it holds, and reloads the saved queries.
     */
    public void removeSqlQueryOrDirectory(File file) {
        // The tree is reloaded and the listeners told even when deletion failed, so they see what
        // is left on disk.
        if (!delete(file)) {
            logger.error("Cannot delete : " + file.getPath());
        }
        loadSqlQueries();
        fireQueryManaged(new QueryManagerEvent(this, "removed", file));
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. Their results
     * are ignored; only the result for the given file is returned. listFiles gives null for a
     * plain file, which ends the recursion.
     */
    private boolean delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        return file.delete();
    }

    public void addQueryManagerListener(QueryManagerListener listener) {
        listeners.add(listener);
    }

    protected void fireQueryManaged(QueryManagerEvent evt) {
        // Listeners are called in the order they were added, on the caller's thread.
        for (QueryManagerListener listener : listeners) {
            listener.queryManaged(evt);
        }
    }
}
