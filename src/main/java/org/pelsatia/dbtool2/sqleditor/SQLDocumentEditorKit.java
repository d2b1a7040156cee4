package org.pelsatia.dbtool2.sqleditor;

import javax.swing.text.Document;
import javax.swing.text.StyledEditorKit;

/**
 * The SQLDocumentEditorKit creates SQLDocument instances able to highlight SQL code.<br/>
 * <pre>
 * {@code
 * JTextPane pane = new JTextPane();
 * pane.setEditorKit(new SQLDocumentEditorKit());
 * JScrollPane scroller = new JScrollPane();
 * scroller.setViewportView(pane);
 * this.add(scroller);
 * }
 * </pre>
 * 
 */
public class SQLDocumentEditorKit 
	extends StyledEditorKit {

    private static final long serialVersionUID = 1989818895059959337L;
    private String keywordsDirectory = null;
    
    /**
     * Uses the default keyword management directory.
     */
    public SQLDocumentEditorKit() {
        // Null is passed on as is, down to KeywordManager.setKeywordFilesDirectory(null).
        this(null);
    }

    /**
     * Specify the directory where to search the keywords files. 
     * 
     * @param keywordsLocation directory where sql files containing keywords are stored.
     */
    public SQLDocumentEditorKit(String keywordsLocation) {
        super();
        this.keywordsDirectory = keywordsLocation;
    }
    
    @Override
    public Document createDefaultDocument() {
        // Every document created by this kit gets the same keywords directory.
        return new SQLDocument(this.keywordsDirectory);
    }

    @Override
    public String getContentType() {
        // The content type this kit reports for the SQL documents it creates.
        return "text/sql";
    }

}
