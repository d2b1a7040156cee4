package org.pelsatia.gui.image;

import java.net.URL;
import java.util.Hashtable;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * Classe qui permet le chargement d'images à partir des classpath.
 * 
 * Permet leur réutilisation.
 */
public class ImageCache
{

	/**
	 * Constructor for ImageCache
	 */
	private ImageCache()
	{
	}

	/**
	 * Lazily created. Synchronized so concurrent first calls share one instance.
	 */
	public static synchronized ImageCache getInstance()
	{
		if (instance == null)
		{
			instance = new ImageCache();
		}

		return instance;
	}

	/**
	 * Load an image icon from the classpath using the path given in parameter. Keep loaded
	 * images in cache for later calls.
	 * @param resourcePath
	 */
	public ImageIcon loadImageIcon(String resourcePath)
	{
		return loadImageIcon(resourcePath, false);
	}

	/**
	 * Cached by the exact path string. forceReload skips the lookup. A failed load caches nothing
	 * and returns null.
	 */
	public ImageIcon loadImageIcon(String resourcePath, boolean forceReload)
	{
		ImageIcon icon = imageCache.get(resourcePath);

		if (forceReload || icon == null)
		{
			try
			{
				logger.debug("Loading image icon : " + resourcePath);

				// Essayons d'abord de le résoudre dans le classpath
				URL url = this.getClass().getClassLoader().getResource(resourcePath);

				if (url == null)
				{
					// Deuxième essai...
					logger.debug("Second chance using class.getResource...");
					url = this.getClass().getResource(resourcePath);
				}

				if (url == null)
				{
					// abandon
					throw new Exception("Cannot load icon : " + resourcePath + ".");
				}

				icon = new ImageIcon(url);
			}
			catch (Exception ex)
			{
				icon = null;
				logger.error("Cannot load icon : " + resourcePath + ". Reason : " + ex.getMessage());
			}

			if (icon != null)
			{
				logger.debug("Loaded icon of size: " + icon.getIconWidth() + " x " + icon.getIconHeight());
				imageCache.put(resourcePath, icon);
			}
		}

		return icon;
	}

	/**
	 * The image cache.
	 */
	private Hashtable<String, ImageIcon> imageCache = new Hashtable<String, ImageIcon>();

	private static ImageCache instance = null;

	/**
	 * Le logger standard de log4j
	 */
	private static Logger logger = Logger.getLogger("org.pelsatia.gui");

}
