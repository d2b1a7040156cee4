package org.pelsatia.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: finds components, runs code on the event thread, waits and answers the modal
 * dialogs of the code under test.
 */
public class GuiTestUtil {

	/** Makes a new temporary directory the user's home, where the program keeps its configuration. */
	public static Path tempHome(String prefix) throws IOException {
		Path home = Files.createTempDirectory(prefix);
		// This sets user.home for the whole JVM and never puts it back, so later tests in the same
		// run see the new home too.
		System.setProperty("user.home", home.toString());
		return home;
	}

	/**
	 * The first component of the type below root (root itself left out), depth first, that the test
	 * accepts; null if there is none.
	 */
	public static <T> T find(Container root, Class<T> type, Predicate<? super T> test) {
		for (Component comp : root.getComponents()) {
			if (type.isInstance(comp) && test.test(type.cast(comp))) {
				return type.cast(comp);
			}
			if (comp instanceof Container) {
				T found = find((Container) comp, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first component of the type below root (root itself left out), depth first; null if none. */
	public static <T> T find(Container root, Class<T> type) {
		return find(root, type, comp -> true);
	}

	/** All components of the type, c itself first, then those below it, depth first. */
	public static <T> List<T> findAll(Component c, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(c)) {
			found.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				found.addAll(findAll(child, type));
			}
		}
		return found;
	}

	/** The first button with the text below root; null if none. */
	public static AbstractButton button(Container root, String text) {
		// A button without text never matches. The text argument itself must not be null.
		return find(root, AbstractButton.class, comp -> text.equals(comp.getText()));
	}

	/** The first button of the type with the text below root; fails if there is none. */
	public static <T extends AbstractButton> T button(Container root, Class<T> type, String text) {
		T found = find(root, type, comp -> text.equals(comp.getText()));
		if (found == null) {
			throw new AssertionError("No button " + text);
		}
		return found;
	}

	/**
	 * Runs the call on the event thread and waits for it. An Exception thrown by the call, runtime
	 * ones included, is rethrown on the calling thread. An Error reaches the caller wrapped by
	 * invokeAndWait. This must not be called from the event thread, where invokeAndWait refuses to
	 * run.
	 */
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

	/** Code for the event thread that gives nothing back. */
	public interface EdtTask {
		void run() throws Exception;
	}

	public static void onEdt(final EdtTask task) throws Exception {
		onEdt(() -> {
			task.run();
			return null;
		});
	}

	/** Lets the event thread run what was put on its queue before. */
	public static void flushEdt() throws Exception {
		// The event queue runs in order, so once this empty task has run, everything queued before
		// it has run too.
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** Clicks the button on the event thread and waits for the click to be done. */
	public static void clickAndWait(final AbstractButton button) throws Exception {
		// Blocks until every listener of the click has returned. A button that opens a modal
		// dialog would block here until the dialog closes, which is what clickLater is for.
		SwingUtilities.invokeAndWait(() -> button.doClick());
	}

	/** Chooses the file in the file chooser, on the event thread, as the user does. */
	public static void approve(final JFileChooser chooser, final File file) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/** Clicks the button later on the event thread, for buttons that open a modal dialog. */
	public static void clickLater(final AbstractButton button) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	/** The first showing dialog holding a component of the type, null if none; looks once, without waiting. */
	public static JDialog showingDialogWith(Class<?> type) {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing() && !findAll(w, type).isEmpty()) {
				return (JDialog) w;
			}
		}
		return null;
	}

	/** Waits (5 s at most) for a showing dialog holding a component of the given type. */
	public static <T> T waitForDialog(final Class<T> type) throws Exception {
		// 100 tries 50 ms apart, about 5 s.
		for (int i = 0; i < 100; i++) {
			T found = onEdt(new Callable<T>() {
				public T call() {
					for (Window win : Window.getWindows()) {
						if (win instanceof JDialog && win.isShowing()) {
							// Only the content pane is searched, and only for its first component
							// of the type.
							T comp = find(((JDialog) win).getContentPane(), type);
							// an option pane already answered is closing
							if (comp instanceof JOptionPane && ((JOptionPane) comp).getValue() != JOptionPane.UNINITIALIZED_VALUE) {
								// Skipping it keeps two answers in a row from both going to the
								// same pane.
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
				// The input is set before the option, since choosing the option ends the dialog.
				// With null, the pane's input value stays as it is.
				if (input != null) {
					pane.setInputValue(input);
				}
				pane.setValue(option);
				// A null message gives "null" rather than failing.
				return String.valueOf(pane.getMessage());
			}
		});
	}

	/** Waits (10 s at most) for the condition, checked on the event thread. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// 200 tries 50 ms apart, about 10 s. A condition that gives null fails on unboxing.
		for (int i = 0; i < 200; i++) {
			if (onEdt(condition)) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("Condition not met in time");
	}

	/** Waits (20 s at most) for the condition, checked on the calling thread. */
	public static void waitFor(String what, BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// The condition is tried at least once, even if the deadline has already passed.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for " + what);
			}
			Thread.sleep(100);
		}
	}

	/** Waits (20 s at most) for a showing window holding a component of the type, and gives that component. */
	public static <T> T waitForShowing(String what, Class<T> type) throws Exception {
		AtomicReference<T> found = new AtomicReference<T>();
		waitFor(what, () -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && !findAll(w, type).isEmpty()) {
					// The first window in getWindows order wins. The search runs on the calling
					// thread, not the event thread.
					found.set(findAll(w, type).get(0));
					return true;
				}
			}
			return false;
		});
		return found.get();
	}
}
