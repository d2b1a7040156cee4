package de.javasoft.swing;

/**
 * A component whose properties can be set by the UI as defaults or by the
 * application, see {@link WidgetUtils#setUIProperty}.
 */
public interface IUIPropertySupport {

    /**
     * Called by WidgetUtils.setUIProperty after the new value is stored.
     */
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue);

    public void revalidate();

    public void repaint();
}
