package org.pelsatia.gui.wizard;

import javax.swing.JComponent;

/**
 * This interface describes all methods a Wizard component must implement
 * in order to be associated to an instance of the Wizard class.
 *
 */
public interface WizardPanelDescriptor {
    
    /**
     * Returns the JPanel that is used to display 
     * this wizard step
     * 
     * @return the JPanel that is used to display
     * this wizard step.
     */
    public JComponent getComponent();
    
    /**
     * Returns the name of this wizard step. This value will
     * be used to displat in the contents panel of the wizard.
     * @return The name of this wizard step.
     */
    public String getStepName();
    
    /**
     * Returns a comment that will be display to help user use this wizard 
     * panel. This is usually displayed in a status bar of a parent component.
     * @return a comment that will be used to help user use this wizard step
     */
    public String getStepMessage();
    
    /**
     * Returns whether the current panel is in a valid state so the user can freely move to another wizard step.
     * If the current state is not valid, user cannot switch to another step.
     * @return true if the current state of the panel is valid, false otherwise.
     */
    public boolean isValid();
    
    /**
     * Read user preferences in order to put them in the GUI.
     * You always call this method before you display a panel to the user,
     * either because he could have changed it and want to come back to the page
     * or simply because it is the first time the panel is displayed.
     */
    public void readSettings();
    
    /**
     * Write user settings to the validation objects. You always call this method
     * whenever you leave the current panel, usually when clicking on the next
     * button of the wizard. Values and settings must be validated for this to work
     * out properly.
     * If settings are incorrect, this method should display appropriate message for
     * the user and avoid calling this method while the problem is not solved.
     */
    public void writeSettings();
}
