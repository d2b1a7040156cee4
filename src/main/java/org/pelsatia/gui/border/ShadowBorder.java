package org.pelsatia.gui.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * Border drawing a thin gray line around the component and a drop shadow along its right and
 * bottom sides.
 */
public class ShadowBorder
	extends AbstractBorder
{

	/**
	 * Width in pixels of the shadow on the right and bottom sides.
	 */
	private static final int SHADOW = 3;

	public Insets getBorderInsets(Component c)
	{
		// One pixel for the line on each side, plus SHADOW on the right and bottom for the shadow.
		return new Insets(1, 1, 1 + SHADOW, 1 + SHADOW);
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		// This is the area framed by the line, leaving SHADOW pixels right and below for the
		// shadow.
		int w = width - SHADOW;
		int h = height - SHADOW;

		g.setColor(Color.GRAY);
		g.drawRect(x, y, w - 1, h - 1);

		// each shadow line is lighter than the one before, as it goes away from the component
		for (int cpt = 0; cpt < SHADOW; cpt++)
		{
			// With SHADOW 3 the lines are 96, 144 and 192. A SHADOW of 5 or more would reach 288,
			// beyond Color's 0-255 range.
			int grey = 96 + cpt * 48;
			g.setColor(new Color(grey, grey, grey));
			g.drawLine(x + w + cpt, y + SHADOW + cpt, x + w + cpt, y + h + cpt);
			g.drawLine(x + SHADOW + cpt, y + h + cpt, x + w + cpt, y + h + cpt);
		}
	}

}
