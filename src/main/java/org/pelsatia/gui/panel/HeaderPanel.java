/*
 * Shows a bold title above a description inside a GradientPanel, laid out in a single GridBag
 * column. Each setter updates both the stored field and the matching component. It then fires a
 * bound property change named "title" or "description", so listeners receive the old and new
 * values.
 */
package org.pelsatia.gui.panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextPane;

/**
 * Panel used to display in a nice way a title and description above a panel.
 */
public class HeaderPanel
	extends GradientPanel
{

	protected String title = "Title";
	protected String description = "Description goes here...";

	private JLabel lblTitle;
	private JTextPane txtDescription;

	public HeaderPanel()
	{
		super(Color.WHITE);
		initComponents();
	}

	/**
	 * The old value is read before the field is overwritten. Component.firePropertyChange sends
	 * nothing when the old and new values are equal and non-null.
	 */
	public void setTitle(String title)
	{
		var old = this.getTitle();
		this.lblTitle.setText(title);
		this.title = title;
		this.firePropertyChange("title", old, title);
	}

	/**
	 * Reads the field, not the label, so it returns "Title" until setTitle runs, even though the
	 * label starts out showing "Title...".
	 */
	public String getTitle()
	{
		return this.title;
	}

	public void setDescription(String description)
	{
		var old = this.getDescription();
		this.txtDescription.setText(description);
		this.description = description;
		this.firePropertyChange("description", old, description);
	}

	public String getDescription()
	{
		return this.description;
	}


	/**
	 * Row 0 holds the title with fixed insets and only horizontal fill. Row 1 holds the
	 * non-opaque, read-only description with both weights at 1.0, so it takes all the extra space
	 * and the panel's own painting shows behind it.
	 */
	private void initComponents() //GEN-BEGIN:initComponents
	{
		lblTitle = new JLabel();
		txtDescription = new JTextPane();

		this.setBackground(SystemColor.activeCaption);
		this.setBorder(BorderFactory.createEtchedBorder());
		this.setForeground(new Color(255, 255, 255));
		this.setOpaque(true);
		this.setLayout(new GridBagLayout());

		lblTitle.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblTitle.setText("Title...");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(10, 20, 5, 5);
		this.add(lblTitle, gridBagConstraints);

		txtDescription.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		txtDescription.setEditable(false);
		txtDescription.setText("Description");
		txtDescription.setDoubleBuffered(true);
		txtDescription.setOpaque(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		this.add(txtDescription, gridBagConstraints);

	} //GEN-END:initComponents

}
