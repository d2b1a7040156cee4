/*
 * Adapts the calendar month view so that, under the Synthetica look and feel, the header
 * background and day cells are drawn through the theme's painter and the cell renderer pane.
 * installDefaults sets opacity and calls installDelegate, which loads the month arrow icons.
 * installUI then clears the zoomable header's background and puts those icons on the previous and
 * next month actions. Each paint method checks the active look and feel on every call.
 */
package de.javasoft.plaf.synthetica;

import de.javasoft.plaf.synthetica.painter.MonthViewPainter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Calendar;

import javax.swing.Action;
import javax.swing.CellRendererPane;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

import org.jdesktop.swingx.plaf.basic.BasicMonthViewUI;
import org.jdesktop.swingx.plaf.basic.CalendarState;

public class MonthViewUI extends BasicMonthViewUI {

	
	public static ComponentUI createUI(JComponent c){
		return new MonthViewUI(); 
	}
	
	public void installDefaults() {
		super.installDefaults();
		// installProperty leaves opaque alone if the application already set it; Synthetica gets a
		// non-opaque view, any other look and feel an opaque one.
		if(UIManager.getLookAndFeel() instanceof SyntheticaLookAndFeel) {
			LookAndFeel.installProperty(monthView, "opaque", Boolean.FALSE);
		} else {
			LookAndFeel.installProperty(monthView, "opaque", Boolean.TRUE);
		}
		installDelegate();
	}
	
	public void installUI(JComponent c) {
		super.installUI(c);
		// The actions receive the icons loaded by installDelegate, so those fields must already be
		// filled at this point.
		if (isZoomable() ) {
			getCalendarHeaderHandler().getHeaderComponent().setOpaque(false);
			getCalendarHeaderHandler().getHeaderComponent().setBackground(new Color(0,0,0,0));
			updateActionIcon("previousMonth", monthDownImage);
			updateActionIcon("nextMonth", monthUpImage);
		}
	}
	
	private void updateActionIcon(String actionKey, Icon icon) {
		Action action = monthView.getActionMap().get(actionKey);
		// A missing action is skipped, so an unknown key changes nothing.
		if (action != null) {
			action.putValue(Action.SMALL_ICON, icon);
		}
	}
	
	public void uninstallUI(JComponent c) {
		super.uninstallUI(c);
	}
	
	protected void installDelegate() {
		isLeftToRight = monthView.getComponentOrientation().isLeftToRight();
		if(UIManager.getLookAndFeel() instanceof SyntheticaLookAndFeel) {
			// Both branches use the same key pair; only the loader differs.
			monthDownImage = SyntheticaLookAndFeel.loadIcon("JXMonthView.monthDownFileName");
			monthUpImage = SyntheticaLookAndFeel.loadIcon("JXMonthView.monthUpFileName");			
		} else {
			monthDownImage = UIManager.getIcon("JXMonthView.monthDownFileName");
			monthUpImage = UIManager.getIcon("JXMonthView.monthUpFileName");
		}
		setFirstDisplayedDay(monthView.getFirstDisplayedDay());
	}
	@Override
	protected void paintMonthHeader(Graphics g, Calendar cal) {
		if(UIManager.getLookAndFeel() instanceof SyntheticaLookAndFeel) {
			// The header bounds are copied because bounds.y is shifted below for the arrows.
			Rectangle bounds = new Rectangle(getMonthHeaderBounds(cal.getTime(), false));
			MonthViewPainter.getInstance().paintMonthViewMonthBackground(monthView, new SyntheticaState(), g, bounds.x, bounds.y, bounds.width, bounds.height);
			
		    if (monthView.isTraversable()) {
		        int xOffset = 3;
		        int yOffset = 0;
		        // Centres the arrows vertically: a 20-pixel header with 8-pixel icons moves y down
		        // by (20 − 8) / 2 = 6.
		        bounds.y += (bounds.height - monthDownImage.getIconHeight()) / 2 + yOffset;
		        monthDownImage.paintIcon(null, g, bounds.x + xOffset, bounds.y);
		        // Right-aligned 3 pixels in from the edge: with x 0, width 140 and icon width 8,
		        // the icon lands at 140 − 8 − 3 = 129.
		        monthUpImage.paintIcon(null, g, bounds.x + bounds.width - monthUpImage.getIconWidth() - xOffset, bounds.y);
			}
		}
		// This holds under either look and feel, so a zoomable view never gets the base header
		// painting.
		if(!isZoomable())	
			super.paintMonthHeader(g, cal);
	}
	
	
	@Override
	protected void paintDayOfMonth(Graphics g, Rectangle bounds,
			Calendar cal, CalendarState state) {
		if(UIManager.getLookAndFeel() instanceof SyntheticaLookAndFeel) {
			long time = cal.getTime().getTime();
			JComponent comp = getRenderingHandler().prepareRenderingComponent(this.monthView, cal, state);
			//opaque only for days inside the selected range
			comp.setOpaque((state == CalendarState.IN_MONTH || state== CalendarState.TODAY) && monthView.getSelection().size()>0 
					&& monthView.getSelection().first().getTime() <= time && monthView.getSelection().last().getTime() >= time);
		
			((CellRendererPane)monthView.getComponent(0)).paintComponent(g, comp, monthView, bounds.x, bounds.y, bounds.width, bounds.height, true);
		}else {
			super.paintDayOfMonth(g, bounds, cal, state);
		}
	}
	
}
