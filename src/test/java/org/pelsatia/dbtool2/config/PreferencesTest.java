/*
 * Checks the preference cycle through the dialogs the program opens. openPreferences shows the
 * preferences dialog through its action, keeps its ConfigurationPanel and disposes the dialog,
 * after which the panel is still edited and its buttons clicked directly. Apply writes the
 * configuration file in the temporary home, and load replaces the configuration singleton, which
 * the test proves by identity. Export and import go through a JFileChooser that chooseFile
 * answers, and their message boxes are closed by closeMessage. Each wait for a dialog polls for up
 * to 20 seconds.
 */
package org.pelsatia.dbtool2.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.pelsatia.gui.GuiTestUtil.approve;
import static org.pelsatia.gui.GuiTestUtil.findAll;
import static org.pelsatia.gui.GuiTestUtil.showingDialogWith;
import static org.pelsatia.gui.GuiTestUtil.tempHome;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.pelsatia.dbtool2.PelsatiaDbToolApp;
import org.pelsatia.gui.log.LogConfigPanel;
import org.pelsatia.gui.log.LogConfiguration;
import org.pelsatia.gui.table.ZebraConfig;
import org.pelsatia.gui.table.ZebraConfigPanel;

/**
 * Preferences as the program handles them: edited in the dialog of "Application setup", saved
 * by Apply into ~/hironicodbtool/config.xml, reloaded at start, exported and imported.
 */
class PreferencesTest {

	/**
	 * Temporary home shared by the tests, also used as the folder for the exported and
	 * non-configuration files.
	 */
	private static File home;
	private static JFrame frame;

	@BeforeAll
	static void setUp() throws Exception {
		home = tempHome("prefs-home").toFile();
		// main creates the log layout before the frame builds the log view
		Field layout = PelsatiaDbToolApp.class.getDeclaredField("layout");
		layout.setAccessible(true);
		// Set on the static field, with null as the target, because no main runs in this test;
		// "%m%n" prints only the message and a line end.
		layout.set(null, new PatternLayout("%m%n"));
		frame = new JFrame();
	}

	@AfterAll
	static void tearDown() {
		frame.dispose();
	}

	@Test
	void preferencesAreSavedReloadedExportedAndImported() throws Exception {
		// change level, INFO colour and font, zebra colour in the dialog and apply
		ConfigurationPanel panel = openPreferences();
		// One colour is used both for the INFO background and for the zebra colour; assertSaved
		// expects it in both places.
		change(panel, Level.WARN, new Color(10, 20, 30), new Font("Serif", Font.BOLD, 16));
		click(panel, "Apply");

		File configFile = new File(DbToolConfiguration.CONFIG_DIR, DbToolConfiguration.CONFIG_FILENAME);
		// Only the log level tag is checked in the raw file; the rest is checked through the
		// reloaded objects.
		String xml = new String(Files.readAllBytes(configFile.toPath()));
		assertTrue(xml.contains("<LOG_LEVEL>WARN</LOG_LEVEL>"), xml);

		// restart: the configuration is read again from its file
		DbToolConfiguration before = DbToolConfiguration.getInstance();
		// load on the old instance replaces the singleton, so the next getInstance returns a new
		// object read from the file.
		before.load();
		DbToolConfiguration config = DbToolConfiguration.getInstance();
		assertNotSame(before, config);
		assertSaved(config, Level.WARN, new Color(10, 20, 30), new Font("Serif", Font.BOLD, 16));
		// the log view reads the shared log configuration: it holds what was read
		assertSame(LogConfiguration.getInstance(), config.getLogConfiguration());

		// export to a file the user picks
		File exported = new File(home, "exported.xml");
		// The action is started later, and its chooser is answered with the export file; the
		// success message is then closed.
		runWithFile(new ExportPreferencesAction(frame), exported);
		assertEquals("Configuration saved.", closeMessage());

		// change again, then import the exported file
		panel = openPreferences();
		// Different values, so the import below must bring back the first set.
		change(panel, Level.ERROR, new Color(200, 100, 50), new Font("Monospaced", Font.ITALIC, 11));
		click(panel, "Apply");
		// Apply takes effect in the singleton at once.
		assertEquals(Level.ERROR, DbToolConfiguration.getInstance().getLogConfiguration().getLogLevel());

		// import from the Import button of the preferences dialog
		JButton importButton = button(panel, "Import");
		// Clicked later on the event thread because the file chooser it opens would block this
		// thread.
		SwingUtilities.invokeLater(() -> importButton.doClick());
		chooseFile(exported);
		assertEquals("Preferences are loaded sucessfully !", closeMessage());
		// The imported values are those of the first Apply, which were exported.
		assertSaved(DbToolConfiguration.getInstance(), Level.WARN, new Color(10, 20, 30), new Font("Serif", Font.BOLD, 16));

		// the dialog shows the imported preferences at once
		Thread.sleep(500);
		assertEquals(Level.WARN, levelCombo(panel).getSelectedItem());
		assertEquals(new Color(10, 20, 30), findAll(panel, ZebraConfigPanel.class).get(0).getZebraConfig().getZebraColor());
	}

	@Test
	void importingAFileThatIsNotAConfigurationShowsTheError() throws Exception {
		File notConfig = new File(home, "notes.txt");
		// Plain text, so the import cannot read it as a configuration.
		Files.write(notConfig.toPath(), "just some notes\n".getBytes());
		// Kept to show that a failed import leaves the same singleton in place.
		DbToolConfiguration config = DbToolConfiguration.getInstance();

		runWithFile(new ImportPreferencesAction(frame), notConfig);
		JDialog dialog = waitDialog(JXErrorPane.class);
		JXErrorPane errorPane = findAll(dialog, JXErrorPane.class).get(0);
		assertEquals("Import failure", errorPane.getErrorInfo().getTitle());
		// The message names the file by its name, not its full path.
		assertEquals("Cannot load preferences from file:\nnotes.txt", errorPane.getErrorInfo().getBasicErrorMessage());
		SwingUtilities.invokeAndWait(() -> dialog.dispose());

		assertSame(config, DbToolConfiguration.getInstance());
	}

	/**
	 * main tells a missing configuration file from a broken one by the exception.
	 */
	@Test
	void missingConfigurationFileIsNotFound() {
		// The exception type is what lets a missing file be told from a broken one.
		assertThrows(FileNotFoundException.class,
				() -> DbToolConfiguration.getInstance().load(new File(home, "none.xml")));
	}

	/**
	 * As the ribbon button does: the action fills the panel from the configuration and shows the
	 * modal dialog, which is hidden again once the panel is read.
	 */
	private static ConfigurationPanel openPreferences() throws Exception {
		// Started later because the dialog is modal; the panel stays usable after its dialog is
		// disposed.
		OpenPreferencesDialogAction action = new OpenPreferencesDialogAction(frame);
		SwingUtilities.invokeLater(() -> action.actionPerformed(null));
		JDialog dialog = waitDialog(ConfigurationPanel.class);
		ConfigurationPanel panel = findAll(dialog, ConfigurationPanel.class).get(0);
		SwingUtilities.invokeAndWait(() -> dialog.dispose());
		return panel;
	}

	private static JComboBox<?> levelCombo(ConfigurationPanel panel) {
		// The first combo box of the first LogConfigPanel holds the log level.
		return findAll(findAll(panel, LogConfigPanel.class).get(0), JComboBox.class).get(0);
	}

	/**
	 * All changes run in one invokeAndWait on the event thread. Only the INFO row is edited,
	 * column 2 taking the colour and column 3 the font, and the zebra colour is pushed through
	 * showZebraConfig so the panel holds it when Apply reads it.
	 */
	private static void change(ConfigurationPanel panel, Level level, Color color, Font font) throws Exception {
		LogConfigPanel logPanel = findAll(panel, LogConfigPanel.class).get(0);
		JXTable table = findAll(logPanel, JXTable.class).get(0);
		ZebraConfig zebra = new ZebraConfig();
		zebra.setZebraColor(color);
		SwingUtilities.invokeAndWait(() -> {
			levelCombo(panel).setSelectedItem(level);
			for (int row = 0; row < table.getRowCount(); row++) {
				if (Level.INFO.equals(table.getValueAt(row, 0))) {
					table.setValueAt(color, row, 2);
					table.setValueAt(font, row, 3);
				}
			}
			findAll(panel, ZebraConfigPanel.class).get(0).showZebraConfig(zebra);
		});
	}

	private static void assertSaved(DbToolConfiguration config, Level level, Color color, Font font) {
		assertEquals(level, config.getLogConfiguration().getLogLevel());
		assertEquals(color, config.getLogConfiguration().getLogLevelConfig(Level.INFO).getBackground());
		assertEquals(font, config.getLogConfiguration().getLogLevelConfig(Level.INFO).getFont());
		assertEquals(color, config.getSqlResultConfig().getZebraConfig().getZebraColor());
	}

	/** the command button of the configuration panel itself (the log tab has its own Apply) */
	private static JButton button(ConfigurationPanel panel, String text) {
		// The log tab has its own buttons with the same text; the grandparent check keeps only
		// buttons sitting in a container placed directly in the panel.
		for (JButton button : findAll(panel, JButton.class)) {
			if (text.equals(button.getText()) && button.getParent().getParent() == panel) {
				return button;
			}
		}
		throw new AssertionError("no button " + text);
	}

	private static void click(ConfigurationPanel panel, String text) throws Exception {
		JButton button = button(panel, text);
		// invokeAndWait returns only after the click's handling has run on the event thread.
		SwingUtilities.invokeAndWait(() -> button.doClick());
	}

	private static void runWithFile(javax.swing.Action action, File file) throws Exception {
		SwingUtilities.invokeLater(() -> action.actionPerformed(null));
		chooseFile(file);
	}

	private static void chooseFile(File file) throws Exception {
		JDialog dialog = waitDialog(JFileChooser.class);
		JFileChooser chooser = findAll(dialog, JFileChooser.class).get(0);
		approve(chooser, file);
	}

	private static String closeMessage() throws Exception {
		// Setting OK_OPTION ends the pane, and its message is read afterwards.
		JDialog dialog = waitDialog(JOptionPane.class);
		JOptionPane pane = findAll(dialog, JOptionPane.class).get(0);
		SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
		return String.valueOf(pane.getMessage());
	}

	private static JDialog waitDialog(Class<?> content) throws Exception {
		// Up to 200 polls with 100 ms pauses, about 20 seconds.
		for (int i = 0; i < 200; i++) {
			JDialog dialog = showingDialogWith(content);
			if (dialog != null) {
				return dialog;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog with " + content.getSimpleName());
	}
}
