package org.pelsatia.dbtool2.sqlscript;

import org.pelsatia.dbtool2.config.DbToolConfiguration;

/**
 * This class receive a textual SQL input from the user (as a raw text world) and
 * must create every sql statements from it by splitting the whole string.
 * This class use the configured statement separator to get the jobs done.
 * This class is stateless.
 */
public class SQLStatementTokenizer 
{
	public static String[] tokenizeSQLText(String sqlText)
	{
		String separator = DbToolConfiguration.getInstance().getSqlEditorConfig().getQuerySeparator();
		return tokenizeSQLText(sqlText, separator);
	}
	
	public static String[] tokenizeSQLText(String sqlText, String separator)
	{
		return sqlText.split(separator);
	}
}
