package org.pelsatia.dbtool2.sqleditor;

import java.awt.Color;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With XmlAccessType.NONE only the annotated getters are bound, so Color fields are persisted only
 * through their String code properties.
 */
@XmlType(name = "SQL_EDITOR_CONFIG")
@XmlRootElement(name = "SQL_EDITOR_CONFIG")
@XmlAccessorType(XmlAccessType.NONE)
/**
 * post instanciation settings
 * 
 * @map SAVED_QUERIES_DIRECTORY 
 * : the path to the directory where saved queries are stored
 * @map USE_GLOBAL_TRANSACTION
 * : use one global transaction true/false
 * @map USE_QUERY_SEPARATOR
 * : use the QUERY_SEPARATOR string true/false
 * @map QUERY_SEPARATOR
 * : the delimiter between statements
 * @map AUTO_RENAME_TABS
 * :auto rename tabs true/false
 * @map AUTO_RESIZE_RESULT_COLUMNS
 * : auto resize result columns true/false
 * @map EXECUTE_ONLY_SELECTED_TEXT
 * : execute only selected text: true/false
 * @map SHOW_LINE_NUMBERS
 * : show line numbers on document editor margin
 * @map LINE_NUMBERS_COLOR
 * : the color for line numbers (stored as cryptic integer)
 * @map HIGHLIGHT_EDITING_LINE
 * : highlight current editing line in document editor
 * @map HIGHLIGHT_COLOR
 * : the color for highlighting current editing line (stored as cryptic integer)
 */
public class SQLEditorConfig 
{
	/**
	 * An empty string means no directory has been chosen.
	 */
	private String savedQueriesDirectory = "";
	private boolean autoRenameSQLEditorTabs = false;
	private boolean autoResizeResultColumns = true;
	private boolean executeOnlySelectedText = false;
	private boolean showLineNumbers = true;
	private Color lineNumbersColor = Color.RED.darker();
	private boolean highlightEditingLine = true;
	private Color highlightColor = Color.BLUE.brighter();	
	private boolean useQuerySeparator = true;
	/**
	 * Used only when useQuerySeparator is true; the panel text field starts with the same default.
	 */
	private String querySeparator = ";";
	private boolean useGlobalTransaction = false;
	
	/**
	 * Initialised here so getSQLEditorConfig in the panel can look attributes up by name on a
	 * fresh instance.
	 */
	private SQLSyntaxAttributeList syntaxAttributeList = new SQLSyntaxAttributeList();

	public SQLEditorConfig() 
	{
	}

	@XmlElement(name = "AUTO_RENAME_TABS")
	public boolean isAutoRenameSQLEditorTabs() 
	{
		return autoRenameSQLEditorTabs;
	}

	public void setAutoRenameSQLEditorTabs(boolean autoRenameSQLEditorTabs) 
	{
		this.autoRenameSQLEditorTabs = autoRenameSQLEditorTabs;
	}

	@XmlElement(name = "AUTO_RESIZE_RESULT_COLUMNS")
	public boolean isAutoResizeResultColumns() 
	{
		return autoResizeResultColumns;
	}

	public void setAutoResizeResultColumns(boolean autoResizeResultColumns) 
	{
		this.autoResizeResultColumns = autoResizeResultColumns;
	}

	@XmlElement(name = "EXECUTE_ONLY_SELECTED_TEXT")
	public boolean isExecuteOnlySelectedText() 
	{
		return executeOnlySelectedText;
	}

	public void setExecuteOnlySelectedText(boolean executeOnlySelectedText) 
	{
		this.executeOnlySelectedText = executeOnlySelectedText;
	}
	
	@XmlElement(name = "HIGHLIGHT_COLOR")
	public String getHighlightColorCode()
	{
		// Stored as the signed decimal of getRGB, alpha included, e.g. opaque pure red 0xFFFF0000
		// is written as -65536.
		return Integer.toString(getHighlightColor().getRGB());
	}
	
	public void setHighlightColorCode(String highlightColorCode)
	{
		// Color.decode parses the value as a 24-bit integer and drops the alpha byte, so a saved
		// color always reloads fully opaque; a non-numeric string throws NumberFormatException.
		this.setHighlightColor(Color.decode(highlightColorCode));
	}
	
	public Color getHighlightColor()
	{
		return highlightColor;
	}
	
	public void setHighlightColor(Color highlightColor)
	{
		this.highlightColor = highlightColor;
	}
	
	@XmlElement(name = "HIGHLIGHT_EDITING_LINE")
	public boolean isHighlightEditingLine() 
	{
		return highlightEditingLine;
	}

	public void setHighlightEditingLine(boolean highlight) 
	{
		this.highlightEditingLine = highlight;
	}	

	@XmlElement(name = "LINE_NUMBERS_COLOR")
	public String getLineNumbersColorCode()
	{
		// Same signed-integer encoding as the highlight color; both color codes must round-trip
		// through setLineNumbersColorCode.
		return Integer.toString(getLineNumbersColor().getRGB());
	}
	
	public void setLineNumbersColorCode(String lineNumberscolorCode)
	{
		// A null code makes Color.decode throw, so the XML element must be present with a number
		// if the setter is called.
		this.setLineNumbersColor(Color.decode(lineNumberscolorCode));
	}
	
	public Color getLineNumbersColor()
	{
		return lineNumbersColor;
	}
	
	public void setLineNumbersColor(Color lineNumbersColor)
	{
		this.lineNumbersColor = lineNumbersColor;
	}
	
	@XmlElement(name = "SAVED_QUERIES_DIRECTORY")
	public String getSavedQueriesDirectory() 
	{
		return savedQueriesDirectory;
	}

	public void setSavedQueriesDirectory(String savedQueriesPath) 
	{
		this.savedQueriesDirectory = savedQueriesPath;
	}

	@XmlElement(name = "SHOW_LINE_NUMBERS")
	public boolean isShowLineNumbers() 
	{
		return showLineNumbers;
	}

	public void setShowLineNumbers(boolean showLineNumbers) 
	{
		this.showLineNumbers = showLineNumbers;
	}	
	
	@XmlElement(name = "SYNTAX_ATTRIBUTE_LIST")
	public SQLSyntaxAttributeList getSyntaxAttributeList() 
	{
		return this.syntaxAttributeList;
	}

	public void setSyntaxAttributeList(SQLSyntaxAttributeList attributes) 
	{
		this.syntaxAttributeList = attributes;
	}	
	
	/**
	 * @return the querySeparator
	 */
	@XmlElement(name = "QUERY_SEPARATOR")
	public String getQuerySeparator() 
	{
		return querySeparator;
	}

	/**
	 * @param querySeparator the querySeparator to set
	 */
	public void setQuerySeparator(String querySeparator) 
	{
		this.querySeparator = querySeparator;
	}	
	
	@XmlElement(name = "USE_GLOBAL_TRANSACTION")
	public boolean isUseGlobalTransaction()
	{
		return this.useGlobalTransaction;
	}
	
	public void setUseGlobalTransaction(boolean status)
	{
		this.useGlobalTransaction = status;
	}
	
	@XmlElement(name = "USE_QUERY_SEPARATOR")
	public boolean isUseQuerySeparator()
	{
		return this.useQuerySeparator;
	}
	
	public void setUseQuerySeparator(boolean status)
	{
		this.useQuerySeparator = status;
	}
}
