/*
 * Runs one SQL text on a background thread and shows its progress, results and errors in this
 * panel. The constructor builds the layout and icons; callers then set the connection name and
 * call showData, which reads the editor settings, builds the execution thread, hands it and the
 * tab pane to a ResultSetDisplayer, and starts a local monitor. The monitor's hooks update the
 * status row and cancel button through invokeLater and open an error dialog when the thread
 * reports exceptions. The cancel button and isExecutingQuery both work on the thread from the
 * latest showData call.
 */
package org.pelsatia.dbtool2.sqlresult;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;
import org.pelsatia.database.query.SQLQueryExecutionMonitor;
import org.pelsatia.database.query.SQLQueryExecutionThread;
import org.pelsatia.dbtool2.config.DbToolConfiguration;
import org.pelsatia.gui.image.ImageCache;
import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;

/**
 * Ce composant prend en entrée une requete SQL et l'exécute.
 * Les résultats sont affichés dans des onglets. En cas d'erreur, une boite de dialogue
 * montre les messages d'erreur. Bien sur l'éxecution n'est pas bloquante.
 */
public class SQLResultPanel extends JPanel {

	private static final long serialVersionUID = 2950986970893670536L;

	/**
	 * Copied to the displayer only when showData starts a run, so changing it later does not
	 * affect a result already being shown.
	 */
	private boolean autoSizeColumns;
	
	/**
	 * Set only by the constructor; showData refuses to run when it is null or empty.
	 */
	private String sqlQuery;
	
	/**
	 * Must be set through setConnectionName before showData, otherwise showData shows an error
	 * dialog instead of running.
	 */
	private String connectionName;
	
	
	/**
	 * Creates this component with the SQL query to execute
	 */
	public SQLResultPanel(String sqlQuery)
	{
		// jbInit must come first: it sets the button text "Cancel query", which loadIcons then
		// moves into the tooltip; in the other order the text would come back next to the icon.
		jbInit();
		loadIcons();
		// Stays hidden until a run's cleanup hook fills it with the last update count.
		lblStatusCode.setVisible(false);
		this.sqlQuery = sqlQuery;
		
		// Removes the content border of the tabbed pane.
		tabResults.putClientProperty("jgoodies.noContentBorder", Boolean.TRUE);
	}
	
	private void loadIcons()
	{
        ImageCache imageCache = ImageCache.getInstance();
        ImageIcon icon = imageCache.loadImageIcon("org/pelsatia/resource/icons/inconexperience/small/shadow/scroll_stop.png");
        // If the icon cannot be loaded, the button keeps its text label.
        if (icon == null)
        {
			logger.error("Cannot load icon : org/pelsatia/resource/icons/inconexperience/small/shadow/scroll_stop.png");
		}
		else
		{
			btnCancelQuery.setIcon(icon);
			btnCancelQuery.setToolTipText(btnCancelQuery.getText());
			btnCancelQuery.setText("");
		}	        
	}
	
	private void jbInit()
	{
		setLayout(new GridBagLayout());
		setPreferredSize(new Dimension(400, 250));
		setSize(new Dimension(400, 250));
		setBorder(new EmptyBorder(0,0,0,0));
		tabResults.setBorder(new EmptyBorder(0,0,0,0));

		// The status row sits in row 1 with zero weight so it keeps its height, while the tabs in
		// row 0 with weight 1.0 take all extra space.
		add(
			pnlReturnStatus, 
			new GridBagConstraints(
				0, 
				1, 
				1, 
				1, 
				0.0, 
				0.0, 
				GridBagConstraints.CENTER, 
				GridBagConstraints.HORIZONTAL, 
				new Insets(0, 0, 0, 0), 
				0, 
				0
			)
		);
		
		add(
			tabResults, 
			new GridBagConstraints(
				0, 
				0, 
				1, 
				1, 
				1.0, 
				1.0, 
				GridBagConstraints.CENTER, 
				GridBagConstraints.BOTH, 
				new Insets(0, 0, 0, 0), 
				0, 
				0
			)
		);

		pnlReturnStatus.setBorder(BorderFactory.createEmptyBorder());
		pnlReturnStatus.setLayout(new GridBagLayout());
		// Only this label has a horizontal weight, so it stretches and pushes the status code and
		// cancel button to the right.
		pnlReturnStatus.add(
			lblCurrentOperation, 
			new GridBagConstraints(
				0, 
				0, 
				1, 
				1, 
				1.0, 
				0.0, 
				GridBagConstraints.CENTER, 
				GridBagConstraints.HORIZONTAL, 
				new Insets(0, 0, 0, 0), 
				0, 
				0
			)
		);
		
		pnlReturnStatus.add(
			lblStatusCode, 
			new GridBagConstraints(
				1, 
				0, 
				1, 
				1, 
				0.0, 
				0.0, 
				GridBagConstraints.CENTER, 
				GridBagConstraints.NONE, 
				new Insets(0, 0, 0, 0), 
				0, 
				0
			)
		);

		pnlReturnStatus.add(
			btnCancelQuery, 
			new GridBagConstraints(
				2, 
				0, 
				1, 
				1, 
				0.0, 
				0.0, 
				GridBagConstraints.CENTER, 
				GridBagConstraints.NONE, 
				new Insets(0, 0, 0, 0), 
				0, 
				0
			)
		);

		lblStatusCode.setText("Return Status code : ");
		lblStatusCode.setBorder(new EmptyBorder(0, 0, 0, 0));
		lblCurrentOperation.setText("Idle");
		lblCurrentOperation.setBorder(new EmptyBorder(0, 0, 0, 0));
		lblCurrentOperation.setPreferredSize(new Dimension(250, 20));
		lblCurrentOperation.setSize(new Dimension(250, 20));
		btnCancelQuery.setText("Cancel query");
		btnCancelQuery.setMaximumSize(new Dimension(100, 20));
		btnCancelQuery.setMinimumSize(new Dimension(75, 20));
		btnCancelQuery.setPreferredSize(new Dimension(150, 20));
		btnCancelQuery.setSize(new Dimension(150, 20));
		
		btnCancelQuery.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e) {
					btnCancelQueryActionPerformed(e);
				}
			}
		);

		// desactive le bouton d'annulation...
		this.btnCancelQuery.setVisible(false);
		// The button stays hidden until the monitor's initialize hook shows it, and cleanup hides
		// it again.
		this.btnCancelQuery.setBorderPainted(false);
		this.btnCancelQuery.setRolloverEnabled(true);
	}

	/**
	 * @return Returns the sqlQuery.
	 */
	public String getSqlQuery() {
		return sqlQuery;
	}
	
	/**
	 * Cette méthode va savoir si une requete est en cours d'éxecution pour ce panneau.
	 */
	public boolean isExecutingQuery()
	{
		// No query has been started yet, so nothing can be running.
		if(execThread == null) return false;
		
		return ! execThread.isDone();
	}

	public void showData()
	{
		// A missing query is only logged, while a missing connection name, checked next, is
		// reported to the user.
		if(sqlQuery == null || sqlQuery.equals(""))
		{
			logger.error("SQLQuery is null or empty in SQLResultPanel.showData.");
			return;
		}
		
		if(connectionName == null || connectionName.equals(""))
		{
			JOptionPane.showMessageDialog(
				this, 
				"Cannot execute query since connection name is null or emtpy.", 
				"Ohoh...", 
				JOptionPane.ERROR_MESSAGE
			);
			return;
		}

		// prépare le thread de requete.
		execThread = new SQLQueryExecutionThread(connectionName, sqlQuery);
		// The separator and transaction settings are read again on every call, so configuration
		// changes apply to the next run.
		execThread.setUseStatementSeparator(DbToolConfiguration.getInstance().getSqlEditorConfig().isUseQuerySeparator());
		execThread.setStatementSeparator(DbToolConfiguration.getInstance().getSqlEditorConfig().getQuerySeparator());
		execThread.setUseGlobalTransaction(DbToolConfiguration.getInstance().getSqlEditorConfig().isUseGlobalTransaction());
		
		// le displayer va voir son éxécution controlée par execThread.
		ResultSetDisplayer displayer = new ResultSetDisplayer(execThread, tabResults);
		displayer.setAutoSizeColumns(autoSizeColumns);
		
		// le moniteur va aussi se controller sur execThread
		class GuiSQLMonitorThread extends SQLQueryExecutionMonitor
		{
			/**
			 * -1 means no update count was reported, and the status then reads "Last update count:
			 * -1".
			 */
			protected int lastUpdateCount = -1;
			protected boolean hasCancelled = false;
			
			public GuiSQLMonitorThread(SQLQueryExecutionThread sqlExecThread) 
			{
				super(sqlExecThread);
				setName("GuiSQLMonitorThread");
				// Monitor hooks are called from the monitor thread, not from the Swing event
				// thread, so they change the components through invokeLater.
				iddleTime = 0;
			}

			public void initialize() 
			{
				// Read on the monitor thread and captured as a final value so the Swing runnable
				// can use it.
				final String taskDescription = monitoredThread.getTaskDescription();
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						lblCurrentOperation.setText(taskDescription);
						btnCancelQuery.setVisible(true);
						lblStatusCode.setVisible(false);
					}
				});
			}

			public void update(int taskCount, int taskNum, String generalDescription, final String taskDescription) 
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						lblCurrentOperation.setText(taskDescription);
					}
				});
			}

			public void cleanup() 
			{
				SQLQueryExecutionThread thread = (SQLQueryExecutionThread)monitoredThread;
				final List<Exception> exceptions = thread.getExceptionList();
				// Each exception becomes one list item; two failed statements give two items, and
				// the dialog uses the first exception as its cause.
				if(exceptions.size() > 0)
				{
					String msg = "<html><h3>The following error(s) occured:</h3><ul>";
					for(Exception ex: exceptions)
					{
						msg += "<li>" + ex.getMessage() + "</li>";
					}
					msg += "</ul><p><b>Please check the logs for more detailed information.</b></p>";
					logger.error(msg);

					final String errMsg = msg;
					Runnable run = new Runnable()
					{
						public void run()
						{
							String title = "Error while executing SQL statement.";
							ErrorInfo errorInfo = new ErrorInfo("Ohoh...", title, errMsg, "ERROR", exceptions.get(0), Level.ALL, null);
							// The ancestor is null when the panel is not inside a window, so the
							// dialog is then anchored on the panel itself.
							Window win = SwingUtilities.getWindowAncestor(SQLResultPanel.this);
							if (win != null) 
							{
								JXErrorPane.showDialog(win, errorInfo);
							}
							else
							{
								JXErrorPane.showDialog(SQLResultPanel.this, errorInfo);
							}							
						}			
					};
					SwingUtilities.invokeLater(run);
				}
				
				// Both values are copied here so the runnable shows them as they were when cleanup
				// ran.
				final boolean cancelled = hasCancelled;
				final int updateCount = lastUpdateCount;
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						if(cancelled)
						{
							lblCurrentOperation.setText("Query cancelled.");
						}
						else
						{
							lblCurrentOperation.setText("Finished!");
						}
						
						// The update count is shown for finished and cancelled runs alike, since
						// the status code label is made visible in both cases.
						lblStatusCode.setText("Last update count: " + updateCount);				
						btnCancelQuery.setVisible(false);
						lblStatusCode.setVisible(true);
					}
				});
			}

			public void gotUpdateCount(int updateCount) 
			{
				this.lastUpdateCount = updateCount;
			}

			public void executionCancelled() 
			{
				hasCancelled = true;
			}						
		};
		
		// showData returns once both threads are started, and later feedback reaches the panel
		// only through the monitor hooks.
		GuiSQLMonitorThread monitorThread = new GuiSQLMonitorThread(execThread);
		monitorThread.start();

		execThread.start();
	}
	
	public String getConnectionName() {
		return connectionName;
	}

	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}

	public boolean isAutoSizeColumns() {
		return autoSizeColumns;
	}

	public void setAutoSizeColumns(boolean autoSizeColumns) {
		this.autoSizeColumns = autoSizeColumns;
	}

	
	public void btnCancelQueryActionPerformed(ActionEvent e) 
	{
		// Before any run there is no thread and the click does nothing; a finished run is only
		// logged.
		if(execThread != null)
		{
			if(execThread.isDone())
			{
				logger.error("Cannot cancel a query that is already done !");
			}
			else
			{
				// If the monitor's executionCancelled hook is called, cleanup later shows "Query
				// cancelled." instead of "Finished!".
				execThread.cancel();
			}
		}				
	}
	
	/**
	 * These initializers run before the constructor body, so jbInit and loadIcons find the
	 * components already created even though they are declared at the end.
	 */
	private JTabbedPane tabResults 				= new JTabbedPane();
	private JPanel pnlReturnStatus 				= new JPanel();
	private JLabel lblStatusCode 				= new JLabel();
	private JLabel lblCurrentOperation 			= new JLabel();
	/**
	 * Static, so every panel shares this logger.
	 */
	protected static Logger logger				= Logger.getLogger("org.pelsatia.database.gui.sqlresult");
	/**
	 * Null until the first showData call with a valid query and connection name.
	 */
	protected SQLQueryExecutionThread execThread= null;
	private JButton btnCancelQuery 				= new JButton();
	

}
