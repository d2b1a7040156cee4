/*
 * A button that opens a popup menu below itself when clicked and draws a drop-down arrow inside
 * its border. An inner ArrowBorder paints the arrow and reserves room for it through its insets.
 * It is wrapped with the look-and-feel border in a CompoundArrowBorder, and the same insets define
 * the clickable arrow zone used when openPopupByArrow is set. The wrapper is rebuilt on UI changes
 * and whenever the button gets a new parent, because toolbar placement changes the outer part. The
 * popup listener is registered on each show and removed on each hide, and rollover state is saved
 * and restored around the popup's visibility.
 */
package de.javasoft.swing;

import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;
import de.javasoft.plaf.synthetica.painter.SyntheticaBasicIconPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.GeneralPath;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.synth.SynthContext;

public class SimpleDropDownButton extends JButton implements PropertyChangeListener, PopupMenuListener {
	private static final long serialVersionUID = 9122091784625141251L;
	
	public static final String uiClassID = "SimpleDropDownButtonUI";
	protected JPopupMenu popup;
	/**
	 * Gap in pixels added to the icon size in the arrow border's insets; init sets it to 4.
	 */
	private int arrowIconSpace;
	/**
	 * Stored inverted, so the default false means small arrows, as reported by
	 * getUseSmallArrowIcon.
	 */
	private boolean useLargeArrowIcon = false;
	private Icon arrowIcon = null;
	/**
	 * The look-and-feel border captured in updateUI before the arrow is wrapped around it.
	 * installBorder always builds from it, and hiding the arrow restores it.
	 */
	private Border originalBorder;
	/**
	 * The defaults are SwingConstants.RIGHT (4) and SwingConstants.CENTER (0), so the arrow sits
	 * at the right edge and is vertically centred.
	 */
	private int hPos = 4, vPos = 0;
	private boolean openPopupByArrow = false;
	private boolean arrowVisible = true;
	private boolean rolloverEnabledBeforePopup;
	
    public SimpleDropDownButton() {
    	super();
    	init();
    }

    public SimpleDropDownButton(Action a) {
    	super(a);
        init();
    }

    public SimpleDropDownButton(String text) {
		super(text);
		init();
    }

    public SimpleDropDownButton(Icon icon) {
		super(icon);
		init();
    }

    public SimpleDropDownButton(String text, Icon icon) {
    	super(text, icon);
    	init();
    }
    
    /**
     * Field initializers run after the super constructor's updateUI, which resets arrowIcon to
     * null, so the icon is resolved again here. During that updateUI arrowVisible was still false,
     * so no arrow border exists until the first ancestor change or a later updateUI.
     */
    private void init() {
    	updateArrowIcon();
    	setArrowIconSpace(4);
    	// Copies the combo box's doNotCancelPopup marker, so a press on this button while its
    	// popup is open is not handled as an outside click that closes it. The listener below then
    	// closes it instead of it closing and reopening.
    	putClientProperty("doNotCancelPopup", (new JComboBox()).getClientProperty("doNotCancelPopup"));
    	addPropertyChangeListener(this);
    	addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JComponent c = (JComponent) e.getSource();
				if (getPopupMenu().isVisible()) {
					popup.setVisible(false);
				} else {
					// The pointer position is read at action time, so with openPopupByArrow set,
					// even keyboard activation opens only if the mouse is over the arrow.
					if (!getOpenPopupByArrow() || getOpenPopupByArrow() && isMouseInArrowArea()) {
						int xOffset = SyntheticaLookAndFeel.getInt("DropDownButton.popup.xOffset", SimpleDropDownButton.this, 0);
						int yOffset = SyntheticaLookAndFeel.getInt("DropDownButton.popup.yOffset", SimpleDropDownButton.this, 0);
						// The listener is removed in popupMenuWillBecomeInvisible, so it is
						// registered at most once while the popup is open.
						popup.addPopupMenuListener(SimpleDropDownButton.this);
						// Look-and-feel offsets default to 0, placing the popup flush with the
						// button's bottom edge.
						popup.show(c, xOffset, c.getHeight() + yOffset);
					}
				}
			}
		});
    }
    
    public boolean isMouseInArrowArea() {
		Point p = MouseInfo.getPointerInfo().getLocation();
		SwingUtilities.convertPointFromScreen(p, this);
		
		return isMouseInArrowArea(p);
    }
    
    /**
     * The inner area excludes all border insets, the arrow's included, so a point inside it is on
     * the label. Growing the rectangle by only the arrow border's insets adds the arrow strip
     * back. Example: width 100, outer insets 3 on each side, arrow right inset 13. The inner area
     * spans x 3..84 and the grown one 3..97, so x=90 is in the arrow zone.
     */
    private boolean isMouseInArrowArea(Point p) {
		Rectangle r = SwingUtilities.calculateInnerArea(this, null);
		if (r.contains(p)) {
			return false;
		}
		
		Border b = getArrowBorder();
		if (b != null) {
			Insets i = b.getBorderInsets(this);
			r.x -= i.left;
			r.y -= i.top;
			r.width += i.left + i.right;
			r.height += i.top + i.bottom;
		} else {
			// Without a CompoundArrowBorder (arrow hidden, or border replaced) there is no arrow
			// zone.
			return false;
		}
		return r.contains(p);
    }
    
    /**
     * The popup is updated explicitly because it is not a child of the button. super.updateUI may
     * swap the CompoundArrowBorder, a UIResource, for the new look-and-feel border, which is
     * captured before the arrow is wrapped around it again.
     */
    public void updateUI() {
    	super.updateUI();
		SwingUtilities.updateComponentTreeUI(getPopupMenu());
    	updateArrowIcon();
    	
    	originalBorder = getBorder();
		if (isArrowVisible()) {
			installBorder(isToolBarButton());
		}
    }

	private boolean isToolBarButton() {
		if (getParent() != null && getParent() instanceof JToolBar) {
			return true;
		}
		return false;
	}
	
	/**
	 * In a Metal toolbar, only the outer part of the compound border is kept, with 3-pixel padding
	 * inside it. In a Windows toolbar, the border becomes 3-pixel padding. Otherwise the original
	 * border is kept whole. The arrow is always the inside border, which getArrowBorder relies on.
	 */
	private void installBorder(boolean isToolBarButton) {
		Border border = originalBorder;
		CompoundArrowBorder cb;
		if (UIManager.getLookAndFeel() instanceof MetalLookAndFeel && isToolBarButton && border instanceof CompoundBorder) {
			cb = new CompoundArrowBorder(
					new CompoundBorder(((CompoundBorder)border).getOutsideBorder(), new EmptyBorder(3, 3, 3, 3)), 
					new ArrowBorder());
		} else if (UIManager.getLookAndFeel() instanceof WindowsLookAndFeel && isToolBarButton) {
			cb = new CompoundArrowBorder(new EmptyBorder(3, 3, 3, 3), new ArrowBorder());
		} else {
			cb = new CompoundArrowBorder(border, new ArrowBorder());
		}
		setBorder(cb);
	}
	
	private Border getArrowBorder() {
		Border b = getBorder();
		
		if (b instanceof CompoundArrowBorder) {
			return ((CompoundArrowBorder)b).getInsideBorder();
		}
		return null;
	}
	
	/**
	 * Only a null or look-and-feel (UIResource) icon is replaced, so an icon set by the caller
	 * survives. Synthetica uses its 8x8 key only when small arrows are wanted and that key is
	 * defined. Otherwise a painted triangle is used, black when enabled and gray when disabled.
	 */
	private void updateArrowIcon() {
		Icon icon = getArrowIcon();
		
		if ((icon == null || icon instanceof UIResource) && UIManager.getLookAndFeel() instanceof SyntheticaLookAndFeel) {
			String key = "Synthetica.arrow.down";
			
			if (getUseSmallArrowIcon() && UIManager.getString("Synthetica.arrow.8x8.down") != null) {
				key = "Synthetica.arrow.8x8.down";
			}
			icon = SyntheticaLookAndFeel.loadIcon(key);
		} else if (icon == null || icon instanceof UIResource) {
			// The triangle spans the full top width and narrows to the bottom centre.
			icon = new SyntheticaBasicIconPainter(null, 9, 4) {
				@Override
				public void paint2D(SynthContext context, Graphics2D g2,
						float x, float y, float w, float h) {
					if (SimpleDropDownButton.this.isEnabled()) {
						g2.setPaint(Color.BLACK);
					} else {
						g2.setPaint(Color.GRAY);
					}
					GeneralPath gp = new GeneralPath();
					gp.moveTo(0, 0);
					gp.lineTo(w / 2, h);
					gp.lineTo(w, 0);
					g2.fill(gp);
				}
			};
		}
		arrowIcon = icon;
	}

	/**
	 * Created lazily through the overridable createPopupMenu; later calls return the same
	 * instance.
	 */
	public JPopupMenu getPopupMenu() {
        if (popup == null) {
			popup = createPopupMenu();
		}
		return popup;
	}

	protected JPopupMenu createPopupMenu() {
		return new JPopupMenu();
	}
    
    public void setArrowVisible(boolean value) {
    	arrowVisible = value;
    	if (value) {
    		installBorder(isToolBarButton());
    	} else {
    		setBorder(originalBorder);
    	}
    }
    
	public boolean isArrowVisible() {
		return arrowVisible;
	}
	
	public void setOpenPopupByArrow(boolean openPopupByArrow) {
		this.openPopupByArrow = openPopupByArrow;
	}
	
	public boolean getOpenPopupByArrow() {
		return openPopupByArrow;
	}
	
	/**
	 * The resulting property event makes propertyChange reload the arrow icon.
	 */
	public void setUseSmallArrowIcon(boolean value) {
		boolean old = !useLargeArrowIcon;
		useLargeArrowIcon = !value;
		firePropertyChange("useSmallArrowIcon", old, value);
	}
	
	public boolean getUseSmallArrowIcon() {
		return !useLargeArrowIcon;
	}
	
	/**
	 * propertyChange then calls updateArrowIcon, which keeps a custom icon but replaces null with
	 * the default arrow.
	 */
	public void setArrowIcon(Icon arrowIcon) {
		Icon old = this.arrowIcon;
		this.arrowIcon = arrowIcon;
		firePropertyChange("arrowIcon", old, arrowIcon);
	}

	public Icon getArrowIcon() {
		return arrowIcon;
	}

	/**
	 * Insets are computed on demand in getBorderInsets, so the new gap applies at the next layout;
	 * nothing is revalidated here.
	 */
	public void setArrowIconSpace(int arrowIconSpace) {
		this.arrowIconSpace = arrowIconSpace;
	}

	public int getArrowIconSpace() {
		return arrowIconSpace;
	}

	/**
	 * Both position setters fire "arrowPosition", which propertyChange ignores. Values other than
	 * CENTER or RIGHT paint at the left of the area.
	 */
	public void setHorizontalArrowPosition(int hPos) {
		int old = this.hPos;
		this.hPos = hPos;
		firePropertyChange("arrowPosition", old, hPos);
	}

	public int getHorizontalArrowPosition() {
		return hPos;
	}

	public void setVerticalArrowPosition(int vPos) {
		int old = this.vPos;
		this.vPos = vPos;
		firePropertyChange("arrowPosition", old, vPos);
	}

	public int getVerticalArrowPosition() {
		return vPos;
	}
	
	private class ArrowBorder implements Border {

		public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
			paintArrow(g, x, y, w, h);
		}

		/**
		 * Example: area width 80, icon width 9. RIGHT gives x1 = x+71, and CENTER gives x+35.
		 */
		private void paintArrow(Graphics g, int x, int y, int w, int h) {
			int x1 = 0;
			int y1 = 0;
			
			switch (getHorizontalArrowPosition()) {
				default:
					x1 = x;
					break;
				case SwingConstants.CENTER:
					x1 = x + (w - getArrowIcon().getIconWidth()) / 2;
					break;
				case SwingConstants.RIGHT:
					x1 = x + w - getArrowIcon().getIconWidth();
					break;
			}
			
			switch (getVerticalArrowPosition()) {
				default:
					y1 = y;
					break;
				case SwingConstants.CENTER:
					y1 = y + (h - getArrowIcon().getIconHeight()) / 2;
					break;
				case SwingConstants.BOTTOM:
					y1 = y + h - getArrowIcon().getIconHeight();
					break;
			}
			
			// The arrow shifts with the text only while the button is both armed and pressed.
			int move = SyntheticaLookAndFeel.getInt("Button.textShiftOffset", SimpleDropDownButton.this);
			if (!getModel().isArmed() || !getModel().isPressed()) {
				move = 0;
			}
			getArrowIcon().paintIcon(SimpleDropDownButton.this, g, x1 + move, y1 + move);
		}

		/**
		 * Horizontal positions are checked first, so vPos reserves space only when hPos is neither
		 * LEFT nor RIGHT. Example: RIGHT with icon width 9 and gap 4 gives a right inset of 13.
		 */
		public Insets getBorderInsets(Component c) {
			if (hPos == SwingConstants.LEFT) {
				return new Insets(0, getArrowIcon().getIconWidth() + getArrowIconSpace(), 0, 0);
			} else if (hPos == SwingConstants.RIGHT) {
				return new Insets(0, 0, 0, getArrowIcon().getIconWidth() + getArrowIconSpace());
			} else if (vPos == SwingConstants.TOP) {
				return new Insets(getArrowIcon().getIconHeight() + getArrowIconSpace(), 0, 0, 0);
			} else if (vPos == SwingConstants.BOTTOM) {
				return new Insets(0, 0, getArrowIcon().getIconHeight() + getArrowIconSpace(), 0);
			} else {
				return new Insets(0, 0, 0, 0);
			}
		}

		public boolean isBorderOpaque() {
			return false;
		}
		
	}
	
	/**
	 * "ancestor" fires when the button is added to or removed from a parent, and the new parent
	 * decides whether toolbar borders apply. Orientation changes are passed on so the popup lays
	 * out in the same direction.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		String property = e.getPropertyName();
		if (property.equals("useSmallArrowIcon") || property.equals("arrowIcon")) {
			updateArrowIcon();
		} else if (property.equals("arrowPosition")) {
			// nothing to do
		} else if (property.equals("ancestor")) {
			if (isArrowVisible()) {
				installBorder(((Component)e.getSource()).getParent() instanceof JToolBar);
			}
		} else if (property.equals("componentOrientation")) {
			getPopupMenu().applyComponentOrientation((ComponentOrientation)e.getNewValue());
		}
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {}

	/**
	 * Restores the saved rollover flag, clears the forced highlight and detaches, so the next show
	 * registers the listener once again.
	 */
	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		setRolloverEnabled(rolloverEnabledBeforePopup);
		getModel().setRollover(false);
		((JPopupMenu)e.getSource()).removePopupMenuListener(this);
	}

	/**
	 * Disabling rollover stops pointer movement from clearing the highlight that is forced on
	 * while the menu is open.
	 */
	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		rolloverEnabledBeforePopup = isRolloverEnabled();
		setRolloverEnabled(false);
		getModel().setRollover(true);
	}
	
	/**
	 * Being a UIResource lets a look-and-feel change replace it. installBorder and getArrowBorder
	 * recognise the arrow wrapper by this type.
	 */
	private static class CompoundArrowBorder extends CompoundBorder implements UIResource {
		
		private static final long serialVersionUID = -7456112460542420750L;
		
		public CompoundArrowBorder(Border o, Border i) {
			super(o, i);
		}
		
	}
	
}
