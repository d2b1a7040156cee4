/*
 * Builds a Swing panel for browsing and editing saved SQL queries: a toolbar on top, a tree of
 * query folders and queries in the middle, and a Details pane at the bottom with SQL and
 * Description tabs. Each widget is created lazily by its getter on first call and kept in a field,
 * so repeated calls return the same instance. Selecting a tree node copies that query's
 * description and SQL into the Details tabs. The toolbar buttons add, create folders, rename,
 * save, remove and search, either on disk or through the QueryManager singleton, and most reload
 * the tree afterwards. The panel also listens to the QueryManager and refreshes the tree on each
 * event it reports.
 */
package org.pelsatia.dbtool2.querymanager;

import com.jgoodies.looks.BorderStyle;
import com.jgoodies.looks.HeaderStyle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.pelsatia.dbtool2.config.DbToolConfiguration;
import org.pelsatia.dbtool2.sqleditor.SQLDocumentEditorPanel;
import org.pelsatia.gui.image.ImageCache;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.JXTaskPane;

public class QueryManagerPanel extends JXPanel implements QueryManagerListener {

	/**
	 * Generated serial Version UID for serialization of that class.
	 */
	private static final long serialVersionUID = 9202114169315180558L;

	/**
	 * One logger for the package category, shared by every instance of the panel.
	 */
	private static final Logger logger = Logger.getLogger("org.pelsatia.dbtool2.querymanager");

	/**
	 * Creates empty QueryManagerPanel
	 */
	public QueryManagerPanel() {
		// initialize builds the whole widget hierarchy, including the tree, so the renderer below
		// is set on the tree already placed in the scroll pane.
		initialize();

		SavedQueryTreeCellRenderer renderer = new SavedQueryTreeCellRenderer(); 
		getTreeQueries().setCellRenderer(renderer);

		// listen for updates of the query manager.
		QueryManager.getInstance().addQueryManagerListener(this);
	}

	/**
	 * Called for each QueryManager event; the tree is rebuilt from the manager's queries.
	 */
	@Override
	public void queryManaged(QueryManagerEvent evt) {
		logger.debug("Query manager event :" + evt.toString());
		getTreeQueries().refreshSqlQueries();
		// Row 0 is the root, so expanding it keeps the top-level folders and queries visible after
		// a refresh; the field is already set because getTreeQueries ran on the line above.
		treeQueries.expandRow(0);
	}

	/**
	 * This method initializes treeQueries	
	 * 	
	 * @return JSavedQueryTree	
	 */
	private JSavedQueryTree getTreeQueries() {
		// Lazy creation: the tree and its selection listener are built only once, on the first
		// call.
		if (treeQueries == null) {
			treeQueries = new JSavedQueryTree();
			treeQueries.setBorder(BorderFactory.createEmptyBorder());
			treeQueries.setToolTipText("Drag and drop to move to another folder!");
			// Keeps the Details tabs in step with the selection by copying the selected query's
			// text into both editors.
			treeQueries.addTreeSelectionListener(new TreeSelectionListener() {

				@Override
				public void valueChanged(TreeSelectionEvent e) {
					TreePath selectionPath = e.getNewLeadSelectionPath();
					// A null lead path means the selection was cleared; the editors keep whatever
					// they last showed.
					if (selectionPath == null) {
						return;
					}

					DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectionPath.getLastPathComponent();
					// The root holds no query, so both the description and the SQL editor are
					// emptied.
					if (node.isRoot()) {
						getTextDescription().setText("");
						getPnlSql().setSqlQuery("");
					} else {
						Object userObject = node.getUserObject();
						// Only SQLQuery nodes fill the editors; folder nodes or any other user
						// object clear them.
						if (userObject instanceof SQLQuery) {
							SQLQuery query = (SQLQuery) userObject;
							getTextDescription().setText(query.getDescription());
							getPnlSql().setSqlQuery(query.getText());
						} else {
							getTextDescription().setText("");
							getPnlSql().setSqlQuery("");
						}
					}

				} // end of treeSelection event.
			});
		}
		return treeQueries;
	}

	/**
	 * This method initializes pnlSql	
	 * 	
	 * @return org.pelsatia.dbtool2.sqleditor.SQLDocumentEditorPanel	
	 */
	private SQLDocumentEditorPanel getPnlSql() {
		if (pnlSql == null) {
			DbToolConfiguration config = DbToolConfiguration.getInstance();
			// The editor is configured from the SQL editor settings of the shared
			// DbToolConfiguration.
			pnlSql = new SQLDocumentEditorPanel(config.getSqlEditorConfig());
			pnlSql.setEmptyBorder();
		}
		return pnlSql;
	}

	/**
	 * This method initializes lblSQLQuery	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getLblSQLQuery() {
		if (lblSQLQuery == null) {
			lblSQLQuery = new JLabel();
			lblSQLQuery.setText("Edit the SQL code of the query :");
		}
		return lblSQLQuery;
	}

	/**
	 * This method initializes pnlSqlCode	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlSqlCode() {
		if (pnlSqlCode == null) {
			pnlSqlCode = new JPanel();
			pnlSqlCode.setBorder(BorderFactory.createEmptyBorder());
			pnlSqlCode.setLayout(new GridBagLayout());
			// The editor sits in row 1 and fills both ways with all the vertical weight, so it
			// grows with the tab; the label in row 0 only stretches horizontally.
			pnlSqlCode.add(getPnlSql(),		new GridBagConstraints(0, 1, 1, 1, 0, 1,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,  5,  5,  5),  0, 0));
			pnlSqlCode.add(getLblSQLQuery(), 	new GridBagConstraints(0,  0,  1,  1,  1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5,  5,  0,  5),  0,  0));
		}
		return pnlSqlCode;
	}

	/**
	 * This method initializes lblDescription	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getLblDescription() {
		if (lblDescription == null) {
			lblDescription = new JLabel();
			lblDescription.setText("Enter the detailed description of the query :");
		}
		return lblDescription;
	}

	/**
	 * This method initializes textDescription	
	 * 	
	 * @return javax.swing.JTextPane	
	 */
	private JTextPane getTextDescription() {
		if (textDescription == null) {
			textDescription = new JTextPane();
			textDescription.setText("");
		}
		return textDescription;
	}

	/**
	 * This method initializes scrollDescription	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getScrollDescription() {
		if (scrollDescription == null) {
			scrollDescription = new JScrollPane();
			scrollDescription.setViewportView(getTextDescription());
			scrollDescription.getViewport().add(getTextDescription());
		}
		return scrollDescription;
	}

	/**
	 * This method initializes pnlDescription	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlDescription() {
		if (pnlDescription == null) {
			pnlDescription = new JPanel();
			pnlDescription.setLayout(new GridBagLayout());
			pnlDescription.setBorder(BorderFactory.createEmptyBorder());
			pnlDescription.add(getLblDescription(), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
			// The label in row 0 keeps its natural height, while the scroll pane in row 1 takes
			// all the extra space in both directions.
			pnlDescription.add(getScrollDescription(), new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
		}
		return pnlDescription;
	}

	/**
	 * This method initializes tabDetails	
	 * 	
	 * @return javax.swing.JTabbedPane	
	 */
	private JTabbedPane getTabDetails() {
		if (tabDetails == null) {
			tabDetails = new JTabbedPane();
			tabDetails.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			// JGoodies client property that drops the border around the tab content.
			tabDetails.putClientProperty("jgoodies.noContentBorder", Boolean.TRUE);
			// 200 by 200 is the size the tabs ask for once the Details pane is expanded.
			tabDetails.setPreferredSize(new Dimension(200, 200));
			ImageIcon icon = ImageCache.getInstance().loadImageIcon("org/pelsatia/resource/icons/inconexperience/small/shadow/scroll.png");
			tabDetails.addTab("SQL", icon, getPnlSqlCode(), null);
			icon = ImageCache.getInstance().loadImageIcon("org/pelsatia/resource/icons/inconexperience/small/shadow/scroll_information.png");
			tabDetails.addTab("Description", icon, getPnlDescription(), null);
		}
		return tabDetails;
	}

	/**
	 * This method initializes btnAdd	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnAdd() {
		if (btnAdd == null) {
			btnAdd = new JButton();
			btnAdd.setText("Add");
			btnAdd.setMnemonic(KeyEvent.VK_A);
			ImageIcon icon = ImageCache.getInstance().loadImageIcon("org/pelsatia/resource/icons/inconexperience/small/shadow/scroll_add.png");
			// When the icon loads, the text is cleared so only the icon shows; if it fails, the
			// "Add" text stays as a fallback and a warning is logged. The other toolbar buttons
			// follow the same pattern.
			if (icon != null) {
				btnAdd.setIcon(icon);
				btnAdd.setText("");
			} else {
				logger.warn("Cannot load icon org/pelsatia/resource/icons/inconexperience/small/shadow/scroll_add.png");
			}
			btnAdd.setHorizontalTextPosition(SwingConstants.CENTER);
			btnAdd.setVerticalTextPosition(SwingConstants.BOTTOM);
			btnAdd.setToolTipText("Add a new query in the selected directory.");
			btnAdd.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// add a new query in the current selected directory or top in saved queries if nothing is selected.
					TreePath selectionPath = treeQueries.getSelectionPath();
					String dirName = "";
					// The file name is the current time in milliseconds plus ".xml"; for example a
					// clock value of 1234 gives "1234.xml".
					String fileName = System.currentTimeMillis() + ".xml";

					if (selectionPath != null) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectionPath.getLastPathComponent();
						// With the root selected, or nothing selected, the query goes straight
						// into the configured saved queries directory.
						if (node.isRoot()) {
							dirName = DbToolConfiguration.getInstance().getSqlEditorConfig().getSavedQueriesDirectory();
						} else {
							Object userObject = node.getUserObject();
							if (userObject instanceof SQLQueryDirectory) {
								SQLQueryDirectory dir = (SQLQueryDirectory) userObject;
								// A folder node's name is used as its directory path.
								dirName = dir.getName();
							} else {
								SQLQuery query = (SQLQuery) userObject;
								dirName = query.getAbsolutePath();
								// For a query node the new file goes beside it: the path is cut
								// after the last separator, so "/q/a/1.xml" becomes "/q/a/",
								// keeping the trailing separator.
								dirName = dirName.substring(0, dirName.lastIndexOf(File.separator) + 1);
							}
						}								
					} else {
						dirName = DbToolConfiguration.getInstance().getSqlEditorConfig().getSavedQueriesDirectory();
					}

					// Guarantees exactly one separator between the directory and the file name,
					// whichever branch produced dirName.
					if (dirName.endsWith(File.separator) == false) {
						dirName += File.separator;
					}
					
					fileName = dirName + fileName;
					logger.debug("filename is : " + fileName);
					
					String title = JOptionPane.showInputDialog(QueryManagerPanel.this, 
							"Please enter a SHORT description for your query :",
							"What is the title ?", JOptionPane.QUESTION_MESSAGE); 
					// A cancelled dialog, or a title that is blank after trimming, leaves
					// everything unchanged.
					if (title == null) {
						return;
					}
					
					if (title.trim().equals("")) {
						return;
					}
					
					// Create SQL query object and save it
					SQLQuery query = new SQLQuery(fileName);
					query.setTitle(title);
					query.setText("");
					query.setDescription("");
					
					QueryManager manager = QueryManager.getInstance();
					// The query starts with empty SQL and description; the tree is reloaded only
					// if the manager accepts it, otherwise an error dialog names the title.
					if (manager.addSqlQuery(query) == false) {
						JOptionPane.showMessageDialog(QueryManagerPanel.this,
							"Unable to insert new query named :\n" + title,
							"Ohoh...", JOptionPane.ERROR_MESSAGE);
					} else {
						treeQueries.loadSqlQueries();
					}
				}
			});
		}
		return btnAdd;
	}

	/**
	 * This method initializes btnNewFolder	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnNewFolder() {
		if (btnNewFolder == null) {
			btnNewFolder = new JButton();
			btnNewFolder.setText("New Folder");
			btnNewFolder.setMnemonic(KeyEvent.VK_N);
			ImageIcon icon = ImageCache.getInstance().loadImageIcon("org/pelsatia/resource/icons/inconexperience/small/shadow/folder_new.png");
			if (icon != null) {
				btnNewFolder.setIcon(icon);
				btnNewFolder.setText("");
			} else {
				logger.warn("Cannot load icon org/pelsatia/resource/icons/inconexperience/small/shadow/folder_new.png");
			}
			
			btnNewFolder.setHorizontalTextPosition(SwingConstants.CENTER);
			btnNewFolder.setVerticalTextPosition(SwingConstants.BOTTOM);
			btnNewFolder.setToolTipText("Create a new folder.");
			btnNewFolder.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Get the folder name
					String folderName = JOptionPane.showInputDialog(QueryManagerPanel.this, 
						"Please enter the new folder name :",
						"New folder...", JOptionPane.QUESTION_MESSAGE);
						
					// Cancel aborts; only the exact empty string is rejected, so, unlike the
					// trimmed title check in the Add action, a name made of spaces goes on to
					// mkdir.
					if (folderName == null) {
						return;
					}
					
					if ("".equals(folderName)) {
						return;
					}
					
					// look where we should create the folder
					// if a directory is selected in the tree choose that dir
					// else choose the selected file's parent 
					// else choose the root's query folder
					TreePath selectionPath = treeQueries.getSelectionPath();
					DefaultMutableTreeNode node = null;
					if (selectionPath != null) {
						node = (DefaultMutableTreeNode) selectionPath.getLastPathComponent();
					}
					
					File file = null;
					String savedQueriesDir = DbToolConfiguration.getInstance().getSqlEditorConfig().getSavedQueriesDirectory();
					if (savedQueriesDir.endsWith(File.separator) == false) {
						savedQueriesDir += File.separator;
					}

					// With no selection or with the root selected, the new folder is created
					// directly under the saved queries directory.
					if (node == null) 
					{
						file = new File(savedQueriesDir);
					}
					else 
					{
						if (node.isRoot()) 
						{
							file = new File(savedQueriesDir);
						} 
						else 
						{
							// Any other selected node's user object is used as a File to find the
							// parent location.
							file = (File) node.getUserObject();
						}
					}
					
					String path = file.getAbsolutePath();
					// For a file rather than a directory, the last path segment is removed, so
					// "/q/a/1.xml" becomes "/q/a"; a directory path is used as it is.
					if (file.isDirectory() == false) {
						path = path.substring(0, path.lastIndexOf(File.separator));
					}									
					
					path += File.separator + folderName;
					File folder = new File(path);
					// mkdir creates a single level and returns false if the folder already exists
					// or its parent is missing; on failure an error dialog shows the full path, on
					// success the tree is reloaded.
					if (folder.mkdir() == false) {
						JOptionPane.showMessageDialog(QueryManagerPanel.this, 
							"Cannot dreate directory :\n" + path, 
							"Ohoh...", JOptionPane.ERROR_MESSAGE);
					} else {
						treeQueries.loadSqlQueries();
					}
				}
			});
		}
		return btnNewFolder;
	}

	/**
	 * This method initializes btnRename	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnRename() {
		if (btnRename == null) {
			btnRename = new JButton();
			btnRename.setText("Rename");
			btnRename.setMnemonic(KeyEvent.VK_R);
			btnRename.setToolTipText("Rename");
			ImageIcon icon = ImageCache.getInstance().loadImageIcon("org/pelsatia/resource/icons/inconexperience/small/shadow/save_as.png");
			if (icon != null) {
				btnRename.setIcon(icon);
				btnRename.setText("");
			} else {
				logger.warn("Cannot load icon org/pelsatia/resource/icons/inconexperience/small/shadow/save_as.png");
			}
			btnRename.setToolTipText("Rename the selected query with a new name.");
			btnRename.setHorizontalTextPosition(SwingConstants.CENTER);
			btnRename.setVerticalTextPosition(SwingConstants.BOTTOM);
			btnRename.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The handler body lives in the public btnRenameActionPerformed, so it can
					// also be called from outside the button.
					btnRenameActionPerformed(e);
				}
			});
		}
		return btnRename;
	}

	/**
	 * This method initializes btnRemove	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnRemove() {
		if (btnRemove == null) {
			btnRemove = new JButton();
			btnRemove.setText("Remove");
			btnRemove.setMnemonic(KeyEvent.VK_M);
			ImageIcon icon = ImageCache.getInstance().loadImageIcon("org/pelsatia/resource/icons/inconexperience/small/shadow/folder_delete.png");
			if (icon != null) {
				btnRemove.setIcon(icon);
				btnRemove.setText("");
			} else {
				logger.warn("Cannot load icon org/pelsatia/resource/icons/inconexperience/small/shadow/folder_delete.png");
			}
			btnRemove.setHorizontalTextPosition(SwingConstants.CENTER);
			btnRemove.setVerticalTextPosition(SwingConstants.BOTTOM);
			btnRemove.setToolTipText("Remove the selected query from the query manager.");
			btnRemove.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					TreePath selectionPath = treeQueries.getSelectionPath();
					// No selection or the root selected means there is nothing to remove.
					if (selectionPath == null) {
						return;
					}

					DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectionPath.getLastPathComponent();
					if (node.isRoot()) {
						return;
					}

					Object obj = node.getUserObject();
					File file = null;
					// A folder needs a confirmation that warns all its queries are deleted with
					// it; answering No or closing the dialog aborts.
					if (obj instanceof SQLQueryDirectory) {
						SQLQueryDirectory dir = (SQLQueryDirectory) obj;
						file = new File(dir.getName());
						int ret = JOptionPane.showConfirmDialog(QueryManagerPanel.this, 
							"Are you sure you want to delete this directory\nand all its containing queries ?", 
							"Please confirm...", JOptionPane.YES_NO_OPTION ,  JOptionPane.WARNING_MESSAGE);
						if (ret != JOptionPane.YES_OPTION) {
							return;
						}
					} 
					else 
					{
						// A query node's user object serves both as the File passed to the manager
						// and as the SQLQuery whose title is shown in the confirmation.
						file = (File) obj;
						SQLQuery query = (SQLQuery) obj;
						int ret = JOptionPane.showConfirmDialog(QueryManagerPanel.this,
							"Are you sure you want to delete this query :\n" + query.getTitle(), 
							"Please confirm...", JOptionPane.YES_NO_OPTION ,  JOptionPane.WARNING_MESSAGE);
						if (ret != JOptionPane.YES_OPTION) {
							return;
						}						
					} 
					
					// Removal is delegated to the QueryManager; unlike Add and Rename, this action
					// does not reload the tree itself.
					QueryManager.getInstance().removeSqlQueryOrDirectory(file);
				}
			});
		}
		return btnRemove;
	}

	/**
	 * This method initializes btnSave	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnSave() {
		if (btnSave == null) {
			btnSave = new JButton();
			btnSave.setText("Save");
			btnSave.setMnemonic(KeyEvent.VK_S);
			ImageIcon icon = ImageCache.getInstance().loadImageIcon("org/pelsatia/resource/icons/inconexperience/small/shadow/disk_blue.png");
			if (icon != null) {
				btnSave.setIcon(icon);
				btnSave.setText("");
			} else {
				logger.warn("Cannot load icon org/pelsatia/resource/icons/inconexperience/small/shadow/disk_blue.png");
			}
			btnSave.setHorizontalTextPosition(SwingConstants.CENTER);
			btnSave.setVerticalTextPosition(SwingConstants.BOTTOM);
			btnSave.setToolTipText("Save the currently edited query.");
			btnSave.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// get the selected query in the tree and save the description and sql text.
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) treeQueries.getLastSelectedPathComponent();
					// With no node selected, an error is logged and shown, and nothing is saved.
					if (node == null) {
						logger.error("Cannot save a non selected query !");
						JOptionPane.showMessageDialog(QueryManagerPanel.this, 
							"Unable to save a non-selected query.\n",
							"Ohoh...", JOptionPane.ERROR_MESSAGE);
						return;
					}

					Object obj = node.getUserObject();
					// A folder has no content to save, so the action returns without any message.
					if (obj instanceof SQLQueryDirectory) {
						// cannot save a directory !!!
						return;
					}

					SQLQuery query = (SQLQuery) node.getUserObject();
					// The current contents of both Details editors are copied into the query
					// before it is written; pnlSql is already set because initialize built it.
					query.setDescription(getTextDescription().getText());
					query.setText(pnlSql.getSqlQuery());

					// If save reports failure, an error dialog names the query's title; nothing is
					// shown on success.
					if (query.save() == false) {
						JOptionPane.showMessageDialog(QueryManagerPanel.this,
							"Cannot save SQL query : " + query.getTitle(),
							"Ohoh...", JOptionPane.ERROR_MESSAGE);
					}				
				}
			});
		}
		return btnSave;
	}

	/**
	 * This method initializes btnSearch	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnSearch() {
		if (btnSearch == null) {
			btnSearch = new JButton();
			btnSearch.setText("Find");
			btnSearch.setMnemonic(KeyEvent.VK_F);
			ImageIcon icon = ImageCache.getInstance().loadImageIcon("org/pelsatia/resource/icons/inconexperience/small/shadow/find.png");
			if (icon != null) {
				btnSearch.setIcon(icon);
				btnSearch.setText("");
			} else {
				logger.warn("Cannot load icon org/pelsatia/resource/icons/inconexperience/small/shadow/find.png");
			}
			btnSearch.setHorizontalTextPosition(SwingConstants.CENTER);
			btnSearch.setVerticalTextPosition(SwingConstants.BOTTOM);
			btnSearch.setToolTipText("Search into the query tree...");
			btnSearch.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					// forward this event to the find action in the
					// tree accessed by the getTreeQueries method.
					Action findAction = getTreeQueries().getActionMap().get("find");					
					findAction.actionPerformed(evt);
				}
			});
		}
		return btnSearch;
	}

	/**
	 * This method initializes toolbar	
	 * 	
	 * @return javax.swing.JToolBar	
	 */
	private JToolBar getToolbar() {
		if (toolbar == null) {
			toolbar = new JToolBar();
			// JGoodies Looks client properties that set the toolbar's header and border style.
			toolbar.putClientProperty("jgoodies.headerStyle", HeaderStyle.BOTH);
			toolbar.putClientProperty("Plastic.borderStyle", BorderStyle.SEPARATOR);
			toolbar.setBorder(BorderFactory.createEmptyBorder());
			toolbar.setFloatable(false);
			toolbar.setRollover(true);
			// The buttons appear in this order, with Find set apart after a separator.
			toolbar.add(getBtnAdd());
			toolbar.add(getBtnNewFolder());
			toolbar.add(getBtnRename());
			toolbar.add(getBtnSave());
			toolbar.add(getBtnRemove());
			toolbar.addSeparator();
			toolbar.add(getBtnSearch());
		}
		return toolbar;
	}

	/**
	 * This method initializes scrollTree	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getScrollTree() {
		if (scrollTree == null) {
			scrollTree = new JScrollPane();
			scrollTree.setBorder(BorderFactory.createEmptyBorder());
			scrollTree.setViewportView(getTreeQueries());
			scrollTree.getViewport().add(getTreeQueries());
			scrollTree.setToolTipText("Drag and drop to move to another folder!");
		}
		return scrollTree;
	}

	/**
	 * This method initializes pnlDetails	
	 * 	
	 * @return org.jdesktop.swingx.JXTaskPane	
	 */
	private JXTaskPane getPnlDetails() {
		if (pnlDetails == null) {
			pnlDetails = new JXTaskPane();
			pnlDetails.setTitle("Details");
			pnlDetails.getContentPane().add(getTabDetails());
			// The Details pane starts collapsed, so the tree gets most of the space until the user
			// opens it.
			pnlDetails.setCollapsed(true);
			ImageIcon icon = ImageCache.getInstance().loadImageIcon("org/pelsatia/resource/icons/inconexperience/small/shadow/scroll_information.png");
			if (icon != null) {
				pnlDetails.setIcon(icon);
			}
		}
		return pnlDetails;
	}

	/**
	 * This method initializes this	
	 * 	
	 */	
	private void initialize() {
		// Toolbar on top, tree in the centre taking the extra space, Details pane at the bottom;
		// 650 by 400 is the starting size.
		this.setLayout(new BorderLayout()); 

		this.add(getToolbar(), BorderLayout.NORTH);
		this.add(getScrollTree(), BorderLayout.CENTER);
		this.add(getPnlDetails(), BorderLayout.SOUTH);
		this.setPreferredSize(new Dimension(650, 400));
		this.setSize(new Dimension(650, 400));
	}

	/**
	 * Renames the query or directory selected in the Query Manager tree.
	 * 
	 * @param e the action event that triggered this method.
	 */
	public void btnRenameActionPerformed(ActionEvent e) {
		// Without a selection, or with the root selected, nothing is renamed.
		TreePath selectionPath = treeQueries.getSelectionPath();
		if (selectionPath == null) {
			return;
		}

		DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectionPath.getLastPathComponent();
		if (node.isRoot()) {
			return;
		}

		Object obj = node.getUserObject();
		if (obj instanceof SQLQueryDirectory) {
			SQLQueryDirectory dir = (SQLQueryDirectory) obj;
			// A folder is renamed on disk; if its path no longer exists the method returns without
			// any message.
			File file = new File(dir.getName());
			if (file.exists() == false) {
				return;
			}

			// The dialog is pre-filled with the folder's current last name segment; Cancel returns
			// null and aborts.
			String newName = (String) JOptionPane.showInputDialog(this, 
				"Please enter the new name for\n" + file.getName() + " :",
				"Rename to...", JOptionPane.QUESTION_MESSAGE, null, null, file.getName());

			if (newName == null) {
				return;
			}

			// The new path keeps the old parent and swaps only the last segment, so "/q/old" with
			// input "new" becomes "/q/new".
			newName = file.getPath().substring(0, file.getPath().lastIndexOf(File.separatorChar)) + File.separator + newName;
			File newFile = new File(newName);

			// An existing target is never overwritten; the rename stops with an error dialog.
			if (newFile.exists()) {
				JOptionPane.showMessageDialog(this,
					"The file name you entered already exists.",
					"Hey !!!", JOptionPane.ERROR_MESSAGE);
				return;
			}

			// renameTo reports failure with false, shown here in a plain message dialog; on
			// success the tree is reloaded.
			if (file.renameTo(newFile) == false) {
				JOptionPane.showMessageDialog(this, "Cannot rename : " + file.getName() + "\nTo : " + newName);
			} else {
				treeQueries.loadSqlQueries();
			}
		} else {
			// A query is renamed by its title only: the title is changed and saved, while the file
			// on disk keeps its name.
			SQLQuery query = (SQLQuery) obj;
			String newName = (String) JOptionPane.showInputDialog(this, 
				"Please enter the new name for\n" + query.getTitle() + " :",
				"Rename to...", JOptionPane.QUESTION_MESSAGE, null, null, query.getTitle());

			if (newName == null) {
				return;
			}

			query.setTitle(newName);
			if (query.save() == false) {
				JOptionPane.showMessageDialog(this,
					"Cannot save new name for query.",
					"Ohoh...", JOptionPane.ERROR_MESSAGE);
			} else {
				treeQueries.loadSqlQueries();
			}
		}
	}

	/**
	 * Reloads the query manager tree from underlying store.
	 */
	public void loadSqlQueries() {
		// Uses the field directly; it is already set because the constructor built the tree.
		treeQueries.loadSqlQueries();
	}

	/**
	 * Each widget field stays null until its matching getter first builds it.
	 */
	private JToolBar toolbar = null;

	private JButton btnAdd = null;
	private JButton btnRemove = null;
	private JButton btnSearch = null;
	private JButton btnSave = null;
	private JButton btnNewFolder = null;
	private JButton btnRename = null;
	private JScrollPane scrollTree = null;
	private JSavedQueryTree treeQueries = null;
	private JXTaskPane pnlDetails = null;
	private JTabbedPane tabDetails = null;
	private JPanel pnlSqlCode = null;
	private JPanel pnlDescription = null;
	private JScrollPane scrollDescription = null;
	private JLabel lblDescription = null;
	private JTextPane textDescription = null;
	private SQLDocumentEditorPanel pnlSql = null;
	private JLabel lblSQLQuery = null;

}
