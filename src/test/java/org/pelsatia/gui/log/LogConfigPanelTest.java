package org.pelsatia.gui.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.pelsatia.gui.GuiTestUtil.answer;
import static org.pelsatia.gui.GuiTestUtil.approve;
import static org.pelsatia.gui.GuiTestUtil.button;
import static org.pelsatia.gui.GuiTestUtil.clickAndWait;
import static org.pelsatia.gui.GuiTestUtil.clickLater;
import static org.pelsatia.gui.GuiTestUtil.findAll;
import static org.pelsatia.gui.GuiTestUtil.flushEdt;
import static org.pelsatia.gui.GuiTestUtil.onEdt;
import static org.pelsatia.gui.GuiTestUtil.showingDialogWith;
import static org.pelsatia.gui.GuiTestUtil.waitFor;
import static org.pelsatia.gui.GuiTestUtil.waitForDialog;
import static org.pelsatia.gui.GuiTestUtil.waitUntil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pelsatia.gui.font.FontChooserPanel;

/**
 * The colours and font of a log level, edited in the level table through the colour and font
 * cell editors, reach the log configuration when applied; a cancelled chooser keeps the value.
 */
class LogConfigPanelTest {

	@Test
	void levelColourAndFontAreEditedThroughTheCellEditors() throws Exception {
		LogConfigPanel panel = new LogConfigPanel();
		JXTable table = findAll(panel, JXTable.class).get(0);
		int row = 0;
		// There is no bound: without a WARN row, getValueAt fails past the last row.
		while (!Level.WARN.equals(table.getValueAt(row, 0))) {
			row++;
		}
		// Kept to check that the cancelled chooser below changes nothing.
		Color oldForeground = (Color) table.getValueAt(row, 1);

		// background: the colour chooser gives the new colour
		JDialog chooser = edit(table, row, 2, JColorChooser.class);
		JColorChooser colorChooser = findAll(chooser, JColorChooser.class).get(0);
		SwingUtilities.invokeAndWait(() -> colorChooser.setColor(new Color(250, 240, 10)));
		// The button text comes from UIManager so it matches the chooser in any locale.
		click(chooser, UIManager.getString("ColorChooser.okText"));

		// foreground: a cancelled chooser keeps the colour
		chooser = edit(table, row, 1, JColorChooser.class);
		JColorChooser cancelled = findAll(chooser, JColorChooser.class).get(0);
		SwingUtilities.invokeAndWait(() -> cancelled.setColor(Color.RED));
		click(chooser, UIManager.getString("ColorChooser.cancelText"));

		// font: the font chooser gives the new font
		JDialog fontDialog = edit(table, row, 3, FontChooserPanel.class);
		FontChooserPanel fontChooser = findAll(fontDialog, FontChooserPanel.class).get(0);
		SwingUtilities.invokeAndWait(() -> fontChooser.setCurrentFont(new Font("Serif", Font.ITALIC, 15)));
		click(fontDialog, "OK");

		// The edits reach the log configuration only when applied. LogConfiguration.getInstance()
		// is shared by all tests in the JVM.
		SwingUtilities.invokeAndWait(() -> panel.applyLogConfiguration());
		LogLevelConfig warn = LogConfiguration.getInstance().getLogLevelConfig(Level.WARN);
		assertEquals(new Color(250, 240, 10), warn.getBackground());
		assertEquals(oldForeground, warn.getForeground());
		assertEquals(new Font("Serif", Font.ITALIC, 15), warn.getFont());
	}

	/** A click on the Level header sorts the levels by name. */
	@Test
	void levelColumnSorts() throws Exception {
		LogConfigPanel panel = new LogConfigPanel();
		JXTable table = findAll(panel, JXTable.class).get(0);
		// The first toggle sorts ascending by name, so DEBUG and ERROR lead and WARN is fifth.
		SwingUtilities.invokeAndWait(() -> table.toggleSortOrder(0));
		assertEquals(Level.DEBUG, table.getValueAt(0, 0));
		assertEquals(Level.ERROR, table.getValueAt(1, 0));
		assertEquals(Level.WARN, table.getValueAt(4, 0));
	}

	/**
	 * Export writes the settings to a file that Import shows again after a change; a text file is
	 * refused with an error and changes nothing; Apply with WARN keeps DEBUG and INFO out of the log.
	 */
	@Test
	void exportImportAndApply(@TempDir Path dir) throws Exception {
		LogConfigPanel panel = new LogConfigPanel();
		JComboBox<?> level = findAll(panel, JComboBox.class).get(0);
		Object exported = level.getSelectedItem();
		File file = dir.resolve("log.xml").toFile();
		choose(panel, "Export", file);
		// Export may finish after the chooser closes, so the test waits for a non-empty file.
		waitFor("the exported file", () -> file.length() > 0);

		// Switching to WARN first makes it visible when the import restores the exported level.
		// That restore lands later, hence waitUntil.
		SwingUtilities.invokeAndWait(() -> level.setSelectedItem(Level.WARN));
		choose(panel, "Import", file);
		waitUntil(() -> exported.equals(level.getSelectedItem()));
		// The level table still has its five rows after the import.
		assertEquals(5, findAll(panel, JXTable.class).get(0).getRowCount());

		File text = dir.resolve("notes.txt").toFile();
		Files.writeString(text.toPath(), "not a log configuration");
		// WARN again, so a refused import can be seen leaving the box as it is.
		SwingUtilities.invokeAndWait(() -> level.setSelectedItem(Level.WARN));
		choose(panel, "Import", text);
		// The error message names the refused file.
		assertTrue(answer(null, JOptionPane.OK_OPTION).contains("notes.txt"));
		assertEquals(Level.WARN, level.getSelectedItem());
		// The configuration keeps the exported level, since changing the box alone does not apply
		// it.
		assertEquals(exported, LogConfiguration.getInstance().getLogLevel());

		// the log view as the program joins it, at the default DEBUG level
		SwingAppenderPanel logPanel = new SwingAppenderPanel();
		logPanel.setLayout(new PatternLayout("%p %m%n"));
		Logger logger = Logger.getLogger("org.pelsatia");
		// The logger passes everything from DEBUG up, so only the level Apply takes from the box,
		// still WARN, can drop the debug and info lines.
		logger.setLevel(Level.DEBUG);
		logger.addAppender(logPanel.getSwingAppender());
		clickAndWait(button(panel, JButton.class, "Apply"));
		// Logged on the event thread so the pane is up to date when it is read right after.
		SwingUtilities.invokeAndWait(() -> {
			logger.debug("a debug line");
			logger.info("an info line");
			logger.warn("a warn line");
		});
		assertEquals("WARN a warn line", findAll(logPanel, JEditorPane.class).get(0).getText().trim());
	}

	/**
	 * A worker thread's messages, TRACE too though it has no configured style, reach the log
	 * pane on the event thread; a right press opens the pane's Copy/Clear/Save menu.
	 */
	@Test
	void logPaneTakesWorkerMessagesAndOpensItsMenuOnThePress() throws Exception {
		SwingAppenderPanel logPanel = new SwingAppenderPanel();
		logPanel.setLayout(new PatternLayout("%p %m%n"));
		JEditorPane pane = findAll(logPanel, JEditorPane.class).get(0);
		List<String> offEdt = new CopyOnWriteArrayList<>();
		pane.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { check(); }
			public void removeUpdate(DocumentEvent e) { check(); }
			public void changedUpdate(DocumentEvent e) { check(); }
			void check() {
				if (!SwingUtilities.isEventDispatchThread()) {
					offEdt.add(Thread.currentThread().getName());
				}
			}
		});
		Logger logger = Logger.getLogger("org.pelsatia.worker");
		// TRACE lets the trace line through the logger even though no style is configured for it.
		logger.setLevel(Level.TRACE);
		logger.addAppender(logPanel.getSwingAppender());
		AtomicReference<Throwable> failure = new AtomicReference<>();
		Thread worker = new Thread(() -> {
			logger.info("an info line");
			logger.trace("a trace line");
		});
		// An exception on the worker would otherwise only be printed. Recording it lets the test
		// fail on it.
		worker.setUncaughtExceptionHandler((t, e) -> failure.set(e));
		worker.start();
		worker.join();
		// join waits for the worker, and the flush then runs the pane updates the worker queued on
		// the event thread.
		flushEdt();
		assertNull(failure.get());
		assertEquals("INFO an info line\nTRACE a trace line", pane.getText().trim());
		assertTrue(offEdt.isEmpty(), "log pane changed on " + offEdt);

		JFrame frame = new JFrame();
		try {
			SwingUtilities.invokeAndWait(() -> {
				frame.getContentPane().add(logPanel);
				frame.setSize(300, 200);
				frame.setVisible(true);
			});
			// as under X11: the press is the popup trigger, the release and the click are not
			SwingUtilities.invokeAndWait(() -> {
				long now = System.currentTimeMillis();
				// Only the press carries popupTrigger true.
				pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, now, 0, 10, 10, 1, true, MouseEvent.BUTTON3));
				pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_RELEASED, now, 0, 10, 10, 1, false, MouseEvent.BUTTON3));
				pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, now, 0, 10, 10, 1, false, MouseEvent.BUTTON3));
			});
			// The menu may be shown in a window of its own, so every window is searched.
			assertTrue(onEdt(() -> Arrays.stream(Window.getWindows()).flatMap(w -> findAll(w, JPopupMenu.class).stream())
					.anyMatch(menu -> menu.isShowing() && "Copy".equals(((JMenuItem) menu.getComponent(0)).getText()))));
		} finally {
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}

	/** clicks the button and chooses the file in the file chooser it opens */
	private static void choose(LogConfigPanel panel, String text, File file) throws Exception {
		clickLater(button(panel, JButton.class, text));
		approve(waitForDialog(JFileChooser.class), file);
	}

	/** a click on the cell's editor opens its chooser dialog */
	private static JDialog edit(JXTable table, int row, int column, Class<?> content) throws Exception {
		// The cell's editor is a button that opens the chooser.
		SwingUtilities.invokeAndWait(() -> table.editCellAt(row, column));
		JButton button = (JButton) table.getEditorComponent();
		// The chooser dialog is modal, so the click is queued. The dialog is then polled for up to
		// 100 × 100 ms, about 10 s.
		SwingUtilities.invokeLater(() -> button.doClick());
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			JDialog dialog = showingDialogWith(content);
			if (dialog != null) {
				return dialog;
			}
		}
		throw new AssertionError("no chooser");
	}

	private static void click(Container c, String text) throws Exception {
		clickAndWait(button(c, JButton.class, text));
		// Gives the dialog time to close and the editor time to stop before the next step.
		Thread.sleep(300);
	}
}
