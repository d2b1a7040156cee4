/*
 * Describes the monitor frame to JavaBeans tools: its refresh and idle times are exposed as
 * editable properties, and the bean is shown as a preferred, non-expert component.
 */
package org.pelsatia.gui.threadmonitor;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Java Bean information descriptor for the ThreadMonitorInternalFrame java bean.
 *
 */
public class ThreadMonitorInternalFrameBeanInfo extends SimpleBeanInfo
{
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        PropertyDescriptor [] descs;
        try
        {
            // Only these two properties are listed; the frame's other getter and setter pairs are
            // left out of this array.
            descs = new PropertyDescriptor[2];
            // The named getter and setter must exist with matching long types, or an
            // IntrospectionException is thrown.
            descs[0] = new PropertyDescriptor("refreshTime", ThreadMonitorInternalFrame.class,
                    "getRefreshTime", "setRefreshTime");
            descs[1] = new PropertyDescriptor("idleTime", ThreadMonitorInternalFrame.class,
                    "getIdleTime", "setIdleTime");
            
            return descs;
        }
        catch (IntrospectionException ie)
        {
            // Returning null makes introspection fall back to automatic analysis of the class's
            // methods.
            return null;
        }
    }

    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor desc = new BeanDescriptor(ThreadMonitorInternalFrame.class);
        desc.setDisplayName("ThreadMonitorInternalFrame");
        desc.setExpert(false);
        desc.setHidden(false);
        desc.setPreferred(true);
        desc.setShortDescription("ThreadMonitorInternalFrame by Acme. (c) 2004 Acme Software.");

        return desc;
    }
}
