/*
 * Paints a filled, outlined rounded square in a colour chosen from the ribbon priority: one colour
 * for TOP, one for MEDIUM and a third for every other priority. setDimension replaces the width
 * and height that paintIcon draws with and that the two getters report.
 */
package org.pelsatia.dbtool2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;
import org.pushingpixels.flamingo.api.ribbon.RibbonElementPriority;

/**
 * A plain resizable icon for the ribbon bands: a rounded square whose colour tells the
 * priority of the band it stands for.
 */
public class SimpleResizableIcon implements ResizableIcon
{
	private RibbonElementPriority priority = null;
	private int width = 0;
	private int height = 0;

	public SimpleResizableIcon(RibbonElementPriority priority, int width, int height)
	{
		this.priority = priority;
		this.width = width;
		this.height = height;
	}

	public void setDimension(Dimension newDimension)
	{
		this.width = newDimension.width;
		this.height = newDimension.height;
	}

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		// Works on a copy of the graphics, so the antialiasing hint and colour set here don't
		// reach the caller's graphics; the copy is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		switch (priority)
		{
			case TOP:
				g2.setColor(new Color(90, 130, 200));
				break;
			case MEDIUM:
				g2.setColor(new Color(120, 180, 120));
				break;
			default:
				g2.setColor(new Color(200, 160, 90));
		}
		// Width and height minus one keep the one-pixel outline inside the icon bounds; the corner
		// arcs are a quarter of each side, so a 32 by 32 icon gets 8 by 8 arcs.
		g2.fillRoundRect(x, y, width - 1, height - 1, width / 4, height / 4);
		// The outline uses a darker shade of the fill colour just chosen.
		g2.setColor(g2.getColor().darker());
		g2.drawRoundRect(x, y, width - 1, height - 1, width / 4, height / 4);
		g2.dispose();
	}

	public int getIconWidth()
	{
		return width;
	}

	public int getIconHeight()
	{
		return height;
	}
}
