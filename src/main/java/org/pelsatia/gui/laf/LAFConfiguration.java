/*
 * Keeps a look-and-feel class name and a Plastic theme name as the two XML attributes of a
 * LOOK_AND_FEEL element, and builds a theme object from a class name by reflection. Field access
 * is turned off, so JAXB reads and writes only the two annotated getter/setter pairs; the logger
 * and the theme helpers play no part in the XML.
 */
package org.pelsatia.gui.laf;

import com.jgoodies.looks.plastic.PlasticTheme;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.log4j.Logger;

/**
 * Used to save the current Look and feel configuration.
 */
@XmlRootElement(name = "LOOK_AND_FEEL")
@XmlType(name="LOOK_AND_FEEL")
@XmlAccessorType(XmlAccessType.NONE)
public class LAFConfiguration
{

    private static final Logger logger = Logger.getLogger("org.pelsatia.gui.laf");

    public LAFConfiguration() {
        super();
    }

    public List<PlasticTheme> getAvailableThemes() {
        // Gives a new, empty list on each call, so nothing added by one caller is seen by the
        // next.
        return new ArrayList<>();
    }

    /**
     * Builds the Plastic theme whose class name is given. An unknown name gives null.
     */
    public PlasticTheme getThemeFromName(String themeName) {
        try {
            // The named class needs a no-argument constructor. A missing class, a class that is
            // not a PlasticTheme, or a constructor that throws all end in the catch below, where
            // the failure is logged as a warning.
            return (PlasticTheme) Class.forName(themeName).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            logger.warn("Cannot load the Plastic theme: " + themeName, e);
            return null;
        }
    }

    protected String lafClassName = "";

    @XmlAttribute(name = "lafClassName")
    public String getLafClassName() {
        return lafClassName;
    }

    public void setLafClassName(String lafClassName) {
        this.lafClassName = lafClassName;
    }

    protected String lafThemeName = "";

    @XmlAttribute(name = "lafThemeName")
    public String getLafThemeName() {
        return lafThemeName;
    }

    public void setLafThemeName(String lafThemeName) {
        this.lafThemeName = lafThemeName;
    }
    
}
