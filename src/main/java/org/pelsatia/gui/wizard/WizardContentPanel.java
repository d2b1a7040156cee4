/*
 * Lays out one wizard page: the current step's component in the center, a banner with title and
 * description above an ordered list of step names on the left, and a status bar at the bottom
 * holding a step message and the Cancel, Previous, Next and Finish buttons. The buttons only fire
 * events to listeners registered through addActionListener; this panel keeps no step position of
 * its own. setStepNames must run before setDisplayedWizardPanel, because redrawing the step list
 * walks the stored names.
 */
package org.pelsatia.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * This panel describes the GUI of a wizard without making use of
 * any Wizard jidesoft component or alike. It helps you reuse the
 * GUI without creating some context of the code that could be incompatible
 * between projects
 */
@SuppressWarnings("serial")
public class WizardContentPanel extends JPanel {
	
	protected static final Logger logger = Logger.getLogger("org.pelsatia.gui.wizard");
	/**
	 * The step component now in the center, kept so it can be removed when another step is shown.
	 */
	private JComponent displayedComponent = null;
	/**
	 * Null until setStepNames is called; displayStepNames needs it set.
	 */
	private List<String> stepNames = null;

	/** Creates new form WizardContentPanel */
	public WizardContentPanel() {
		initComponents();
		
		// The banner's end color is white, so its gradient runs from the panel background to
		// white.
		bannerTitle.setStartColor(getBackground());
		// Gives Previous the same 75 by 23 size the other three buttons get in initComponents.
		btnPrevious.setPreferredSize(new Dimension(75, 23));
	}
	
	public void setDisplayedWizardPanel(WizardPanel panel) {
		// Without this removal the old component would stay a child of the container alongside the
		// new one.
		if (displayedComponent != null) {
			currentWizardPanel.remove(displayedComponent);
		}
		displayedComponent = panel.getComponent();
		currentWizardPanel.add(displayedComponent, BorderLayout.CENTER);
		// Re-applies the look and feel to the container and its children and lays them out again,
		// so the swapped component appears.
		SwingUtilities.updateComponentTreeUI(currentWizardPanel);
		
		// The step is matched by name, so every step whose name equals this one is shown in bold.
		displayStepNames(panel.getStepName());
		lblMessage.setText(panel.getStepMessage());
	}
	
	public void setWizardTitle(String title) {
		bannerTitle.setTitle(title);
	}

	public void setWizardDescription(String description) {
		bannerTitle.setSubtitle(description);
	}
	
	protected void displayStepNames(String selectedStep) {
		// Example: names A, B, C with B selected give
		// <html><ol><li>A</li><li><b>B</b></li><li>C</li></ol></html>, which the label renders as
		// a numbered list with B in bold.
		String html = "<html><ol>";
		
		for (String stepName : stepNames) {
			if (stepName.equals(selectedStep)) {
				html += "<li><b>" + stepName + "</b></li>";
			} else  {
				html += "<li>" + stepName + "</li>";
			}
		}
		
		html += "</ol></html>";
		
		lblStepNames.setText(html);
	}
	
	public void setStepNames(List<String> stepNames) {
		this.stepNames = stepNames;
		// Bolds the first name at once; an empty list makes get(0) throw, which Wizard avoids by
		// rejecting a wizard with no panels.
		displayStepNames(stepNames.get(0));
	}
	
	/**
	 * Adds a listener on all wizard command buttons
	 * @param listener The listener that will do the work for the wizard
	 */
	public void addActionListener(ActionListener listener) {
		// The same listener goes on all four buttons, so it must tell them apart by action
		// command; calling this twice with one listener makes each click reach it twice.
		btnCancel.addActionListener(listener);
		btnPrevious.addActionListener(listener);
		btnNext.addActionListener(listener);
		btnFinish.addActionListener(listener);
	}

	/**
	 * Removes the listener from the wizard command buttons
	 * @param listener The listener to remove from the callback list of the wizard commands buttons.
	 */
	public void removeActionListener(ActionListener listener) {
		btnCancel.removeActionListener(listener);
		btnPrevious.removeActionListener(listener);
		btnNext.removeActionListener(listener);
		btnFinish.removeActionListener(listener);
	}

// <editor-fold defaultstate="collapsed" desc=" Generated Code ">                          
    private void initComponents() {
        currentWizardPanel = new javax.swing.JPanel();
        statusBar = new org.jdesktop.swingx.JXStatusBar();
        lblMessage = new javax.swing.JLabel();
        pnlCommands = new javax.swing.JPanel();
        btnCancel = new javax.swing.JButton();
        btnPrevious = new javax.swing.JButton();
        btnNext = new javax.swing.JButton();
        btnFinish = new javax.swing.JButton();
        pnlInformations = new javax.swing.JPanel();
        bannerTitle = new com.jidesoft.dialog.BannerPanel();
        lblStepNames = new javax.swing.JLabel();

        // Preferred size of the whole page, which pack on the enclosing dialog uses to size the
        // window.
        setPreferredSize(new java.awt.Dimension(800, 350));
        setLayout(new java.awt.BorderLayout());

        currentWizardPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        currentWizardPanel.setMinimumSize(new java.awt.Dimension(400, 300));
        currentWizardPanel.setPreferredSize(new java.awt.Dimension(400, 300));
        currentWizardPanel.setLayout(new java.awt.BorderLayout());
        add(currentWizardPanel, java.awt.BorderLayout.CENTER);

        statusBar.setToolTipText("This staus bar show useful messages during the wizard process...");
        statusBar.setDoubleBuffered(true);
        statusBar.setFocusable(false);
        statusBar.setResizeHandleEnabled(true);
        statusBar.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 15, 0));

        lblMessage.setText("Message goes here !");
        lblMessage.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        statusBar.add(lblMessage);

        pnlCommands.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Non-opaque so the status bar's background shows behind the buttons.
        pnlCommands.setOpaque(false);
        pnlCommands.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        btnCancel.setText("Cancel");
        btnCancel.setPreferredSize(new java.awt.Dimension(75, 23));
        pnlCommands.add(btnCancel);

        btnPrevious.setText("Previous");
        pnlCommands.add(btnPrevious);

        btnNext.setText("Next");
        btnNext.setPreferredSize(new java.awt.Dimension(75, 23));
        pnlCommands.add(btnNext);

        btnFinish.setText("Finish");
        btnFinish.setPreferredSize(new java.awt.Dimension(75, 23));
        pnlCommands.add(btnFinish);

        statusBar.add(pnlCommands);

        add(statusBar, java.awt.BorderLayout.SOUTH);

        pnlInformations.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        pnlInformations.setLayout(new java.awt.GridBagLayout());

        bannerTitle.setEndColor(java.awt.Color.white);
        bannerTitle.setSubtitle("The description of the wizard goes here.");
        bannerTitle.setTitle("Wizard title");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        pnlInformations.add(bannerTitle, gridBagConstraints);

        lblStepNames.setBackground(new java.awt.Color(255, 255, 255));
        // Placeholder text only; setStepNames replaces it with the real list.
        lblStepNames.setText("<html>\n<ol>\n<li>Step</li>\n<li><b>Selected step</li>\n<li>last step</li>\n</ol>\n</html>");
        lblStepNames.setOpaque(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        // Only the step list has vertical weight, so it takes any extra height while the banner
        // above keeps its preferred height.
        gridBagConstraints.weighty = 1.0;
        pnlInformations.add(lblStepNames, gridBagConstraints);

        add(pnlInformations, java.awt.BorderLayout.WEST);

    }                        
// </editor-fold>
    
    
    // Variables declaration - do not modify                     
    private com.jidesoft.dialog.BannerPanel bannerTitle;
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnFinish;
    private javax.swing.JButton btnNext;
    private javax.swing.JButton btnPrevious;
    private javax.swing.JPanel currentWizardPanel;
    private javax.swing.JLabel lblMessage;
    private javax.swing.JLabel lblStepNames;
    private javax.swing.JPanel pnlCommands;
    private javax.swing.JPanel pnlInformations;
    private org.jdesktop.swingx.JXStatusBar statusBar;
    // End of variables declaration                   
    
}
