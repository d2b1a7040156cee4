package org.pelsatia.dbtool2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.pelsatia.database.driver.ConnectionPoolManager;

/**
 * Ends the application, after the user confirmed it: from the Exit entry of the application
 * menu and when the main frame is closed. Open connection pools are closed first.
 */
public class ExitApplicationAction extends WindowAdapter implements ActionListener
{
	private static Logger logger = Logger.getLogger("org.pelsatia");

	private JFrame frame = null;

	public ExitApplicationAction(JFrame frame)
	{
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e)
	{
		exit();
	}

	@Override
	public void windowClosing(WindowEvent e)
	{
		exit();
	}

	/**
	 * Both the Exit menu entry and closing the frame come here. Any answer but Yes, including
	 * closing the dialog, leaves the application running.
	 */
	private void exit()
	{
		int answer = JOptionPane.showConfirmDialog(frame, "Do you really want to exit ?", "Please confirm...",
				JOptionPane.YES_NO_OPTION);
		if (answer != JOptionPane.YES_OPTION)
		{
			return;
		}

		ConnectionPoolManager conManager = ConnectionPoolManager.getInstance();
		for (String name : conManager.getDatabaseNames())
		{
			// Every pool is removed before the JVM stops, so its connections are closed rather
			// than dropped.
			conManager.removeConnectionPool(name, true);
		}
		logger.info("Exiting application.");
		frame.dispose();
		// Ends the JVM even if other non-daemon threads are still running.
		System.exit(0);
	}
}
