package org.pelsatia.gui.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.pelsatia.gui.GuiTestUtil.button;
import static org.pelsatia.gui.GuiTestUtil.clickAndWait;
import static org.pelsatia.gui.GuiTestUtil.findAll;
import static org.pelsatia.gui.GuiTestUtil.showingDialogWith;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.log4j.Level;
import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.Test;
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
		while (!Level.WARN.equals(table.getValueAt(row, 0))) {
			row++;
		}
		Color oldForeground = (Color) table.getValueAt(row, 1);

		// background: the colour chooser gives the new colour
		JDialog chooser = edit(table, row, 2, JColorChooser.class);
		JColorChooser colorChooser = findAll(chooser, JColorChooser.class).get(0);
		SwingUtilities.invokeAndWait(() -> colorChooser.setColor(new Color(250, 240, 10)));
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

		SwingUtilities.invokeAndWait(() -> panel.applyLogConfiguration());
		LogLevelConfig warn = LogConfiguration.getInstance().getLogLevelConfig(Level.WARN);
		assertEquals(new Color(250, 240, 10), warn.getBackground());
		assertEquals(oldForeground, warn.getForeground());
		assertEquals(new Font("Serif", Font.ITALIC, 15), warn.getFont());
	}

	/** a click on the cell's editor opens its chooser dialog */
	private static JDialog edit(JXTable table, int row, int column, Class<?> content) throws Exception {
		SwingUtilities.invokeAndWait(() -> table.editCellAt(row, column));
		JButton button = (JButton) table.getEditorComponent();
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
		Thread.sleep(300);
	}
}
