/*
 * Describes how one log level is shown: its level, text color, background color and font, with
 * defaults of DEBUG, black on white, and plain 12-point Courier New. In XML the level is written
 * by name, each color as its packed RGB int in decimal text, and the font as separate name, style
 * and size elements.
 */
package org.pelsatia.gui.log;

import java.awt.Color;
import java.awt.Font;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import org.apache.log4j.Level;

/**
 * Used to store a log configuration for a specific log level.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class LogLevelConfig
{

    /**
     * JAXB uses this no-argument constructor; the level stays DEBUG until a LEVEL element sets it.
     */
    public LogLevelConfig()
    {
        super();
    }

    public LogLevelConfig(Level level)
    {
        super();
        this.level = level;
    }

    protected Level level = Level.DEBUG;

    @XmlElement(name = "LEVEL")
    public String getLevelName()
    {
        return this.getLevel().toString();
    }

    public void setLevelName(String levelName)
    {
        this.setLevel(Level.toLevel(levelName));
    }

    public Level getLevel()
    {
        return level;
    }

    public void setLevel(Level logLevel)
    {
        this.level = logLevel;
    }
    protected Color background = Color.WHITE;

    @XmlElement(name = "BACKGROUND")
    public String getBackGroundColorCode()
    {
        // getRGB packs alpha, red, green and blue into one int, so opaque colors come out
        // negative; white, for example, is written as -1. The setter uses the single-int Color
        // constructor, which ignores alpha, so a translucent color comes back opaque.
        return Integer.toString(this.getBackground().getRGB());
    }

    public void setBackGroundColorCode(String colorCode)
    {
        this.setBackground(new Color(Integer.parseInt(colorCode)));
    }

    public Color getBackground()
    {
        return background;
    }

    public void setBackground(Color logLevelBackgroungColor)
    {
        this.background = logLevelBackgroungColor;
    }
    protected Font font = new Font("Courier New", Font.PLAIN, 12);

    @XmlElement(name = "FONT_SIZE")
    public int getFontSize()
    {
        return this.getFont().getSize();
    }

    public void setFontSize(int fontSize)
    {
        // XML stores the family, style and size apart, so each font setter keeps the other two
        // from the current font, and the order in which JAXB calls them does not matter.
        Font myFont = new Font(this.font.getFamily(), this.font.getStyle(), fontSize);
        this.setFont(myFont);
    }

    @XmlElement(name = "FONT_STYLE")
    public int getFontStyle()
    {
        return this.getFont().getStyle();
    }

    public void setFontStyle(int fontStyle)
    {
        Font myFont = new Font(this.font.getFamily(), fontStyle, this.font.getSize());
        this.setFont(myFont);
    }

    @XmlElement(name = "FONT_NAME")
    public String getFontName()
    {
        return this.getFont().getFamily();
    }
    
    public void setFontName(String fontName)
    {
        Font myFont = new Font(fontName, this.font.getStyle(), this.font.getSize());
        this.setFont(myFont);
    }

    public Font getFont()
    {
        return font;
    }

    public void setFont(Font logLevelFont)
    {
        this.font = logLevelFont;
    }
    protected Color foreground = Color.BLACK;

    @XmlElement(name = "FOREGROUND")
    public String getForegroundColorCode()
    {
        return Integer.toString(this.getForeground().getRGB());
    }

    public void setForegroundColorCode(String colorCode)
    {
        this.setForeground(new Color(Integer.parseInt(colorCode)));
    }
    
    public Color getForeground()
    {
        return foreground;
    }

    public void setForeground(Color logLevelForegroundColor)
    {
        this.foreground = logLevelForegroundColor;
    }
}
