/*
 * Lets the user pick a Swing look-and-feel class name and an optional theme name, and try the
 * choice at runtime. showLAFConfiguration loads a LAFConfiguration into the two combo boxes, and
 * getLAFConfiguration builds a fresh one from their selections. The two auto-detect links use
 * ClassFinder on a background thread to scan for subclasses of LookAndFeel or PlasticTheme, then
 * refill the matching combo on the event dispatch thread. The Test button installs the selected
 * class through UIManager and refreshes every open window. The theme box is enabled only when the
 * chosen class name contains "jgoodies.looks".
 */
package org.pelsatia.gui.laf;

import com.jgoodies.looks.plastic.PlasticTheme;
import com.jidesoft.dialog.BannerPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.pelsatia.util.ClassFinder;
import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.JXHyperlink;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.error.ErrorInfo;

public class LAFConfigPanel extends JPanel
{

	private BannerPanel bannerTitle;
	private JButton btnTest;
	/**
	 * Holds fully qualified class names as Strings; the casts in this class rely on that.
	 */
	private JComboBox cmbLAFClassName;
	/**
	 * Editable, so a typed theme name comes back from getSelectedItem as a String.
	 */
	private JComboBox cmbThemeName;
	private JXHyperlink hyperAutoDetect;
	private JXHyperlink hyperAutoDetectThemes;
	private JLabel lblLAFClassName;
	private JLabel lblThemeName;
	private JXPanel pnlCommands;

	/** Creates new form LAFConfigPanel */
	public LAFConfigPanel()
	{
		initComponents();
	}

	/**
	 * Matches the configuration's class name and theme name against the box entries with equals. A
	 * name not yet listed is appended and then selected, so a saved value shows even before any
	 * auto-detect has run.
	 */
	public void showLAFConfiguration(LAFConfiguration cfg)
	{
		// select laf class name into the cmbLAFClassName
		ComboBoxModel model = cmbLAFClassName.getModel();
		boolean found = false;
		// Any selection change made here fires cmbLAFClassNameItemStateChanged, which updates
		// whether the theme box is enabled.
		for (int cpt = 0; cpt < model.getSize(); cpt++)
		{
			if (((String) model.getElementAt(cpt)).equals(cfg.getLafClassName()))
			{
				cmbLAFClassName.setSelectedIndex(cpt);
				found = true;
				break;
			}
		}

		if (found == false)
		{
			// no entry was found : we need to add it to the list.
			cmbLAFClassName.addItem(cfg.getLafClassName());
			cmbLAFClassName.setSelectedItem(cfg.getLafClassName());
		}

		// select theme name into the cmbThemeName
		model = cmbThemeName.getModel();
		// The theme is matched and added the same way, even while the theme box is disabled.
		found = false;
		for (int cpt = 0; cpt < model.getSize(); cpt++)
		{
			if (((String) model.getElementAt(cpt)).equals(cfg.getLafThemeName()))
			{
				cmbThemeName.setSelectedIndex(cpt);
				found = true;
				break;
			}
		}

		if (found == false)
		{
			// no entry was found : we need to add it to the list.
			cmbThemeName.addItem(cfg.getLafThemeName());
			cmbThemeName.setSelectedItem(cfg.getLafThemeName());
		}
	}

	/**
	 * Returns a new configuration on each call, filled directly from the two current selections.
	 * The theme name is read even when its box is disabled, and either field is null when its box
	 * has no selection.
	 */
	public LAFConfiguration getLAFConfiguration()
	{
		LAFConfiguration cfg = new LAFConfiguration();
		cfg.lafClassName = (String) cmbLAFClassName.getSelectedItem();
		cfg.lafThemeName = (String) cmbThemeName.getSelectedItem();

		return cfg;
	}

	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents()
	{

		bannerTitle = new BannerPanel();
		lblLAFClassName = new JLabel();
		cmbLAFClassName = new JComboBox();
		hyperAutoDetect = new JXHyperlink();
		lblThemeName = new JLabel();
		cmbThemeName = new JComboBox();
		pnlCommands = new JXPanel();
		btnTest = new JButton();
		hyperAutoDetectThemes = new JXHyperlink();

		// Rows from top to bottom: banner (0), class name (1), detect link (2), theme name (3),
		// theme detect link (4), command bar (5).
		setLayout(new GridBagLayout());

		bannerTitle.setBorder(BorderFactory.createEtchedBorder());
		// The banner fades from white to the panel's own background.
		bannerTitle.setEndColor(getBackground());
		bannerTitle.setMinimumSize(new Dimension(220, 100));
		bannerTitle.setPreferredSize(new Dimension(220, 100));
		bannerTitle.setStartColor(Color.white);
		bannerTitle.setSubtitle("You an autodetect the look and feel if present in the classpath. You can also setup some theme (if supported) associated to your look and feel. It is recommendd to restart to apply your changes but you can try to apply at runtime.");
		bannerTitle.setTitle("Look And Feel configuration");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 0, 5, 0);
		add(bannerTitle, gridBagConstraints);

		lblLAFClassName.setText("LaF class name:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		add(lblLAFClassName, gridBagConstraints);

		cmbLAFClassName.addItemListener(new ItemListener()
		{

			@Override
			public void itemStateChanged(ItemEvent evt)
			{
				cmbLAFClassNameItemStateChanged(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		add(cmbLAFClassName, gridBagConstraints);

		hyperAutoDetect.setText("Auto detect Look and Feels !");
		hyperAutoDetect.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent evt)
			{
				hyperAutoDetectActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.insets = new Insets(5, 0, 5, 0);
		add(hyperAutoDetect, gridBagConstraints);

		lblThemeName.setText("Theme name:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		add(lblThemeName, gridBagConstraints);

		cmbThemeName.setEditable(true);
		// Starts disabled; the item listener on the class name box turns it on for a class name
		// containing "jgoodies.looks".
		cmbThemeName.setEnabled(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		add(cmbThemeName, gridBagConstraints);

		pnlCommands.setLayout(new FlowLayout(FlowLayout.RIGHT));

		btnTest.setText("Test");
		btnTest.setPreferredSize(new Dimension(75, 23));
		btnTest.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent evt)
			{
				btnTestActionPerformed(evt);
			}
		});
		pnlCommands.add(btnTest);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		// Only row 5 has vertical weight, so extra height goes there, and SOUTH pins the Test
		// button to the bottom.
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		add(pnlCommands, gridBagConstraints);

		hyperAutoDetectThemes.setText("Auto detect themes !");
		hyperAutoDetectThemes.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent evt)
			{
				hyperAutoDetectThemesActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.insets = new Insets(5, 0, 5, 0);
		add(hyperAutoDetectThemes, gridBagConstraints);

	}

	/**
	 * Refills the class name box with every LookAndFeel subclass the scan finds.
	 */
	private void hyperAutoDetectActionPerformed(ActionEvent evt)
	{

		// The scan runs on its own thread so the click returns at once. Every control is disabled
		// meanwhile, so no second scan or test can start. The controls are changed on the event
		// dispatch thread, before and after the scan.
		Runnable runFind = new Runnable()
		{

			public void run()
			{
				// Saved so the link's label can be restored after the scan.
				String oldText = hyperAutoDetect.getText();
				SwingUtilities.invokeLater(() -> {
					hyperAutoDetect.setText("Please wait...");

					cmbLAFClassName.setEnabled(false);
					cmbThemeName.setEnabled(false);
					btnTest.setEnabled(false);
					hyperAutoDetectThemes.setEnabled(false);
					hyperAutoDetect.setEnabled(false);

					// Cleared before the scan, so afterwards the box lists only the new results.
					cmbLAFClassName.removeAllItems();
				});
				ClassFinder cf = new ClassFinder();
				// This blocking scan runs off the event dispatch thread. Its result goes to the
				// second invokeLater, which runs after the first because both are queued on the
				// same thread in order.
				Vector<Class<?>> lafList = cf.findSubclasses(LookAndFeel.class.getName());
				SwingUtilities.invokeLater(() -> {
					for (Class<?> lafClass : lafList)
					{
						cmbLAFClassName.addItem(lafClass.getName());
					}

					hyperAutoDetect.setText(oldText);

					// Re-enables the same five controls, the theme box included.
					cmbLAFClassName.setEnabled(true);
					cmbThemeName.setEnabled(true);
					btnTest.setEnabled(true);
					hyperAutoDetectThemes.setEnabled(true);
					hyperAutoDetect.setEnabled(true);
				});
			}
		};

		// A new thread is started per click, and it ends once the second update is queued.
		Thread threadFind = new Thread(runFind);
		threadFind.start();

	}

	/**
	 * Applies the selected class as the global look and feel, then redraws every window so the
	 * change shows at once.
	 */
	private void btnTestActionPerformed(ActionEvent evt)
	{

		try
		{
			// A class that cannot be found or created, or is unsupported on this platform, throws.
			// The loop then never runs and the catch shows the error in a dialog instead of
			// letting it escape.
			UIManager.setLookAndFeel( (String) cmbLAFClassName.getSelectedItem());
			// getWindows is the static Window method, so this covers every window of the
			// application, not only frames.
			Window[] windows = JFrame.getWindows();

			for (Window window : windows)
			{
				SwingUtilities.updateComponentTreeUI(window);
			}

		}
		catch (Exception ex)
		{
			JXErrorPane errorPane = new JXErrorPane();
			errorPane.setErrorInfo(new ErrorInfo("Error while applying new look and feel"
					,"Cannot apply new look and feel", null, "SEVERE", ex, Level.SEVERE, null));
			JXErrorPane.showDialog(this, errorPane);
		}

	}

	/**
	 * Only SELECTED events act; the paired DESELECTED event for the old item is ignored. For
	 * example, "com.jgoodies.looks.plastic.PlasticXPLookAndFeel" lower-cases to a name containing
	 * "jgoodies.looks" and enables the theme box, while "javax.swing.plaf.metal.MetalLookAndFeel"
	 * disables it.
	 */
	private void cmbLAFClassNameItemStateChanged(ItemEvent evt)
	{

		if (evt.getStateChange() == ItemEvent.SELECTED)
		{
			String lafName = (String) evt.getItem();
			cmbThemeName.setEnabled(lafName.toLowerCase().contains("jgoodies.looks"));
		}
	}

	/**
	 * Works like hyperAutoDetectActionPerformed, but clears the theme box and refills it with the
	 * names of PlasticTheme subclasses.
	 */
	private void hyperAutoDetectThemesActionPerformed(ActionEvent evt)
	{
		Runnable runFind = new Runnable()
		{

			public void run()
			{
				String oldText = hyperAutoDetectThemes.getText();
				SwingUtilities.invokeLater(() -> {
					hyperAutoDetectThemes.setText("Please wait...");

					cmbLAFClassName.setEnabled(false);
					cmbThemeName.setEnabled(false);
					btnTest.setEnabled(false);
					hyperAutoDetectThemes.setEnabled(false);
					hyperAutoDetect.setEnabled(false);

					cmbThemeName.removeAllItems();
				});
				ClassFinder cf = new ClassFinder();
				// Each theme class found goes in by its name as a String, which is what the theme
				// box and getLAFConfiguration expect.
				Vector<Class<?>> lafList = cf.findSubclasses(PlasticTheme.class.getName());
				SwingUtilities.invokeLater(() -> {
					for (Class<?> lafClass : lafList)
					{
						cmbThemeName.addItem(lafClass.getName());
					}

					hyperAutoDetectThemes.setText(oldText);

					cmbLAFClassName.setEnabled(true);
					cmbThemeName.setEnabled(true);
					btnTest.setEnabled(true);
					hyperAutoDetectThemes.setEnabled(true);
					hyperAutoDetect.setEnabled(true);
				});

			}
		};

		Thread threadFind = new Thread(runFind);
		threadFind.start();

	}
}
