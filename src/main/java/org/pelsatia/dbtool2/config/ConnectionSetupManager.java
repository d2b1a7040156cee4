/*
 * Keeps the list of connection setups in one process-wide instance and converts it to and from XML
 * with JAXB. Every construction replaces the static instance, including the one JAXB performs
 * while unmarshalling. As a result, parseXmlString leaves the parsed manager as the one
 * getInstance returns. The setup name is the lookup key: adding a setup whose name is already
 * present replaces the earlier one.
 */
package org.pelsatia.dbtool2.config;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.stream.XMLInputFactory;

import org.apache.log4j.Logger;

@XmlType (name="CONNECTION_SETUP_MANAGER")
@XmlRootElement (name="CONNECTION_SETUP_MANAGER")
@XmlSeeAlso(ConnectionSetup.class)
@XmlAccessorType(XmlAccessType.NONE)
public class ConnectionSetupManager {

	private final static Logger logger = Logger.getLogger("org.pelsatia.dbtool2.config");
	private static ConnectionSetupManager instance = new ConnectionSetupManager();
	
	private List<ConnectionSetup> connectionSetupList;
	
	public ConnectionSetupManager() {
		connectionSetupList = new ArrayList<ConnectionSetup> ();
		// Assigning here means the most recently built manager becomes the shared one.
		instance = this;
	}
	
	public static ConnectionSetupManager getInstance() {
		return ConnectionSetupManager.instance;
	}
	
	@XmlElement (name="CONNECTION_SETUP")
	public List<ConnectionSetup> getConnectionSetupList() {
		// The live list is returned, so changes made through it change the manager directly.
		return connectionSetupList;
	}

	public void setConnectionSetupList(List<ConnectionSetup> connectionSetupList) {
		this.connectionSetupList = connectionSetupList;
	}
	
	@XmlAttribute (name="DbToolGeneratorVersion")
	public String getDbToolGeneratorVersion() {
		return "2.2.0";
	}
	
	// Removal uses the list's equals test, and only the first match is removed.
	public void removeConnectionSetup(ConnectionSetup setupToRemove) {
		if (setupToRemove == null) {
			logger.error("Cannot remove a null connection setup.");
			return;
		}
		
		this.connectionSetupList.remove(setupToRemove);
	}
	
	// Compares names with equals, so the match is case-sensitive; with an empty list the result is
	// false.
	public boolean connectionSetupNameExists(String name) {
		for (ConnectionSetup setup : this.connectionSetupList) {
			if (setup.getName().equals(name)) {
				return true;
			}
		}
		
		return false;
	}
	
	public ConnectionSetup getConnectionSetupFromName(String name) {
		for (ConnectionSetup setup : this.connectionSetupList) {
			if (setup.getName().equals(name)) {
				return setup;
			}
		}
		
		return null;
	}
	
	public void addConnectionSetup(ConnectionSetup setupToAdd) {
		if (setupToAdd == null) {
			logger.error("Cannot add a null connection setup.");
			return;
		}
		
		// An existing setup with the same name is removed, and the new one is then added at the
		// end of the list, not in the old position.
		ConnectionSetup existingSetup = getConnectionSetupFromName(setupToAdd.getName());
		if (existingSetup != null) {
			logger.warn("Setup is already present and will be replaced: '" + setupToAdd.getName() + "'");
			this.connectionSetupList.remove(existingSetup);
		}
		
		this.connectionSetupList.add(setupToAdd);
	}

	public String toXmlString() throws Exception {
		JAXBContext jc = JAXBContext.newInstance(ConnectionSetupManager.class);
		Marshaller m = jc.createMarshaller();
		m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		StringWriter sw = new StringWriter();
		// The static instance is marshalled, not this object, so the output is the same whichever
		// manager this is called on.
		m.marshal(ConnectionSetupManager.instance, sw);
		return sw.toString();
	}
	
	public ConnectionSetupManager parseXmlString(String xml) throws Exception {
		JAXBContext jc = JAXBContext.newInstance(ConnectionSetupManager.class);
		Unmarshaller u = jc.createUnmarshaller();
		// DTDs and external entities are not resolved.
		XMLInputFactory xif = XMLInputFactory.newFactory();
		xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		// The cast assumes the root element maps to a ConnectionSetupManager.
		ConnectionSetupManager.instance = (ConnectionSetupManager) u.unmarshal(xif.createXMLStreamReader(new StringReader(xml)));
		return ConnectionSetupManager.instance;
	}
}
