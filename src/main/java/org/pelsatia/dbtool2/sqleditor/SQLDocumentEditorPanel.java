package org.pelsatia.dbtool2.sqleditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.DropMode;
import javax.swing.InputMap;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.text.BadLocationException;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.View;

import org.apache.log4j.Logger;
import org.pelsatia.dbtool2.PelsatiaDbToolApp;
import org.pelsatia.dbtool2.config.DbToolConfiguration;
import org.pelsatia.dbtool2.querymanager.OpenQueryManagerAction;
import org.pelsatia.dbtool2.querymanager.QueryManager;
import org.pelsatia.dbtool2.querymanager.SQLQuery;
import org.pelsatia.dbtool2.querymanager.SQLQueryDirectory;
import org.pelsatia.dbtool2.sqlcache.OpenSQLCacheHistoryAction;
import org.pelsatia.gui.text.CurrentLineHighlighter;
import org.pelsatia.gui.text.LineNumberBorder;
import org.jdesktop.swingx.JXPanel;

/**
 * Simple panel to host SQLEditorDocument. This panel does not have the tool bar and the
 * multi-tab interface the Docking interface. This panel only has the popup menu for maximum
 * productivity. The hotkeys in this panels are also implemented to ensure maximum productivity
 * Pour l'affichage d'une simple <tt>JTextPane</tt> surveillée par un {@link SQLDocument} 
 * avec la colorisation syntaxique et le quickhelp.
 * 
 */
public class SQLDocumentEditorPanel extends JXPanel implements FocusListener {

	private static final Logger logger = Logger.getLogger("org.pelsatia.dbtool2.sqleditor");
	private static final long serialVersionUID = -7617431448749508541L;
	private JPopupMenu popup = null;
	public JMenuItem sqlHistoryCache = new JMenuItem();
	private JPanel pnlContent = new JPanel();
	private JScrollPane scrollEditor = new JScrollPane();
	private JTextPane editor = new JTextPane();
	private JPopupMenu popupSql = new JPopupMenu();
	private JMenuItem sqlSaveQuery = new JMenuItem();
	private JMenuItem sqlLoadQuery = new JMenuItem();
	private JMenu sqlQuickLoadQuery = new JMenu();
	private JMenuItem sqlCut = new JMenuItem();
	private JMenuItem sqlCopy = new JMenuItem();
	private JMenuItem sqlPaste = new JMenuItem();
	private JMenuItem sqlSearch = new JMenuItem();	
	private CurrentLineHighlighter currentLineHighlighter = new CurrentLineHighlighter();
	private Action originalCut = null;
		
	public SQLDocumentEditorPanel() {
		this(new SQLEditorConfig());
	}
	
	public SQLDocumentEditorPanel(SQLEditorConfig config) {
		super();
		jbInit();
		applySQLEditorConfig(config);
	}

	/**
	 * Applies the config to this sql document editor panel.
	 * 
	 * @param config the configuration with the values to use.
	 */
	public void applySQLEditorConfig(SQLEditorConfig config) {
		
		logger.debug("SQLEditor apply sql editor config");
				
		// When line numbers are off, the editor border is left as it is; nothing is removed here.
		if (config.isShowLineNumbers()) {
			if (config.getLineNumbersColor() == null) {
				// The default color is written back into the config object, so the caller sees
				// LIGHT_GRAY afterwards.
				config.setLineNumbersColor(Color.LIGHT_GRAY);
			}
			editor.setBorder(new LineNumberBorder(config.getLineNumbersColor()));
		}

		// Each call adds the highlighter as a caret listener again, so repeated calls register it
		// more than once.
		editor.addCaretListener(currentLineHighlighter);
		
		// Ajoute le menu Quick load query
		updateQuickLoadQueryMenu();
		
		SQLDocumentEditorKit kit = new SQLDocumentEditorKit();
		// The content type is set before the kit, and the document cast below relies on the kit
		// producing an SQLDocument.
		editor.setContentType(kit.getContentType());
		editor.setEditorKit(kit);
		editor.setBackground(Color.white);
		editor.setEditable(true);
		setHighlightEditedLine(config.isHighlightEditingLine(), config.getHighlightColor());

		SQLDocument sqlDoc = (SQLDocument) editor.getDocument();
		SQLSyntaxAttributeList syntaxAttributes = config.getSyntaxAttributeList();
		// With no attribute list, the document keeps whatever syntax attributes the kit gave it.
		if (syntaxAttributes != null) {
			logger.debug("Creating SQLEditor panel with : "+ syntaxAttributes.getAttributeCount() + " types.");
			sqlDoc.setSqlSyntaxAttributeList(syntaxAttributes);
			syntaxAttributes.applySyntaxAttributes(sqlDoc);
		}

		editor.setDragEnabled(true);
		editor.setTransferHandler(new SQLDocumentEditorTransfertHandler(editor));
		editor.setDropMode(DropMode.INSERT);

		// Ajoute un listener sur le focus (on attrape le focus gained)
		editor.addFocusListener(this);
	}
	
	/**
	 * Returns the text pane for the editor
	 * 
	 * @return the text pane
	 */
	public JTextPane getEditor() {
		return this.editor;
	}
	
	/**
	 * Creates all the UI components to present this panel.
	 */
	private void jbInit() {

		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(400, 200));

		add(pnlContent, BorderLayout.CENTER);

		pnlContent.setLayout(new GridBagLayout());
		pnlContent.add(scrollEditor, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		
		// Editor components
		editor.setContentType("text/sql");

		scrollEditor.getViewport().add(editor);
		popupSql.add(sqlCut);
		popupSql.add(sqlCopy);
		popupSql.add(sqlPaste);
		popupSql.addSeparator();
		popupSql.add(sqlSearch);
		popupSql.addSeparator();
		popupSql.add(sqlHistoryCache);
		popupSql.add(sqlSaveQuery);
		popupSql.add(sqlLoadQuery);
		popupSql.add(sqlQuickLoadQuery);
		sqlHistoryCache.setText("SQL history cache...");
		sqlHistoryCache.setMnemonic('H');
		sqlSaveQuery.setText("Save query...");
		sqlSaveQuery.setMnemonic('S');
		sqlLoadQuery.setText("Load query...");
		sqlLoadQuery.setMnemonic('L');
		sqlQuickLoadQuery.setText("Quick load query");
		sqlCut.setText("Cut");
		sqlCopy.setText("Copy");
		sqlPaste.setText("Paste");
		sqlSearch.setText("Find...");
		sqlSearch.setMnemonic('F');
		
		// permet d'utiliser l'autocompletion
		final KeyStroke ctrlSpace = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK);

        //replace CUT for syntax coloring repainting
        originalCut = editor.getActionMap().get("cut");
        editor.getActionMap().remove("cut");
        // Replacing the "cut" entry routes the Ctrl+X binding through sqlCutActionPerformed, so
        // keyboard and popup cut share one path.
        editor.getActionMap().put("cut", new AbstractAction("cut") {
            public void actionPerformed(ActionEvent e) {
            	sqlCutActionPerformed(e);
            }            
        });
        
		//On installe les actions sur l'editeur SQL
        KeyStroke ctrlF = KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK);
        KeyStroke ctrlH = KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_DOWN_MASK);
        KeyStroke ctrlS = KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK);
        KeyStroke ctrlT = KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_DOWN_MASK);
        // The keys go into this editor's own input and action maps, not into the keymap that Swing
        // shares among all text panes, so they act on this editor.
        addEditorAction("sql-history", 
        		new OpenSQLCacheHistoryAction(PelsatiaDbToolApp.getExplorerTabWindow()), ctrlH);
        addEditorAction("query-manager", 
        		new OpenQueryManagerAction(PelsatiaDbToolApp.getExplorerTabWindow()), ctrlS);
        addEditorAction("new-sql-editor", 
        		new NewSQLEditorTabAction(), ctrlT);
        sqlLoadQuery.addActionListener(new OpenQueryManagerAction(PelsatiaDbToolApp.getExplorerTabWindow()));
        sqlHistoryCache.addActionListener(new OpenSQLCacheHistoryAction(PelsatiaDbToolApp.getExplorerTabWindow()));	
        final OpenSearchDialogAction searchDlgAction = new OpenSearchDialogAction(this);
        // The dialog is created once per panel and reused, so this listener is registered only
        // once.
        searchDlgAction.getDialog().addWindowListener(new WindowAdapter() {
	       	public void windowClosing(WindowEvent evt) {
        		sqlSearch.setEnabled(true);
        	}	
       	});
        addEditorAction("search", 
        		new AbstractAction() {
            	public void actionPerformed(ActionEvent e) {
            		// The menu item is disabled while the search dialog is open and enabled again
            		// only by the dialog's windowClosing listener.
            		sqlSearch.setEnabled(false);
	        		searchDlgAction.actionPerformed(e);
            	}
        	}, ctrlF);
		addEditorAction("autocomplete", 
				new AbstractAction() {  
					private static final long serialVersionUID = 7521819259692662914L;
	            	public void actionPerformed(final ActionEvent evt) {					
						// Calcul la position du menu en fonction de la position du curseur dans l'editeur
						// (where the caret is now: the magic position is only kept for up and down moves)
						Point caretLocation = null;
						try {
							Rectangle2D caretBounds = editor.modelToView2D(editor.getCaretPosition());
							caretLocation = (caretBounds == null) ? null : caretBounds.getBounds().getLocation();
						} catch (BadLocationException ex) {
							// left null, as below
						}
						
						if (caretLocation == null) {
							logger.warn("Cannot get carret location !");
							caretLocation = new Point(0, 0);
						}
						
						// on cherche le nom de la connection active
						Container cont = SQLDocumentEditorPanel.this.getParent();
						String connectionName = null;
						while(cont != null) {
							if (cont instanceof SQLEditorPanel) {
								SQLEditorPanel sqlPanel = (SQLEditorPanel) cont;
								connectionName = sqlPanel.getActiveConnection();
								break;
							}
							cont = cont.getParent();
						}
						
						final AutoCompleteChoicePanel choicePanel = new AutoCompleteChoicePanel(editor);
						choicePanel.setSize(250, 150);
						choicePanel.setPreferredSize(new Dimension(250, 150));
						final String word = choicePanel.getSearchTerm();
						final int occurencesCount = choicePanel.setupChoices(word, connectionName);
						// Shifts the popup left by the pixel width of the typed prefix so it lines
						// up with the start of the word; with a 7-pixel glyph and "sel" at x=40
						// this gives 19.
						int positionX = caretLocation.x - editor.getFontMetrics(editor.getFont()).stringWidth(word);
						int positionY = caretLocation.y + editor.getFontMetrics(editor.getFont()).getHeight();
						// Both coordinates are clamped to 0 so the popup never opens above or left
						// of the editor.
						final int menuPositionX = (positionX < 0) ? 0 : positionX; 
						final int menuPositionY = (positionY < 0) ? 0 : positionY;
						
						// More than one candidate shows a popup; exactly one is inserted directly;
						// zero does nothing.
						if (occurencesCount > 1) {
							
							Runnable displayChoiceRun = new Runnable() {
								public void run() {
									// The popup is kept in a field so focusGained can close it
									// when focus comes back to the editor.
									popup = new JPopupMenu();
									popup.setBorderPainted(false);
									popup.add(choicePanel);
									popup.getSelectionModel().setSelectedIndex(0);
									
									popup.show(editor, menuPositionX, menuPositionY);
									popup.setSelected(choicePanel.getListChoix());
									choicePanel.getListChoix().requestFocusInWindow();							
								}
							};
							
							// Runs directly on the event thread and otherwise queues the display,
							// since Swing components must be shown on that thread.
							if (SwingUtilities.isEventDispatchThread()) {
								displayChoiceRun.run();
							}
							else {
								SwingUtilities.invokeLater(displayChoiceRun);
							}
						}
						else if (occurencesCount == 1){
							// il n'y a qu'une occurence pour le mot clef trouve :
							// on l'insere directement dans le texte.
							choicePanel.insertSelectionIntoText();
						}
	            	}
	        }, ctrlSpace);
		
		sqlCut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sqlCutActionPerformed(e);
			}
		});

		sqlCopy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sqlCopyActionPerformed(e);
			}
		});

		sqlPaste.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sqlPasteActionPerformed(e);
			}
		});

		sqlSaveQuery.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sqlSaveQueryActionPerformed(e);
			}
		});

		sqlSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sqlSearch.setEnabled(false);
				searchDlgAction.actionPerformed(e);
			}
		});

		editor.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				editorMousePressed(e);
			}

			public void mouseReleased(MouseEvent e) {
				editorMouseReleased(e);
			}
		});

		editor.setFont(new java.awt.Font("Courier", Font.BOLD, 12));
	}
		
	/**
	 * Raccourci pour recuperer le contenu compet du document 
	 * actuellement ouvert dans l'editeur
	 * 
	 * @return le texte du document
	 */
	public String getSqlQuery() {
		return editor.getText();
	}

	/**
	 * Remplace le contenu de l'editeur 
	 * en lieu et place d'un acces public a l'editeur lui meme
	 * 
	 * @param sqlQuery la chaine (document) a remplacer dans le document
	 */
	public void setSqlQuery(String sqlQuery) {
		// A null argument leaves the current text unchanged instead of clearing it.
		if (sqlQuery != null) {
			editor.setText(sqlQuery);
		}
	}

	/**
	 * Permet de changer le comportement du syntax highlighting de l'éditeur SQL.
	 * 
	 * @param types un nouveau jeu de configuration
	 */
	public void applySQLTypes(SQLSyntaxAttributeList types) {
		SQLDocument doc = ((SQLDocument) editor.getDocument());
		doc.setSqlSyntaxAttributeList(types);
		// The text is read before applying the attributes so it can be restored unchanged after
		// the reset below.
		String actualQuery = editor.getText();
		types.applySyntaxAttributes(doc);
		// Clearing then resetting the text forces the document to re-tokenize every line with the
		// new attributes, which reapplying alone would not repaint.
		editor.setText("");
		editor.setText(actualQuery);
	}

	/**
	 * Raccourci pour retourner le texte de la requete surlignée dans l'éditeur
	 * @return la requete selectionnée
	 */
	public String getSelectedSQLQuery() {
		return editor.getSelectedText();
	}
	
	/**
	 * Retourne le titre du border de l'éditeur.
	 * 
	 * @return if get TitledBorder actual title else "";
	 */
	public String getBorderTitle() {
		Border border = scrollEditor.getBorder();
		String res = "";
		if (border instanceof TitledBorder) {
			TitledBorder titledBorder = (TitledBorder) border;
			res = titledBorder.getTitle();
		}

		return res;
	}
	
	/**
	 * Permet d'ajouter un bord avec un titre preetabli à l'edtiteur. 
	 * Il est egalement possible de modifier a loisir le titre du bord 
	 * depuis la méthode {@link #setBorderTitle(String)}
	 * 
	 * @param borderTitle un titre
	 */
	public void setBorderTitle(String borderTitle) {
		// traitement : si un bord n'a pas de titre (ou pour explication rapide
		// n'est pas une instance de classe TitledBorder), on lui en ajout un
		// par défaut destiné a etre interpreté par la méthode
		// setBorderTitle(String)
		Border border = scrollEditor.getBorder();
		// An existing TitledBorder is retitled in place; any other border, null included, is
		// replaced by a new titled border.
		if (border instanceof TitledBorder) {
			TitledBorder titledBorder = (TitledBorder) scrollEditor.getBorder();
			// This check is always true here, since an instanceof test already excludes null.
			if (border != null) {
				titledBorder.setTitle(borderTitle);
			}
		} else {
			scrollEditor.setBorder(BorderFactory.createTitledBorder(borderTitle));
		}
	}
	
	/**
	 * permet de s'assurer qu'il n'y a pas de bord autour de l'éditeur.
	 */
	public void setEmptyBorder() {
		scrollEditor.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		this.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
	}

	/**
	 * Action perform drve by the cut popup menu
	 * 
	 * @param e the action event to pass to the cut action
	 */
	public void sqlCutActionPerformed(ActionEvent e) {
		logger.debug("editor cut");
		// The stored action runs first so the clipboard receives the text while the selection
		// still exists; the selection bounds are read only after it returns.
		originalCut.actionPerformed(e);
        int start = editor.getSelectionStart();
        int stop = editor.getSelectionEnd();
        SQLDocument doc = (SQLDocument) editor.getDocument();

        try {
            // If the stored action already removed the selection, start equals stop and this
            // removes zero characters.
            doc.remove(start, stop - start);
        } catch (BadLocationException ble) {
        	logger.error("Error while clearing the selection for the cut action.");
        }
	}

	/**
	 * Action perform drve by the copy popup menu
	 * 
	 * @param e the action event to pass to the copy action
	 */
	public void sqlCopyActionPerformed(ActionEvent e) {
		logger.debug("editor copy");
		editor.copy();
	}

	/**
	 * Action perform drve by the paste popup menu
	 * 
	 * @param e the action event to pass to the paste action
	 */
	public void sqlPasteActionPerformed(ActionEvent e) {
		logger.debug("editor paste");
		editor.paste();
	}
	
	/**
	 * Action perform drve by the save query popup menu.
	 * This creates the SQLQuery object and call the querymanager to add it.
	 * Then it opens the QueryManager component to make sure the user has seen the confirmation. 
	 * 
	 * @param e the action event to pass to the save query action.
	 */
	public void sqlSaveQueryActionPerformed(ActionEvent e) {
		String text = editor.getText();
		// An empty editor stops before any title is asked for.
		if ((text == null) || ("".equals(text))) {
			JOptionPane.showMessageDialog(this, "Cannot add a null or empty query !", "Hey !!!", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// Asks for a title
		String title = JOptionPane.showInputDialog(this, "Enter a short description for your query :", "Query title...", JOptionPane.QUESTION_MESSAGE);
		// Cancelling the dialog returns null and an empty title is rejected; both end silently.
		if ((title == null) || ("".equals(title))) {
			return;
		}
		
		QueryManager manager = QueryManager.getInstance();
		
		// The file name is the current time in milliseconds, so two saves within the same
		// millisecond get the same name.
		String filename = DbToolConfiguration.getInstance().getSqlEditorConfig().getSavedQueriesDirectory() + File.separator 
			+ System.currentTimeMillis() + ".xml";
		SQLQuery query = new SQLQuery(filename, 
			editor.getText(), title, "");
		
		if (!manager.addSqlQuery(query)) {
			JOptionPane.showMessageDialog(this, "Cannot add this query : " + query.getTitle(), "Hey !!!", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// display query manager
		TabWindow win = PelsatiaDbToolApp.getExplorerTabWindow();
		boolean found = false;
		// Searches the explorer tabs by title, ignoring case, and focuses an open query manager
		// rather than opening a second one.
		for(int cpt=0; cpt < win.getChildWindowCount(); cpt++) {
			DockingWindow myWin = win.getChildWindow(cpt);
			if (myWin.getTitle().equalsIgnoreCase("Query manager")) {
				found = true;
				win.setSelectedTab(cpt);
				break;
			}
		}
		
		if (!found) {
			View queryManagerView = OpenQueryManagerAction.createQueryManagerView();
			PelsatiaDbToolApp.getExplorerTabWindow().addTab(queryManagerView);
		}
	}
	
	/**
	 *  Action perform on the event mousePressed drive by the SQL editor. 
	 *  This event is not distributed correctly by the platform i think...
	 *  This method must be implemented on windows and linux. this is as the
	 *  equivalent of the mouseReleased event. (swing UI is... ts...)
	 * @param e the mouse event
	 */
	public void editorMousePressed(MouseEvent e) {
		// Both press and release are checked because platforms differ in which of the two events
		// reports isPopupTrigger.
		if (e.isPopupTrigger()) {
			popupSql.show(editor, e.getX(), e.getY());
		}
	}

	/**
	 *  Action perform on the event mouseReleased drive by the SQL editor. 
	 *  This event is not distributed correctly by the platform i think...
	 *  This method must be implemented on windows and linux. this is as the
	 *  equivalent of the mousePressed event. (swing UI is... ts...)
	 * @param e the mouse event
	 */
	public void editorMouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			popupSql.show(editor, e.getX(), e.getY());
		}
	}

	/**
	 * This method UPDATE the quick launch query popup menu. 
	 * This menu is automatically generated from the saved queries. 
	 * This action must be done when you delete queries or save them.
	 */
	public void updateQuickLoadQueryMenu() {
		sqlQuickLoadQuery.removeAll();

		QueryManager manager = QueryManager.getInstance();

		logger.debug("SQLQueries items in root : " + manager.getSqlQueries().size());

		// Queries are loaded from disk only when the manager holds none, so an empty list is
		// reloaded on every refresh.
		if (manager.getSqlQueries().size() == 0) {
			logger.debug("Loading saved queries...");
			manager.loadSqlQueries();
			logger.debug("Found " + manager.getSqlQueries().size() + " saved queries.");
		}

		// The Refresh item is always added after the query items, so it stays last even when there
		// are no queries.
		updateQuickLoadQueryMenu(manager.getSqlQueries(), sqlQuickLoadQuery);

		sqlQuickLoadQuery.addSeparator();

		JMenuItem item = new JMenuItem();
		item.setText("Refresh...");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				updateQuickLoadQueryMenu();
			}
		});
		sqlQuickLoadQuery.add(item);
	}

	/**
	 * Recursive method made to fill up the quickload menu with the saved queries.
	 * Call this method with the root directory and the main menu to fill it up with
	 * all the saved queries.
	 * 
	 * @param dir the query directory to browse for query objects
	 * @param menu the menu to popullate with menu item based on the query directory
	 */
	protected void updateQuickLoadQueryMenu(SQLQueryDirectory dir, JMenu menu) {
		
		// A null directory or menu is logged and leaves the menu untouched, with no exception.
		if ((dir!= null) && (menu != null)) {		
			for (int cpt = 0; cpt < dir.size(); cpt++) {
				Object obj = dir.get(cpt);
				if (obj instanceof SQLQueryDirectory) {
					SQLQueryDirectory newDir = (SQLQueryDirectory) obj;
					JMenu newMenu = new JMenu();
					newMenu.setText(newDir.toString());
					menu.add(newMenu);
					updateQuickLoadQueryMenu(newDir, newMenu);
				} else {
					// Any entry that is not a directory is cast to SQLQuery; any other type throws
					// ClassCastException.
					SQLQuery query = (SQLQuery) obj;
					JMenuItem queryItem = new JMenuItem();
					queryItem.setText(query.toString());
					queryItem.addActionListener(new QuickLoadQueryMenuItemListener(query));
					menu.add(queryItem);
				}
			}
		} else {
			logger.error("Cannot load quick load query menu !");
		}
	}

	/**
	 * item listener class for the quick load save query menu.
	 * This item adds the saved query text inside the text area 
	 * 
	 */
	protected class QuickLoadQueryMenuItemListener implements ActionListener {
		public QuickLoadQueryMenuItemListener(SQLQuery queryToLoad) {
			this.queryToLoad = queryToLoad;
		}
		
		public void actionPerformed(ActionEvent evt) {
			if (queryToLoad == null) {
				logger.error("Query to load is null in quick launch query item.");
				return;
			}
			String text = editor.getText();
			// The saved text is inserted at the caret without replacing any selection, and the
			// whole document is reset with the result.
			int insertIndex = editor.getCaretPosition();
			text = text.substring(0, insertIndex)
					+ queryToLoad.getText() + text.substring(insertIndex);
			editor.setText(text);
		}

		
		private SQLQuery queryToLoad = null;
	}
	

	/**
	 * Permet de definir un fil d'info pour l'editeur SQL
	 * 
	 * Il s'agit uniquement d'un raccourci pour appeler le setTooltipText
	 * de la JTextPane contenue dans ce composant.
	 * 
	 * @see JTextPane#setToolTipText(String) 
	 * @param toolTipText un texte a afficher en tooltip
	 */
	public void setToolTipText(String toolTipText) {
		editor.setToolTipText(toolTipText);
	}
	
	/**
	 * Permet de modifier l'affichage des numeros de lignes le long de l'editeur SQL.
	 * La couleur par défaut est utilisée pour les numéros de lignes.
	 * 
	 * Selon le paramètre positionné, on supprime la bordure ou on ajoute le border...
	 * 
	 * @param showLineNumbers afficher ou non les numéros de lignes 
	 */
	public void setShowLineNumbers(boolean showLineNumbers) {
		setShowLineNumbers(showLineNumbers, null);
	}
	
	/**
	 * Permet de modifier l'affichage des numeros de lignes le long de l'editeur SQL.
	 * Si aucune couleur n'est donnée, on utilise le gris clair.
	 * 
	 * Selon le paramètre positionné, on supprime la bordure ou on ajoute le border...
	 * 
	 * @param showLineNumbers le boolean d'affichage ou non des numéros de lignes
	 * @param lineNumbersColor la couleur a utiliser pour les écrire.
	 */
	public void setShowLineNumbers(boolean showLineNumbers, Color lineNumbersColor) {
		if (showLineNumbers) {
			if (lineNumbersColor == null) {
				lineNumbersColor = Color.LIGHT_GRAY;
			}
			editor.setBorder(new LineNumberBorder(lineNumbersColor));
		} else {
			// Hiding line numbers swaps in an empty border, which also replaces any other border
			// the editor had.
			editor.setBorder(BorderFactory.createEmptyBorder());
		}
	}

	/**
	 * Permet de modifier l'affichage du surlignage de ligne lorsque le focus est au 
	 * niveau de l'editeur SQL. 
	 * 
	 * Cette version de la méthode ne précise pas de couleur de surlignage (null).
	 * 
	 * Selon le paramètre positionné, on choisit de surligner ou pas la ligne couramment éditée.
	 * 
	 * @param highlightEditedLine le boolean d'affichage ou non du surlignage.
	 */
	public void setHighlightEditedLine(boolean highlightEditedLine) {
		setHighlightEditedLine(highlightEditedLine, null);
	}
	
	/**
	 * Permet de modifier l'affichage du surlignage de ligne lorsque le focus est au 
	 * niveau de l'editeur SQL. 
	 * 
	 * Selon le paramètre positionné, on choisit de surligner ou pas la ligne couramment éditée.
	 * Pour ne pas surligner, on utilise la couleur de fond de l'editeur.
	 * 
	 * Par contre, si vous choisissez de surligner la ligne couramment édité, vous pouvez égakement
	 * choisir la couleur avec laquelle la surligner...
	 * 
	 * @param hightlightEditedLine le boolean d'affichage ou non du surlignage.
	 * @param higlightColor la couleur avec laquelle surligner la ligne.
	 */
	public void setHighlightEditedLine(boolean hightlightEditedLine, Color higlightColor) {
		if (!hightlightEditedLine) {
			// Turning highlighting off paints with the editor background instead of removing the
			// highlighter.
			currentLineHighlighter.setPainterColor(editor.getBackground());
		} else {
			// A null color is passed through as is when highlighting is turned on.
			currentLineHighlighter.setPainterColor(higlightColor);
		}
	}
	
	/**
	 * Permet l'ajout d'une action utilisateur a l'editeur.
	 * Le Keystroke donné sera associé a cette action sous le nom
	 * définit par le paramètre <tt>actionName</tt>
	 * 
	 * @param actionName le nom de l'action
	 * @param action un observer pour qu'un event soit généré et déclanche quoi que ce soit
	 * @param keyStroke un stroke qui sera associé à l'action
	 */
	public void addEditorAction(String actionName, Action action, KeyStroke keyStroke) {
		// récupère le InputMap
		InputMap keyMap = editor.getInputMap();

		// ajoute une nouvel
		keyMap.put(keyStroke, actionName);

		// ajoute la nouvelle action
		ActionMap actionMap = editor.getActionMap();
		actionMap.put(actionName, action);
	}

	/**
	 * Passage d'un paramètre a cette classe pour déterminer si l'édtieur doit
	 * autoriser une modification au niveau de son contenu ou pas.
	 * Si la propriété <tt>editable</tt> est vraie, on autorise les mutations au niveau
	 * de l'éditeur SQL. 
	 * 
	 * @param editable un paramètre pour déterminer si le contenu de cet éditeur doit être modifié où pas...
	 */
	public void setEditable(boolean editable) {
		editor.setEditable(editable);
	}
	
	/**
	 * Permet de demander si l'editeur est editable où pas.
	 * 
	 * @return la valeur vraie si le texte est editable dans sa globalité.
	 */
	public boolean isEditable() {
		return editor.isEditable();
	}

	/**
	 * FocusListener interface : gained focus
	 * 
	 * On check l'evenement car etant donné qu'il n'y a pas d'ascenseurs
	 * automatique (et pour cause)... si l'autocompletion est active
	 * la perte de focus sur le panel n'est pas compatible.
	 * 
	 * Du coup, on check sur l'evenement afin de supprimer la possible popup
	 * d'autocompletion si elle existe ET aussi si le focus est tombé sur 
	 * l'editeur (impossible de savoir sur quel editeur... du coup je me contente)
	 * du panel et je ferme tout...
	 * 
	 * @param e un evenement de focus
	 */
	public void focusGained(FocusEvent e) {
		// Closes an autocomplete popup left open once focus returns to the text pane, and drops
		// the reference.
		if (e.getSource() instanceof JTextPane) {
			if (popup != null) {
				popup.setVisible(false);
				popup=null;
			}
		}
	}

	/**
	 * FocusListener interface. Lost focus
	 * 
	 * @param e un event de focus...
	 */
	public void focusLost(FocusEvent e) {
		
	}
}
