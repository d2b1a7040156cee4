/*
 * Shows a series of step panels one at a time inside a modal dialog. Button commands from the
 * content panel arrive in actionPerformed, which moves currentStep forward or back. Each move
 * calls writeSettings on the panel being left and readSettings on the one being shown, and next
 * and finish first require the current panel's isValid to be true. The content panel and dialog
 * are built on first use and then reused, and start blocks until the dialog closes, after which
 * getValue reports WIZARD_FINISH or WIZARD_CANCEL.
 */
package org.pelsatia.gui.wizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;

import org.apache.log4j.Logger;

/**
 * The Wizard class is the main class of this library. You attach several
 * WizardPanel in a list and displays the resulting wizard with the title and
 * description you setup. You can start the wizard and then you can get whether
 * the wizard was canceled or finished. You can then get the values output by
 * the wizard pages.
 *
 */
public class Wizard implements ActionListener{

	protected static final Logger logger = Logger.getLogger("org.pelsatia.gui.wizard");
	private List<WizardPanel> panels = new ArrayList<WizardPanel>();
	private int currentStep = 0;
	private String title = "Wizard";
	private String description = "This wizard is here to help you do things the simplest way!";
	private WizardContentPanel wizardContentPanel = null;
	private JDialog wizardDialog = null;
	public static final int WIZARD_CANCEL = -1;
	public static final int WIZARD_FINISH = -2;
	/**
	 * Starts as WIZARD_CANCEL, so closing the dialog with the window's close box, which bypasses
	 * cancel, still reports a cancel.
	 */
	private int value = WIZARD_CANCEL;

	/**
	 * Copies the array into the list, so later changes to the caller's array add or remove no
	 * steps; a null or empty array is rejected because step 0 is indexed without a check.
	 */
	public Wizard(WizardPanel[] panels, String title, String description) {
		if (panels == null || panels.length == 0) {
			throw new IllegalArgumentException("Cannot build a wizard with no panel!");
		}

		for (WizardPanel wp : panels) {
			this.panels.add(wp);
		}

		this.title = title;
		this.description = description;
	}

	/**
	 * Called by all buttons of the GUI control panel to execute
	 * the associated command.
	 * 
	 * @param evt The event that needs to be handled
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		// A JButton with no explicit action command reports its text, so lowercasing turns labels
		// such as Next into the keys below; any other command is ignored.
		final String actionCmd = evt.getActionCommand().toLowerCase();
		if ("next".equals(actionCmd)) {
			goToNextStep();
		} else if ("previous".equals(actionCmd)) {
			goToPreviousStep();
		} else if ("cancel".equals(actionCmd)) {
			cancel();
		} else if ("finish".equals(actionCmd)) {
			finish();
		}
	}

	protected WizardContentPanel getWizardContentPanel() {
		if (wizardContentPanel == null) {
			wizardContentPanel = new WizardContentPanel();
			// Title and description are read only here, when the panel is first built.
			wizardContentPanel.setWizardTitle(title);
			wizardContentPanel.setWizardDescription(description);

			final List<String> stepNames = new ArrayList<String>();
			for (WizardPanel wp : panels) {
				stepNames.add(wp.getStepName());
			}
			// Must come before setDisplayedWizardPanel, which redraws the step list and needs the
			// names already set.
			wizardContentPanel.setStepNames(stepNames);

			wizardContentPanel.addActionListener(this);
			wizardContentPanel.setDisplayedWizardPanel(panels.get(currentStep));
			panels.get(currentStep).readSettings();
		}

		return wizardContentPanel;
	}

	public JDialog getWizardDialog() {
		if (wizardDialog == null) {
			wizardDialog = new JDialog();
			wizardDialog.setTitle(title);
			// Modal, so the setVisible(true) call in start does not return until cancel or finish
			// hides the dialog.
			wizardDialog.setModal(true);
			wizardDialog.getContentPane().add(getWizardContentPanel());
			wizardDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			wizardDialog.pack();
		}
		return wizardDialog;
	}

	protected void cancel() {
		value = WIZARD_CANCEL;
		getWizardDialog().setVisible(false);
		getWizardDialog().dispose();
	}

	protected void finish() {
		final WizardPanel currentPanel = panels.get(currentStep);
		// Only the panel on screen is checked before its settings are written and the result is
		// set.
		if (!currentPanel.isValid()) {
			logger.warn("Cannot FINISH the wizard, since current panel is not valid!");
			return;
		}

		currentPanel.writeSettings();
		value = WIZARD_FINISH;
		getWizardDialog().setVisible(false);
		getWizardDialog().dispose();
	}

	protected void goToNextStep() {
		// With three panels the steps run 0 to 2; at step 2 the test 2 < 2 fails and only a
		// warning is logged.
		if (currentStep < panels.size() - 1) {
			WizardPanel currentPanel = panels.get(currentStep);
			if (!currentPanel.isValid()) {
				logger.warn("Cannot continue the wizard to the next step, since current panel is not valid!");
				return;
			}

			currentPanel.writeSettings();

			currentStep++;
			currentPanel = panels.get(currentStep);
			getWizardContentPanel().setDisplayedWizardPanel(currentPanel);
			currentPanel.readSettings();
		} else {
			logger.warn("Cannot go to next step since we are already at the last one.");
		}
	}

	protected void goToPreviousStep() {
		if (currentStep > 0) {
			WizardPanel currentPanel = panels.get(currentStep);
			// Going back writes the current settings without checking isValid, so a step that is
			// not valid can still be left this way.
			currentPanel.writeSettings();
			currentStep--;
			currentPanel = panels.get(currentStep);
			getWizardContentPanel().setDisplayedWizardPanel(currentPanel);
			currentPanel.readSettings();
		} else {
			logger.warn("Cannot go to previous step since we are already at the first one.");
		}
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public int getValue() {
		return value;
	}

	public void start() {
		getWizardDialog().setVisible(true);
	}
}
