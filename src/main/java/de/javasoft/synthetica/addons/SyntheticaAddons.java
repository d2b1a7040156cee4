/*
 * Static bridge that hands component addons unchanged to the SwingX LookAndFeelAddons registry.
 */
package de.javasoft.synthetica.addons;

import org.jdesktop.swingx.plaf.ComponentAddon;
import org.jdesktop.swingx.plaf.LookAndFeelAddons;

public class SyntheticaAddons {
	final static private boolean EVAL_COPY = false;
	static public void contribute(ComponentAddon addon) {
		LookAndFeelAddons.contribute(addon);
	}
}
