/*
 * Tests TextSearchPanel's backward search, its search in the selected text and its replace-all on
 * a JTextArea. Every step runs on the event thread through onEdt. build makes a new text area and
 * a new panel before each test, so no selection, option or search text carries over from one test
 * to the next.
 */
package org.pelsatia.gui.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.pelsatia.gui.GuiTestUtil.button;
import static org.pelsatia.gui.GuiTestUtil.findAll;
import static org.pelsatia.gui.GuiTestUtil.onEdt;

import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JTextArea;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The search panel of the Find dialog, on a text component. */
public class TextSearchPanelTest {

	/**
	 * Both fields are set in build and used only inside onEdt calls.
	 */
	JTextArea text;
	TextSearchPanel search;

	@BeforeEach
	void build() throws Exception {
		onEdt(() -> {
			text = new JTextArea();
			search = new TextSearchPanel(text);
		});
	}

	/** Searches backward, as the Find button does, and gives the selection. */
	String findBackward(int selectionStart, int selectionEnd) throws Exception {
		// Must run on the event thread. The result is "start:selected text", and "null" stands in
		// for the text when nothing is selected.
		text.select(selectionStart, selectionEnd);
		button(search, "Backward").setSelected(true);
		search.findText();
		return text.getSelectionStart() + ":" + text.getSelectedText();
	}

	@Test
	void findBackwardFindsTheMatchBeforeTheCaretOrMatch() throws Exception {
		String found = onEdt(new Callable<String>() {
			public String call() throws Exception {
				search.setWhatToFind("foo");
				text.setText("select foo");
				// With the caret at the end of "select foo", the search goes back to the foo at 7.
				String atCaret = findBackward(10, 10);
				text.setText("foofoo");
				// The second foo (3 to 6) is selected, so the backward search finds the foo at 0.
				String beforeMatch = findBackward(3, 6);
				text.setText("aaa bbb foo");
				button(search, "Selected text").setSelected(true);
				// Only "bbb foo" (4 to 11) is searched, and the foo at 8 is found.
				return atCaret + " " + beforeMatch + " " + findBackward(4, 11);
			}
		});
		assertEquals("7:foo 0:foo 8:foo", found);
	}

	/** "Selected text" with nothing selected finds nothing, forward and backward. */
	@Test
	void findInAnEmptySelectionFindsNothing() throws Exception {
		String found = onEdt(new Callable<String>() {
			public String call() throws Exception {
				search.setWhatToFind("foo");
				text.setText("foo foo");
				// Caret at 4 with no selection: forward search returns false, and backward leaves
				// the caret at 4 with no selected text, giving "4:null".
				text.select(4, 4);
				button(search, "Selected text").setSelected(true);
				boolean forward = search.findText();
				return forward + " " + findBackward(4, 4);
			}
		});
		assertEquals("false 4:null", found);
	}

	String replaceAll(String all, String what, String with) throws Exception {
		text.setText(all);
		search.setWhatToFind(what);
		// The second combo box is taken as the replacement text.
		findAll(search, JComboBox.class).get(1).setSelectedItem(with);
		search.replaceAll();
		return text.getText();
	}

	@Test
	void replaceAllReplacesTheLiteralTextInAnyCase() throws Exception {
		String replaced = onEdt(new Callable<String>() {
			public String call() throws Exception {
				// The "." and "(*)" are matched literally, so "txid" stays. "$1" is inserted as
				// written, and "FROM" matches "from" regardless of case and is replaced in lower
				// case.
				return replaceAll("select t.id, txid from t", "t.id", "t.key") + " | "
						+ replaceAll("select count(*) from t", "count(*)", "count($1)") + " | "
						+ replaceAll("select 1 FROM t", "from", "from");
			}
		});
		assertEquals("select t.key, txid from t | select count($1) from t | select 1 from t", replaced);
	}
}
