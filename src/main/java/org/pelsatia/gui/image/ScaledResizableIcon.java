package org.pelsatia.gui.image;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;

import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;

/**
 * This class allows you to transform a normal java.awt.Image into a resizable icon. This way
 * you can use your icon for the Flamingo Ribbon bar ;)
 */
public class ScaledResizableIcon implements ResizableIcon
{

	private int width = 0;
	private int height = 0;
	private ImageIcon image = null;
	private Image original = null;

	/** Creates a new instance of ScaledResizableIcon
	 * @param icon the icon to place in the ribbon
	 * @param size a Dimension(width,height) giving the icon dimension.
	 */
	public ScaledResizableIcon(Image icon, Dimension size)
	{
		image = new ImageIcon(icon);
		original = icon;
		width = size.width;
		height = size.height;
	}

	public void setDimension(Dimension dimension)
	{
		this.width = dimension.width;
		this.height = dimension.height;
		// Scales the image given to the constructor, so no detail lost by an earlier, smaller size
		// is missing from a larger one.
		Image tmp = original.getScaledInstance(width, height, java.awt.Image.SCALE_SMOOTH);		
		tmp.setAccelerationPriority((float)1.0);
		image = new ImageIcon(tmp);
	}

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		image.paintIcon(c, g, x, y);
	}

	/**
	 * The last requested width, not the image's own.
	 */
	public int getIconWidth()
	{
		return this.width;
	}

	public int getIconHeight()
	{
		return this.height;
	}

}
