/*
 * Builds a modal dialog over the given frame whose read-only, word-wrapped, monospaced text area
 * shows the readme loaded from the class path as UTF-8 text. If the resource can't be read, the
 * area shows a one-line error message instead.
 */
package org.pelsatia.dbtool2;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;

/**
 * A dialog over the main frame that shows the application's readme text.
 */
public class ReadmeDialog extends JDialog
{
	public final static String README_RESOURCE = "org/pelsatia/dbtool/readme.txt";

	private static Logger logger = Logger.getLogger("org.pelsatia");

	public ReadmeDialog(JFrame owner)
	{
		super(owner, "Readme", true);
		JTextArea text = new JTextArea(loadReadme(), 25, 70);
		text.setEditable(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		// Places the caret at the start, so the scroll pane opens on the first line of the text.
		text.setCaretPosition(0);
		getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
	}

	private String loadReadme()
	{
		// getResourceAsStream returns null when the resource is missing; readAllBytes then throws
		// the NullPointerException caught below, so a missing file ends in the same fallback text
		// as a read error, and try-with-resources skips closing a null stream.
		try (InputStream is = getClass().getClassLoader().getResourceAsStream(README_RESOURCE))
		{
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		}
		catch (IOException | NullPointerException ex)
		{
			logger.error("Cannot load the readme " + README_RESOURCE, ex);
			return "Cannot load the readme.";
		}
	}
}
