package org.pelsatia.dbtool2.config.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * Cette classe represente une liste de ConnectionPropertie. C'est elle
 * que l'on utilise pour créer un adapter JAXB depuis ou vers un Properties Java
 */
public class ConnectionPropertyList {
	
	/**
	 * Liste des connectionProperty.
	 */
	@XmlElement
	public List<ConnectionProperty> connectionProperty = new ArrayList<ConnectionProperty>();
	
}
