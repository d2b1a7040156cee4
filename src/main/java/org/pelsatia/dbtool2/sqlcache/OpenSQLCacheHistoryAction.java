/*
 * Opens the SQL History view inside the docking layout. When the parent is a tab window, a tab
 * already titled "SQL History" (in any letter case) is selected rather than duplicated, and
 * otherwise a new tab is added. Any other parent window is split, with the new view placed below
 * it. createHistoryView builds the explorer panel, fills it from the cache and wraps it in a View.
 */
package org.pelsatia.dbtool2.sqlcache;

import java.awt.event.ActionEvent;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.View;
import net.infonode.util.Direction;

import org.pelsatia.gui.image.ImageCache;

public class OpenSQLCacheHistoryAction extends AbstractAction {

	private static final long serialVersionUID = 3339920964811013838L;
	private final static Logger logger = Logger.getLogger("org.pelsatia.database.gui");
	private DockingWindow parentWindow = null;
	
	public OpenSQLCacheHistoryAction(DockingWindow parentWindow) {
		this.parentWindow = parentWindow;
	}
	

	@Override
	public void actionPerformed(ActionEvent e) {
		assert parentWindow != null : "Parent tab window must not be null in order to attach the SQL Cache Explorer.";
		TabWindow targetTabWindow = null;
		
		if (parentWindow instanceof TabWindow) {
			targetTabWindow = (TabWindow) parentWindow;
			
			boolean found = false;
			// The loop does not stop at the first match, so if several tabs carry the title, the
			// last one ends up selected.
			for (int cpt = 0; cpt < targetTabWindow.getChildWindowCount(); cpt++) {
				String title = targetTabWindow.getChildWindow(cpt).getTitle();
				if ("SQL History".equalsIgnoreCase(title)) {
					found = true;
					targetTabWindow.setSelectedTab(cpt);
				}
			}
			
			if (found) return;
			
			View sqlHistoView = createHistoryView();
			targetTabWindow.addTab(sqlHistoView);
		} else {
			// Places the new view below the parent window, with the space divided in half.
			parentWindow.split(createHistoryView(), Direction.DOWN, 0.5f);
		}
	}
	
	public static View createHistoryView() {
		QueryCacheExplorerPanel sqlCachePanel = new QueryCacheExplorerPanel();
		// Filled once here, so the view opens with the cache's current content; the summary panel
		// follows cache events from then on.
		sqlCachePanel.refreshCacheHistory();
		
		ImageIcon icon = ImageCache.getInstance().loadImageIcon("org/pelsatia/resource/icons/inconexperience/small/shadow/history.png");
		if (icon == null) {
			logger.warning("Cannot load icon : org/pelsatia/resource/icons/inconexperience/small/shadow/history.png");
		}
		// The view is still created when the icon could not be loaded.
		View sqlHistoView = new View("SQL History", icon, sqlCachePanel);
		sqlHistoView.setPreferredMinimizeDirection(Direction.LEFT);
		
		return sqlHistoView;
	}
}
