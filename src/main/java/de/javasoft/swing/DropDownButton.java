package de.javasoft.swing;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;
import de.javasoft.plaf.synthetica.painter.SyntheticaBasicIconPainter;
import de.javasoft.swing.plaf.DropDownButtonUI;
import de.javasoft.swing.plaf.addons.DropDownButtonAddon;
import de.javasoft.synthetica.addons.SyntheticaAddons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.GeneralPath;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.synth.SynthContext;

import org.jdesktop.swingx.plaf.AbstractComponentAddon;
import org.jdesktop.swingx.plaf.LookAndFeelAddons;

/**
 * Generates a <code>DropDownButton</code> which consits of a normal button
 * (main button, default behaviour) and a drop down button with an arrow (arrow
 * button, popup activated similar to the combo box button). The main button can
 * be a <code>JButton</code> with text, an <code>Icon</code> or both. The arrow
 * button (drop down button) is sized to simply display the icon, i.e. no text.
 */
public class DropDownButton extends JButton implements PopupMenuListener, PropertyChangeListener {

    private static final long  serialVersionUID   = 1285169006195587840L;

    public static final String uiClassID          = "DropDownButtonUI";

    private JButton            mainButton;

    private JButton            arrowButton;

    protected JPopupMenu       popup;

    /** Horizontal space between drop down button icon and the border */
    private int                arrowIconSpace;

    /** If <code>true</code>, the larger arrow icon is used. */
    private boolean            useLargeArrowIcon  = false;

    private Icon               arrowIcon          = null;

    private MouseListener      mainButtonMouseListener;

    private MouseListener      arrowButtonMouseListener;

    protected static AbstractComponentAddon addon = new DropDownButtonAddon();

    static {
        SyntheticaAddons.contribute(addon);
    }

    public DropDownButton(Action action) {
        // JButton applies the action's properties here, before init registers the property
        // listener. That is why the main button gets the action explicitly.
        super(action);
        // the action was set before the property listener was added, so it is handed on here
        this.getMainButton().setAction(action);
        // init must run after the sub buttons exist, because it installs the listener that
        // forwards properties to them.
        this.init();
    }

    public DropDownButton(String text) {
        super();
        this.getMainButton().setText(text);
        this.init();
    }

    public DropDownButton(Icon icon) {
        super();
        this.getMainButton().setIcon(icon);
        this.init();
    }

    public DropDownButton(String text, Icon icon) {
        super();
        this.getMainButton().setText(text);
        this.getMainButton().setIcon(icon);
        this.init();
    }

    private void init() {

        this.getArrowButton().addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // getPopupMenu() creates the popup if needed, so the popup field used directly
                // below is non-null.
                if (getPopupMenu().isVisible()) {
                    popup.setVisible(false);
                } else {
                    // Offsets come from the look and feel defaults and are 0 if not defined.
                    final int xOffset = SyntheticaLookAndFeel.getInt("DropDownButton.popup.xOffset", DropDownButton.this, 0);
                    final int yOffset = SyntheticaLookAndFeel.getInt("DropDownButton.popup.yOffset", DropDownButton.this, 0);
                    // Added on every show and removed again in popupMenuWillBecomeInvisible, so at
                    // most one registration is active per showing.
                    popup.addPopupMenuListener(DropDownButton.this);
                    // show the popup below the main button
                    popup.show(getMainButton(), xOffset, getMainButton().getHeight() + yOffset);
                }

            }
        });

        // pressing the arrow button does not cancel an open popup before its action runs
        this.getArrowButton().putClientProperty("doNotCancelPopup", new JComboBox().getClientProperty("doNotCancelPopup"));
        // From here on, every property change on this button is forwarded to the sub buttons by
        // propertyChange.
        this.addPropertyChangeListener(this);
    }

    public String getUIClassID() {
        return uiClassID;
    }

    public void updateUI() {
        setUI((ButtonUI) (LookAndFeelAddons.getUI(this, DropDownButtonUI.class)));
        // Also creates the popup if it is missing, so a look and feel switch reaches the popup
        // menu even while it is hidden.
        SwingUtilities.updateComponentTreeUI(getPopupMenu());
    }

    public void addActionListener(ActionListener l) {
        // Listeners go to the main button only. Clicks on the arrow button open the popup and
        // never reach them.
        getMainButton().addActionListener(l);
    }

    public void removeActionListener(ActionListener l) {
        getMainButton().removeActionListener(l);
    }

    public JButton getMainButton() {
        if (mainButton == null) {
            mainButton = new JButton() {

                private static final long serialVersionUID = 1983457115217812336L;

                public void updateUI() {
                    // Removing before super.updateUI and adding afterwards keeps exactly one copy
                    // of the shared listener across repeated UI changes.
                    removeMouseListener(getMainButtonMouseListener());
                    super.updateUI();
                    addMouseListener(getMainButtonMouseListener());
                }
            };
            // Marks this button as the left end of a two-part segmented button.
            mainButton.putClientProperty("JButton.segmentPosition", "first");
        }
        return mainButton;
    }

    public JButton getArrowButton() {
        if (arrowButton == null) {
            arrowButton = new JButton() {

                private static final long serialVersionUID = -1258068774098394796L;

                public void updateUI() {
                    removeMouseListener(getArrowButtonMouseListener());
                    super.updateUI();
                    addMouseListener(getArrowButtonMouseListener());

                    // During the JButton constructor's own updateUI call, the arrowButton field is
                    // not assigned yet, so the icon and size are set after construction instead.
                    if (arrowButton != null) {
                        updateArrowButton(arrowButton);
                    }
                }
            };
            // default space between the arrow icon and the border
            setArrowIconSpace(4);
            // Needed explicitly, because the updateUI call inside the constructor skipped
            // updateArrowButton.
            installArrowIcon(arrowButton);
            arrowButton.putClientProperty("JButton.segmentPosition", "last");
        }
        return arrowButton;
    }

    public JPopupMenu getPopupMenu() {
        if (popup == null) {
            popup = createPopupMenu();
        }
        return popup;
    }

    protected JPopupMenu createPopupMenu() {
        return new JPopupMenu();
    }

    private void updateArrowButton(JButton arrowButton) {
        installArrowIcon(arrowButton);
        // Margins come from the DropDownButton.margin key, so getArrowIconWidth includes them.
        arrowButton.setMargin(SyntheticaLookAndFeel.getInsets("DropDownButton.margin", arrowButton, false));
        // set drop down icon size
        arrowButton.setPreferredSize(new Dimension(getArrowIconWidth(), getMainButton().getPreferredSize().height));
        arrowButton.setMaximumSize(new Dimension(getArrowIconWidth(), getMainButton().getPreferredSize().height));
    }

    private void installArrowIcon(JButton arrowButton) {
        Icon icon = getArrowIcon();
        // An icon set via setArrowIcon that is not a UIResource is always kept. Only null or look
        // and feel icons are replaced.
        if ((icon == null || icon instanceof UIResource) && UIManager.getLookAndFeel() instanceof SyntheticaLookAndFeel) {
            String key = "Synthetica.arrow.down";
            // The small key is used only if UIDefaults defines it. Otherwise it falls back to the
            // regular arrow.
            if (getUseSmallArrowIcon() && UIManager.getString("Synthetica.arrow.8x8.down") != null) {
                key = "Synthetica.arrow.8x8.down";
            }
            // read arrows from UIDefaults
            icon = SyntheticaLookAndFeel.loadIcon(key);
        } else if (icon == null || icon instanceof UIResource) {
            // The fallback is a 9x4 downward triangle. With w=9 and h=4 the points are (0,0),
            // (4.5,4) and (9,0).
            icon = new SyntheticaBasicIconPainter(null, 9, 4) {

                public void paint2D(SynthContext context, Graphics2D g, float x, float y, float w, float h) {
                    // draw icon
                    if (DropDownButton.this.isEnabled()) {
                        g.setPaint(Color.BLACK);
                    } else {
                        g.setPaint(Color.GRAY);

                    }
                    float startY = 0;
                    float startX = 0;
                    GeneralPath path = new GeneralPath();
                    path.moveTo(startX, startY);
                    path.lineTo(startX + w / 2, startY + h);
                    path.lineTo(startX + w, startY);
                    g.fill(path);
                }
            };
        }

        // set icon to button
        arrowButton.setIcon(icon);
    }

    /**
     * Returns the mouse listener that simulates the rollover of the arrow
     * button.
     * 
     * @return Returns the mouse listener that simulates the rollover of the
     *         arrow button.
     */
    private MouseListener getMainButtonMouseListener() {
        // Created once and reused, so removeMouseListener in updateUI finds the same instance it
        // removes.
        if (mainButtonMouseListener == null) {
            mainButtonMouseListener = new MouseAdapter() {

                /*
                 * (non-Javadoc)
                 * 
                 * @see
                 * java.awt.event.MouseAdapter#mouseEntered(java.awt.event.
                 * MouseEvent)
                 */
                public void mouseEntered(MouseEvent e) {
                    // Hovering over the main button highlights the arrow button as well, so both
                    // halves look like one control.
                    getArrowButton().getModel().setRollover(true);
                }

                /*
                 * (non-Javadoc)
                 * 
                 * @see
                 * java.awt.event.MouseAdapter#mouseExited(java.awt.event.MouseEvent
                 * )
                 */
                public void mouseExited(MouseEvent e) {
                    // While the popup is open, both halves keep their highlight even after the
                    // mouse leaves.
                    if (getPopupMenu().isVisible()) {
                        getMainButton().getModel().setRollover(true);
                        getArrowButton().getModel().setRollover(true);
                        return;
                    }
                    getArrowButton().getModel().setArmed(false);
                    getArrowButton().getModel().setRollover(false);
                }

                /*
                 * (non-Javadoc)
                 * 
                 * @see
                 * java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent
                 * )
                 */
                public void mousePressed(MouseEvent e) {
                    // Pressing the main button shows the arrow half pressed too.
                    getArrowButton().getModel().setArmed(true);
                    getArrowButton().getModel().setPressed(true);
                }

                public void mouseReleased(MouseEvent e) {
                    // The pressed look stays while the popup is open.
                    if (getPopupMenu().isVisible())
                        return;
                    getArrowButton().getModel().setArmed(false);
                    getArrowButton().getModel().setPressed(false);
                }
            };
        }

        // return listener instance
        return mainButtonMouseListener;
    }

    /**
     * Returns the mouse listener that simulates the rollover of the main
     * button.
     * 
     * @return Returns the mouse listener that simulates the rollover of the
     *         main button.
     */
    private MouseListener getArrowButtonMouseListener() {
        // One shared instance, for the same reason as the main button listener.
        if (arrowButtonMouseListener == null) {
            arrowButtonMouseListener = new MouseAdapter() {

                /*
                 * (non-Javadoc)
                 * 
                 * @see
                 * java.awt.event.MouseAdapter#mouseEntered(java.awt.event.
                 * MouseEvent)
                 */
                public void mouseEntered(MouseEvent e) {
                    // Mirrors the arrow button's rollover onto the main button.
                    getMainButton().getModel().setRollover(true);
                }

                /*
                 * (non-Javadoc)
                 * 
                 * @see
                 * java.awt.event.MouseAdapter#mouseExited(java.awt.event.MouseEvent
                 * )
                 */
                public void mouseExited(MouseEvent e) {
                    // Keeps both halves highlighted while the popup is open, and otherwise clears
                    // only the main button's rollover.
                    if (getPopupMenu().isVisible()) {
                        getMainButton().getModel().setRollover(true);
                        getArrowButton().getModel().setRollover(true);
                    } else {
                        getMainButton().getModel().setRollover(false);
                    }
                }

                /*
                 * (non-Javadoc)
                 * 
                 * @see
                 * java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent
                 * )
                 */
                public void mousePressed(MouseEvent e) {
                    // The main button stays highlighted while the arrow is pressed to open the
                    // popup.
                    getMainButton().getModel().setRollover(true);
                }

                /*
                 * (non-Javadoc)
                 * 
                 * @see
                 * java.awt.event.MouseAdapter#mouseReleased(java.awt.event
                 * .MouseEvent)
                 */
                public void mouseReleased(MouseEvent e) {
                }
            };
        }

        // return listener instance
        return arrowButtonMouseListener;
    }

    /**
     * <code>true</code> enables to use the smaller versions of the built-in
     * arrow icons for the drop down button. This is only possible for
     * <code>Synthetica</code> integrations and if no icon is set using
     * {@link #setArrowIcon(Icon)}.
     * 
     * @param useSmall
     */
    public void setUseSmallArrowIcon(boolean useSmall) {
        // The flag is stored inverted. Its default of false means small arrows are used unless
        // this is set to false.
        boolean old = !useLargeArrowIcon;
        useLargeArrowIcon = !useSmall;
        // propertyChange reacts to this event by reinstalling the arrow icon. No event fires if
        // the value is unchanged.
        firePropertyChange("useSmallArrowIcon", old, useSmall);
    }

    /**
     * 
     * @return <code>true</code> if small arrow icons are used instead of larger
     *         ones.
     */
    public boolean getUseSmallArrowIcon() {
        return useLargeArrowIcon == false;
    }

    /**
     * Sets the icon for the drop down button.
     * 
     * @param icon
     */
    public void setArrowIcon(Icon icon) {
        Icon oldValue = arrowIcon;
        arrowIcon = icon;
        // Triggers updateArrowButton through propertyChange. A null icon restores the default
        // arrow.
        firePropertyChange("arrowIcon", oldValue, icon);
    }

    /**
     * @return Returns the icon of the drop down button.
     */
    public Icon getArrowIcon() {
        return arrowIcon;
    }

    /**
     * Returns the width of the drop down button: the icon width plus the left
     * and right margin of the arrow button plus
     * <code>{@link #getArrowIconSpace()}</code>, but at least 14. Returns
     * <code>0</code> if the arrow button has no icon.
     * 
     * @return Returns the width of the drop down button.
     */
    public int getArrowIconWidth() {
        JButton button = getArrowButton();
        if (button.getIcon() == null) {
            return 0;
        }
        // Example: a 9 px icon with margins 2 and 2 and a space of 4 gives 17. A 4 px icon with
        // zero margins and the same space gives 8, which is raised to 14.
        return Math.max(14, button.getIcon().getIconWidth() + button.getMargin().left + button.getMargin().right + arrowIconSpace);
    }

    /**
     * Sets the space between the drop down button icon and the border.
     * 
     * @param iconSpace
     */
    public void setArrowIconSpace(int iconSpace) {
        // Fires no event and does not relayout. It takes effect at the next updateArrowButton.
        arrowIconSpace = iconSpace;
    }

    /**
     * @return Returns the space in pixels between the drop down button icon and
     *         the border.
     */
    public int getArrowIconSpace() {
        return arrowIconSpace;
    }

    /*
     * (non-Javadoc)
     * 
     * @seejavax.swing.event.PopupMenuListener#popupMenuWillBecomeVisible(javax.
     * swing.event.PopupMenuEvent)
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        // Both halves stay highlighted for as long as the popup is visible.
        getMainButton().getModel().setRollover(true);
        getArrowButton().getModel().setRollover(true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.swing.event.PopupMenuListener#popupMenuWillBecomeInvisible(javax
     * .swing.event.PopupMenuEvent)
     */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        // Clears both highlights. The listener then removes itself, so the next show adds it
        // again.
        getMainButton().getModel().setRollover(false);
        getArrowButton().getModel().setRollover(false);
        ((JPopupMenu) e.getSource()).removePopupMenuListener(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @seejavax.swing.event.PopupMenuListener#popupMenuCanceled(javax.swing.
     * event.PopupMenuEvent)
     */
    public void popupMenuCanceled(PopupMenuEvent e) {
    }

    /**
     * Forwards property changes of this <code>DropDownButton</code> to the
     * main button by calling the matching <code>JButton</code> setter via
     * reflection. The properties <code>borderPainted</code>,
     * <code>contentAreaFilled</code>, <code>focusable</code> and
     * <code>enabled</code> are also passed to the arrow button. Properties
     * with an unsupported value type or without a matching setter are ignored.
     * When the ancestor changes, the main button and the arrow button are
     * added to this component anew.
     * 
     * @param evt
     *            An instance of <code>{@link PropertyChangeEvent}</code>
     *            containing the set property.
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent evt) {

        // get property details
        final String propertyName = evt.getPropertyName();
        // The listener is registered only on this button, so the source is always this instance.
        final DropDownButton button = (DropDownButton) evt.getSource();
        final JButton mainButton = getMainButton();
        final JButton arrowButton = getArrowButton();

        // install subcomponents when the ancestor changes, in place of those installed before
        if (propertyName.equals("ancestor")) {
            // The ancestor changes on every add to or remove from a container, so old children are
            // cleared first to avoid duplicates.
            button.removeAll();
            // Inside a toolbar, the two buttons are placed in a nested, non-floatable, borderless
            // and transparent toolbar instead of a BorderLayout.
            if (button.getParent() instanceof JToolBar) {
                JToolBar toolBar = new JToolBar();
                toolBar.setFloatable(false);
                toolBar.setBorder(new EmptyBorder(0, 0, 0, 0));
                toolBar.add(mainButton);
                toolBar.add(arrowButton);
                toolBar.setOpaque(false);
                toolBar.putClientProperty("Synthetica.opaque", Boolean.FALSE);
                button.add(toolBar);
            } else {
                // The main button fills the center and the arrow button takes its preferred width
                // on the east side.
                button.setLayout(new BorderLayout());
                button.add(mainButton);
                button.add(arrowButton, BorderLayout.EAST);
            }

            // update UI components (also adds arrow icon)
            updateArrowButton(arrowButton);

            return;
        }

        // update arrow button if icon was changed
        if (propertyName.equals("useSmallArrowIcon") || propertyName.equals("arrowIcon")) {
            // Both property names are fired by this class's own setters.
            updateArrowButton(arrowButton);
            return;
        }

        // this property is maintained by the sub buttons themselves
        if (propertyName.equals("JButton.segmentPosition")) {
            return;
        }

        // A null new value matches none of the types below, so the property is not forwarded.
        final Object value = evt.getNewValue();

        // the method name that has to be called
        final String methodName = "set" + propertyName.substring(0, 1).toUpperCase() + propertyName.substring(1);

        // try to set property on main button and arrow button
        try {
            // getMethod needs exact parameter types. Boolean, Integer and Float are therefore
            // mapped to primitives, matching setters such as setEnabled(boolean).
            Class clazz = Object.class;

            if (value instanceof String) {
                clazz = String.class;
            } else if (value instanceof Action) {
                clazz = Action.class;
            } else if (value instanceof ActionMap) {
                clazz = ActionMap.class;
            } else if (value instanceof Boolean) {
                clazz = Boolean.TYPE;
            } else if (value instanceof Integer) {
                clazz = Integer.TYPE;
            } else if (value instanceof Float) {
                clazz = Float.TYPE;
            } else if (value instanceof Icon) {
                clazz = Icon.class;
            } else if (value instanceof Color) {
                clazz = Color.class;
            } else {
                // neither one of the above
                return;
            }

            // Example: the property "text" with a String value looks up the setter
            // setText(String).
            final Method method = JButton.class.getMethod(methodName, new Class[] { clazz });
            // set property to main button
            method.invoke(mainButton, new Object[] { value });
            // these properties also apply to the arrow button
            if (propertyName.equals("borderPainted") ||
                propertyName.equals("contentAreaFilled") ||
                propertyName.equals("focusable") ||
                propertyName.equals("enabled")) {
                // Only these four properties reach the arrow button. Properties such as text or
                // icon stay with the main button.
                method.invoke(arrowButton, new Object[] { value });
            }
        } catch (NoSuchMethodException e) {
            // invalid property (i.e. unknown)
        } catch (Exception e) { // reflection
            // Failures in the called setter are printed and not rethrown, so the remaining
            // listeners still run.
            e.printStackTrace();
        }
    }
}
