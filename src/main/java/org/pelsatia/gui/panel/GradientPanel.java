package org.pelsatia.gui.panel;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * Panel whose background is painted, when opaque, as a horizontal gradient going from the
 * background color on the left to the foreground color on the right.
 */
public class GradientPanel
	extends JPanel
{

	public GradientPanel()
	{
		super();
	}

	/**
	 * @param background the color the gradient starts with, on the left
	 */
	public GradientPanel(Color background)
	{
		super();
		setBackground(background);
	}

	protected void paintComponent(Graphics g)
	{
		// Without opacity the normal painting is kept and no gradient is drawn.
		if (!isOpaque())
		{
			super.paintComponent(g);
			return;
		}

		// A copy is painted on, so the paint set here does not carry over to later painting with
		// g.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setPaint(new GradientPaint(0, 0, getBackground(), getWidth(), 0, getForeground()));
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.dispose();
	}

}
