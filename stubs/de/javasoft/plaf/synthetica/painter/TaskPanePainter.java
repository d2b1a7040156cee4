/*
 * STAND-IN for the commercial Synthetica look-and-feel core, which no package registry serves.
 * Written from its callers in this tree only, with plain painting.
 */
package de.javasoft.plaf.synthetica.painter;

import de.javasoft.plaf.synthetica.SyntheticaState;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.UIManager;

public class TaskPanePainter {

	private static final TaskPanePainter INSTANCE = new TaskPanePainter();

	public static TaskPanePainter getInstance() {
		return INSTANCE;
	}

	/** Fills the container with the Synthetica.taskPane.container.background colour. */
	public void paintTaskPaneContainerBackground(JComponent c, SyntheticaState state, Graphics g, int x, int y, int w, int h) {
		g.setColor(UIManager.getColor("Synthetica.taskPane.container.background"));
		g.fillRect(x, y, w, h);
	}
}
