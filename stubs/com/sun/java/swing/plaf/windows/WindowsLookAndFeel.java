/*
 * STAND-IN for the JDK's Windows look and feel, which exists only in Windows builds of the JDK.
 * Written from its callers in this tree only: SimpleDropDownButton tests the current look and feel
 * against it, so off Windows it is never the current one. Like the JDK's class off Windows, it is
 * not supported, so UIManager.setLookAndFeel refuses it (and the JGoodies Windows look and feel
 * built on it) with an UnsupportedLookAndFeelException.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.LookAndFeel;

public class WindowsLookAndFeel extends LookAndFeel {

	public String getName() {
		return "Windows";
	}

	public String getID() {
		return "Windows";
	}

	public String getDescription() {
		return "The Microsoft Windows Look and Feel";
	}

	/**
	 * Always false here; the JDK's is true on Windows.
	 */
	public boolean isNativeLookAndFeel() {
		return false;
	}

	public boolean isSupportedLookAndFeel() {
		return isNativeLookAndFeel();
	}
}
