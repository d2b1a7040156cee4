package org.pelsatia.dbtool2.sqleditor;

import java.awt.Color;

import org.pelsatia.gui.text.syntax.SyntaxAttributeList;

/**
 * This class is specialized for SQL code syntax text coloring rules.
 * 
 */
public class SQLSyntaxAttributeList extends SyntaxAttributeList {

	// default attributes. Will be used as names for the tokens.
	public static final String TEXT = "text";
	public static final String CHAR_TEXT = "char_text";
	public static final String ATOM = "atom";
	public static final String NUMBER = "number";
	public static final String STAR_COMMENT = "starcomment";
	public static final String LINE_COMMENT = "linecomment";
	
	public SQLSyntaxAttributeList()
	{
		// The rules cover SQL line comments, block comments, double- and single-quoted text with
		// backslash escapes, identifiers and decimal numbers; for example 12.5 matches NUMBER and
		// a1 matches ATOM.
		addSyntaxAttribute(LINE_COMMENT, "--[^\n]*", Color.gray);
		addSyntaxAttribute(STAR_COMMENT, "/\\*[^*]*\\*+(?:[^/*][^*]*\\*+)*/", Color.gray);
		addSyntaxAttribute(TEXT, "\"(?:\\\\.|[^\"\\\\])*\"", Color.red);
		addSyntaxAttribute(CHAR_TEXT, "\'(?:\\\\.|[^\'\\\\])*\'", Color.red);
		addSyntaxAttribute(ATOM, "[a-zA-Z]\\w*", Color.black);
		addSyntaxAttribute(NUMBER, "[0-9]+(\\.[0-9]+)?", Color.magenta);
	}
}
