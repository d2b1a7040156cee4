/*
 * STAND-IN for the commercial Synthetica look-and-feel core, which no package registry serves.
 * Written from its callers in this tree only: an icon of a fixed size whose drawing is done by
 * paint2D in the icon's own coordinates.
 */
package de.javasoft.plaf.synthetica.painter;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.plaf.synth.SynthContext;

public class SyntheticaBasicIconPainter implements Icon {

	private final SynthContext context;
	private final int width;
	private final int height;

	public SyntheticaBasicIconPainter(SynthContext context, int width, int height) {
		this.context = context;
		this.width = width;
		this.height = height;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		paintIcon(context, g, x, y, getIconWidth(), getIconHeight());
	}

	public void paintIcon(SynthContext context, Graphics g, int x, int y, int w, int h) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.translate(x, y);
		paint2D(context, g2, 0, 0, w, h);
		g2.dispose();
	}

	/** Draws the icon with its top left corner at 0, 0; nothing by default. */
	public void paint2D(SynthContext context, Graphics2D g, float x, float y, float w, float h) {
	}

	/**
	 * The key under which a painted image of the icon would be cached; the stand-in caches nothing,
	 * subclasses add what else their image depends on.
	 */
	public int getCacheHash(SynthContext context, int w, int h, int rotation, String uiKey) {
		return java.util.Objects.hash(getClass(), w, h, rotation, uiKey);
	}

	public int getIconWidth() {
		return width;
	}

	public int getIconHeight() {
		return height;
	}
}
