/*
 * Paints and lays out a container of task panes from UIManager and Synthetica settings. installUI
 * stores the container, gives it an empty border, makes it opaque and reads the optional gradient
 * colours, then attaches a property listener. paint fills the gradient and then, when a Synthetica
 * background key exists, has the painter draw over it. A name change makes the listener rebuild
 * the vertical layout and the border.
 */
package de.javasoft.plaf.synthetica;

import de.javasoft.plaf.synthetica.painter.TaskPanePainter;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Paint;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.ComponentUI;

import org.jdesktop.swingx.JXTaskPaneContainer;
import org.jdesktop.swingx.plaf.basic.BasicTaskPaneContainerUI;

public class TaskPaneContainerUI extends BasicTaskPaneContainerUI {

	/**
	 * Assigned in installUI; the border, layout and listener code all read it.
	 */
	protected JXTaskPaneContainer container;
	
	/**
	 * The flag and both colours are read once in installUI; with the flag off, the colours stay
	 * unset and paint skips the gradient.
	 */
	protected boolean useGradient;
	protected Color gradientStart;
	protected Color gradientEnd;
	
	public static ComponentUI createUI(JComponent c) {
		return new TaskPaneContainerUI();
	}
	
	public void installUI(JComponent c) {
		super.installUI(c);
		container = (JXTaskPaneContainer) c;
		container.setBorder(createContainerBorder());
		container.setOpaque(true);
		// A background the application set itself is kept; only a missing background or a
		// UIResource default is replaced.
		if(container.getBackground() == null || (container.getBackground() instanceof ColorUIResource)) {
			container.setBackground(UIManager.getColor("TaskPaneContainer.background"));
		}
		useGradient = UIManager.getBoolean("TaskPaneContainer.useGradient");
		if(useGradient) {
			gradientStart = UIManager.getColor("TaskPaneContainer.backgroundGradientStart");
			gradientEnd   = UIManager.getColor("TaskPaneContainer.backgroundGradientEnd");			
		}
		installListeners();
	}
	
	public void uninstallUI(JComponent c) {
		super.uninstallUI(c);
		// Listener removal relies on container still pointing at the component passed to
		// installUI.
		uninstallListeners();
	}
	
	protected void installListeners() {
		container.addPropertyChangeListener(propertyListener);
	}
	
	protected void uninstallListeners() {
		container.removePropertyChangeListener(propertyListener);
	}
	
	protected void installDefaults() {
		//NO-OP, no defaults set
	}
	
	public void paint(Graphics g, JComponent c) {
       if(useGradient) {
			Graphics2D g2 = (Graphics2D) g; 
			Paint oldPaint = g2.getPaint();
			// A vertical gradient runs from gradientStart at the top to gradientEnd at the bottom;
			// the previous paint is restored afterwards.
			g2.setPaint(new GradientPaint(0, 0, gradientStart, 0, c.getHeight(), gradientEnd)); 
			g2.fillRect(0, 0, c.getWidth(), c.getHeight());
			g2.setPaint(oldPaint);			
		}
		// The painter draws after the gradient, so where both apply the painter's output is what
		// shows.
		if(UIManager.get("Synthetica.taskPane.container.background") != null) {
			TaskPanePainter.getInstance().paintTaskPaneContainerBackground(c, new SyntheticaState(), g, 0, 0, c.getWidth(), c.getHeight());
		}
	}
	
	protected LayoutManager createDefaultLayout() {
		// Falls back to a 14-pixel vertical gap between panes when no value is configured.
		return new BasicTaskPaneContainerUI.VerticalLayoutUIResource(SyntheticaLookAndFeel.getInt("Synthetica.taskPane.container.verticalGap", container, 14));
	}
	
	private Border createContainerBorder() {
		Insets insets = SyntheticaLookAndFeel.getInsets("Synthetica.taskPane.container.insets", container);
		// The default padding is 10 pixels at top, left and right, and none at the bottom.
		if(insets == null) 	insets = new Insets(10,10,0,10);
		return new EmptyBorder(insets);
	}

	private PropertyChangeListener propertyListener = new PropertyChangeListener() {

		public void propertyChange(PropertyChangeEvent evt) {
			// Only name changes react; the layout and border are both recreated because their
			// lookups take the container.
			if("name".equals(evt.getPropertyName())) {
				container.setLayout(createDefaultLayout());
				container.setBorder(createContainerBorder());
			}
		}
	};

}
