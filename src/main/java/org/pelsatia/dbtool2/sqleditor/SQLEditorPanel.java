/*
 * Builds a SQL editor panel with a toolbar across the top, the SQL document editor above a result
 * area in a vertical split, and a collapsible cache summary beside the split. The constructor runs
 * in a fixed order: initComponents creates and lays out every widget, loadIcons swaps button text
 * for icons, and only then are the editor config, file actions, find dialog and toggle states
 * applied. The load, save and save-as actions all receive the same currentEditedFileName buffer,
 * so they share one file name. Clicking Execute reads the selected connection and the query text
 * from the editor, builds a new SQLResultPanel and swaps it into the bottom of the split. Choosing
 * a connection can rename the docking View that encloses this panel.
 */
package org.pelsatia.dbtool2.sqleditor;

import com.jgoodies.looks.BorderStyle;
import com.jgoodies.looks.HeaderStyle;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.infonode.docking.View;

import org.apache.log4j.Logger;
import org.pelsatia.dbtool2.common.LiveConnectionsComboBox;
import org.pelsatia.dbtool2.config.DbToolConfiguration;
import org.pelsatia.dbtool2.querymanager.LoadSQLFileAction;
import org.pelsatia.dbtool2.querymanager.SaveAsSQLFileAction;
import org.pelsatia.dbtool2.querymanager.SaveSQLFileAction;
import org.pelsatia.dbtool2.sqlcache.CacheSummaryPanel;
import org.pelsatia.dbtool2.sqlresult.SQLResultPanel;
import org.pelsatia.gui.image.ImageCache;
import org.jdesktop.swingx.JXPanel;

public class SQLEditorPanel extends JXPanel {
	/**
	 * Static, so every instance shares it; loadIcons uses it to report each icon that cannot be
	 * loaded.
	 */
	protected static Logger logger = Logger.getLogger("org.pelsatia.database.gui");
	private static final long serialVersionUID = 2994710618822215492L;
	/**
	 * The file name of this editor, shared by its load, save and save-as actions.
	 */
	private StringBuffer currentEditedFileName = new StringBuffer("");
    private javax.swing.JButton btnCopy;
    private javax.swing.JButton btnCut;
    private javax.swing.JButton btnExecute;
    private javax.swing.JButton btnFind;
    private javax.swing.JButton btnOpenFile;
    private javax.swing.JButton btnPaste;
    private javax.swing.JButton btnSaveAsFile;
    private javax.swing.JButton btnSaveFile;
    /**
     * The code casts its selected item to String and treats it as a connection name; the execute
     * handler and getActiveConnection both read the selection from here.
     */
    private LiveConnectionsComboBox cmbConnectionName;
    /**
     * Holds a single CacheSummaryPanel; its collapsed state is driven by toggleHistory, collapsed
     * when the toggle is off.
     */
    private org.jdesktop.swingx.JXCollapsiblePane collapsCache;
    /**
     * Placeholder bottom half of the split, shown until the first successful execution replaces it
     * with a result panel.
     */
    private javax.swing.JPanel emptyPanel;
    private javax.swing.JToolBar.Separator jSeparator1;
    private javax.swing.JToolBar.Separator jSeparator2;
    private javax.swing.JToolBar.Separator jSeparator3;
    private javax.swing.JToolBar.Separator jSeparator4;
    private javax.swing.JToolBar.Separator jSeparator5;
    /**
     * The top half holds sqlEditor and the bottom half holds either emptyPanel or the latest
     * SQLResultPanel.
     */
    private javax.swing.JSplitPane splitEditor;
    private org.pelsatia.dbtool2.sqleditor.SQLDocumentEditorPanel sqlEditor;
    private javax.swing.JToggleButton toggleAutoSizeCol;
    private javax.swing.JToggleButton toggleHistory;
    private javax.swing.JToggleButton toggleOnlySelectedText;
    private javax.swing.JToolBar toolbar;

    /**
     * Default constructor.
     */
    public SQLEditorPanel() {
        // Must run first, because every widget field used below, including the ones loadIcons
        // touches, is created inside initComponents; calling anything else earlier would hit null
        // fields.
        initComponents();        
        loadIcons();
        
        DbToolConfiguration config = DbToolConfiguration.getInstance();
        // Editor settings are applied once, at construction, from the configuration singleton;
        // later changes to the configuration are not pushed to this editor by this class.
        this.sqlEditor.applySQLEditorConfig(config.getSqlEditorConfig());
        
        // All three file actions get the very same StringBuffer instance, so the field must not be
        // reassigned after this point, or the actions would stop sharing the file name.
        btnOpenFile.addActionListener(new LoadSQLFileAction(currentEditedFileName, this.sqlEditor));
        btnSaveFile.addActionListener(new SaveSQLFileAction(currentEditedFileName, this.sqlEditor));
        btnSaveAsFile.addActionListener(new SaveAsSQLFileAction(currentEditedFileName, this.sqlEditor));
        
        // Only one search action and its dialog are built per panel and reused on every click; it
        // is final so the anonymous listeners below can capture it.
        final OpenSearchDialogAction searchAction = new OpenSearchDialogAction(this.sqlEditor); 
        // windowClosing fires when the window system asks to close the dialog; this listener
        // undoes the disable done by the find button's click handler.
        searchAction.getDialog().addWindowListener(new WindowAdapter() {
        	public void windowClosing(WindowEvent evt) {
            	// Reactivates the find button because the find dialog is now closed.
            	btnFind.setEnabled(true);
            }
        });
        
        // disables the button to enforce only one dialog box at a time...
        btnFind.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Disabling the button before opening the dialog stops a second click from opening
				// another dialog while this one is up; the window listener above turns it back on.
				btnFind.setEnabled(false);
				searchAction.actionPerformed(e);
			}        	
        });
        
        // initializes the cache panel
        collapsCache.setCollapsed(true);
        // GridLayout makes the single CacheSummaryPanel fill the whole collapsible pane.
        collapsCache.setLayout(new GridLayout());
        collapsCache.add(new CacheSummaryPanel());
        
		// client properties based on nice look and feel
		this.toolbar.putClientProperty("jgoodies.headerStyle", HeaderStyle.BOTH);
		// These client properties are hints read by the JGoodies looks for the header and border
		// style of the toolbar.
		this.toolbar.putClientProperty("Plastic.borderStyle", BorderStyle.SEPARATOR);
		
		// initial state of some elements.
		toggleAutoSizeCol.setSelected(config.getSqlEditorConfig().isAutoResizeResultColumns());
		// Toggle selections are seeded from the configuration only here; btnExecuteActionPerformed
		// reads their live state on every click, so the user can change them per panel afterwards.
		toggleOnlySelectedText.setSelected(config.getSqlEditorConfig().isExecuteOnlySelectedText());
    }
    
    /**
     * Provides access to the document editor panel of this panel.
     * 
     * @return the document panel of this panel.
     */
    public SQLDocumentEditorPanel getSqlDocumentEditorPanel() {
    	// Returns the live editor held in the top of the split, not a copy, so callers act
    	// directly on what the user sees.
    	return this.sqlEditor;
    }
    
	/**
	 * Loads all icons from the icon cache.
	 */
	protected void loadIcons() {		
		// Each of the ten icons below follows one pattern: on a null icon an error is logged and
		// the button keeps its text label; otherwise the icon is set and the text cleared.
		ImageCache imageCache = ImageCache.getInstance();
		ImageIcon icon = null;
		
		// Apply Query execute button.
		icon = imageCache.loadImageIcon("org/pelsatia/resource/icons/inconexperience/small/shadow/scroll_run.png");
		// A null result is not fatal; the button stays usable with the text set in initComponents.
		if (icon == null) {
			logger.error("Cannot load icon : org/pelsatia/resource/icons/inconexperience/small/shadow/scroll_run.png");
		}
		else {
			btnExecute.setIcon(icon);
			// The text is cleared so the button shows the icon alone; when the icon fails this
			// line is skipped and "Execute" stays visible.
			btnExecute.setText("");
		}
		
		// History toggle toolbar button
		icon = imageCache.loadImageIcon("org/pelsatia/resource/icons/inconexperience/small/shadow/history.png");
		if (icon == null) {
			logger.error("Cannot load icon : org/pelsatia/resource/icons/inconexperience/small/shadow/history.png");
		}
		else {
			toggleHistory.setIcon(icon);
			toggleHistory.setText("");
		}
		
		// Auto size columns toggle button
		icon = imageCache.loadImageIcon("org/pelsatia/resource/icons/inconexperience/small/shadow/layout_horizontal.png");
		if (icon == null) {
			logger.error("Cannot load icon : org/pelsatia/resource/icons/inconexperience/small/shadow/layout_horizontal.png");
		}
		else {
			toggleAutoSizeCol.setIcon(icon);
			toggleAutoSizeCol.setText("");
		}
		
		// Only selected text execution toggle button
		icon = imageCache.loadImageIcon("org/pelsatia/resource/icons/inconexperience/small/shadow/text_rich_marked.png");
		if (icon == null) {
			logger.error("Cannot load icon : org/pelsatia/resource/icons/inconexperience/small/shadow/text_rich_marked.png");
		}
		else {
			toggleOnlySelectedText.setIcon(icon);
			toggleOnlySelectedText.setText("");
		}
		
		// copy button on tool bar
		icon = imageCache.loadImageIcon("org/pelsatia/resource/icons/inconexperience/small/shadow/copy.png");
		if (icon == null) {
			logger.error("Cannot load icon : org/pelsatia/resource/icons/inconexperience/small/shadow/copy.png");
		}
		else {
			btnCopy.setIcon(icon);
			btnCopy.setText("");
		}
		
		// cut button on tool bar
		icon = imageCache.loadImageIcon("org/pelsatia/resource/icons/inconexperience/small/shadow/cut.png");
		if (icon == null) {
			logger.error("Cannot load icon : org/pelsatia/resource/icons/inconexperience/small/shadow/cut.png");
		}
		else {
			btnCut.setIcon(icon);
			btnCut.setText("");
		}
		
		// paste button on tool bar
		icon = imageCache.loadImageIcon("org/pelsatia/resource/icons/inconexperience/small/shadow/paste.png");
		if (icon == null) {
			logger.error("Cannot load icon : org/pelsatia/resource/icons/inconexperience/small/shadow/paste.png");
		}
		else {
			btnPaste.setIcon(icon);
			btnPaste.setText("");
		}
		
		// Open File button on tool bar
		icon = imageCache.loadImageIcon("org/pelsatia/resource/icons/inconexperience/small/shadow/folder_document.png");
		if (icon == null) {
			logger.error("Cannot load icon : org/pelsatia/resource/icons/inconexperience/small/shadow/folder_document.png");
		}
		else {
			btnOpenFile.setIcon(icon);
			btnOpenFile.setText("");
		}
		
		// Save file button on tool bar
		icon = imageCache.loadImageIcon("org/pelsatia/resource/icons/inconexperience/small/shadow/disk_blue.png");
		if (icon == null) {
			logger.error("Cannot load icon : org/pelsatia/resource/icons/inconexperience/small/shadow/disk_blue.png");
		}
		else {
			btnSaveFile.setIcon(icon);
			btnSaveFile.setText("");
		}
		
		// Save file as button on tool bar
		icon = imageCache.loadImageIcon("org/pelsatia/resource/icons/inconexperience/small/shadow/save_as.png");
		if (icon == null) {
			logger.error("Cannot load icon : org/pelsatia/resource/icons/inconexperience/small/shadow/save_as.png");
		}
		else {
			btnSaveAsFile.setIcon(icon);
			btnSaveAsFile.setText("");
		}
		
		// Find button on tool bar
		icon = imageCache.loadImageIcon("org/pelsatia/resource/icons/inconexperience/small/shadow/find.png");
		if (icon == null) {
			logger.error("Cannot load icon : org/pelsatia/resource/icons/inconexperience/small/shadow/find.png");
		}
		else {
			btnFind.setIcon(icon);
			btnFind.setText("");
		}
    }
    
    /** 
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
		// Widgets are created first and configured below; the order of the toolbar.add calls, not
		// this order, fixes their left-to-right position on the toolbar.
		this.toolbar = new javax.swing.JToolBar();
		this.btnOpenFile = new javax.swing.JButton();
		this.btnSaveFile = new javax.swing.JButton();
		this.btnSaveAsFile = new javax.swing.JButton();
		this.jSeparator4 = new javax.swing.JToolBar.Separator();
		this.btnCopy = new javax.swing.JButton();
		this.btnCut = new javax.swing.JButton();
		this.btnPaste = new javax.swing.JButton();
		this.jSeparator2 = new javax.swing.JToolBar.Separator();
		this.btnFind = new javax.swing.JButton();
		this.jSeparator5 = new javax.swing.JToolBar.Separator();
		this.toggleOnlySelectedText = new javax.swing.JToggleButton();
		this.toggleAutoSizeCol = new javax.swing.JToggleButton();
		this.jSeparator3 = new javax.swing.JToolBar.Separator();
		this.btnExecute = new javax.swing.JButton();
		this.cmbConnectionName = new org.pelsatia.dbtool2.common.LiveConnectionsComboBox();
		this.jSeparator1 = new javax.swing.JToolBar.Separator();
		this.toggleHistory = new javax.swing.JToggleButton();
		this.collapsCache = new org.jdesktop.swingx.JXCollapsiblePane();
		this.splitEditor = new javax.swing.JSplitPane();
		this.emptyPanel = new javax.swing.JPanel();
		this.sqlEditor = new org.pelsatia.dbtool2.sqleditor.SQLDocumentEditorPanel();

		// Grid layout of the panel: row 0 holds the toolbar across both columns; in row 1, column
		// 0 holds the split and column 1 holds the cache pane.
		setLayout(new java.awt.GridBagLayout());

		this.toolbar.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		// A fixed, non-floatable toolbar, so the buttons always stay attached above the editor.
		this.toolbar.setFloatable(false);
		this.toolbar.setRollover(true);

		this.btnOpenFile.setText("Open");
		this.btnOpenFile.setToolTipText("Open a PLAIN text file and loads it in the editor");
		// Non-focusable buttons leave keyboard focus in the SQL editor, so copy, cut and paste act
		// on the editor's current selection.
		this.btnOpenFile.setFocusable(false);
		this.btnOpenFile.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		// Text is placed under the icon; this only matters for buttons whose icon failed to load,
		// since loadIcons clears the text otherwise.
		this.btnOpenFile.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		this.toolbar.add(this.btnOpenFile);

		this.btnSaveFile.setText("Save");
		this.btnSaveFile.setToolTipText("Saves the content of the editor into a PLAIN text file");
		this.btnSaveFile.setFocusable(false);
		this.btnSaveFile.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		this.btnSaveFile.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		this.toolbar.add(this.btnSaveFile);

		this.btnSaveAsFile.setText("Save as...");
		this.btnSaveAsFile.setToolTipText("Save the content of the editor into a new PLAIN text file");
		this.btnSaveAsFile.setFocusable(false);
		this.btnSaveAsFile.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		this.btnSaveAsFile.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		this.toolbar.add(this.btnSaveAsFile);

		this.toolbar.add(this.jSeparator4);

		this.btnCopy.setText("Copy");
		this.btnCopy.setToolTipText("Copy selected text into the clipboard");
		this.btnCopy.setFocusable(false);
		this.btnCopy.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		this.btnCopy.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		// Copy, cut and paste handlers only delegate to the matching methods of the SQL document
		// editor.
		this.btnCopy.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnCopyActionPerformed(evt);
			}
		});
		this.toolbar.add(this.btnCopy);

		this.btnCut.setText("Cut");
		this.btnCut.setToolTipText("Cut the selected text into the clipboard");
		this.btnCut.setFocusable(false);
		this.btnCut.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		this.btnCut.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		this.btnCut.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnCutActionPerformed(evt);
			}
		});
		this.toolbar.add(this.btnCut);

		this.btnPaste.setText("Paste");
		this.btnPaste.setToolTipText("Paste the text from the clipboard into the editor");
		this.btnPaste.setFocusable(false);
		this.btnPaste.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		this.btnPaste.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		this.btnPaste.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnPasteActionPerformed(evt);
			}
		});
		this.toolbar.add(this.btnPaste);

		this.toolbar.add(this.jSeparator2);

		this.btnFind.setText("Find...");
		this.btnFind.setToolTipText("Finds text in the SQL editor...");
		this.btnFind.setFocusable(false);
		this.btnFind.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		this.btnFind.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		// No listener is attached here; the constructor adds the one that opens the search dialog
		// and disables this button.
		this.toolbar.add(this.btnFind);

		this.toolbar.add(this.jSeparator5);

		// Mnemonics on the toggles and Execute let them be triggered from the keyboard even though
		// the buttons themselves take no focus.
		this.toggleOnlySelectedText.setMnemonic('S');
		this.toggleOnlySelectedText.setText("Only selected text");
		this.toggleOnlySelectedText.setToolTipText("Execute only the selected SQL query text");
		this.toggleOnlySelectedText.setFocusable(false);
		this.toggleOnlySelectedText.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		this.toggleOnlySelectedText.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		this.toolbar.add(this.toggleOnlySelectedText);

		this.toggleAutoSizeCol.setMnemonic('C');
		this.toggleAutoSizeCol.setText("Auto size columns");
		this.toggleAutoSizeCol.setToolTipText("Auto size the columns for the results");
		this.toggleAutoSizeCol.setFocusable(false);
		this.toggleAutoSizeCol.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		this.toggleAutoSizeCol.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		this.toolbar.add(this.toggleAutoSizeCol);

		this.toolbar.add(this.jSeparator3);

		this.btnExecute.setMnemonic('E');
		this.btnExecute.setText("Execute");
		this.btnExecute.setToolTipText("Execute");
		this.btnExecute.setFocusable(false);
		this.btnExecute.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		this.btnExecute.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		this.btnExecute.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnExecuteActionPerformed(evt);
			}
		});
		this.toolbar.add(this.btnExecute);

		// Called for every ItemEvent, deselection included; the handler reads the current
		// selection rather than the event item.
		this.cmbConnectionName.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				cmbConnectionNameItemStateChanged(evt);
			}
		});
		// The connection chooser sits right after Execute, so the query and its target connection
		// are picked side by side.
		this.toolbar.add(this.cmbConnectionName);

		this.toolbar.add(this.jSeparator1);

		this.toggleHistory.setMnemonic('H');
		this.toggleHistory.setText("History");
		this.toggleHistory.setToolTipText("Toggle the history pane for quick reload of a past query");
		this.toggleHistory.setFocusable(false);
		this.toggleHistory.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		this.toggleHistory.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		this.toggleHistory.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				toggleHistoryActionPerformed(evt);
			}
		});
		this.toolbar.add(this.toggleHistory);

		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		// Spanning two columns makes the toolbar run over both the split and the cache pane below
		// it.
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		add(this.toolbar, gridBagConstraints);

		this.collapsCache.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		// With Direction.LEFT the pane collapses horizontally; when expanded it asks for a width
		// of 250 pixels.
		this.collapsCache.setDirection(org.jdesktop.swingx.JXCollapsiblePane.Direction.LEFT);
		this.collapsCache.setPreferredSize(new java.awt.Dimension(250, 100));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		// Vertical fill only, with no weight, so the cache pane stretches to the row height but
		// keeps its preferred width while the split takes the extra space.
		gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
		add(this.collapsCache, gridBagConstraints);

		this.splitEditor.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		// The divider starts 100 pixels from the top, leaving the editor a short strip until the
		// user or a result panel moves it.
		this.splitEditor.setDividerLocation(100);
		this.splitEditor.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
		this.splitEditor.setOneTouchExpandable(true);

		this.emptyPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		// In a VERTICAL_SPLIT the "right" component is the bottom half, which
		// btnExecuteActionPerformed later reads with getBottomComponent and replaces.
		this.splitEditor.setRightComponent(this.emptyPanel);

		this.sqlEditor.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		// Likewise the "left" component is the top half, so the editor sits above the results.
		this.splitEditor.setLeftComponent(this.sqlEditor);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		// Both weights at 1.0 give all extra space in either direction to the split.
		gridBagConstraints.weightx = 1.0D;
		gridBagConstraints.weighty = 1.0D;
		add(this.splitEditor, gridBagConstraints);
	}    // </editor-fold>//GEN-END:initComponents

    /**
     * Whenever a connectionName is selected, this listener updates the title of the
     * View that contains this panel.
     * 
     * @param evt the ItemEvent
     */
    private void cmbConnectionNameItemStateChanged(java.awt.event.ItemEvent evt) {    //GEN-FIRST:event_cmbConnectionNameItemStateChanged
        // only rename the parent if the option is choosen in the configuration.
    	if (! DbToolConfiguration.getInstance().getSqlEditorConfig().isAutoRenameSQLEditorTabs()) { return; }
    	
    	// The cast relies on the combo holding String items; null means nothing is selected, for
    	// example an empty list.
    	String connectionName = (String) cmbConnectionName.getSelectedItem();
    	if (connectionName == null) { return; }
    	
    	// Walks up the parent chain to the nearest docking View; if the panel is not yet inside
    	// one, the loop reaches null and nothing is renamed.
    	Container cont = this.getParent();
    	while(cont != null) {
    		if (cont instanceof View) {
    			// found the View container of this panel. Now change the title.
    			View theView = ((View) cont);
    			// For a selected connection "prod" the tab title becomes "SQL Editor: prod"; only
    			// the nearest View is renamed, thanks to the return below.
    			theView.getViewProperties().setTitle("SQL Editor: " + connectionName);
    			return;
    		}
    		
    		cont = cont.getParent();
    	}
    }//GEN-LAST:event_cmbConnectionNameItemStateChanged
    
    /**
     * <p>Pastes some text (which should be SQL code) from the clipboard into the editor.
     * This methods delegates this action to the SQLDocumentEditorPanel object.</p>
     *  
     * @param evt the ActionEvent
     */
    private void btnPasteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnPasteActionPerformed
        sqlEditor.sqlPasteActionPerformed(evt);
    }//GEN-LAST:event_btnPasteActionPerformed
    
    /**
     * <p>Cuts the selected text (which should be SQL code) from the editor into the clipboard.
     * This methods delegates this action to the SQLDocumentEditorPanel object.</p>
     *  
     * @param evt the ActionEvent
     */
    private void btnCutActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCutActionPerformed
        sqlEditor.sqlCutActionPerformed(evt);
    }//GEN-LAST:event_btnCutActionPerformed
    
    /**
     * <p>Copies the selected text (which should be SQL code) from the editor into the clipboard.
     * This methods delegates this action to the SQLDocumentEditorPanel object.</p>
     *  
     * @param evt the ActionEvent
     */
    private void btnCopyActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCopyActionPerformed
    	sqlEditor.sqlCopyActionPerformed(evt);
    }//GEN-LAST:event_btnCopyActionPerformed
    
    /**
     * When the execute button is clicked, the current 
     * SQL query is executed and the results are returned into the lower bottom panel.
     * 
     * @param evt the actionEvent generated by the execute button.
     */
    private void btnExecuteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnExecuteActionPerformed
        // Both null and the empty string count as "no connection" and stop the execution with an
        // error dialog.
        String connectionName = (String) cmbConnectionName.getSelectedItem();
        if (connectionName == null || "".equals(connectionName)) {
            JOptionPane.showMessageDialog(SQLEditorPanel.this, "Cannot execute query since no connection is currently open !!!", "Hey...", JOptionPane.ERROR_MESSAGE);
        }
        else {
            String query = "";
            // The toggle decides the source: only the selected text, or the whole editor content.
            if (toggleOnlySelectedText.isSelected()) {
            	query = sqlEditor.getSelectedSQLQuery();
            }
            else {
            	query = sqlEditor.getSqlQuery();            	
            }
            
            // An empty query is rejected; the message depends on the toggle, since with it on an
            // empty result means nothing was selected.
            if (query == null || query.equals("")) {
                String message = "";
                if (toggleOnlySelectedText.isSelected()) {
                	message = "SELECT the SQL code to execute before trying to send it to dataserver.";                	
                }
                else {
                	message = "You should type in some SQL code before trying to execute it ...";
                }
                
                JOptionPane.showMessageDialog(SQLEditorPanel.this, message, "Hey !!!", JOptionPane.ERROR_MESSAGE);
            }
            else {
                // A fresh result panel is built for each execution; whatever held the bottom half
                // before, emptyPanel or an older result, is replaced below.
                SQLResultPanel sqlResultPanel = new SQLResultPanel(query);
                sqlResultPanel.setConnectionName(connectionName);
                sqlResultPanel.setAutoSizeColumns(toggleAutoSizeCol.isSelected());
                // The new panel takes the size of the current bottom component, so it starts out
                // the same size as the area it replaces.
                sqlResultPanel.setSize(splitEditor.getBottomComponent().getSize());
                sqlResultPanel.setPreferredSize(splitEditor.getBottomComponent().getSize());
                // The divider position is saved before the swap and restored after it, since
                // replacing a split component can move the divider; for example a divider at 300
                // pixels stays at 300.
                int location = splitEditor.getDividerLocation();
                splitEditor.setBottomComponent(sqlResultPanel);
                splitEditor.setDividerLocation(location);
                // Data is shown only after the panel is placed in the split and sized.
                sqlResultPanel.showData();
            }
        }
    }//GEN-LAST:event_btnExecuteActionPerformed
    
    /**
     * This method toggle on and off the history panel so that the user
     * can select an old query and quickly re-execute it.
     * 
     * @param evt the ActionEvent
     */
    private void toggleHistoryActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_toggleHistoryActionPerformed
    	// Collapsed is the inverse of the toggle: selected shows the cache pane, unselected hides
    	// it.
    	this.collapsCache.setCollapsed(! toggleHistory.isSelected());
    }//GEN-LAST:event_toggleHistoryActionPerformed
    
    /**
     * Provides access to the currently connectionName selected.
     * 
     * @return the connectionName name
     */
    public String getActiveConnection() {
        // Can be null when nothing is selected; callers must handle that, as
        // btnExecuteActionPerformed does.
        return (String) cmbConnectionName.getSelectedItem();
    }
    
    /**
     * Tests wheter or not a connectionName named 'name' 
     * is currently listed in the cmbConnectionName.
     * 
     * @param name is the connectionName to test.
     * @return true if the connectionName is actually in the combo box.
     */
    protected boolean comboNamesContains(String name) {
        // Linear scan of the combo model; for items "a" and "b" and name "b", the match happens at
        // cpt 1 and true is returned, while a name not listed falls through to false.
        for (int cpt = 0; cpt < cmbConnectionName.getItemCount(); cpt++) {
            String myName = (String) cmbConnectionName.getModel().getElementAt(cpt);
            if (myName.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
