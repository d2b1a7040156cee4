/*
 * Wraps a SwingX JXTable in a scroll pane, with a collapsible find bar below it and optional zebra
 * striping. The table, the scroll pane, the find bar and its collapsible holder are each built
 * lazily by their getters, and initialize forces all of them to be built. The table's "find"
 * action expands the find bar, and the find bar's "close" action collapses it again. The
 * zebraEnabled flag decides whether the zebra highlighter is added or every highlighter is
 * removed, and the row and selection queries pass straight to the table.
 */
package org.pelsatia.gui.table;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXCollapsiblePane;
import org.jdesktop.swingx.JXFindBar;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.Highlighter;
import org.jdesktop.swingx.decorator.HighlighterFactory;

/**
 * This panel is used to display table with basic search capabilities.
 * It also adds zebra highlighting to the table display.
 */
public class SearchableTablePanel extends JXPanel
{

	private static final long serialVersionUID = 5701355924274992008L;

	/**
	 * This is the default logger.
	 */
	protected final static Logger logger = Logger.getLogger("org.pelsatia.gui.table");

	private JScrollPane scrollPane = null;
	private JXTable jxtable = null;
	private Highlighter zebraHighlighter = null;
	/**
	 * Read by getJxtable when the table is built and by both zebra setters.
	 */
	private boolean zebraEnabled = true;
	private JXCollapsiblePane collapsFindBar = null;
	private JXFindBar findBar = null;

	/**
	 * Stored under the table's "find" action-map entry; expanding the collapsible pane reveals the
	 * find bar.
	 */
	Action showFindBarAction = new AbstractAction("showFind")
	{
		@Override
		public void actionPerformed(final ActionEvent evt)
		{
			SearchableTablePanel.this.getCollapsFindBar().setCollapsed(false);
		}
	};

	/**
	 * Stored under the find bar's "close" action-map entry, so closing from the find bar collapses
	 * the pane again.
	 */
	Action closeFindBarAction = new AbstractAction("hideFind")
	{
		@Override
		public void actionPerformed(final ActionEvent e)
		{
			SearchableTablePanel.this.getCollapsFindBar().setCollapsed(true);
		}
	};


	public SearchableTablePanel()
	{
		super();
		initialize();
	}

	/**
	 * Row 0 is the scroll pane, with both weights at 1.0, so it takes all the free space; its
	 * getter also creates the table. Row 1 is the find bar pane, which only fills horizontally, so
	 * its height follows its collapsed state.
	 */
	private void initialize()
	{
		final GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints2.insets = new Insets(0, 0, 0, 0);
		gridBagConstraints2.gridy = 1;
		this.setLayout(new GridBagLayout());
		this.setSize(758, 306);
		final GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(0, 0, 0, 0);
		this.add(getScrollPane(), gridBagConstraints);
		this.add(getCollapsFindBar(), gridBagConstraints2);
	}

	public JXFindBar getFindBar()
	{
		if (this.findBar == null)
		{
			// The find bar searches through the table's own Searchable, which getJxtable creates
			// on demand.
			this.findBar = new JXFindBar(this.getJxtable().getSearchable());
			this.findBar.getActionMap().put("close", this.closeFindBarAction);
		}

		return this.findBar;
	}

	public JXCollapsiblePane getCollapsFindBar()
	{
		if (this.collapsFindBar == null)
		{
			this.collapsFindBar = new JXCollapsiblePane(JXCollapsiblePane.Direction.DOWN);
			this.collapsFindBar.add(this.getFindBar());
			// Starts collapsed, so the bar stays hidden until the find action or
			// setTableSearchPanelVisible(true) opens it.
			this.collapsFindBar.setCollapsed(true);
		}

		return this.collapsFindBar;
	}

	/**
	 * This method is used to change the default zebra highlighter
	 * @param highlighter The new zebra highlighter instance
	 */
	public void setZebraHighlighter(Highlighter highlighter)
	{
		// Stored even while zebra is off, so a later setZebraEnabled(true) adds this highlighter.
		this.zebraHighlighter = highlighter;

		// When zebra is enabled, this branch replaces every highlighter with the zebra one.
		if (this.isZebraEnabled())
		{
			this.getJxtable().setHighlighters(this.zebraHighlighter);
		}
		else
		{
			logger.debug("Removing all highlighters from searchabletable panel.");
			// Turning zebra off clears every highlighter on the table, including any added through
			// getTable.
			for (Highlighter hl : this.jxtable.getHighlighters())
			{
				this.getJxtable().removeHighlighter(hl);
			}
		}

		getJxtable().repaint();
	}

	public Highlighter getZebraHighlighter()
	{
		if (zebraHighlighter == null)
		{
			// Stripes one row at a time in beige; it is built on the first request and reused
			// afterwards.
			zebraHighlighter = HighlighterFactory.createSimpleStriping(
					HighlighterFactory.BEIGE, 1);
		}
		return zebraHighlighter;
	}


	/**
	 * This method initializes jScrollPane
	 * @return JScrollpane
	 */
	private JScrollPane getScrollPane()
	{
		if (scrollPane == null)
		{
			scrollPane = new JScrollPane();
			scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			scrollPane.setViewportView(this.getJxtable());
		}
		return scrollPane;
	}

	public void setZebraEnabled(boolean zebraEnabled)
	{
		this.zebraEnabled = zebraEnabled;
		if (zebraEnabled)
		{
			// Enabling adds the zebra highlighter alongside any highlighters already on the table,
			// whereas setZebraHighlighter replaces them all.
			this.getJxtable().addHighlighter(this.getZebraHighlighter());
		}
		else
		{
			logger.debug("Removing all highlighter from searchable table panel.");
			// Disabling removes every highlighter, not only the zebra one.
			for (Highlighter hl : this.jxtable.getHighlighters())
			{
				this.getJxtable().removeHighlighter(hl);
			}
		}
	}

	public boolean isZebraEnabled()
	{
		return this.zebraEnabled;
	}

	public void setTableSearchPanelVisible(boolean tableSearchPanelVisible)
	{
		// Visible maps to not collapsed: true expands the find bar pane and false collapses it.
		this.getCollapsFindBar().setCollapsed(!tableSearchPanelVisible);
	}

	public boolean isTableSearchPanelVisible()
	{
		return !this.getCollapsFindBar().isCollapsed();
	}

	/**
	 * These pass-throughs read jxtable directly; initialize has already built it from the
	 * constructor. As in JTable, row and column are view indices, so sorting or columns hidden
	 * with the column control change which model cell a given pair reaches.
	 */
	public Object getValueAt(int row, int col)
	{
		return this.jxtable.getValueAt(row, col);
	}

	public void setValueAt(Object object, int row, int col)
	{
		this.jxtable.setValueAt(object, row, col);
	}

	public int[] getSelectedRows()
	{
		return this.jxtable.getSelectedRows();
	}

	public int[] getSelectedColumns()
	{
		return this.jxtable.getSelectedColumns();
	}

	public int getRowCount()
	{
		return this.jxtable.getRowCount();
	}

	public int getColumnCount()
	{
		return this.jxtable.getColumnCount();
	}

	/**
	 * This method initializes jxtable
	 * @return JXTable
	 */
	private JXTable getJxtable()
	{
		if (jxtable == null)
		{
			jxtable = new JXTable();
			// The column control lets the user show or hide columns from the table's corner.
			jxtable.setColumnControlVisible(true);

			// A new panel starts with zebra enabled, until setZebraEnabled says otherwise.
			if (this.isZebraEnabled())
			{
				jxtable.addHighlighter(this.getZebraHighlighter());
			}

			// Maps the "find" action name to showFindBarAction, so invoking the table's "find"
			// action opens this panel's find bar.
			jxtable.getActionMap().put("find", this.showFindBarAction);
		}
		return jxtable;
	}

	/**
	 * @return Returns the jxtable.
	 */
	public JXTable getTable()
	{
		return this.getJxtable();
	}

	/**
	 * Replacing the model keeps the highlighters, because they are set on the table rather than on
	 * the model.
	 */
	public void setModel(TableModel model)
	{
		this.getJxtable().setModel(model);
	}

	public TableModel getModel()
	{
		return this.getJxtable().getModel();
	}
}
