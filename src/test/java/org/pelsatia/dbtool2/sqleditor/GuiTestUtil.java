package org.pelsatia.dbtool2.sqleditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: finds components, runs code on the event thread and answers the modal dialogs of
 * the code under test.
 */
public class GuiTestUtil {

	public static <T> T find(Container root, Class<T> type) {
		for (Component comp : root.getComponents()) {
			if (type.isInstance(comp)) {
				return type.cast(comp);
			}
			if (comp instanceof Container) {
				T found = find((Container) comp, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static AbstractButton button(Container root, String text) {
		for (Component comp : root.getComponents()) {
			if (comp instanceof AbstractButton && text.equals(((AbstractButton) comp).getText())) {
				return (AbstractButton) comp;
			}
			if (comp instanceof Container) {
				AbstractButton found = button((Container) comp, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static <T> T onEdt(final Callable<T> call) throws Exception {
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					result.set(call.call());
				} catch (Exception ex) {
					error.set(ex);
				}
			}
		});
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}

	/** Clicks the button later on the event thread, for buttons that open a modal dialog. */
	public static void clickLater(final AbstractButton button) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	/** Waits (5 s at most) for a showing dialog holding a component of the given type. */
	public static <T> T waitForDialog(final Class<T> type) throws Exception {
		for (int i = 0; i < 100; i++) {
			T found = onEdt(new Callable<T>() {
				public T call() {
					for (Window win : Window.getWindows()) {
						if (win instanceof JDialog && win.isShowing()) {
							T comp = find(((JDialog) win).getContentPane(), type);
							// an option pane already answered is closing
							if (comp instanceof JOptionPane && ((JOptionPane) comp).getValue() != JOptionPane.UNINITIALIZED_VALUE) {
								continue;
							}
							if (comp != null) {
								return comp;
							}
						}
					}
					return null;
				}
			});
			if (found != null) {
				return found;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No dialog with a " + type.getSimpleName());
	}

	/**
	 * Answers the next option pane: types the input (if not null) and chooses the option.
	 * @return the message of the option pane.
	 */
	public static String answer(final Object input, final Object option) throws Exception {
		final JOptionPane pane = waitForDialog(JOptionPane.class);
		return onEdt(new Callable<String>() {
			public String call() {
				if (input != null) {
					pane.setInputValue(input);
				}
				pane.setValue(option);
				return String.valueOf(pane.getMessage());
			}
		});
	}

	/** Waits (10 s at most) for the condition. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (onEdt(condition)) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("Condition not met in time");
	}
}
