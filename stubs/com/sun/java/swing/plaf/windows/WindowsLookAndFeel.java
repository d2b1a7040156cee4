/*
 * STAND-IN for the JDK's Windows look and feel, which exists only in Windows builds of the JDK.
 * Written from its callers in this tree only: SimpleDropDownButton tests the current look and feel
 * against it, so off Windows it is never the current one.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.LookAndFeel;

public abstract class WindowsLookAndFeel extends LookAndFeel {
}
