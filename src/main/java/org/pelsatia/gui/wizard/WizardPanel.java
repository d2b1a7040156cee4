package org.pelsatia.gui.wizard;

import javax.swing.JComponent;

/**
 * This abstract class is used to simply implements the WizardPanelDescriptor
 * interface without extending the JComponent class.
 *
 */
public abstract class WizardPanel implements WizardPanelDescriptor {
	/**
	 * Subclasses supply only the component and getStepName. Every step is valid by default, shows
	 * no message and reads or writes nothing.
	 */
	protected JComponent component = null;
	
	public WizardPanel(JComponent component) {
		this.component = component;
	}
	
	@Override
	public JComponent getComponent() {
		return component;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public String getStepMessage() {
		return "";
	}

	@Override
	public void readSettings() {
		return;
	}

	@Override
	public void writeSettings() {
		return;
	}
	
}
