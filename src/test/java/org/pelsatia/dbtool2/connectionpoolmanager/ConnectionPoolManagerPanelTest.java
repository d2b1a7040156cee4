package org.pelsatia.dbtool2.connectionpoolmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.pelsatia.gui.GuiTestUtil.button;
import static org.pelsatia.gui.GuiTestUtil.clickAndWait;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.pelsatia.database.H2Pools;
import org.pelsatia.database.driver.ConnectionPool;
import org.pelsatia.database.driver.ConnectionPoolManager;
import org.pelsatia.dbtool2.config.ConnectionSetup;
import org.pelsatia.dbtool2.config.OptionPaneCloser;

/**
 * The "Connection pools" view as the frame builds it: new min / max edited in the table are set on
 * the pool by Apply, unless min is above max; Reconnect re-creates the connections.
 */
public class ConnectionPoolManagerPanelTest {

	static final String DB = "poolsdb";
	static OptionPaneCloser closer;

	@BeforeAll
	static void setUp() {
		closer = new OptionPaneCloser(JOptionPane.YES_OPTION);
	}

	@AfterAll
	static void tearDown() {
		ConnectionPoolManager.getInstance().removeConnectionPool(DB, true);
		closer.close();
	}

	static String click(final AbstractButton btn) throws Exception {
		int before = closer.messages.size();
		clickAndWait(btn);
		Thread.sleep(100);
		return closer.messages.size() > before ? closer.lastMessage() : null;
	}

	@Test
	void applyAndReconnect() throws Exception {
		final ConnectionPoolManagerPanel panel = new ConnectionPoolManagerPanel();
		final JXTable table = (JXTable) ((javax.swing.JScrollPane) panel.getComponent(1)).getViewport().getView();
		final ConnectionSetup setup = H2Pools.classPathSetup(DB, H2Pools.memUrl(DB));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				ConnectionPoolManager.getInstance().addConnectionPool(DB, setup, false);
			}
		});
		ConnectionPool pool = ConnectionPoolManager.getInstance().getConnectionPool(DB);
		assertEquals(1, table.getRowCount());
		assertEquals(pool, table.getValueAt(0, 0));

		// a valid new min is set on the pool by Apply
		table.setValueAt(2, 0, 5);
		assertEquals(2, table.getValueAt(0, 5));
		assertEquals("Done ! New settings should be activated...", click(button(panel, "Apply")));
		assertEquals(2, pool.getMinFreeConnections());
		assertTrue(pool.getFreeConnectionCount() >= 2);

		// min above max is refused and leaves the pool as it was
		table.setValueAt(9, 0, 5);
		String msg = click(button(panel, "Apply"));
		assertTrue(msg.startsWith("There are some errors that occured while applying the changes."), msg);
		assertEquals(2, pool.getMinFreeConnections());
		assertEquals(5, pool.getMaxConnections());

		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				table.setRowSelectionInterval(0, 0);
			}
		});
		assertEquals("Connection pool has been reinitialized.", click(button(panel, "Reconnect")));
		assertEquals(0, pool.getUsedConnectionCount());
	}
}
