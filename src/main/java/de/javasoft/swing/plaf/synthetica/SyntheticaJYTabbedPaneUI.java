/*
 * Tabbed pane UI delegate for JYTabbedPane. It takes tab insets, tab text color and the outer
 * border from the Synth styles of the tabbed-pane, tab and tab-area regions. Synthetica properties
 * supply the text insets and the bold-selected-tab setting. createUI keeps one delegate per
 * component in the uis map through weak references, so a collected delegate is rebuilt on the next
 * call. installDefaults and updateTabbedPaneBorder change only values still marked as coming from
 * the UI, leaving values set by application code alone.
 */
package de.javasoft.swing.plaf.synthetica;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;
import de.javasoft.swing.JYTabbedPane;
import de.javasoft.swing.plaf.basic.BasicJYTabbedPaneUI;

import java.awt.Color;
import java.awt.Insets;
import java.lang.ref.WeakReference;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.synth.ColorType;
import javax.swing.plaf.synth.Region;
import javax.swing.plaf.synth.SynthConstants;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthLookAndFeel;
import javax.swing.plaf.synth.SynthStyle;

/**
 * <code>TabbedPaneUI</code> for Synthetica L&F.
 * 
 */
public class SyntheticaJYTabbedPaneUI extends BasicJYTabbedPaneUI {

	// ----------------------------------------------------------------------
	/**
	 * Returns the UI cached for the component, creating it if needed.
	 */
	public static ComponentUI createUI(JComponent c) {

		// An unnamed component is named JYTabbedPane, so styles bound by component name can apply
		// to it.
		if (c.getName() == null) {
			c.setName("JYTabbedPane");
		}
		WeakReference<ComponentUI> ref = uis.get(c);
		// A missing entry and a cleared weak reference both leave ui null, which leads to a new
		// delegate being built and stored below.
		ComponentUI ui = (ref == null) ? null : ref.get();

		if (ui == null) {
			ui = new SyntheticaJYTabbedPaneUI();
			uis.put(c, new WeakReference<ComponentUI>(ui));
		}

		return ui;
	}

	// ----------------------------------------------------------------------
	/**
	 * Installs the selected-tab bold setting from the look and feel.
	 */
	protected void installDefaults(JComponent c) {

		super.installDefaults(c);

		JYTabbedPane pane = (JYTabbedPane) c;

		// Only a bold setting still flagged as coming from the UI is replaced with the
		// JYTabbedPane.tab.selectedBold value.
		if (pane.paintSelectedTabBoldIsUIResource()) {
			boolean value = SyntheticaLookAndFeel.getBoolean("JYTabbedPane.tab.selectedBold", c);
			pane.setPaintSelectedTabBold(Boolean.valueOf(value), true);
		}
	}

	// ----------------------------------------------------------------------
	/**
	 * Create default tabbed pane border if there is no user defined.
	 */
	protected void updateTabbedPaneBorder() {

		SynthStyle style = SynthLookAndFeel.getStyle(tabPane, Region.TABBED_PANE);
		SynthContext context = new SynthContext(tabPane, Region.TABBED_PANE, style, 0);
		Border overwrite = tabPane.getBorder();

		if (overwrite == null || overwrite instanceof UIResource) {

			Insets borderInsets = style.getInsets(context, null);
			// The replacement is an empty border sized to the style's insets; because it is a
			// UIResource, the next call may replace it again.
			tabPane.setBorder(new BorderUIResource.EmptyBorderUIResource(borderInsets));
		}
	}

	// ----------------------------------------------------------------------
	/**
	 * Default foreground color for tabs.
	 */
	protected Color getDefaultTabForeground(int tabIndex) {

		boolean isSelected = (tabPane.getSelectedIndex() == tabIndex);
		SynthStyle style = SynthLookAndFeel.getStyle(tabPane, Region.TABBED_PANE_TAB);

		// Only selected versus unselected is passed to the style; hover and disabled states do not
		// affect the color.
		return style.getColor(new SynthContext(tabPane, Region.TABBED_PANE_TAB, style, isSelected ? SynthConstants.SELECTED : 0), ColorType.TEXT_FOREGROUND);
	}

	// ----------------------------------------------------------------------
	/**
	 * Return the insets for the tab. For the selected tab two pixels are
	 * moved from the top to the bottom inset.
	 */
	protected Insets getTabInsets(boolean isSelected) {

		Insets tabInsets = new Insets(0, 0, 0, 0);
		SynthStyle style = SynthLookAndFeel.getStyle(tabPane, Region.TABBED_PANE_TAB);
		// The style's insets are padded below. For style insets of 3,4,3,4 (top, left, bottom,
		// right), an unselected tab gets 5,5,3,5 and a selected tab gets 3,5,5,5.
		tabInsets = style.getInsets(new SynthContext(tabPane, Region.TABBED_PANE_TAB, style, 0), null);

		tabInsets.top += 2;
		tabInsets.left += 1;
		tabInsets.bottom += 0;
		tabInsets.right += 1;

		if (isSelected) {
			tabInsets.top -= 2;
			tabInsets.bottom += 2;

			// Only the top value of the configured text insets is used. It moves that many pixels
			// from the bottom inset to the top, so the total height stays the same. For example, a
			// top of 1 turns an unselected 5/3 into 6/2.
			if (SyntheticaLookAndFeel.get("Synthetica.tabbedPane.tab.selected.text.insets", tabPane) != null) {
				Insets additionalTextInsets = SyntheticaLookAndFeel.getInsets("Synthetica.tabbedPane.tab.selected.text.insets", tabPane);
				tabInsets.top += additionalTextInsets.top;
				tabInsets.bottom -= additionalTextInsets.top;
			}
		} else {
			if (SyntheticaLookAndFeel.get("Synthetica.tabbedPane.tab.text.insets", tabPane) != null) {
				Insets additionalTextInsets = SyntheticaLookAndFeel.getInsets("Synthetica.tabbedPane.tab.text.insets", tabPane);
				tabInsets.top += additionalTextInsets.top;
				tabInsets.bottom -= additionalTextInsets.top;
			}
		}
		return tabInsets;
	}

	// ----------------------------------------------------------------------
	protected Insets getTabAreaPanelInsets() {

		// The inherited tabAreaInsets value is overwritten right away; the result always comes
		// from the TAB_AREA style.
		Insets tabAreaInsets = super.tabAreaInsets;

		SynthStyle style = SynthLookAndFeel.getStyle(tabPane, Region.TABBED_PANE_TAB_AREA);
		tabAreaInsets = style.getInsets(new SynthContext(tabPane, Region.TABBED_PANE_TAB_AREA, style, 0), null);

		return tabAreaInsets;
	}
}
