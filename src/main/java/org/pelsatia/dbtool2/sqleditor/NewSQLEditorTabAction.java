/*
 * Opens a new SQL editor panel as a closable, maximizable tab at the end of the last largest tab
 * window of the application's root window. When the configuration asks for automatic renaming and
 * at least one database is known, the tab title gets the first database name.
 */
package org.pelsatia.dbtool2.sqleditor;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

import net.infonode.docking.TabWindow;
import net.infonode.docking.View;

import org.apache.log4j.Logger;
import org.pelsatia.database.driver.ConnectionPoolManager;
import org.pelsatia.dbtool2.PelsatiaDbToolApp;
import org.pelsatia.dbtool2.config.DbToolConfiguration;
import org.pelsatia.gui.docking.WindowUtilities;
import org.pelsatia.gui.image.ImageCache;

/**
 * The NewSQLEditorTabAction class creates a new SQL Query tab in the last largest tab window.
 */
@SuppressWarnings("serial")
public class NewSQLEditorTabAction extends AbstractAction {

	protected static final Logger logger = Logger.getLogger("org.pelsatia.dbtool2.sqleditor");
	
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Each action call builds a new panel, so every tab has its own editor.
		SQLEditorPanel queryPanel = new SQLEditorPanel();
				
		String viewName = "SQL Editor";
		
		//auto renommage de l'onglet si necessaire		
		if (DbToolConfiguration.getInstance().getSqlEditorConfig().isAutoRenameSQLEditorTabs()){
			Vector<String> names = ConnectionPoolManager.getInstance().getDatabaseNames();
			if (! names.isEmpty()) {
				viewName += ": " + names.get(0);
			}
		}
		
		ImageIcon icon = ImageCache.getInstance().loadImageIcon("org/pelsatia/resource/icons/inconexperience/small/shadow/scroll.png");
		// A missing icon is only logged; the view is still made without it.
		if (icon == null) logger.error("Cannot load icon : org/pelsatia/resource/icons/inconexperience/small/shadow/scroll.png");
		
		View sqlEditorView = new View(viewName, icon, queryPanel);
		sqlEditorView.getWindowProperties().setCloseEnabled(true);
		sqlEditorView.getWindowProperties().setMaximizeEnabled(true);
		
		TabWindow tabWin = WindowUtilities.getLastLargestTabWindow(PelsatiaDbToolApp.getRootWindow());
		// Using the child count as the index puts the tab after all existing ones.
		tabWin.addTab(sqlEditorView, tabWin.getChildWindowCount());
	}
}
