package org.pelsatia.dbtool2.sqlcache;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.pelsatia.dbtool2.config.DbToolConfiguration;
import org.pelsatia.dbtool2.sqleditor.SQLDocumentEditorPanel;
import org.pelsatia.gui.image.ImageCache;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.JXTaskPane;

/**
 * This panel displays all sql statements from the SQL Cache.
 */
public class QueryCacheExplorerPanel extends JXPanel {

	private static final long serialVersionUID = 6796028137282419133L;
	protected static Logger logger = Logger.getLogger("org.pelsatia.database.gui.cacheexplorer");
	
	private SQLDocumentEditorPanel sqleditorDetails = null;
	private CacheSummaryPanel cacheSummaryPanel = null;
	private JXTaskPane pnlDetails = null;	
	
	/**
	 * The summary fills the center and the collapsed details editor sits below it.
	 */
	public QueryCacheExplorerPanel() {
		initialize();
	}
	
	public void refreshCacheHistory() {
		getCacheSummaryPanel().refreshCacheHistory();
	}

	private void initialize() {
		this.setLayout(new BorderLayout());
		this.add(getCacheSummaryPanel(), BorderLayout.CENTER);
		this.add(getPnlDetails(), BorderLayout.SOUTH);
	}

	/**
	 * This method initializes pnlDetails	
	 * 	
	 * @return org.jdesktop.swingx.JXTaskPane
	 */
	private JXTaskPane getPnlDetails() {
		// Created once and then reused. It starts collapsed so the summary gets most of the space.
		if (pnlDetails == null) {
			pnlDetails = new JXTaskPane();
			pnlDetails.setTitle("Details");
			pnlDetails.getContentPane().add(getSqleditorDetails());
			pnlDetails.setCollapsed(true);
			
			ImageIcon icon = ImageCache.getInstance().loadImageIcon("org/pelsatia/resource/icons/inconexperience/small/shadow/scroll_information.png");
			if (icon != null) {
				pnlDetails.setIcon(icon);
			}
		}
		return pnlDetails;
	}

	/**
	 * This method initializes cacheSummaryPanel	
	 * 	
	 * @return org.pelsatia.dbtool2.sqlcache.CacheSummaryPanel	
	 */
	private CacheSummaryPanel getCacheSummaryPanel() {
		if (cacheSummaryPanel == null) {
			cacheSummaryPanel = new CacheSummaryPanel();
			// Each selected query replaces the last, so the editor shows the last selected one. An
			// empty selection leaves the editor's previous text.
			cacheSummaryPanel.addSummarySelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					List<String> queries = cacheSummaryPanel.getSelectedQueries();
					for(String query : queries) {
						// sqleditorDetails is already built, because initialize adds pnlDetails,
						// which creates the editor, before any selection can happen.
						sqleditorDetails.setSqlQuery(query);
					}
				}
			});
		}
		return cacheSummaryPanel;
	}

	/**
	 * This method initializes sqleditorDetails	
	 * 	
	 * @return org.pelsatia.dbtool2.sqleditor.SQLDocumentEditorPanel	
	 */
	private SQLDocumentEditorPanel getSqleditorDetails() {
		if (sqleditorDetails == null) {
			DbToolConfiguration guiConfig = DbToolConfiguration.getInstance();
			sqleditorDetails = new SQLDocumentEditorPanel(guiConfig.getSqlEditorConfig());
			sqleditorDetails.setEmptyBorder();
			// History caching is turned off here, so a query shown as a detail is not recorded
			// back into the cache.
			sqleditorDetails.sqlHistoryCache.setEnabled(false);
			sqleditorDetails.setEnabled(false);
			sqleditorDetails.setEditable(false);
			sqleditorDetails.setPreferredSize(new Dimension(200,200));
		}
		return sqleditorDetails;
	}
	
	/**
	 * Returns the list of selected queries in the cache summary panel.
	 * @return the list of selected queries in the cache summary panel.
	 */
	public List<String> getSelectedQueries() {
		return getCacheSummaryPanel().getSelectedQueries();
	}

}
