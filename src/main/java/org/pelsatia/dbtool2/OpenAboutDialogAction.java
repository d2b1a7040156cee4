/*
 * Shows an information dialog over the frame given to the constructor, with the library version
 * and the lowest configuration version, both read from PelsatiaVersion constants.
 */
package org.pelsatia.dbtool2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.pelsatia.PelsatiaVersion;

/**
 * Shows the About dialog: the application's name and version.
 */
public class OpenAboutDialogAction implements ActionListener
{
	private JFrame frame = null;

	public OpenAboutDialogAction(JFrame frame)
	{
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e)
	{
		// The frame may be null; JOptionPane then centres the dialog on a default frame.
		JOptionPane.showMessageDialog(frame,
				"Pelsatia Db Tool\nVersion " + PelsatiaVersion.PELSATIA_LIB_VERSION
						+ "\nConfiguration version " + PelsatiaVersion.CONFIG_VERSION_MIN + " or later",
				"About...", JOptionPane.INFORMATION_MESSAGE);
	}
}
