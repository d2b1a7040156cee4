/*
 * Checks how query results appear in the result view. display runs an SQLQueryExecutionThread on
 * the pool "results" with a ResultSetDisplayer on a fresh tab pane, joins the thread and returns
 * the table of the first tab, whose formatted cells the tests read. One test drives a whole
 * SQLResultPanel and records, for each status label, tab and table model change, whether it ran on
 * the event thread. The last test turns zebra striping off in the shared configuration and checks
 * the list tables of a DefaultDbCopyPanel.
 */
package org.pelsatia.dbtool2.sqlresult;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.pelsatia.gui.GuiTestUtil.findAll;
import static org.pelsatia.gui.GuiTestUtil.onEdt;
import static org.pelsatia.gui.GuiTestUtil.tempHome;
import static org.pelsatia.gui.GuiTestUtil.waitUntil;

import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.pelsatia.database.H2Pools;
import org.pelsatia.database.query.SQLQueryExecutionThread;
import org.pelsatia.dbtool2.config.DbToolConfiguration;
import org.pelsatia.dbtool2.dbcopy.DefaultDbCopyPanel;
import org.pelsatia.gui.table.SearchableTablePanel;

/**
 * Result sets shown as SQLResultPanel.showData shows them: a ResultSetDisplayer listening to the
 * query thread puts each result in a tab; and the zebra setting on the tables that share its panel.
 */
class ResultSetDisplayerTest {

	@BeforeAll
	static void setUp() throws Exception {
		tempHome("results-home");
		// One pool shared by every test in the class.
		H2Pools.openPool("results");
	}

	/** Runs the query and gives the table of its result tab. */
	private static JXTable display(String sql) throws Exception {
		SQLQueryExecutionThread thread = new SQLQueryExecutionThread("results", sql);
		JTabbedPane tabs = new JTabbedPane();
		// Only the constructor's effect is used: the displayer is tied to the thread before it
		// starts, and no reference is kept.
		new ResultSetDisplayer(thread, tabs);
		thread.start();
		// Waits at most 10 seconds; the first tab is then read with no further check.
		thread.join(10000);
		return ((SearchableTablePanel) tabs.getComponentAt(0)).getTable();
	}

	@Test
	void wideNumbersShowExactly() throws Exception {
		JXTable table = display("SELECT CAST(9007199254740993 AS BIGINT), CAST(12345678901234567.89 AS DECIMAL(20, 2))");
		// 9007199254740993 is 2^53 + 1, which a double cannot hold, so the shown value would end
		// in 2 if it passed through a double.
		assertEquals("9,007,199,254,740,993", table.getValueAt(0, 0));
		assertEquals("12,345,678,901,234,567.89", table.getValueAt(0, 1));
	}

	@Test
	void nullLobsShowNull() throws Exception {
		JXTable table = display("SELECT CAST(NULL AS BLOB), CAST(NULL AS CLOB)");
		assertEquals("NULL", table.getValueAt(0, 0));
		assertEquals("NULL", table.getValueAt(0, 1));
	}

	@Test
	void spaceGroupedNumbersAndAfternoonTimes() throws Exception {
		SQLResultConfig config = DbToolConfiguration.getInstance().getSqlResultConfig();
		String numberFormat = config.getNumberFormat();
		// the second number format the settings offer, and the default date format
		config.setNumberFormat("### ### ### ###.#########");
		try {
			JXTable table = display("SELECT CAST(1234567.5 AS DECIMAL(10, 1)), TIMESTAMP '2026-12-13 15:30:00'");
			assertEquals("1 234 567.5", table.getValueAt(0, 0));
			// Shown day first, with a 24-hour time.
			assertEquals("13/12/2026 15:30:00", table.getValueAt(0, 1));
		} finally {
			config.setNumberFormat(numberFormat);
		}
	}

	/** The status labels, the result tab and its rows change on the event thread only. */
	@Test
	void panelAndResultsChangeOnTheEventThread() throws Exception {
		// A Vector, since listeners may add from any thread; any false entry means a change ran
		// off the event thread.
		final List<Boolean> onEventThread = new Vector<Boolean>();
		final SQLResultPanel panel = onEdt(() -> new SQLResultPanel("SELECT X FROM SYSTEM_RANGE(1, 3)"));
		final JTabbedPane tabs = findAll(panel, JTabbedPane.class).get(0);
		onEdt(() -> {
			for (JLabel label : findAll(panel, JLabel.class)) {
				label.addPropertyChangeListener("text", e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
			}
			tabs.addChangeListener(e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
			tabs.addPropertyChangeListener("indexForTitle", e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
			tabs.addContainerListener(new ContainerAdapter() {
				@Override
				public void componentAdded(ContainerEvent e) {
					((SearchableTablePanel) e.getChild()).getTable().addPropertyChangeListener("model", m -> ((TableModel) m.getNewValue())
							.addTableModelListener(t -> onEventThread.add(SwingUtilities.isEventDispatchThread())));
				}
			});
			panel.setConnectionName("results");
			panel.showData();
		});
		// SYSTEM_RANGE(1, 3) yields three rows; waits for that tab title and for the "Finished!"
		// label.
		waitUntil(() -> tabs.getTabCount() == 1 && tabs.getTitleAt(0).endsWith("(3 rows)")
				&& findAll(panel, JLabel.class).stream().anyMatch(l -> "Finished!".equals(l.getText())));
		assertFalse(onEventThread.contains(false), onEventThread.toString());
	}

	@Test
	void zebraOffLeavesDbCopyListsUnstriped() throws Exception {
		// Set in the shared configuration and not restored afterwards.
		DbToolConfiguration.getInstance().getSqlResultConfig().getZebraConfig().setZebraEnabled(false);
		DefaultDbCopyPanel panel = onEdt(() -> new DefaultDbCopyPanel());
		for (SearchableTablePanel list : findAll(panel, SearchableTablePanel.class)) {
			assertEquals(0, list.getTable().getHighlighters().length);
		}
	}
}
