package org.pelsatia.dbtool2.config;

import static org.pelsatia.gui.GuiTestUtil.find;

import java.awt.Window;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: answers every JOptionPane dialog that shows up (with the given option) and records
 * its message, so that modal messages of the code under test do not block the tests.
 */
public class OptionPaneCloser extends Thread {

	public final List<String> messages = new CopyOnWriteArrayList<String>();
	private final Object answer;
	private volatile boolean stopped = false;

	public OptionPaneCloser(Object answer) {
		super("OptionPaneCloser");
		this.answer = answer;
		setDaemon(true);
		// The closer starts itself. As a daemon thread, one that is never closed does not keep the
		// JVM alive.
		start();
	}

	@Override
	public void run() {
		while (!stopped) {
			try {
				// The windows are scanned and the panes are answered on the event thread.
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						for (Window win : Window.getWindows()) {
							if (win instanceof JDialog && win.isShowing()) {
								JOptionPane pane = find(((JDialog) win).getContentPane(), JOptionPane.class);
								// Only panes without a value yet are answered, so a pane that was
								// answered but is still showing is not recorded twice.
								if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
									messages.add(String.valueOf(pane.getMessage()));
									pane.setValue(answer);
								}
							}
						}
					}
				});
				Thread.sleep(50);
			} catch (Exception ex) {
				// Any exception, an interrupt included, ends the thread silently.
				return;
			}
		}
	}

	/** The message of the last option pane answered, null if none yet. */
	public String lastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public void close() {
		// The thread is not joined; it ends after its current pass.
		stopped = true;
	}
}
