/*
 * STAND-IN for the commercial Synthetica look-and-feel core, which no package registry serves.
 * Written from its callers in this tree only (JYTabbedPane, BasicJYTabbedPaneUI, Tab): plain
 * painting of the tabs, the content border and the cropped edges of a JYTabbedPane, colours from
 * UIManager values and from the tab background client properties JYTabbedPane keeps.
 */
package de.javasoft.plaf.synthetica.painter;

import de.javasoft.plaf.synthetica.SyntheticaState;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.plaf.synth.SynthContext;

public class JYTabbedPanePainter {

	private static final JYTabbedPanePainter INSTANCE = new JYTabbedPanePainter();

	public static JYTabbedPanePainter getInstance(SynthContext context) {
		return INSTANCE;
	}

	private static Color color(String key, Color fallback) {
		Color color = UIManager.getColor(key);
		return color == null ? fallback : color;
	}

	private static Color borderColor() {
		return color("TabbedPane.darkShadow", Color.GRAY);
	}

	/** Nothing: the tab area shows the pane's background. */
	public void paintTabbedPaneTabAreaBackground(JComponent c, SyntheticaState state, int tabPlacement, int tabIndex,
			Graphics g, int x, int y, int w, int h) {
	}

	/**
	 * Fills the tab (the background set with JYTabbedPane.setTabBackgroundAt, else a selected /
	 * hover / plain colour) and outlines it on all sides but the one facing the content.
	 */
	public void paintTabbedPaneTab(JComponent c, SyntheticaState state, int tabPlacement, int tabIndex, Graphics g,
			int x, int y, int w, int h) {
		Color background = (Color) c.getClientProperty("Synthetica.tabbedPane.tab." + tabIndex + ".background");
		if (background == null) {
			if (state.isSet(SyntheticaState.State.SELECTED)) {
				background = color("TabbedPane.selected", Color.WHITE);
			} else if (state.isSet(SyntheticaState.State.HOVER)) {
				background = color("TabbedPane.highlight", Color.WHITE);
			} else {
				background = color("TabbedPane.background", Color.LIGHT_GRAY);
			}
		} else {
			Float alpha = (Float) c.getClientProperty("Synthetica.tabbedPane.tab." + tabIndex + ".background.alpha");
			if (alpha != null) {
				background = new Color(background.getRed(), background.getGreen(), background.getBlue(), (int) (alpha * 255));
			}
		}
		g.setColor(background);
		g.fillRect(x, y, w, h);
		g.setColor(state.isSet(SyntheticaState.State.DISABLED) ? Color.LIGHT_GRAY : borderColor());
		int x2 = x + w - 1;
		int y2 = y + h - 1;
		if (tabPlacement != JTabbedPane.BOTTOM) {
			g.drawLine(x, y, x2, y);
		}
		if (tabPlacement != JTabbedPane.TOP) {
			g.drawLine(x, y2, x2, y2);
		}
		if (tabPlacement != JTabbedPane.RIGHT) {
			g.drawLine(x, y, x, y2);
		}
		if (tabPlacement != JTabbedPane.LEFT) {
			g.drawLine(x2, y, x2, y2);
		}
	}

	/**
	 * Outlines the content; the edge facing the tabs is left open where the selected tab meets
	 * it (client property "JTabbedPane.visibleSelectedTabRect", in the painted component's
	 * coordinates).
	 */
	public void paintTabbedPaneContentBorder(JComponent c, SyntheticaState state, int tabPlacement, boolean opaque,
			int orientation, Graphics g, int x, int y, int w, int h) {
		Rectangle gap = (Rectangle) c.getClientProperty("JTabbedPane.visibleSelectedTabRect");
		int x2 = x + w - 1;
		int y2 = y + h - 1;
		g.setColor(borderColor());
		if (tabPlacement == JTabbedPane.TOP || tabPlacement == JTabbedPane.BOTTOM) {
			int ly = tabPlacement == JTabbedPane.TOP ? y : y2;
			int oy = tabPlacement == JTabbedPane.TOP ? y2 : y;
			g.drawLine(x, oy, x2, oy);
			if (gap == null || gap.isEmpty()) {
				g.drawLine(x, ly, x2, ly);
			} else {
				g.drawLine(x, ly, gap.x, ly);
				g.drawLine(gap.x + gap.width - 1, ly, x2, ly);
			}
			g.drawLine(x, y, x, y2);
			g.drawLine(x2, y, x2, y2);
		} else {
			int lx = tabPlacement == JTabbedPane.LEFT ? x : x2;
			int ox = tabPlacement == JTabbedPane.LEFT ? x2 : x;
			g.drawLine(ox, y, ox, y2);
			if (gap == null || gap.isEmpty()) {
				g.drawLine(lx, y, lx, y2);
			} else {
				g.drawLine(lx, y, lx, gap.y);
				g.drawLine(lx, gap.y + gap.height - 1, lx, y2);
			}
			g.drawLine(x, y, x2, y);
			g.drawLine(x, y2, x2, y2);
		}
	}

	/** Covers the cut end of the tab row with the background and a line in the foreground colour. */
	public void paintCroppedEdge(JComponent c, SyntheticaState state, int tabPlacement, boolean leading, Graphics g,
			int x, int y, int w, int h, Color background, Color foreground) {
		g.setColor(background);
		g.fillRect(x, y, w, h);
		g.setColor(foreground);
		if (tabPlacement == JTabbedPane.TOP || tabPlacement == JTabbedPane.BOTTOM) {
			int lx = leading == c.getComponentOrientation().isLeftToRight() ? x + w - 1 : x;
			g.drawLine(lx, y, lx, y + h - 1);
		} else {
			int ly = leading ? y + h - 1 : y;
			g.drawLine(x, ly, x + w - 1, ly);
		}
	}
}
