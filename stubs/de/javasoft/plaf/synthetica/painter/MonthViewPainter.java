/*
 * STAND-IN for the commercial Synthetica look-and-feel core, which no package registry serves.
 * Written from its callers in this tree only, with plain painting.
 */
package de.javasoft.plaf.synthetica.painter;

import de.javasoft.plaf.synthetica.SyntheticaState;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.UIManager;

public class MonthViewPainter {

	private static final MonthViewPainter INSTANCE = new MonthViewPainter();

	public static MonthViewPainter getInstance() {
		return INSTANCE;
	}

	/** Fills the month header with the month string background. */
	public void paintMonthViewMonthBackground(JComponent c, SyntheticaState state, Graphics g, int x, int y, int w, int h) {
		g.setColor(UIManager.getColor("JXMonthView.monthStringBackground"));
		g.fillRect(x, y, w, h);
	}
}
