/*
 * Swing panel that spreads the application settings over seven tabs and copies them between those
 * tabs and the shared DbToolConfiguration instance. showApplicationSetup pulls each configuration
 * section into its tab. applyApplicationSetup goes the other way: it pushes each tab's values into
 * the configuration and the connection setup manager, applies the log pattern and level at once,
 * then saves. Apply runs the apply step, Import runs the import action and then refills the tabs,
 * Export runs the export action, and Close hides and disposes the enclosing window.
 */
package org.pelsatia.dbtool2.config;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.xml.bind.JAXBException;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.pelsatia.dbtool2.PelsatiaDbToolApp;
import org.pelsatia.dbtool2.sqlcache.CacheConfigPanel;
import org.pelsatia.dbtool2.sqleditor.SQLEditorConfigPanel;
import org.pelsatia.dbtool2.sqlresult.SQLResultConfigPanel;
import org.pelsatia.gui.laf.LAFConfigPanel;
import org.pelsatia.gui.log.LogConfigPanel;
import org.pelsatia.gui.log.LogConfiguration;
import org.pelsatia.gui.log.SwingAppenderPanel;
import org.jdesktop.swingx.JXPanel;

public class ConfigurationPanel extends JPanel {

	private final static Logger logger = Logger.getLogger("org.pelsatia.dbtool2.config");

	private JButton btnApply;
	private JButton btnClose;
	private JButton btnExport;
	private JButton btnImport;
	private CacheConfigPanel cacheConfigPanel;
	private ConnectionSetupPanel connectionSetupPanel;
	private LAFConfigPanel lafConfigPanel;
	private LogConfigPanel logConfigPanel;
	private MiscaleanousConfigPanel miscaleanousConfigPanel;
	private JXPanel pnlCommands;
	private SQLEditorConfigPanel sqlEditorConfigPanel;
	private SQLResultConfigPanel sqlResultconfigPanel;
	private JTabbedPane tabConfiguration;
	
	/**
	 * Default constructor
	 */
	public ConfigurationPanel() {
		super();
		// The child panels and buttons must exist before the listeners below are attached to
		// btnExport and btnImport. The constructor does not fill the tabs; showApplicationSetup
		// does that.
		initComponents();
		btnExport.addActionListener(new ExportPreferencesAction(this));
		final ImportPreferencesAction importAction = new ImportPreferencesAction(this);
		// The import replaces the configuration instance, so the tabs are filled again from it.
		btnImport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Import runs first so the refresh reads the configuration the import just set.
				importAction.actionPerformed(evt);
				showApplicationSetup();
			}
		});
	}

	/**
	 * Show the application setup within this panel.
	 */
	public void showApplicationSetup() {
		// Each line fetches DbToolConfiguration.getInstance() again, so the tabs show whatever
		// instance is current at call time.
		this.sqlEditorConfigPanel.showSQLEditorConfig(DbToolConfiguration.getInstance().getSqlEditorConfig());
		this.sqlResultconfigPanel.showSqlResultConfig(DbToolConfiguration.getInstance().getSqlResultConfig());
		this.connectionSetupPanel.showConnectionSetups();
		this.cacheConfigPanel.showCacheConfiguration(DbToolConfiguration.getInstance().getSqlCacheConfiguration());
		this.logConfigPanel.showLogConfiguration(DbToolConfiguration.getInstance().getLogConfiguration());
		this.lafConfigPanel.showLAFConfiguration(DbToolConfiguration.getInstance().getLafConfiguration());
		this.miscaleanousConfigPanel.showMiscaleanousConfig(DbToolConfiguration.getInstance().getMiscaleanousConfig());		
	}
	
	/**
	 * Save panel data into the configuration and apply it.
	 */
	public void applyApplicationSetup() {
		// Sections are written into the configuration in memory before save, so a failed save
		// still leaves them applied for this session.
		DbToolConfiguration config = DbToolConfiguration.getInstance();
		// The manager singleton takes the edited list first and is then stored in the
		// configuration, so both hold the same list.
		ConnectionSetupManager.getInstance().setConnectionSetupList(this.connectionSetupPanel.getConnectionSetupList());
		config.setConnectionSetupManager(ConnectionSetupManager.getInstance());
		config.setSqlEditorConfig(this.sqlEditorConfigPanel.getSQLEditorConfig());
		config.setSqlResultConfig(this.sqlResultconfigPanel.getSqlResultConfig());
		// This must run before LogConfiguration.getInstance() is read below, because the stored
		// configuration, the pattern and the level all come from it.
		this.logConfigPanel.applyLogConfiguration();
		config.setLogConfiguration(LogConfiguration.getInstance());
		
		// This cast requires the log view component to be a SwingAppenderPanel whose appender
		// layout is a PatternLayout.
		SwingAppenderPanel panel = (SwingAppenderPanel) PelsatiaDbToolApp.getLogView().getComponent();
		// apply log layout pattern on the fly.
		PatternLayout pl = (PatternLayout) panel.getSwingAppender().getLayout();
		pl.setConversionPattern(LogConfiguration.getInstance().getLogPattern());
		
		config.setLafConfiguration(this.lafConfigPanel.getLAFConfiguration());
		config.setSqlCacheConfiguration(this.cacheConfigPanel.getCacheConfiguration());
		
		config.setMiscaleanousConfig(miscaleanousConfigPanel.getMiscaleanousConfig());

		// apply the log level on the fly and store the configuration in its file.
		Logger.getLogger("org.pelsatia").setLevel(LogConfiguration.getInstance().getLogLevel());
		// On a JAXBException the error is logged and shown in a dialog; it is not rethrown, so the
		// caller cannot tell the save failed.
		try {
			config.save();
		} catch (JAXBException je) {
			logger.error("Cannot save the configuration.", je);
			JOptionPane.showMessageDialog(this, 
				"Cannot save configuration.\nSee logs for details...", 
				"Ohoh...", 
				JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		tabConfiguration = new JTabbedPane();
		sqlEditorConfigPanel = new SQLEditorConfigPanel();
		sqlResultconfigPanel = new SQLResultConfigPanel();
		connectionSetupPanel = new ConnectionSetupPanel();
		cacheConfigPanel = new CacheConfigPanel();
		logConfigPanel = new LogConfigPanel();
		lafConfigPanel = new LAFConfigPanel();
		miscaleanousConfigPanel = new MiscaleanousConfigPanel();
		pnlCommands = new JXPanel();
		btnImport = new JButton();
		btnExport = new JButton();
		btnApply = new JButton();
		btnClose = new JButton();

		// Minimum and preferred size are both 450 by 450, so the panel starts square.
		setMinimumSize(new Dimension(450, 450));
		setPreferredSize(new Dimension(450, 450));
		setLayout(new GridBagLayout());

		tabConfiguration.addTab("SQL editor", sqlEditorConfigPanel);
		tabConfiguration.addTab("Result display", sqlResultconfigPanel);
		tabConfiguration.addTab("Connections", connectionSetupPanel);
		tabConfiguration.addTab("History", cacheConfigPanel);
		tabConfiguration.addTab("Logging", logConfigPanel);
		tabConfiguration.addTab("Look and Feel", lafConfigPanel);
		tabConfiguration.addTab("Miscaleanous", miscaleanousConfigPanel);
		// Row 0 holds the tabs; fill BOTH with weight 1 in both directions gives them all extra
		// space.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		add(tabConfiguration, gridBagConstraints);

		// The command bar keeps its buttons right-aligned; each button has a preferred size of 75
		// by 23.
		pnlCommands.setLayout(new FlowLayout(FlowLayout.RIGHT));

		btnImport.setText("Import");
		btnImport.setPreferredSize(new Dimension(75, 23));
		pnlCommands.add(btnImport);

		btnExport.setText("Export");
		btnExport.setPreferredSize(new Dimension(75, 23));
		pnlCommands.add(btnExport);

		btnApply.setText("Apply");
		btnApply.setPreferredSize(new Dimension(75, 23));
		btnApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnApplyActionPerformed(evt);
			}
		});
		pnlCommands.add(btnApply);

		btnClose.setText("Close");
		btnClose.setPreferredSize(new Dimension(75, 23));
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnCloseActionPerformed(evt);
			}
		});
		pnlCommands.add(btnClose);

		// Row 1 holds the command bar; with weighty left at 0 it keeps its preferred height and
		// only stretches sideways.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		add(pnlCommands, gridBagConstraints);
	}
	
	private void btnApplyActionPerformed(ActionEvent evt) {
		this.applyApplicationSetup();
	}
	
	private void btnCloseActionPerformed(ActionEvent evt) {
		// The ancestor is null when the panel is not inside a window, and then Close does nothing.
		Window win = SwingUtilities.getWindowAncestor(this);
		if (win != null) {
			win.setVisible(false);
			win.dispose();
		}
	}

}
