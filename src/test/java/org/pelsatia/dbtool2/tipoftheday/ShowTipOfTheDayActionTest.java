/*
 * Checks the tip-of-the-day support: the tips model must read at least five tips from its file,
 * none empty and none the "Error" tip, and the action must open a JXTipOfTheDay dialog showing as
 * many tips as a fresh model holds.
 */
package org.pelsatia.dbtool2.tipoftheday;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.pelsatia.gui.GuiTestUtil.find;
import static org.pelsatia.gui.GuiTestUtil.showingDialogWith;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTipOfTheDay;
import org.junit.jupiter.api.Test;

class ShowTipOfTheDayActionTest {

	@Test
	void tipsFileGivesTheTips() {
		DbToolTipOfTheDayModel model = new DbToolTipOfTheDayModel();
		assertTrue(model.getTipCount() >= 5, "tips read: " + model.getTipCount());
		for (int i = 0; i < model.getTipCount(); i++) {
			// the model adds a single "Error" tip when the file cannot be read
			assertFalse("Error".equals(model.getTipAt(i).getTipName()));
			assertFalse(((String) model.getTipAt(i).getTip()).isEmpty());
		}
	}

	/**
	 * As the frame does at start: the action is called with a null event, and opens the tip
	 * dialog over the frame.
	 */
	@Test
	void actionOpensTheTipDialog() throws Exception {
		JFrame frame = new JFrame();
		ShowTipOfTheDayAction action = new ShowTipOfTheDayAction(frame);
		// Queued on the event thread so this thread can go on to poll for the dialog.
		SwingUtilities.invokeLater(() -> action.actionPerformed(null));

		JDialog dialog = null;
		// Polls every 100 ms, up to 100 times, about 10 seconds in all.
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(100);
			dialog = showingDialogWith(JXTipOfTheDay.class);
		}
		assertNotNull(dialog, "tip dialog not shown");
		JXTipOfTheDay totd = find(dialog, JXTipOfTheDay.class);
		DbToolTipOfTheDayModel model = new DbToolTipOfTheDayModel();
		// A fresh model gives the expected count, so the dialog shows the full file.
		assertEquals(model.getTipCount(), totd.getModel().getTipCount());
		String shown = (String) totd.getModel().getTipAt(totd.getCurrentTip()).getTip();
		assertFalse(shown.isEmpty());

		final JDialog toClose = dialog;
		SwingUtilities.invokeAndWait(() -> toClose.dispose());
		frame.dispose();
	}
}
