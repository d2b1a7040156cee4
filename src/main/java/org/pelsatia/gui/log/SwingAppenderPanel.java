/*
 * Shows log output in a read-only editor pane inside a scroll pane, with a right-click menu to
 * copy, clear or save the text. setLayout(Layout) builds the SwingAppender on that editor pane and
 * the given log4j layout, closing any earlier one, and getSwingAppender hands it to callers. Copy
 * and save share one rule: they use the current selection if there is one, otherwise the whole
 * text.
 */
package org.pelsatia.gui.log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import org.apache.log4j.Layout;
import org.apache.log4j.Logger;

public class SwingAppenderPanel
	extends JPanel
{
	private static final long serialVersionUID = -5603937674104033534L;
	protected static Logger logger = Logger.getLogger("org.pelsatia.gui.log");
	private JScrollPane scrollPanel = new JScrollPane();
	private JEditorPane editorPane = new JEditorPane();
	/**
	 * Null until setLayout(Layout) is first called, so getSwingAppender returns null before then.
	 */
	private SwingAppender swingAppender;
	private JPopupMenu popupLog = new JPopupMenu();
	private JMenuItem itemLogClear = new JMenuItem();
	private JMenuItem itemLogCopy = new JMenuItem();
	private JMenuItem itemLogSave = new JMenuItem();
	
	public SwingAppenderPanel()
	{
		jbInit();
	}

	/**
	 * Builds the view once, from the constructor. The editor pane fills the panel through the
	 * scroll pane's viewport, and the popup lists Copy, Clear, a separator, then Save.
	 */
	private void jbInit()
	{
		this.setLayout(new BorderLayout());
		this.add(scrollPanel, BorderLayout.CENTER);
		
		editorPane.setText("");
		editorPane.setEditable(false);
		editorPane.setBackground(Color.WHITE);
		editorPane.setBounds(new Rectangle(287, 155, 6, 22));
		scrollPanel.getViewport().add(editorPane);
		
		itemLogCopy.setText("Copy");
		itemLogClear.setText("Clear");
		itemLogSave.setText("Save...");
		popupLog.add(this.itemLogCopy);
		popupLog.add(this.itemLogClear);
		popupLog.addSeparator();
		popupLog.add(this.itemLogSave);
		editorPane.addMouseListener(new MouseAdapter()
		{
			// Popup triggers differ by platform (press on some, release on others), so both press
			// and release are checked.
			public void mousePressed(MouseEvent evt)
			{
				if(evt.isPopupTrigger())
				{
					popupLog.show(editorPane, evt.getX(), evt.getY());
				}
			}

			public void mouseReleased(MouseEvent evt)
			{
				if(evt.isPopupTrigger())
				{
					popupLog.show(editorPane, evt.getX(), evt.getY());
				}
			}
		});
		
		itemLogClear.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				clear();
			}
		});
		
		itemLogCopy.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				copy();
			}
		});
		
		itemLogSave.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JFileChooser chooser = new JFileChooser();
				chooser.setAcceptAllFileFilterUsed(true);
				int ret = chooser.showSaveDialog(SwingAppenderPanel.this);
				// Cancelling the dialog or a dialog error both return without writing.
				if (ret != JFileChooser.APPROVE_OPTION) return;
				
				saveToFile(chooser.getSelectedFile());
			}
		});
		
	} // end of jbInit

	/**
	 * Takes a log4j Layout, so it overloads rather than replaces JPanel.setLayout(LayoutManager),
	 * and the BorderLayout call in jbInit still reaches the Swing method. The previous appender is
	 * closed before the new one is built, so this panel holds at most one.
	 */
	public void setLayout(Layout layout)
	{
		if(swingAppender != null)
		{
			swingAppender.close();
		}
		
		swingAppender = new SwingAppender(editorPane, layout);
	}
	
	public SwingAppender getSwingAppender()
	{
		return swingAppender;
	}
		
	/**
	 * Clears only the displayed text; the appender field is left as it is.
	 */
	public void clear()
	{
		editorPane.setText("");
	}
	
	public void copy()
	{
		// getSelectedText returns null when nothing is selected, and that null is what switches to
		// the full text.
		String copyText = editorPane.getSelectedText();
		if(copyText == null)
		{
			copyText = editorPane.getText();
		}
		
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		StringSelection selection = new StringSelection(copyText);
		// The selection serves as both the clipboard contents and their owner.
		clipboard.setContents(selection, selection);
	}
	
	/**
	 * Writes the selected text, or all of the text when nothing is selected, replacing the file's
	 * contents. Returns true on success, and false after logging any IOException.
	 */
	public boolean saveToFile(File file)
	{
		String copyText = editorPane.getSelectedText();
		if(copyText == null)
		{
			copyText = editorPane.getText();
		}
		
		boolean resultat = true;
		
		try
		{
			BufferedWriter out = new BufferedWriter(new FileWriter(file));
			out.write(copyText);
			out.close();
			logger.info("Log content has been saved into : " + file.getPath());
		}
		catch (IOException ioe)
		{
			logger.error("Cannot write log selection to file : " + file.getPath(), ioe);
			resultat = false;
		}
		
		return resultat;
	}
	
}
