/*
 * Edits the connection setups held by ConnectionSetupManager: a list on the left, a form for the
 * selected setup and Test, Save and Connect below. Selecting a list entry copies it into the form
 * through showSetup and makes it currentSetup; writeSetup copies the form back into a setup. Save
 * writes the form into a fresh setup, swaps it for currentSetup in the manager's list or appends
 * it, saves DbToolConfiguration and reloads the list. Test and Driver defaults work on a throwaway
 * setup built from the form, leaving the manager and the file untouched.
 */
package org.pelsatia.dbtool2.config;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;
import org.pelsatia.database.driver.ConnectionPoolManager;
import org.jdesktop.swingx.JXList;
import org.jdesktop.swingx.JXTable;

/**
 * Panel listing the connection setups of the ConnectionSetupManager. The user adds, edits,
 * deletes and tests a setup, saves it into the configuration and connects with it.
 */
public class ConnectionSetupPanel extends JPanel {

	/**
	 * Logs failures to save the configuration and to read the driver's default properties.
	 */
	private static final Logger logger = Logger.getLogger("org.pelsatia.dbtool2.config");

	/**
	 * Setup shown in the form. A new setup is not in the manager until it is saved.
	 */
	private ConnectionSetup currentSetup = null;
	
	/**
	 * When true, the window holding this panel closes once a connection is opened.
	 */
	private boolean closeDialogWhenConnect = false;

	/**
	 * Holds the ConnectionSetup objects shown in listSetups; showConnectionSetups refills it from
	 * the manager after each save or delete.
	 */
	private DefaultListModel listModel = new DefaultListModel();
	private JXList listSetups;
	private JTextField txtName;
	private JTextField txtDatabase;
	private JTextField txtDriverFile;
	private JButton btnDriverFile;
	private JTextField txtDriverClass;
	private JTextField txtUrl;
	private JTextField txtUser;
	private JPasswordField txtPassword;
	private JSpinner spinLoginTimeout;
	/**
	 * Two columns, key then value, for the extra connection properties; user and password never
	 * appear here.
	 */
	private JXTable tableProperties;
	private JTextArea txtViewQuery;
	private JTextArea txtProcQuery;
	private JTextArea txtAutoExec;
	private JButton btnNew;
	private JButton btnDelete;
	private JButton btnDefaultProperties;
	private JButton btnAddProperty;
	private JButton btnRemoveProperty;
	private JButton btnTest;
	private JButton btnSave;
	private JButton btnConnect;
	
	/**
	 * Only builds the components; the list stays empty until showConnectionSetups is called.
	 */
	public ConnectionSetupPanel() {
		super();
		initComponents();
	}

	/**
	 * Reloads the list from the ConnectionSetupManager and shows the first setup.
	 */
	public void showConnectionSetups() {
		// The selection listener ignores events with no selected value, so clearing the model
		// leaves the form as it was.
		listModel.clear();
		for (ConnectionSetup setup : ConnectionSetupManager.getInstance().getConnectionSetupList()) {
			listModel.addElement(setup);
		}
		
		if (listModel.getSize() > 0) {
			// After clear nothing is selected, so this is always a selection change: the listener
			// calls showSetup with the first setup.
			listSetups.setSelectedIndex(0);
		} else {
			// With no setups the form shows a blank new setup, which becomes currentSetup but
			// isn't in the manager until saved.
			showSetup(new ConnectionSetup());
		}
	}
	
	/**
	 * Returns the setups listed in this panel.
	 */
	public List<ConnectionSetup> getConnectionSetupList() {
		// Copies the model into a new list, so changing the result doesn't change the panel.
		List<ConnectionSetup> list = new ArrayList<ConnectionSetup>();
		for (int cpt = 0; cpt < listModel.getSize(); cpt++) {
			list.add((ConnectionSetup) listModel.getElementAt(cpt));
		}
		return list;
	}
	
	public void setCloseDialogWhenConnect(boolean closeDialogWhenConnect) {
		this.closeDialogWhenConnect = closeDialogWhenConnect;
	}
	
	/**
	 * Copies the setup into the form fields.
	 */
	protected void showSetup(ConnectionSetup setup) {
		// saveCurrentSetup replaces this very object in the manager's list, so it must be either
		// an instance taken from that list or a new one.
		currentSetup = setup;
		txtName.setText(setup.getName());
		txtDatabase.setText(setup.getDatabase());
		txtDriverFile.setText(setup.getDriverJarFileName());
		txtDriverClass.setText(setup.getDriverClass());
		txtUrl.setText(setup.getUrl());
		txtUser.setText(setup.getUser());
		txtPassword.setText(setup.getPassword());
		// The spinner model accepts 0 to 3600; the value is set from the setup as it is.
		spinLoginTimeout.setValue(setup.getLoginTimeout());
		showProperties(setup.getConnectionProperties());
		txtViewQuery.setText(setup.getViewTextSQLQuery());
		txtProcQuery.setText(setup.getStoredProcedureTextSQLQuery());
		txtAutoExec.setText(setup.getAutoExecSQLQuery());
	}
	
	/**
	 * Shows the properties in the table, except the user and password which have their own fields.
	 */
	protected void showProperties(Properties props) {
		DefaultTableModel model = (DefaultTableModel) tableProperties.getModel();
		model.setRowCount(0);
		// stringPropertyNames also returns keys found in the Properties defaults, in no fixed
		// order, so the rows may come out in any order.
		for (String key : props.stringPropertyNames()) {
			if (!"user".equals(key) && !"password".equals(key)) {
				model.addRow(new Object[] {key, props.getProperty(key)});
			}
		}
	}
	
	/**
	 * Copies the form fields into the given setup.
	 */
	protected void writeSetup(ConnectionSetup setup) {
		// Ends an edit in progress so the value being typed into a cell is in the model before the
		// rows are read; without it the last typed value would be lost.
		if (tableProperties.isEditing()) {
			tableProperties.getCellEditor().stopCellEditing();
		}
		Properties props = new Properties();
		DefaultTableModel model = (DefaultTableModel) tableProperties.getModel();
		for (int row = 0; row < model.getRowCount(); row++) {
			Object key = model.getValueAt(row, 0);
			Object value = model.getValueAt(row, 1);
			// Rows with a blank key, such as one added with Add and left empty, are skipped; keys
			// are trimmed, values kept as typed, a null value stored as empty text, and for
			// duplicate keys the later row wins, so rows (ssl, true) and ( ssl , false) give
			// ssl=false.
			if (key != null && !"".equals(key.toString().trim())) {
				props.setProperty(key.toString().trim(), value == null ? "" : value.toString());
			}
		}
		// Holds only the table rows; user and password come from their own fields just below.
		setup.setConnectionProperties(props);
		// Name, database, driver file, driver class and URL are trimmed; user, password and the
		// three SQL texts are kept as typed, spaces included.
		setup.setName(txtName.getText().trim());
		setup.setDatabase(txtDatabase.getText().trim());
		setup.setDriverJarFileName(txtDriverFile.getText().trim());
		setup.setDriverClass(txtDriverClass.getText().trim());
		setup.setUrl(txtUrl.getText().trim());
		setup.setUser(txtUser.getText());
		// getPassword returns a char array, turned into a String to fit the setter.
		setup.setPassword(new String(txtPassword.getPassword()));
		// The spinner was built with int bounds, so its value is an Integer and the cast holds.
		setup.setLoginTimeout((Integer) spinLoginTimeout.getValue());
		setup.setViewTextSQLQuery(txtViewQuery.getText());
		setup.setStoredProcedureTextSQLQuery(txtProcQuery.getText());
		setup.setAutoExecSQLQuery(txtAutoExec.getText());
	}
	
	/**
	 * Writes the form into the current setup, adds it to the ConnectionSetupManager and saves the
	 * configuration file.
	 * 
	 * @return true if the setup was saved.
	 */
	protected boolean saveCurrentSetup() {
		// Trimmed as writeSetup trims it, so the checks below see the name that will be stored.
		String name = txtName.getText().trim();
		if ("".equals(name)) {
			JOptionPane.showMessageDialog(this, "Please give a name to this connection setup.", "Hey!!!", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		ConnectionSetupManager manager = ConnectionSetupManager.getInstance();
		// Finding currentSetup itself is no clash, it is the same setup saved again; any other
		// setup with this name blocks the save, e.g. renaming A to B while B exists.
		ConnectionSetup sameName = manager.getConnectionSetupFromName(name);
		if (sameName != null && sameName != currentSetup) {
			JOptionPane.showMessageDialog(this, "There is already a connection setup named: '" + name + "'", "Hey!!!", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// The form goes into a new setup that takes the place of the current one, so an open
		// connection keeps the setup it was opened with.
		ConnectionSetup saved = new ConnectionSetup();
		writeSetup(saved);
		// Where currentSetup is in the list returned by the manager, saved takes its place and
		// keeps its position; for a new setup nothing matches, and the next check appends it.
		Collections.replaceAll(manager.getConnectionSetupList(), currentSetup, saved);
		if (!manager.getConnectionSetupList().contains(saved)) {
			manager.addConnectionSetup(saved);
		}
		// From here the form edits the saved instance, so a second Save replaces it and not the
		// old one.
		currentSetup = saved;
		
		// If the file can't be written, the manager keeps the new setup in memory, the list isn't
		// reloaded and false stops Connect.
		if (!saveConfiguration()) {
			return false;
		}
		
		// Reloading selects index 0 and shows the first setup; the next line moves the selection
		// back to the saved setup, which shows it again, and scrolls to it.
		showConnectionSetups();
		listSetups.setSelectedValue(saved, true);
		return true;
	}
	
	/**
	 * Saves the configuration, with the setups of the manager, to its file.
	 */
	protected boolean saveConfiguration() {
		// Any exception, runtime ones included, is logged, shown to the user and turned into
		// false, so callers only check the result.
		try {
			DbToolConfiguration config = DbToolConfiguration.getInstance();
			config.setConnectionSetupManager(ConnectionSetupManager.getInstance());
			config.save();
			return true;
		} catch (Exception ex) {
			logger.error("Cannot save the configuration.", ex);
			JOptionPane.showMessageDialog(this, "Cannot save the configuration.\n" + ex.getMessage(), "Ohoh...", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
	
	private void btnNewActionPerformed(ActionEvent evt) {
		// Clearing the selection means a later click on the entry that was selected is a selection
		// change again and shows it.
		listSetups.clearSelection();
		showSetup(new ConnectionSetup());
		txtName.requestFocusInWindow();
	}
	
	private void btnDeleteActionPerformed(ActionEvent evt) {
		// Delete works on the list selection, not on the form: after New nothing is selected and
		// this returns at once.
		ConnectionSetup setup = (ConnectionSetup) listSetups.getSelectedValue();
		if (setup == null) {
			return;
		}
		
		int resp = JOptionPane.showConfirmDialog(this, "Delete the connection setup named: '" + setup.getName() + "' ?", "Please confirm...", JOptionPane.YES_NO_OPTION);
		if (resp != JOptionPane.YES_OPTION) {
			return;
		}
		
		// The removal is saved right away; if the save fails, saveConfiguration reports it but the
		// setup stays removed in memory.
		ConnectionSetupManager.getInstance().removeConnectionSetup(setup);
		saveConfiguration();
		showConnectionSetups();
	}
	
	private void btnTestActionPerformed(ActionEvent evt) {
		// The form is tested as it is, without saving it.
		ConnectionSetup setup = new ConnectionSetup();
		writeSetup(setup);
		// test returns the errors it met, an empty list meaning success; each error adds one line,
		// from its toString, to the message.
		List<Exception> errors = setup.test();
		if (errors.isEmpty()) {
			JOptionPane.showMessageDialog(this, "Connection test succeeded.", "Yeah...", JOptionPane.INFORMATION_MESSAGE);
		} else {
			String msg = "Connection test failed:";
			for (Exception ex : errors) {
				msg += "\n" + ex.toString();
			}
			JOptionPane.showMessageDialog(this, msg, "Ohoh...", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	private void btnConnectActionPerformed(ActionEvent evt) {
		// A failed validation or file save stops here, so no connection is tried with an unsaved
		// form.
		if (!saveCurrentSetup()) {
			return;
		}
		
		String name = currentSetup.getName();
		// Only the name is passed on; the save above put the form into the manager under that
		// name.
		new OpenNewConnectionAction(name).actionPerformed(evt);
		
		// The pool lookup tells whether the connection really opened; if not, the window stays up
		// so the form can be fixed.
		if (closeDialogWhenConnect && ConnectionPoolManager.getInstance().getConnectionPool(name) != null) {
			Window win = SwingUtilities.getWindowAncestor(this);
			if (win != null) {
				// The window is hidden, not disposed, so it can be shown again.
				win.setVisible(false);
			}
		}
	}
	
	private void btnDriverFileActionPerformed(ActionEvent evt) {
		// A non-blank path in the field preselects that file, so the chooser opens in its folder.
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter("Driver archives (*.jar, *.zip)", "jar", "zip"));
		if (!"".equals(txtDriverFile.getText().trim())) {
			chooser.setSelectedFile(new File(txtDriverFile.getText().trim()));
		}
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			// The absolute path is stored; Cancel leaves the field as it was.
			txtDriverFile.setText(chooser.getSelectedFile().getAbsolutePath());
		}
	}
	
	private void btnDefaultPropertiesActionPerformed(ActionEvent evt) {
		// The driver reports the properties it accepts; the ones already set keep their values.
		ConnectionSetup setup = new ConnectionSetup();
		// A throwaway setup built from the form, so the driver file, class and URL typed but not
		// saved are the ones used.
		writeSetup(setup);
		try {
			// Any failure of the driver lookup goes to the catch below and leaves the table
			// unchanged.
			Properties defaults = setup.getDefaultConnectionProperties();
			Properties props = setup.getConnectionProperties();
			for (String key : defaults.stringPropertyNames()) {
				// Only missing keys are added: props {ssl=true} and defaults {ssl=false,
				// timeout=30} give ssl=true and timeout=30.
				if (props.getProperty(key) == null) {
					props.setProperty(key, defaults.getProperty(key));
				}
			}
			// Only the table changes; the defaults reach a setup on the next Save, and user and
			// password defaults stay hidden as showProperties filters them.
			showProperties(props);
		} catch (Exception ex) {
			logger.error("Cannot get the default properties of the driver.", ex);
			JOptionPane.showMessageDialog(this, "Cannot get the default properties of the driver:\n" + ex.toString(), "Ohoh...", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Puts the label in column 0 and the field in column 1 of the given row; only the field column
	 * has weightx 1, so fields widen with the panel.
	 */
	private void addField(JPanel panel, int row, String label, java.awt.Component field) {
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = row;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 5, 2, 5);
		panel.add(new JLabel(label), gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = row;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 0, 2, 5);
		panel.add(field, gridBagConstraints);
	}
	
	/**
	 * Builds the form: the setup list on the left, the fields of the selected setup on the right
	 * and the commands below.
	 */
	private void initComponents() {
		setLayout(new BorderLayout(5, 5));
		
		// setup list with its new / delete buttons
		listSetups = new JXList(listModel);
		listSetups.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listSetups.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt) {
				// Skips events fired while the selection is still moving and events with nothing
				// selected, such as after clearSelection or clear.
				if (!evt.getValueIsAdjusting() && listSetups.getSelectedValue() != null) {
					showSetup((ConnectionSetup) listSetups.getSelectedValue());
				}
			}
		});
		JPanel pnlList = new JPanel(new BorderLayout());
		pnlList.setBorder(BorderFactory.createTitledBorder("Setups"));
		JScrollPane scrollList = new JScrollPane(listSetups);
		scrollList.setPreferredSize(new java.awt.Dimension(150, 200));
		pnlList.add(scrollList, BorderLayout.CENTER);
		JPanel pnlListCommands = new JPanel(new GridLayout(1, 2));
		btnNew = new JButton("New");
		btnNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnNewActionPerformed(evt);
			}
		});
		pnlListCommands.add(btnNew);
		btnDelete = new JButton("Delete");
		btnDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnDeleteActionPerformed(evt);
			}
		});
		pnlListCommands.add(btnDelete);
		pnlList.add(pnlListCommands, BorderLayout.SOUTH);
		add(pnlList, BorderLayout.WEST);
		
		// setup fields
		JPanel pnlFields = new JPanel(new GridBagLayout());
		txtName = new JTextField();
		addField(pnlFields, 0, "Name:", txtName);
		txtDatabase = new JTextField();
		addField(pnlFields, 1, "Database name:", txtDatabase);
		JPanel pnlDriverFile = new JPanel(new BorderLayout());
		txtDriverFile = new JTextField();
		pnlDriverFile.add(txtDriverFile, BorderLayout.CENTER);
		btnDriverFile = new JButton("...");
		btnDriverFile.setToolTipText("Choose the jar file of the JDBC driver");
		btnDriverFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnDriverFileActionPerformed(evt);
			}
		});
		pnlDriverFile.add(btnDriverFile, BorderLayout.EAST);
		addField(pnlFields, 2, "Driver file:", pnlDriverFile);
		txtDriverClass = new JTextField();
		addField(pnlFields, 3, "Driver class:", txtDriverClass);
		txtUrl = new JTextField();
		addField(pnlFields, 4, "URL:", txtUrl);
		txtUser = new JTextField();
		addField(pnlFields, 5, "User:", txtUser);
		txtPassword = new JPasswordField();
		addField(pnlFields, 6, "Password:", txtPassword);
		// Starts at 15, from 0 to 3600 in steps of 1; showSetup overwrites the start value.
		spinLoginTimeout = new JSpinner(new SpinnerNumberModel(15, 0, 3600, 1));
		addField(pnlFields, 7, "Login timeout (s):", spinLoginTimeout);
		
		// connection properties and the SQL texts
		JTabbedPane tabDetails = new JTabbedPane();
		JPanel pnlProperties = new JPanel(new BorderLayout());
		// Starts with no rows; showProperties fills it.
		tableProperties = new JXTable(new DefaultTableModel(new Object[] {"Property", "Value"}, 0));
		pnlProperties.add(new JScrollPane(tableProperties), BorderLayout.CENTER);
		JPanel pnlPropertiesCommands = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnAddProperty = new JButton("Add");
		btnAddProperty.addActionListener(new ActionListener() {
			// Adds an empty row; writeSetup ignores it while its key stays blank.
			public void actionPerformed(ActionEvent evt) {
				((DefaultTableModel) tableProperties.getModel()).addRow(new Object[] {"", ""});
			}
		});
		pnlPropertiesCommands.add(btnAddProperty);
		btnRemoveProperty = new JButton("Remove");
		btnRemoveProperty.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// getSelectedRow is a view index, converted to the model index below since JXTable
				// can sort its rows.
				int row = tableProperties.getSelectedRow();
				if (row >= 0) {
					// The edit in progress is dropped instead of stored, as its row is about to be
					// removed.
					if (tableProperties.isEditing()) {
						tableProperties.getCellEditor().cancelCellEditing();
					}
					((DefaultTableModel) tableProperties.getModel()).removeRow(tableProperties.convertRowIndexToModel(row));
				}
			}
		});
		pnlPropertiesCommands.add(btnRemoveProperty);
		btnDefaultProperties = new JButton("Driver defaults");
		btnDefaultProperties.setToolTipText("Adds the properties the driver accepts for this URL");
		btnDefaultProperties.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnDefaultPropertiesActionPerformed(evt);
			}
		});
		pnlPropertiesCommands.add(btnDefaultProperties);
		pnlProperties.add(pnlPropertiesCommands, BorderLayout.SOUTH);
		tabDetails.addTab("Connection properties", pnlProperties);
		txtViewQuery = new JTextArea();
		tabDetails.addTab("View text query", new JScrollPane(txtViewQuery));
		txtProcQuery = new JTextArea();
		tabDetails.addTab("Procedure text query", new JScrollPane(txtProcQuery));
		txtAutoExec = new JTextArea();
		tabDetails.addTab("Auto-exec SQL", new JScrollPane(txtAutoExec));
		
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		// Row 8, below the eight field rows, spans both columns and takes all spare height through
		// weighty 1.
		gridBagConstraints.gridy = 8;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		pnlFields.add(tabDetails, gridBagConstraints);
		add(pnlFields, BorderLayout.CENTER);
		
		// commands
		JPanel pnlCommands = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnTest = new JButton("Test");
		btnTest.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnTestActionPerformed(evt);
			}
		});
		pnlCommands.add(btnTest);
		btnSave = new JButton("Save");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The result is ignored here; any failure was already shown in a dialog.
				saveCurrentSetup();
			}
		});
		pnlCommands.add(btnSave);
		btnConnect = new JButton("Connect");
		btnConnect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnConnectActionPerformed(evt);
			}
		});
		pnlCommands.add(btnConnect);
		add(pnlCommands, BorderLayout.SOUTH);
	}
}
