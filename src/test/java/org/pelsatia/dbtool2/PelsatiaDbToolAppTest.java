/*
 * Runs the whole program through its main with the early access flag, then checks the ribbon
 * frame, the docking windows and the log view, and drives three application menu entries and the
 * exit action. A daemon thread, started before main, disposes every showing dialog about every 200
 * ms and records its title in the shared list. This keeps the modal start warnings, the readme and
 * the exit confirmation from blocking the test, and the assertions read their titles from that
 * list. waitForFrame polls until main's frame shows, and invokeMenuEntry runs an entry's listener
 * on the event thread.
 */
package org.pelsatia.dbtool2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.pelsatia.gui.GuiTestUtil.findAll;
import static org.pelsatia.gui.GuiTestUtil.tempHome;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import net.infonode.docking.View;

import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;
import org.pushingpixels.flamingo.api.ribbon.JRibbonFrame;
import org.pushingpixels.flamingo.api.ribbon.RibbonApplicationMenuEntryPrimary;

/**
 * Starts the program as its main does, with no configuration file, and uses the application menu.
 */
public class PelsatiaDbToolAppTest
{
	/** Titles of the dialogs that were shown and then closed by the test. */
	private final List<String> dialogs = new CopyOnWriteArrayList<>();

	@Test
	public void startsWithoutConfigurationAndServesTheApplicationMenu() throws Exception
	{
		// Called before main, so the program starts from the home prepared here, where the test
		// expects no configuration file.
		tempHome("dbtool-home");
		// Started before main so that dialogs shown while the program starts are closed as they
		// appear rather than waiting for a user.
		Thread closer = new Thread(this::closeDialogs);
		// Daemon status lets the JVM exit even though closeDialogs loops until it is interrupted.
		closer.setDaemon(true);
		closer.start();

		PelsatiaDbToolApp.main(new String[] { "--earlyAccess" });
		JRibbonFrame frame = waitForFrame();

		// Both warnings share this title, so the check proves only that at least one of them was
		// shown.
		assertTrue(dialogs.contains("Warning..."), "early access and missing configuration warnings: " + dialogs);
		assertEquals(3, frame.getRibbon().getTaskCount());
		assertEquals("Opened connections", PelsatiaDbToolApp.getExplorerTabWindow().getChildWindow(0).getTitle());
		assertEquals("SQL Editor", PelsatiaDbToolApp.getSQLEditorTabWindow().getChildWindow(0).getTitle());
		View log = PelsatiaDbToolApp.getLogView();
		// The log view is compared as an object, not by title, because it is the same View the
		// program hands out through getLogView.
		assertEquals(log, PelsatiaDbToolApp.getSystemTabWindow().getChildWindow(0));
		assertEquals("Connection pools", PelsatiaDbToolApp.getSystemTabWindow().getChildWindow(1).getTitle());
		// The first JEditorPane inside the log view is the one whose text receives the log lines.
		JEditorPane logText = findAll(log.getComponent(), JEditorPane.class).get(0);
		// Logged on the event thread and waited for, so the text checks below run after that
		// thread has handled the line.
		SwingUtilities.invokeAndWait(() -> Logger.getLogger("org.pelsatia.dbtool2").warn("a line of the program"));
		assertTrue(logText.getText().contains("WARN"), "the log view shows the program's log lines");
		assertTrue(logText.getText().contains("a line of the program"));

		// System... brings the system tabs back each time, from the window that holds them now
		for (int i = 0; i < 3; i++)
		{
			// Each of the three rounds first minimizes the window holding the system tabs, then
			// undocks it, so System... must restore it from two different states and from whatever
			// window holds it after the previous round.
			SwingUtilities.invokeAndWait(() -> log.getWindowParent().minimize());
			invokeMenuEntry(frame, "System...");
			assertFalse(log.isMinimized(), "restored " + i);
			SwingUtilities.invokeAndWait(() -> log.getWindowParent().undock(new Point(0, 0)));
			invokeMenuEntry(frame, "System...");
			assertFalse(log.isUndocked(), "docked " + i);
		}
		// After the rounds the log view and the connection pools view still share one window
		// parent, so the system tabs stayed together.
		assertEquals(log.getWindowParent(), PelsatiaDbToolApp.getConnectionsSystemView().getWindowParent());

		invokeMenuEntry(frame, "Readme...");
		assertTrue(dialogs.contains("Readme"));

		// Exit asks first; the closed confirmation leaves the program running
		SwingUtilities.invokeAndWait(() -> new ExitApplicationAction(frame).actionPerformed(null));
		// Disposing the confirmation without an answer counts as not confirming, so the frame must
		// still be displayable.
		assertTrue(dialogs.contains("Please confirm..."));
		assertTrue(frame.isDisplayable());
	}

	/**
	 * Scans the primary entries group by group and runs the first entry whose text matches
	 * exactly. Its main listener gets a null event on the event thread, and an AssertionError is
	 * thrown if no entry matches.
	 */
	private void invokeMenuEntry(JRibbonFrame frame, String text) throws Exception
	{
		for (List<RibbonApplicationMenuEntryPrimary> group : frame.getRibbon().getApplicationMenu().getPrimaryEntries())
		{
			for (RibbonApplicationMenuEntryPrimary entry : group)
			{
				if (text.equals(entry.getText()))
				{
					SwingUtilities.invokeAndWait(() -> entry.getMainActionListener().actionPerformed(null));
					return;
				}
			}
		}
		throw new AssertionError("no menu entry " + text);
	}

	/**
	 * Polls up to 300 times with 100 ms pauses, about 30 seconds, and returns the first
	 * JRibbonFrame that is showing, since main may return before its frame appears.
	 */
	private JRibbonFrame waitForFrame() throws InterruptedException
	{
		for (int i = 0; i < 300; i++)
		{
			for (Frame f : Frame.getFrames())
			{
				if (f instanceof JRibbonFrame && f.isShowing())
				{
					return (JRibbonFrame) f;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("the main frame did not show");
	}

	/**
	 * Because dispose is only queued on the event thread, a dialog can still be showing on the
	 * next pass and its title is then recorded twice. The contains checks are unaffected by such
	 * duplicates.
	 */
	private void closeDialogs()
	{
		while (true)
		{
			for (Window w : Window.getWindows())
			{
				if (w instanceof JDialog && w.isShowing())
				{
					dialogs.add(((JDialog) w).getTitle());
					SwingUtilities.invokeLater(w::dispose);
				}
			}
			try
			{
				Thread.sleep(200);
			}
			catch (InterruptedException e)
			{
				// An interrupt is the only way out of the loop.
				return;
			}
		}
	}
}
