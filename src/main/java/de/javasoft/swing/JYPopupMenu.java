package de.javasoft.swing;

import javax.swing.JPopupMenu;

/**
 * The popup menu of the de.javasoft components, e.g. the tab list menu of a
 * {@link JYTabbedPane}.
 */
public class JYPopupMenu extends JPopupMenu {

    /**
     * Fixed so that serialized menus stay readable across builds of this class.
     */
    private static final long serialVersionUID = 2868279164962950347L;
}
