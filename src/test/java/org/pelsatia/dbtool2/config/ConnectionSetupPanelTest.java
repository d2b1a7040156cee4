/*
 * Drives the connection setup panel through its buttons against in-memory H2 databases, using the
 * H2 jar found on the test class path as the driver file. Fields are filled by reflection on the
 * panel's private text fields, and buttons are clicked by their text. Every JOptionPane the code
 * opens is answered YES by one shared OptionPaneCloser, whose last recorded message the tests
 * compare. All tests share the setup manager, the pool manager and the configuration file in the
 * temporary home, so each uses its own setup names.
 */
package org.pelsatia.dbtool2.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.pelsatia.gui.GuiTestUtil.button;
import static org.pelsatia.gui.GuiTestUtil.clickAndWait;
import static org.pelsatia.gui.GuiTestUtil.find;
import static org.pelsatia.gui.GuiTestUtil.onEdt;
import static org.pelsatia.gui.GuiTestUtil.tempHome;
import static org.pelsatia.gui.GuiTestUtil.waitForDialog;

import java.awt.Container;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.JXTreeTable;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.pelsatia.database.driver.ConnectionPoolManager;
import org.pelsatia.dbtool2.connectionpoolmanager.ConnectionPoolManagerPanel;
import org.pelsatia.dbtool2.dbexplorer.DbExplorerPanel;

/**
 * The connection setup dialog as the "Open connection" button opens it: add a setup, save it in
 * the configuration, test it, connect, see the pool in the Connection pools view, close it.
 */
public class ConnectionSetupPanelTest {

	// the H2 jar of the local Maven repository, chosen as the driver file
	static final String H2_JAR = new File(org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().getPath()).getAbsolutePath();
	/**
	 * One closer for the whole class: started in setUp, stopped in tearDown.
	 */
	static OptionPaneCloser closer;
	/**
	 * Parent frame for the dialog that OpenConnectionSetupDialogAction creates.
	 */
	static JFrame frame;

	@BeforeAll
	static void setUp() throws Exception {
		tempHome("conn-home");
		// YES also accepts any confirmation a button asks for, so no click waits for a user.
		closer = new OptionPaneCloser(JOptionPane.YES_OPTION);
		frame = new JFrame();
	}

	@AfterAll
	static void tearDown() {
		closer.close();
		frame.dispose();
	}

	/**
	 * The assertNotNull names the missing button text in the failure instead of failing later with
	 * a null pointer.
	 */
	static void click(Container root, String text) throws Exception {
		AbstractButton btn = button(root, text);
		assertNotNull(btn, "button " + text);
		clickAndWait(btn);
	}

	/**
	 * getDeclaredField sees only fields declared by the panel's own runtime class, not inherited
	 * ones; a renamed field fails here with NoSuchFieldException.
	 */
	static void setText(Object panel, String fieldName, String text) throws Exception {
		Field field = panel.getClass().getDeclaredField(fieldName);
		field.setAccessible(true);
		((JTextComponent) field.get(panel)).setText(text);
	}

	/**
	 * The setup name is reused as the database name; user sa with an empty password is what H2
	 * accepts for a new in-memory database.
	 */
	static void fill(ConnectionSetupPanel panel, String name, String url) throws Exception {
		setText(panel, "txtName", name);
		setText(panel, "txtDatabase", name);
		setText(panel, "txtDriverFile", H2_JAR);
		setText(panel, "txtDriverClass", "org.h2.Driver");
		setText(panel, "txtUrl", url);
		setText(panel, "txtUser", "sa");
		setText(panel, "txtPassword", "");
	}

	/**
	 * The 100 ms pause gives the closer, which polls every 50 ms, time to record a pane opened by
	 * the last click. If no pane appeared, the message returned is the one from an earlier step.
	 */
	static String lastMessage() throws Exception {
		Thread.sleep(100);
		return closer.lastMessage();
	}

	@Test
	void addSaveTestConnectCloseAndDelete() throws Exception {
		// Built before connecting, so the row counts below show that the table follows pools added
		// and removed after it was created.
		ConnectionPoolManagerPanel poolsPanel = new ConnectionPoolManagerPanel();
		JXTable poolsTable = find(poolsPanel, JXTable.class);

		final OpenConnectionSetupDialogAction action = new OpenConnectionSetupDialogAction(frame);
		final JDialog dialog = action.getDialog();
		// Opened with invokeLater so the test thread stays free to poll for the dialog and click
		// inside it while it is open.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				action.actionPerformed(null);
			}
		});
		// Waits up to 100 times 50 ms for the dialog to show.
		for (int i = 0; i < 100 && !dialog.isShowing(); i++) {
			Thread.sleep(50);
		}
		assertTrue(dialog.isShowing());
		ConnectionSetupPanel panel = find(dialog.getContentPane(), ConnectionSetupPanel.class);

		click(panel, "New");
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
		// so Test and Connect reach the same database.
		fill(panel, "h2setup", "jdbc:h2:mem:conntest;DB_CLOSE_DELAY=-1");
		click(panel, "Save");
		assertNotNull(ConnectionSetupManager.getInstance().getConnectionSetupFromName("h2setup"));
		// The file is read back after Save to prove the setup, including the driver jar path,
		// reached disk and not only the manager.
		String xml = new String(Files.readAllBytes(new File(DbToolConfiguration.CONFIG_DIR, DbToolConfiguration.CONFIG_FILENAME).toPath()), "UTF-8");
		assertTrue(xml.contains("h2setup"));
		assertTrue(xml.contains(H2_JAR));

		click(panel, "Test");
		assertEquals("Connection test succeeded.", lastMessage());

		// Connect both creates a pool under the setup's name and closes the dialog.
		click(panel, "Connect");
		assertEquals("Connected to h2setup", lastMessage());
		assertNotNull(ConnectionPoolManager.getInstance().getConnectionPool("h2setup"));
		assertFalse(dialog.isShowing());
		// Exactly one row relies on no other pool being open in the shared manager at this point.
		assertEquals(1, poolsTable.getRowCount());
		assertEquals("h2setup", ((org.pelsatia.dbtool2.connectionpoolmanager.ConnectionPoolManagerTableModel) poolsTable.getModel()).getDatabaseNameForRow(0));

		// the "Close connection" popup of the frame removes the pool from the manager
		ConnectionPoolManager.getInstance().removeConnectionPool("h2setup", true);
		assertNull(ConnectionPoolManager.getInstance().getConnectionPool("h2setup"));
		assertEquals(0, poolsTable.getRowCount());

		// deleting the setup removes it from the configuration file
		panel.showConnectionSetups();
		final org.jdesktop.swingx.JXList list = find(panel, org.jdesktop.swingx.JXList.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Selects the setup object itself, scrolling to it, so Delete acts on it.
				list.setSelectedValue(ConnectionSetupManager.getInstance().getConnectionSetupFromName("h2setup"), true);
			}
		});
		click(panel, "Delete");
		assertNull(ConnectionSetupManager.getInstance().getConnectionSetupFromName("h2setup"));
		xml = new String(Files.readAllBytes(new File(DbToolConfiguration.CONFIG_DIR, DbToolConfiguration.CONFIG_FILENAME).toPath()), "UTF-8");
		assertFalse(xml.contains("h2setup"));
	}

	@Test
	void emptyOrTakenNameAndUnreachableHostGetTheirMessage() throws Exception {
		// A bare panel outside any dialog; its buttons work the same when clicked directly.
		ConnectionSetupPanel panel = new ConnectionSetupPanel();
		panel.showConnectionSetups();

		click(panel, "New");
		// A name of blanks is refused like an empty one; the lookup of "" shows nothing was stored
		// under the trimmed name.
		fill(panel, "  ", "jdbc:h2:mem:whatever");
		click(panel, "Save");
		assertEquals("Please give a name to this connection setup.", lastMessage());
		assertNull(ConnectionSetupManager.getInstance().getConnectionSetupFromName(""));

		// a second setup may not take the name of a saved one
		click(panel, "New");
		fill(panel, "dupname", "jdbc:h2:mem:whatever");
		click(panel, "Save");
		// The second setup with the same name must be refused, and the first keeps its own URL.
		click(panel, "New");
		fill(panel, "dupname", "jdbc:h2:mem:other");
		click(panel, "Save");
		assertEquals("There is already a connection setup named: 'dupname'", lastMessage());
		assertEquals("jdbc:h2:mem:whatever", ConnectionSetupManager.getInstance().getConnectionSetupFromName("dupname").getUrl());

		click(panel, "New");
		// A TCP URL to port 1 on the local host, where the test expects nothing to listen. Only
		// the start of the message is compared because more text may follow it.
		fill(panel, "badhost", "jdbc:h2:tcp://localhost:1/nodb");
		click(panel, "Connect");
		assertTrue(lastMessage().startsWith("Unable to create connection pool. May be host is unreachable."));
		assertNull(ConnectionPoolManager.getInstance().getConnectionPool("badhost"));
	}

	@Test
	void renamingTheSetupOfAnOpenConnectionKeepsItsExplorerNodeClosable() throws Exception {
		// The explorer panel is built on the event thread, then its tree table is taken to read
		// the node names.
		final JXTreeTable explorer = find(onEdt(() -> new DbExplorerPanel()), JXTreeTable.class);
		ConnectionSetupPanel panel = new ConnectionSetupPanel();
		panel.showConnectionSetups();
		click(panel, "New");
		fill(panel, "h2notes", "jdbc:h2:mem:notes;DB_CLOSE_DELAY=-1");
		click(panel, "Connect");
		assertEquals("Connected to h2notes", lastMessage());

		// Renamed while its connection is still open under the old name.
		setText(panel, "txtName", "h2notes renamed");
		click(panel, "Save");
		assertNotNull(ConnectionSetupManager.getInstance().getConnectionSetupFromName("h2notes renamed"));

		// as the "Close connection" popup's entry for it does
		onEdt(() -> ConnectionPoolManager.getInstance().removeConnectionPool("h2notes", true));
		// Reads column 0 of every row on the event thread; neither the old nor the new name may
		// remain once the pool is removed.
		List<Object> shown = onEdt(() -> {
			List<Object> names = new ArrayList<Object>();
			for (int row = 0; row < explorer.getRowCount(); row++) {
				names.add(explorer.getValueAt(row, 0));
			}
			return names;
		});
		assertFalse(shown.contains("h2notes") || shown.contains("h2notes renamed"), shown.toString());
	}

	@Test
	void openingANameWithoutSetupShowsTheError() throws Exception {
		// as an "Open connection" entry of a setup deleted meanwhile does
		SwingUtilities.invokeLater(() -> new OpenNewConnectionAction("deleted setup").actionPerformed(null));
		final JXErrorPane pane = waitForDialog(JXErrorPane.class);
		String message = onEdt(() -> pane.getErrorInfo().getBasicErrorMessage());
		// Disposed before asserting, so a failing check does not leave the dialog open for later
		// tests.
		onEdt(() -> SwingUtilities.getWindowAncestor(pane).dispose());
		assertEquals("No connection setup named: 'deleted setup'", message);
	}
}
