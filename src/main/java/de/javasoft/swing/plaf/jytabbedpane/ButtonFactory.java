/*
 * Builds the close, drop-down and scroll buttons of a tab pane, each as an anonymous subclass
 * bound to its pane (and, for close buttons, its tab). Every factory method calls a matching
 * defaults helper once, and the button's updateUI calls it again, so a look-and-feel change gets
 * the tooltip, icon and empty border (from look-and-feel insets or a fixed fallback) back. Icons
 * are JYButtonIcon subclasses that draw a vector shape as fallback and fold pane state into their
 * cache hash. Scroll buttons keep their direction icons as client properties and pick one on each
 * getIcon call from placement and orientation.
 */
package de.javasoft.swing.plaf.jytabbedpane;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;
import de.javasoft.plaf.synthetica.SyntheticaState;
import de.javasoft.swing.JYButton;
import de.javasoft.swing.JYButtonIcon;
import de.javasoft.swing.JYPopupMenu;
import de.javasoft.swing.JYTabbedPane;
import de.javasoft.swing.SimpleDropDownButton;
import de.javasoft.swing.plaf.basic.BasicJYTabbedPaneUI;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.synth.SynthContext;

/**
 * Default implementation of {@link IButtonFactory} creating the scroll, drop-down and close buttons
 * of a {@link JYTabbedPane}.
 */
public class ButtonFactory implements IButtonFactory, SwingConstants {
	
	/**
	 * Client property prefix of a scroll button's own arrow icons, one per direction ("left",
	 * "right", "up", "down"), set in {@link #setScrollButtonDefaults(AbstractButton, JYTabbedPane, boolean)}.
	 */
	private static final String SCROLL_ICON = "JYTabbedPane.scrollButton.ownIcon.";
	
	@Override
	public JButton createCloseTabButton(final JYTabbedPane tabPane, final Tab tab, Action a) {
		// Enabled state follows the tab, and the disabled icon is the normal icon, so a greyed
		// look comes only from the icon's own painting. On hover the tooltip is the action's short
		// description, not the text set in setCloseTabButtonDefaults.
		final JYButton button = new JYButton(a) {
			private static final long serialVersionUID = 8203468458830011176L;
			@Override
			public Icon getDisabledIcon() {
				return getIcon();
			}
			@Override
			public boolean isEnabled() {
				return tab.isEnabled();
			}
			@Override
			public String getToolTipText(MouseEvent ev) {
				return (String) getAction().getValue(Action.SHORT_DESCRIPTION);
			}
			@Override
			public void updateUI() {
				super.updateUI();
				// Reapplies the tab-bound icon and insets after the look-and-feel resets them.
				setCloseTabButtonDefaults(this, tabPane, tab);
			}
		};
		
		// Enabled and selected are read live from the tab. Pressed and rollover are still kept by
		// DefaultButtonModel, which the icon paints from.
		button.setModel(new DefaultButtonModel() {
			private static final long serialVersionUID = 8214819089269580673L;
			@Override
			public boolean isEnabled() {
				return tab.isEnabled();
			}
			@Override
			public boolean isSelected() {
				return tab.isSelected();
			}
		});
		// The rotation comes from the tab placement, so the icon turns with tabs placed on the
		// left or right.
		button.setRotation(((BasicJYTabbedPaneUI)tabPane.getUI()).placementToRotation(tabPane.getTabPlacement()));
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setContentAreaFilled(false);
		button.setVisible(false);
		button.setFocusable(false);
		button.setName("JYTabbedPane.CloseButton");
		setCloseTabButtonDefaults(button, tabPane, tab);
		return button;
	}
	
	private void setCloseTabButtonDefaults(final AbstractButton button, final JYTabbedPane tabPane, final Tab tab) {
		button.setToolTipText(UIManager.getString("JYTabbedPane.closeButton.toolTip"));
		button.setIcon(createCloseIcon(button, tabPane, tab));
		Insets insets = SyntheticaLookAndFeel.getInsets("JYTabbedPane.tab.closeButton.insets", button);
		// Without a look-and-feel value for this key, the border has zero insets.
		button.setBorder(new EmptyBorder(insets == null ? (new Insets(0, 0, 0, 0)) : insets));
	}
	
	private Icon createCloseIcon(final AbstractButton button, final JYTabbedPane tabPane, final Tab tab) {
		// The fallback colour checks the tab's enabled state first, then pressed, then hover. A
		// disabled tab under the pointer paints 0xa0a0a0, not the hover red.
		return new JYButtonIcon(button, "JYTabbedPane.tab.closeButton.icon", 10, 10) {
			@Override
			public void paintFallback2DIcon(SynthContext ctx, SyntheticaState synthState, Graphics2D g, float x, float y, float width, float height) {
				if(!tabPane.isEnabledAt(tab.getTabIndex())) {
					g.setPaint(new Color( 0xa0a0a0 ));
				} else if(synthState.isSet(SyntheticaState.State.PRESSED)) {
					g.setPaint(new Color( 0x606060 ));
				} else if(synthState.isSet(SyntheticaState.State.HOVER)) {
					g.setPaint(new Color( 0xe70000 ));
				} else {
					g.setPaint(new Color( 0x000000 ));
				}
				// Two strokes cross inside the 10 by 10 box: (3,2) to (8,7) and (8,2) to (3,7).
				GeneralPath path = new GeneralPath();
				path.moveTo(3, 2);
				path.lineTo(8, 7);
				path.moveTo(8, 2);
				path.lineTo(3, 7);
				g.draw(path);
			}
			@Override
			public int getCacheHash(SynthContext ctx, int w, int h, int rotation, String uiKEY) {
				// Adds 1 for a disabled tab, so enabled and disabled renderings get separate cache
				// entries. A base hash h becomes 31h or 31h+1.
				return 31 * super.getCacheHash(ctx, w, h, rotation, uiKEY) + (tabPane.isEnabledAt(tab.getTabIndex()) ? 0 : 1);
			}
		};
	}
	
	@Override
	public SimpleDropDownButton createPopupButton(final JYTabbedPane tabPane) {
		final SimpleDropDownButton button = new SimpleDropDownButton() {
			private static final long serialVersionUID = 1437991807270111435L;
			@Override
			public float getAlignmentX() {
				// Both alignments come from the UI delegate, so the drop-down button lines up with
				// the scroll buttons in the controls panel.
				return ((BasicJYTabbedPaneUI)tabPane.getUI()).getTabControlsAlignment(true);
			}
			@Override
			public float getAlignmentY() {
				return ((BasicJYTabbedPaneUI)tabPane.getUI()).getTabControlsAlignment(false);
			}
			@Override
			public Icon getDisabledIcon() {
				return getIcon();
			}
			@Override
			protected JPopupMenu createPopupMenu() {
				JYPopupMenu menu = new JYPopupMenu();
				menu.setName("JYTabbedPane.PopupMenu");
				return menu;
			}
			@Override
			public void updateUI() {
				super.updateUI();
				setPopupButtonDefaults(this, tabPane);
			}
		};
		// The arrow is hidden because the icon already draws chevrons.
		button.setArrowVisible(false);
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		button.setFocusable(false);
		button.setName("JYTabbedPane.PopupButton");
		setPopupButtonDefaults(button, tabPane);
		return button;
	}
	
	private void setPopupButtonDefaults(final AbstractButton button, final JYTabbedPane tabPane) {
		button.setToolTipText(UIManager.getString("JYTabbedPane.popupButton.toolTip"));
		button.setIcon(createPopupIcon(button, tabPane));
		Insets insets = SyntheticaLookAndFeel.getInsets("JYTabbedPane.popupButton.insets", button);
		// Falls back to 4 pixels on every side when the look-and-feel gives no insets.
		button.setBorder(new EmptyBorder(insets == null ? (new Insets(4, 4, 4, 4)) : insets));
	}
	
	private Icon createPopupIcon(final AbstractButton button, final JYTabbedPane tabPane) {
		return new JYButtonIcon(button, "JYTabbedPane.popupButton.icon", 12, 12) {
			@Override
			public void paintFallback2DIcon(SynthContext ctx, SyntheticaState synthState, Graphics2D g, float x, float y, float width, float height) {
				g.setPaint(getPaintColor(synthState));
				boolean ltr = tabPane.getComponentOrientation().isLeftToRight();
				GeneralPath path = new GeneralPath();
				// Left-to-right draws two chevrons pointing right at the left edge. Right-to-left
				// mirrors each x as 11 - x, so 0 becomes 11, 3 becomes 8, 4 becomes 7 and 7
				// becomes 4.
				if(ltr) {
					path.moveTo(0, 1);
					path.lineTo(3, 3);
					path.lineTo(0, 5);
					path.moveTo(4, 1);
					path.lineTo(7, 3);
					path.lineTo(4, 5);
				} else {
					path.moveTo(11, 1);
					path.lineTo(8, 3);
					path.lineTo(11, 5);
					path.moveTo(7, 1);
					path.lineTo(4, 3);
					path.lineTo(7, 5);
				}
				g.draw(path);
			}
			@Override
			public int getCacheHash(SynthContext ctx, int w, int h, int rotation, String uiKEY) {
				// Orientation is part of the hash, so mirrored and unmirrored chevrons are cached
				// apart.
				return 31 * super.getCacheHash(ctx, w, h, rotation, uiKEY) + (tabPane.getComponentOrientation().isLeftToRight() ? 0 : 1);
			}
		};
	}
	
	@Override
	public JButton createScrollForwardButton(final JYTabbedPane tabPane, final Action a) {
		return createScrollButton(tabPane, a, true);
	}
	
	@Override
	public JButton createScrollBackwardButton(final JYTabbedPane tabPane, final Action a) {
		return createScrollButton(tabPane, a, false);
	}
	
	/**
	 * The forward and backward buttons differ only in this flag, which picks their name, tooltip,
	 * vertical icon and which horizontal icon getIcon returns.
	 */
	private JButton createScrollButton(final JYTabbedPane tabPane, final Action a, final boolean forwardButton) {
		final JButton button = new JButton(a) {
			private static final long serialVersionUID = 6140418110240325555L;
			@Override
			public float getAlignmentX() {
				return ((BasicJYTabbedPaneUI)tabPane.getUI()).getTabControlsAlignment(true);
			}
			@Override
			public float getAlignmentY() {
				return ((BasicJYTabbedPaneUI)tabPane.getUI()).getTabControlsAlignment(false);
			}
			@Override
			public String getToolTipText(MouseEvent ev) {
				return (String) getAction().getValue(Action.SHORT_DESCRIPTION);
			}
			@Override
			public Icon getIcon() {
				boolean ltr = tabPane.getComponentOrientation().isLeftToRight();
				int place = tabPane.getTabPlacement();
				if(place == SwingConstants.TOP || place == SwingConstants.BOTTOM) {
					if((ltr && forwardButton) || (!ltr && !forwardButton)) {
						return (Icon) getClientProperty(SCROLL_ICON + "right");
					} else {
						return (Icon) getClientProperty(SCROLL_ICON + "left");
					}
				} else {
					return (Icon) getClientProperty(SCROLL_ICON + (forwardButton ? "down" : "up"));
				}
			}
			@Override
			public Icon getDisabledIcon() {
				// The disabled look comes from the icon painting the DISABLED state grey in
				// getPaintColor.
				return getIcon();
			}
			@Override
			public void updateUI() {
				super.updateUI();
				setScrollButtonDefaults(this, tabPane, forwardButton);
			}
		};
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		button.setFocusable(false);
		if(forwardButton) {
			button.setName("JYTabbedPane.ScrollForwardButton");
		} else {
			button.setName("JYTabbedPane.ScrollBackwardButton");
		}
		setScrollButtonDefaults(button, tabPane, forwardButton);
		return button;
	}
	
	private void setScrollButtonDefaults(final AbstractButton button, final JYTabbedPane tabPane, final boolean forwardButton) {
		Insets insets = SyntheticaLookAndFeel.getInsets("JYTabbedPane.scrollButton.insets", button);
		button.setBorder(new EmptyBorder(insets == null ? (new Insets(4, 4, 4, 4)) : insets));
		// Each button keeps its own icons, bound to it and its pane, so they paint its state and
		// that pane's placement. Both buttons point left or right, depending on the orientation.
		button.putClientProperty(SCROLL_ICON + "right", createScrollIcon(button, tabPane, "right"));
		button.putClientProperty(SCROLL_ICON + "left", createScrollIcon(button, tabPane, "left"));
		// Each button stores only the vertical icon it can return, matching the choice in getIcon.
		if(forwardButton) {
			button.setToolTipText(UIManager.getString("JYTabbedPane.scrollButton.forward.toolTip"));
			button.putClientProperty(SCROLL_ICON + "down", createScrollIcon(button, tabPane, "down"));
		} else {
			button.setToolTipText(UIManager.getString("JYTabbedPane.scrollButton.backward.toolTip"));
			button.putClientProperty(SCROLL_ICON + "up", createScrollIcon(button, tabPane, "up"));
		}
	}
	
	private Icon createScrollIcon(final AbstractButton button, final JYTabbedPane tabPane, final String direction) {
		// The key takes the form "JYTabbedPane.scrollButton.icon." plus the direction, so its
		// fourth dot-separated part is the direction.
		final String uiKey = new StringBuilder("JYTabbedPane.scrollButton.icon.").append(direction).toString();
		return new JYButtonIcon(button, uiKey, 12, 12) {
			@Override
			public void paintFallback2DIcon(SynthContext ctx, SyntheticaState synthState, Graphics2D g, float x, float y, float width, float height) {
				g.setPaint(getPaintColor(synthState));
				GeneralPath path = new GeneralPath();
				// the direction is the fourth part of the UI key
				String direction = getUIKey().split("\\.")[3];
				if(direction.equals("left")) {
					path.moveTo(9, 2);
					path.lineTo(2, 5.5f);
					path.lineTo(9, 9);
				} else if(direction.equals("right")) {
					path.moveTo(2, 2);
					path.lineTo(9, 5.5f);
					path.lineTo(2, 9);
				} else if(direction.equals("up")) {
					path.moveTo(2, 9);
					path.lineTo(5.5f, 2);
					path.lineTo(9, 9);
				} else if(direction.equals("down")) {
					path.moveTo(2, 2);
					path.lineTo(5.5f, 9);
					path.lineTo(9, 2);
				}
				g.fill(path);
			}
			@Override
			public int getCacheHash(SynthContext ctx, int w, int h, int rotation, String uiKEY) {
				// Placement and orientation are folded in because the same button shows different
				// icons for them. With base hash 0, TOP placement (1) and right-to-left, the hash
				// is 31 * (31 * 0 + 1) + 1 = 32.
				return 31 * ( 31 * super.getCacheHash(ctx, w, h, rotation, uiKEY) + tabPane.getTabPlacement()) + (tabPane.getComponentOrientation().isLeftToRight() ? 0 : 1);
			}
		};
	}
	
	/**
	 * Disabled wins over everything. Hover gives dark grey only while not pressed, so a pressed
	 * and hovered button paints black, the same as the idle state.
	 */
	private Color getPaintColor(final SyntheticaState synthState) {
		Color paint = Color.BLACK;
		if(synthState.isSet(SyntheticaState.State.DISABLED)) {
			paint = new Color(0xaaaaaa);
		} else if(!synthState.isSet(SyntheticaState.State.PRESSED) && synthState.isSet(SyntheticaState.State.HOVER)) {
			paint = new Color( 0x606060 );
		}
		return paint;
	}

}
