package de.javasoft.swing.plaf;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Pluggable look and feel interface for {@link de.javasoft.swing.JYTabbedPane}.
 * It builds on <code>BasicTabbedPaneUI</code>, whose tab rectangles, insets and
 * install / uninstall steps the JYTabbedPane UI delegates use.
 */
public abstract class JYTabbedPaneUI extends BasicTabbedPaneUI {
}
