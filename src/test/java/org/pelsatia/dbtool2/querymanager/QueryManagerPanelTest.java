/*
 * Tests saved queries through the Query Manager view built by OpenQueryManagerAction, with the
 * saved-queries directory set inside a temporary home. An SQL editor saves queries through dialogs
 * answered from the test thread; the toolbar buttons add folders, rename and remove, and each step
 * is checked both in the tree rows and as files on disk. A fresh QueryManager then loads the
 * directory to show what persists. The second test moves files by passing hand-built drop events
 * to the tree, and removes what it made in finally, since both tests share savedDir and the first
 * counts root entries.
 */
package org.pelsatia.dbtool2.querymanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.pelsatia.gui.GuiTestUtil.answer;
import static org.pelsatia.gui.GuiTestUtil.button;
import static org.pelsatia.gui.GuiTestUtil.clickLater;
import static org.pelsatia.gui.GuiTestUtil.find;
import static org.pelsatia.gui.GuiTestUtil.flushEdt;
import static org.pelsatia.gui.GuiTestUtil.onEdt;
import static org.pelsatia.gui.GuiTestUtil.tempHome;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.infonode.docking.View;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.pelsatia.dbtool2.config.DbToolConfiguration;
import org.pelsatia.dbtool2.sqleditor.SQLDocumentEditorPanel;
import org.pelsatia.dbtool2.sqleditor.SQLEditorPanel;

/**
 * Saved queries: added from an SQL editor, listed, put in a folder, renamed, deleted, opened, and
 * found again by a new query manager; through the Query Manager view as the program builds it.
 */
public class QueryManagerPanelTest {

	static Path savedDir;
	static JFrame frame;
	static QueryManagerPanel managerPanel;
	static JSavedQueryTree tree;
	static SQLDocumentEditorPanel editor;

	@BeforeAll
	static void setUp() throws Exception {
		Path home = tempHome("querymanager");
		savedDir = home.resolve("my_queries");
		// Set before the editor and view are built below, so both use savedDir.
		DbToolConfiguration.getInstance().getSqlEditorConfig().setSavedQueriesDirectory(savedDir.toString());

		// Components are built on the event thread; the Callable only fills the static fields.
		onEdt(new Callable<Void>() {
			public Void call() {
				editor = new SQLEditorPanel().getSqlDocumentEditorPanel();
				View view = OpenQueryManagerAction.createQueryManagerView();
				managerPanel = (QueryManagerPanel) view.getComponent();
				tree = find(managerPanel, JSavedQueryTree.class);
				frame = new JFrame();
				frame.getContentPane().add(view);
				frame.setSize(700, 500);
				frame.setVisible(true);
				return null;
			}
		});
	}

	@AfterAll
	static void tearDown() throws Exception {
		frame.dispose();
	}

	/** Types the SQL in the editor and saves it with "Save query..." under the title. */
	static String saveFromEditor(final String sql, String title) throws Exception {
		// invokeLater because saving opens an input dialog; answer types the title, clicks OK and
		// returns the dialog's message, and flushEdt lets the save finish.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				editor.setSqlQuery(sql);
				editor.sqlSaveQueryActionPerformed(null);
			}
		});
		String message = answer(title, JOptionPane.OK_OPTION);
		flushEdt();
		return message;
	}

	/** The rows of the expanded tree. */
	static List<String> rows() throws Exception {
		return onEdt(new Callable<List<String>>() {
			public List<String> call() {
				// Expanding all first makes queries inside folders appear as rows, labelled by the
				// node's toString.
				tree.expandAll();
				List<String> rows = new ArrayList<String>();
				for (int row = 0; row < tree.getRowCount(); row++) {
					rows.add(tree.getPathForRow(row).getLastPathComponent().toString());
				}
				return rows;
			}
		});
	}

	static void select(final String label) throws Exception {
		onEdt(new Callable<Void>() {
			public Void call() {
				tree.expandAll();
				// Each matching row replaces the selection, so with repeated labels the last one
				// stays selected.
				for (int row = 0; row < tree.getRowCount(); row++) {
					if (label.equals(tree.getPathForRow(row).getLastPathComponent().toString())) {
						tree.setSelectionRow(row);
					}
				}
				return null;
			}
		});
	}

	/** Clicks the button of the query manager's toolbar and answers the dialog it opens. */
	static void clickAndAnswer(String buttonText, Object input, Object option) throws Exception {
		// The click is queued so the test thread can answer the dialog it opens; flushEdt lets the
		// action finish before the caller checks.
		clickLater(button(managerPanel, buttonText));
		answer(input, option);
		flushEdt();
	}

	@Test
	void saveListRenameDeleteOpenAndReload() throws Exception {
		saveFromEditor("SELECT * FROM EMP", "All employees");
		Thread.sleep(5);
		saveFromEditor("SELECT * FROM DEPT", "All departments");
		// One file per saved query, straight in savedDir.
		assertEquals(2, savedDir.toFile().listFiles().length);
		// The root row comes first, then the queries in the order they were saved.
		assertEquals(Arrays.asList("Saved queries", "All employees", "All departments"), rows());

		// an empty title saves nothing
		saveFromEditor("SELECT 1", "");
		assertEquals(2, savedDir.toFile().listFiles().length);

		// a folder, and a query added into it
		select("Saved queries");
		clickAndAnswer("New Folder", "reports", JOptionPane.OK_OPTION);
		select("reports");
		clickAndAnswer("Add", "Monthly report", JOptionPane.OK_OPTION);
		assertEquals(1, savedDir.resolve("reports").toFile().listFiles().length);
		// The folder is listed before the queries of the root, with its query under it.
		assertEquals(Arrays.asList("Saved queries", "reports", "Monthly report", "All employees", "All departments"), rows());

		select("All departments");
		clickAndAnswer("Rename", "Departments", JOptionPane.OK_OPTION);
		select("All employees");
		// Remove asks for confirmation only, so no input is typed and YES is chosen.
		clickAndAnswer("Remove", null, JOptionPane.YES_OPTION);
		assertEquals(Arrays.asList("Saved queries", "reports", "Monthly report", "Departments"), rows());

		// opening a query shows its SQL in the query manager's editor
		select("Departments");
		// Selecting a query shows its SQL in the manager's own editor, the first
		// SQLDocumentEditorPanel found in the view.
		SQLDocumentEditorPanel details = find(managerPanel, SQLDocumentEditorPanel.class);
		assertEquals("SELECT * FROM DEPT", details.getSqlQuery());

		// a new query manager (as after a restart) finds the saved ones on disk
		QueryManager restarted = new QueryManager();
		restarted.loadSqlQueries();
		SQLQueryDirectory root = restarted.getSqlQueries();
		assertEquals(2, root.size());
		SQLQueryDirectory reports = (SQLQueryDirectory) root.get(0);
		assertEquals("reports", reports.toString());
		assertEquals("Monthly report", ((SQLQuery) reports.get(0)).getTitle());
		SQLQuery departments = (SQLQuery) root.get(1);
		assertEquals("Departments", departments.getTitle());
		assertEquals("SELECT * FROM DEPT", departments.getText());
		// The renamed query's file stays in savedDir itself.
		assertTrue(new File(departments.getPath()).getParentFile().equals(savedDir.toFile()));
	}

	/** Drops the file onto the tree row with the label, as the end of a drag of its node does. */
	static void drop(final File file, final String label) throws Exception {
		// Builds a drop event at the row's left edge plus 2 and half its height, carrying the file
		// path as a string; the empty acceptDrop and dropComplete make the tree's calls to them do
		// nothing.
		onEdt(() -> {
			tree.expandAll();
			for (int row = 0; row < tree.getRowCount(); row++) {
				if (label.equals(tree.getPathForRow(row).getLastPathComponent().toString())) {
					Rectangle bounds = tree.getRowBounds(row);
					tree.drop(new DropTargetDropEvent(tree.getDropTarget().getDropTargetContext(), new Point(bounds.x + 2, bounds.y + bounds.height / 2),
							DnDConstants.ACTION_MOVE, DnDConstants.ACTION_COPY_OR_MOVE) {
						@Override
						public Transferable getTransferable() {
							return new StringSelection(file.getPath());
						}

						@Override
						public boolean isDataFlavorSupported(DataFlavor flavor) {
							return DataFlavor.stringFlavor.equals(flavor);
						}

						@Override
						public void acceptDrop(int dropAction) {
						}

						@Override
						public void dropComplete(boolean success) {
						}
					});
				}
			}
		});
	}

	@Test
	void dropOntoAQueryOrAFolderMovesTheFileThere() throws Exception {
		// Layout: savedDir/moved.xml, savedDir/drops/target.xml and the empty folder
		// savedDir/drops/sub.
		File folder = savedDir.resolve("drops").toFile();
		File sub = new File(folder, "sub");
		sub.mkdirs();
		File moved = savedDir.resolve("moved.xml").toFile();
		new SQLQuery(moved.getPath(), "SELECT 2", "Moved query", "").save();
		new SQLQuery(new File(folder, "target.xml").getPath(), "SELECT 3", "Target query", "").save();
		// Reloads the tree so the files written directly appear as rows.
		onEdt(() -> tree.loadSqlQueries());
		try {
			// onto a query: into the folder that holds it
			drop(moved, "Target query");
			File inFolder = new File(folder, "moved.xml");
			assertTrue(inFolder.isFile());
			assertFalse(moved.exists());

			// onto a sub folder: into it
			drop(inFolder, "sub");
			assertTrue(new File(sub, "moved.xml").isFile());
		} finally {
			// Cleanup deletes the moved file if still in savedDir and removes the drops folder
			// through the QueryManager, then refreshes the tree, so the other test's root count
			// stays at 2.
			moved.delete();
			onEdt(() -> {
				QueryManager.getInstance().removeSqlQueryOrDirectory(folder);
				tree.refreshSqlQueries();
			});
		}
	}
}
