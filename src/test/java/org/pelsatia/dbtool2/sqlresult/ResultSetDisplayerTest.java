package org.pelsatia.dbtool2.sqlresult;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.pelsatia.gui.GuiTestUtil.findAll;
import static org.pelsatia.gui.GuiTestUtil.onEdt;
import static org.pelsatia.gui.GuiTestUtil.tempHome;

import javax.swing.JTabbedPane;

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
		H2Pools.openPool("results");
	}

	/** Runs the query and gives the table of its result tab. */
	private static JXTable display(String sql) throws Exception {
		SQLQueryExecutionThread thread = new SQLQueryExecutionThread("results", sql);
		JTabbedPane tabs = new JTabbedPane();
		new ResultSetDisplayer(thread, tabs);
		thread.start();
		thread.join(10000);
		return ((SearchableTablePanel) tabs.getComponentAt(0)).getTable();
	}

	@Test
	void wideNumbersShowExactly() throws Exception {
		JXTable table = display("SELECT CAST(9007199254740993 AS BIGINT), CAST(12345678901234567.89 AS DECIMAL(20, 2))");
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
	void zebraOffLeavesDbCopyListsUnstriped() throws Exception {
		DbToolConfiguration.getInstance().getSqlResultConfig().getZebraConfig().setZebraEnabled(false);
		DefaultDbCopyPanel panel = onEdt(() -> new DefaultDbCopyPanel());
		for (SearchableTablePanel list : findAll(panel, SearchableTablePanel.class)) {
			assertEquals(0, list.getTable().getHighlighters().length);
		}
	}
}
