/*
 * Selects the WhiteVision theme by handing its XML resource folder to the base look and feel, with
 * a fixed ID and name.
 */
package de.javasoft.plaf.synthetica;

import java.text.ParseException;

public class SyntheticaWhiteVisionLookAndFeel extends SyntheticaLookAndFeel {
	
	public SyntheticaWhiteVisionLookAndFeel() throws ParseException {
		super("whitevision/xml");
	}
	
	public String getID() {
		return "SyntheticaWhiteVisionLookAndFeel";
	}
	
	public String getName() {
		return "Synthetica WhiteVision Look and Feel";
	}

}
