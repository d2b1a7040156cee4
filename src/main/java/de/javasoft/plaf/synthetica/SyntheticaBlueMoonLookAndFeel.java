/*
 * Selects the BlueMoon theme by handing its XML resource folder to the base look and feel, with a
 * fixed ID and name.
 */
package de.javasoft.plaf.synthetica;

import java.text.ParseException;

public class SyntheticaBlueMoonLookAndFeel extends SyntheticaLookAndFeel {
	
	public SyntheticaBlueMoonLookAndFeel() throws ParseException {
		super("bluemoon/xml");
	}
	
	public String getID() {
		return "SyntheticaBlueMoonLookAndFeel";
	}
	
	public String getName() {
		return "Synthetica BlueMoon Look and Feel";
	}

}
