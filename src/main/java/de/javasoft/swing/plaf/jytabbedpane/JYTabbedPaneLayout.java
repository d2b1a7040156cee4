package de.javasoft.swing.plaf.jytabbedpane;

import de.javasoft.swing.JYTabbedPane;
import de.javasoft.swing.plaf.basic.BasicJYTabbedPaneUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

/**
 * The layout of a {@link JYTabbedPane} used by {@link BasicJYTabbedPaneUI}.
 * This layout extends {@link BorderLayout} and calculates the size of the tabbed pane.
 */
public class JYTabbedPaneLayout extends BorderLayout implements SwingConstants {
	
	private static final long serialVersionUID = 7748703031702632025L;
	
	/**
	 * The parent tabbed pane
	 */
	private JTabbedPane tabPane;
	/**
	 * The UI delegate
	 */
	private BasicJYTabbedPaneUI ui;
	
	/**
	 * Constructor
	 * 
	 * @param tabPane The parent tabbed pane
	 * @param ui The UI delegate 
	 */
	public JYTabbedPaneLayout(JTabbedPane tabPane, BasicJYTabbedPaneUI ui) {
		super();
		this.ui = ui;
		this.tabPane = tabPane;
	}
	
	@Override
	public void addLayoutComponent(Component comp, Object constraints) {
		super.addLayoutComponent(comp, constraints);
	}
	
	@Override
	public Dimension preferredLayoutSize(Container parent) {
		return calculateSize(false);
	}
	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return calculateSize(true);
	}
	
	/**
	 * Calculates the preferred or minimum size of the tabbed pane.
	 * @param minimum Whether to consider the minimum size of the tab components
	 * @return The calculated size
	 */
	protected Dimension calculateSize(boolean minimum) {
		
		int tabPlacement = tabPane.getTabPlacement();
		Insets insets = tabPane.getInsets();
		Insets contentInsets = ui.getContentBorderInsets(tabPlacement);
		Insets tabAreaInsets = ui.getTabAreaInsets(tabPlacement);
		
		Dimension zeroSize = new Dimension(0, 0);
		int height = 0;
		int width = 0;
		int cHeight = 0;
		int cWidth = 0;
		
		// Determine minimum size required to display largest
		// child in each dimension
		for(int i = 0; i < tabPane.getTabCount(); i++) {
			Component component = tabPane.getComponentAt(i);
			if(component != null) {
				Dimension size = zeroSize;
				// The assignment from zeroSize is always overwritten; a null size from the
				// component is skipped.
				size = minimum ? component.getMinimumSize() : component.getPreferredSize();
				if(size != null) {
					cHeight = Math.max(size.height, cHeight);
					cWidth = Math.max(size.width, cWidth);
				}
			}
		}
		// Add largest child size
		width += cWidth;
		height += cHeight;
		int tabExtent;
		// Calculate how much space the tabs will need, based on the
		// size required to display largest child
		switch(tabPlacement) {
			case LEFT:
			case RIGHT:
				height = Math.max(height, ui.calculateMaxTabHeight(tabPlacement));
				// get the width based on the height
				tabExtent = preferredTabAreaWidth(tabPlacement, height - tabAreaInsets.top - tabAreaInsets.bottom);
				width = width + tabExtent;
				break;
			case TOP:
			case BOTTOM:
			default:
				width = Math.max(width, ui.calculateMaxTabWidth(tabPlacement));
				// get the height based on the width
				tabExtent = preferredTabAreaHeight(tabPlacement, width - tabAreaInsets.left - tabAreaInsets.right);
				height = height + tabExtent;
		}
		// The pane insets and content border insets are added on each axis around the child and
		// tab extents.
		return new Dimension(width + insets.left + insets.right + contentInsets.left + contentInsets.right,
				height + insets.bottom + insets.top + contentInsets.top + contentInsets.bottom);
	}
	
	/**
	 * Returns the preferred height of the tab area for the specified tab placement and width.
	 * @param tabPlacement The tab placement
	 * @return The height of the tab area
	 */
	protected int preferredTabAreaHeight(int tabPlacement, int width) {
		return ui.calculateMaxTabHeight(tabPlacement);
	}
	
	/**
	 * Returns the preferred width of the tab area for the specified tab placement and height.
	 * @param tabPlacement The tab placement
	 * @return The width of the tab area
	 */
	protected int preferredTabAreaWidth(int tabPlacement, int height) {
		return ui.calculateMaxTabWidth(tabPlacement);
	}
	
	/**
	 * Updates the visibility of the leading and trailing tab controls panels:
	 * they are visible if the tabs are longer than the visible area, unless the
	 * tab controls show strategy is ALWAYS or NEVER.
	 */
	private void updateControlsPanelVisibility() {
		BasicJYTabbedPaneUI.TabsPanel tabsPanel = ui.getTabsPanel();
		BasicJYTabbedPaneUI.TabsPanelViewport tabsPanelViewport = ui.getTabsPanelViewport();
		
		JPanel leadingTabControlsPanel = ui.getLeadingTabControlsPanel();
		JPanel trailingTabControlsPanel = ui.getTrailingTabControlsPanel();
		
		int controlsDimWidth = leadingTabControlsPanel.getWidth() + trailingTabControlsPanel.getWidth();
		int controlsDimHeight = leadingTabControlsPanel.getHeight() + trailingTabControlsPanel.getHeight();
		// When the controls are showing, their size is added back to the viewport, because they
		// take space the tabs could use. Without this, showing the controls would shrink the
		// viewport and keep them visible for good.
		boolean controlsVisible = leadingTabControlsPanel.isVisible() | trailingTabControlsPanel.isVisible();
		
		boolean leftRight = tabPane.getTabPlacement() == LEFT || tabPane.getTabPlacement() == RIGHT;
		
		int tabsDim = leftRight ? tabsPanel.getPreferredSize().height : tabsPanel.getPreferredSize().width;
		int viewportDim = leftRight ? (tabsPanelViewport.getSize().height + (controlsVisible ? controlsDimHeight : 0)) : 
										(tabsPanelViewport.getSize().width + (controlsVisible ? controlsDimWidth : 0));
		
		// Tabs that are just as long as the available space still count as fitting.
		boolean runOutOfSpace = viewportDim < tabsDim;
		
		JYTabbedPane.TabControlsShowStrategy strategy = ((JYTabbedPane)tabPane).getTabControlsShowStrategy();
		switch(strategy) {
		case ALWAYS:
			// ALWAYS and NEVER override the measurement; other strategies keep the space check.
			runOutOfSpace = true;
			break;
		case NEVER:
			runOutOfSpace = false;
			break;
		default:
			break;
		}
		
		leadingTabControlsPanel.setVisible(runOutOfSpace);
		trailingTabControlsPanel.setVisible(runOutOfSpace);
	}
	
	@Override
	public void layoutContainer(Container parent) {
		
		int selectedIndex = tabPane.getSelectedIndex();
		if(selectedIndex >= 0) {
			JPanel contentPanel = ((JYTabbedPane)tabPane).getContentPanel();
			Component selectedComp = tabPane.getComponentAt(tabPane.getSelectedIndex());
			if(selectedComp != null) {
				LayoutManager layout = contentPanel.getLayout();
				BorderLayout bl = (BorderLayout) layout;
				// The selected component is registered as CENTER of the content panel, which must
				// use a BorderLayout or the cast fails.
				bl.addLayoutComponent(selectedComp, BorderLayout.CENTER);
			}
		}
		ui.updateTabCloseButtons();
		ui.updateTabFontStyle();
		BasicJYTabbedPaneUI.TabsPanel tabsPanel = ui.getTabsPanel();
		
		// Visibility of the controls is updated before super.layoutContainer so that the layout
		// pass sees the new sizes.
		updateControlsPanelVisibility();
		
		// The index is read again because the updates above may have changed the selection.
		selectedIndex = tabPane.getSelectedIndex();
		if(selectedIndex >= 0) {
			Component select = tabPane.getComponentAt(selectedIndex);
			Component[] tabs = ((JYTabbedPane)tabPane).getContentPanel().getComponents();
			// Only the selected component stays visible, and visibility is set only when it
			// changes, so no extra events fire.
			for(Component c : tabs) {
				if(select == c && !c.isVisible()) {
					c.setVisible(true);
				} else if(select != c && c.isVisible()) {
					c.setVisible(false);
				}
			}
		}
		
		super.layoutContainer(parent);
		
		// The tab rectangles follow a moved tab area; the tabs panel updates them again when it lays
		// out its tabs, after this.
		tabsPanel.updateTabRects();
	}
}
