package org.pelsatia.gui.text;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;

/**
 * Caret listener that paints the line holding the caret of a text component across its whole
 * width. The line is painted with a light shade of the painter color, the selection color of the
 * component when no color is set.
 */
public class CurrentLineHighlighter implements CaretListener, Highlighter.HighlightPainter
{
    private static final Logger logger = Logger.getLogger("org.pelsatia.gui.text");

    private Color painterColor = null;

    public void setPainterColor(Color painterColor)
    {
        this.painterColor = painterColor;
    }

    @Override
    public void caretUpdate(CaretEvent e)
    {
        JTextComponent textComp = (JTextComponent) e.getSource();
        // the highlight is (re)installed when the component has none, after a new UI or highlighter
        boolean installed = false;
        for (Highlighter.Highlight highlight : textComp.getHighlighter().getHighlights())
        {
            // Identity test: only this painter's own highlight counts, so a component gets at most
            // one highlight from it.
            if (highlight.getPainter() == this)
            {
                installed = true;
            }
        }
        try
        {
            if (!installed)
            {
                // The 0-0 range is never painted as such; paint ignores the offsets and follows
                // the caret.
                textComp.getHighlighter().addHighlight(0, 0, this);
            }
        }
        catch (BadLocationException ex)
        {
            logger.error("Cannot highlight the current line.", ex);
        }
        // Repaints the whole component so the line the caret left loses its shade.
        textComp.repaint();
    }

    @Override
    public void paint(Graphics g, int p0, int p1, Shape bounds, JTextComponent c)
    {
        try
        {
            Rectangle r = c.modelToView(c.getCaretPosition());
            // Null while the component has no size or layout yet; nothing is painted then.
            if (r == null)
            {
                return;
            }
            Color color = (painterColor != null) ? painterColor : c.getSelectionColor();
            // Alpha 40 of 255 keeps the text under the shade readable.
            g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 40));
            g.fillRect(0, r.y, c.getWidth(), r.height);
        }
        catch (BadLocationException ex)
        {
            logger.error("Cannot highlight the current line.", ex);
        }
    }
}
