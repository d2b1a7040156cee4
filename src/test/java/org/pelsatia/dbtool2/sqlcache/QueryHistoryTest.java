/*
 * Tests the SQL query history, the SQLCache singleton, as shown by OpenSQLCacheHistoryAction in a
 * TabWindow. Each test opens an H2 pool with the history flag set, runs statements through pooled
 * connections, opens the history view and reads its JXTable. They check the order and date of
 * entries, selection, drag into an editor, the Select all menu, clearing with its dialogs, and
 * that live updates reach the table on the event thread. The cache outlives each test, so it is
 * emptied after every one.
 */
package org.pelsatia.dbtool2.sqlcache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.pelsatia.gui.GuiTestUtil.findAll;
import static org.pelsatia.gui.GuiTestUtil.onEdt;
import static org.pelsatia.gui.GuiTestUtil.showingDialogWith;
import static org.pelsatia.gui.GuiTestUtil.tempHome;
import static org.pelsatia.gui.GuiTestUtil.waitUntil;

import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;

import net.infonode.docking.TabWindow;

import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.pelsatia.database.H2Pools;
import org.pelsatia.database.driver.ConnectionPool;
import org.pelsatia.database.driver.PooledConnection;
import org.pelsatia.database.driver.cache.SQLCache;
import org.pelsatia.dbtool2.config.DbToolConfiguration;
import org.pelsatia.dbtool2.sqleditor.SQLDocumentEditorPanel;

/**
 * The query history as the Query history button shows it: the SQL run on a pool with the history
 * cache on, listed with its date, dropped into an editor, and cleared.
 */
class QueryHistoryTest {

	@BeforeAll
	static void setUp() throws Exception {
		tempHome("history-home");
	}

	/** The cache lives as long as the JVM: each test leaves it empty, as Clear ALL history does. */
	@AfterEach
	void clearHistory() throws Exception {
		onEdt(() -> SQLCache.getInstance().clearSqlQueries());
	}

	@Test
	void executedQueriesAreListedReusedAndCleared() throws Exception {
		// Opened with true, as in every test here, so the statements run on it are recorded in the
		// history.
		ConnectionPool pool = H2Pools.open("history", true);
		PooledConnection con = pool.lockConnection();
		Statement statement = con.createStatement();
		statement.execute("CREATE TABLE FRUIT (ID INT, NAME VARCHAR(20))");
		// The pause gives the SELECT a later entry than the CREATE, so the order checked below is
		// fixed.
		Thread.sleep(5);
		statement.execute("SELECT NAME FROM FRUIT");
		statement.close();
		pool.freeConnection(con);

		// the Query history button opens the history in the explorer tab window, once
		TabWindow explorer = new TabWindow();
		OpenSQLCacheHistoryAction open = new OpenSQLCacheHistoryAction(explorer);
		// Running the action twice still leaves one child window: the history view is not opened
		// again.
		SwingUtilities.invokeAndWait(() -> open.actionPerformed(null));
		SwingUtilities.invokeAndWait(() -> open.actionPerformed(null));
		assertEquals(1, explorer.getChildWindowCount());
		QueryCacheExplorerPanel history = findAll(explorer, QueryCacheExplorerPanel.class).get(0);
		JXTable table = findAll(history, JXTable.class).get(0);

		// both queries, newest first, with the date of each run in the configured format
		assertEquals(2, table.getRowCount());
		// Row 0 is the newest entry, the SELECT.
		int select = 0;
		assertEquals("SELECT NAME FROM FRUIT", table.getValueAt(select, 1));
		assertEquals("CREATE TABLE FRUIT (ID INT, NAME VARCHAR(20))", table.getValueAt(1 - select, 1));
		SimpleDateFormat format = new SimpleDateFormat(DbToolConfiguration.getInstance().getSqlResultConfig().getDateFormat());
		// prepareRenderer returns the cell's rendered label; its text must equal the Date in
		// column 0 formatted with the configured date format.
		JLabel dateCell = (JLabel) table.prepareRenderer(table.getCellRenderer(select, 0), select, 0);
		assertEquals(format.format((Date) table.getValueAt(select, 0)), dateCell.getText());

		// the selected query is shown in the details and dropped into an editor
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(select, select));
		assertEquals(List.of("SELECT NAME FROM FRUIT"), history.getSelectedQueries());
		SQLDocumentEditorPanel editor = new SQLDocumentEditorPanel(DbToolConfiguration.getInstance().getSqlEditorConfig());
		JTextPane pane = editor.getEditor();
		// A private Clipboard carries the transfer: the table's handler exports into it and the
		// editor's handler imports from it, the same handlers a drag uses.
		Clipboard drag = new Clipboard("drag");
		SwingUtilities.invokeAndWait(() -> {
			table.getTransferHandler().exportToClipboard(table, drag, TransferHandler.COPY);
			pane.getTransferHandler().importData(new TransferHandler.TransferSupport(pane, drag.getContents(null)));
		});
		assertEquals("SELECT NAME FROM FRUIT", editor.getSqlQuery());

		// Select all in the table's menu selects both queries
		SwingUtilities.invokeAndWait(() -> findAll(table.getComponentPopupMenu(), JMenuItem.class).stream()
				.filter(item -> "Select all".equals(item.getText())).findFirst().get().doClick());
		assertEquals(2, history.getSelectedQueries().size());

		// Clear asks, then empties the history
		SwingUtilities.invokeLater(() -> new ClearQueryHistoryCacheAction().actionPerformed(new ActionEvent(table, 0, "clear")));
		assertEquals("Clear SQL query history ?", answer(JOptionPane.YES_OPTION));
		assertEquals("Query history cleared.", answer(JOptionPane.OK_OPTION));
		assertEquals(0, table.getRowCount());
		// Both the table and the cache itself are empty afterwards.
		assertTrue(org.pelsatia.database.driver.cache.SQLCache.getInstance().getSqlQueryIds().isEmpty());
	}

	@Test
	void historyOpensNewestFirst() throws Exception {
		ConnectionPool pool = H2Pools.open("ordered", true);
		List<String> newestFirst = new ArrayList<String>();
		// Seven statements; each is added at the front of the expected list, so it ends as SELECT
		// 7 down to SELECT 1.
		for (int i = 1; i <= 7; i++) {
			execute(pool, "SELECT " + i + " AS ORDERED");
			newestFirst.add(0, "SELECT " + i + " AS ORDERED");
		}

		TabWindow explorer = new TabWindow();
		SwingUtilities.invokeAndWait(() -> new OpenSQLCacheHistoryAction(explorer).actionPerformed(null));
		JXTable table = findAll(explorer, JXTable.class).get(0);
		List<String> shown = new ArrayList<String>();
		for (int row = 0; row < table.getRowCount(); row++) {
			// Only rows ending in "AS ORDERED" are compared, so other entries in the table do not
			// matter.
			if (String.valueOf(table.getValueAt(row, 1)).endsWith("AS ORDERED")) {
				shown.add((String) table.getValueAt(row, 1));
			}
		}
		assertEquals(newestFirst, shown);
	}

	@Test
	void historyWithASelectedRowShowsEachNewStatementOnTop() throws Exception {
		ConnectionPool pool = H2Pools.open("live", true);
		// the program's default look and feel, which lets a table's selection change on the event thread only
		onEdt(() -> UIManager.setLookAndFeel("org.pushingpixels.substance.api.skin.SubstanceOfficeBlue2007LookAndFeel"));
		try {
			// The TabWindow is built on the event thread, since this test runs under the Substance
			// look and feel.
			TabWindow explorer = onEdt(() -> new TabWindow());
			SwingUtilities.invokeAndWait(() -> new OpenSQLCacheHistoryAction(explorer).actionPerformed(null));
			JXTable table = findAll(explorer, JXTable.class).get(0);
			execute(pool, "SELECT 'first'");
			// The first statement must show up on top before a row is selected.
			waitUntil(() -> table.getRowCount() > 0 && "SELECT 'first'".equals(table.getValueAt(0, 1)));

			// A Vector, as the listener adds from the event thread while the test thread reads.
			List<Boolean> onEventThread = new Vector<Boolean>();
			SwingUtilities.invokeAndWait(() -> {
				// Row 0 is selected and then the listener records, for each model event, whether
				// it ran on the event thread.
				table.setRowSelectionInterval(0, 0);
				table.getModel().addTableModelListener(e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
			});
			execute(pool, "SELECT 'second'");
			waitUntil(() -> "SELECT 'second'".equals(table.getValueAt(0, 1)));
			// The second statement produced exactly one model event, and it ran on the event
			// thread.
			assertEquals(List.of(true), onEventThread);
			execute(pool, "SELECT 'third'");
			// A third statement still comes on top with the selection in place.
			waitUntil(() -> "SELECT 'third'".equals(table.getValueAt(0, 1)));
		} finally {
			// The cross-platform look and feel is restored in finally so other tests run without
			// Substance.
			onEdt(() -> UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName()));
		}
	}

	/** Runs the statement on the pool, then waits a few milliseconds so the next gets a later id. */
	private static void execute(ConnectionPool pool, String sql) throws Exception {
		// The connection is freed back to the pool after each statement.
		PooledConnection con = pool.lockConnection();
		Statement statement = con.createStatement();
		statement.execute(sql);
		statement.close();
		pool.freeConnection(con);
		Thread.sleep(5);
	}

	private static String answer(Object value) throws Exception {
		// Polls up to 100 times every 100 ms, about 10 s, for a showing option dialog. After
		// setting the value it pauses 200 ms so the dialog can close before the next one is looked
		// for, and returns the message as text; with no dialog it fails with an AssertionError.
		for (int i = 0; i < 100; i++) {
			JDialog dialog = showingDialogWith(JOptionPane.class);
			if (dialog != null) {
				JOptionPane pane = findAll(dialog, JOptionPane.class).get(0);
				SwingUtilities.invokeAndWait(() -> pane.setValue(value));
				Thread.sleep(200);
				return String.valueOf(pane.getMessage());
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no message shown");
	}
}
