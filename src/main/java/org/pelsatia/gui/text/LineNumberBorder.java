/*
 * Draws the 1-based number of each line of a text component in a left margin that is painted as a
 * border. getBorderInsets sizes that margin from the width of the last line number's digits, and
 * paintBorder reuses the same inset to right-align every number. Both methods cast the component
 * to JTextComponent, so the border only works on text components.
 */
package org.pelsatia.gui.text;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.border.AbstractBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;

/**
 * Border of a text component that writes the number of each line in its left margin, in the
 * given color. The margin widens with the number of digits of the last line number.
 */
public class LineNumberBorder extends AbstractBorder
{
    private static final long serialVersionUID = -3812883822097856883L;
    private static final Logger logger = Logger.getLogger("org.pelsatia.gui.text");
    private static final int MARGIN = 5;

    private Color color;

    public LineNumberBorder(Color color)
    {
        this.color = color;
    }

    private int getLineCount(Component c)
    {
        return ((JTextComponent) c).getDocument().getDefaultRootElement().getElementCount();
    }

    @Override
    public Insets getBorderInsets(Component c)
    {
        return getBorderInsets(c, new Insets(0, 0, 0, 0));
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets)
    {
        FontMetrics fm = c.getFontMetrics(c.getFont());
        insets.top = 0;
        insets.bottom = 0;
        insets.right = 0;
        // The last line number's width plus MARGIN on both sides. For example, 120 lines give the
        // width of "120" plus 10 pixels. Top, right and bottom stay 0.
        insets.left = fm.stringWidth(Integer.toString(getLineCount(c))) + 2 * MARGIN;
        return insets;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        JTextComponent textComp = (JTextComponent) c;
        Element root = textComp.getDocument().getDefaultRootElement();
        FontMetrics fm = g.getFontMetrics(textComp.getFont());
        // One MARGIN less than the inset leaves the right edge of the numbers MARGIN pixels before
        // the text.
        int numbersWidth = getBorderInsets(c).left - MARGIN;
        Rectangle clip = g.getClipBounds();

        g.setColor(color);
        g.setFont(textComp.getFont());
        for (int line = 0; line < root.getElementCount(); line++)
        {
            try
            {
                Rectangle r = textComp.modelToView(root.getElement(line).getStartOffset());
                // modelToView gives null while the component has no size yet, and nothing is
                // painted then.
                if (r == null)
                {
                    return;
                }
                // Lines wholly above or below the clip are skipped, so a small repaint draws only
                // the numbers it covers.
                if (clip != null && (r.y + r.height < clip.y || r.y > clip.y + clip.height))
                {
                    continue;
                }
                String number = Integer.toString(line + 1);
                // The number ends at numbersWidth whatever its length, and the baseline sits one
                // ascent below the line's top.
                g.drawString(number, x + numbersWidth - fm.stringWidth(number), r.y + fm.getAscent());
            }
            catch (BadLocationException ex)
            {
                logger.error("Cannot paint the number of line " + (line + 1), ex);
                return;
            }
        }
    }
}
