/*
 * Builds the completion list for the SQL editor and writes the chosen entry back into the editor's
 * text. getSearchTerm reads the word just before the caret; setupChoices clears the shared list
 * model, adds every matching keyword and then, when a connection name is given, the matching
 * table, view and procedure names. A double click or Enter on the list calls
 * insertSelectionIntoText, which finds the same word again and replaces it. The MenuElement
 * methods let the panel sit in a Swing menu while the list itself handles the keys.
 */
package org.pelsatia.dbtool2.sqleditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.pelsatia.database.driver.ConnectionPool;
import org.pelsatia.database.driver.ConnectionPoolManager;
import org.pelsatia.database.driver.PooledConnection;
import org.jdesktop.swingx.JXList;
import org.jdesktop.swingx.JXStatusBar;

/**
 * Menu element listing the keywords and database objects that complete the word under the editor's caret.
 */
public class AutoCompleteChoicePanel extends JPanel
	implements MenuElement {

	private static final long serialVersionUID = 3367516722771242815L;
	private static final Logger logger = Logger.getLogger("org.pelsatia.dbtool2.sqleditor");
	
    private JTextPane editor = null; // editeur qui declenche la recherche
    /**
     * Created lazily by getListChoixModel and shared by the list and every populate method.
     */
    private DefaultListModel listChoixModel = null;

    public AutoCompleteChoicePanel(JTextPane editor) {
    	
        this.editor = editor;   
        initComponents();
    }

    protected DefaultListModel getListChoixModel() {
        if ( listChoixModel == null ) {
            listChoixModel = new DefaultListModel();
        }

        return listChoixModel;
    }
  
    /**
     * Returns the text from the last space on the caret's line up to the caret, or an empty string
     * when the caret follows a space, is at offset 0, or the text cannot be read.
     */
    public String getSearchTerm() {
    	if ( editor == null) {
    		logger.error("Cannot search a term from a null editor.");
    		return "";
    	}
    	
        SQLDocument sqlDoc = (SQLDocument) editor.getDocument();
        int position = editor.getCaretPosition();
        String text = "";
        try {
            if ( position > 0 && sqlDoc.getText( position-1, 1 ).equals(" ") ) {
                return "";
            }

            if ( position == 0 ) {
                return "";
            }

            // At the end of the document the character at the caret is the document's closing
            // newline, so the end point steps back onto the last typed character.
            if ( sqlDoc.getText(position, 1 ).equals("\n") ) {
                position--;
            }

            int lastReturnPosition = position;
            while( !(sqlDoc.getText(lastReturnPosition, 1 ).equals("\n") || lastReturnPosition == 0) ) lastReturnPosition--;

            if ( lastReturnPosition > 0 ) lastReturnPosition++;

            // Example: line "SELECT emp" alone in the document with the caret at 10; position
            // becomes 9, the scan stops at 0, and this reads 10 characters, "SELECT emp".
            text = sqlDoc.getText( lastReturnPosition, position - lastReturnPosition + 1 );
        } catch( Exception ex ) {
        	logger.log(Level.ERROR, "Cannot parse the text of the SQL editor to find out the word to search.", ex);
            return "";
        }
        
        // recherche du dernier mot non separe par un espace
        text = text.trim();
        int lastSpacePosition = text.lastIndexOf( ' ');
        String word = text;
        // Continuing the example, the last space is at 6, so the word is "emp".
        if ( lastSpacePosition > 0 ) {
            word = text.substring(lastSpacePosition+1);
        }

        logger.debug("Searching to autocomplete the word : '" + word + "'");
        
        return word;
    }

    public int setupChoices() {
    	return setupChoices(getSearchTerm(), null);
    }
    
    public int setupChoices(String connectionName) {
        return setupChoices(getSearchTerm(), connectionName);
    }
    
    /**
     * @return the number of items in the list of choices.
     */
    public int setupChoices(String searchTerm, String connectionName) {
        // Clearing first means each call replaces the list instead of adding to it; keywords come
        // before database objects.
        DefaultListModel model = getListChoixModel();
        model.clear();

        populateKeywords(searchTerm);
        if ((connectionName != null) && (!"".equals(connectionName))) {
            populateDbObjects(searchTerm, connectionName);
        }

        // Selecting the first entry lets Enter insert a choice without moving through the list
        // first.
        if ( model.getSize() > 0 ) listChoix.setSelectedIndex(0);

        return model.getSize();
    }

    public JXList getListChoix() {
        return listChoix;
    }

    private void populateDbObjects(String searchTerm, String connectionName) {
    	logger.debug("Populating autocomplete  searching for '" + searchTerm + "' in the connection named: '" + connectionName + "'");
        DefaultListModel model = getListChoixModel();
        ConnectionPool pool = ConnectionPoolManager.getInstance().getConnectionPool( connectionName );
        if (pool == null) {
        	logger.error("Cannot autocomplete db objects. Connection not found: '" + connectionName + "'");
        	return; 
        }
        
        // The locked connection goes back to the pool in the finally block, even when reading the
        // metadata fails.
        PooledConnection pcon = pool.lockConnection();

        try {
            DatabaseMetaData metaData = pcon.getConnection().getMetaData();

            // The search term plus "%" is a LIKE pattern, so "emp" matches any table, view or
            // procedure whose name starts with "emp", in any schema; column 3 holds the object
            // name in both JDBC result sets.
            String[] types = {"TABLE", "SYSTEM TABLE", "VIEW", "SYSTEM VIEW" };
            // Both result sets are closed after reading, so no cursor stays open on the pooled connection.
            try (ResultSet rsTables = metaData.getTables(null, "%", searchTerm + "%", types)) {
                while ( rsTables.next() ) {
                    model.addElement( rsTables.getString(3));                
                }
            }

            try (ResultSet rsProcedures = metaData.getProcedures(null, "%", searchTerm + "%")) {
                while ( rsProcedures.next() ) {
                    model.addElement( rsProcedures.getString(3) );
                }
            }

        } catch (Exception ex) {
        	logger.error("Error while retreiving the meta data for auto complete  in the SQL editor.", ex);
        } finally {
            pool.freeConnection(pcon);
        }
    }

    private void populateKeywords(String searchTerm) {
        DefaultListModel model = getListChoixModel();
        
        // Matching ignores case, and an empty search term matches every keyword.
        String myRootWord = searchTerm.toUpperCase();

        SQLDocument sqlDoc = (SQLDocument) editor.getDocument();
        for(String keyword : sqlDoc.getKeywordManager().getKeywords() ) {
            if ( keyword.toUpperCase().startsWith( myRootWord ) ) {
                model.addElement( keyword );
            } 
        }
    }

    private void initComponents() {
        scrollListChoix = new JScrollPane();
        // The list fills the first grid row and takes all spare space; the status bar below it
        // only stretches sideways.
        listChoix = new JXList();
        statusBar = new JXStatusBar();

        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        setFocusCycleRoot(true);
        setMinimumSize(new Dimension(150, 50));
        setOpaque(false);
        setPreferredSize(new Dimension(150, 100));
        setLayout(new GridBagLayout());

        scrollListChoix.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        listChoix.setBackground(new Color(255, 255, 204));
        listChoix.setModel(getListChoixModel());
        listChoix.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                listChoixMouseClicked(evt);
            }
        });
        listChoix.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                listChoixKeyPressed(evt);
            }
        });
        scrollListChoix.setViewportView(listChoix);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(scrollListChoix, gridBagConstraints);

        statusBar.setResizeHandleEnabled(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(statusBar, gridBagConstraints);

    }

    private void listChoixKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            insertSelectionIntoText();
        }
    }


    private void listChoixMouseClicked(MouseEvent evt) {
        if (evt.getClickCount() >= 2) {
            insertSelectionIntoText();
        }
    }

    public void insertSelectionIntoText() {
        String selectedValue = (String) listChoix.getSelectedValue();
        if ( selectedValue == null ) {
        	logger.debug("Nothing to insert into edtiro since the selected value is null. Nothing found ?");
        	return;
        }
        
        logger.debug("Inserting: '" + selectedValue + "' into the editor.");
        String searchTerm = getSearchTerm();
        // The word to replace ends at the caret, so it starts its own length before it; for "emp"
        // with the caret at 10, offsets 7 to 9 are replaced by the selected name.
        int newCaretPosition = editor.getCaretPosition() - searchTerm.length();
        SQLDocument sqlDoc = (SQLDocument) editor.getDocument();
        try {
            sqlDoc.replace(newCaretPosition, searchTerm.length(), selectedValue, null);
        } catch (Exception ex) {
            logger.error("Cannot replace the search term with the selection made by the user.",ex);
        }

        // Focus goes back to the editor so typing continues there.
        editor.requestFocus();
    }
        
    private JScrollPane scrollListChoix;
    private JXStatusBar statusBar;
    private JXList listChoix;

    @Override
    public Component getComponent() {
        return this;
    }

    @Override
    public MenuElement[] getSubElements() {
        // The panel is its own only sub element, so the menu treats it as a single item.
        MenuElement[] subElements = { this };
        return subElements;
    }
    
    @Override
    public void menuSelectionChanged(boolean isIncluded) {
        // Moving focus to the list when the panel is selected lets the arrow keys and Enter reach
        // the list's key listener.
        if ( isIncluded ) listChoix.requestFocus();
    }

    @Override
    public void processKeyEvent(KeyEvent event, MenuElement[] path, MenuSelectionManager manager) {
        //ne fait rien. Laisse le keypressed du jlist le faire.
    }

    @Override
    public void processMouseEvent(MouseEvent event, MenuElement[] path, MenuSelectionManager manager) {
        //ne fait rien. Laisse le keypressed du jlist le faire.
    }

}
