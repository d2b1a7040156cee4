/*
 * Limits a Swing file chooser to directories and files whose extension after the last dot is "sql"
 * or "txt", ignoring case.
 */
package org.pelsatia.dbtool2.querymanager;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class SQLFileFilter extends FileFilter {
	@Override
	public boolean accept(File f) {
		// accepts folder and .sql or .txt files
		String name = f.getName();
		// A name without a dot is compared as a whole, so a file named "sql" passes.
		String ext = name;
		int dotIndex = name.lastIndexOf('.');
		if (dotIndex != -1) {
			ext = name.substring(dotIndex + 1).toLowerCase();
		}
	
		return 	"sql".equals(ext) || 
				"txt".equals(ext) || 
				f.isDirectory();
	}
	
	@Override
	public String getDescription() {
		return "SQL and text files (*.sql, *.txt)";
	}
}
