/*
 * Lets the user edit the three zebra settings of a table and converts between them and a
 * ZebraConfig. showZebraConfig copies a config into the check box, the color button and the
 * spinner. getZebraConfig builds a fresh config from those components, so the panel holds no
 * config object of its own. The color is kept only as the button's background, which a color
 * chooser replaces when the button is clicked.
 */
package org.pelsatia.gui.table;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Panel to edit the zebra settings of a table: enabled, stripe color and number of rows per
 * stripe.
 * @see ZebraConfig
 */
public class ZebraConfigPanel extends JPanel
{
	private static final long serialVersionUID = 2262850931451318541L;

	private JCheckBox chkZebraEnabled;
	private JLabel lblZebraColor;
	private JButton btnZebraColor;
	private JLabel lblZebraRowCount;
	private JSpinner spinZebraRowCount;

	/** Creates new form ZebraConfigPanel */
	public ZebraConfigPanel()
	{
		initComponents();
	}

	/**
	 * updates the panel with values from a config object
	 */
	public void showZebraConfig(ZebraConfig config)
	{
		// Expects a non-null config; the color shown is whatever the button background is set to
		// here.
		chkZebraEnabled.setSelected(config.getZebraEnabled());
		btnZebraColor.setBackground(config.getZebraColor());
		spinZebraRowCount.setValue(config.getZebraRowCount());
	}

	/**
	 * Builds a new config object from the panel values.
	 */
	public ZebraConfig getZebraConfig()
	{
		// A new object on each call, so later edits in the panel do not reach a config returned
		// earlier.
		ZebraConfig config = new ZebraConfig();
		config.setZebraEnabled(Boolean.valueOf(chkZebraEnabled.isSelected()));
		config.setZebraColor(btnZebraColor.getBackground());
		// The spinner's number model holds Integer values, so the cast matches what the spinner
		// returns.
		config.setZebraRowCount((Integer) spinZebraRowCount.getValue());
		return config;
	}

	private void initComponents()
	{
		chkZebraEnabled = new JCheckBox();
		lblZebraColor = new JLabel();
		btnZebraColor = new JButton();
		lblZebraRowCount = new JLabel();
		// Starts at 1 and steps by 1, bounded to 1..100 for values the user steps or types.
		spinZebraRowCount = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));

		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createTitledBorder("Zebra"));

		chkZebraEnabled.setText("Zebra enabled");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		add(chkZebraEnabled, gridBagConstraints);

		lblZebraColor.setText("Zebra color:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 0, 0, 5);
		add(lblZebraColor, gridBagConstraints);

		// The button background holds the chosen color.
		btnZebraColor.setPreferredSize(new Dimension(75, 23));
		btnZebraColor.setToolTipText("Click to choose the zebra color");
		btnZebraColor.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				btnZebraColorActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		add(btnZebraColor, gridBagConstraints);

		lblZebraRowCount.setText("Rows per stripe:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new Insets(5, 0, 0, 5);
		add(lblZebraRowCount, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		add(spinZebraRowCount, gridBagConstraints);
	}

	/**
	 * Opens a modal chooser starting from the button's current color; the chosen color becomes the
	 * background that getZebraConfig reads.
	 */
	private void btnZebraColorActionPerformed(ActionEvent evt)
	{
		// Cancelling the chooser keeps the current color.
		Color newColor = JColorChooser.showDialog(this, "Choose the zebra color", btnZebraColor.getBackground());
		if (newColor != null)
		{
			btnZebraColor.setBackground(newColor);
		}
	}
}
