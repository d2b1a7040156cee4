package org.pelsatia.dbtool2.sqlcache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.pelsatia.gui.GuiTestUtil.findAll;
import static org.pelsatia.gui.GuiTestUtil.showingDialogWith;
import static org.pelsatia.gui.GuiTestUtil.tempHome;

import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import net.infonode.docking.TabWindow;

import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.pelsatia.database.H2Pools;
import org.pelsatia.database.driver.ConnectionPool;
import org.pelsatia.database.driver.PooledConnection;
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

	@Test
	void executedQueriesAreListedReusedAndCleared() throws Exception {
		ConnectionPool pool = H2Pools.open("history", true);
		PooledConnection con = pool.lockConnection();
		Statement statement = con.createStatement();
		statement.execute("CREATE TABLE FRUIT (ID INT, NAME VARCHAR(20))");
		Thread.sleep(5);
		statement.execute("SELECT NAME FROM FRUIT");
		statement.close();
		pool.freeConnection(con);

		// the Query history button opens the history in the explorer tab window, once
		TabWindow explorer = new TabWindow();
		OpenSQLCacheHistoryAction open = new OpenSQLCacheHistoryAction(explorer);
		SwingUtilities.invokeAndWait(() -> open.actionPerformed(null));
		SwingUtilities.invokeAndWait(() -> open.actionPerformed(null));
		assertEquals(1, explorer.getChildWindowCount());
		QueryCacheExplorerPanel history = findAll(explorer, QueryCacheExplorerPanel.class).get(0);
		JXTable table = findAll(history, JXTable.class).get(0);

		// both queries (in the order of the cache's id set), with the date of each run in the configured format
		assertEquals(2, table.getRowCount());
		int select = "SELECT NAME FROM FRUIT".equals(table.getValueAt(0, 1)) ? 0 : 1;
		assertEquals("SELECT NAME FROM FRUIT", table.getValueAt(select, 1));
		assertEquals("CREATE TABLE FRUIT (ID INT, NAME VARCHAR(20))", table.getValueAt(1 - select, 1));
		SimpleDateFormat format = new SimpleDateFormat(DbToolConfiguration.getInstance().getSqlResultConfig().getDateFormat());
		JLabel dateCell = (JLabel) table.prepareRenderer(table.getCellRenderer(select, 0), select, 0);
		assertEquals(format.format((Date) table.getValueAt(select, 0)), dateCell.getText());

		// the selected query is shown in the details and dropped into an editor
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(select, select));
		assertEquals(List.of("SELECT NAME FROM FRUIT"), history.getSelectedQueries());
		SQLDocumentEditorPanel editor = new SQLDocumentEditorPanel(DbToolConfiguration.getInstance().getSqlEditorConfig());
		JTextPane pane = editor.getEditor();
		Clipboard drag = new Clipboard("drag");
		SwingUtilities.invokeAndWait(() -> {
			table.getTransferHandler().exportToClipboard(table, drag, TransferHandler.COPY);
			pane.getTransferHandler().importData(new TransferHandler.TransferSupport(pane, drag.getContents(null)));
		});
		assertEquals("SELECT NAME FROM FRUIT", editor.getSqlQuery());

		// Clear asks, then empties the history
		SwingUtilities.invokeLater(() -> new ClearQueryHistoryCacheAction().actionPerformed(new ActionEvent(table, 0, "clear")));
		assertEquals("Clear SQL query history ?", answer(JOptionPane.YES_OPTION));
		assertEquals("Query history cleared.", answer(JOptionPane.OK_OPTION));
		assertEquals(0, table.getRowCount());
		assertTrue(org.pelsatia.database.driver.cache.SQLCache.getInstance().getSqlQueryIds().isEmpty());
	}

	private static String answer(Object value) throws Exception {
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
