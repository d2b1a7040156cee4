/*
 * Exercises the Connection pools panel against in-memory H2 pools built through H2Pools. The table
 * is reached as the view of the scroll pane that is the panel's second component. Pools are added
 * on the event thread, and buttons are clicked while a shared OptionPaneCloser answers YES; click
 * returns the new message or null. Pools live in the singleton manager, so each test uses its own
 * names and removes its pools at the end.
 */
package org.pelsatia.dbtool2.connectionpoolmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.pelsatia.gui.GuiTestUtil.button;
import static org.pelsatia.gui.GuiTestUtil.clickAndWait;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.pelsatia.database.H2Pools;
import org.pelsatia.database.driver.ConnectionPool;
import org.pelsatia.database.driver.ConnectionPoolManager;
import org.pelsatia.database.driver.PooledConnection;
import org.pelsatia.dbtool2.config.ConnectionSetup;
import org.pelsatia.dbtool2.config.OptionPaneCloser;

/**
 * The "Connection pools" view as the frame builds it: new min / max edited in the table are set on
 * the pool by Apply, unless min is above max; Reconnect re-creates the connections.
 */
public class ConnectionPoolManagerPanelTest {

	/**
	 * Name used for both the pool and its in-memory database URL.
	 */
	static final String DB = "poolsdb";
	static OptionPaneCloser closer;

	@BeforeAll
	static void setUp() {
		closer = new OptionPaneCloser(JOptionPane.YES_OPTION);
	}

	@AfterAll
	static void tearDown() {
		// Removes the pool of applyAndReconnect even when that test failed.
		ConnectionPoolManager.getInstance().removeConnectionPool(DB, true);
		closer.close();
	}

	/**
	 * The count taken before the click lets it return null when no pane appeared, instead of a
	 * message left over from an earlier click.
	 */
	static String click(final AbstractButton btn) throws Exception {
		int before = closer.messages.size();
		clickAndWait(btn);
		Thread.sleep(100);
		return closer.messages.size() > before ? closer.lastMessage() : null;
	}

	@Test
	void applyAndReconnect() throws Exception {
		final ConnectionPoolManagerPanel panel = new ConnectionPoolManagerPanel();
		// Depends on the scroll pane being the panel's second component.
		final JXTable table = (JXTable) ((javax.swing.JScrollPane) panel.getComponent(1)).getViewport().getView();
		final ConnectionSetup setup = H2Pools.classPathSetup(DB, H2Pools.memUrl(DB));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Added on the event thread so the table's update happens there.
				ConnectionPoolManager.getInstance().addConnectionPool(DB, setup, false);
			}
		});
		ConnectionPool pool = ConnectionPoolManager.getInstance().getConnectionPool(DB);
		assertEquals(1, table.getRowCount());
		// Column 0 holds the pool object itself.
		assertEquals(pool, table.getValueAt(0, 0));

		// a valid new min is set on the pool by Apply
		table.setValueAt(2, 0, 5);
		assertEquals(2, table.getValueAt(0, 5));
		assertEquals("Done ! New settings should be activated...", click(button(panel, "Apply")));
		assertEquals(2, pool.getMinFreeConnections());
		// Applying min 2 must make at least two connections free.
		assertTrue(pool.getFreeConnectionCount() >= 2);

		// min above max is refused and leaves the pool as it was
		table.setValueAt(9, 0, 5);
		String msg = click(button(panel, "Apply"));
		assertTrue(msg.startsWith("There are some errors that occured while applying the changes."), msg);
		assertEquals(2, pool.getMinFreeConnections());
		assertEquals(5, pool.getMaxConnections());

		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Reconnect acts on the selected row, so one must be chosen first.
				table.setRowSelectionInterval(0, 0);
			}
		});
		assertEquals("Connection pool has been reinitialized.", click(button(panel, "Reconnect")));
		assertEquals(0, pool.getUsedConnectionCount());
	}

	/**
	 * Opens the pools first and second on a new panel, one connection used in first and two in
	 * second, sorts the table on "Used" descending and selects its first row: the pool second.
	 */
	static JXTable secondSelectedInSortedTable(ConnectionPoolManagerPanel panel, final String first, final String second) throws Exception {
		// The row is selected in view order after sorting, so the tests below check that the
		// buttons act on the pool shown in that row. Used counts are 1 for first and 2 for second,
		// which puts second on top when sorted descending.
		final JXTable table = (JXTable) ((javax.swing.JScrollPane) panel.getComponent(1)).getViewport().getView();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				ConnectionPoolManager.getInstance().addConnectionPool(first, H2Pools.classPathSetup(first, H2Pools.memUrl(first)), false);
				ConnectionPoolManager.getInstance().addConnectionPool(second, H2Pools.classPathSetup(second, H2Pools.memUrl(second)), false);
			}
		});
		ConnectionPoolManager.getInstance().getConnectionPool(first).lockConnection();
		ConnectionPoolManager.getInstance().getConnectionPool(second).lockConnection();
		ConnectionPoolManager.getInstance().getConnectionPool(second).lockConnection();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				table.setSortOrder(2, SortOrder.DESCENDING);
				table.setRowSelectionInterval(0, 0);
			}
		});
		return table;
	}

	@Test
	void reconnectOnSortedTableResetsTheSelectedPool() throws Exception {
		ConnectionPoolManagerPanel panel = new ConnectionPoolManagerPanel();
		secondSelectedInSortedTable(panel, "sortFirst", "sortSecond");

		assertEquals("Connection pool has been reinitialized.", click(button(panel, "Reconnect")));
		// Only the selected pool is reset; the other keeps its one used connection.
		assertEquals(0, ConnectionPoolManager.getInstance().getConnectionPool("sortSecond").getUsedConnectionCount());
		assertEquals(1, ConnectionPoolManager.getInstance().getConnectionPool("sortFirst").getUsedConnectionCount());
		ConnectionPoolManager.getInstance().removeConnectionPool("sortFirst", true);
		ConnectionPoolManager.getInstance().removeConnectionPool("sortSecond", true);
	}

	@Test
	void killClosesTheSelectedPool() throws Exception {
		ConnectionPoolManagerPanel panel = new ConnectionPoolManagerPanel();
		JXTable table = secondSelectedInSortedTable(panel, "killFirst", "killSecond");
		// A third lock on the selected pool, kept to check afterwards that Kill closed its
		// connection.
		PooledConnection used = ConnectionPoolManager.getInstance().getConnectionPool("killSecond").lockConnection();

		// Kill shows no message here, so the click is not routed through click.
		clickAndWait(button(panel, "Kill"));
		assertNull(ConnectionPoolManager.getInstance().getConnectionPool("killSecond"));
		assertTrue(used.getConnection().isClosed());
		// Only the row of the other pool remains.
		assertEquals(1, table.getRowCount());
		assertEquals(1, ConnectionPoolManager.getInstance().getConnectionPool("killFirst").getUsedConnectionCount());
		ConnectionPoolManager.getInstance().removeConnectionPool("killFirst", true);
	}
}
