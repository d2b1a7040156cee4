package de.javasoft.swing.plaf.jytabbedpane;

import de.javasoft.swing.JYTabbedPane;
import de.javasoft.swing.SimpleDropDownButton;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * Implementations of this interface create the buttons of a {@link JYTabbedPane}.
 */
public interface IButtonFactory {
	
	/**
	 * Creates a forward scroll button for specified {@link JYTabbedPane} instance. 
	 * @param tabPane The tab pane instance
	 * @param action The action to attach to the button
	 * @return A forward scroll button
	 */
	public JButton createScrollForwardButton(JYTabbedPane tabPane, Action action);
	/**
	 * Creates a backward scroll button for specified {@link JYTabbedPane} instance. 
	 * @param tabPane The tab pane instance
	 * @param action The action to attach to the button
	 * @return A backward scroll button
	 */
	public JButton createScrollBackwardButton(JYTabbedPane tabPane, Action action);
	/**
	 * Creates the drop-down button for specified {@link JYTabbedPane} instance. 
	 * @param tabPane The tab pane instance
	 * @return A drop-down button
	 */
	public SimpleDropDownButton createPopupButton(JYTabbedPane tabPane);
	/**
	 * Creates a close button for the specified tab of a {@link JYTabbedPane} instance. 
	 * @param tabPane The tab pane instance
	 * @param tab The tab the button closes
	 * @param action The action to attach to the button
	 * @return A close button
	 */
	public JButton createCloseTabButton(JYTabbedPane tabPane, Tab tab, Action action);

}
