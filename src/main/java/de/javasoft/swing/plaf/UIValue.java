package de.javasoft.swing.plaf;

/**
 * Holds the value of a component property together with the information,
 * whether it was set by the UI (look and feel default) or by the application.
 * A value that was never set counts as set by the UI, so the UI may set it.
 */
public class UIValue<T> {

    private T       value;
    private boolean uiResource = true;

    public T get() {
        return value;
    }

    /**
     * This overwrites the marker too, so a UI set after an application set makes the value count
     * as UI-set again.
     */
    public void set(T value, boolean uiResource) {
        this.value = value;
        this.uiResource = uiResource;
    }

    /**
     * @return <code>true</code> if the value was set by the UI or never set.
     */
    public boolean isUIResource() {
        return uiResource;
    }
}
