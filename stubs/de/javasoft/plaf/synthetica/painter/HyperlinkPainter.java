/*
 * STAND-IN for the commercial Synthetica look-and-feel core, which no package registry serves.
 * Written from its callers in this tree only, with plain painting.
 */
package de.javasoft.plaf.synthetica.painter;

import de.javasoft.plaf.synthetica.SyntheticaState;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicGraphicsUtils;

public class HyperlinkPainter {

	private static final HyperlinkPainter INSTANCE = new HyperlinkPainter();

	public static HyperlinkPainter getInstance() {
		return INSTANCE;
	}

	/** A dotted focus rectangle along the given bounds. */
	public void paintHyperlinkFocus(JComponent c, SyntheticaState state, Graphics g, int x, int y, int w, int h) {
		g.setColor(UIManager.getColor("Button.focus"));
		BasicGraphicsUtils.drawDashedRect(g, x, y, w, h);
	}
}
