package org.pelsatia.dbtool2.config.xml;

import java.util.Properties;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * <code>
 * <pre>
 * <![CDATA[
 * Cette classe est un adapter JAXB.
 * Permet de transformer une liste de ConnectionProperty en un object
 * java.util.Properties qui sera directement stock√© dans le bean.
 * 
 * Utilisation:
 * 
 *  @XmlJavaTypeAdapter(ConnectionPropertyAdapter.class)
 *  public Properties loadProperties;
 * ]]>
 * </pre>
 * </code>
 */
public final class ConnectionPropertyAdapter
        extends XmlAdapter<ConnectionPropertyList, Properties> {

	/**
	 * Prend en entree la ArrayList de ConnectionProperty et 
	 * creer un objet Properties.
	 */
    @Override
    public Properties unmarshal(ConnectionPropertyList v) throws Exception {
    	
    	// Every entry of the list becomes one property; a later entry with the same name
    	// overwrites an earlier one, and setProperty rejects a null name or value.
    	Properties props = new Properties();
    	
    	for(ConnectionProperty p: v.connectionProperty) {
    		props.setProperty(p.propertyName, p.value);
    	}
    	
    	return props;
    }

    /**
     * Prend en entree un Properties et creer une ArrayList de ConnectionProperties.
     */
    @Override
    public ConnectionPropertyList marshal(Properties v) throws Exception {
    	
    	ConnectionPropertyList list = new ConnectionPropertyList();
    	
    	// stringPropertyNames only yields entries whose key and value are both strings, so other
    	// entries are dropped and the list order follows no fixed rule.
    	for(String propName: v.stringPropertyNames()) {
    		ConnectionProperty cp = new ConnectionProperty();
    		cp.propertyName = propName;
    		cp.value = v.getProperty(propName);
    		
    		list.connectionProperty.add(cp);
    	}
    	
        return list;
    }
}
