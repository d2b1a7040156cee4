/*
 * Tests the "Opened connections" explorer on an H2 database with tables DEPT and EMP and the view
 * EMP_DEPT. Setup runs once: a temporary home, an OptionPaneCloser that answers YES and records
 * the last message, the database, its connection setup registered by name, and the panel shown in
 * a frame. The static frame, panel, tree table and connection are shared by every test; the
 * helpers read and drive the tree on the event thread and poll until expected rows appear. Tests
 * open connections through ConnectionPoolManager by name, then check the listed rows, the
 * create-table wizard, that a slow refresh leaves the event thread free, and that closing during
 * loading adds no error.
 */
package org.pelsatia.dbtool2.dbexplorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.pelsatia.gui.GuiTestUtil.button;
import static org.pelsatia.gui.GuiTestUtil.clickAndWait;
import static org.pelsatia.gui.GuiTestUtil.clickLater;
import static org.pelsatia.gui.GuiTestUtil.find;
import static org.pelsatia.gui.GuiTestUtil.flushEdt;
import static org.pelsatia.gui.GuiTestUtil.onEdt;
import static org.pelsatia.gui.GuiTestUtil.showingDialogWith;
import static org.pelsatia.gui.GuiTestUtil.tempHome;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTreeTable;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.pelsatia.database.H2Pools;
import org.pelsatia.database.SQLTableColumn;
import org.pelsatia.database.driver.ConnectionPool;
import org.pelsatia.database.driver.ConnectionPoolManager;
import org.pelsatia.dbtool2.config.ConnectionSetupManager;
import org.pelsatia.dbtool2.config.OptionPaneCloser;
import org.pelsatia.dbtool2.wizard.table.CreateTablePanel1;
import org.pelsatia.gui.GuiTestUtil;

/**
 * The "Opened connections" view as the frame builds it, on an H2 database with two related tables
 * and a view: opening the connection lists them, refresh loads columns and new tables, and the
 * create-table wizard of its toolbar creates a table with a primary key.
 */
public class DbExplorerPanelTest {

	/**
	 * One name serves as database, connection setup and pool name.
	 */
	static final String DB = "explorerdb";
	/**
	 * Later read with lastMessage() to check what message dialogs said; closed in tearDown.
	 */
	static OptionPaneCloser closer;
	static JFrame frame;
	static DbExplorerPanel panel;
	static JXTreeTable tree;
	/**
	 * Kept open for the whole class and used to create PROJECT directly, beside the explorer.
	 */
	static Connection con;

	@BeforeAll
	static void setUp() throws Exception {
		tempHome("explorer-home");
		closer = new OptionPaneCloser(JOptionPane.YES_OPTION);
		String url = H2Pools.oldSchemaUrl(DB);
		con = H2Pools.connect(url,
				"CREATE TABLE DEPT (ID INT PRIMARY KEY, NAME VARCHAR(30))",
				"CREATE TABLE EMP (ID INT PRIMARY KEY, NAME VARCHAR(30), DEPT_ID INT, CONSTRAINT FK_EMP_DEPT FOREIGN KEY (DEPT_ID) REFERENCES DEPT(ID))",
				"CREATE VIEW EMP_DEPT AS SELECT E.NAME, D.NAME AS DEPT FROM EMP E JOIN DEPT D ON E.DEPT_ID = D.ID");

		// Registering the setup under DB lets the tests open the pool by name through
		// ConnectionSetupManager.
		ConnectionSetupManager.getInstance().addConnectionSetup(H2Pools.classPathSetup(DB, url));

		// Swing components are built and shown on the event thread.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame = new JFrame();
				panel = new DbExplorerPanel();
				frame.getContentPane().add(panel);
				frame.setSize(600, 400);
				frame.setVisible(true);
			}
		});
		// Found once and used by all helpers.
		tree = find(panel, JXTreeTable.class);
	}

	@AfterAll
	static void tearDown() throws Exception {
		// Removed on the event thread before the held connection and the closer are closed.
		onEdt(() -> ConnectionPoolManager.getInstance().removeConnectionPool(DB, true));
		con.close();
		closer.close();
		frame.dispose();
	}

	/** Rows of the tree table, expanded, as "label|type|constraints". */
	static List<String> rows() throws Exception {
		// Expanding all first makes child rows such as columns visible. Columns 0, 1 and 4 give
		// label, type and constraints; a table row reads "EMP|TABLE|" and a category row
		// "Tables||".
		final List<String> rows = new ArrayList<String>();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				tree.expandAll();
				for (int row = 0; row < tree.getRowCount(); row++) {
					rows.add(tree.getValueAt(row, 0) + "|" + tree.getValueAt(row, 1) + "|" + tree.getValueAt(row, 4));
				}
			}
		});
		return rows;
	}

	/** Waits until the row "parent" is followed by the rows "children". */
	static void waitFor(String parent, String... children) throws Exception {
		List<String> expected = new ArrayList<String>();
		expected.add(parent);
		expected.addAll(java.util.Arrays.asList(children));
		// Polls up to 100 times every 50 ms, about 5 s, for the expected rows as one run in that
		// order: waitFor("EMP|TABLE|", "ID|INTEGER|PK ") passes only when the ID row comes right
		// after EMP.
		for (int i = 0; i < 100 && java.util.Collections.indexOfSubList(rows(), expected) < 0; i++) {
			Thread.sleep(50);
		}
		// The failure message prints the expected rows and all current rows.
		assertTrue(java.util.Collections.indexOfSubList(rows(), expected) >= 0, expected + " not in " + rows());
	}

	/** Selects the row with the given label and clicks Refresh, as a user does. */
	static void refresh(final String label) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Every matching row replaces the selection, so with repeated labels the last one
				// is refreshed.
				for (int row = 0; row < tree.getRowCount(); row++) {
					if (label.equals(tree.getValueAt(row, 0))) {
						tree.setRowSelectionInterval(row, row);
					}
				}
				button(panel, "Refresh").doClick();
			}
		});
	}

	@Test
	void openRefreshAndCreateTable() throws Exception {
		// opening the connection, as OpenNewConnectionAction does from the event thread
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Opened on the event thread with the same arguments as open() below.
				ConnectionPoolManager.getInstance().addConnectionPool(DB, ConnectionSetupManager.getInstance().getConnectionSetupFromName(DB), false);
			}
		});
		// The full tree after opening: the connection, its Tables with DEPT and EMP, Views with
		// EMP_DEPT, and an empty Procs.
		waitFor(DB + "||", "Tables||", "DEPT|TABLE|", "EMP|TABLE|", "Views||", "EMP_DEPT|VIEW|", "Procs||");

		// refreshing a table loads its columns with their constraints
		refresh("EMP");
		// Constraint texts keep their trailing space: "PK " for the key, "FK " for DEPT_ID,
		// nothing for NAME.
		waitFor("EMP|TABLE|", "ID|INTEGER|PK ", "NAME|CHARACTER VARYING|", "DEPT_ID|INTEGER|FK ");

		// refreshing the tables picks up a table created meanwhile
		con.createStatement().execute("CREATE TABLE PROJECT (ID INT)");
		refresh("Tables");
		// PROJECT must come right after EMP and before the Views category.
		waitFor("Tables||", "DEPT|TABLE|", "EMP|TABLE|", "PROJECT|TABLE|", "Views||");

		// the wizard refuses to finish without a table name, then creates the table
		clickLater(button(panel, "Create table"));
		JDialog wizard = null;
		// Polls up to about 5 s for a showing dialog that holds the first wizard page.
		for (int i = 0; i < 100 && wizard == null; i++) {
			Thread.sleep(50);
			wizard = showingDialogWith(CreateTablePanel1.class);
		}
		final CreateTablePanel1 page1 = find(wizard, CreateTablePanel1.class);
		final AbstractButton finish = button(wizard, "Finish");
		// Finish with no name; the pause lets the message dialog come up and be answered by the
		// closer, and the wizard must still be showing.
		clickAndWait(finish);
		Thread.sleep(200);
		assertEquals("Please enter a name for the new table.", closer.lastMessage());
		assertTrue(wizard.isShowing());

		// The first page's widgets are private, so they are reached by reflection through field().
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					((javax.swing.JComboBox) field(page1, "cmbConnection")).setSelectedItem(DB);
					((JTextField) field(page1, "txtTableName")).setText("TASK");
					DefaultTableModel model = (DefaultTableModel) ((javax.swing.JTable) field(page1, "tableColumns")).getModel();
					// checked nullable, but a primary key column is created NOT NULL
					model.addRow(new Object[] {new SQLTableColumn(null, null, "TASK", "ID", null), "INTEGER", 10, 0, Boolean.TRUE, "", Boolean.TRUE});
					model.addRow(new Object[] {new SQLTableColumn(null, null, "TASK", "TITLE", null), "CHARACTER VARYING", 40, 0, Boolean.TRUE, "", Boolean.FALSE});
				} catch (Exception ex) {
					throw new RuntimeException(ex);
				}
			}
		});
		clickAndWait(finish);
		// Polls up to about 5 s for the success message recorded by the closer.
		for (int i = 0; i < 100 && !"Table created sucessfully!".equals(closer.lastMessage()); i++) {
			Thread.sleep(50);
		}
		assertEquals("Table created sucessfully!", closer.lastMessage());

		refresh("Tables");
		// TASK followed by Views shows it was listed as the last table.
		waitFor("TASK|TABLE|", "Views||");
		refresh("TASK");
		// ID shows "PK " after the refresh of TASK, and TITLE has no constraint.
		waitFor("TASK|TABLE|", "ID|INTEGER|PK ", "TITLE|CHARACTER VARYING|", "Views||");
	}

	/** Makes a database with the table T1 and its setup; open(db) opens it as OpenNewConnectionAction does. */
	static void prepare(String db) throws Exception {
		// Creates T1 and closes the connection at once; the registered setup lets open(db) find
		// the database by name.
		H2Pools.connect(H2Pools.oldSchemaUrl(db), "CREATE TABLE T1 (ID INT)").close();
		ConnectionSetupManager.getInstance().addConnectionSetup(H2Pools.classPathSetup(db, H2Pools.oldSchemaUrl(db)));
	}

	static boolean open(String db) {
		// Returns the result of addConnectionPool, which the && in the closing test uses to decide
		// whether to remove the pool.
		return ConnectionPoolManager.getInstance().addConnectionPool(db, ConnectionSetupManager.getInstance().getConnectionSetupFromName(db), false);
	}

	@Test
	void refreshingATableLeavesTheEventThreadFreeWhileItRuns() throws Exception {
		prepare("explorerbusy");
		onEdt(() -> open("explorerbusy"));
		waitFor("explorerbusy||", "Tables||", "T1|TABLE|");
		ConnectionPool pool = ConnectionPoolManager.getInstance().getConnectionPool("explorerbusy");
		// the refresh waits for a connection while the test holds the pool
		synchronized (pool) {
			SwingUtilities.invokeLater(() -> {
				for (int row = 0; row < tree.getRowCount(); row++) {
					if ("T1".equals(tree.getValueAt(row, 0))) {
						tree.setRowSelectionInterval(row, row);
					}
				}
				button(panel, "Refresh").doClick();
			});
			// Queued after the click; if the click held the event thread while waiting for the
			// pool, get would time out after 5 s and fail the test.
			FutureTask<Boolean> answered = new FutureTask<Boolean>(() -> true);
			SwingUtilities.invokeLater(answered);
			assertTrue(answered.get(5, TimeUnit.SECONDS));
		}
		// Once the monitor is released the refresh finishes and lists ID with no constraint, as T1
		// has no key.
		waitFor("T1|TABLE|", "ID|INTEGER|");
		onEdt(() -> ConnectionPoolManager.getInstance().removeConnectionPool("explorerbusy", true));
	}

	@Test
	void closingAConnectionWhileItsObjectsLoadLeavesTheTreeAlone() throws Exception {
		final AtomicReference<Throwable> edtError = new AtomicReference<Throwable>();
		// Any exception escaping an event-thread task during the test is stored in edtError.
		onEdt(() -> Thread.currentThread().setUncaughtExceptionHandler((t, e) -> edtError.set(e)));
		try {
			prepare("explorergone");
			// closed before the loads started by the opening are shown
			onEdt(() -> open("explorergone") && ConnectionPoolManager.getInstance().removeConnectionPool("explorergone", true));
			// Called with the class name because this class's own waitFor, with another signature,
			// hides the imported one.
			GuiTestUtil.waitFor("the end of the refreshes", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof DbObjectsRefresherThread));
			flushEdt();
		} finally {
			// The handler is cleared in finally so later tests run with the default handler.
			onEdt(() -> Thread.currentThread().setUncaughtExceptionHandler(null));
		}
		assertNull(edtError.get());
		assertFalse(rows().contains("explorergone||"));
	}

	static Object field(Object obj, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not its superclasses;
		// setAccessible lets private fields be read.
		Field field = obj.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(obj);
	}
}
