package de.javasoft.swing.plaf.jytabbedpane;

import de.javasoft.plaf.synthetica.SyntheticaState;
import de.javasoft.plaf.synthetica.painter.JYTabbedPanePainter;
import de.javasoft.swing.JYTabbedPane;
import de.javasoft.swing.plaf.basic.BasicJYTabbedPaneUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.synth.Region;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthLookAndFeel;

/**
 * A tab of a {@link JYTabbedPane}: the tab component (the title label or the
 * custom tab component) in a panel, and the close button beside it, at the end
 * of the title (above it for tabs at the left, below it for tabs at the right).
 */
public class Tab extends JPanel {

	private static final long serialVersionUID = -3283364312850245787L;

	private JYTabbedPane tabPane;
	private JComponent component;
	private JButton closeButton;

	public Tab(JYTabbedPane tabPane, JComponent component) {
		super(new BorderLayout());
		this.tabPane = tabPane;
		this.component = component;
		setName("JYTabbedPane.Tab");
		setOpaque(false);
		JPanel componentPanel = new JPanel(new BorderLayout());
		componentPanel.setOpaque(false);
		componentPanel.add(component);
		add(componentPanel);
		Action closeAction = new CloseTabAction();
		closeAction.putValue(Action.SHORT_DESCRIPTION, UIManager.get("JYTabbedPane.closeButton.toolTip"));
		// Requires the pane's UI to be a BasicJYTabbedPaneUI; any other UI fails with a
		// ClassCastException.
		closeButton = ((BasicJYTabbedPaneUI) tabPane.getUI()).getButtonFactory().createCloseTabButton(tabPane, this, closeAction);
		int tabPlacement = tabPane.getTabPlacement();
		// The side is picked from the placement at construction time. A later placement change
		// does not move the button.
		add(closeButton, tabPlacement == JTabbedPane.LEFT ? BorderLayout.PAGE_START
				: tabPlacement == JTabbedPane.RIGHT ? BorderLayout.PAGE_END : BorderLayout.LINE_END);
	}

	public JComponent getComponent() {
		return component;
	}

	public JButton getCloseButton() {
		return closeButton;
	}

	/**
	 * @return the index of this tab in the tabbed pane, -1 if it is not (or no longer) in it.
	 */
	public int getTabIndex() {
		// Asks the tabs panel rather than the pane, so a tab already removed from the panel gives
		// -1.
		return ((BasicJYTabbedPaneUI) tabPane.getUI()).getTabsPanel().getTabIndex(this);
	}

	@Override
	public boolean isEnabled() {
		int index = getTabIndex();
		// The index is also checked against the tab count, so a tab the pane no longer has is
		// never passed to isEnabledAt.
		return index >= 0 && index < tabPane.getTabCount() && tabPane.isEnabledAt(index);
	}

	public boolean isSelected() {
		int index = getTabIndex();
		// The index >= 0 test keeps a removed tab (-1) from matching when no tab is selected
		// (selected index -1).
		return index >= 0 && index == tabPane.getSelectedIndex();
	}

	private boolean isVertical() {
		int tabPlacement = tabPane.getTabPlacement();
		return tabPlacement == JTabbedPane.LEFT || tabPlacement == JTabbedPane.RIGHT;
	}

	/** The preferred size, its length kept within the pane's minimum and maximum tab size. */
	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		// The length runs along the tab row: the height for tabs at the left or right, the width
		// otherwise.
		int size = isVertical() ? d.height : d.width;
		Integer min = tabPane.getMinimumTabSize();
		Integer max = tabPane.getMaximumTabSize();
		// A null or non-positive bound means no limit. The maximum is applied last, so it wins
		// when min > max: min 80, max 60 and size 100 give 60.
		if (min != null && min > 0)
			size = Math.max(size, min);
		if (max != null && max > 0)
			size = Math.min(size, max);
		if (isVertical())
			d.height = size;
		else
			d.width = size;
		return d;
	}

	/** The preferred size; stretched tabs may grow in length up to the maximum tab size. */
	@Override
	public Dimension getMaximumSize() {
		Dimension d = getPreferredSize();
		if (Boolean.TRUE.equals(tabPane.getTabsStretchedEnabled())) {
			Integer max = tabPane.getMaximumTabSize();
			// Without a maximum tab size, Short.MAX_VALUE leaves the length unbounded for the
			// layout.
			int size = max != null && max > 0 ? max : Short.MAX_VALUE;
			if (isVertical())
				d.height = size;
			else
				d.width = size;
		}
		return d;
	}

	/** Tabs sit against the content: right-aligned at the left side, left-aligned else. */
	@Override
	public float getAlignmentX() {
		return tabPane.getTabPlacement() == JTabbedPane.LEFT ? Component.RIGHT_ALIGNMENT : Component.LEFT_ALIGNMENT;
	}

	/** Tabs sit against the content: bottom-aligned at the top, top-aligned else. */
	@Override
	public float getAlignmentY() {
		return tabPane.getTabPlacement() == JTabbedPane.TOP ? Component.BOTTOM_ALIGNMENT : Component.TOP_ALIGNMENT;
	}

	/**
	 * Paints the tab, following the tab style: all tabs (COMMON), the selected tab only, or the
	 * selected and the hovered tab (TABS_ON_HOVER).
	 */
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int index = getTabIndex();
		// A tab no longer in the pane paints only its background.
		if (index < 0)
			return;
		boolean selected = isSelected();
		Object mouseOver = tabPane.getClientProperty("Synthetica.MOUSE_OVER");
		// The pane's client property holds the index of the hovered tab; any other value means no
		// tab is hovered.
		boolean hover = mouseOver instanceof Integer && (Integer) mouseOver == index;
		JYTabbedPane.TabStyle style = tabPane.getTabStyle();
		if ((style == JYTabbedPane.TabStyle.SELECTED_TAB_ONLY && !selected)
				|| (style == JYTabbedPane.TabStyle.TABS_ON_HOVER && !selected && !hover))
			return;
		// The flags are or-ed together, so a tab can be selected, hovered and disabled at once.
		int state = 0;
		if (selected)
			state |= SyntheticaState.State.SELECTED.toInt();
		if (hover)
			state |= SyntheticaState.State.HOVER.toInt();
		if (!isEnabled())
			state |= SyntheticaState.State.DISABLED.toInt();
		int tabPlacement = tabPane.getTabPlacement();
		// in right-to-left order the tabs at the left / right side face the other way
		if (isVertical() && !tabPane.getComponentOrientation().isLeftToRight())
			tabPlacement = tabPlacement == JTabbedPane.LEFT ? JTabbedPane.RIGHT : JTabbedPane.LEFT;
		// The painter fills this whole panel, from 0,0 at its own size.
		JYTabbedPanePainter.getInstance(new SynthContext(tabPane, Region.TABBED_PANE_TAB,
				SynthLookAndFeel.getStyle(tabPane, Region.TABBED_PANE_TAB), state))
				.paintTabbedPaneTab(tabPane, new SyntheticaState(state), tabPlacement, index, g, 0, 0, getWidth(), getHeight());
	}

	/**
	 * Closes a tab: the tab of the close button the action comes from, or the
	 * selected tab when it comes from the tabbed pane (its "closeTab" action).
	 */
	public static class CloseTabAction extends AbstractAction {

		private static final long serialVersionUID = 7011254553311498211L;

		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			// A close button inside a tab finds that tab among its ancestors. A source that is not
			// a Component gives null.
			Tab tab = source instanceof Component ? (Tab) SwingUtilities.getAncestorOfClass(Tab.class, (Component) source) : null;
			if (tab != null) {
				int index = tab.getTabIndex();
				// A tab already removed gives -1 and nothing is closed.
				if (index >= 0)
					tab.tabPane.removeTabAt(index);
			} else if (source instanceof JTabbedPane) {
				JTabbedPane tabPane = (JTabbedPane) source;
				int index = tabPane.getSelectedIndex();
				// With no tab selected nothing is closed.
				if (index >= 0)
					tabPane.removeTabAt(index);
			}
		}
	}
}
