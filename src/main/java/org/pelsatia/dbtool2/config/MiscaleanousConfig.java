/*
 * JAXB-bound holder for miscellaneous settings, currently the single flag for showing a tip at
 * startup, written as the SHOW_STARTUP_TIP element through its getter.
 */
package org.pelsatia.dbtool2.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name="MISCALEANOUS")
@XmlType(name="MISCALEANOUS")
@XmlAccessorType(XmlAccessType.NONE)
public class MiscaleanousConfig {

    /**
     * Defaults to true, which also holds when a loaded file lacks the element, since the setter is
     * then never called.
     */
    private Boolean showTipAtStartup = true;
    
    @XmlElement(name="SHOW_STARTUP_TIP")
    public Boolean getShowTipAtStartup() {
        return showTipAtStartup;
    }

    public void setShowTipAtStartup(Boolean showTipAtStartup) {
        this.showTipAtStartup = showTipAtStartup;
    }
    
}
