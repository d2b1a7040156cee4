/*
 * Asks ClassFinder for the subclasses, found in the jars on the class path, of the look-and-feel
 * base class and of a Plastic theme base. Named concrete classes from two libraries must be found,
 * an abstract one must be left out, and an unknown base name must give an empty result.
 */
package org.pelsatia.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Vector;

import javax.swing.LookAndFeel;

import org.junit.jupiter.api.Test;

import com.jgoodies.looks.plastic.PlasticTheme;

class ClassFinderTest {

	/**
	 * Mapping to names lets assertions compare strings and print the whole list on failure.
	 */
	private static List<String> names(Vector<Class<?>> classes) {
		return classes.stream().map(Class::getName).toList();
	}

	@Test
	void findsTheConcreteSubclassesInTheJarsOfTheClassPath() {
		List<String> lafs = names(new ClassFinder().findSubclasses(LookAndFeel.class.getName()));
		assertTrue(lafs.contains("com.jgoodies.looks.plastic.PlasticXPLookAndFeel"), lafs.toString());
		assertTrue(lafs.contains("org.pushingpixels.substance.api.skin.SubstanceOfficeBlue2007LookAndFeel"), lafs.toString());
		// abstract classes cannot be chosen as a look and feel
		assertFalse(lafs.contains("org.pushingpixels.substance.api.SubstanceLookAndFeel"));

		List<String> themes = names(new ClassFinder().findSubclasses(PlasticTheme.class.getName()));
		assertTrue(themes.contains("com.jgoodies.looks.plastic.theme.SkyBlue"), themes.toString());
		// A base name that cannot be loaded gives an empty result rather than an exception.
		assertTrue(new ClassFinder().findSubclasses("no.such.Class").isEmpty());
	}
}
