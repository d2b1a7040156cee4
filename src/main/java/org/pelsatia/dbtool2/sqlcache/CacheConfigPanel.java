/*
 * Shows an SQL history cache configuration in three controls and reads the controls back into a
 * configuration object. showCacheConfiguration copies the enabled flag, the query limit and the
 * on-disk flag into the widgets. getCacheConfiguration builds a fresh SQLCacheConfiguration from
 * the widgets' current state, so the caller gets a new object and the one passed in earlier is
 * left unchanged. The constructor builds the widgets once through initComponents, so they exist
 * before either method runs.
 */
package org.pelsatia.dbtool2.sqlcache;

import com.jidesoft.dialog.BannerPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Panel for setting up the SQL query history cache.
 * @see SQLCacheConfiguration
 */
public class CacheConfigPanel extends JPanel {

	private static final long serialVersionUID = -2716339464046399215L;

	private BannerPanel bannerTitle;
	private JCheckBox chkCacheEnabled;
	private JCheckBox chkPersistOnDisk;
	private JLabel lblMaxStatements;
	private JSpinner spinMaxStatements;

	/** Creates new form CacheConfigPanel */
	public CacheConfigPanel() {
		initComponents();
	}

	/**
	 * Only fills the controls from the given configuration and keeps no reference to it, so any
	 * edits reach the caller only through getCacheConfiguration.
	 */
	public void showCacheConfiguration(SQLCacheConfiguration config) {
		chkCacheEnabled.setSelected(config.isSqlQueryCacheEnabled());
		spinMaxStatements.setValue(config.getSqlQueryCacheMaxStatements());
		chkPersistOnDisk.setSelected(config.isSqlQueryCachePersistOnDisk());
	}

	/**
	 * Builds a new object from the panel values.
	 */
	public SQLCacheConfiguration getCacheConfiguration() {
		SQLCacheConfiguration config = new SQLCacheConfiguration();
		config.setSqlQueryCacheEnabled(chkCacheEnabled.isSelected());
		// The spinner model is built from int arguments, so its value is an Integer and this cast
		// matches it.
		config.setSqlQueryCacheMaxStatements((Integer) spinMaxStatements.getValue());
		config.setSqlQueryCachePersistOnDisk(chkPersistOnDisk.isSelected());
		return config;
	}

	private void initComponents() {
		bannerTitle = new BannerPanel();
		chkCacheEnabled = new JCheckBox();
		lblMaxStatements = new JLabel();
		// The limit starts at 1500, cannot go below 0 and steps by 100 per arrow click, for
		// example from 1500 to 1600.
		spinMaxStatements = new JSpinner(new SpinnerNumberModel(1500, 0, Integer.MAX_VALUE, 100));
		chkPersistOnDisk = new JCheckBox();

		setLayout(new GridBagLayout());

		bannerTitle.setBorder(BorderFactory.createEtchedBorder());
		// The banner gradient runs from white to the panel's own background, so its far edge
		// blends into the panel.
		bannerTitle.setEndColor(getBackground());
		bannerTitle.setMinimumSize(new Dimension(40, 100));
		bannerTitle.setPreferredSize(new Dimension(180, 100));
		bannerTitle.setStartColor(Color.white);
		bannerTitle.setSubtitle("The SQL history keeps the queries executed on the connections opened while it is enabled.");
		bannerTitle.setTitle("SQL history");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		// The banner spans both grid columns. Later, the label and the spinner share row 2, and
		// only the spinner's column takes extra width.
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 0, 5, 0);
		add(bannerTitle, gridBagConstraints);

		chkCacheEnabled.setText("Keep the history of the executed queries");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		add(chkCacheEnabled, gridBagConstraints);

		lblMaxStatements.setText("Max number of queries:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 0, 0, 5);
		add(lblMaxStatements, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		add(spinMaxStatements, gridBagConstraints);

		chkPersistOnDisk.setText("Keep the history on disk");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		// This last row is the only one with a vertical weight, so it takes all spare height. Its
		// north-west anchor keeps every control packed at the top left.
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		add(chkPersistOnDisk, gridBagConstraints);
	}
}
