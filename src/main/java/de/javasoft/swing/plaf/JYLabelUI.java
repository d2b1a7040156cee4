package de.javasoft.swing.plaf;

import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Base type of the UI delegates of <code>JYLabel</code>.
 */
public abstract class JYLabelUI extends BasicLabelUI {
}
