/*
 * A toolbar that hides the components that don't fit its visible length and inserts a chevron
 * toggle button where they start. The chevron opens a menu rebuilt from the hidden components. On
 * each resize, the chevron's holder bar is removed and each component's visibility is recomputed
 * from cumulative preferred sizes. The holder is then inserted at the first component that fails.
 * The menu turns buttons, drop-down buttons, menus and nested containers into menu items that
 * reuse the originals' actions or listeners.
 */
package de.javasoft.swing;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;
import de.javasoft.plaf.synthetica.painter.SyntheticaBasicIconPainter;
import de.javasoft.synthetica.addons.SyntheticaAddonsUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.GeneralPath;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.synth.SynthContext;

public class ToolBar extends JToolBar {
	
	private static final long serialVersionUID = 6512375619025421868L;
	/**
	 * A transparent, borderless holder for glue and the chevron, added to and removed from this
	 * toolbar as a single component.
	 */
	private JToolBar popupButtonBar;
	private PopupButton popupButton = new PopupButton(this);
	/**
	 * Where the holder sits, or -1 while it is out of the toolbar; isVisible reads it.
	 */
	private int popupButtonIndex;
	
	public ToolBar() {
		super();
		
		popupButtonBar = new JToolBar();
		popupButtonBar.setMargin(new Insets(0, 0, 0, 0));
		popupButtonBar.setOpaque(false);
	    popupButtonBar.putClientProperty("Synthetica.opaque", false);
		popupButtonBar.setFloatable(false);
		popupButtonBar.setBorder(new EmptyBorder(0, 0, 0, 0));
		popupButtonBar.add(Box.createHorizontalGlue());
		popupButtonBar.add(popupButton);
		
		// Removing the holder first keeps it out of the measurement and sets popupButtonIndex to
		// -1, so the last component need not leave room for the chevron.
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent evt) {
				removePopupButton();
				
				int idx = -1;
				int count = getComponentCount();
				
				for (int i = 0; i < count; i++) {
					getComponent(i).setVisible(
							isVisible(ToolBar.this, getComponent(i))
					);
					// idx marks the first component that does not fit; the chevron is inserted
					// there. idx stays -1 when all components fit.
					if (idx < 0 && !isVisible(ToolBar.this, getComponent(i))) {
						idx = i;
					}
				}
				
				if (idx >= 0) {
					// Matches the holder's axis to the toolbar's so the glue and chevron lie along
					// it.
					popupButtonBar.setOrientation(getOrientation());
					addPopupButton(idx);
				}
			}
		});
	}
	
	/**
	 * popupButton is still null while the JToolBar constructor calls updateUI, since field
	 * initializers run afterwards. The chevron is updated directly while detached, and a synthetic
	 * resize event then reruns the fit check with the new sizes.
	 */
	public void updateUI() {
		if (popupButton != null) {
			removePopupButton();
			popupButton.updateUI();
		}
		super.updateUI();
		if (popupButton != null) {
			dispatchEvent(new ComponentEvent(this, ComponentEvent.COMPONENT_RESIZED));
		}
	}
	
	public AbstractButton getPopupButton() {
		return popupButton;
	}
	
	protected void addPopupButton(int idx) {
		popupButtonIndex = idx;
		add(popupButtonBar, idx);
	}

	protected void removePopupButton() {
		popupButtonIndex = -1;
		remove(popupButtonBar);
	}
	
	/**
	 * Sums the preferred widths (or heights, when vertical) of all components before c, adds c's
	 * own size, and adds the chevron's minimum size unless c is last and the chevron is out.
	 * Example: visible width 200, chevron 20, four buttons 60 wide. The third gives 120+60+20=200
	 * and fits. The fourth is last, so 180+60=240 does not fit, and the chevron goes in at index
	 * 3.
	 */
	private boolean isVisible(JToolBar toolBar, Component c) {
		int w = 0, h = 0;
		int width = c.getPreferredSize().width;
		int height = c.getPreferredSize().height;
		int aW = popupButton.getMinimumSize().width;
		int aH = popupButton.getMinimumSize().height;
		
		for (Component cc : toolBar.getComponents()) {
			if (cc == c) {
				break;
			}
			w += cc.getPreferredSize().width;
			h += cc.getPreferredSize().height;
		}
		
		if (toolBar.getOrientation() == JToolBar.HORIZONTAL) {
			if (c == toolBar.getComponent(toolBar.getComponentCount() - 1) && popupButtonIndex < 0) {
				aW = 0;
			}
			if (w + width + aW <= toolBar.getVisibleRect().getWidth()) {
				return true;
			} else {
				return false;
			}
		} else {
			if (c == toolBar.getComponent(toolBar.getComponentCount() - 1) && popupButtonIndex < 0) {
				aH = 0;
			}
			if (h + height + aH <= toolBar.getVisibleRect().getHeight()) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * The chevron; each click builds a fresh menu from the toolbar's hidden components.
	 */
	static class PopupButton extends JToggleButton implements ActionListener {
		
		private static final long serialVersionUID = 112096722125942373L;
		private ToolBar toolBar;
		
		private PopupButton(ToolBar toolBar) {
			super();
			this.toolBar = toolBar;
			addActionListener(this);
			setFocusPainted(false);
		}
		
		/**
		 * Only a null or look-and-feel icon is replaced, so a caller-set icon survives
		 * look-and-feel changes.
		 */
		public void updateUI() {
			super.updateUI();
			
			Icon icon = getIcon();
			if ((icon == null || icon instanceof UIResource) && UIManager.getLookAndFeel() instanceof SyntheticaLookAndFeel) {
				icon = SyntheticaLookAndFeel.loadIcon("Synthetica.arrow.down");
				setIcon(icon);
			} else if (icon == null || icon instanceof UIResource) {
				setIcon(new SyntheticaBasicIconPainter(null, 9, 4) {
					@Override
					public void paint2D(SynthContext context, Graphics2D g2,
							float x, float y, float w, float h) {
						g2.setPaint(Color.BLACK);
						GeneralPath gp = new GeneralPath();
						gp.moveTo(0, 0);
						gp.lineTo(w / 2, h);
						gp.lineTo(w, 0);
						g2.fill(gp);
					}
				});
			}
		}
		
		public Dimension getMaximumSize() {
			Insets insets = toolBar.getInsets();
			if (toolBar.getOrientation() == JToolBar.HORIZONTAL) {
				// Stretches the chevron to fill the toolbar's cross size, less the top and bottom
				// insets (horizontal), or less the left and right insets (vertical).
				return new Dimension(super.getMaximumSize().width, toolBar.getHeight() - insets.top - insets.bottom);
			} else {
				return new Dimension(toolBar.getWidth() - insets.left - insets.right, super.getMaximumSize().height);
			}
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
	        // A new menu on each click, so it matches what the last resize hid.
	        JPopupMenu popup = new JPopupMenu();
	        
	        for (Component c : toolBar.getComponents()) {
	        	if (!c.isVisible()) {
	        		// Hidden separators become menu separators, and every other hidden component
	        		// is converted recursively.
	        		if (c instanceof JSeparator) {
	        			popup.addSeparator();
	        		} else {
	        			addItems((Container)c, popup);
	        		}
	        	}
	        }
	        
	        // The listener detaches itself when the menu hides; the menu is not shown again.
	        popup.addPopupMenuListener(new PopupMenuListener() {
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}
				
				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					((JPopupMenu)e.getSource()).removePopupMenuListener(this);
				}
				
				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
				}
			});
	        popup.show(this, 0, getHeight());
		}

		/**
		 * Appends entries for c to parent. Drop-down buttons become submenus filled from their
		 * popup menus, JMenus are copied item by item, and other non-button containers are
		 * flattened into their children.
		 */
		private void addItems(Container c, Container parent) {
        	if (c instanceof SimpleDropDownButton) {
        		SimpleDropDownButton sddb = (SimpleDropDownButton)c;
        		JMenu m = new JMenu(sddb.getText());
        		m.setIcon(resizeIcon(sddb.getIcon()));
        		addItems(sddb.getPopupMenu(), m);
        		parent.add(m);
        	} else if (c instanceof DropDownButton) {
        		DropDownButton ddb = (DropDownButton)c;
        		JMenu m = new JMenu(ddb.getMainButton().getText());
        		m.setIcon(resizeIcon(ddb.getMainButton().getIcon()));
        		addItems(ddb.getPopupMenu(), m);
        		parent.add(m);
        	} else if (c instanceof JMenu) {
        		JMenu m = (JMenu)c;
        		JMenu child = new JMenu(m.getText());
        		child.setIcon(m.getIcon());
        		for (Component cc : m.getMenuComponents()) {
    				addItems((Container)cc, child);
    			}
        		parent.add(child);
        		return;
        	} else if (c instanceof AbstractButton) {
        		AbstractButton b = (AbstractButton)c;
        		// A button with an Action, at the menu's top level, is added through
        		// JPopupMenu.add(Action), which makes an item bound to that action. Otherwise a
        		// new item copies the text, icon, selection and action listeners, which then
        		// receive events whose source is the menu item.
        		if (b.getAction() != null && parent instanceof JPopupMenu) {
        			((JPopupMenu)parent).add(b.getAction());
        		} else {
        			JMenuItem mI = null;
        			
        			if (b instanceof JRadioButtonMenuItem) {
        				mI = new JRadioButtonMenuItem(b.getText(), b.getIcon());
        			} else if (b instanceof JCheckBoxMenuItem) {
        				mI = new JCheckBoxMenuItem(b.getText(), b.getIcon());
        			} else {
        				// Only plain items get the 16x16 resize; radio and check box copies keep
        				// their icon size.
        				mI = new JMenuItem(b.getText(), resizeIcon(b.getIcon()));
        			}
        			mI.setSelected(b.isSelected());
        			for (ActionListener aL : b.getActionListeners()) {
        				mI.addActionListener(aL);
        			}
        			parent.add(mI);
        		}
        	} else {
        		for (Component cc : c.getComponents()) {
    				addItems((Container)cc, parent);
    			}
        	}
        }
		
		/**
		 * Null passes through, and 16x16 icons are returned unchanged; any other size is scaled to
		 * 16x16.
		 */
		private static Icon resizeIcon(Icon icon) {
			if (icon == null) {
				return null;
			}
			
			int size = 16;
			if (icon.getIconWidth() != size || icon.getIconHeight() != size) {
				icon = SyntheticaAddonsUtilities.resizeIcon(icon, size, size);
			}
			return icon;
		}
	}
	
}
