/*
 * Describes GradientPanel to bean-aware tools: a display name matching the class, a short
 * description, and flags that mark it preferred and neither hidden nor expert.
 */
package org.pelsatia.gui.panel;

import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

public class GradientPanelBeanInfo
	extends SimpleBeanInfo
{

	/* (non-Javadoc)
	 * @see java.beans.SimpleBeanInfo#getBeanDescriptor()
	 */
	public BeanDescriptor getBeanDescriptor()
	{
		BeanDescriptor desc = new BeanDescriptor(GradientPanel.class);
		desc.setDisplayName("GradientPanel");
		desc.setExpert(false);
		desc.setHidden(false);
		desc.setPreferred(true);
		desc.setShortDescription("Horizontal GradientPanel by Sample Vendor. (c) 2004 Sample Vendor Software.");
		return desc;
	}
	
}
