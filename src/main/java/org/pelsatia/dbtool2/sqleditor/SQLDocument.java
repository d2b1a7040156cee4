package org.pelsatia.dbtool2.sqleditor;

import java.awt.Color;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import org.apache.log4j.Logger;
import org.pelsatia.gui.text.syntax.KeywordManager;
import org.pelsatia.gui.text.syntax.Tokenizer;

/**
 * The pelsatia SQLDocument is a document that is able to highlight keywords and sql code. It uses a Tokenizer instance in order
 * to tokenize the constants and words. The tokens are highlighted as defined by the SQLSyntaxAttributeList instance,
 * keywords known by the KeywordManager use the "keyword" style.<br/>
 * 
 */
public class SQLDocument
    extends DefaultStyledDocument {

    private static final long serialVersionUID = 5056633066138546273L;

	protected static final Logger logger = Logger.getLogger("org.pelsatia.dbtool2.sqleditor");
	
	private SQLSyntaxAttributeList sqlSyntaxAttributeList;
    private KeywordManager keywordManager;

    public SQLDocument() {
        sqlSyntaxAttributeList = new SQLSyntaxAttributeList();
        // Keywords come from the manager returned by getInstance(), not from a list owned by this
        // document.
        keywordManager = KeywordManager.getInstance();
        
        // insertString looks this style up by the name "keyword", so both places must use the same
        // name.
        Style keywordStyle = addStyle("keyword", null);
        StyleConstants.setFontFamily(keywordStyle, "Courier New");
        StyleConstants.setFontSize(keywordStyle, 12);
        StyleConstants.setBackground(keywordStyle, Color.white);
        StyleConstants.setForeground(keywordStyle, Color.blue.brighter() );
        StyleConstants.setBold(keywordStyle, true);
    }

    /**
     * Another constructor to use a known SQL keywords' file.<br/>
     * The specified parameter is used as a directory to search SQL keyword files.<br/>
     * 
     * @param sqlKeywordsDirPath the directory where to search for sql keywords files.
     */
    public SQLDocument(String sqlKeywordsDirPath) {
        this();
        keywordManager.setKeywordFilesDirectory(sqlKeywordsDirPath);
    }

    @Override
    public void insertString(int offset, String str, AttributeSet a) 
    		throws BadLocationException 
    {
        // Insert first so the line scan below sees the new text.
        super.insertString(offset, str, a);

        //recherche du bord des marges
        int borneInf = offset;
        // Rehighlight every line the insert touched, from the preceding newline (or 0) to the next
        // newline (or document end). E.g. in "ab\ncd", inserting "x" at 5 rescans from the newline
        // at index 2 to the end.
        while (borneInf > 0 && !getText(borneInf, 1).equals("\n")) {
        	borneInf--;
        }

        int borneSup = offset + str.length();
        while (borneSup < getLength() && !getText(borneSup, 1).equals("\n")) {
        	borneSup++;
        }
        
        String text = getText( borneInf, borneSup - borneInf + 1 );
        // The scanned lines lose their old styling first, so text that no longer forms a token
        // (or no longer a keyword) does not keep it.
        setCharacterAttributes(borneInf, text.length(), SimpleAttributeSet.EMPTY, true);
        // Token positions are relative to this text, which is why borneInf is added when styling.
        Tokenizer tokenizer = new Tokenizer(sqlSyntaxAttributeList, text);
       
        Tokenizer.Token token = tokenizer.nextToken();
        while ( token != null ) {
            //comparaison du nom avec le tableau de syntaxAttributes 
            int typesCount = sqlSyntaxAttributeList.getAttributeCount();
            int pos = token.getPos();
            int len = token.getText().length();
            String tokenTypeName = token.getType();

            // Only tokens whose type name is registered in the attribute list get styled. Known
            // keywords take the "keyword" style instead of their type's style. Passing true
            // replaces the attributes instead of merging them into the existing ones.
            for (int cptType = 0; cptType < typesCount; cptType++) {
                String typeName = sqlSyntaxAttributeList.getName(cptType);

                if ( tokenTypeName.equals(typeName) ) {
                    if ( keywordManager.isKeyword(token.token)) {
                        setCharacterAttributes(borneInf + pos, len, this.getStyle("keyword"), true);
                    } else {
                        setCharacterAttributes(borneInf + pos, len, this.getStyle(typeName), true);
                    }
                }
            }

            token = tokenizer.nextToken();
        }
    }
    
    /**
     * @return the list of all tokens types that can be defined to highlight sql code and has to be a list of SQLSyntaxAttribute instances.
     */
    public SQLSyntaxAttributeList getSqlSyntaxAttributeList() {
        return sqlSyntaxAttributeList;
    }

    /**
     * @param sqlTypes the list of token definitions to highlight sql code ==> highlight words.
     */
    public void setSqlSyntaxAttributeList(SQLSyntaxAttributeList sqlTypes) {
        this.sqlSyntaxAttributeList = sqlTypes;
    }

    /**
     * @return the keywords manager that handles the list of known keywords.
     */
	public KeywordManager getKeywordManager() {
		return keywordManager;
	}
    
}
