package org.pelsatia.dbtool2.sqlresult;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.zip.ZipInputStream;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;
import org.pelsatia.database.query.SQLQueryExecutionListener;
import org.pelsatia.database.query.SQLQueryExecutionThread;
import org.pelsatia.dbtool2.PelsatiaDbToolApp;
import org.pelsatia.dbtool2.config.DbToolConfiguration;
import org.pelsatia.gui.table.SearchableTablePanel;
import org.pelsatia.gui.table.export.TableExporterPanel;
import org.jdesktop.swingx.JXTable;

/**
 * This class is a listener of a SQLQueryExecutionThread. Each time
 * a resultset is returned, it will be displayed in its own SearchableTablePanel
 * That is itself added as a new tab in the JTabbedPane given in the constructor.
 *
 */
public class ResultSetDisplayer implements SQLQueryExecutionListener {

	private static final Logger logger = Logger.getLogger("org.pelsatia.dbtool2.sqleditor");
	private JTabbedPane tabWhereToPutResults = null;
	private JPopupMenu popupResultSet = null;
	private JMenu exportData = new JMenu();
	private JMenuItem searchResultSet = new JMenuItem();
	private JMenuItem exportDataToClipboard = new JMenuItem();
	private JMenuItem exportDataToFile = new JMenuItem();
	private DecimalFormat numFormat = null;
	private SimpleDateFormat dateFormat = null;
	private boolean autoSizeColumns = false;
	private boolean done = false;
	private int maxResultRows = 10000;
        
	/** Creates a new instance of the ResultSetDisplayer monitor listener.
	 * 
	 * @param executionThread the execution thread that will run the query or queries (script)
	 * @param tabWhereToPutResults the tabbed pane where each result sets will be added.
	 */
	public ResultSetDisplayer(SQLQueryExecutionThread executionThread, JTabbedPane tabWhereToPutResults) {
		this.tabWhereToPutResults = tabWhereToPutResults;

		DbToolConfiguration config = DbToolConfiguration.getInstance();

		String dateFormatPattern = config.getSqlResultConfig().getDateFormat();
		// Patterns are read once here, so configuration changes apply only to displayers created
		// afterwards.
		dateFormat = new SimpleDateFormat(dateFormatPattern);

		String numberFormatPattern = config.getSqlResultConfig().getNumberFormat();
		DecimalFormatSymbols numberSymbols = DecimalFormatSymbols.getInstance();
		// DecimalFormat groups with ',' only: a pattern grouped with spaces (a choice of the
		// settings panel) is read as that grouping with a space separator.
		if (numberFormatPattern.matches("[#0]+( [#0]+)+(\\.[#0]*)?")) {
			numberSymbols.setGroupingSeparator(' ');
			numberFormatPattern = numberFormatPattern.replace(' ', ',');
		}
		numFormat = new DecimalFormat(numberFormatPattern, numberSymbols);

		// Add myself as a query execution listener. The query execution thread
		// will call these methods while performing queries.
		executionThread.addSQLQueryExecutionListener(this);
	}

	/**
	 * @return the popup menu that will appear when right-clicking on the results table.
	 */
	protected JPopupMenu getPopupResultSet() {
		// Built lazily once and shared by every result tab; the actions always work on the
		// currently selected tab, not on the table that was clicked.
		if (popupResultSet == null) {
			popupResultSet = new JPopupMenu();
			popupResultSet.add(exportData);
			popupResultSet.add(searchResultSet);
			searchResultSet.setText("Search in the results ...");
			exportData.setText("Export data to");
			exportData.add(exportDataToClipboard);
			exportData.add(exportDataToFile);
			exportDataToClipboard.setText("Clipboard...");
			exportDataToFile.setText("File...");

			exportDataToClipboard.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					exportDataToClipboardActionPerformed(e);
				}
			});

			exportDataToFile.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					exportDataToFileActionPerformed(e);
				}
			});

			searchResultSet.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					searchResultSetActionPerformed(e);
				}
			});
        }
		return popupResultSet;
		}

	/**
	 * When the user chooses to export data to the clipboard
	 * @param e
	 */
	protected void exportDataToClipboardActionPerformed(ActionEvent e) {
		JDialog dlg = new JDialog();
		TableExporterPanel pnlExporter = new TableExporterPanel(dlg);
		dlg.getContentPane().add(pnlExporter);
		pnlExporter.setExportToClipboard(true);
		pnlExporter.setExportToFile(false);
		// Assumes every tab in the pane is a SearchableTablePanel; the cast fails otherwise.
		SearchableTablePanel panel = (SearchableTablePanel) tabWhereToPutResults.getSelectedComponent();
		JTable table = panel.getTable();
		pnlExporter.setTableToExport(table);

		dlg.pack();
		dlg.setModal(true);
		dlg.setTitle("Data export ...");
		dlg.setLocation(PelsatiaDbToolApp.getRootWindow().getLocationOnScreen());
		dlg.setVisible(true);
	}

	/**
	 * Exports the current result set to a file.
	 * @param e
	 */
	protected void exportDataToFileActionPerformed(ActionEvent e) {
		JDialog dlg = new JDialog();
		TableExporterPanel pnlExporter = new TableExporterPanel(dlg);
		dlg.getContentPane().add(pnlExporter);
		pnlExporter.setExportToClipboard(false);
		pnlExporter.setExportToFile(true);
		SearchableTablePanel panel = (SearchableTablePanel) tabWhereToPutResults.getSelectedComponent();
		JTable table = panel.getTable();
		pnlExporter.setTableToExport(table);

		dlg.pack();
		dlg.setModal(true);
		dlg.setTitle("Data export ...");
		dlg.setLocation(PelsatiaDbToolApp.getRootWindow().getLocationOnScreen());
		dlg.setVisible(true);
	}

	/**
	 * When user chooses to search into the result set.
	 * @param e
	 */
	protected void searchResultSetActionPerformed(ActionEvent e) {
		SearchableTablePanel panel = (SearchableTablePanel) tabWhereToPutResults.getSelectedComponent();
		if (panel != null) {
			panel.setTableSearchPanelVisible(true);
		}
	}

	/**
	 * Creates a new result panel in case of a new result set has been retreived.
	 * A new resultPanel is a new tab in the results tabbed pane.
	 *
	 * @param resultSet the result set used to guess the column names.
	 */
	protected void createResultPanel(ResultSet resultSet) {
		// Creation d'un onglet pour afficher le résultat.
		// On met une table par défaut dans un composant pour avoir
		// la possibilité de scroller les résultats ...
		DbToolConfiguration config = DbToolConfiguration.getInstance();
		SearchableTablePanel searchableTablePanel = new SearchableTablePanel();

		boolean zebraEnabled = config.getSqlResultConfig().getZebraConfig().getZebraEnabled();
		searchableTablePanel.setZebraEnabled(zebraEnabled);

		if (zebraEnabled) {
			searchableTablePanel.setZebraHighlighter(config.getZebraHighlighter());
		}
		final JXTable tableResult = searchableTablePanel.getTable();
		tableResult.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// Both press and release are checked because the popup trigger comes on different
				// events depending on the platform (on the press with X11, on the release with Windows).
				if (e.isPopupTrigger()) {
					getPopupResultSet().show(tableResult, e.getX(), e.getY());
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					getPopupResultSet().show(tableResult, e.getX(), e.getY());
				}
			}
		});
		tableResult.setToolTipText("Right clic in order to export data !!!");

		// Do not let table with borders ... it does not look good !
		searchableTablePanel.setBorder(BorderFactory.createEmptyBorder());

		// The tab number is the current count plus one, so titles run Results #1, #2, ... within
		// this pane.
		tabWhereToPutResults.addTab("Results #" + (tabWhereToPutResults.getTabCount() + 1), searchableTablePanel);
		// Automatic resizing is off so wide result sets scroll horizontally instead of squeezing
		// columns.
		tableResult.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		DefaultTableModel model = new DefaultTableModel();

		// exemple d'utilisation des methodes du resultset avec comme parametre, l'index de la colonne:
		try {
			ResultSetMetaData metaData = resultSet.getMetaData(); //donné de la structure de la table dans le resultset

			int nbreColonnes = metaData.getColumnCount();

			String[] colNames = new String[nbreColonnes];
			for (int cpt = 1; cpt <= nbreColonnes; cpt++) {
				colNames[cpt - 1] = metaData.getColumnName(cpt);
			}

			model.setColumnIdentifiers(colNames);
		} catch (Exception ex) {
			logger.error("Cannot retreive the names of the columns !", ex);
		}

		tableResult.setModel(model);
		}

	//////////////////////////////////////////////////////////////////////////////////// 
	// Implements the methods of the SQLQueryExecutionListener interface
	//////////////////////////////////////////////////////////////////////////////////// 
	@Override
	public void executionCancelled() {
		logger.warn("Execution has been cancelled.");
		done = true;
	}

	@Override
	public void executionFinished() {
	  logger.debug("SQLQueryExecutionMonitor: executionFinished.");
	}

	@Override
	public void gotUpdateCount(int updateCount) {
		 logger.info("Query got update count = " + updateCount);
	}

	/**
	 * Displays the given result set in a new tab of the results tabbed pane.
	 */
	@Override
	public void gotResultSet(final ResultSet resultSet) {
	  // A null result set ends the display at once and marks it done without creating a tab.
	  if (resultSet == null) {
	  	  logger.error("Cannot display a null result set!");
	  	  done = true;
	  	  return;
	  }

		// creation d'un panel contenant la table d'affichage du resultset.
		final SearchableTablePanel[] createdPanel = new SearchableTablePanel[1];
		Runnable createRun = new Runnable() {

			@Override
			public void run() {
				createResultPanel(resultSet);
				// Relies on createResultPanel having appended its tab last, so the last index is the
				// panel just built for this result set.
				tabWhereToPutResults.setSelectedIndex(tabWhereToPutResults.getTabCount() - 1);
				createdPanel[0] = (SearchableTablePanel) tabWhereToPutResults.getSelectedComponent();
			}
		};

		try {
			// Blocks this worker thread until the tab and its empty model exist on the event
			// thread, because the lines below fill that tab's model.
			SwingUtilities.invokeAndWait(createRun);
		} catch (Exception ex) {
			logger.error("Cannot create a result panel.", ex);
			return;
		}

		final SearchableTablePanel tablePanel = createdPanel[0];
		final JXTable displayTable = tablePanel.getTable();

		// declare les variables de boucle
		done = false;
		int rowCount = 0;

		// créer d'un tableau chaine de caractere à contruire pour
		// gerer les donnees de la table.
		try {
			ResultSetMetaData metaData = resultSet.getMetaData(); //donné de la structure de la table dans le resultset
			int nbreColonnes = metaData.getColumnCount();
			final DefaultTableModel model = (DefaultTableModel) displayTable.getModel();
			// One array is reused for every row; each row is handed to the event thread as a copy, so
			// overwriting it on the next row leaves earlier rows intact.
			String[] row = new String[nbreColonnes];
			int[] typesColonnes = new int[nbreColonnes];

			// Column types are read once before the loop; JDBC columns are 1-based while these
			// arrays are 0-based, hence the +1.
			for (int cptCol = 0; cptCol < nbreColonnes; cptCol++) {
				typesColonnes[cptCol] = metaData.getColumnType(cptCol + 1);
			}

			// Recupere la configuration de l'outil
			maxResultRows = DbToolConfiguration.getInstance().getSqlResultConfig().getMaxRows();

			while (resultSet.next()) {
				// A limit of zero or less means no limit. The check runs after next() has already
				// advanced, so with a limit of 10000 exactly 10000 rows are added and the 10001st
				// is read but dropped.
				if ((maxResultRows > 0) && (rowCount >= maxResultRows)) {
					logger.warn("Maximum number of rows reached for this result set ! You may adjust the setting in the configuration dialog.");
					break;
				}

				++rowCount;

				Object value;

				for (int cptCol = 0; cptCol < nbreColonnes; cptCol++) {
					int type = typesColonnes[cptCol];
					Timestamp timestampValue;
					long lengthBlob;
					long lengthClob;
					byte[] byteValueBlob;

					switch (typesColonnes[cptCol]) {

						case Types.TINYINT:
						case Types.SMALLINT:
						case Types.BIGINT:
						case Types.INTEGER:
						case Types.DECIMAL:
						case Types.DOUBLE:
						case Types.FLOAT:
						case Types.NUMERIC:
						case Types.REAL:
							try {
								// Only DOUBLE, FLOAT and REAL go through getDouble; the exact types
								// are read as BigDecimal, so wide BIGINT or DECIMAL values keep
								// every digit when formatted with the configured pattern.
								Object numValue = (type == Types.DOUBLE || type == Types.FLOAT || type == Types.REAL) ? (Object) resultSet.getDouble(cptCol + 1) : resultSet.getBigDecimal(cptCol + 1);
								// wasNull must follow the getter for this same column; getDouble
								// returns 0 for SQL NULL, so without this check NULL would show as
								// a formatted zero.
								if (!resultSet.wasNull()) {
									value = numFormat.format(numValue);
								} else {
									value = "NULL";
								}
							} catch (Exception ex) {
								logger.warn("Cannot get a numerical type from column #" + (cptCol + 1) + ". " + ex.getMessage());
								value = "N/A";
							}
							break;

						case Types.DATE:
						case Types.TIME:
						case Types.TIMESTAMP:
							try {
								// DATE and TIME columns are also read as timestamps so that one
								// configured pattern formats all three.
								timestampValue = resultSet.getTimestamp(cptCol + 1);
								if (!resultSet.wasNull()) {
									value = dateFormat.format(timestampValue);
								} else {
									value = "NULL";
								}
							} catch (Exception ex) {
								logger.warn("Cannot get a temporal type from column #" + (cptCol + 1) + ". " + ex.getMessage());
								value = "N/A";
							}
						break;

						case Types.BLOB:
							if (resultSet.getBlob(cptCol + 1) != null) {
								lengthBlob = resultSet.getBlob(cptCol + 1).length();
								byteValueBlob = resultSet.getBlob(cptCol + 1).getBytes(1, (int) lengthBlob);

								// test pour voir si je suis face à un pkzip
								if ((byteValueBlob.length > 2) && (byteValueBlob[0] == (byte) 0x50) && (byteValueBlob[1] == (byte) 0x4B)) {
									try {
										ZipInputStream zis = new ZipInputStream(resultSet.getBlob(cptCol + 1).getBinaryStream());
										StringBuilder strBuffer = new StringBuilder();
										int BUFFER = 2048;
										byte[] data = new byte[BUFFER];
										int count;

										while (zis.getNextEntry() != null) {
											while ((count = zis.read(data, 0, BUFFER)) != -1) {
												char[] charBuffer = new char[count];
												for (int i = 0; i < count; i++) {
													// Each byte is widened straight to a char, so only
													// single-byte text comes out intact; entry contents
													// are concatenated with no separator.
													charBuffer[i] = (char) data[i];
												}

												strBuffer.append(charBuffer);
											}
										}

										value = strBuffer.toString();
									} catch (IOException ioe) {
										value = "ERROR WHILE READING PKZIP BLOB.";
										logger.error("Cannot read from PKZIP data stream BLOB !", ioe);
									}
								} else {
									value = new String(byteValueBlob);
								}
							} else {
								value = "NULL";
							}
						break;

						case Types.CLOB:
							if (resultSet.getClob(cptCol + 1) != null) {
								lengthClob = resultSet.getClob(cptCol + 1).length();
								value = resultSet.getClob(cptCol + 1).getSubString(1, (int) lengthClob);
							} else {
								value = "NULL";
							}
							break;

						case Types.BINARY:
						case Types.VARBINARY:
						case Types.LONGVARBINARY:
							Object obj = resultSet.getObject(cptCol + 1);
							if (obj == null) {
								value = "[ NULL BINARY ]";
							} else {
								value = "[ BINARY DATA ]";
							}
						break;

						default:
							value = resultSet.getObject(cptCol + 1);
								if (resultSet.wasNull()) {
									value = "NULL";
								}
						break;
					}

					// Every branch leaves a non-null value here; a default value that is null is
					// replaced with "NULL" first.
					row[cptCol] = value.toString();
				}

				// The model is changed on the event thread, in the order the rows are read.
				final String[] rowValues = row.clone();
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						model.addRow(rowValues);
					}
				});

				// When done is set from outside, the cursor jumps to the last row so the next call
				// to next() ends the loop; the current row has already been added.
				if (done) {
					// si on m'a prié d'arreter, j'irais au bout du resultset
					// sans essayer d'afficher les données
					resultSet.last();
				}
			}

			// packAll measures every row, so it runs once after loading rather than per row (queued
			// after the rows).
			if (autoSizeColumns) {
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						displayTable.packAll();
					}
				});
			}

			resultSet.close();
		} catch (SQLException sqle) {
			logger.error("Cannot display resultset correctly !", sqle);
		}

		final int shownRows = rowCount;
		try {
			// Waits for the rows queued above, so the table is complete once this method returns.
			SwingUtilities.invokeAndWait(new Runnable() {

				@Override
				public void run() {
					// The title goes on this result set's own tab, even if the user selected another.
					int tabIndex = tabWhereToPutResults.indexOfComponent(tablePanel);
					String currentTitle = tabWhereToPutResults.getTitleAt(tabIndex);
					// The row count includes only rows added to the table, so a truncated result
					// shows the limit, not the real size.
					tabWhereToPutResults.setTitleAt(tabIndex, currentTitle + " (" + shownRows + " rows)");
				}
			});
		} catch (Exception ex) {
			logger.error("Cannot show the row count of the result panel.", ex);
		}

		// Set on every path, including an SQLException, so callers polling isDone are not left
		// waiting.
		done = true;
	}

	public boolean isAutoSizeColumns() {
		return autoSizeColumns;
	}

	/**
	 * Adds or removes a auto sizing all columns.
	 * After the resultset has been displayed, this displayer can be configured
	 * to size all the columns independently (auto). Beware that if the results are large,
	 * this operation can be time consumming -> lack of performance.
	 *
	 * @param autoSizeColumns 
	 */
	public void setAutoSizeColumns(boolean autoSizeColumns) {
		this.autoSizeColumns = autoSizeColumns;
	}

	public boolean isDone() {
		return done;
	}

	public void setDone(boolean done) {
		this.done = done;
	}

	/**
	 * @return the number of rows that this result set should not exceed before being truncated.
	 */
	public int getMaxResultRows() {
		return maxResultRows;
	}

	/**
	 * Sets the number of rows that this result set should not exceed before being truncated.
	 * @param maxResultRows
	 */
	public void setMaxResultRows(int maxResultRows) {
		this.maxResultRows = maxResultRows;
	}
	}
