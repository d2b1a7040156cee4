package org.pelsatia.dbtool2.config.xml;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 * Represente une propiete de connection dans le fichier de config XML.
 */
public class ConnectionProperty {
	
	/**
	 * nom de la propriete.
	 */
	@XmlAttribute
	public String propertyName;
	
	/**
	 * valeur de la propriete.
	 */
	@XmlValue
	public String value;
	
}
