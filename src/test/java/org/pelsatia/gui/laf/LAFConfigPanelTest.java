/*
 * Tests LAFConfigPanel. The auto-detect links must fill the look-and-feel and theme combo boxes
 * from the class path, and any change made to the combo models off the event thread is recorded as
 * a failure. The chosen entries must come back through getLAFConfiguration. The Test button, used
 * on the JGoodies Windows look and feel, must show a JXErrorPane holding an
 * UnsupportedLookAndFeelException. The assertions depend on the Synthetica and JGoodies look and
 * feels being on the test class path.
 */
package org.pelsatia.gui.laf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.pelsatia.gui.GuiTestUtil.button;
import static org.pelsatia.gui.GuiTestUtil.clickLater;
import static org.pelsatia.gui.GuiTestUtil.findAll;
import static org.pelsatia.gui.GuiTestUtil.waitForDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.JXHyperlink;
import org.junit.jupiter.api.Test;

import com.jgoodies.looks.plastic.theme.SkyBlue;

class LAFConfigPanelTest {

	/**
	 * Auto-detect lists the look and feels and the Plastic themes of the class path, filling the
	 * combo boxes on the event thread; the chosen theme is the one main installs.
	 */
	@Test
	void autoDetectFindsLookAndFeelsAndThemes() throws Exception {
		LAFConfigPanel panel = new LAFConfigPanel();
		// The test takes the first combo box found as the look-and-feel list and the second as the
		// theme list.
		List<JComboBox> combos = findAll(panel, JComboBox.class);
		// A thread-safe list is used because the listeners can be called on whatever thread
		// changes the model.
		List<String> offEdt = new CopyOnWriteArrayList<>();
		for (JComboBox<?> combo : combos) {
			combo.getModel().addListDataListener(new ListDataListener() {
				public void intervalAdded(ListDataEvent e) { check(e); }
				public void intervalRemoved(ListDataEvent e) { check(e); }
				public void contentsChanged(ListDataEvent e) { check(e); }
				void check(ListDataEvent e) {
					// Stores the name of each thread other than the event thread that changes a
					// model.
					if (!SwingUtilities.isEventDispatchThread()) {
						offEdt.add(Thread.currentThread().getName());
					}
				}
			});
		}
		List<String> lafs = detect(panel, "Auto detect Look and Feels !", combos.get(0));
		assertTrue(lafs.contains("de.javasoft.plaf.synthetica.SyntheticaBlueMoonLookAndFeel"), lafs.toString());
		assertTrue(lafs.contains("de.javasoft.plaf.synthetica.SyntheticaWhiteVisionLookAndFeel"), lafs.toString());
		assertTrue(lafs.contains("com.jgoodies.looks.plastic.PlasticXPLookAndFeel"), lafs.toString());
		List<String> themes = detect(panel, "Auto detect themes !", combos.get(1));
		assertTrue(themes.contains(SkyBlue.class.getName()), themes.toString());
		assertTrue(offEdt.isEmpty(), "combo boxes changed on " + offEdt);

		// Selections are set on the event thread, as a user's choice would be.
		SwingUtilities.invokeAndWait(() -> {
			combos.get(0).setSelectedItem("com.jgoodies.looks.plastic.PlasticXPLookAndFeel");
			combos.get(1).setSelectedItem(SkyBlue.class.getName());
		});
		LAFConfiguration cfg = panel.getLAFConfiguration();
		assertEquals("com.jgoodies.looks.plastic.PlasticXPLookAndFeel", cfg.getLafClassName());
		// The theme name stored in the configuration must resolve back to a SkyBlue instance.
		assertEquals(SkyBlue.class, cfg.getThemeFromName(cfg.getLafThemeName()).getClass());
		// main keeps the current theme when the name is unknown
		assertNull(cfg.getThemeFromName("no.such.Theme"));
	}

	/**
	 * The Windows look and feel that auto-detect finds off Windows too is refused by the Test
	 * button with the panel's error dialog.
	 */
	@Test
	void testingTheWindowsLookAndFeelShowsTheError() throws Exception {
		LAFConfigPanel panel = new LAFConfigPanel();
		LAFConfiguration cfg = new LAFConfiguration();
		cfg.setLafClassName("com.jgoodies.looks.windows.WindowsLookAndFeel");
		// Shows the configuration on the event thread before Test is pressed.
		SwingUtilities.invokeAndWait(() -> panel.showLAFConfiguration(cfg));
		// clickLater, because the error dialog is modal. waitForDialog then polls for at most 5 s.
		clickLater(button(panel, JButton.class, "Test"));
		JXErrorPane errorPane = waitForDialog(JXErrorPane.class);
		assertTrue(errorPane.getErrorInfo().getErrorException() instanceof UnsupportedLookAndFeelException);
		// Closes the error dialog's window so that no modal dialog stays open after the test.
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(errorPane).dispose());
	}

	/**
	 * Clicks the link whose text matches and waits for the search to end. It then returns the
	 * combo box's items in order, and fails if no link has that text.
	 */
	private static List<String> detect(LAFConfigPanel panel, String link, JComboBox<?> combo) throws Exception {
		for (JXHyperlink hyperlink : findAll(panel, JXHyperlink.class)) {
			if (link.equals(hyperlink.getText())) {
				SwingUtilities.invokeAndWait(() -> hyperlink.doClick());
				// the search runs on its own thread and gives the link its text back when done
				Thread.sleep(200);
				// The search counts as done once the link shows its own text and is enabled. After
				// 600 checks of 100 ms (about 60 s) the items are read anyway.
				for (int i = 0; i < 600 && !(link.equals(hyperlink.getText()) && hyperlink.isEnabled()); i++) {
					Thread.sleep(100);
				}
				List<String> items = new ArrayList<>();
				for (int i = 0; i < combo.getItemCount(); i++) {
					items.add((String) combo.getItemAt(i));
				}
				return items;
			}
		}
		throw new AssertionError("no link " + link);
	}
}
