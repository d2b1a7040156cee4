package org.pelsatia.dbtool2.querymanager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A folder of saved queries: the directory with the queries (SQLQuery) and sub folders
 * (SQLQueryDirectory) it holds.
 */
public class SQLQueryDirectory extends File {

    private static final long serialVersionUID = 2435184522434557014L;

    /**
     * Sub folders always come before queries in this list.
     */
    private List<File> items = new ArrayList<File>();

    public SQLQueryDirectory(String path) {
        super(path);
    }

    /**
     * Reads the sub folders, then the .xml query files, of this directory, each sorted by name.
     */
    public void load() {
        items.clear();
        File[] files = listFiles();
        // listFiles gives null when the path is not a readable directory; the folder then stays
        // empty.
        if (files == null) {
            return;
        }
        // File order compares paths: case-sensitive on Unix, not on Windows.
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                SQLQueryDirectory dir = new SQLQueryDirectory(file.getPath());
                // The whole tree below this folder is read at once.
                dir.load();
                items.add(dir);
            }
        }
        for (File file : files) {
            // The extension is matched in any case, so Q.XML is taken. A file that fails to load
            // is left out.
            if (file.isFile() && file.getName().toLowerCase().endsWith(".xml")) {
                SQLQuery query = new SQLQuery(file.getPath());
                if (query.load()) {
                    items.add(query);
                }
            }
        }
    }

    public int size() {
        return items.size();
    }

    public File get(int index) {
        return items.get(index);
    }

    /**
     * The full path of the directory: the query manager uses it to place, move, rename and
     * delete files.
     */
    @Override
    public String getName() {
        return getPath();
    }

    /**
     * The folder name alone, as the tree and the menus show it.
     */
    @Override
    public String toString() {
        return super.getName();
    }
}
