/*
 * Provides the Swing look-and-feel delegate for JYTabbedPane by building real child components
 * instead of painting tabs. installComponents builds a tab area panel that holds a leading panel,
 * a viewport that scrolls a panel of Tab components, and a trailing panel, and puts the pane's
 * content panel in the center. A property-change listener copies tab inserts, removals, titles,
 * icons and placement changes into that tree. When the tabs panel is laid out, each Tab's bounds
 * are written back into the inherited rects array, and selection, scrolling, drag-reordering, the
 * overflow popup and repainting all read that array. The viewport tracks a leading tab index that
 * the buttons, wheel, keys and menu move, and two daemon threads drive animated scrolling and drag
 * auto-scroll through the event queue.
 */
package de.javasoft.swing.plaf.basic;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;
import de.javasoft.plaf.synthetica.SyntheticaState;
import de.javasoft.plaf.synthetica.painter.JYTabbedPanePainter;
import de.javasoft.plaf.synthetica.painter.SyntheticaBasicIconPainter;
import de.javasoft.swing.IRotatableComponent;
import de.javasoft.swing.JYLabel;
import de.javasoft.swing.JYTabbedPane;
import de.javasoft.swing.JYTabbedPane.CloseButtonStrategy;
import de.javasoft.swing.OverlapBoxLayout;
import de.javasoft.swing.SimpleDropDownButton;
import de.javasoft.swing.WidgetUtils;
import de.javasoft.swing.plaf.JYTabbedPaneUI;
import de.javasoft.swing.plaf.jytabbedpane.ButtonFactory;
import de.javasoft.swing.plaf.jytabbedpane.IButtonFactory;
import de.javasoft.swing.plaf.jytabbedpane.JYTabbedPaneLayout;
import de.javasoft.swing.plaf.jytabbedpane.Tab;
import de.javasoft.synthetica.addons.SyntheticaAddonsUtilities;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BoxLayout;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.ViewportLayout;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.synth.Region;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthLookAndFeel;
import javax.swing.plaf.synth.SynthStyle;
import javax.swing.text.View;

public class BasicJYTabbedPaneUI extends JYTabbedPaneUI implements FocusListener{
	/**
	 * True when the runtime version string starts with "1.5."; addTab then never asks for a custom
	 * tab component, so every tab gets a generated label.
	 */
	private static final boolean JAVA5 = System.getProperty("java.version").startsWith("1.5.");
	
	/**
	 * The component tree built by installComponents; these stay null until an install finds the
	 * pane without a layout manager.
	 */
	private TabAreaPanel tabAreaPanel;
	private JPanel leadingTabsPanel;
	private JPanel trailingTabsPanel;
	private JPanel leadingTabControlsPanel;
	private JPanel trailingTabControlsPanel;
	private TabsPanelViewport tabsPanelViewport;
	private TabsPanel tabsPanel;
	private IButtonFactory buttonFactory;

	/**
	 * Extra inset, in pixels, on the side of a generated tab label that faces the close button,
	 * applied by the label border in addTab.
	 */
	private int closeButtonGap;
	/**
	 * Thickness of the two cropped-edge markers; when it is 0 the layout never makes them visible,
	 * so they keep the hidden state set in their constructor.
	 */
	private int croppedEdgeSize;
	private Color croppedEdgeBackground;
	private Color croppedEdgeForeground;
	/**
	 * Minimum gap in milliseconds between two auto-scroll steps while dragging; the mouse event
	 * generator also sleeps this long between synthetic events.
	 */
	private int tabAutoScrollDelay;

	/**
	 * One delegate per component, held by weak keys and weak values so neither the pane nor its
	 * delegate is kept alive by this map alone.
	 */
	protected static WeakHashMap<JComponent, WeakReference<ComponentUI>> uis = new WeakHashMap<JComponent, WeakReference<ComponentUI>>();
	
	@Override
	public void update(Graphics g, JComponent c) {
		super.update(g, c);
	}
	
	/**
	 * Unnamed components are given a name before lookup. A delegate still alive in the map is
	 * returned again, so the same pane gets the same instance and its component fields across
	 * repeated createUI calls.
	 */
	public static ComponentUI createUI(JComponent c) {
        if(c.getName() == null)
            c.setName("JYTabbedPane");
		WeakReference<ComponentUI> ref = uis.get(c);
		ComponentUI ui = ref == null ? null : ref.get();
		if(ui == null){
			ui = new BasicJYTabbedPaneUI();
			uis.put(c, new WeakReference<ComponentUI>(ui));
		}
		return ui;
	}

	@Override
	public void installUI(JComponent c) {
		// Set first because every install step below reads tabPane.
		tabPane = (JTabbedPane) c;

        // The component tree is built only when the pane has no layout yet. Otherwise the fields
        // built by an earlier install of this same instance stay in use, which relies on createUI
        // handing back that instance.
        if (c.getLayout() == null) {
            c.setLayout(createLayoutManager());
            installComponents();
        }
        // The inherited install steps run first. Its listener install uses createChangeListener
        // and createPropertyChangeListener below.
        installDefaults();
        installListeners();
		installKeyboardActions();
		
		// The JComponent overloads then override inherited defaults, add the focus listener and
		// register actions. installActions reads tabsPanel, so it must run after
		// installComponents.
		installDefaults(c);
		installListeners(c);
		installActions(c);

		// update borders of all tabs
		updateTabbedPaneBorder();
		// Gives every Tab created by installTabs its rotated insets, with the selected tab using
		// the selected variant.
		updateAllTabBorders();
		// Re-applying the pane's own orientation pushes it down to the child components added
		// during this install.
		c.applyComponentOrientation(c.getComponentOrientation());
	}

	@Override
	public void uninstallUI(JComponent c) {
		// Uninstall mirrors install in reverse, but uninstallComponents does nothing, so the built
		// tree stays attached to the pane.
		uninstallKeyboardActions();
		uninstallListeners();
		uninstallDefaults();
		uninstallComponents();

        // tabPane is cleared before the JComponent overloads run; they work only on the passed
        // component.
        tabPane = null;
		uninstallDefaults(c);
		uninstallListeners(c);
	}

    protected void installDefaults(JComponent c) {
		JYTabbedPane tabbedPane = (JYTabbedPane) c;

		// quasi-free tab area
		tabAreaInsets = new Insets(0, 0, 0, 0);

		// Only a missing border or one from the look and feel is replaced, so a border set by the
		// application survives; the replacement is empty, sized from the Synth style insets for
		// the tabbed pane region.
		Border border = tabbedPane.getBorder();
		if(border == null || border instanceof UIResource){
			SynthStyle style = SynthLookAndFeel.getStyle(tabPane, Region.TABBED_PANE);
			SynthContext cntx = new SynthContext(tabPane, Region.TABBED_PANE, style, 0);
			tabbedPane.setBorder(new BorderUIResource.EmptyBorderUIResource(style.getInsets(cntx, null)));
		}
		
		// The content panel is a separate component, so it is told to pick up the current look and
		// feel on its own.
		tabbedPane.getContentPanel().updateUI();
		// Each property below is only reapplied while its IsUIResource check is true, and every
		// setter gets true as its second argument; a property whose check is false keeps its
		// current value through style updates.
		if (tabbedPane.paintSelectedTabBoldIsUIResource()){
			tabbedPane.setPaintSelectedTabBold(SyntheticaLookAndFeel.getBoolean("JYTabbedPane.tab.selectedBold", c, true), true);
		}
		if (tabbedPane.tabGapIsUIResource()){
			tabbedPane.setTabGap(SyntheticaLookAndFeel.getInt("JYTabbedPane.tabGap", c), true);
		}
		if (tabbedPane.horizontalTabAlignmentIsUIResource()){
			tabbedPane.setHorizontalTabAlignment(SyntheticaLookAndFeel.getInt("JYTabbedPane.horizontalTabAlignment", c, SwingConstants.LEFT), true);
		}
		if (tabbedPane.verticalTabAlignmentIsUIResource()){
			tabbedPane.setVerticalTabAlignment(SyntheticaLookAndFeel.getInt("JYTabbedPane.verticalTabAlignment", c, SwingConstants.TOP), true);
		}
		if (tabbedPane.closeButtonStrategyIsUIResource()){
			// An absent key falls back to the NONE constant; a string that names no constant makes
			// valueOf throw IllegalArgumentException and stops the install.
			String s = SyntheticaLookAndFeel.getString("JYTabbedPane.closeButtonStrategy", c);
			if(s == null) 
				s = JYTabbedPane.CloseButtonStrategy.NONE.name();
			tabbedPane.setCloseButtonStrategy(JYTabbedPane.CloseButtonStrategy.valueOf(s), true);
		}
		if (tabbedPane.tabStyleIsUIResource()){
			String s = SyntheticaLookAndFeel.getString("JYTabbedPane.tabStyle", c);
			if(s == null) 
				s = JYTabbedPane.TabStyle.COMMON.name();
			tabbedPane.setTabStyle(JYTabbedPane.TabStyle.valueOf(s), true);
		}
		if (tabbedPane.showScrollButtonsIsUIResource()){
			String property = "JYTabbedPane.showScrollButtons";
			// Absence of the key, not a false value, selects TRUE here, so these flags default to
			// on; tabsStretchedEnabled below uses getBoolean directly instead.
			Boolean b = SyntheticaLookAndFeel.get(property, c) == null ? Boolean.TRUE : SyntheticaLookAndFeel.getBoolean(property, c);
			tabbedPane.setShowScrollButtons(b, true);
		}
		if (tabbedPane.showPopupButtonIsUIResource()){
			String property = "JYTabbedPane.showPopupButton";
			Boolean b = SyntheticaLookAndFeel.get(property, c) == null ? Boolean.TRUE : SyntheticaLookAndFeel.getBoolean(property, c);
			tabbedPane.setShowPopupButton(b, true);
		}
		if (tabbedPane.tabControlsPositionIsUIResource()){
			String s = SyntheticaLookAndFeel.getString("JYTabbedPane.tabControlsPosition", c);
			if(s == null) 
				s = JYTabbedPane.TabControlsPosition.TRAILING.name();
			tabbedPane.setTabControlsPosition(JYTabbedPane.TabControlsPosition.valueOf(s), true);
		}
		if (tabbedPane.tabControlsShowStrategyIsUIResource()){
			String s = SyntheticaLookAndFeel.getString("JYTabbedPane.tabControlsShowStrategy", c);
			if(s == null) 
				s = JYTabbedPane.TabControlsShowStrategy.AS_NEEDED.name();
			tabbedPane.setTabControlsShowStrategy(JYTabbedPane.TabControlsShowStrategy.valueOf(s), true);
		}
		if(tabbedPane.tabScrollAnimationEnabledIsUIResource()){
			String property = "JYTabbedPane.tabScrollAnimationEnabled";
			Boolean b = SyntheticaLookAndFeel.get(property, c) == null ? Boolean.TRUE : SyntheticaLookAndFeel.getBoolean(property, c);
			tabbedPane.setTabScrollAnimationEnabled(b, true);
		}
		if(tabbedPane.tabReorderByDraggingEnabledIsUIResource()){
			String property = "JYTabbedPane.tabReorderByDraggingEnabled";
			Boolean b = SyntheticaLookAndFeel.get(property, c) == null ? Boolean.TRUE : SyntheticaLookAndFeel.getBoolean(property, c);
			tabbedPane.setTabReorderByDraggingEnabled(b, true);
		}
		if(tabbedPane.minimumTabSizeIsUIResource()){
			// -1 is passed through when the style defines no size.
			tabbedPane.setMinimumTabSize(SyntheticaLookAndFeel.getInt("JYTabbedPane.tab.minimumSize", c, -1), true);
		}
		if(tabbedPane.maximumTabSizeIsUIResource()){
			tabbedPane.setMaximumTabSize(SyntheticaLookAndFeel.getInt("JYTabbedPane.tab.maximumSize", c, -1), true);
		}
		if (tabbedPane.tabsStretchedEnabledIsUIResource()){
			tabbedPane.setTabsStretchedEnabled(SyntheticaLookAndFeel.getBoolean("JYTabbedPane.tabsStretchedEnabled", c), true);
		}
		// Unlike the guarded properties above, these five values are read again on every install
		// and every style update.
		closeButtonGap = SyntheticaLookAndFeel.getInt("JYTabbedPane.tab.closeButtonGap", tabPane, 6);
		tabAutoScrollDelay = SyntheticaLookAndFeel.getInt("JYTabbedPane.tab.autoScrollDelay", tabPane, 250);
		croppedEdgeSize = SyntheticaLookAndFeel.getInt("JYTabbedPane.tabsPanel.croppedEdge.size", c, 3);
		croppedEdgeBackground = SyntheticaLookAndFeel.getColor("JYTabbedPane.tabsPanel.croppedEdge.background", c);
		// Background lookup falls back from the cropped-edge key to the general panel background.
		if(croppedEdgeBackground == null)
			croppedEdgeBackground = SyntheticaLookAndFeel.getColor("Panel.background", c);
		croppedEdgeForeground = SyntheticaLookAndFeel.getColor("JYTabbedPane.tabsPanel.croppedEdge.foreground", c);
		// With no style color, the foreground becomes a fixed translucent color built with alpha
		// enabled.
		if(croppedEdgeForeground == null)
			croppedEdgeForeground = new Color(0x40000000, true);
	}

	/**
	 * Registers the close action and the mnemonic action; the latter chooses a tab from the first
	 * character of the action command.
	 */
	private void installActions(JComponent c) {
		ActionMap actionMap = c.getActionMap();
		actionMap.put("closeTab", new Tab.CloseTabAction());
		actionMap.put("setSelectedTabIndex", tabsPanel.createMnemonicAction());
	}

    protected void uninstallDefaults(JComponent c) {
	}

	protected void installListeners(JComponent c) {
		c.addFocusListener(this);
	}

	protected void uninstallListeners(JComponent c) {
		c.removeFocusListener(this);
	}
	
	/**
	 * A configured class name is loaded and created through its no-arg constructor. Any failure,
	 * including a class that is not an IButtonFactory, is rethrown unchecked and aborts the
	 * install.
	 */
	private void installButtonFactory() {
		String className = SyntheticaLookAndFeel.getString("JYTabbedPane.buttonFactory.className", tabPane);
		if(className == null){
			buttonFactory = new ButtonFactory();
		}else {
			try {
				buttonFactory = (IButtonFactory)Class.forName(className).newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	protected void installComponents() {
		// The factory must exist before any button below is created.
		installButtonFactory();
		int tabPlacement = tabPane.getTabPlacement();
		// Each controls panel holds exactly three buttons in a fixed order: index 0 scrolls
		// backward, 1 forward, 2 opens the popup. getScrollButton, getPopupButton,
		// updateTabControls and updatePopupItems all depend on these indexes. The box axis is
		// vertical for LEFT and RIGHT placement.
		trailingTabControlsPanel = new JPanel();
		trailingTabControlsPanel.setLayout(new BoxLayout(trailingTabControlsPanel, 
				tabPlacement == JTabbedPane.LEFT || tabPlacement == JTabbedPane.RIGHT ? BoxLayout.PAGE_AXIS : BoxLayout.LINE_AXIS));
		trailingTabControlsPanel.add(createScrollBackwardButton());
		trailingTabControlsPanel.add(createScrollForwardButton());
		trailingTabControlsPanel.add(createPopupButton());
		trailingTabControlsPanel.setVisible(false);
		trailingTabsPanel = new JPanel(new BorderLayout());
		trailingTabsPanel.setName("JYTabbedPane.TrailingTabsPanel");
		trailingTabsPanel.setOpaque(false);
		// Positions are written as if tabs were on TOP and mapped to the current placement. With
		// RIGHT placement, LINE_START maps through the BEFORE row to FIRST, and so to PAGE_START.
		trailingTabsPanel.add(trailingTabControlsPanel, getBLConstraints(JTabbedPane.TOP, tabPlacement, BorderLayout.LINE_START));
		// add trailing tab area component
		JComponent comp = ((JYTabbedPane)tabPane).getTrailingTabAreaComponent();
		if(comp != null)
			trailingTabsPanel.add(comp);

		leadingTabControlsPanel = new JPanel();
		leadingTabControlsPanel.setLayout(new BoxLayout(leadingTabControlsPanel, 
				tabPlacement == JTabbedPane.LEFT || tabPlacement == JTabbedPane.RIGHT ? BoxLayout.PAGE_AXIS : BoxLayout.LINE_AXIS));
		leadingTabControlsPanel.add(createScrollBackwardButton());
		leadingTabControlsPanel.add(createScrollForwardButton());
		leadingTabControlsPanel.add(createPopupButton());
		leadingTabControlsPanel.setVisible(false);
		leadingTabsPanel = new JPanel(new BorderLayout());
		leadingTabsPanel.setName("JYTabbedPane.LeadingTabsPanel");
		leadingTabsPanel.setOpaque(false);
		leadingTabsPanel.add(leadingTabControlsPanel, getBLConstraints(JTabbedPane.TOP, tabPlacement, BorderLayout.LINE_END));
		// add leading tab area component
		comp = ((JYTabbedPane)tabPane).getLeadingTabAreaComponent();
		if(comp != null)
			leadingTabsPanel.add(comp);
		
		// The tabs panel must exist before the viewport gets it as view; its constructor reads
		// tabPane and the pane's tab gap.
		tabsPanel = new TabsPanel();
		tabsPanelViewport = new TabsPanelViewport();
		tabsPanelViewport.setView(tabsPanel);
		
		// Tab area order along the strip: leading panel, scrolling viewport in the center,
		// trailing panel.
		tabAreaPanel = new TabAreaPanel();
		tabAreaPanel.add(leadingTabsPanel, getBLConstraints(JTabbedPane.TOP, tabPlacement, BorderLayout.LINE_START));
		tabAreaPanel.add(tabsPanelViewport);
		tabAreaPanel.add(trailingTabsPanel, getBLConstraints(JTabbedPane.TOP, tabPlacement, BorderLayout.LINE_END));

		// For TOP the tab area sits at PAGE_START. For BOTTOM, the FIRST entry of the TOP/BOTTOM
		// row maps it to LAST, which is PAGE_END.
		tabPane.add(tabAreaPanel, getBLConstraints(JTabbedPane.TOP, tabPlacement, BorderLayout.PAGE_START));
		tabPane.add(((JYTabbedPane)tabPane).getContentPanel(), BorderLayout.CENTER);

		// Tabs come last because addTab inserts into tabsPanel and sets borders that read the
		// current placement.
		installTabs(tabPane);
	}

    protected void updateTabbedPaneBorder() {

    }
	
	@Override
	protected void uninstallComponents() {
	}

	@Override
	protected void paintContentBorder(Graphics g, int tabPlacement,
            int selectedIndex) {
	}

	@Override
	protected void paintTabArea(Graphics g, int tabPlacement, int selectedIndex) {
	}

	@Override
	protected void paintTab(Graphics g, int tabPlacement, Rectangle[] rects,
            int tabIndex, Rectangle iconRect, Rectangle textRect) {
	}

	@Override
	protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex,
            int x, int y, int w, int h, boolean isSelected) {
	}

	@Override
	protected void paintTabBackground(Graphics g, int tabPlacement,
            int tabIndex, int x, int y, int w, int h, boolean isSelected) {
	}

	@Override
	protected void paintText(Graphics g, int tabPlacement, Font font,
            FontMetrics metrics, int tabIndex, String title, Rectangle textRect,
            boolean isSelected) {
	}

	@Override
	protected void paintIcon(Graphics g, int tabPlacement, int tabIndex,
            Icon icon, Rectangle iconRect, boolean isSelected) {
		// For side placements the icon is rotated a quarter turn about its center: minus 90
		// degrees for LEFT, plus 90 for RIGHT. A 20x16 icon rect gets a shift of (20-16)/2 = 2
		// pixels on both axes for RIGHT and -2 for LEFT.
		if(tabPlacement == JTabbedPane.LEFT || tabPlacement == JTabbedPane.RIGHT){
			Graphics2D g2 = (Graphics2D)g;
			int degree = tabPlacement == JTabbedPane.LEFT ? -90 : 90;
			double horizontalFlip = tabPlacement == JTabbedPane.LEFT ? -(iconRect.width - iconRect.height)/2 : (iconRect.width - iconRect.height)/2;
			g2.translate(horizontalFlip, horizontalFlip);
			g2.rotate(Math.toRadians(degree), iconRect.x + iconRect.width/2, iconRect.y + iconRect.height/2);
			super.paintIcon(g, tabPlacement, tabIndex, icon, iconRect, isSelected);
			// The rotation and the shift are undone in reverse order, so the Graphics leaves this
			// method with the transform it came in with.
			g2.rotate(-Math.toRadians(degree), iconRect.x + iconRect.width/2, iconRect.y + iconRect.height/2);
			g2.translate(-horizontalFlip, -horizontalFlip);
		}else {
			super.paintIcon(g, tabPlacement, tabIndex, icon, iconRect, isSelected);
		}
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		int tabPlacement = tabPane.getTabPlacement();
		if(isVerticalTabPlacement() && !tabPane.getComponentOrientation().isLeftToRight())
			tabPlacement = tabPlacement == JTabbedPane.LEFT ? JTabbedPane.RIGHT : JTabbedPane.LEFT;
		
		// Nothing is drawn here, since tabs are child components. The method publishes, as a
		// client property, the part of the selected tab's rect that lies inside the viewport
		// bounds in pane coordinates, or null when no tab is selected.
		Rectangle visibleRect = SwingUtilities.convertRectangle(tabsPanelViewport.getParent(), tabsPanelViewport.getBounds(), tabPane);
		int tabIndex = tabPane.getSelectedIndex();
		tabPane.putClientProperty("JTabbedPane.visibleSelectedTabRect", tabIndex < 0 ? null : visibleRect.intersection(rects[tabIndex]));
	}

	@Override
	protected void layoutLabel(int tabPlacement, FontMetrics metrics,
            int tabIndex, String title, Icon icon, Rectangle tabRect,
            Rectangle iconRect, Rectangle textRect, boolean isSelected) {
	}

	@Override
	protected LayoutManager createLayoutManager() {
		// The layout receives this delegate as well as the pane.
		return new JYTabbedPaneLayout(tabPane, this);
	}

	protected JButton createScrollForwardButton() {
		// The forward button only moves the viewport's leading tab; it never changes the
		// selection. Its tooltip comes from UIManager.
		Action scrollForwardAction = new AbstractAction(){
			private static final long serialVersionUID = -4600543021015290032L;

			public void actionPerformed(ActionEvent e) {
				tabsPanelViewport.scrollForward();
			}};
		scrollForwardAction.putValue(Action.SHORT_DESCRIPTION, UIManager.get("JYTabbedPane.scrollButton.forward.toolTip"));
		return buttonFactory.createScrollForwardButton((JYTabbedPane)tabPane, scrollForwardAction);
	}
	
	protected JButton createScrollBackwardButton() {
		Action scrollBackwardAction = new AbstractAction(){
			private static final long serialVersionUID = 5713855202221320228L;

			public void actionPerformed(ActionEvent e) {
				tabsPanelViewport.scrollBackward();
			}};
		scrollBackwardAction.putValue(Action.SHORT_DESCRIPTION, UIManager.get("JYTabbedPane.scrollButton.backward.toolTip"));
		return buttonFactory.createScrollBackwardButton((JYTabbedPane)tabPane, scrollBackwardAction);
	}
	
	protected JButton createPopupButton() {
   		return buttonFactory.createPopupButton((JYTabbedPane)tabPane);
	}
	/**
	 * Index 1 is the forward button and 0 the backward one. The leading panel's copy is used when
	 * visible, else the trailing one; under LEADING_TRAILING that yields the leading backward
	 * button and the trailing forward button.
	 */
	private JButton getScrollButton(boolean forward) {
		int idx = forward ? 1 : 0;
		JButton button = (JButton)leadingTabControlsPanel.getComponent(idx);
		if(!button.isVisible())
			button = (JButton)trailingTabControlsPanel.getComponent(idx);
		return button;
	}
	/**
	 * Same leading-then-trailing choice for the popup button at index 2.
	 */
	private JButton getPopupButton() {
		JButton button = (JButton)leadingTabControlsPanel.getComponent(2);
		if(!button.isVisible())
			button = (JButton)trailingTabControlsPanel.getComponent(2);
		return button;
	}
	
	@Override
	protected int calculateTabAreaWidth(int tabPlacement, int horizRunCount,
            int maxTabHeight) {
    	int width = 0;
		if(tabPlacement == JTabbedPane.LEFT || tabPlacement == JTabbedPane.RIGHT){
			width = super.calculateTabAreaHeight(tabPlacement, runCount, maxTabHeight);
		}
    	return super.calculateTabAreaWidth(tabPlacement, horizRunCount, maxTabHeight);
	}
	
	@Override
	protected int calculateTabAreaHeight(int tabPlacement, int horizRunCount,
            int maxTabHeight) {
		// For LEFT and RIGHT the tab area height is computed as the inherited width, because tabs
		// there are measured in their horizontal form.
		if(tabPlacement == JTabbedPane.LEFT || tabPlacement == JTabbedPane.RIGHT){
			return super.calculateTabAreaWidth(tabPlacement, runCount, maxTabHeight);
		}
    	return super.calculateTabAreaHeight(tabPlacement, horizRunCount, maxTabHeight);
	}

	@Override
    public int calculateMaxTabWidth(int tabPlacement) {
		// Width and height are swapped for side placements here and in the three methods below, in
		// the same way.
		if(tabPlacement == JTabbedPane.LEFT || tabPlacement == JTabbedPane.RIGHT){
			return super.calculateMaxTabHeight(tabPlacement);
		}
    	return super.calculateMaxTabWidth(tabPlacement);
	}
	
	@Override
    public int calculateMaxTabHeight(int tabPlacement) {
		if(tabPlacement == JTabbedPane.LEFT || tabPlacement == JTabbedPane.RIGHT){
			return super.calculateMaxTabWidth(tabPlacement);
		}
    	return super.calculateMaxTabHeight(tabPlacement);
	}
	
	@Override
	protected int calculateTabWidth(int tabPlacement, int tabIndex,
			FontMetrics metrics) {
		// A side tab's width is the inherited height of a horizontal tab, taken from the
		// delegate's own font metrics rather than the metrics passed in.
		if(tabPlacement == JTabbedPane.LEFT || tabPlacement == JTabbedPane.RIGHT){
			return super.calculateTabHeight(tabPlacement, tabIndex, getFontMetrics().getHeight());
		}

		return super.calculateTabWidth(tabPlacement, tabIndex, metrics);
	}
	

	
	@Override
	protected int calculateTabHeight(int tabPlacement, int tabIndex,
			int fontHeight) {
		// Reverse swap: a side tab's height is the inherited width of the same tab laid out
		// horizontally.
		if(tabPlacement == JTabbedPane.LEFT || tabPlacement == JTabbedPane.RIGHT){
			return super.calculateTabWidth(tabPlacement, tabIndex, getFontMetrics());
		}
		return super.calculateTabHeight(tabPlacement, tabIndex, fontHeight);
	}

	@Override
	protected View getTextViewForTab(int tabIndex) {
		// No tab gets an HTML text view; titles are shown by the tab label components.
		return null;
	}

  	@Override
  	protected void selectNextTab(int currentIndex) {
		// The index wraps to 0 after the last tab; with 5 tabs and current 4 the next index is 0.
		int nextIndex = currentIndex >= tabsPanel.getTabCount() - 1 ? 0 : currentIndex + 1;
		Rectangle visibleRectangle = SwingUtilities.convertRectangle(tabsPanelViewport.getParent(), tabsPanelViewport.getBounds(), tabPane);
		
		// If the target tab is not fully inside the viewport, a wrap to the start jumps the
		// leading tab straight to it, and a normal step scrolls forward one tab. The inherited
		// method then changes the selection.
		if(!visibleRectangle.contains(rects[nextIndex])){
			if(nextIndex < currentIndex)
				tabsPanelViewport.setLeadingTabIndex(nextIndex);
			else
				tabsPanelViewport.scrollForward();
		}
		super.selectNextTab(currentIndex);
	}
	
	@Override
	protected void selectPreviousTab(int currentIndex) {
		// Mirror of selectNextTab: index 0 wraps to the last tab, and a wrap jumps to it while a
		// normal step scrolls backward one tab.
		int cnt = tabsPanel.getTabCount() - 1;
		int nextIndex = currentIndex <= 0 ? cnt : currentIndex - 1;
		Rectangle visibleRectangle = SwingUtilities.convertRectangle(tabsPanelViewport.getParent(), tabsPanelViewport.getBounds(), tabPane);
		if(!visibleRectangle.contains(rects[nextIndex])){
			if(nextIndex > currentIndex)
				tabsPanelViewport.setLeadingTabIndex(nextIndex);
			else
				tabsPanelViewport.scrollBackward();
		}
		super.selectPreviousTab(currentIndex);
	}
	
    @Override
    public Rectangle getTabBounds(JTabbedPane pane, int i) {
        // An invalid pane is validated and its rects refreshed from the Tab components first, so
        // the bounds returned reflect the current layout.
        if (!tabPane.isValid()) {
            tabPane.validate();
            tabsPanel.updateTabRects();
        }
        return getTabBounds(i, new Rectangle());
    }

    @Override
    protected ChangeListener createChangeListener() {
        return new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
            	// Borders are refreshed on every selection change because the selected tab uses
            	// the selected insets.
            	updateAllTabBorders();
                JYTabbedPane tabbedPane = (JYTabbedPane) e.getSource();
        		
        		int selectedIndex = tabbedPane.getSelectedIndex();
				// Focus follows the selection to the selected Tab component only while the pane
				// itself holds focus and the tab is enabled and exists in the tabs panel.
				if (tabbedPane.hasFocus() && selectedIndex >= 0 && tabbedPane.isEnabledAt(selectedIndex)
                        && tabsPanel.getTab(selectedIndex) != null) {
                	tabsPanel.getTab(selectedIndex).requestFocus();
                }
            }
        };
    }

    @Override
    protected PropertyChangeListener createPropertyChangeListener() {
        return new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                JYTabbedPane tabbedPane = (JYTabbedPane) evt.getSource();
                String propertyName = evt.getPropertyName();
                // On a style-relevant change all defaults are read again before the specific
                // property is handled.
                if(WidgetUtils.shouldUpdateStyle(evt)) {
                    installDefaults(tabbedPane);
                }
                if ("insertTab".equals(propertyName)) {
                	// For insert, remove, title, icon and component changes the event's new value
                	// carries the affected tab index.
                	int i = (Integer) evt.getNewValue();
                	addTab(tabbedPane, i);
                } else if ("removeTab".equals(propertyName)) {
                	int i = (Integer) evt.getNewValue();
					tabsPanel.removeTab(i);
					updateAllTabBorders();
                } else if ("title".equals(propertyName)) {
                	int i = (Integer) evt.getNewValue();
					JComponent comp = tabsPanel.getTab(i).getComponent();
					// Only generated labels are updated; a custom tab component keeps its own text
					// and icon.
					if(comp instanceof JYLabel){
						((JYLabel)comp).setText(tabbedPane.getTitleAt(i));
					}
                } else if ("icon".equals(propertyName)) {
                	int i = (Integer) evt.getNewValue();
					JComponent comp = tabsPanel.getTab(i).getComponent();
					if (comp instanceof JYLabel) {
						((JYLabel) comp).setIcon(getIconForTab(i));
					}
                } else if ("toolTipText".equals(propertyName)) {
                	// Any non-null tooltip registers the viewport with the tooltip manager, so its
                	// getToolTipText override supplies the per-tab tip.
                	tabsPanelViewport.setToolTipText("");
                } else if ("tabPlacement".equals(propertyName)) {
                	// A placement change rewires the whole tree in place, starting from the pane
                	// itself, instead of rebuilding it.
                	int oldLoc = (Integer)evt.getOldValue();
    				int newLoc = (Integer)evt.getNewValue();
    				updateAllTabBorders();
    				updateLayout(tabbedPane, oldLoc, newLoc);
                
                }else if ("indexForTabComponent".equals(propertyName)) {
                	// Only a newly set component triggers a rebuild; addTab then removes the Tab
                	// at that index and inserts a new one wrapping the component.
                	int i = (Integer) evt.getNewValue();
                	if(tabbedPane.getTabComponentAt(i) != null)
                		addTab(tabbedPane, i);
                	
                }else if ("leadingTabAreaComponent".equals(propertyName)) {
                    Component oldComp = (Component)evt.getOldValue();
                    if (oldComp != null)
                        leadingTabsPanel.remove(oldComp);
                    JComponent comp = (JComponent)evt.getNewValue();
                    if(comp != null){
                    	leadingTabsPanel.add(comp);
                    	int tabPlacement = 	tabPane.getTabPlacement();
                    	// A new area component is treated as laid out for TOP and is rotated to
                    	// the current placement.
                    	updateLayout(comp, JTabbedPane.TOP, tabPlacement);
                    }
    				tabsPanel.revalidate();
    				tabsPanel.repaint();
                } else if ("trailingTabAreaComponent".equals(propertyName)) {
                    Component oldComp = (Component)evt.getOldValue();
                    if (oldComp != null)
                    	trailingTabsPanel.remove(oldComp);
                    JComponent comp = (JComponent)evt.getNewValue();
                    if(comp != null){
                        trailingTabsPanel.add(comp);
                    	int tabPlacement = 	tabPane.getTabPlacement();
                    	updateLayout(comp, JTabbedPane.TOP, tabPlacement);
                    }
                    tabsPanel.revalidate();
    				tabsPanel.repaint();
                } else if ("componentOrientation".equals(propertyName)) {
                	updateAllTabBorders();
                } else if ("paintSelectedTabBold".equals(propertyName)) {
                } else if ("tabGap".equals(propertyName)) {
    				((OverlapBoxLayout)tabsPanel.getLayout()).setOverlapSize((Integer) evt.getNewValue());
    				tabsPanel.revalidate();
    				tabsPanel.repaint();
                } else if ("horizontalTabAlignment".equals(propertyName)) {
    				((OverlapBoxLayout)tabsPanel.getLayout()).setHorizontalAlignment((Integer) evt.getNewValue());
    				tabsPanel.revalidate();
    				tabsPanel.repaint();
                } else if ("verticalTabAlignment".equals(propertyName)) {
    				((OverlapBoxLayout)tabsPanel.getLayout()).setVerticalAlignment((Integer) evt.getNewValue());
    				tabsPanel.revalidate();
    				tabsPanel.repaint();
                } else if ("tabControlsPosition".equals(propertyName) || "showScrollButtons".equals(propertyName) || "showPopupButton".equals(propertyName)) {
                	// Any of these three properties recomputes visibility of all six control
                	// buttons from the current values.
                	updateTabControls(tabbedPane.getTabControlsPosition(), tabbedPane.getShowScrollButtons(), tabbedPane.getShowPopupButton());
    				tabsPanel.revalidate();
    				tabsPanel.repaint();
                } else if ("minimumTabSize".equals(propertyName) || "maximumTabSize".equals(propertyName)) {
    				tabsPanel.revalidate();
    				tabsPanel.repaint();
                } else if ("tabsStretchedEnabled".equals(propertyName)) {
    				tabsPanel.revalidate();
    				tabsPanel.repaint();
                } else if ("tabControlsShowStrategy".equals(propertyName)) {
                } else if ("closeButtonStrategy".equals(propertyName)) {
                } else if ("mnemonicAt".equals(propertyName)) {
                } else if ("displayedMnemonicIndexAt".equals(propertyName)) {
                	tabbedPane.repaint();
                }
            }
        };
    }
    
    private void updateTabControls(JYTabbedPane.TabControlsPosition tcPos, Boolean showScrollButtons, Boolean showPopupButton) {
    	// Visibility is left untouched if any of the three values is null.
    	if(tcPos == null || showScrollButtons == null || showPopupButton == null)
    		return;
    	switch (tcPos) {
		// LEADING hides every trailing control and shows the leading buttons according to the two
		// flags.
		case LEADING:
	    	for(Component comp:trailingTabControlsPanel.getComponents())
	    		comp.setVisible(false);
	    	leadingTabControlsPanel.getComponent(0).setVisible(showScrollButtons);
	    	leadingTabControlsPanel.getComponent(1).setVisible(showScrollButtons);
	    	leadingTabControlsPanel.getComponent(2).setVisible(showPopupButton);
			break;
		case TRAILING:
	    	for(Component comp:leadingTabControlsPanel.getComponents())
	    		comp.setVisible(false);
	    	trailingTabControlsPanel.getComponent(0).setVisible(showScrollButtons);
	    	trailingTabControlsPanel.getComponent(1).setVisible(showScrollButtons);
	    	trailingTabControlsPanel.getComponent(2).setVisible(showPopupButton);
			break;

		// Split mode keeps only the backward button on the leading side and the forward and popup
		// buttons on the trailing side; the other three are hidden.
		case LEADING_TRAILING:
	    	leadingTabControlsPanel.getComponent(1).setVisible(false);
	    	leadingTabControlsPanel.getComponent(2).setVisible(false);
	    	trailingTabControlsPanel.getComponent(0).setVisible(false);
	    	leadingTabControlsPanel.getComponent(0).setVisible(showScrollButtons);
	    	trailingTabControlsPanel.getComponent(1).setVisible(showScrollButtons);
	    	trailingTabControlsPanel.getComponent(2).setVisible(showPopupButton);
	    	break;
		}
	}

	private void installTabs(JTabbedPane tabbedPane) {
    	for (int i = 0; i < tabbedPane.getTabCount(); i++) {
    		addTab(tabbedPane, i);
    	}
    }
    
    private void addTab(JTabbedPane tabbedPane, int i) {
    	// On a 1.5 runtime the custom-component lookup is skipped and a label is always generated.
    	JComponent comp = JAVA5 ? null : (JComponent)tabbedPane.getTabComponentAt(i);
        // With a custom component and an existing Tab at i, that Tab is removed first so the new
        // one takes its place. With a custom component at a new index, nothing is removed.
        if(comp != null && i < tabsPanel.getTabCount())
        	tabsPanel.removeTab(i);
        else if(comp == null){
        	JLabel label = new JYLabel(){
				private static final long serialVersionUID = 695466598960280638L;

				@Override
                public boolean isEnabled() {
                    // The label's enabled state follows the pane's flag for its tab, and falls
                    // back to its own flag while its index is unknown or out of range.
                    int tabIndex = getTabIndex();
                    return tabIndex >= 0 && tabIndex < tabPane.getTabCount() ? tabPane.isEnabledAt(tabIndex) : super.isEnabled();
                }

                @Override
                public Color getForeground() {
                    // A per-tab foreground set by the application wins. A missing color or one
                    // from the look and feel gives way to getDefaultTabForeground.
                    int tabIndex = getTabIndex();
                    Color deftab = getDefaultTabForeground(tabIndex);
                    Color defc = tabIndex == -1 ? null : tabPane.getForegroundAt(tabIndex);
                    return defc == null || defc instanceof ColorUIResource ? deftab : defc;
                }
                
                // The label's grandparent is taken to be its Tab; before the label is attached the
                // index stays -1.
                private int getTabIndex(){
                    int tabIndex = -1;
                    Component parent = getParent();
                    if(parent != null && parent.getParent() != null)
                    	tabIndex = ((Tab)getParent().getParent()).getTabIndex();
                    return tabIndex;
                }
            };
			label.setBorder(new Border(){
				public Insets getBorderInsets(Component c) {
					Insets insets = new Insets(0, 0, 0, 0);
					Container parent = c.getParent();
					Tab tab = parent == null ? null : (Tab)parent.getParent();
					// The gap is added only while the close button is visible, or while the label
					// has no Tab yet. LEFT puts it on top and RIGHT on the bottom. Horizontal tabs
					// put it on the right in left-to-right order and on the left otherwise, so a
					// gap of 6 on TOP gives insets (0,0,0,6).
					if(tab == null || tab.getCloseButton().isVisible()){
						int tabPlacement = tabPane.getTabPlacement();
						if(tabPlacement == JTabbedPane.LEFT)
							insets.top = closeButtonGap;
						else if(tabPlacement == JTabbedPane.RIGHT){
							insets.bottom = closeButtonGap;
						}else {
							if(c.getComponentOrientation().isLeftToRight())
								insets.right = closeButtonGap;
							else
								insets.left = closeButtonGap;
						}
					}
					return insets;
				}
				public boolean isBorderOpaque() {
					return false;
				}

				public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
				}});
        	label.setText(tabbedPane.getTitleAt(i));
        	label.setIcon(getIconForTab(i));
        	label.setDisplayedMnemonic(tabPane.getMnemonicAt(i));
        	comp = label;
        }
        // Every tab, generated or custom, is wrapped in a Tab inserted at the same index in the
        // tabs panel.
        Tab tab = new Tab((JYTabbedPane)tabPane, comp);
        tabsPanel.add(tab, i);
        setTabBorder(i);
        // Rotatable tab components are turned to match the placement, for example LEFT rotation
        // for LEFT tabs.
        if(comp instanceof IRotatableComponent)
        	((IRotatableComponent)comp).setRotation(placementToRotation(tabbedPane.getTabPlacement()));
    }
    
    /**
     * Returns the default color to use for the tab foreground at <code>tabIndex</code>.
     *  
     * @param tabIndex the tab's index
     * @return default color to use for the tab foreground at <code>tabIndex</code>
     */
    protected Color getDefaultTabForeground(int tabIndex) {
		return Color.black;
	}

	private void setTabBorder(int i){
    	// Used for single tabs; updateAllTabBorders does the same for all tabs with two shared
    	// borders.
    	boolean isSelected = i == tabPane.getSelectedIndex();
    	EmptyBorder border = new EmptyBorder(rotateInsets(getTabInsets(isSelected), tabPane.getTabPlacement(), true));
    	tabsPanel.getTab(i).setBorder(border);
    }
    
    protected Insets getTabInsets(boolean selected){
    	// Both selection states get top 3, left 10, bottom 2 and right 10 here; the selected
    	// argument is there for overriding methods.
    	Insets i = new Insets(0, 0, 0, 0);
    	i.top += 3;
    	i.left += 10;
    	i.bottom += 2;
		i.right += 10;
    	return i;
    }
    
    private Insets rotateInsets(Insets insets, int tabPlacement, boolean isMirrored) {
    	// With isMirrored false the left-to-right branches are always taken.
    	boolean ltr = isMirrored ? tabPane.getComponentOrientation().isLeftToRight() : true;
		// Insets are given for TOP. BOTTOM swaps top and bottom, so (3,10,2,10) becomes
		// (2,10,3,10).
		if(tabPlacement == JTabbedPane.BOTTOM)
			return new Insets(insets.bottom, insets.left, insets.top, insets.right);
		// RIGHT in left-to-right order maps (3,10,2,10) to (10,2,10,3); LEFT maps it to
		// (10,3,10,2), and right-to-left order swaps the new left and right.
		if(tabPlacement == JTabbedPane.RIGHT){
			return ltr ? new Insets(insets.left, insets.bottom, insets.right, insets.top) : new Insets(insets.left, insets.top, insets.right, insets.bottom);
		}
		if(tabPlacement == JTabbedPane.LEFT){
			return ltr ? new Insets(insets.right, insets.top, insets.left, insets.bottom) : new Insets(insets.right, insets.bottom, insets.left, insets.top);
		}
		return insets;
	}

    private void updateLayout(Container container, int oldTabPlacement, int newTabPlacement) {
		// The content panel's subtree belongs to the application and is never rewired.
		if(container == ((JYTabbedPane)tabPane).getContentPanel())
			return;
		// Depth first: children are rewired before their container, and the container's own
		// rotation or toolbar orientation is applied last.
		for(Component comp:container.getComponents()){
			if(comp instanceof Container){
				updateLayout((Container)comp, oldTabPlacement, newTabPlacement);
			}
		}
		updateLayoutFlat(container, oldTabPlacement, newTabPlacement);
		if(container instanceof IRotatableComponent)
			((IRotatableComponent)container).setRotation(placementToRotation(newTabPlacement));
		else if(container instanceof JToolBar){
			IRotatableComponent.Rotation rotation = placementToRotation(newTabPlacement);
			((JToolBar)container).setOrientation(rotation == IRotatableComponent.Rotation.NONE ? JToolBar.HORIZONTAL : JToolBar.VERTICAL);
		}
	}
	
	private void updateLayoutFlat(Container container, int oldTabPlacement, int newTabPlacement){
		LayoutManager layoutManager = container.getLayout();
		if(layoutManager instanceof BorderLayout){
			BorderLayout borderLayout = (BorderLayout)layoutManager;
			// JTabbedPane constants are TOP 1, LEFT 2, BOTTOM 3, RIGHT 4, so delta counts quarter
			// turns; TOP to LEFT gives 1 and TOP to RIGHT gives 3.
			int delta = newTabPlacement - oldTabPlacement;
			boolean considerComponentOrientation = container == tabAreaPanel || container == leadingTabsPanel || container == trailingTabsPanel;
			// Any flip made for the old placement is undone first, so rotation starts from the TOP
			// arrangement.
			if(oldTabPlacement == JTabbedPane.BOTTOM || (oldTabPlacement == JTabbedPane.LEFT && considerComponentOrientation))
				flipBorderLayout(borderLayout, oldTabPlacement == JTabbedPane.BOTTOM);
			// A half turn is two forward steps. delta -1 or 3 turns the other way, so TOP to RIGHT
			// moves PAGE_START to LINE_END, and RIGHT to TOP (-3) moves it back with a forward
			// step.
			if(Math.abs(delta) == 2){
				rotateBorderLayout(borderLayout, false);
				rotateBorderLayout(borderLayout, false);
			}else
				rotateBorderLayout(borderLayout, delta == -1 || delta == 3);
			// BOTTOM then swaps LINE_START and LINE_END to undo the mirror of the half turn. LEFT
			// swaps PAGE_START and PAGE_END, but only in the three tab-area panels, so leading
			// content ends up at the top.
			if(newTabPlacement == JTabbedPane.BOTTOM || (newTabPlacement == JTabbedPane.LEFT && considerComponentOrientation))
				flipBorderLayout(borderLayout, newTabPlacement == JTabbedPane.BOTTOM);
		}else if(layoutManager instanceof BoxLayout){
			// Box layouts are replaced, not changed, with a horizontal axis for TOP and BOTTOM and
			// a vertical one for the sides.
			if(newTabPlacement == JTabbedPane.TOP || newTabPlacement == JTabbedPane.BOTTOM)
				container.setLayout(new BoxLayout(container, BoxLayout.LINE_AXIS));
			else
				container.setLayout(new BoxLayout(container, BoxLayout.PAGE_AXIS));
		}else if(layoutManager instanceof OverlapBoxLayout){
			OverlapBoxLayout.Axis axis = (newTabPlacement == JTabbedPane.TOP || newTabPlacement == JTabbedPane.BOTTOM) ? OverlapBoxLayout.Axis.LINE : OverlapBoxLayout.Axis.PAGE;
			((OverlapBoxLayout)layoutManager).setAxis(axis);
		}
	}
	
	private void rotateBorderLayout(BorderLayout borderLayout, boolean reverse){
		// Swapping neighbours from the end moves each component one step along PAGE_START,
		// LINE_START, PAGE_END, LINE_END and back to PAGE_START. A at PAGE_START and B at
		// LINE_START end at LINE_START and PAGE_END.
		String[] cons = new String[]{BorderLayout.PAGE_START, reverse ? BorderLayout.LINE_END : BorderLayout.LINE_START, BorderLayout.PAGE_END, reverse ? BorderLayout.LINE_START : BorderLayout.LINE_END};
		// Components are removed before being re-added, so BorderLayout never holds two components
		// for one constraint; empty positions are skipped.
		for (int i = cons.length - 2; i >= 0; i--) {
			Component first = borderLayout.getLayoutComponent(cons[i]);
			if(first != null)
				borderLayout.removeLayoutComponent(first);

			Component second = borderLayout.getLayoutComponent(cons[i + 1]);
			if(second != null)
				borderLayout.removeLayoutComponent(second);

			if(first != null)
				borderLayout.addLayoutComponent(first, cons[i + 1]);
			if(second != null)
				borderLayout.addLayoutComponent(second, cons[i]);
		}
	}
	
	private void flipBorderLayout(BorderLayout borderLayout, boolean reverse){
		// reverse swaps the two LINE positions, otherwise the two PAGE positions.
		String[] cons = new String[]{reverse ? BorderLayout.LINE_START : BorderLayout.PAGE_START, reverse ? BorderLayout.LINE_END : BorderLayout.PAGE_END};
		Component first = borderLayout.getLayoutComponent(cons[0]);
		if(first != null)
			borderLayout.removeLayoutComponent(first);
		Component second = borderLayout.getLayoutComponent(cons[1]);
		if(second != null)
			borderLayout.removeLayoutComponent(second);

		if(first != null)
			borderLayout.addLayoutComponent(first, cons[1]);
		if(second != null)
			borderLayout.addLayoutComponent(second, cons[0]);
	}

	/**
     * Maps a {@link BorderLayout} constraint given for the tab placement
     * <code>areaPosition</code> to the matching constraint for <code>tabPlacement</code>.
     */
    private String getBLConstraints(int areaPosition, int tabPlacement, String constraint) {
        // constraint ordinal numbers
        final int FIRST = 1;
        final int LAST = 2;
        final int BEFORE = 3;
        final int AFTER = 4;
		
        final int TOP = JTabbedPane.TOP;
        final int LEFT = JTabbedPane.LEFT;
        final int BOTTOM = JTabbedPane.BOTTOM;
        final int RIGHT = JTabbedPane.RIGHT;
        // normal cases in rows (without swapping from areaPosition and tabPlacement)
        int interField;
        // Column 2 holds the input constraint when a row is read forward; read backward, column 3
        // is the input and column 2 the output.
        final int interFieldIdx = 2; 
//		$[areaPosition, tabPlacement, constraint, output]
        final int[][] possibleConstraints = new int[][]{
            		new int[]{TOP, 	LEFT, 	FIRST, 	BEFORE},
            		new int[]{TOP, 	LEFT, 	LAST, 	AFTER},
            		new int[]{TOP, 	LEFT, 	BEFORE, FIRST},
            		new int[]{TOP, 	LEFT, 	AFTER, 	LAST},
            		
            		new int[]{TOP, 	RIGHT, 	FIRST, 	AFTER},
            		new int[]{TOP, 	RIGHT, 	LAST, 	BEFORE},
            		new int[]{TOP, 	RIGHT, 	BEFORE, FIRST},
            		new int[]{TOP, 	RIGHT, 	AFTER,	LAST},
            		
            		new int[]{LEFT, 	RIGHT,	BEFORE, AFTER},
            		
            		new int[]{TOP, 	BOTTOM, FIRST, 	LAST}
            		};

        // prepare input parameters
        if(areaPosition == BOTTOM && tabPlacement != TOP)
        	areaPosition = TOP;
        
        // PAGE_START maps to FIRST, PAGE_END to LAST, LINE_START to BEFORE, and anything else,
        // including CENTER, to AFTER.
        switch (constraint) {
        case BorderLayout.PAGE_START:
            interField = FIRST;
            break;
        case BorderLayout.PAGE_END:
            interField = LAST;
            break;
        case BorderLayout.LINE_START:
            interField = BEFORE;
            break;
        default:
            interField = AFTER;
            break;
        }

        // output
        int result = -1;
        // A row matches forward by (area, placement, input), or backward with area and placement
        // exchanged. With no match, result stays -1 and the constraint comes back unchanged: TOP
        // to TOP keeps every constraint, and TOP to BOTTOM keeps LINE_START.
        for (int i = 0; i < possibleConstraints.length; i++) {
            if (areaPosition == possibleConstraints[i][0] && tabPlacement == possibleConstraints[i][1] && interField == possibleConstraints[i][interFieldIdx]) {
                result = possibleConstraints[i][3];
                break;
            } else if (tabPlacement == possibleConstraints[i][0] && areaPosition == possibleConstraints[i][1] && interField == possibleConstraints[i][3]) {
                result = possibleConstraints[i][2];
                break;
            }
        }
//			out constraint string
        String mappedConstraint = constraint;
        switch (result) {
        case FIRST:
            mappedConstraint = BorderLayout.PAGE_START;
            break;
        case LAST:
            mappedConstraint = BorderLayout.PAGE_END;
            break;
        case BEFORE:
            mappedConstraint = BorderLayout.LINE_START;
            break;
        case AFTER:
            mappedConstraint = BorderLayout.LINE_END;
            break;

        default:
        	break;
        }
        
		return mappedConstraint;
    }
    

    /**
     * TOP and BOTTOM need no rotation; only the side placements turn.
     */
    public IRotatableComponent.Rotation placementToRotation(int tabPlacement) {
		if(tabPlacement == JTabbedPane.TOP || tabPlacement == JTabbedPane.BOTTOM)
			return IRotatableComponent.Rotation.NONE;
		return tabPlacement == JTabbedPane.LEFT ? IRotatableComponent.Rotation.LEFT : IRotatableComponent.Rotation.RIGHT;
	}
	
	private void repaintContentBorderGap(){
    	int idx = tabPane.getSelectedIndex();
    	// Nothing is repainted without a selection or before rects covers the selected index.
    	if(idx < 0 || idx >= rects.length)
    		return;
		Rectangle repaintBounds = ((JYTabbedPane)tabPane).getContentPanel().getBounds();
		int tabPlacement = tabPane.getTabPlacement();
		JYTabbedPane tabbedPane = (JYTabbedPane)tabPane;
		if(isVerticalTabPlacement() && !tabbedPane.getComponentOrientation().isLeftToRight())
			tabPlacement = tabPlacement == JTabbedPane.LEFT ? JTabbedPane.RIGHT : JTabbedPane.LEFT;
		// A one-pixel strip of the content panel along the selected tab's inner edge is repainted.
		// With TOP the strip starts at the tab's bottom y; with LEFT it is the column just right
		// of the tab. Vertical placements are mirrored in right-to-left order first.
		if(tabPlacement == JTabbedPane.TOP){
			repaintBounds.y = rects[idx].y + rects[idx].height;
			repaintBounds.height = 1;
		}else if(tabPlacement == JTabbedPane.BOTTOM){
			repaintBounds.y = rects[idx].y - 1;
			repaintBounds.height = 1;
		}else if(tabPlacement == JTabbedPane.LEFT){
			repaintBounds.x = rects[idx].x + rects[idx].width;
			repaintBounds.width = 1;
		}else if(tabPlacement == JTabbedPane.RIGHT){
			repaintBounds.x = rects[idx].x - 1;
			repaintBounds.width = 1;
		}
		tabPane.repaint(repaintBounds);
    }

	public boolean isVerticalTabPlacement(){
		int tabPlacement = tabPane.getTabPlacement();
		return tabPlacement == JTabbedPane.LEFT || tabPlacement == JTabbedPane.RIGHT;
	}

    /**
     * Leading controls align right for LEFT tabs and left for RIGHT tabs; trailing controls align
     * right for TOP and left for BOTTOM; every other case is centered.
     */
    public float getTabControlsAlignment(boolean leading){
    	float alignment = Component.CENTER_ALIGNMENT;
        int tabPlacement = tabPane.getTabPlacement();
        if(leading){
        	if(tabPlacement == JTabbedPane.LEFT)
        		alignment = Component.RIGHT_ALIGNMENT;
        	else if(tabPlacement == JTabbedPane.RIGHT)
        		alignment = Component.LEFT_ALIGNMENT;
        }else{
        	if(tabPlacement == JTabbedPane.TOP)
        		alignment = Component.RIGHT_ALIGNMENT;
        	else if(tabPlacement == JTabbedPane.BOTTOM)
        		alignment = Component.LEFT_ALIGNMENT;
        }
    	return alignment;
    }
    
    public void updateTabFontStyle(){
		int selectedIndex = tabPane.getSelectedIndex();
		if(selectedIndex < 0 || selectedIndex >= tabsPanel.getTabCount())
			return;
		// The selected tab's current font decides which branch runs, so repeated calls with no
		// change do no work.
		int style = tabsPanel.getTab(selectedIndex).getComponent().getFont().getStyle();
		Boolean paintTB = ((JYTabbedPane)tabPane).getPaintSelectedTabBold();
		// Turning bold on sets the selected tab bold and every other tab plain; turning it off
		// only makes the selected tab plain.
		if(paintTB && (style & Font.BOLD) != Font.BOLD){
			for (int i = 0; i < tabsPanel.getTabCount(); i++) {
				JComponent comp = tabsPanel.getTab(i).getComponent();
				if (i == selectedIndex){
					comp.setFont(comp.getFont().deriveFont(Font.BOLD));
				} else{
					comp.setFont(comp.getFont().deriveFont(Font.PLAIN));
				}
			}
		}else if(!paintTB && (style & Font.BOLD) == Font.BOLD){
			JComponent comp = tabsPanel.getTab(selectedIndex).getComponent();
			comp.setFont(comp.getFont().deriveFont(Font.PLAIN));
		}
    }
	
	public void updateTabCloseButtons(){
    	// NONE hides and ALL_TABS shows every close button. SELECTED_TAB shows only the selected
    	// one and changes nothing while no tab is selected. Any other strategy changes nothing.
    	CloseButtonStrategy strategy = ((JYTabbedPane)tabPane).getCloseButtonStrategy();
    	if(strategy == CloseButtonStrategy.NONE || strategy == CloseButtonStrategy.ALL_TABS){
			boolean visible = strategy == CloseButtonStrategy.ALL_TABS;
			for(Tab tab:tabsPanel.getTabs()){
				tab.getCloseButton().setVisible(visible);
			}
			return;
    	}
    	if(strategy == CloseButtonStrategy.SELECTED_TAB){
    		int selectedIndex = tabPane.getSelectedIndex();
    		if(selectedIndex < 0 || selectedIndex >= tabsPanel.getTabCount())
    			return;
    		for(int i=0;i<tabsPanel.getTabCount();i++){
    			tabsPanel.getTab(i).getCloseButton().setVisible((i == selectedIndex));
    		}
    		return;
    	}
	}

	void updateAllTabBorders(){
		// Two borders are built once and shared by all tabs instead of one per tab.
		Insets insets = getTabInsets(false);
		Insets selectedInsets = getTabInsets(true);
        EmptyBorder b = new EmptyBorder(rotateInsets(insets, tabPane.getTabPlacement(), true));
        EmptyBorder sb = new EmptyBorder(rotateInsets(selectedInsets, tabPane.getTabPlacement(), true));
        int selectedIndex = tabPane.getSelectedIndex();
        for (int i = 0; i < tabsPanel.getTabCount(); i++) {
        	tabsPanel.getTab(i).setBorder(i == selectedIndex ? sb : b);
		}
		
	}

	public IButtonFactory getButtonFactory(){
		return buttonFactory;
	}
	
	public JYTabbedPane getTabbedPane() {
		return (JYTabbedPane)tabPane;
	}
	public TabsPanel getTabsPanel() {
		return tabsPanel;
	}
	
	public JPanel getLeadingTabControlsPanel() {
		return leadingTabControlsPanel;
	}
	public JPanel getTrailingTabControlsPanel() {
		return trailingTabControlsPanel;
	}
	
	public TabsPanelViewport getTabsPanelViewport() {
		return tabsPanelViewport;
	}
	
	public void focusGained(FocusEvent e) {
    	// Focus on the pane is passed on to the selected Tab component; with no selection it stays
    	// on the pane.
    	int index = tabPane.getSelectedIndex();
        if (index >= 0) {
            tabsPanel.getTab(index).requestFocus();
        }
	}

	public void focusLost(FocusEvent e) {
	}

	
	// expose methods
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void assureRectsCreated(int tabCount) {
		// These overrides only raise inherited methods to public so the layout and helpers outside
		// this class can call them.
		super.assureRectsCreated(tabCount);
	}
	
	@Override
	public Insets getContentBorderInsets(int tabPlacement) {
		return super.getContentBorderInsets(tabPlacement);
	}

	@Override
	public Insets getTabAreaInsets(int tabPlacement) {
		return super.getTabAreaInsets(tabPlacement);
	}

	/**
	 * Given for TOP placement; TabAreaPanel's border rotates it to the current placement.
	 */
	protected Insets getTabAreaPanelInsets() {
		return new Insets(0,0,0,0);
	}

	/**
	 * Marker drawn over the tabs at an edge of the visible part of the strip while tabs are hidden
	 * beyond that edge; the viewport layout toggles its visibility.
	 */
	private class CroppedEdge extends JPanel{
		private static final long serialVersionUID = 5416935823810362916L;
		private boolean leading;
		
		public CroppedEdge(boolean leading) {
			this.leading = leading;
			setVisible(false);
			setOpaque(false);
			setLayout(null);
			setFocusable(false);
		}

		/**
		 * A zero preferred size keeps the marker from adding to the tabs panel's preferred length.
		 */
		@Override
		public Dimension getPreferredSize() {
			return new Dimension(0, 0);
		}
		
		public int getCroppedEdgeSize() {
			return croppedEdgeSize;
		}
		
		/**
		 * Thickness along the strip is croppedEdgeSize, and the cross size copies the first tab's
		 * maximum size, or 0 without tabs.
		 */
		@Override
		public Dimension getMaximumSize() {
			int size = getCroppedEdgeSize();
			int tabPlacement = tabPane.getTabPlacement();
			if(tabPlacement == JTabbedPane.TOP || tabPlacement == JTabbedPane.BOTTOM)
				return new Dimension(size, tabsPanel.getTabCount() == 0 ? 0 : tabsPanel.getFirstTab().getMaximumSize().height);
			return new Dimension(tabsPanel.getTabCount() == 0 ? 0 : tabsPanel.getFirstTab().getMaximumSize().width, size);
		}

		@Override
		public Dimension getMinimumSize() {
			return getMaximumSize();
		}
		
		/**
		 * Proposed bounds are ignored. The marker is pinned to the leading or trailing end of the
		 * current view rect, so it stays at the viewport edge whatever the scroll position, and
		 * the layout revalidates it after each scroll.
		 */
		@Override
		public void setBounds(int x, int y, int w, int h) {
			w = getMaximumSize().width;
			h = getMaximumSize().height;
			Rectangle viewRect = tabsPanelViewport.getViewRect();
			int tabPlacement = tabPane.getTabPlacement();
			boolean leftToRight = getComponentOrientation().isLeftToRight();
			if(isVerticalTabPlacement()){
				// For side tabs it hugs the content side: right-aligned for LEFT in left-to-right
				// order and for RIGHT in right-to-left order.
				if((tabPlacement == JTabbedPane.LEFT && leftToRight) || (tabPlacement == JTabbedPane.RIGHT && !leftToRight))
					x = tabsPanel.getWidth() - w;
				y = leading ? viewRect.y : viewRect.y + viewRect.height - h;
			}else{
				// Horizontally the leading marker sits at the view rect's left end in
				// left-to-right order and at its right end otherwise. With TOP tabs it is
				// bottom-aligned.
				x = (leading && leftToRight) || (!leading && !leftToRight) ? viewRect.x : viewRect.x + viewRect.width - w;
				if(tabPlacement == JTabbedPane.TOP)
					y = tabsPanel.getHeight() - h;
			}
			super.setBounds(x, y, w, h);
		}
		@Override
		public float getAlignmentX() {
			return getTabbedPane().getTabPlacement() == JTabbedPane.LEFT ? Component.RIGHT_ALIGNMENT : Component.LEFT_ALIGNMENT;
		}
		@Override
		public float getAlignmentY() {
			return getTabbedPane().getTabPlacement() == JTabbedPane.TOP ? Component.BOTTOM_ALIGNMENT : Component.TOP_ALIGNMENT;
		}
		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			// All drawing is done by the Synthetica painter with the configured cropped-edge
			// colors and the marker's own size.
			JYTabbedPanePainter.getInstance(new SynthContext(tabPane, Region.TABBED_PANE, SynthLookAndFeel.getStyle(tabPane, Region.TABBED_PANE), 0)).paintCroppedEdge(tabPane, new SyntheticaState(), tabPane.getTabPlacement(), leading, g, 0, 0, getWidth(), getHeight(), croppedEdgeBackground, croppedEdgeForeground);
		}
	}
    
	class TabAreaPanel extends JPanel implements UIResource{
		private static final long serialVersionUID = 7275702352762336232L;
		
		public TabAreaPanel(){
			super(new BorderLayout());
			setName("JYTabbedPane.TabAreaPanel");
			setOpaque(false);
			setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)){
				private static final long serialVersionUID = 1089626215920477836L;

				@Override
				public Insets getBorderInsets() {
		    		// Tab area panel insets, given for TOP, are rotated to the current placement
		    		// each time they are asked for.
		    		return rotateInsets(getTabAreaPanelInsets(), tabPane.getTabPlacement(), true);
				}});
		}
		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			int tabPlacement = tabPane.getTabPlacement();
			// The tab area background is drawn by the Synthetica painter over the panel's full
			// size.
			JYTabbedPanePainter.getInstance(new SynthContext(tabPane, Region.TABBED_PANE, SynthLookAndFeel.getStyle(tabPane, Region.TABBED_PANE), 0)).paintTabbedPaneTabAreaBackground(tabPane, new SyntheticaState(0), tabPlacement, 0, g, 0, 0, getWidth(), getHeight());
		}
	}
	
	/**
	 * Holds the Tab components plus two cropped-edge markers. The tabs list, not container order,
	 * is what tab indices refer to throughout the delegate.
	 */
	public class TabsPanel extends JPanel{
		private static final long serialVersionUID = -5953802488838816461L;

		private ArrayList<Tab> tabs;
		private CroppedEdge leadingCroppedEdge;
		private CroppedEdge trailingCroppedEdge;
		
		public TabsPanel(){
			setName("JYTabbedPane.TabsPanel");
			int tabPlacement = tabPane.getTabPlacement();
			// The tab gap is passed to the OverlapBoxLayout as its overlap size, with 0 when the
			// pane has none, and the axis follows the placement.
			OverlapBoxLayout overlapBoxLayout = new OverlapBoxLayout<Tab>(this, (tabPlacement == JTabbedPane.TOP || tabPlacement == JTabbedPane.BOTTOM) ? OverlapBoxLayout.Axis.LINE : OverlapBoxLayout.Axis.PAGE, Tab.class);
			Integer tabGap = ((JYTabbedPane)tabPane).getTabGap();
			overlapBoxLayout.setOverlapSize(tabGap == null ? 0 : tabGap);
			setLayout(overlapBoxLayout);
			tabs = new ArrayList<Tab>();
			leadingCroppedEdge = new CroppedEdge(true);
			leadingCroppedEdge.setName("JYTabbedPane.LeadingCroppedEdge");
			// Markers are added through super.add because the overridden add methods refuse plain
			// components; they take z-order 0 and 1, the two topmost positions.
			super.add(leadingCroppedEdge);
			setComponentZOrder(leadingCroppedEdge, 0);
			trailingCroppedEdge = new CroppedEdge(false);
			trailingCroppedEdge.setName("JYTabbedPane.TrailingCroppedEdge");
			super.add(trailingCroppedEdge);
			setComponentZOrder(trailingCroppedEdge, 1);
			setOpaque(false);
		}
		@Override
		public Component add(Component comp) {
			// Plain adds are refused so every child besides the markers is a Tab recorded in tabs.
			throw new UnsupportedOperationException("Use method #add(Tab tab)");
		}
		public Tab add(Tab tab){
			return add(tab, -1);
		}
		@Override
		public Component add(Component comp, int index) {
			throw new UnsupportedOperationException("Use method #add(Tab tab, int index)");
		}
		public Tab add(Tab tab, int index) {
			// A negative index appends. The same index is passed to the container and as the
			// layout constraint.
			tabs.add(index < 0 ? tabs.size() : index, tab);
			super.add(tab, (Object)index, index);
			return tab;
		}
		public void remove(Tab component) {
			tabs.remove(component);
			super.remove(component);
		}
		public void removeTab(int index) {
			Tab component = tabs.get(index);
			tabs.remove(index);
			super.remove(component);
		}
		public void removeAllTabs() {
			for(Tab tab:tabs){
				super.remove(tab);
			}
			tabs.clear();
		}
		/**
		 * The live list is returned; changing it bypasses the container.
		 */
		public List<Tab> getTabs() {
			return tabs;
		}
		/**
		 * Out-of-range indexes, including -1, give null instead of an exception.
		 */
		public Tab getTab(int index){
			return index < 0 || index >= tabs.size() ? null : tabs.get(index);
		}
		public int getTabIndex(Tab tab){
			return tabs.indexOf(tab);
		}
		
		public int getTabCount() {
			return tabs.size();
		}
		
		/**
		 * Writes each Tab's bounds in pane coordinates into the inherited rects array, growing it
		 * first if needed; tabForCoordinate, scrolling, dragging and the popup all read those
		 * rects.
		 */
		public void updateTabRects() {
	        assureRectsCreated(getTabCount());
	        for(int i=0;i<getTabCount();i++){
	        	Tab tab = getTab(i);
	        	Point location = SwingUtilities.convertPoint(tab, 0, 0, tabPane);
				setTabRect(i, location.x, location.y, tab.getWidth(), tab.getHeight());
	        }
		}

		/** Updates rects once the tabs have their places; the pane's and the viewport's layouts run before. */
		@Override
		public void doLayout() {
			super.doLayout();
			updateTabRects();
		}

		/**
		 * The existing Rectangle is changed in place; rects must already hold tabIndex.
		 */
		public void setTabRect(int tabIndex, int x, int y, int width, int height) {
			Rectangle rectangle = rects[tabIndex];
			rectangle.x = x;
			rectangle.y = y;
			rectangle.width = width;		
			rectangle.height = height;
		}

		public Tab getFirstTab() {
			return getTab(0);
		}
		
		public Tab getLastTab() {
			return getTab(getTabCount() - 1);
		}

		/**
		 * Markers are laid over tabs and tabs may overlap, so Swing must not assume children never
		 * overlap when repainting.
		 */
		@Override
		public boolean isOptimizedDrawingEnabled() {
			return false;
		}
		
		@Override
		protected void paintChildren(Graphics g) {
			// Z-order is recomputed before every paint with the selected tab placed in front;
			// afterwards the strip of content border next to it is repainted.
			tabsPanel.updateZOrder(2, tabPane.getSelectedIndex());
			super.paintChildren(g);
			repaintContentBorderGap();
		}
		
		/**
		 * Tabs take z-order positions from offset upward; lower positions paint on top, and the
		 * given index always gets offset itself.
		 */
		public void updateZOrder(int offset, int leadingTabIndex) {
	    	boolean left = tabPane.getTabPlacement() == JTabbedPane.LEFT;
	    	boolean right = tabPane.getTabPlacement() == JTabbedPane.RIGHT;
	    	boolean ltr = tabPane.getComponentOrientation().isLeftToRight();
	    	for(int i=0;i<tabs.size();i++){
	    		Component component = tabs.get(i);
	    		// Before the given index a tab gets offset+i+1, after it offset+i, so the given
	    		// tab lands on offset.
	    		int idx = offset;
	    		if(i < leadingTabIndex)
	    			idx += i + 1;
	    		else if(i > leadingTabIndex)
	    			idx += i;
	    		
	    		// Except for LEFT placement and horizontal right-to-left order, other tabs take
	    		// mirrored positions so later tabs paint over earlier ones. With 3 tabs, offset 2
	    		// and index 1, tab 0 goes to 4, tab 2 to 3 and tab 1 to 2.
	    		setComponentZOrder(component, (i != leadingTabIndex && !left && (ltr || right)) ? tabs.size() + offset * 2 - idx : idx);
			}
		}
		
		private Action createMnemonicAction(){
			return new SetSelectedTabAction();
		}
		
		private class SetSelectedTabAction extends AbstractAction{
    		private static final long serialVersionUID = -40705378264240905L;

    		/**
    		 * The first character of the command, uppercased, is compared with each label's
    		 * uppercased displayed mnemonic. The first enabled match is selected, its font updated
    		 * and, if not fully visible, made the leading tab; custom components that are not
    		 * labels never match.
    		 */
    		public void actionPerformed(ActionEvent e) {

				String cmd = e.getActionCommand();
				if(cmd != null && cmd.length() > 0){
					char key = cmd.toUpperCase().charAt(0);
					for(int i=0;i<getTabCount();i++){
						JComponent comp = getTab(i).getComponent();
						if(comp instanceof JLabel){
							char mnemonic = new String(new char[]{(char)((JLabel)comp).getDisplayedMnemonic()}).toUpperCase().charAt(0);
							if(mnemonic == key && tabPane.isEnabledAt(i)){
								tabPane.setSelectedIndex(i);
								updateTabFontStyle();

								Rectangle visibleRectangle = SwingUtilities.convertRectangle(tabsPanelViewport.getParent(), tabsPanelViewport.getBounds(), tabPane);
								if(!visibleRectangle.contains(rects[i]))
									tabsPanelViewport.setLeadingTabIndex(i);
								break;
							}
						}
					}
				}
			}
		}

	}
	
	public class TabsPanelViewport extends JViewport{
		private static final long serialVersionUID = 3083737645685481572L;

		/**
		 * Set from the first drag over a tab until release; while true a DragGlassPane replaces
		 * the root pane's glass pane.
		 */
		private boolean dragging;
		private Point dragStart;
		private int dragStartIndex;
		private int dragIndex;
		/**
		 * Tab meant to sit at the leading edge of the viewport; kept in range by
		 * setLeadingTabIndex and the layout, and recomputed from the view position after each
		 * layout.
		 */
		private int leadingTabIndex;
		private long lastAutoScroll;
		/**
		 * Width in pixels of the band at each viewport end that triggers auto-scroll while
		 * dragging; the bands are twice this wide, centered on the edges.
		 */
		private int autoScrollArea = 16;
    	private MouseEventGenerator mouseEventGenerator = new MouseEventGenerator(); 
    	private ScrollAnimator scrollAnimator = new ScrollAnimator();
    	
		/**
		 * Last wheel position, used to update the hover index while the scroll animation runs;
		 * cleared whenever the mouse moves or enters.
		 */
		private Point mouseWheelPosition;
    	/**
    	 * Glass pane in place before a drag started, put back when the drag ends.
    	 */
    	private Component oldGlassPane;
    	
    	public TabsPanelViewport() {
    		setName("JYTabbedPane.TabsPanelViewport");
    		setOpaque(false);
    		// Each wheel notch moves the leading tab one step, forward for positive rotation.
    		addMouseWheelListener(new MouseWheelListener() {
				public void mouseWheelMoved(MouseWheelEvent e) {
					mouseWheelPosition = e.getPoint();
					if(e.getWheelRotation() > 0)
						scrollForward();
					else
						scrollBackward();
				}
    		});
    		// Every mouse event is passed on to the pane in pane coordinates, after any drag
    		// handling.
    		addMouseListener(new MouseListener() {
				public void mouseClicked(MouseEvent e) {
		    		dispatchMouseEvent(e);
				}

				public void mouseEntered(MouseEvent e) {
					mouseWheelPosition = null;
		    		dispatchMouseEvent(e);
				}

				public void mouseExited(MouseEvent e) {
		    		dispatchMouseEvent(e);
				}

				public void mousePressed(MouseEvent e) {
		    		dispatchMouseEvent(e);
				}
	
				public void mouseReleased(MouseEvent e) {
					// On release the drag ends first, so doDrag takes its not-dragging branch and
					// performs the move.
					if(((JYTabbedPane)tabPane).getTabReorderByDraggingEnabled()){
						enableDragging(false);
						doDrag(e);
					}
		    		dispatchMouseEvent(e);
				}
            });
    		addMouseMotionListener(new MouseMotionListener(){
				public void mouseDragged(MouseEvent e) {
					if(((JYTabbedPane)tabPane).getTabReorderByDraggingEnabled()){
						// dragIndex tracks the tab under the pointer. The drag starts only when
						// the pointer is over a tab, and dragStartIndex and dragStart are set
						// before enableDragging, whose glass pane reads them.
						dragIndex = mousePos2TabIndex(e.getX(), e.getY());
						if(!dragging && dragIndex >= 0){
							dragStartIndex = Math.max(0, dragIndex);
							dragStart = e.getPoint().getLocation();
							enableDragging(true);
						}
						doDrag(e);
					}
		    		dispatchMouseEvent(e);
				}
				
				public void mouseMoved(MouseEvent e) {
					mouseWheelPosition = null;
		    		dispatchMouseEvent(e);
				}
    		});
    	}

		/**
		 * The copy is re-targeted at the pane so the pane's own mouse listeners see clicks,
		 * presses and motion over the tab strip.
		 */
		private void dispatchMouseEvent(MouseEvent e){
    		Point convertedPoint = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), tabPane);
			MouseEvent converted = new MouseEvent(tabPane, e.getID(), e.getWhen(), e.getModifiers(), convertedPoint.x, convertedPoint.y,
			        e.getClickCount(), e.isPopupTrigger());
    		tabPane.dispatchEvent(converted);
		}

		/**
		 * Tab rects are converted from pane coordinates into the view to compare them with the
		 * pointer; -1 when the pointer is over no tab.
		 */
		private int mousePos2TabIndex(int x, int y){
			Point p = SwingUtilities.convertPoint(tabsPanelViewport, x, y, getView());
			for(int i=0;i<tabPane.getTabCount();i++){
				Rectangle r = SwingUtilities.convertRectangle(tabPane, rects[i], getView());
				if(r.contains(p))
					return i;
			}
			return -1;
		}

		/**
		 * Chooses the drop index from which half of the tab under the pointer holds it and from
		 * the drag direction.
		 */
		private int mousePos2DragStopIndex(int x, int y){
			Point p = SwingUtilities.convertPoint(tabsPanelViewport, x, y, getView());
			boolean ltr = tabPane.getComponentOrientation().isLeftToRight();
			boolean vertical = isVerticalTabPlacement();
			int direction = dragIndex - dragStartIndex;
			for(int i=0;i<tabPane.getTabCount();i++){
				Rectangle r = SwingUtilities.convertRectangle(tabPane, rects[i], getView());
				if(r.contains(p)){
					if(vertical)
						r.height = r.height / 2;
					else
						r.width = r.width / 2;
					// In horizontal right-to-left order the half test is inverted. Dragging right
					// past the first half of an 80-pixel tab 2 keeps index 2, while staying in
					// that half gives 1.
					boolean inBounds = !ltr && !vertical ? !r.contains(p) : r.contains(p);
					if(direction < 0 && !inBounds)
						return i + 1;
					if(direction > 0 && inBounds)
						return i - 1;
					return i;
				}
			}
			return -1;
		}
		
		/**
		 * Runs on every drag event and once on release.
		 */
		private void doDrag(MouseEvent e){
			// The auto-scroll generator is stopped as soon as the drag is over.
			if(!dragging && mouseEventGenerator.isAlive())
				mouseEventGenerator.stop();
			JRootPane rootPane = getRootPane();
			Component glassPane = rootPane.getGlassPane();
			if(dragging){
	    		if(glassPane instanceof DragGlassPane){
	    			// While dragging, the cursor shows whether the pointer is over a valid drop
	    			// slot, and the glass pane follows the pointer.
	    			if(mousePos2DragStopIndex(e.getX(), e.getY()) >= 0)
	    				rootPane.setCursor(WidgetUtils.getDragCursor());
	    			else
	    				rootPane.setCursor(WidgetUtils.getStopCursor());
					((DragGlassPane)glassPane).update(e.getPoint());
				}
    			// The hover index is moved along with the drag only when a hover property is
    			// already set.
    			if(tabPane.getClientProperty("Synthetica.MOUSE_OVER") != null && dragIndex != (Integer)tabPane.getClientProperty("Synthetica.MOUSE_OVER")){
    				tabPane.putClientProperty("Synthetica.MOUSE_OVER", dragIndex);
    				e.getComponent().repaint();
    			}
	    		
	    		// Builds auto-scroll bands centered on the viewport's two ends in pane
	    		// coordinates. For a viewport at x 100 and width 300, the forward band spans 384
	    		// to 416 and the backward band 84 to 116; right-to-left order swaps them.
	    		Rectangle bounds = SwingUtilities.convertRectangle(getParent(), getBounds(), tabPane);
	    		Rectangle oBounds = new Rectangle(bounds);
		    	if(isVerticalTabPlacement()){
		    		bounds.y += bounds.height - autoScrollArea;
		    		bounds.height = autoScrollArea * 2;
		    		oBounds.y += -autoScrollArea;
		    		oBounds.height = autoScrollArea * 2;
		    	}else{
		    		bounds.x += bounds.width - autoScrollArea;
		    		bounds.width = autoScrollArea * 2;
		    		oBounds.x += -autoScrollArea;
		    		oBounds.width = autoScrollArea * 2;
		    		if(!tabPane.getComponentOrientation().isLeftToRight()){
		    			Rectangle tmp = bounds;
		    			bounds = oBounds;
		    			oBounds = tmp;
		    		}
		    	}
		    		
		    	// The generator's synthetic events reuse this latest position.
		    	mouseEventGenerator.updateMousePosition(e.getX(), e.getY()); // for auto-scrolling
		        long timeStamp = e.getWhen();
				// Scroll steps are throttled by event timestamp to one per tabAutoScrollDelay.
				if(timeStamp - lastAutoScroll > tabAutoScrollDelay){
					Point p = SwingUtilities.convertPoint(this, e.getPoint(), tabPane);
		        	// In a band with room left, one step is scrolled and the generator is started,
		        	// so scrolling continues while the pointer rests there. Elsewhere the
		        	// generator is stopped.
		        	if(bounds.contains(p) && !isScrollEndReached()){
	        			scrollForward();
	        			if(!mouseEventGenerator.isAlive())
	        				mouseEventGenerator.start(e);
		        			
		        	}else if(oBounds.contains(p) && !isScrollStartReached()){
	        			scrollBackward();
	        			if(!mouseEventGenerator.isAlive())
	        				mouseEventGenerator.start(e);
		        	}else{
	        			mouseEventGenerator.stop();
		        	}
					lastAutoScroll = timeStamp;
				}
	    		
			}else if(!dragging && dragIndex != dragStartIndex && dragIndex >= 0){
				// After release, a drop over a different tab moves the dragged tab to the computed
				// slot; dragIndex is reset so a later release does not move it again.
				int draggedTabIndex = mousePos2DragStopIndex(e.getX(), e.getY());
				JYTabbedPane tabbedPane = (JYTabbedPane)tabPane;
				tabbedPane.moveTab(dragStartIndex, draggedTabIndex);
				dragIndex = -1;
			}
		}

		/**
		 * Ending a drag puts back the saved glass pane only if the drag glass pane is still
		 * installed, and resets the cursor; ending when no drag is active does nothing.
		 */
		private void enableDragging(boolean b){
			JRootPane rootPane = getRootPane();
			if(b){
				dragging = true;
				oldGlassPane = rootPane.getGlassPane();
				rootPane.setGlassPane(new DragGlassPane());
			}else{
				if(dragging){
					dragging = false;
					if(rootPane.getGlassPane() instanceof DragGlassPane){
						rootPane.getGlassPane().setVisible(false);
						rootPane.setGlassPane(oldGlassPane);
					}
					rootPane.setCursor(null);
					oldGlassPane = null;
				}
			}
		}
		
    	/**
    	 * The tip belongs to the tab under the pointer, found through the inherited coordinate
    	 * lookup on the rects; elsewhere there is none.
    	 */
    	@Override
    	public String getToolTipText(MouseEvent event) {
			String tip = null;
			Point p = SwingUtilities.convertPoint(tabsPanelViewport, event.getPoint(), tabPane);
			 int tabIndex = tabForCoordinate(tabPane, p.x, p.y);
			 if(tabIndex >= 0 && tabIndex < tabPane.getTabCount())
				 tip = tabPane.getToolTipTextAt(tabIndex);
			 return tip;
    	}
		
		/**
		 * Scrolling is counted in whole tabs through the leading index.
		 */
		public void scrollForward(){
			setLeadingTabIndex(leadingTabIndex + 1);
    	}
		
		public void scrollBackward(){
			setLeadingTabIndex(leadingTabIndex - 1);
		}
		
		private void setLeadingTabIndex(int tabIndex){
        	boolean forward = tabIndex > leadingTabIndex;
			// Does nothing while the whole strip is visible or the view already sits at the end it
			// would move toward.
			if(isViewCompletelyVisible() || forward && isScrollEndReached() || !forward && isScrollStartReached())
				return;
			// The new leading tab is clamped to the valid tab range.
			this.leadingTabIndex = Math.min(Math.max(0, tabIndex), tabPane.getTabCount() - 1);
			Rectangle rect = SwingUtilities.convertRectangle(tabPane, rects[leadingTabIndex], getView());
			int maxX = getView().getPreferredSize().width - getWidth();
			int maxY = getView().getPreferredSize().height - getHeight();
			// The target position is clamped to the scrollable range. In right-to-left order the
			// tab's right edge is aligned with the viewport's right edge: view 600, viewport 250
			// and a tab at x 240 of width 80 give 240 in left-to-right order and 70 otherwise.
			rect.x = Math.max(0, Math.min(maxX, getComponentOrientation().isLeftToRight() ? rect.x : rect.x - getWidth() + rect.width));
			rect.y = Math.max(0, Math.min(maxY, rect.y));
			Point p = getViewPosition().getLocation();
			if(!isVerticalTabPlacement())
				p.x = rect.x;
			else
				p.y = rect.y;
			// With animation the target is handed to the running or a newly started animator;
			// otherwise the view jumps there.
			if(((JYTabbedPane)tabPane).getTabScrollAnimationEnabled()){
				scrollAnimator.updateEndPosition(p.x, p.y);
				if(!scrollAnimator.isAlive())
					scrollAnimator.start();
			}else{
				setViewPosition(p);
			}
			// While the animator runs it revalidates after each step itself.
			if(!scrollAnimator.isAlive())
				revalidate();
		}
		
		/**
		 * Recomputes the leading tab from the view position after layout. A tab cut by the leading
		 * edge counts as hidden: at view x 100, a tab spanning 80 to 160 makes the next tab
		 * leading.
		 */
		private void updateLeadingTabIndex(){
			boolean ltr = getComponentOrientation().isLeftToRight();
			Point viewPos = getViewPosition();
			for(int i=0;i<tabPane.getTabCount();i++){
				Rectangle r = SwingUtilities.convertRectangle(tabPane, rects[i], getView());
				if(isVerticalTabPlacement()){
					if(r.contains(r.x, viewPos.y)){
						leadingTabIndex = r.y == viewPos.y ? i : Math.min(tabPane.getTabCount(), i + 1);
						return;
					}
				}else{
					if(ltr){
						if(r.contains(viewPos.x, r.y)){
							leadingTabIndex = r.x == viewPos.x ? i : Math.min(tabPane.getTabCount(), i + 1);
							return;
						}
					}else{
						// In right-to-left order the leading edge is the viewport's rightmost
						// visible pixel.
						int x = viewPos.x + getSize().width - 1;
						if(r.contains(x, r.y)){
							leadingTabIndex = r.x + r.width - 1 == x ? i : Math.min(tabPane.getTabCount(), i + 1);
							return;
						}
					}
				}
			}
		}

		@Override
    	protected LayoutManager createLayoutManager() {
    		return new ViewportLayout(){
				private static final long serialVersionUID = 6666117029720189745L;

				@Override
    			public void layoutContainer(Container parent) {
    		        JViewport vp = (JViewport)parent;
    		        Component view = vp.getView();
    		        if (view == null) {
    		            return;
    		        }
					boolean ltr = TabsPanelViewport.this.getComponentOrientation().isLeftToRight();
    		        boolean vertical = isVerticalTabPlacement();
    		        Dimension vpSize   = vp.getSize();
    		        Dimension viewSize = new Dimension(view.getPreferredSize());

    		        // The view always fills the viewport across the strip; only its length along
    		        // the strip comes from the tabs' preferred size.
    		        if (vertical) {
    		            viewSize.width = vpSize.width;
    		        } else {
    		            viewSize.height = vpSize.height;
    		        }

    		        // The leading index is clamped, and reset to 0 when the viewport is larger
    		        // than the view.
    		        leadingTabIndex = Math.min(Math.max(0, leadingTabIndex), tabPane.getTabCount() - 1); 
    		        if(vpSize.width > viewSize.width || vpSize.height > viewSize.height)
    		        	leadingTabIndex = 0;
			        Point viewPosition = vp.getViewPosition().getLocation();
    		        if (vertical) {
    		            viewPosition.x = 0;
    		            // When everything fits the view stays at 0; otherwise the old position is
    		            // kept but clamped to the scrollable range.
    		            if (vpSize.height >= viewSize.height) {
    		                viewPosition.y = 0;
    		            } else {
    		                viewPosition.y = Math.min(viewSize.height - vpSize.height, viewPosition.y);
    		            }
    		        } else {
    		            viewPosition.y = 0;
    		            if(!ltr){
		    		        int gap = 0;
			    		    int tabGap = ((JYTabbedPane)tabPane).getTabGap();
		    		        // Right-to-left order derives the position from the leading tab: with
		    		        // view 600, viewport 250 and two 80-pixel tabs before it with no gap,
		    		        // x = 600-250-160 = 190.
		    		        for(int i=0;i<leadingTabIndex;i++)
		    		        	gap += rects[i].width + tabGap;
        		            if (vpSize.width >= viewSize.width) {
    		                    viewPosition.x = viewSize.width - vpSize.width;
        		            } else {
        		                viewPosition.x = Math.max(0, viewSize.width - vpSize.width - gap);
        		            }
    		            }else{
        		            if (vpSize.width >= viewSize.width) {
        		                viewPosition.x = 0;
        		            } else {
        		                viewPosition.x = Math.min(viewSize.width - vpSize.width, viewPosition.x);
        		            }
    		            }
    		        }
    		        
    		        // When the viewport is longer than the view, the view is stretched to fill it
    		        // and placed at 0.
    		        if(vpSize.width > viewSize.width) {
    		        	viewPosition.x = 0;
    	            viewSize.width = vpSize.width;
    	        }
    		        if(vpSize.height > viewSize.height) {
    		        	viewPosition.y = 0;
    	            viewSize.height = vpSize.height;
    		        }
    		        // The position is not written while an animation runs, so layout does not
    		        // fight the animator.
    		        if(!scrollAnimator.isAlive())
    		        	vp.setViewPosition(viewPosition);
    		        vp.setViewSize(viewSize);
    		        // Rects are refreshed after the view has its new size.
    		        tabsPanel.updateTabRects();
    		        if(!isViewCompletelyVisible()){
    		        	tabsPanel.leadingCroppedEdge.revalidate();
    		        	tabsPanel.trailingCroppedEdge.revalidate();
    		        }
    				// Deferred to a later event so the view position and size set above are in
    				// effect. It then updates the leading index, popup items, button enabling and
    				// marker visibility.
    				EventQueue.invokeLater(new Runnable(){
    					public void run() {
    						updateLeadingTabIndex();
    						updatePopupItems();
    						JButton button = getScrollButton(true);
    						// Forward is disabled at the scroll end, when all tabs are visible, or
    						// when the last tab leads. A focused button that becomes disabled
    						// hands focus on.
    						button.setEnabled(!(isScrollEndReached() | isViewCompletelyVisible() | leadingTabIndex == tabPane.getTabCount() - 1));
    						if(!button.isEnabled() && button.hasFocus())
    							FocusManager.getCurrentManager().focusNextComponent();
    						button = getScrollButton(false);
    						button.setEnabled(leadingTabIndex != 0);
    						if(!button.isEnabled() && button.hasFocus())
    							FocusManager.getCurrentManager().focusNextComponent();
    						// The popup only has entries when some tab is hidden, so it is enabled
    						// only then.
    						getPopupButton().setEnabled(!isViewCompletelyVisible());
    						if(croppedEdgeSize > 0){
    						    tabsPanel.leadingCroppedEdge.setVisible(!isViewCompletelyVisible() && !isScrollStartReached());
    	    		        	tabsPanel.trailingCroppedEdge.setVisible(!isViewCompletelyVisible() && !isScrollEndReached());
    						}
    					}});
    		    }
    		};
    	}
    	
    	/**
    	 * Forward movement runs toward larger x in left-to-right order and toward x 0 in
    	 * right-to-left order, so the end test is mirrored.
    	 */
    	private boolean isScrollEndReached(){
    		Dimension viewSize = getViewSize();
    		Rectangle viewRect = getViewRect();
    		boolean reached;
    		if(isVerticalTabPlacement())
    			reached = viewRect.y == viewSize.height - viewRect.height;
    		else if(getComponentOrientation().isLeftToRight())
    			reached = viewRect.x == viewSize.width - viewRect.width;
    		else
    			reached = viewRect.x == 0;
    		return reached;
    	}
    	
    	/**
    	 * Start is the opposite end: y or x 0, or the far right in right-to-left order.
    	 */
    	private boolean isScrollStartReached(){
    		Dimension viewSize = getViewSize();
    		Rectangle viewRect = getViewRect();
    		boolean reached;
    		if(isVerticalTabPlacement())
    			reached = viewRect.y == 0;
    		else if(getComponentOrientation().isLeftToRight())
    			reached = viewRect.x == 0;
    		else
    			reached = viewRect.x == viewSize.width - viewRect.width;
    		return reached;
    	}
    	
    	/**
    	 * Only the length along the strip is compared.
    	 */
    	private boolean isViewCompletelyVisible(){
    		Dimension viewSize = getViewSize();
    		Rectangle viewRect = getViewRect();
    		return isVerticalTabPlacement() ? viewRect.height >= viewSize.height : viewRect.width >= viewSize.width;
    	}
    	
    	/**
    	 * Both popups are cleared and refilled with one item per tab not fully inside the
    	 * viewport; the two items for a tab share one action.
    	 */
    	private void updatePopupItems(){
    		Rectangle visibleRectangle = SwingUtilities.convertRectangle(tabsPanelViewport.getParent(), tabsPanelViewport.getBounds(), tabPane);
    		JPopupMenu popup = ((SimpleDropDownButton)leadingTabControlsPanel.getComponents()[2]).getPopupMenu();
    		popup.removeAll();
    		popup = ((SimpleDropDownButton)trailingTabControlsPanel.getComponents()[2]).getPopupMenu();
    		popup.removeAll();
			// Tabs added after the last layout have no rects yet; the layout they bring lists them.
			for(int i=0;i<Math.min(rects.length, tabPane.getTabCount());i++){
    			if(!visibleRectangle.contains(rects[i])){
    				AbstractAction a = new SelectTabByMenuItemAction(i, tabPane.getTitleAt(i), tabPane.getIconAt(i));
    				a.setEnabled(tabPane.isEnabledAt(i));
    				JMenuItem cbm = new JMenuItem(a);
    				cbm.setComponentOrientation(tabPane.getComponentOrientation());
                    popup = ((SimpleDropDownButton)leadingTabControlsPanel.getComponents()[2]).getPopupMenu();
                    popup.add(cbm);
    				cbm = new JMenuItem(a);
    				cbm.setComponentOrientation(tabPane.getComponentOrientation());
                    popup = ((SimpleDropDownButton)trailingTabControlsPanel.getComponents()[2]).getPopupMenu();
                    popup.add(cbm);
    			}
    		}
    	}
    	
		/**
		 * Repeats the drag event at the latest pointer position while the pointer rests in an
		 * auto-scroll band, so doDrag keeps scrolling without mouse movement.
		 */
		private class MouseEventGenerator{

			private Thread t;
			private int x;
			private int y;
	
			public MouseEventGenerator() {
			}
			
			public void updateMousePosition(int x, int y){
				this.x = x;
				this.y = y;
			}
		
			public boolean isAlive(){
				return t != null && t.isAlive();
			}
			
			/**
			 * A new daemon thread is created on each start; callers check isAlive first so only
			 * one runs at a time.
			 */
			public void start(final MouseEvent evt){
	
				t = new Thread(){
		
		        	@Override 
		        	public void run() {
		            while(!isInterrupted()){
		               	try {
							sleep(tabAutoScrollDelay);
			            	EventQueue.invokeLater(new Runnable(){
			        			public void run() {
		                			long when = System.currentTimeMillis();
		            	    		// Each copy keeps the starting event's ID and modifiers with a
		            	    		// fresh timestamp and is dispatched on the event thread to the
		            	    		// viewport, whose listeners pass it to doDrag.
		            	    		MouseEvent me = new MouseEvent(evt.getComponent(), evt.getID(), when, evt.getModifiers(), x, y,
		            			        evt.getClickCount(), evt.isPopupTrigger());
		            	    		tabsPanelViewport.dispatchEvent(me);
		
			        	        	}});
			            } catch (InterruptedException e) {
			                // Interrupted sleep clears the flag, so it is set again to end the
			                // loop.
			                interrupt();
			            }
		            }
		        	}
		        };
		        t.setDaemon(true);
		        t.start();
			}
			
			public void stop(){
				if(t != null)
					t.interrupt();
			}
			
		}
		
		/**
		 * Moves the view toward the target in steps every 25 milliseconds, halving the remaining
		 * distance each step.
		 */
		private class ScrollAnimator{
			private Thread t;
			private int x;
			private int y;
			
			public void updateEndPosition(int x, int y){
				this.x = x;
				this.y = y;
			}
		
			public boolean isAlive(){
				return t != null && t.isAlive();
			}
			
			public void start(){
				t = new Thread(){
		        	@Override 
		        	public void run() {
		            while(!isInterrupted()){
		               	try {
							sleep(25);
			            	EventQueue.invokeLater(new Runnable(){
			        			public void run() {
			        				Point p = tabsPanelViewport.getViewPosition().getLocation();
			    	    			// 0 selects the y axis for side placements and 1 the x axis
			    	    			// otherwise.
			    	    			int coord = isVerticalTabPlacement() ? 0 : 1;
			                		boolean ltr = tabsPanelViewport.getComponentOrientation().isLeftToRight();
			                		// scroll direction; mirrored for horizontal right-to-left layouts
			                		boolean forward = (x > p.x || y > p.y) ^ (coord != 0 && !ltr);
			    	        		// From x 0 toward 200 the positions run 100, 150, 175, 188,
			    	        		// 194, 197, then snap to 200.
			    	        		int margin = coord != 0 ? (x - p.x) / 2 : (y - p.y) / 2;
			    	        		boolean end = (forward && isScrollEndReached()) || (!forward && isScrollStartReached());
			    	        		// The animation stops once no distance remains or the view has
			    	        		// reached the end it is moving toward; here interrupt acts on
			    	        		// the animator thread.
			    	        		if(margin == 0 || end)
			    	        			interrupt();
			    	        		else{
			        	        		// A last step of one pixel snaps straight to the target.
			        	        		margin = margin == 1 || margin == -1 ? 0 : margin;
			    	        			Point p2 = coord != 0 ? new Point(x - margin, y) : new Point(x, y - margin);
			    	        			tabsPanelViewport.setViewPosition(p2);
					        			// The hover index follows the tab under the last wheel
					        			// position, unless drag auto-scroll is running.
					        			int mouseOverIdx = mouseWheelPosition == null ? -1 : tabsPanelViewport.mousePos2TabIndex(mouseWheelPosition.x, mouseWheelPosition.y);
					        			if(!mouseEventGenerator.isAlive())
					        				tabPane.putClientProperty("Synthetica.MOUSE_OVER", mouseOverIdx);
			    	        			tabsPanelViewport.revalidate();
			    	        			tabsPanelViewport.repaint();
			    	        		}
			        	        	}});
			        	        	
			            } catch (InterruptedException e) {
			                interrupt();
			            }
		            }
		        		// Once the loop ends, a viewport left invalid by the animation steps is
		        		// laid out again.
		        		if(!tabsPanelViewport.isValid())
		        			tabsPanelViewport.validate();
		        	}
		        };
		        t.setDaemon(true);
		        t.start();
			}
			
			public void stop(){
				if(t != null)
					t.interrupt();
			}
			
		}
		
		/**
		 * Replaces the glass pane during a drag to show a translucent image of the dragged tab
		 * under the pointer and an arrow at the drop slot.
		 */
		private class DragGlassPane extends JPanel{

			private static final long serialVersionUID = -344140311958471859L;
			private int x;
			private int y;
			private Rectangle draggingTabRectangle;
			private BufferedImage draggingTab;
			private Icon dragArrowIcon;

			public DragGlassPane(){
				setOpaque(false);
				// Built from dragStartIndex, so that index must already be set when dragging
				// starts.
				draggingTabRectangle = SwingUtilities.convertRectangle(tabPane, rects[dragStartIndex], getRootPane());
				draggingTab = new BufferedImage(draggingTabRectangle.width, draggingTabRectangle.height, BufferedImage.TYPE_INT_ARGB);
				Tab tab = tabsPanel.getTab(dragStartIndex);
				Graphics2D g2 = draggingTab.createGraphics();
				// The tab is printed into an image at 75 percent opacity.
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.75f));
				tab.print(g2);
				g2.dispose();
			
				int tabPlacement = tabPane.getTabPlacement();
				// The icon key ends in up, down, left or right by placement; without a style icon
				// the painted fallback is used.
				dragArrowIcon = SyntheticaLookAndFeel.loadIcon("JYTabbedPane.dragArrowIcon." + (tabPlacement		== JTabbedPane.TOP ? "up" : tabPlacement == JTabbedPane.BOTTOM ? "down" : 
					tabPlacement == JTabbedPane.LEFT ? "left" : "right"), tabPane);
				if(dragArrowIcon == null)
					dragArrowIcon = new FallbackDragArrowIcon();

			}
			
			public void update(Point p) {
				x = p.x;
				y = p.y;
				setVisible(true);
				// The glass pane is resized to the root pane whenever their sizes differ.
				if(!getSize().equals(getRootPane().getSize()))
					setSize(getRootPane().getSize());
				repaint();
			}
			
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				g.setColor(new Color(0x20FF0000, true));
				// The image moves with the pointer's offset from where the drag began, so the grab
				// point stays under the cursor.
				g.drawImage(draggingTab, draggingTabRectangle.x - dragStart.x + x, draggingTabRectangle.y - dragStart.y + y, null);
				
				Rectangle r = calcDragArrowBounds();
				if(r != null)
					dragArrowIcon.paintIcon(null, g, r.x, r.y);
			}
			
			/**
			 * Returns null when the pointer is over no drop slot, so no arrow is drawn.
			 */
			private Rectangle calcDragArrowBounds(){
				int dest = mousePos2DragStopIndex(x, y);
				if(dest < 0)
					return null;
				Rectangle r = SwingUtilities.convertRectangle(tabPane, rects[dest], this);
				boolean ltr  = tabPane.getComponentOrientation().isLeftToRight();
		        boolean vertical = isVerticalTabPlacement();
		        int direction = dragIndex - dragStartIndex;
        		Rectangle r2 = new Rectangle(r);
        		if(vertical)
        			r2.height = r2.height / 2;
        		else
        			r2.width = r2.width / 2;
        		// The arrow moves to the slot tab's far edge, by its height for side tabs or width
        		// otherwise, when the pointer is outside its first half and the drag runs forward;
        		// in horizontal right-to-left order this is for backward drags.
        		boolean after = r2.contains(SwingUtilities.convertPoint(tabsPanelViewport, x, y, this)); 
		        if(vertical && direction >= 0 && !after)
		        	r.y += r.height;
		        else if(ltr && direction >= 0 && !after || !ltr && direction <= 0 && !after)
		        	r.x += r.width;

		        int iconWidth = dragArrowIcon.getIconWidth();
                int iconHeight = dragArrowIcon.getIconHeight();
				// The arrow is centered on that edge and placed on the tab's content side, for
				// example below the tab for TOP and right of it for LEFT.
				if(vertical){
					r.x += tabPane.getTabPlacement() == JTabbedPane.LEFT ? r.width : -iconWidth;
					r.y += - iconHeight / 2;
				}else{
					r.x += - iconWidth / 2;
					r.y += tabPane.getTabPlacement() == JTabbedPane.TOP ? r.height : - iconHeight;
				}
				r.width = iconWidth;
				r.height = iconHeight;
				return r;
			}
		}

		/**
		 * A 20x20 painted arrow used when the style has no drag arrow icon.
		 */
		private class FallbackDragArrowIcon extends SyntheticaBasicIconPainter{
			public FallbackDragArrowIcon() {
				super(null, 20, 20);
			}
			@Override
			public void paint2D(SynthContext context, Graphics2D g, float x, float y, float w, float h) {
				float offsetX = 2;
				float offsetY = 2;
				// A filled and outlined circle inset 2 pixels from each side forms the icon
				// background.
				Ellipse2D.Float e2d = new Ellipse2D.Float(offsetY, offsetX, w - offsetX * 2, h - offsetX * 2);
				g.setPaint(new Color(0xAAE0E0E0, true));
				g.fill(e2d);
				g.setPaint(new Color(0xCC808080, true));
				g.draw(e2d);
				
				int tabPlacement = tabPane.getTabPlacement();
				// The arrow is drawn pointing up and turned around the center: 180 degrees for
				// BOTTOM, 270 for LEFT and 90 for RIGHT.
				if(tabPlacement != JTabbedPane.TOP){
					int degree = tabPlacement == JTabbedPane.BOTTOM ? 180 : tabPlacement == JTabbedPane.LEFT ? 270 : 90;
					AffineTransform transform = new AffineTransform(g.getTransform());
					transform.rotate(Math.toRadians(degree), w / 2, h / 2);
					g.setTransform(transform);
					
				}
				g.setPaint(new Color(0xE0404040, true));
				// The arrow box is inset inside the circle.
				Shape arrow = createArrowUpShape(offsetY + 3f, offsetX + 3f, w - 10, h - 11);
				g.fill(arrow);
				g.draw(arrow);
			}
			/**
			 * The outline is a triangle head over the top half and a stem over the bottom half,
			 * narrowed by 2 pixels on each side.
			 */
			private Shape createArrowUpShape(float x, float y, float w, float h){
				GeneralPath shape = new GeneralPath();
				shape.moveTo(x + w / 2, y + 0);
				shape.lineTo(x + w, y + h / 2);
				shape.lineTo(x + w - 2, y + h / 2);
				shape.lineTo(x + w - 2, y + h);
				shape.lineTo(x + 2, y + h);
				shape.lineTo(x + 2, y + h / 2);
				shape.lineTo(x + 0, y + h / 2);
				shape.closePath();
				return shape;
			}
		}

		/**
		 * Action behind each popup entry; its tab index is fixed when the popup is rebuilt after a
		 * layout.
		 */
		private class SelectTabByMenuItemAction extends AbstractAction{
			private static final long serialVersionUID = -6549076595331184802L;
			
			private int tabIndex;

			public SelectTabByMenuItemAction(int tabIndex, String title, Icon icon){
				this.tabIndex = tabIndex;
				putValue(NAME, title);
				putValue(SMALL_ICON, scaleIcon(icon));
			}
			
			/**
			 * Selects the tab, updates bold styling, then scrolls it to the leading position.
			 */
			public void actionPerformed(ActionEvent e) {
				tabPane.setSelectedIndex(tabIndex);
				updateTabFontStyle();
				setLeadingTabIndex(tabIndex);
			}
			
			/**
			 * Icons up to 16x16 are used as they are; any larger in either dimension are resized
			 * to 16x16.
			 */
			private Icon scaleIcon(Icon icon){
				if(icon == null)
					return null;
				int d = 16;
				if(icon.getIconWidth() <= d && icon.getIconHeight() <= d)
					return icon;
				return SyntheticaAddonsUtilities.resizeIcon(icon, d, d);
    		}
		}
		
	}
	
}
