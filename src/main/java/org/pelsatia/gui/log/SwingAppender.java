/*
 * A log4j appender that writes each formatted event, with any stack trace lines, into a
 * JEditorPane. The pane's styled document gets one named style per level from the shared
 * LogConfiguration. The styles are rebuilt before every write, so color and font changes in the
 * configuration show on the next message, while the message limit is copied once when the appender
 * is built. Changes to the pane run on the event dispatch thread, and close only stops further
 * writes.
 */
package org.pelsatia.gui.log;

import java.awt.Color;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledEditorKit;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Log4J appender used to redirect log messages to a JEditor pane.
 */
public class SwingAppender extends AppenderSkeleton
{

    protected static Logger logger = Logger.getLogger("org.pelsatia.gui.log");
    protected static LogConfiguration logConfig = LogConfiguration.getInstance();
    private JEditorPane editorPane = null;
    private int maxLogMessages = 1500;

    public SwingAppender(JEditorPane editorPane, Layout layout)
    {
        this.editorPane = editorPane;
        this.layout = layout;
        this.name = "SwingAppender";
        // Copied once, so a later change to the configuration's count reaches this appender only
        // through setMaxLogMessages.
        maxLogMessages = logConfig.getMaxLogMessages();

        if (editorPane != null)
        {
            // The styled kit gives the pane a DefaultStyledDocument, which append and the style
            // methods cast to.
            editorPane.setEditorKit(new StyledEditorKit());
            editorPane.setContentType("text/plain");

            editorPane.setEditable(false);
            editorPane.setText("");

            editorPane.setCaretPosition(0);
        }
        closed = false;
    }

    @Override
    public void append(LoggingEvent event)
    {
        if (closed)
        {
            return;
        }

        String msg = layout.format(event);

        // One string per stack trace line, each appended with its own newline, so trace lines
        // count toward the line limit.
        String[] throwableStr = event.getThrowableStrRep();
        if (throwableStr != null)
        {
            for (int cpt = 0; cpt < throwableStr.length; cpt++)
            {
                msg += throwableStr[cpt] + "\n";
            }
        }

        if (editorPane != null)
        {
            // The pane is changed on the event dispatch thread only: a message logged there is
            // written at once, one from another thread is posted to it.
            final String text = msg;
            Runnable appendRun = () -> {
                updateLogStyles();

                DefaultStyledDocument document = (DefaultStyledDocument) editorPane.getDocument();

                // insert at end
                try
                {
                    Style style = document.getStyle(event.getLevel().toString());
                    if (style == null)
                    {
                        // A level with no configured style, such as TRACE, is written with the
                        // document's default style.
                        System.err.println("Style is null for level :" + event.getLevel().toString());
                        style = document.getStyle(StyleContext.DEFAULT_STYLE);
                    }

                    int offset = document.getLength();
                    String texte = document.getText(0, offset);
                    // The limit counts lines, not events, so a message with a stack trace uses
                    // several. split drops trailing empty strings, so the final newline adds no
                    // line. Example: with a limit of 3, the text "a\nb\nc\n" splits into three
                    // lines, so "a" plus its newline (1 + 1 characters) is removed before the new
                    // text goes in.
                    String[] lignes = texte.split("\n");

                    // si le nombre de messages max a été atteint, on supprime les plus vieux.
                    if (lignes.length >= maxLogMessages)
                    {
                        int offsetPremier = lignes[0].length();
                        document.remove(0, offsetPremier + 1);
                        offset = document.getLength();
                    }

                    document.insertString(offset, text, style);
                    // With replace set to true, the whole inserted run gets exactly this style's
                    // attributes.
                    document.setCharacterAttributes(offset, text.length(), style, true);
                } catch (BadLocationException ble)
                {
                    System.err.println("Cannot log into SwingAppender :" + ble.getMessage());
                    ble.printStackTrace();
                }

                // Keeps the view scrolled to the newest text.
                editorPane.setCaretPosition(document.getLength());
            };
            if (SwingUtilities.isEventDispatchThread())
            {
                appendRun.run();
            }
            else
            {
                SwingUtilities.invokeLater(appendRun);
            }
        }
    }

    @Override
    public boolean requiresLayout()
    {
        return true;
    }

    @Override
    public void close()
    {
        // Only marks the appender closed; append then returns at once, and the pane keeps its
        // text.
        closed = true;
    }

    /**
     * addStyle with a name already in use replaces that style in the document's style table, so
     * calling this for every level on every append keeps one style per level name.
     */
    protected Style addLogStyle(Level level)
    {
        DefaultStyledDocument logDocument = (DefaultStyledDocument) editorPane.getDocument();
        Style style = logDocument.addStyle(level.toString(), null);

        LogLevelConfig logLevelConfig = logConfig.getLogLevelConfig(level);

        StyleConstants.setFontFamily(style, logLevelConfig.font.getFamily());
        StyleConstants.setFontSize(style, logLevelConfig.font.getSize());
        StyleConstants.setBold(style, logLevelConfig.font.isBold());
        StyleConstants.setItalic(style, logLevelConfig.font.isItalic());
        StyleConstants.setForeground(style, logLevelConfig.foreground);
        StyleConstants.setBackground(style, logLevelConfig.background);

        return style;
    }

    protected void updateLogStyles()
    {
        DefaultStyledDocument logDocument = (DefaultStyledDocument) editorPane.getDocument();

        // mise à jour également du style par défaut
        Style style = logDocument.getStyle("default");
        // The default style is the fallback for levels with no entry. It is reset to black on
        // white, 12-point Courier New, the same as LogLevelConfig's defaults.
        StyleConstants.setFontFamily(style, "Courier New");
        StyleConstants.setFontSize(style, 12);
        StyleConstants.setForeground(style, Color.black);
        StyleConstants.setBackground(style, Color.white);

        // Goes through the configured levels in entry order. Nothing here removes styles, so a
        // level dropped from the configuration keeps its old style in the document.
        for (Level level : logConfig.getLogLevels())
        {
            addLogStyle(level);
        }
    }

    /**
     * @return the maxLogMessages
     */
    public int getMaxLogMessages()
    {
        return maxLogMessages;
    }

    /**
     * @param maxLogMessages the maxLogMessages to set
     */
    public void setMaxLogMessages(int maxLogMessages)
    {
        this.maxLogMessages = maxLogMessages;
    }
}
