/*
 * Extends JTabbedPane so that tab contents go into a lazily built inner ContentPanel rather than
 * into the pane itself, and that panel paints the content border. Per-tab background colours and
 * alpha values are kept as client properties keyed by tab index; insertTab and removeTabAt shift
 * those entries so they stay with their tabs, and moveTab relies on this when it removes and
 * reinserts a tab. Each configurable look setting sits in a lazily created UIValue holder and is
 * written through WidgetUtils.setUIProperty with a flag that tells a caller's value from a UI
 * default. Tab inserts, removals and title, icon and tooltip edits fire property changes. Tab
 * labels and focus are found through the TabsPanel that the BasicJYTabbedPaneUI places in the
 * component tree.
 */
package de.javasoft.swing;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;
import de.javasoft.plaf.synthetica.SyntheticaState;
import de.javasoft.plaf.synthetica.painter.JYTabbedPanePainter;
import de.javasoft.swing.plaf.JYTabbedPaneUI;
import de.javasoft.swing.plaf.UIValue;
import de.javasoft.swing.plaf.addons.JYTabbedPaneAddon;
import de.javasoft.swing.plaf.basic.BasicJYTabbedPaneUI;
import de.javasoft.swing.plaf.jytabbedpane.Tab;
import de.javasoft.synthetica.addons.SyntheticaAddons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.InputEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.synth.ColorType;
import javax.swing.plaf.synth.Region;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthLookAndFeel;
import javax.swing.plaf.synth.SynthStyle;

import org.jdesktop.swingx.plaf.LookAndFeelAddons;

/**
 * The <code>JYTabbedPane</code> is an extended <code>JTabbedPane</code>.
 * <code>JYTabbedPane</code> is able to reorder tabs dynamically during drag
 * operations, it allows for configuration of tab location, alignment, layout
 * style, scroll animation - even scroll buttons and close button are
 * configurable.
 */
public class JYTabbedPane extends JTabbedPane implements IUIPropertySupport {

    /** used for java 1.5 due to absence of TabComponent */
    private static final boolean JAVA5 = System.getProperty("java.version").startsWith("1.5.");

    /**
     * Key returned by getUIClassID, under which the UI delegate for this pane is looked up.
     */
    public static final String uiClassID = "JYTabbedPaneUI";

    /**
     * Value set of the tabStyle property, which is held in the tabStyle field and written through
     * setTabStyle.
     */
    public static enum TabStyle {
        COMMON, SELECTED_TAB_ONLY, TABS_ON_HOVER
    }
    
    /**
     * Value set of the closeButtonStrategy property.
     */
    public static enum CloseButtonStrategy {
        NONE, SELECTED_TAB, ALL_TABS
    }

    /**
     * Value set of the tabControlsShowStrategy property.
     */
    public static enum TabControlsShowStrategy {
        ALWAYS, NEVER, AS_NEEDED
    }

    /**
     * Value set of the tabControlsPosition property.
     */
    public static enum TabControlsPosition {
        LEADING, TRAILING, LEADING_TRAILING
    }

    private static final long serialVersionUID = 4072790590414750617L;

    static { // make sure addons were loaded:
	// A static initializer runs once, when the class is first initialized, so the addon is
	// contributed before any constructor can reach updateUI.
	SyntheticaAddons.contribute(new JYTabbedPaneAddon());
    }
    
    @Override
    public String getUIClassID() {
	return uiClassID;
    }
    
    // ********* methods inherited from JComponent/Container **********
    @Override
    public void updateUI() {
	// The delegate is cast to JYTabbedPaneUI, so a registered delegate of any other type fails
	// here with a ClassCastException.
	setUI((JYTabbedPaneUI) LookAndFeelAddons.getUI(this, JYTabbedPaneUI.class));
    }
    
    @Override
    public Component add(Component comp) {
	// Delegates unchanged; where the child ends up is decided in addImpl.
	return super.add(comp);
    }
    
    @Override
    protected void addImpl(Component component, Object constraints, int index) {
	// Caller-supplied tab contents are redirected into the content panel with the same constraints
	// and index. UIResource children stay on the pane itself. The ContentPanel is itself a
	// UIResource, so this check also keeps it from being added into itself.
	if(!(component instanceof UIResource)) {
	    getContentPanel().add(component, constraints, index);
	} else
	    super.addImpl(component, constraints, index);
    }

    /**
     * Returns the {@link ContentPanel}, creating it on first use.
     *
     */
    public JPanel getContentPanel() {
	// Built on first call and then reused, so every redirected child shares one panel.
	if(contentPanel == null)
	    contentPanel = new ContentPanel();
	return contentPanel;
    }

    public void setLeadingTabAreaComponent(JComponent leadingTabAreaComponent) {
	// The comparison is by reference, and no event fires when the same component is set again.
	if(leadingTabAreaComponent != this.leadingTabAreaComponent) {
	    JComponent oldComponent = this.leadingTabAreaComponent;
	    this.leadingTabAreaComponent = leadingTabAreaComponent;
	    // Fires with the old and new component, so listeners can detach the old one before placing
	    // the new one.
	    firePropertyChange("leadingTabAreaComponent", oldComponent,
		    leadingTabAreaComponent);
	}
    }

    public JComponent getLeadingTabAreaComponent() {
	return leadingTabAreaComponent;
    }

    public void setTrailingTabAreaComponent(JComponent trailingTabAreaComponent) {
	// Same identity check and event pattern as the leading component, under its own property name.
	if(trailingTabAreaComponent != this.trailingTabAreaComponent) {
	    JComponent oldComponent = this.trailingTabAreaComponent;
	    this.trailingTabAreaComponent = trailingTabAreaComponent;
	    firePropertyChange("trailingTabAreaComponent", oldComponent,
		    trailingTabAreaComponent);
	}
    }

    public JComponent getTrailingTabAreaComponent() {
	return trailingTabAreaComponent;
    }

    /**
     * Moves the tab and its associated component to a new location. This method
     * does nothing if fromIndex equals toIndex.
     *
     * @param fromIndex   The index of the tab and its associated component to be moved
     * @param toIndex The location to move the tab and its associated component to
     */
    public void moveTab(int fromIndex, int toIndex) {
	// Returning early avoids a pointless remove and reinsert, which would also reset the
	// selection.
	if(fromIndex == toIndex) {
	    return;
	}

	// Every piece of tab state is captured before removal, because removeTabAt discards the tab
	// and shifts the stored background entries of later tabs.
	String title = getTitleAt(fromIndex);
	Icon icon = getIconAt(fromIndex);
	Component component = getComponentAt(fromIndex);
	String tip = getToolTipTextAt(fromIndex);
	boolean enabled = isEnabledAt(fromIndex);
	int mnemonic = getMnemonicAt(fromIndex);
	Component tabComp = null;
	// The tab component is read only when JAVA5 is false; under 1.5 it is neither read nor
	// restored.
	if(!JAVA5) {
	    tabComp = getTabComponentAt(fromIndex);
	}
	//properties from tab label:
	JLabel tabLabel = getTabLabelAt(fromIndex);
	// Zero placeholders are used when no label exists, and they are applied only if a label is
	// found at the new index.
	int horizontalTextPosition = tabLabel == null ? 0 : tabLabel.getHorizontalTextPosition();
	int verticalTextPosition = tabLabel == null ? 0 : tabLabel.getVerticalTextPosition();
	int horizontalAlignment = tabLabel == null ? 0 : tabLabel.getHorizontalAlignment();
	int verticalAlignment = tabLabel == null ? 0 : tabLabel.getVerticalAlignment();
	//tab background:
	Color background = getTabBackground(fromIndex);
	// The alpha is read before removal, while the index still points at the moving tab.
	Float backAlpha = getTabAlpha(fromIndex);

	// toIndex is taken after removal. Example with tabs A,B,C,D: moveTab(1,3) removes B to give
	// A,C,D, then inserts at 3 to give A,C,D,B. toIndex may therefore be at most the original
	// count minus one.
	removeTabAt(fromIndex);
	// The overridden insertTab clears the background entry at toIndex, which is why the captured
	// background is written back at the end.
	insertTab(title, icon, component, tip, toIndex);
	// Keep enabled & disabled tabs.
	this.setEnabledAt(toIndex, enabled);
	// Select the enabled tab after it moved to new location:
	setSelectedIndex(enabled ? toIndex : fromIndex);
	// Goes through the override below, which also registers the Alt key binding and sets the
	// label's displayed mnemonic.
	setMnemonicAt(toIndex, mnemonic);
	// The tab component is restored only when it could be read, that is, when JAVA5 is false.
	if(!JAVA5) {
	    setTabComponentAt(toIndex, tabComp);
	}
	// The label is fetched again because the reinserted tab has a new Tab object at toIndex.
	tabLabel = getTabLabelAt(toIndex);
	if(tabLabel != null) {
	    tabLabel.setHorizontalTextPosition(horizontalTextPosition);
	    tabLabel.setVerticalTextPosition(verticalTextPosition);
	    tabLabel.setHorizontalAlignment(horizontalAlignment);
	    tabLabel.setVerticalAlignment(verticalAlignment);
	}
	// Restores the captured colour and alpha. If the tab had no custom background, both are null
	// and the entry stays cleared.
	setTabBackground(background, backAlpha, toIndex);
    }

    /**
     * Sets the background for the tab at <code>index</code>.
     * The alpha of the given color is stored separately.
     *
     */
    public void setTabBackgroundAt(Color background, int tabIndex) {
	// The colour is split into an opaque RGB value and a separate alpha fraction. Example:
	// Color(255,0,0,128) is stored as 0xFF0000 with alpha 128/255, about 0.502. background must
	// not be null.
	float alpha = (float)background.getAlpha()/255f;
	background = new Color(background.getRGB()&0xFFFFFF);
	setTabBackground(background, alpha, tabIndex);
    }

    public Color getTabBackgroundAt(int tabIndex) {
	Color background = getTabBackground(tabIndex);
	// If no custom background is stored, this falls back to the standard JTabbedPane background
	// for the tab.
	if(background == null)
	    return getBackgroundAt(tabIndex);
	float alpha = getTabAlpha(tabIndex);
	// Rebuilds an ARGB colour from the stored parts; the alpha is truncated, not rounded. Example:
	// alpha 0.5 gives (int)127.5 = 127, so red becomes 0x7FFF0000.
	background = new Color( ((int)(alpha*255)<<24)|(0xFFFFFF&background.getRGB()), true);
	return background;
    }

    private void setTabBackground(Color background, Float alpha, int tabIndex) {
	// The keys embed the tab index, so the entries must be moved whenever tabs shift. Passing null
	// removes the client property.
	putClientProperty("Synthetica.tabbedPane.tab."+tabIndex+".background", background);
	putClientProperty("Synthetica.tabbedPane.tab."+tabIndex+".background.alpha", alpha);
    }

    private Color getTabBackground(int tabIndex) {
	return (Color)getClientProperty("Synthetica.tabbedPane.tab."+tabIndex+".background");
    }

    private Float getTabAlpha(int tabIndex) {
	return (Float)getClientProperty("Synthetica.tabbedPane.tab."+tabIndex+".background.alpha");
    }
    
    /**
     * @see JTabbedPane#addTab(java.lang.String, java.awt.Component)
     */
    @Override
    public void addTab(String title, Component component) {
	super.addTab(title, component);
    }

    /**
     * @see JTabbedPane#insertTab(java.lang.String, javax.swing.Icon, java.awt.Component, java.lang.String, int)
     */
    @Override
    public void insertTab(String title, Icon icon, Component component,
	    String tip, int index) {
	// shift the tab backgrounds behind the new tab
	for(int i = getTabCount(); i > index; i--) {
	    // Walks from the top down so each entry is copied before it is overwritten. Example: with
	    // 3 tabs and an insert at 1, slot 3 takes slot 2, then slot 2 takes slot 1. This runs
	    // before super.insertTab, so getTabCount is still the old count.
	    setTabBackground(getTabBackground(i-1), getTabAlpha(i-1), i);
	}
	// The new tab starts with no custom background.
	setTabBackground(null, null, index);
	super.insertTab(title, icon, component, tip, index);
	// A null old value makes sure the event is always delivered, and its new value is the inserted
	// index.
	firePropertyChange("insertTab", null, index);
    }

    /**
     * @see JTabbedPane#removeTabAt(int)
     */
    @Override
    public void removeTabAt(int index) {
	// shift the tab backgrounds behind the removed tab
	for(int i = index; i < getTabCount()-1; i++) {
	    // Shifts entries down over the removed slot. Example: with 4 tabs and removal at 1, slot 1
	    // takes slot 2 and slot 2 takes slot 3.
	    setTabBackground(getTabBackground(i+1), getTabAlpha(i+1), i);
	}
	// Clears the last slot, which is vacated once the tab count drops by one.
	setTabBackground(null, null, getTabCount()-1);
	// remove component from content panel
	Component component = getComponentAt(index);
	if(component != null) {
	    // Tab contents live in the content panel, so they are removed from there. Visibility is
	    // reset so the component is not left hidden if it is reused.
	    getContentPanel().remove(component);
	    component.setVisible(true);
	}

	super.removeTabAt(index);
	// Fires the removed index, with the same always-deliver null old value as for an insert.
	firePropertyChange("removeTab", null, index);
    }

    /**
     * @see JTabbedPane#setTitleAt(int, java.lang.String)
     */
    @Override
    public void setTitleAt(int index, String title) {
	super.setTitleAt(index, title);
	// -1 is never a valid index, so it always differs from index, and the event is not suppressed
	// as an unchanged value.
	firePropertyChange("title", -1, index);
    }

    /**
     * @see JTabbedPane#setIconAt(int, javax.swing.Icon)
     */
    @Override
    public void setIconAt(int index, Icon icon) {
	super.setIconAt(index, icon);
	firePropertyChange("icon", -1, index);
    }

    /**
     * @see JTabbedPane#setToolTipTextAt(int, java.lang.String)
     */
    @Override
    public void setToolTipTextAt(int index, String toolTipText) {
	super.setToolTipTextAt(index, toolTipText);
	firePropertyChange("toolTipText", -1, index);
    }

    /**
     * @see JTabbedPane#setMnemonicAt(int, int)
     */
    @Override
    public void setMnemonicAt(int tabIndex, int mnemonic) {
	// Binds Alt plus the mnemonic, while focus is anywhere inside the pane, to the action key
	// "setSelectedTabIndex".
	getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(
		mnemonic, InputEvent.ALT_MASK), "setSelectedTabIndex");
	// Puts the mnemonic on the custom tab label as well, because the tab is drawn through that
	// label.
	getTabLabelAt(tabIndex).setDisplayedMnemonic(mnemonic);
	super.setMnemonicAt(tabIndex, mnemonic);
    }

    // *********** customizing specific **************
    
    public JLabel getTabLabelAt(int index) {
	// Returns null when the tabs panel holds no Tab at index, and the Tab's component is assumed
	// to be a JLabel.
	Tab tabAt = getTabsPanel().getTab(index);
	return tabAt == null ? null : (JLabel)tabAt.getComponent();
    }
    
    /**
     * Decides, if the selected tab is painted bold.
     * <p><b>Bound property:</b> <code>paintSelectedTabBold</code>
     * @see #paintSelectedTabBoldIsUIResource()
     */
    public void setPaintSelectedTabBold(Boolean paintSelectedTabBold ) {
	// The one-argument setters pass false, marking the value as set by a caller rather than as a
	// UI default.
	setPaintSelectedTabBold(paintSelectedTabBold, false);
    }

    /**
     * Decides, if the selected tab is painted bold.
     * <p><b>Bound property:</b> <code>paintSelectedTabBold</code>
     * @see #setPaintSelectedTabBold(Boolean)
     */
    public void setPaintSelectedTabBold(Boolean newPaintSelectedTabBold, boolean isDefault) {
	// Every settings setter follows this pattern: property name, holder field, current value, new
	// value, default flag and two booleans. Here both booleans are true, as for
	// tabControlsShowStrategy and closeButtonStrategy. tabStyle passes false then true, and the
	// other properties pass false, false.
	WidgetUtils.setUIProperty(this, "paintSelectedTabBold",
		paintSelectedTabBold, getPaintSelectedTabBold(),
		newPaintSelectedTabBold, isDefault, true, true);
    }

    /**
     * @see #setPaintSelectedTabBold(Boolean)
     * @return <code>true</code>, if the current paintSelectedTabBold property
     * was set by an <code>javax.swing.plaf.UIResource</code> instance.
     */
    public boolean paintSelectedTabBoldIsUIResource() {
	// Reports whether the stored value came from a UI default. It reads the holder, so asking
	// never fails even before any value is set.
	return getPaintSelectedTabBoldUIValue().isUIResource();
    }
    
    /**
     * Returns whether the selected tab is painted bold.
     * <p><b>Bound property:</b> <code>paintSelectedTabBold</code>
     * @see #setPaintSelectedTabBold(Boolean)
     */
    public Boolean getPaintSelectedTabBold() {
	// The holder is never null after this call, but the value it holds may be null until something
	// sets it.
	return getPaintSelectedTabBoldUIValue().get();
    }
    
    private UIValue<Boolean> getPaintSelectedTabBoldUIValue() {
	// The holder is created lazily on first access. The same lazy pattern backs each UIValue field
	// in the class.
	if(paintSelectedTabBold == null)
	    paintSelectedTabBold = new UIValue<Boolean>();
	return paintSelectedTabBold;
    }

    /**
     * @see #setTabGap(Integer)
     */
    public void setTabGap(Integer tabGap) {
	setTabGap(tabGap, false);
    }

    /**
     * @see #setTabGap(Integer, boolean)
     */
    public void setTabGap(Integer newTabGap, boolean isDefault) {
	// Uses the same UIValue pattern with both trailing flags false.
	WidgetUtils.setUIProperty(this, "tabGap",
		tabGap, getTabGap(), newTabGap, isDefault, false, false);
    }

    /**
     * @see #setTabGap(Integer)
     * @return <code>true</code>, if the current tabGap property
     * was set by an <code>javax.swing.plaf.UIResource</code> instance.
     */
    public boolean tabGapIsUIResource() {
	return getTabGapUIValue().isUIResource();
    }

    /**
     * @see #setTabGap(Integer)
     */
    public Integer getTabGap() {
	return getTabGapUIValue().get();
    }

    private UIValue<Integer> getTabGapUIValue() {
	if(tabGap == null)
	    tabGap = new UIValue<Integer>();
	return tabGap;
    }
    
    /**
     * @see #setHorizontalTabAlignment(Integer)
     */
    public void setHorizontalTabAlignment(Integer hTabAlign) {
	setHorizontalTabAlignment(hTabAlign, false);
    }

    /**
     * @see #setHorizontalTabAlignment(Integer)
     */
    public void setHorizontalTabAlignment(Integer newHorizontalTabAlignment,
	    boolean isDefault) {
	// The alignment is kept as an Integer in hTabAlign. The setter does not check its range.
	WidgetUtils.setUIProperty(this, "horizontalTabAlignment",
		hTabAlign, getHorizontalTabAlignment(), newHorizontalTabAlignment,
		isDefault, false, false);
    }

    /**
     * {@inheritDoc}
     * @return <code>true</code>, if the current horizontalTabAlignment property
     * was set by an <code>javax.swing.plaf.UIResource</code> instance.
     * @see #setHorizontalTabAlignment(Integer)
     */
    public boolean horizontalTabAlignmentIsUIResource() {
	return getHorizontalTabAlignmentUIValue().isUIResource();
    }
    
    /**
     * {@inheritDoc}
     */
    public Integer getHorizontalTabAlignment() {
	return getHorizontalTabAlignmentUIValue().get();
    }
    
    private UIValue<Integer> getHorizontalTabAlignmentUIValue() {
	if(hTabAlign == null)
	    hTabAlign = new UIValue<Integer>();
	return hTabAlign;
    }
    
    /**
     * @see #setVerticalTabAlignment(Integer)
     */
    public void setVerticalTabAlignment(Integer vTabAlign) {
	setVerticalTabAlignment(vTabAlign, false);
    }

    /**
     * @see #setVerticalTabAlignment(Integer, boolean)
     */
    public void setVerticalTabAlignment(Integer newVerticalTabAlignment,
	    boolean isDefault) {
	// Mirror of the horizontal setter, backed by vTabAlign.
	WidgetUtils.setUIProperty(this, "verticalTabAlignment", vTabAlign, getVerticalTabAlignment(),
		newVerticalTabAlignment, isDefault, false, false);
    }

    /**
     * {@inheritDoc}
     * @return <code>true</code>, if the current verticalTabAlignment property
     * was set by an <code>javax.swing.plaf.UIResource</code> instance.
     * @see #setVerticalTabAlignment(Integer)
     */
    public boolean verticalTabAlignmentIsUIResource() {
	return getVerticalTabAlignmentUIValue().isUIResource();
    }
    
    /**
     * {@inheritDoc}
     */
    public Integer getVerticalTabAlignment() {
	return getVerticalTabAlignmentUIValue().get();
    }
    
    private UIValue<Integer> getVerticalTabAlignmentUIValue() {
	if(vTabAlign == null)
	    vTabAlign = new UIValue<Integer>();
	return vTabAlign;
    }

    /**
     * @see #setTabControlsShowStrategy(TabControlsShowStrategy)
     */
    public void setTabControlsShowStrategy(TabControlsShowStrategy status) {
	setTabControlsShowStrategy(status, false);
    }
    
    /**
     * @see #setTabControlsShowStrategy(TabControlsShowStrategy)
     */
    public void setTabControlsShowStrategy(TabControlsShowStrategy status,
	    boolean uiDefault) {
	// Like paintSelectedTabBold and closeButtonStrategy, this passes true for both trailing flags.
	WidgetUtils.setUIProperty(this, "tabControlsShowStrategy",
		tabControlsShowStrategy, getTabControlsShowStrategy(), status,
		uiDefault, true, true);
    }
    
    /**
     * @see #setTabControlsShowStrategy(TabControlsShowStrategy)
     * @return <code>true</code> if the tab controls show strategy property
     * was set by an <code>javax.swing.plaf.UIResource</code> instance.
     */
    public boolean tabControlsShowStrategyIsUIResource() {
	return getTabControlsShowStrategyUIValue().isUIResource();
    }
    
    /**
     * @see #setTabControlsShowStrategy(TabControlsShowStrategy)
     */
    public TabControlsShowStrategy getTabControlsShowStrategy() {
	return getTabControlsShowStrategyUIValue().get();
    }
    
    private UIValue<TabControlsShowStrategy> getTabControlsShowStrategyUIValue() {
	if(tabControlsShowStrategy == null)
	    tabControlsShowStrategy = new UIValue<TabControlsShowStrategy>();
	return tabControlsShowStrategy;
    }
    
    /**
     * @see #setTabControlsPosition(TabControlsPosition)
     */
    public void setTabControlsPosition(TabControlsPosition pos) {
	setTabControlsPosition(pos, false);
    }
    
    /**
     * @see #setTabControlsPosition(TabControlsPosition)
     */
    public void setTabControlsPosition(TabControlsPosition pos,
	    boolean uiDefault) {
	WidgetUtils.setUIProperty(this, "tabControlsPosition",
		tabControlsPosition, getTabControlsPosition(), pos,
		uiDefault, false, false);
    }
    
    /**
     * {@inheritDoc}
     * @see #setTabControlsPosition(TabControlsPosition)
     */
    public boolean tabControlsPositionIsUIResource() {
	return getTabControlsPositionUIValue().isUIResource();
    }
    
    /**
     * {@inheritDoc}
     * @see #setTabControlsPosition(TabControlsPosition)
     */
    public TabControlsPosition getTabControlsPosition() {
	return getTabControlsPositionUIValue().get();
    }
    
    private UIValue<TabControlsPosition> getTabControlsPositionUIValue() {
	if(tabControlsPosition == null)
	    tabControlsPosition = new UIValue<TabControlsPosition>();
	return tabControlsPosition;
    }
    
    /**
     * @see #setTabStyle(TabStyle)
     */
    public void setTabStyle(TabStyle style) {
	setTabStyle(style, false);
    }
    
    /**
     * @see #setTabStyle(TabStyle)
     */
    public void setTabStyle(TabStyle style, boolean uiDefault) {
	// The only setter that passes false then true for the trailing flags.
	WidgetUtils.setUIProperty(this, "tabStyle",
		tabStyle, getTabStyle(), style,
		uiDefault, false, true);
    }
    
    /**
     * {@inheritDoc}
     * @see #setTabStyle(TabStyle)
     */
    public boolean tabStyleIsUIResource() {
	return getTabStyleUIValue().isUIResource();
    }
    
    /**
     * {@inheritDoc}
     * @see #setTabStyle(TabStyle)
     */
    public TabStyle getTabStyle() {
	return getTabStyleUIValue().get();
    }
    
    private UIValue<TabStyle> getTabStyleUIValue() {
	if(tabStyle == null)
	    tabStyle = new UIValue<TabStyle>();
	return tabStyle;
    }
    
    /**
     * @see #setShowScrollButtons(Boolean)
     */
    public void setShowScrollButtons(Boolean showScrollButtons) {
	setShowScrollButtons(showScrollButtons, false);
    }
    
    /**
     * @see #setShowScrollButtons(Boolean)
     */
    public void setShowScrollButtons(Boolean show, boolean uiDefault) {
	WidgetUtils.setUIProperty(this, "showScrollButtons",
		showScrollButtons, getShowScrollButtons(), show,
		uiDefault, false, false);
    }
    
    /**
     * {@inheritDoc}
     * @see #setShowScrollButtons(Boolean)
     */
    public boolean showScrollButtonsIsUIResource() {
	return getShowScrollButtonsUIValue().isUIResource();
    }
   
    /**
     * {@inheritDoc}
     * @see #setShowScrollButtons(Boolean)
     */
    public Boolean getShowScrollButtons() {
	return getShowScrollButtonsUIValue().get();
    }
    
    private UIValue<Boolean> getShowScrollButtonsUIValue() {
	if(showScrollButtons == null)
	    showScrollButtons = new UIValue<Boolean>();
	return showScrollButtons;
    }
    
    /**
     * @see #setShowPopupButton(Boolean)
     */
    public void setShowPopupButton(Boolean showPopupButton) {
	setShowPopupButton(showPopupButton, false);
    }
    
    /**
     * @see #setShowPopupButton(Boolean)
     */
    public void setShowPopupButton(Boolean show, boolean uiDefault) {
	WidgetUtils.setUIProperty(this, "showPopupButton",
		showPopupButton, getShowPopupButton(), show,
		uiDefault, false, false);
    }
    
    /**
     * {@inheritDoc}
     * @see #setShowPopupButton(Boolean)
     */
    public boolean showPopupButtonIsUIResource() {
	return getShowPopupButtonUIValue().isUIResource();
    }
    
    /**
     * {@inheritDoc}
     * @see #setShowPopupButton(Boolean)
     */
    public Boolean getShowPopupButton() {
	return getShowPopupButtonUIValue().get();
    }
    
    private UIValue<Boolean> getShowPopupButtonUIValue() {
	if(showPopupButton == null)
	    showPopupButton = new UIValue<Boolean>();
	return showPopupButton;
    }
    
    /**
     * @see #setCloseButtonStrategy(CloseButtonStrategy)
     */
    public void setCloseButtonStrategy(CloseButtonStrategy status) {
	setCloseButtonStrategy(status, false);
    }
    
    /**
     * @see #setCloseButtonStrategy(CloseButtonStrategy)
     */
    public void setCloseButtonStrategy(CloseButtonStrategy status,
	    boolean uiDefault) {
	// Passes true for both trailing flags, as for tabControlsShowStrategy.
	WidgetUtils.setUIProperty(this, "closeButtonStrategy", closeButtonStrategy,
		getCloseButtonStrategy(), status, uiDefault, true, true);
    }
    
    /**
     * @see #setCloseButtonStrategy(CloseButtonStrategy)
     * @return <code>true</code> if the close button strategy property
     * was set by an <code>javax.swing.plaf.UIResource</code> instance.
     */
    public boolean closeButtonStrategyIsUIResource() {
	return getCloseButtonStrategyUIValue().isUIResource();
    }
    
    /**
     * @see #setCloseButtonStrategy(CloseButtonStrategy)
     */
    public CloseButtonStrategy getCloseButtonStrategy() {
	return getCloseButtonStrategyUIValue().get();
    }
    
    private UIValue<CloseButtonStrategy> getCloseButtonStrategyUIValue() {
	if(closeButtonStrategy == null)
	    closeButtonStrategy = new UIValue<CloseButtonStrategy>();
	return closeButtonStrategy;
    }
    
    /**
     * @see #setTabScrollAnimationEnabled(Boolean)
     */
    public void setTabScrollAnimationEnabled(Boolean enabled) {
	setTabScrollAnimationEnabled(enabled, false);
    }
    
    /**
     * @see #setTabScrollAnimationEnabled(Boolean)
     */
    public void setTabScrollAnimationEnabled(Boolean newEnabled, boolean defaultValue) {
	WidgetUtils.setUIProperty(this, "tabScrollAnimationEnabled",
		tabScrollAnimationEnabled, getTabScrollAnimationEnabled(), newEnabled,
		defaultValue, false, false);
    }
    
    /**
     * {@inheritDoc}
     * @see #setTabScrollAnimationEnabled(Boolean)
     */
    public boolean tabScrollAnimationEnabledIsUIResource() {
	return getTabScrollAnimationEnabledUIValue().isUIResource();
    }
    
    /**
     * {@inheritDoc}
     * @see #setTabScrollAnimationEnabled(Boolean)
     */
    public Boolean getTabScrollAnimationEnabled() {
	return getTabScrollAnimationEnabledUIValue().get();
    }
    
    private UIValue<Boolean> getTabScrollAnimationEnabledUIValue() {
	if(tabScrollAnimationEnabled == null)
	    tabScrollAnimationEnabled = new UIValue<Boolean>();
	return tabScrollAnimationEnabled;
    }
    
    /**
     * @see #setTabReorderByDraggingEnabled(Boolean)
     */
    public void setTabReorderByDraggingEnabled(Boolean enabled) {
	setTabReorderByDraggingEnabled(enabled, false);
    }
    
    /**
     * @see #setTabReorderByDraggingEnabled(Boolean)
     */
    public void setTabReorderByDraggingEnabled(Boolean newEnabled,
	    boolean defaultValue) {
	WidgetUtils.setUIProperty(this, "tabReorderByDraggingEnabled",
		tabReorderByDraggingEnabled, getTabReorderByDraggingEnabled(),
		newEnabled, defaultValue, false, false);
    }
    
    /**
     * {@inheritDoc}
     * @see #setTabReorderByDraggingEnabled(Boolean)
     */
    public boolean tabReorderByDraggingEnabledIsUIResource() {
	return getTabReorderByDraggingEnabledUIValue().isUIResource();
    }
    
    /**
     * {@inheritDoc}
     * @see #setTabReorderByDraggingEnabled(Boolean)
     */
    public Boolean getTabReorderByDraggingEnabled() {
	return getTabReorderByDraggingEnabledUIValue().get();
    }
    
    private UIValue<Boolean> getTabReorderByDraggingEnabledUIValue() {
	if(tabReorderByDraggingEnabled == null)
	    tabReorderByDraggingEnabled = new UIValue<Boolean>();
	return tabReorderByDraggingEnabled;
    }
    
    /**
     * @see #setMinimumTabSize(Integer)
     */
    public void setMinimumTabSize(Integer size) {
	setMinimumTabSize(size, false);
    }
    
    /**
     * @see #setMinimumTabSize(Integer)
     */
    public void setMinimumTabSize(Integer size, boolean uiDefault) {
	// The minimum and maximum tab sizes are set independently, and nothing here keeps the minimum
	// below the maximum.
	WidgetUtils.setUIProperty(this, "minimumTabSize", minimumTabSize,
		getMinimumTabSize(), size, uiDefault, false, false);
    }
    
    /**
     * {@inheritDoc}
     * @see #setMinimumTabSize(Integer)
     */
    public boolean minimumTabSizeIsUIResource() {
	return getMinimumTabSizeUIValue().isUIResource();
    }
    
    /**
     * {@inheritDoc}
     * @see #setMinimumTabSize(Integer)
     */
    public Integer getMinimumTabSize() {
	return getMinimumTabSizeUIValue().get();
    }
    
    private UIValue<Integer> getMinimumTabSizeUIValue() {
	if(minimumTabSize == null)
	    minimumTabSize = new UIValue<Integer>();
	return minimumTabSize;
    }
    
    /**
     * @see #setMaximumTabSize(Integer)
     */
    public void setMaximumTabSize(Integer size) {
	setMaximumTabSize(size, false);
    }
    
    /**
     * @see #setMaximumTabSize(Integer)
     */
    public void setMaximumTabSize(Integer size, boolean uiDefault) {
	WidgetUtils.setUIProperty(this, "maximumTabSize", maximumTabSize,
		getMaximumTabSize(), size, uiDefault, false, false);
    }
    
    /**
     * {@inheritDoc}
     * @see #setMaximumTabSize(Integer)
     */
    public boolean maximumTabSizeIsUIResource() {
	return getMaximumTabSizeUIValue().isUIResource();
    }
    
    /**
     * {@inheritDoc}
     * @see #setMaximumTabSize(Integer)
     */
    public Integer getMaximumTabSize() {
	return getMaximumTabSizeUIValue().get();
    }
    
    private UIValue<Integer> getMaximumTabSizeUIValue() {
	if(maximumTabSize == null)
	    maximumTabSize = new UIValue<Integer>();
	return maximumTabSize;
    }
    
    /**
     * @see #setTabsStretchedEnabled(Boolean)
     */
    public void setTabsStretchedEnabled(Boolean enabled) {
	setTabsStretchedEnabled(enabled, false);
    }
    
    /**
     * @see #setTabsStretchedEnabled(Boolean)
     */
    public void setTabsStretchedEnabled(Boolean newEnabled, boolean defaultValue) {
	WidgetUtils.setUIProperty(this, "tabsStretchedEnabled",
		tabsStretchedEnabled, getTabsStretchedEnabled(), newEnabled,
		defaultValue, false, false);
    }
    
    /**
     * {@inheritDoc}
     * @see #setTabsStretchedEnabled(Boolean)
     */
    public boolean tabsStretchedEnabledIsUIResource() {
	return getTabsStretchedEnabledUIValue().isUIResource();
    }
    
    /**
     * {@inheritDoc}
     * @see #setTabsStretchedEnabled(Boolean)
     */
    public Boolean getTabsStretchedEnabled() {
	return getTabsStretchedEnabledUIValue().get();
    }
    
    private UIValue<Boolean> getTabsStretchedEnabledUIValue() {
	if(tabsStretchedEnabled == null)
	    tabsStretchedEnabled = new UIValue<Boolean>();
	return tabsStretchedEnabled;
    }

    @Override
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // Widens access from protected to public, so callers outside the component's class
        // hierarchy can fire events on this pane.
        super.firePropertyChange(propertyName, oldValue, newValue);
    }

    /* Overridden to check if tabs have focus */
    @Override
    public boolean hasFocus() {
        // Focus may sit on an individual Tab rather than on the pane, so the pane counts as
        // focused if any of its tabs is.
        BasicJYTabbedPaneUI.TabsPanel tabsPanel = getTabsPanel();
        if(tabsPanel != null) {
            // Iterates over an array copy of the tab list, so the loop does not run over the live
            // list.
            for(Tab tab : tabsPanel.getTabs().toArray(new Tab[0])) {
                if(tab.hasFocus())
                    return true;
            }
        }
        // With no tabs panel, or no focused tab, this falls back to the pane's own focus state.
        return super.hasFocus();
    }

    private BasicJYTabbedPaneUI.TabsPanel getTabsPanel() {
        // Searches this pane's component tree for the TabsPanel installed by the UI. It returns
        // null if none is found, as hasFocus allows.
        return (BasicJYTabbedPaneUI.TabsPanel)SyntheticaLookAndFeel.findComponent(BasicJYTabbedPaneUI.TabsPanel.class, this);
    }

    // ********************* fields **********************
    /** the component, that contains the contents of the tabs */
    private JPanel contentPanel;
    /** horizontal tab alignment */
    private UIValue<Integer> hTabAlign;
    /** vertical tab alignment */
    private UIValue<Integer> vTabAlign;
    /** the show scroll buttons property */
    private UIValue<Boolean> showScrollButtons;
    /** the show popup button property */
    private UIValue<Boolean> showPopupButton;
    /** whether the close button is visible */
    private UIValue<CloseButtonStrategy> closeButtonStrategy;
    /** whether the tab controls are visible */
    private UIValue<TabControlsShowStrategy> tabControlsShowStrategy;
    /** the position of the tab controls */
    private UIValue<TabControlsPosition> tabControlsPosition;
    /** the tab style */
    private UIValue<TabStyle> tabStyle;
    /** whether the scroll animation is activated or not */
    private UIValue<Boolean> tabScrollAnimationEnabled;
    /**
     * Like the documented holders above, these stay null until their getter or setter first runs.
     */
    private UIValue<Boolean> paintSelectedTabBold;
    private UIValue<Boolean> tabReorderByDraggingEnabled;
    private UIValue<Boolean> tabsStretchedEnabled;
    private UIValue<Integer> minimumTabSize;
    private UIValue<Integer> maximumTabSize;
    /**
     * Plain references with no UIValue holder. A change is only announced by property change, and
     * these setters do not add the components.
     */
    private JComponent leadingTabAreaComponent;
    private JComponent trailingTabAreaComponent;
    /** the tab gap property */
    private UIValue<Integer> tabGap;

    /**
     * The content panel, that gives place to the tabs contents afterwards
     * This panel is needed, since the original JTabbedPane just adds its
     * components directly to it. So, there is no way to decorate them with
     * e.g. a border, without decorating the tabbed pane itself.
     */
    private class ContentPanel extends JPanel implements UIResource {
	private static final long serialVersionUID = 3355882484839791206L;

	/**
	 * BorderLayout holds the tab contents. The constraints passed by addImpl come straight from
	 * the caller.
	 */
	public ContentPanel() {
	    setLayout(new BorderLayout());
	    setName("JYTabbedPane.ContentPanel");
	}

	public Component getComponentForTabIndex(int index) {
	    // Resolves the index against the outer pane, so it follows that pane's current tab order.
	    return JYTabbedPane.this.getComponentAt(index);
	}

	@Override
	public void updateUI() {
	    // super.updateUI runs first, so the Synth style values set below are not replaced when the
	    // panel's own UI is installed.
	    super.updateUI();
	    // Outside a Synth look and feel, the panel keeps its default JPanel border, background and
	    // opacity.
	    if(UIManager.getLookAndFeel() instanceof SynthLookAndFeel) {
		JTabbedPane pane = JYTabbedPane.this;
		SynthStyle style = SynthLookAndFeel.getStyle(pane, Region.TABBED_PANE_CONTENT);
		// The context uses state 0 and the content region, so the style is looked up for the
		// pane's content area.
		SynthContext context = new SynthContext(pane, Region.TABBED_PANE_CONTENT, style,
			0);
		// Set padding around component
		setBorder(new EmptyBorder(style.getInsets(context, null)));
		setBackground(style.getColor(context, ColorType.BACKGROUND));
		setOpaque(style.isOpaque(context));
	    }
	}
	
	@Override
	protected void paintComponent(Graphics g) {
	    super.paintComponent(g);
	    // paint border:
	    JTabbedPane pane = JYTabbedPane.this;

	    int placement = pane.getTabPlacement();
	    // In right-to-left orientation the side placements are mirrored. Example: LEFT becomes
	    // RIGHT, so the border is drawn on the side where the tabs actually appear.
	    if(   (  placement == SwingConstants.LEFT
		  || placement == SwingConstants.RIGHT
	          ) && !pane.getComponentOrientation().isLeftToRight()
	      )
		placement = placement == SwingConstants.LEFT ? SwingConstants.RIGHT : SwingConstants.LEFT;
	    
	    // The tabs panel is expected to sit in a JViewport, and the cast fails otherwise. The
	    // viewport bounds are converted to pane coordinates to give the visible strip of tabs.
	    Rectangle tabsParent = ((JViewport)getTabsPanel().getParent()).getBounds();
	    tabsParent = SwingUtilities.convertRectangle(
		    ((JViewport)getTabsPanel().getParent()).getParent(), tabsParent, pane);
	    int idx = pane.getSelectedIndex();
	    // The selected tab's bounds are clipped to that visible strip, which removes any part
	    // scrolled out of view, then converted to this panel's coordinates. With no selection the
	    // strip itself is used.
	    Rectangle rect = idx < 0 ?
		tabsParent
		: SwingUtilities.convertRectangle(pane,
		    tabsParent.intersection(pane.getBoundsAt(idx)), this);
	    // Published on the pane as a client property. It is null when no tab is selected.
	    pane.putClientProperty("JTabbedPane.visibleSelectedTabRect", idx < 0 ? null : rect);
	    // The pane's UI must be a BasicJYTabbedPaneUI, which turns the possibly mirrored placement
	    // into a rotation angle.
	    int orientation = ((BasicJYTabbedPaneUI)pane.getUI()).placementToRotation(placement).toAngle();
	    
	    // The painter is obtained for the TABBED_PANE region, not the content region, using a
	    // fresh state-0 context.
	    JYTabbedPanePainter painter = JYTabbedPanePainter.getInstance(
		    new SynthContext(pane, Region.TABBED_PANE, SynthLookAndFeel.getStyle(pane, Region.TABBED_PANE),
			    0));
	    // Paints the content border over the panel's whole area, after the default panel painting.
	    painter.paintTabbedPaneContentBorder(pane, new SyntheticaState(0), placement, true, orientation, g,
		    0, 0, getWidth(), getHeight());
	}
    }
}
