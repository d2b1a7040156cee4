/*
 * Drives the SQL editor view inside a real frame built from the application's root window, on an
 * in-memory H2 database whose table T holds three rows. setUp registers the connection setup,
 * opens its pool on the event thread and shows the frame once. Every test then shares the static
 * frame, panel and editor, so each test sets the text it needs itself. Buttons that open modal
 * dialogs are clicked later and the dialog is waited for, so the test thread is not blocked. Where
 * a test checks that key bindings, saving or drag transfer act on their own editor only, it
 * creates a second SQLEditorPanel that is never shown.
 */
package org.pelsatia.dbtool2.sqleditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.pelsatia.gui.GuiTestUtil.answer;
import static org.pelsatia.gui.GuiTestUtil.approve;
import static org.pelsatia.gui.GuiTestUtil.button;
import static org.pelsatia.gui.GuiTestUtil.clickLater;
import static org.pelsatia.gui.GuiTestUtil.find;
import static org.pelsatia.gui.GuiTestUtil.flushEdt;
import static org.pelsatia.gui.GuiTestUtil.onEdt;
import static org.pelsatia.gui.GuiTestUtil.tempHome;
import static org.pelsatia.gui.GuiTestUtil.waitForDialog;
import static org.pelsatia.gui.GuiTestUtil.waitUntil;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.pelsatia.database.H2Pools;
import org.pelsatia.database.driver.ConnectionPoolManager;
import org.pelsatia.dbtool2.PelsatiaDbToolApp;
import org.pelsatia.dbtool2.common.LiveConnectionsComboBox;
import org.pelsatia.dbtool2.config.ConnectionSetup;
import org.pelsatia.dbtool2.config.ConnectionSetupManager;
import org.pelsatia.dbtool2.sqlresult.SQLResultPanel;
import org.pelsatia.gui.file.FileChooserPanel;
import org.pelsatia.gui.table.export.TableExporterPanel;
import org.pelsatia.gui.text.TextSearchPanel;

/**
 * The "SQL Editor" view as the frame builds it (PelsatiaDbToolApp.getRootWindow in a frame), on an
 * open H2 connection: running queries, highlighting, .sql files, search and export.
 */
public class SQLEditorPanelTest {

	/**
	 * Name shared by the H2 database, the connection setup and the pool; the combo box is switched
	 * to this connection by selecting this name.
	 */
	static final String DB = "editordb";
	static Path dir;
	/**
	 * Connection opened while creating the table; it stays open for all tests and is closed in
	 * tearDown.
	 */
	static Connection con;
	static JFrame frame;
	static SQLEditorPanel panel;
	/**
	 * Text pane of the panel's SQL document editor; tests set its text and caret and send it key
	 * events.
	 */
	static JTextPane editor;

	@BeforeAll
	static void setUp() throws Exception {
		dir = tempHome("sqleditor");
		String url = H2Pools.memUrl(DB);
		// Creates T with IDs 1 to 3 named a, b and c; later checks count on these rows, for
		// example ID > 1 matching two of them.
		con = H2Pools.connect(url, "CREATE TABLE T (ID INT, NAME VARCHAR(20))", "INSERT INTO T VALUES (1, 'a'), (2, 'b'), (3, 'c')");

		final ConnectionSetup setup = H2Pools.classPathSetup(DB, url);
		ConnectionSetupManager.getInstance().addConnectionSetup(setup);
		// opened on the event thread, as the Open connection button does
		onEdt(new Callable<Boolean>() {
			public Boolean call() {
				return ConnectionPoolManager.getInstance().addConnectionPool(DB, setup, true);
			}
		});

		// main creates the layout of the Log view before the frame is built
		java.lang.reflect.Field layout = PelsatiaDbToolApp.class.getDeclaredField("layout");
		// getDeclaredField with setAccessible reaches the field whatever its access, and set takes
		// a null target because the field is static.
		layout.setAccessible(true);
		layout.set(null, new org.apache.log4j.PatternLayout("%p %m%n"));

		onEdt(new Callable<Void>() {
			public Void call() {
				frame = new JFrame();
				frame.getContentPane().add(PelsatiaDbToolApp.getRootWindow());
				frame.setSize(1000, 700);
				frame.setVisible(true);
				// The editor panel is located inside the built root window and kept, with its text
				// pane, in static fields for every test.
				panel = find(PelsatiaDbToolApp.getRootWindow(), SQLEditorPanel.class);
				editor = panel.getSqlDocumentEditorPanel().getEditor();
				return null;
			}
		});
	}

	@AfterAll
	static void tearDown() throws Exception {
		// Frame disposal and pool removal run on the event thread, as the pool was added there.
		onEdt(new Callable<Boolean>() {
			public Boolean call() {
				frame.dispose();
				return ConnectionPoolManager.getInstance().removeConnectionPool(DB, true);
			}
		});
		// Closed only after the pool has been removed.
		con.close();
	}

	/**
	 * Replaces the whole text on the event thread and puts the caret back at 0, so no caret or
	 * selection from an earlier test carries over.
	 */
	static void setText(final String text) throws Exception {
		onEdt(new Callable<Void>() {
			public Void call() {
				editor.setText(text);
				editor.setCaretPosition(0);
				return null;
			}
		});
	}

	/** Types the SQL, clicks Execute and waits until the result panel says it has finished. */
	static SQLResultPanel execute(String sql) throws Exception {
		setText(sql);
		final SQLResultPanel result = onEdt(new Callable<SQLResultPanel>() {
			public SQLResultPanel call() {
				// The click runs on the event thread, and the result panel is looked up in that
				// same task, right after it.
				button(panel, "Execute").doClick();
				return find(panel, SQLResultPanel.class);
			}
		});
		// Polls until a label of that result panel starts with "Finished!", so the query has
		// completed before the caller reads tabs or labels.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return label(result, "Finished!") != null;
			}
		});
		return result;
	}

	static JLabel label(java.awt.Container root, String prefix) {
		// Matches by prefix, so "Last update count" finds the label whose text continues with the
		// number.
		return find(root, JLabel.class, label -> label.getText().startsWith(prefix));
	}

	static JTabbedPane tabs(SQLResultPanel result) {
		// Each result set becomes a tab in this pane; a tab title ends with its row count, such as
		// "(3 rows)".
		return find(result, JTabbedPane.class);
	}

	@Test
	void runQueriesOnTheConnection() throws Exception {
		final JComboBox<?> combo = find(panel, LiveConnectionsComboBox.class);

		// no connection chosen
		setText("SELECT * FROM T");
		onEdt(new Callable<Void>() {
			public Void call() {
				// Index -1 leaves no connection selected, so Execute shows a message instead of
				// running the query.
				combo.setSelectedIndex(-1);
				return null;
			}
		});
		// Clicked later so the message dialog can open without blocking; the assertion expects
		// answer to give its message text after replying OK.
		clickLater(button(panel, "Execute"));
		assertEquals("Cannot execute query since no connection is currently open !!!", answer(null, JOptionPane.OK_OPTION));

		onEdt(new Callable<Void>() {
			public Void call() {
				// Reselected so the following queries run on the H2 database.
				combo.setSelectedItem(DB);
				return null;
			}
		});

		// a SELECT shows its rows
		SQLResultPanel result = execute("SELECT ID, NAME FROM T ORDER BY ID");
		final JTabbedPane tabs = tabs(result);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return tabs.getTabCount() == 1 && tabs.getTitleAt(0).endsWith("(3 rows)");
			}
		});
		JXTable table = find(tabs, JXTable.class);
		assertEquals(3, table.getRowCount());
		// Rows are ordered by ID, so row 1, column 1 is the NAME of ID 2, "b".
		assertEquals("b", table.getValueAt(1, 1));

		// an UPDATE its count
		result = execute("UPDATE T SET NAME = 'z' WHERE ID > 1");
		// IDs 2 and 3 match ID > 1, so the count is 2.
		assertEquals("Last update count: 2", label(result, "Last update count").getText());

		// two statements, two results
		result = execute("SELECT ID FROM T; SELECT NAME FROM T WHERE ID = 1");
		final JTabbedPane tabs2 = tabs(result);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The two statements separated by ";" give two tabs; the second, WHERE ID = 1, has
				// one row, hence "(1 rows)".
				return tabs2.getTabCount() == 2 && tabs2.getTitleAt(1).endsWith("(1 rows)");
			}
		});

		// bad SQL shows its error
		execute("SELEC nothing FROM T");
		// The misspelled keyword makes the query fail and opens an error pane whose detailed
		// message holds the database's error text.
		final JXErrorPane errorPane = waitForDialog(JXErrorPane.class);
		String details = onEdt(new Callable<String>() {
			public String call() {
				String msg = errorPane.getErrorInfo().getDetailedErrorMessage();
				// The error window is disposed so it does not linger into later tests.
				SwingUtilities.getWindowAncestor(errorPane).dispose();
				return msg;
			}
		});
		assertTrue(details.contains("Syntax error"), details);
	}

	@Test
	void keywordsAreColoured() throws Exception {
		setText("SELECT NAME FROM T -- the names");
		// The document is styled as the text is set: offset 0 is S of SELECT and 12 is F of FROM,
		// both keyword coloured; 7 is N of NAME, not a keyword; 20 is the second dash of "--",
		// inside the comment, drawn gray.
		StyledDocument doc = (StyledDocument) editor.getDocument();
		Color keyword = StyleConstants.getForeground(doc.getStyle("keyword"));
		assertEquals(keyword, StyleConstants.getForeground(doc.getCharacterElement(0).getAttributes()));
		assertEquals(keyword, StyleConstants.getForeground(doc.getCharacterElement(12).getAttributes()));
		assertNotEquals(keyword, StyleConstants.getForeground(doc.getCharacterElement(7).getAttributes()));
		assertEquals(Color.gray, StyleConstants.getForeground(doc.getCharacterElement(20).getAttributes()));
	}

	/** Typed on after a keyword, the text keeps none of the keyword's styling. */
	@Test
	void typingPastAKeywordDropsItsStyle() throws Exception {
		String styles = onEdt(new Callable<String>() {
			public String call() {
				StyledDocument doc = (StyledDocument) editor.getDocument();
				Color keyword = StyleConstants.getForeground(doc.getStyle("keyword"));
				// a keyword that becomes a longer word (the caret moved back to its end, as a
				// click there does, takes the keyword's styling for what is typed next)
				editor.setText("");
				// replaceSelection inserts as typing does, unlike setText.
				editor.replaceSelection("SELECT");
				editor.setCaretPosition(0);
				// Moving the caret to 0 and then to 6, the end of SELECT, reproduces a click there
				// before typing.
				editor.setCaretPosition(6);
				editor.replaceSelection("S");
				// Reads the first character of "SELECTS": whether a background is defined and
				// whether it is bold.
				String word = doc.getCharacterElement(0).getAttributes().isDefined(StyleConstants.Background)
						+ "," + StyleConstants.isBold(doc.getCharacterElement(0).getAttributes());
				// a sign that no token matches, typed right after a keyword
				editor.setText("");
				editor.replaceSelection("SELECT");
				editor.setCaretPosition(0);
				editor.setCaretPosition(6);
				editor.replaceSelection("*");
				// The "*" at offset 6 must not have the keyword foreground; all three values are
				// expected false.
				return word + "," + keyword.equals(StyleConstants.getForeground(doc.getCharacterElement(6).getAttributes()));
			}
		});
		assertEquals("false,false,false", styles);
	}

	/** Ctrl+Space with the caret put at the end of a word: the choices open under that word. */
	@Test
	void completionChoicesOpenUnderTheWord() throws Exception {
		String[] places = onEdt(new Callable<String[]>() {
			public String[] call() throws Exception {
				editor.setText("SELECT ID, NAME\nFROM T WHERE SE");
				// The caret ends after "SE", the partial word to complete.
				editor.setCaretPosition(editor.getDocument().getLength());
				press(editor, KeyEvent.VK_SPACE);
				// While open, the completion popup is the first element of the menu selection
				// path.
				JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
				java.awt.Point at = SwingUtilities.convertPoint(popup, 0, 0, editor);
				popup.setVisible(false);
				// Expected corner: the caret moved left by the pixel width of "SE", the start of
				// the word, and one line height below the caret's top.
				java.awt.Rectangle caret = editor.modelToView2D(editor.getCaretPosition()).getBounds();
				java.awt.FontMetrics metrics = editor.getFontMetrics(editor.getFont());
				return new String[] { (caret.x - metrics.stringWidth("SE")) + "," + (caret.y + metrics.getHeight()), at.x + "," + at.y };
			}
		});
		assertEquals(places[0], places[1]);
	}

	/** Answers the file chooser that the button opens with the given file. */
	static void chooseFile(String buttonText, final File file) throws Exception {
		// The chooser is modal, so the button is clicked later and the chooser waited for;
		// flushEdt lets the file action finish before the caller reads the file.
		clickLater(button(panel, buttonText));
		final JFileChooser chooser = waitForDialog(JFileChooser.class);
		approve(chooser, file);
		flushEdt();
	}

	@Test
	void saveLoadAndSaveAsFiles() throws Exception {
		File first = dir.resolve("first.sql").toFile();
		File second = dir.resolve("second.sql").toFile();

		setText("SELECT ID FROM T");
		chooseFile("Save as...", first);
		// Save as writes the text as is, with no line break added.
		assertEquals("SELECT ID FROM T", new String(Files.readAllBytes(first.toPath())));

		setText("");
		chooseFile("Open", first);
		assertEquals("SELECT ID FROM T", editor.getText());

		setText("SELECT NAME FROM T");
		chooseFile("Save as...", second);
		setText("SELECT NAME FROM T WHERE ID = 2");
		onEdt(new Callable<Void>() {
			public Void call() {
				// Save opens no chooser and writes to the file of the last Save as, second.sql;
				// first.sql must keep its earlier text.
				button(panel, "Save").doClick();
				return null;
			}
		});
		assertEquals("SELECT NAME FROM T WHERE ID = 2", new String(Files.readAllBytes(second.toPath())));
		assertEquals("SELECT ID FROM T", new String(Files.readAllBytes(first.toPath())));
	}

	@Test
	void searchDialogFindsAWord() throws Exception {
		setText("SELECT NAME FROM T WHERE NAME = 'x'");
		clickLater(button(panel, "Find..."));
		final TextSearchPanel search = waitForDialog(TextSearchPanel.class);
		String found = onEdt(new Callable<String>() {
			public String call() {
				// Lower-case "where" finds "WHERE", so the search ignores case here; it starts at
				// offset 19, after "SELECT NAME FROM T ".
				search.setWhatToFind("where");
				button(search, "Find").doClick();
				JDialog dialog = (JDialog) SwingUtilities.getWindowAncestor(search);
				// A WINDOW_CLOSING event runs the dialog's close handling, after which Find...
				// must be enabled again.
				dialog.dispatchEvent(new java.awt.event.WindowEvent(dialog, java.awt.event.WindowEvent.WINDOW_CLOSING));
				return editor.getSelectionStart() + ":" + editor.getSelectedText();
			}
		});
		assertEquals("19:WHERE", found);
		assertTrue(button(panel, "Find...").isEnabled());
	}

	@Test
	void resultExportedToAFile() throws Exception {
		onEdt(new Callable<Void>() {
			public Void call() {
				// Selected again because runQueriesOnTheConnection clears the selection and test
				// order is not fixed.
				find(panel, LiveConnectionsComboBox.class).setSelectedItem(DB);
				return null;
			}
		});
		// Only IDs 1 and 2 pass ID < 3, giving rows k1, v1 and k2, v2.
		SQLResultPanel result = execute("SELECT 'k' || ID AS K, 'v' || ID AS V FROM T WHERE ID < 3 ORDER BY ID");
		final JTabbedPane tabs = tabs(result);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return tabs.getTabCount() == 1 && tabs.getTitleAt(0).endsWith("rows)");
			}
		});

		// right click on the result table, then "Export data to" / "File..."
		final JXTable table = find(tabs, JXTable.class);
		onEdt(new Callable<Void>() {
			public Void call() {
				// Releasing button 3 at (5, 5), flagged as a popup trigger, opens the table's
				// context menu.
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 1, true, MouseEvent.BUTTON3));
				JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
				// The popup's first component is the export menu; its item at index 1 is the file
				// export.
				final JMenu export = (JMenu) popup.getComponent(0);
				popup.setVisible(false);
				// Clicked later because it opens the exporter dialog, which is waited for outside
				// this task.
				clickLater(export.getItem(1));
				return null;
			}
		});

		final TableExporterPanel exporter = waitForDialog(TableExporterPanel.class);
		final File file = dir.resolve("export.txt").toFile();
		onEdt(new Callable<Void>() {
			public Void call() {
				find(exporter, FileChooserPanel.class).setSelectedFileName(file.getPath());
				button(exporter, "Export").doClick();
				return null;
			}
		});
		// A header line, then one line per row, values separated by a tab.
		assertEquals(Arrays.asList("K\tV", "k1\tv1", "k2\tv2"), Files.readAllLines(file.toPath()));
		// The exporter closes once the export is written.
		assertFalse(exporter.isShowing());
	}

	static void press(JTextPane pane, int key) {
		// Only a KEY_PRESSED event with Ctrl is sent, no KEY_TYPED, so only bindings on the
		// pressed key react.
		pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, key, KeyEvent.CHAR_UNDEFINED));
	}

	static SQLEditorPanel secondEditor() throws Exception {
		return onEdt(new Callable<SQLEditorPanel>() {
			public SQLEditorPanel call() {
				// Created on the event thread and never put in a window; its presence checks that
				// actions stay bound to their own editor.
				return new SQLEditorPanel();
			}
		});
	}

	@Test
	void shortcutActsOnItsOwnEditor() throws Exception {
		secondEditor();
		onEdt(() -> {
			// the look and feel installs the editor's UI again when it restyles it
			editor.updateUI();
			// After the reinstall, Ctrl+F must still open the search of this editor, not of the
			// newer second one.
			press(editor, KeyEvent.VK_F);
		});
		final TextSearchPanel search = waitForDialog(TextSearchPanel.class);
		onEdt(() -> {
			SwingUtilities.getWindowAncestor(search).dispose();
		});
		// Identity check: the search must be bound to this very text pane.
		assertTrue(editor == search.getTextComp(), "Ctrl+F opened the search of another editor");
	}

	@Test
	void saveWritesTheFileOfItsOwnEditor() throws Exception {
		File mine = dir.resolve("mine.sql").toFile();
		File other = dir.resolve("other.sql").toFile();
		setText("SELECT ID FROM T");
		chooseFile("Save as...", mine);

		final SQLEditorPanel second = secondEditor();
		// The second editor has no file yet, so its Save opens a chooser.
		second.getSqlDocumentEditorPanel().setSqlQuery("DELETE FROM SCRATCH");
		clickLater(button(second, "Save"));
		approve(waitForDialog(JFileChooser.class), other);
		flushEdt();
		// mine.sql keeps the first editor's text, and other.sql gets only the second editor's.
		assertEquals("SELECT ID FROM T", new String(Files.readAllBytes(mine.toPath())));
		assertEquals("DELETE FROM SCRATCH", new String(Files.readAllBytes(other.toPath())));
	}

	@Test
	void pasteReplacesTheSelection() throws Exception {
		String texts = onEdt(new Callable<String>() {
			public String call() {
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("XYZ"), null);
				editor.setText("select abc from t");
				// Offsets 7 to 10 select "abc".
				editor.select(7, 10);
				press(editor, KeyEvent.VK_V);
				String keyed = editor.getText();
				// selected from right to left, then the Paste button (the popup's Paste does the same)
				editor.setText("select abc from t");
				editor.setCaretPosition(10);
				// Caret at 10, then moved to 7, makes a backward selection of the same "abc"; both
				// pastes must give "select XYZ from t".
				editor.moveCaretPosition(7);
				button(panel, "Paste").doClick();
				return keyed + "|" + editor.getText();
			}
		});
		assertEquals("select XYZ from t|select XYZ from t", texts);
	}

	/** What a drag from one editor into another does: export, import, then exportDone with MOVE. */
	@Test
	void dragMoveRemovesTheTextFromItsSource() throws Exception {
		final JTextPane other = secondEditor().getSqlDocumentEditorPanel().getEditor();
		String texts = onEdt(new Callable<String>() {
			public String call() {
				editor.setText("select abc from t");
				editor.select(7, 10);
				SQLDocumentEditorTransfertHandler handler = (SQLDocumentEditorTransfertHandler) editor.getTransferHandler();
				Transferable data = handler.createTransferable(editor);
				other.getTransferHandler().importData(new TransferHandler.TransferSupport(other, data));
				// exportDone with MOVE removes the exported "abc" from the source, leaving two
				// spaces in "select  from t".
				handler.exportDone(editor, data, TransferHandler.MOVE);
				return editor.getText() + "|" + other.getText();
			}
		});
		assertEquals("select  from t|abc", texts);
	}
}
