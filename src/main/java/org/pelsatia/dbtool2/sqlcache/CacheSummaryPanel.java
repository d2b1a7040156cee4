/*
 * Shows the SQL cache's queries as a table of timestamp and query summary, newest on top, and
 * keeps it in step with the cache. refreshCacheHistory rebuilds every row from the cache. After
 * that, cache events reach sqlCacheEventPerformed, which moves to the event thread and then adds
 * or removes single rows. Each row's timestamp is also its cache id: getSelectedQueries uses it to
 * fetch the full query text, and Delete uses it to remove the entry. A popup menu offers delete,
 * select none, select all, clear and refresh.
 */
package org.pelsatia.dbtool2.sqlcache;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;
import org.pelsatia.database.driver.cache.SQLCache;
import org.pelsatia.database.driver.cache.SQLCacheEvent;
import org.pelsatia.database.driver.cache.SQLCacheListener;
import org.pelsatia.dbtool2.config.DbToolConfiguration;
import org.pelsatia.dbtool2.sqleditor.SQLDocumentEditorTransfertHandler;
import org.pelsatia.gui.image.ImageCache;
import org.pelsatia.gui.table.renderer.DateCellRenderer;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.JXTable;

public class CacheSummaryPanel extends JXPanel implements SQLCacheListener {

	private static final long serialVersionUID = -4521194670998656883L;
	private static final Logger logger = Logger.getLogger("org.pelsatia.database.gui.cache");

	/**
	 * Indicates how many caracters from the sql query will be displayed in the table.
	 */
	public static final int SUMMARY_MAX_CARACTERS = 100;
	
	private JPopupMenu popupSummary;
	private JScrollPane scrollSummary;
	private JMenuItem summaryClear;
	private JMenuItem summaryDelete;
	private JMenuItem summaryRefresh;
	private JMenuItem summarySelectAll;
	private JMenuItem summarySelectNone;
	private JSeparator summarySep1;
	private JSeparator summarySep2;
	private JPopupMenu.Separator summarySep3;
	private JXTable tableSummary;
	
	/** Creates new form CacheSummaryPanel */
	public CacheSummaryPanel() {
		// initComponents has to run first, because loadIcons and the lines below use the menu
		// items and the table it creates.
		initComponents();
		loadIcons();
		
		DbToolConfiguration config = DbToolConfiguration.getInstance();
		tableSummary.setHighlighters(config.getZebraHighlighter());
		// Column 0 holds Dates built from cache ids, but its model class is Object, so the
		// renderer is set on the column itself to format them with the configured date format.
		tableSummary.getColumnModel().getColumn(0).setCellRenderer(new DateCellRenderer(config.getSqlResultConfig().getDateFormat()));
		// Several rows can be selected, so Select all and Delete take every displayed query; the
		// details editor fed by the selection listener shows the last selected one.
		tableSummary.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Together with setDragEnabled in initComponents, this lets selected rows be dragged into
		// a SQL editor.
		tableSummary.setTransferHandler(new SQLDocumentEditorTransfertHandler());
		// Registered last, once the table exists, because the events this listener receives write
		// straight into the table model.
		SQLCache.getInstance().addSQLCacheListener(this);
	}
	
	protected void loadIcons() {
		// A missing icon only logs a warning, and the menu item keeps its text.
		Icon icon = ImageCache.getInstance().loadImageIcon("org/pelsatia/resource/icons/inconexperience/small/shadow/delete2.png");
		if (icon != null) {
			summaryDelete.setIcon(icon);
		} else {
			logger.warn("Cannot load icon org/pelsatia/resource/icons/inconexperience/small/shadow/delete2.png");
		}
		
		icon = ImageCache.getInstance().loadImageIcon("org/pelsatia/resource/icons/inconexperience/small/shadow/selection.png");
		if (icon != null) {
			summarySelectAll.setIcon(icon);
		} else {
			logger.warn("Cannot load icon org/pelsatia/resource/icons/inconexperience/small/shadow/selection.png");
		}
		
		icon = ImageCache.getInstance().loadImageIcon("org/pelsatia/resource/icons/inconexperience/small/shadow/selection_delete.png");
		if (icon != null) {
			summarySelectNone.setIcon(icon);
		} else {
			logger.warn("Cannot load icon org/pelsatia/resource/icons/inconexperience/small/shadow/selection_delete.png");
		}
		
		icon = ImageCache.getInstance().loadImageIcon("org/pelsatia/resource/icons/inconexperience/small/shadow/refresh.png");
		if (icon != null) {
			summaryRefresh.setIcon(icon);
		} else {
			logger.warn("Cannot load icon org/pelsatia/resource/icons/inconexperience/small/shadow/refresh.png");
		}
	}
	
	@Override
	public void finalize() {
		// Removes the panel from the cache's listeners when it is finalized; nothing else in this
		// class unregisters it.
		SQLCache.getInstance().removeSQLCacheListener(this);
	}

	public void addSummarySelectionListener(ListSelectionListener listener) {
		// Listeners are attached to the table's selection model, so they are called on every
		// selection change; QueryCacheExplorerPanel uses this to fill its details editor.
		tableSummary.getSelectionModel().addListSelectionListener(listener);
	}
	
	public void addSummaryMouseEventListener(MouseListener listener) {
		tableSummary.addMouseListener(listener);
	}

	/**
	 * Cleans up the table and resfresh it with all the sql query from the cache.
	 */
	public void refreshCacheHistory() {
		
		DefaultTableModel model = (DefaultTableModel) tableSummary.getModel();
		
		// Empties the model by removing row 0 until no rows remain.
		while(model.getRowCount() > 0) {
			model.removeRow(0);
		}
		
		// Copying into a TreeSet sorts the ids ascending, whatever order the cache returns them
		// in. For example, ids 30, 10, 20 are inserted as 10, 20, 30 and end up shown as 30, 20,
		// 10.
		Set<Long> ids = new TreeSet<Long>(SQLCache.getInstance().getSqlQueryIds());
		Iterator<Long> iter = ids.iterator();
		
		// The ids are taken oldest first and each is inserted at row 0, so the newest ends up on
		// top.
		while (iter.hasNext()) {
			addSqlCacheQuery(iter.next());
		}
	}
	
	public List<String> getSelectedQueries() {
		int rows[] = tableSummary.getSelectedRows();
		List<String> queries = new ArrayList<String>();
		
		for (int cpt = 0; cpt < rows.length; cpt++) {
			// The table's getValueAt takes the view row indexes that getSelectedRows returns. The
			// row's Date gives back the id, and the full, untruncated query text is fetched from
			// the cache with it.
			Date theDate = (Date) tableSummary.getValueAt(rows[cpt], 0);
			queries.add(SQLCache.getInstance().getSqlQuery(theDate.getTime()));
		}
		
		return queries;
	}

	protected void addSqlCacheQuery(long id) {
		DefaultTableModel model = (DefaultTableModel) tableSummary.getModel();
		String query = SQLCache.getInstance().getSqlQuery(id);
		Object rowData[] = new Object[2];
		
		// The id is stored as a millisecond timestamp, and getTime() on it later returns the same
		// id; that is how rows are matched back to cache entries.
		rowData[0] = new Date(id);
		// Keeps at most SUMMARY_MAX_CARACTERS characters: a 250-character query shows its first
		// 100, and a 40-character one is shown whole.
		rowData[1] = query.substring(0, query.length() > SUMMARY_MAX_CARACTERS ? SUMMARY_MAX_CARACTERS : query.length());
		
		// Inserting at row 0 puts each new query above the older ones, both during a refresh and
		// for live add events.
		model.insertRow(0, rowData);
	}

	@Override
	public void sqlCacheEventPerformed(SQLCacheEvent evt) {
		// The cache sends its events on its own thread; the table is changed on the event thread.
		if (!SwingUtilities.isEventDispatchThread()) {
			// Re-enters this method on the event thread, where the check passes and the table
			// update runs.
			SwingUtilities.invokeLater(() -> sqlCacheEventPerformed(evt));
			return;
		}
		// -3: sql statement objects
		if (evt.getObjectType() == -3) {
			DefaultTableModel model = (DefaultTableModel) tableSummary.getModel();
			long id = evt.getObjectId();
			
			switch (evt.getEventType()) {
				// query removed from the cache
				case -2:
					// Scans model rows, comparing each row's timestamp with the event id. Only the
					// first match is removed, and an id with no row leaves the table unchanged.
					for (int index = 0; index < model.getRowCount(); index++) {
						Date theDate = (Date) model.getValueAt(index, 0);
						long myId = theDate.getTime();
						
						if (myId == id) {
							model.removeRow(index);
							break;
						}
					}
					break;
					
				// query added to the cache
				case -1:
					addSqlCacheQuery(id);
					break;
					
				// Any other event type leaves the table as it is.
				default:
					break;
			}
		}
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents()
	{
		// The popup holds, in order: Delete, a separator, Select none, Select all, a separator,
		// Clear ALL history, a separator and Refresh.
		popupSummary = new JPopupMenu();
		summaryDelete = new JMenuItem();
		summarySep1 = new JSeparator();
		summarySelectNone = new JMenuItem();
		summarySelectAll = new JMenuItem();
		summarySep2 = new JSeparator();
		summaryClear = new JMenuItem();
		summarySep3 = new JPopupMenu.Separator();
		summaryRefresh = new JMenuItem();
		scrollSummary = new JScrollPane();
		tableSummary = new JXTable();

		summaryDelete.setMnemonic('D');
		summaryDelete.setText("Delete");
		summaryDelete.setToolTipText("Deletes the selected queries from the SQL cache.");
		summaryDelete.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				summaryDeleteActionPerformed(evt);
			}
		});

		popupSummary.add(summaryDelete);

		popupSummary.add(summarySep1);

		summarySelectNone.setMnemonic('N');
		summarySelectNone.setText("Select none");
		summarySelectNone.setToolTipText("Clears the selection.");
		summarySelectNone.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				summarySelectNoneActionPerformed(evt);
			}
		});

		popupSummary.add(summarySelectNone);

		summarySelectAll.setMnemonic('A');
		summarySelectAll.setText("Select all");
		summarySelectAll.setToolTipText("Select all the displayed queries.");
		summarySelectAll.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				summarySelectAllActionPerformed(evt);
			}
		});

		popupSummary.add(summarySelectAll);

		popupSummary.add(summarySep2);

		summaryClear.setLabel("Clear ALL history");
		summaryClear.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				summaryClearActionPerformed(evt);
			}
		});

		popupSummary.add(summaryClear);

		popupSummary.add(summarySep3);

		summaryRefresh.setMnemonic('R');
		summaryRefresh.setText("Refresh");
		summaryRefresh.setToolTipText("Refreshes ALL the queries from the cache.");
		summaryRefresh.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				summaryRefreshActionPerformed(evt);
			}
		});

		popupSummary.add(summaryRefresh);


		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		setLayout(new GridBagLayout());

		scrollSummary.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		tableSummary.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		// The model starts with no rows and two columns, Date and SQL Summary. Rows are added only
		// through addSqlCacheQuery, and canEdit keeps both columns read-only.
		tableSummary.setModel(new DefaultTableModel(
			new Object [][]
			{
			},
			new String []
			{
				"Date", "SQL Summary"
			}
		)
		{
			Class[] types = new Class []
			{
				Object.class, String.class
			};
			boolean[] canEdit = new boolean []
			{
				false, false
			};

			public Class getColumnClass(int columnIndex)
			{
				return types [columnIndex];
			}

			public boolean isCellEditable(int rowIndex, int columnIndex)
			{
				return canEdit [columnIndex];
			}
		});
		tableSummary.setToolTipText("Drag and drop the selected row to a SQL editor !");
		tableSummary.setComponentPopupMenu(popupSummary);
		tableSummary.setDragEnabled(true);
		tableSummary.setEditable(false);
		scrollSummary.setViewportView(tableSummary);

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		// The scroll pane sits in a single grid cell with both weights at 1, so it fills the panel
		// and grows with it.
		add(scrollSummary, gridBagConstraints);

	}

	private void summaryClearActionPerformed(ActionEvent evt)
	{
		// Hands off to the clear action, which asks for confirmation and clears the cache itself;
		// the table is not touched here.
		new ClearQueryHistoryCacheAction().actionPerformed(evt);
	}

	private void summaryRefreshActionPerformed(ActionEvent evt)
	{
		refreshCacheHistory();
	}

	private void summarySelectAllActionPerformed(ActionEvent evt)
	{
		tableSummary.selectAll();
	}

	private void summarySelectNoneActionPerformed(ActionEvent evt)
	{
		tableSummary.clearSelection();
	}

	private void summaryDeleteActionPerformed(ActionEvent evt)
	{
		int indexes[] = tableSummary.getSelectedRows();
		// With no row selected, the method returns without showing the dialog.
		if (indexes.length == 0) return;
		
		int confirm = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove the selected queries from the SQL Cache ?", "Please confirm...", JOptionPane.YES_NO_OPTION);
		
		// Any answer other than Yes, including closing the dialog, leaves the cache unchanged.
		if (confirm != JOptionPane.YES_OPTION) return;
		
		DefaultTableModel model = (DefaultTableModel) tableSummary.getModel();
		for (int index : indexes) {
			// selected rows are view indexes, the table may be sorted
			Date theDate = (Date) model.getValueAt(tableSummary.convertRowIndexToModel(index), 0);
			long id = theDate.getTime();
			
			// Only the cache is changed here. Rows leave the table through refreshCacheHistory or
			// a -2 cache event.
			SQLCache.getInstance().removeSqlQuery(id);
		}
	}
}
