/*
 * Builds and starts the main window of a database tool. The window is a Flamingo ribbon frame with
 * connection, SQL and tools, and preferences tasks, and its content pane holds an InfoNode docking
 * root window with an explorer area, an SQL editor area and a bottom system area showing the log
 * and the connection pools. main sets up log4j console output and loads the configuration, then on
 * the Swing event thread installs the look and feel and constructs the app, which builds the frame
 * and shows it. Every widget comes from a lazy getter that creates it on the first call and stores
 * it in a field, so getters can call each other in any order; the two connection popups are
 * rebuilt each time they open. The docking windows and views are static and shared by the whole
 * process, and ribbon buttons forward clicks to action classes or to singletons such as the
 * connection pool manager, the setup manager and the SQL cache.
 */
package org.pelsatia.dbtool2;

import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jgoodies.looks.plastic.PlasticTheme;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.xml.bind.JAXBException;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.View;
import net.infonode.docking.theme.LookAndFeelDockingTheme;
import net.infonode.docking.util.DockingUtil;
import net.infonode.docking.util.ViewMap;
import net.infonode.util.Direction;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.pelsatia.database.driver.ConnectionPoolManager;
import org.pelsatia.database.driver.cache.SQLCache;
import org.pelsatia.dbtool2.config.ConnectionSetup;
import org.pelsatia.dbtool2.config.ConnectionSetupManager;
import org.pelsatia.dbtool2.config.DbToolConfiguration;
import org.pelsatia.dbtool2.config.ExportPreferencesAction;
import org.pelsatia.dbtool2.config.ImportPreferencesAction;
import org.pelsatia.dbtool2.config.OpenConnectionSetupDialogAction;
import org.pelsatia.dbtool2.config.OpenNewConnectionAction;
import org.pelsatia.dbtool2.config.OpenPreferencesDialogAction;
import org.pelsatia.dbtool2.connectionpoolmanager.ConnectionPoolManagerPanel;
import org.pelsatia.dbtool2.dbcopy.OpenDbCopyDialogAction;
import org.pelsatia.dbtool2.dbexplorer.DbExplorerPanel;
import org.pelsatia.dbtool2.querymanager.OpenQueryManagerAction;
import org.pelsatia.dbtool2.sqlcache.OpenSQLCacheHistoryAction;
import org.pelsatia.dbtool2.sqleditor.NewSQLEditorTabAction;
import org.pelsatia.dbtool2.sqleditor.SQLEditorPanel;
import org.pelsatia.dbtool2.tipoftheday.ShowTipOfTheDayAction;
import org.pelsatia.dbtool2.visualdb.NewVisualDbTabAction;
import org.pelsatia.gui.image.ImageCache;
import org.pelsatia.gui.image.ScaledResizableIcon;
import org.pelsatia.gui.log.SwingAppenderPanel;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandMenuButton;
import org.pushingpixels.flamingo.api.common.icon.EmptyResizableIcon;
import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;
import org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu;
import org.pushingpixels.flamingo.api.common.popup.JPopupPanel;
import org.pushingpixels.flamingo.api.common.popup.PopupPanelCallback;
import org.pushingpixels.flamingo.api.ribbon.JRibbon;
import org.pushingpixels.flamingo.api.ribbon.JRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.JRibbonFrame;
import org.pushingpixels.flamingo.api.ribbon.RibbonApplicationMenu;
import org.pushingpixels.flamingo.api.ribbon.RibbonApplicationMenuEntryFooter;
import org.pushingpixels.flamingo.api.ribbon.RibbonApplicationMenuEntryPrimary;
import org.pushingpixels.flamingo.api.ribbon.RibbonApplicationMenuEntrySecondary;
import org.pushingpixels.flamingo.api.ribbon.RibbonElementPriority;
import org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;

/**
 * Main class of Pelsatia Db Tool v2. It gives the application an Office2007-like
 * user interface using the Flamingo ribbon library and InfoNode docking windows.
 *
 * Contains the main window of the application that frames all the contents.
 * Here all the GUI components are created and linked together.
 */
public class PelsatiaDbToolApp {

	/**
	 * Package-level log4j logger. main attaches the console appender and sets the level on it, and
	 * getLogView attaches the log panel's appender, so output from any logger under this name
	 * reaches both appenders.
	 */
	private static Logger logger = Logger.getLogger("org.pelsatia");
	/**
	 * Created in main, first with a fixed pattern for early output and then with the configured
	 * pattern. The console appender and the log panel share this same object, and it stays null
	 * until main runs.
	 */
	private static PatternLayout layout = null;
	/**
	 * Console appender created in main. Its layout is set again once the configuration has been
	 * loaded.
	 */
	private static ConsoleAppender appender = null;
	/**
	 * Set by main when an --earlyAccess argument is given.
	 */
	private static boolean earlyAccess = false;

	/**
	 * View map handed to the docking root window. Nothing is put in it here; views are placed in
	 * tab windows directly.
	 */
	private static ViewMap viewMap = new ViewMap();
	/**
	 * The docking windows and views are static and created lazily, so there is one set per
	 * process, reachable from the static getters without an app reference.
	 */
	private static RootWindow rootWindow = null;
	private static TabWindow explorerTabWindow = null;
	private static TabWindow sqlEditorTabWindow = null;
	private static TabWindow systemTabWindow = null;
	private static View logView = null;
	private static View connectionsSystemView = null;

	/**
	 * Main frame of the application. Contains the ribbon toolbar and the contents
	 * pane.
	 */
	private JRibbonFrame mainFrame = null;

	/**
	 * Ribbon is the toolbar of the application. Here every menu is organized in
	 * several tasks that gather several functionnalities.
	 */
	private JRibbon ribbon = null;

	/**
	 * Ribbon application menu is the menu that provides access to preferences ,
	 * about, tools and such
	 */
	private RibbonApplicationMenu ribbonApplicationMenu = null;

	/**
	 * Ribbon task for connections
	 */
	private RibbonTask connectionRibbonTask = null;
	private JRibbonBand connectionRibbonBand = null;
	private JCommandButton btnNewConnection = null;
	/**
	 * Rebuilt on every opening: the popup callback sets this to null before calling the getter, so
	 * the list reflects the current connection setups.
	 */
	private JCommandPopupMenu popupMenuNewConnection = null;
	private JCommandButton btnCloseConnection = null;
	/**
	 * Rebuilt on every opening in the same way, so the list matches the pools that are open at
	 * that moment.
	 */
	private JCommandPopupMenu popupMenuCloseConnection = null;

	// buttons and band for sql windows handling and execution
	private RibbonTask sqlRibbonTask = null;
	private JRibbonBand sqlRibbonBand = null;
	private JRibbonBand visualDbBand = null;
	private JCommandButton btnNewVisualDb = null;

	// buttons and bands for preferences
	private RibbonTask preferencesRibbonTask = null;
	private JRibbonBand toolsRibbonBand = null;
	private JRibbonBand preferencesRibbonBand = null;
	private JRibbonBand systemPreferencesRibbonBand = null;
	private JCommandButton btnPreferences = null;
	private JCommandButton btnImportPreferences = null;
	private JCommandButton btnExportPreferences = null;

	/**
	 * Buttons for tools
	 */
	private JCommandButton btnDbCopy = null;
	private JCommandButton btnDbExport = null;
	private JCommandButton btnDbImport = null;

	/**
	 * Buttons for windows
	 */
	private JCommandButton btnNewSQLWindow = null;
	private JCommandButton btnQueryManagerWindow = null;
	private JCommandButton btnQueryHistoryWindow = null;
	/**
	 * Built once and kept, unlike the connection popups, because its Open and Clear entries do not
	 * depend on current state.
	 */
	private JCommandPopupMenu popupMenuQueryHistory = null;

	/**
	 * Button for help
	 */
	private JCommandButton btnTipOfTheDay = null;

	/**
	 * The constructor creates and initialize all the GUI components of the swing
	 * application.
	 */
	public PelsatiaDbToolApp() {
		// main calls the constructor from invokeLater, so the whole UI is built on the Swing event
		// thread.
		initComponents();
	}

	/**
	 * This method initialize all the GUI components of the swing application
	 */
	public void initComponents() {

		// force creating the UI.
		getMainFrame();
		// The first getMainFrame call builds the frame, the ribbon and the docking area. The frame
		// is made visible before the tip dialog opens, so the dialog has a visible owner.
		getMainFrame().setVisible(true);

		// show tip of the day at startup if required
		if (DbToolConfiguration.getInstance().getMiscaleanousConfig().getShowTipAtStartup()) {
			// The tip is shown only when the configuration flag is set. actionPerformed is called
			// directly with a null event, so the action must not read its event argument.
			ShowTipOfTheDayAction showTipAction = new ShowTipOfTheDayAction(getMainFrame());
			showTipAction.actionPerformed(null);
		}
	}

	/**
	 * The main frame contains the whole application.
	 *
	 * @return The main frame.
	 */
	public JRibbonFrame getMainFrame() {
		// The field is assigned right after construction, before getRibbon and the icon code run.
		// getRibbon and every button getter call getMainFrame again, and those nested calls return
		// this half-built frame instead of recursing.
		if (mainFrame == null) {
			mainFrame = new JRibbonFrame();
			this.mainFrame.setTitle("Pelsatia Db Tool v2.2.0");
			this.mainFrame.setResizable(true);
			// Preferred, maximum and current size are all 1024x768. The current size is then
			// clamped to the screen below.
			this.mainFrame.setPreferredSize(new Dimension(1024, 768));
			this.mainFrame.setMaximumSize(new Dimension(1024, 768));
			this.mainFrame.setSize(1024, 768);

			// Exit is handled by the ExitApplicationAction which is added as a Window
			// Listener.
			this.mainFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

			// keep all the frame on the screen
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			// Each dimension becomes the smaller of frame and screen, and the frame is centred. On
			// a 1366x768 screen the size stays 1024x768 at (171, 0); on an 800x600 screen it
			// becomes 800x600 at (0, 0).
			Dimension frameSize = this.mainFrame.getSize();
			int height = (frameSize.height > screenSize.height ? screenSize.height : frameSize.height);
			int width = (frameSize.width > screenSize.width ? screenSize.width : frameSize.width);
			this.mainFrame.setSize(width, height);
			this.mainFrame.setLocation((screenSize.width - width) / 2,
					(screenSize.height - height) / 2);

			// If the icon fails to load, only an error is logged and no application icon is set.
			// Otherwise it is scaled to 24x24.
			ImageIcon icon = ImageCache.getInstance()
					.loadImageIcon("/org/pelsatia/resource/icons/inconexperience/large/shadow/earth2.png");
			if (icon == null) {
				logger.error(
						"Cannot load icon : /org/pelsatia/resource/icons/inconexperience/large/shadow/earth2.png");
			} else {
				ResizableIcon ri = new ScaledResizableIcon(icon.getImage(), new Dimension(24, 24));
				this.mainFrame.setApplicationIcon(ri);
			}

			// Building the ribbon also builds every band and button. The buttons that need the
			// explorer tab window create it through its static getter before getRootWindow runs,
			// and getRootWindow later reuses that same instance.
			getRibbon();
			// The empty border is applied only when the content pane is a JComponent, because a
			// plain Container has no border property.
			if (this.mainFrame.getContentPane() instanceof JComponent) {
				JComponent comp = (JComponent) this.mainFrame.getContentPane();
				comp.setBorder(BorderFactory.createEmptyBorder());
			}

			// set the main frame content pane to the root window
			// which contains the Whole center panel of the appplication.
			// Thanks to the InfoNode docking library.
			this.mainFrame.getContentPane().add(getRootWindow(), BorderLayout.CENTER);

			// add an exit listenner
			this.mainFrame.addWindowListener(new ExitApplicationAction(this.mainFrame));
		}

		return mainFrame;
	}

	public JRibbon getRibbon() {
		if (ribbon == null) {
			// The ribbon belongs to the frame and is fetched rather than created. The nested
			// getMainFrame call returns the frame already stored in the field.
			ribbon = getMainFrame().getRibbon();

			// sets the application menu button
			ribbon.setApplicationMenu(getRibbonApplicationMenu());

			// add the tip of the day button
			ribbon.addTaskbarComponent(getBtnTipOfTheDay());

			// add ribbon tasks
			ribbon.addTask(getConnectionRibbonTask());
			// Tasks are added in order: Connections, SQL & Tools, Preferences.
			ribbon.addTask(getSQLRibbonTask());
			ribbon.addTask(getPreferencesRibbonTask());
		}
		return ribbon;
	}

	/**
	 * Gets the button to show tip of the day
	 *
	 * @return Show tip of the day.
	 */
	public JCommandButton getBtnTipOfTheDay() {
		if (btnTipOfTheDay == null) {
			// This icon pattern is shared by the button getters. Start with an empty placeholder
			// of fixed size, replace it with the image scaled to the target size when loading
			// succeeds, and otherwise only log an error, so a missing resource never stops the
			// button from being built.
			final ImageIcon icon = ImageCache.getInstance().loadImageIcon(
					"org/pelsatia/resource/icons/inconexperience/medium/shadow/question_and_answer.png");
			ResizableIcon resizableIcon = new EmptyResizableIcon(16);
			if (icon == null) {
				logger.error(
						"Cannot load icon : org/pelsatia/resource/icons/inconexperience/medium/shadow/question_and_answer.png");
			} else {
				resizableIcon = new ScaledResizableIcon(icon.getImage(), new Dimension(16, 16));
			}

			btnTipOfTheDay = new JCommandButton("Tip Of the day", resizableIcon);

			// Action-only: a click anywhere on the button fires the listener, which opens the tip
			// of the day dialog.
			btnTipOfTheDay.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_ONLY);
			btnTipOfTheDay.addActionListener(new ShowTipOfTheDayAction(getMainFrame()));
		}
		return btnTipOfTheDay;
	}

	/**
	 * Each menu entry builds its icon with the placeholder-then-scale pattern and wires a
	 * listener. Loaded images are scaled to 24 pixels for primary entries and 16 for secondary and
	 * footer entries.
	 */
	public RibbonApplicationMenu getRibbonApplicationMenu() {
		if (ribbonApplicationMenu == null) {
			// Entries are added in display order: Preferences, Print setup, Readme and System as
			// primary entries, then About and Exit as footer entries.
			ribbonApplicationMenu = new RibbonApplicationMenu();
			ImageIcon icon = ImageCache.getInstance()
					.loadImageIcon("org/pelsatia/resource/icons/inconexperience/medium/shadow/preferences.png");
			ResizableIcon resizableIcon = new EmptyResizableIcon(24);

			if (icon == null) {
				logger.error(
						"Cannot load icon : org/pelsatia/resource/icons/inconexperience/medium/shadow/preferences.png");
			} else {
				resizableIcon = new ScaledResizableIcon(icon.getImage(), new Dimension(24, 24));
			}
			// The main area opens the preferences dialog, and the entry also carries the secondary
			// Tools group added below.
			RibbonApplicationMenuEntryPrimary preferencesPrimaryEntry = new RibbonApplicationMenuEntryPrimary(
					resizableIcon, "Preferences", new OpenPreferencesDialogAction(getMainFrame()),
					JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);

			// On crée des sous menus
			icon = ImageCache.getInstance()
					.loadImageIcon("org/pelsatia/resource/icons/inconexperience/small/shadow/import1.png");
			// resizableIcon is reset to a fresh placeholder before each icon load, so a failed
			// load never reuses the previous entry's image.
			resizableIcon = new EmptyResizableIcon(16);
			if (icon == null) {
				logger.error(
						"Cannot load icon : org/pelsatia/resource/icons/inconexperience/small/shadow/import1");
			} else {
				resizableIcon = new ScaledResizableIcon(icon.getImage(), new Dimension(16, 16));
			}
			RibbonApplicationMenuEntrySecondary preferencesImport = new RibbonApplicationMenuEntrySecondary(
					resizableIcon, "Import", new ImportPreferencesAction(getMainFrame()),
					JCommandButton.CommandButtonKind.ACTION_ONLY);

			icon = ImageCache.getInstance()
					.loadImageIcon("org/pelsatia/resource/icons/inconexperience/small/shadow/export2.png");
			resizableIcon = new EmptyResizableIcon(16);
			if (icon == null) {
				logger.error(
						"Cannot load icon : org/pelsatia/resource/icons/inconexperience/small/shadow/export2.png");
			} else {
				resizableIcon = new ScaledResizableIcon(icon.getImage(), new Dimension(16, 16));
			}
			RibbonApplicationMenuEntrySecondary preferencesExport = new RibbonApplicationMenuEntrySecondary(
					resizableIcon, "Export", new ExportPreferencesAction(getMainFrame()),
					JCommandButton.CommandButtonKind.ACTION_ONLY);

			// Import and Export appear as a secondary group titled Tools under the Preferences
			// entry.
			preferencesPrimaryEntry.addSecondaryMenuGroup("Tools", preferencesImport, preferencesExport);

			ribbonApplicationMenu.addMenuEntry(preferencesPrimaryEntry);

			RibbonApplicationMenuEntryPrimary printSetupEntry = new RibbonApplicationMenuEntryPrimary(
					new EmptyResizableIcon(24), "Print setup...", null,
					JCommandButton.CommandButtonKind.ACTION_ONLY);

			ribbonApplicationMenu.addMenuEntry(printSetupEntry);

			// icon for readme menu
			icon = ImageCache.getInstance().loadImageIcon(
					"org/pelsatia/resource/icons/inconexperience/medium/shadow/question_and_answer.png");
			resizableIcon = new EmptyResizableIcon(22);
			if (icon == null) {
				logger.error(
						"Cannot load icon : org/pelsatia/resource/icons/inconexperience/medium/shadow/question_and_answer.png");
			} else {
				resizableIcon = new ScaledResizableIcon(icon.getImage(), new Dimension(24, 24));
			}

			// readme action definition
			ActionListener readmeActionListener = new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// A new dialog is created on each click and placed 20 pixels right of and
					// below the frame's top-left corner. With the frame at (171, 0), it opens at
					// (191, 20).
					ReadmeDialog dlg = new ReadmeDialog(getMainFrame());
					dlg.setLocation(getMainFrame().getX() + 20, getMainFrame().getY() + 20);
					dlg.setVisible(true);
				}
			};

			RibbonApplicationMenuEntryPrimary readmePrimaryEntry = new RibbonApplicationMenuEntryPrimary(
					resizableIcon, "Readme...", readmeActionListener, JCommandButton.CommandButtonKind.ACTION_ONLY);
			ribbonApplicationMenu.addMenuEntry(readmePrimaryEntry);

			icon = ImageCache.getInstance()
					.loadImageIcon("org/pelsatia/resource/icons/inconexperience/medium/shadow/console.png");
			resizableIcon = new EmptyResizableIcon(22);
			if (icon == null) {
				logger.error(
						"Cannot load icon : org/pelsatia/resource/icons/inconexperience/medium/shadow/console.png");
			} else {
				resizableIcon = new ScaledResizableIcon(icon.getImage(), new Dimension(24, 24));
			}

			ActionListener systemAction = new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent evt) {
					// The window that holds the log view now (InfoNode moves the views into other
					// tab windows on restore or dock) is restored from the bottom bar and docked
					// again if it was floating. If it is already docked and visible, nothing
					// happens. The view is created by getRootWindow, so this must not run before
					// the UI exists.
					DockingWindow systemWindow = getLogView().getWindowParent();
					if (systemWindow.isMinimized()) {
						systemWindow.restore();
					}
					if (systemWindow.isUndocked()) {
						systemWindow.dock();
					}
				}
			};

			RibbonApplicationMenuEntryPrimary logPrimaryEntry = new RibbonApplicationMenuEntryPrimary(resizableIcon,
					"System...", systemAction, JCommandButton.CommandButtonKind.ACTION_ONLY);
			ribbonApplicationMenu.addMenuEntry(logPrimaryEntry);

			icon = ImageCache.getInstance()
					.loadImageIcon("org/pelsatia/resource/icons/inconexperience/small/shadow/about.png");
			resizableIcon = new EmptyResizableIcon(16);
			if (icon == null) {
				logger.error(
						"Cannot load icon : org/pelsatia/resource/icons/inconexperience/small/shadow/about.png");
			} else {
				resizableIcon = new ScaledResizableIcon(icon.getImage(), new Dimension(16, 16));
			}
			RibbonApplicationMenuEntryFooter footerEntry = new RibbonApplicationMenuEntryFooter(resizableIcon,
					"About...", new OpenAboutDialogAction(getMainFrame()));
			ribbonApplicationMenu.addFooterEntry(footerEntry);

			icon = ImageCache.getInstance()
					.loadImageIcon("org/pelsatia/resource/icons/inconexperience/small/shadow/exit.png");
			resizableIcon = new EmptyResizableIcon(16);
			if (icon == null) {
				logger.error(
						"Cannot load icon : org/pelsatia/resource/icons/inconexperience/small/shadow/exit.png");
			} else {
				resizableIcon = new ScaledResizableIcon(icon.getImage(), new Dimension(16, 16));
			}

			// This Exit entry gets its own ExitApplicationAction instance, separate from the
			// window listener added in getMainFrame. Both exit paths therefore go through the same
			// action class.
			RibbonApplicationMenuEntryFooter exitFooterEntry = new RibbonApplicationMenuEntryFooter(resizableIcon,
					"Exit", new ExitApplicationAction(getMainFrame()));
			ribbonApplicationMenu.addFooterEntry(exitFooterEntry);
		}
		return ribbonApplicationMenu;
	}

	/**
	 * @return The ribbon task that gathers all the connection management buttons.
	 */
	public RibbonTask getConnectionRibbonTask() {
		// A task is one ribbon tab; this one holds only the connection band.
		if (connectionRibbonTask == null) {
			connectionRibbonTask = new RibbonTask("Connections", getConnectionRibbonBand());
		}
		return connectionRibbonTask;
	}

	/**
	 * The connection ribbon band contains all the buttons associated with
	 * connection management
	 *
	 * @return a ribbon band with buttons to connect or disconnect.
	 */
	public JRibbonBand getConnectionRibbonBand() {
		if (connectionRibbonBand == null) {
			connectionRibbonBand = new JRibbonBand("Connections",
					new SimpleResizableIcon(RibbonElementPriority.TOP, 32, 32));
			// The no-resize core policy keeps the band's buttons at full size instead of
			// collapsing them when the ribbon narrows. The other bands use the same policy.
			connectionRibbonBand.setResizePolicies(CoreRibbonResizePolicies.getCorePoliciesNone(connectionRibbonBand));

			connectionRibbonBand.addCommandButton(getBtnNewConnection(), RibbonElementPriority.TOP);
			connectionRibbonBand.addCommandButton(getBtnCloseConnection(), RibbonElementPriority.TOP);
		}
		return connectionRibbonBand;
	}

	/**
	 * Gets The new connection button of the application. This uses the connection
	 * setup manager to build back the list of available connections.
	 *
	 * @return The new connection button.
	 */
	public JCommandButton getBtnNewConnection() {
		if (btnNewConnection == null) {
			ImageIcon icon = ImageCache.getInstance().loadImageIcon(
					"org/pelsatia/resource/icons/inconexperience/medium/shadow/server_connection.png");
			ResizableIcon resizableIcon = new EmptyResizableIcon(22);
			if (icon == null) {
				logger.error(
						"Cannot load icon : org/pelsatia/resource/icons/inconexperience/medium/shadow/server_connection.png");
			} else {
				resizableIcon = new ScaledResizableIcon(icon.getImage(), new Dimension(24, 24));
			}

			btnNewConnection = new JCommandButton("Open connection", resizableIcon);
			// Main-popup kind: the main area opens the saved-connection list, and the separate
			// action area runs OpenConnectionSetupDialogAction.
			btnNewConnection.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_POPUP);
			btnNewConnection.addActionListener(new OpenConnectionSetupDialogAction(getMainFrame()));
			btnNewConnection.setPopupCallback(new PopupPanelCallback() {

				@Override
				public JPopupPanel getPopupPanel(JCommandButton source) {
					// Clearing the cached menu before calling the getter makes it rebuild from
					// ConnectionSetupManager on every opening. Setups added or removed since the
					// last opening therefore show up.
					popupMenuNewConnection = null;
					return getPopupMenuNewConnection();
				}
			});
		}
		return btnNewConnection;
	}

	/**
	 * Gets the menu that contains available database connections
	 *
	 * @return The popup menu.
	 */
	public JCommandPopupMenu getPopupMenuNewConnection() {
		if (popupMenuNewConnection == null) {
			popupMenuNewConnection = new JCommandPopupMenu();
			List<ConnectionSetup> setupList = ConnectionSetupManager.getInstance().getConnectionSetupList();
			// Copying the setups into a TreeSet sorts the menu by ConnectionSetup's natural
			// ordering. That class must be Comparable, and setups that compare equal produce a
			// single entry.
			TreeSet<ConnectionSetup> connectionTree = new TreeSet<>(setupList);
			for (ConnectionSetup con : connectionTree) {
				// One menu entry per setup, labelled with its name. An empty setup list yields an
				// empty popup.
				popupMenuNewConnection.addMenuButton(getOpenCommandMenuButtonFromConnectionName(con.getName()));
			}
		}
		return popupMenuNewConnection;
	}

	private JCommandMenuButton getOpenCommandMenuButtonFromConnectionName(String connectionName) {
		// The 1-pixel empty icon gives the menu row no visible image.
		JCommandMenuButton btnOpen = new JCommandMenuButton(connectionName, new EmptyResizableIcon(1));
		// Only the connection name, not the setup object, is passed to OpenNewConnectionAction.
		btnOpen.addActionListener(new OpenNewConnectionAction(connectionName));
		return btnOpen;
	}

	public JCommandButton getBtnCloseConnection() {
		if (btnCloseConnection == null) {
			ImageIcon icon = ImageCache.getInstance().loadImageIcon(
					"org/pelsatia/resource/icons/inconexperience/medium/shadow/server_delete.png");
			ResizableIcon resizableIcon = new EmptyResizableIcon(22);
			if (icon == null) {
				logger.error(
						"Cannot load icon : org/pelsatia/resource/icons/inconexperience/medium/shadow/server_delete.png");
			} else {
				resizableIcon = new ScaledResizableIcon(icon.getImage(), new Dimension(24, 24));
			}

			btnCloseConnection = new JCommandButton("Close connection", resizableIcon);
			// Popup-only: any click opens the list of open pools. There is no direct action.
			btnCloseConnection.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
			btnCloseConnection.setPopupCallback(new PopupPanelCallback() {

				@Override
				public JPopupPanel getPopupPanel(JCommandButton source) {
					// Clearing the cache forces a rebuild from the pool manager each time the
					// popup opens.
					popupMenuCloseConnection = null;
					return getPopupMenuCloseConnection();
				}
			});
		}
		return btnCloseConnection;
	}

	/**
	 * dbName is captured when the popup is built. Clicking the entry asks the singleton pool
	 * manager to remove the pool registered under that name.
	 */
	private JCommandMenuButton getCloseCommandButtonFromDbName(final String dbName) {
		JCommandMenuButton btnCloseSelected = new JCommandMenuButton(dbName, new EmptyResizableIcon(1));
		btnCloseSelected.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				ConnectionPoolManager conManager = ConnectionPoolManager.getInstance();
				conManager.removeConnectionPool(dbName, true);
			}
		});
		return btnCloseSelected;
	}

	public JCommandPopupMenu getPopupMenuCloseConnection() {
		if (popupMenuCloseConnection == null) {
			popupMenuCloseConnection = new JCommandPopupMenu();

			ConnectionPoolManager conManager = ConnectionPoolManager.getInstance();
			// Names are read from the live pool manager when the popup opens, giving one entry per
			// open pool.
			Vector<String> names = conManager.getDatabaseNames();
			for (String name : names) {
				popupMenuCloseConnection.addMenuButton(getCloseCommandButtonFromDbName(name));
			}

			// Close all and its separator are added only when at least one pool is open. With no
			// pools, the popup is empty.
			if (names.size() > 0) {
				JCommandMenuButton btnCloseAll = new JCommandMenuButton("Close all", new EmptyResizableIcon(1));
				btnCloseAll.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						// Nothing is closed unless the user answers Yes; closing the dialog counts
						// as a refusal.
						int answer = JOptionPane.showConfirmDialog(getMainFrame(), "Close all connections ?",
								"Please confirm...", JOptionPane.YES_NO_OPTION);
						if (answer != JOptionPane.YES_OPTION) {
							return;
						}

						ConnectionPoolManager conManager = ConnectionPoolManager.getInstance();
						// Names are read again at click time instead of reusing the list from menu
						// building. Pools opened or closed since the popup appeared are handled as
						// they stand now.
						Vector<String> names = conManager.getDatabaseNames();
						for (String name : names) {
							conManager.removeConnectionPool(name, true);
						}
					}
				});

				popupMenuCloseConnection.addMenuSeparator();
				popupMenuCloseConnection.addMenuButton(btnCloseAll);
			}
		}
		return popupMenuCloseConnection;
	}

	/**
	 * @return The ribbon task that gathers all the sql management buttons.
	 */
	public RibbonTask getSQLRibbonTask() {
		if (sqlRibbonTask == null) {
			// Bands are added in this order: SQL, Tools, Visual DB.
			sqlRibbonTask = new RibbonTask("SQL & Tools", getSQLRibbonBand(), getToolsRibbonBand(),
					getVisualDbBand());
		}
		return sqlRibbonTask;
	}

	/**
	 * @return The ribbon band that gathers the button to open a new visual DB tab.
	 */
	public JRibbonBand getVisualDbBand() {
		if (visualDbBand == null) {
			ImageIcon icon = ImageCache.getInstance()
					.loadImageIcon("org/pelsatia/resource/icons/inconexperience/medium/shadow/branch.png");
			ResizableIcon resizableIcon = new EmptyResizableIcon(32);

			if (icon == null) {
				logger.error(
						"Cannot load icon : org/pelsatia/resource/icons/inconexperience/medium/shadow/branch.png");
			} else {
				// The image is wrapped at its own pixel size, so it is not rescaled. If the image
				// is missing, a 32-pixel placeholder is used instead.
				resizableIcon = new ScaledResizableIcon(icon.getImage(),
						new Dimension(icon.getIconWidth(), icon.getIconHeight()));
			}
			// The band is built with the same branch image as its only button.
			visualDbBand = new JRibbonBand("Visual DB", resizableIcon);
			visualDbBand.setResizePolicies(CoreRibbonResizePolicies.getCorePoliciesNone(visualDbBand));

			visualDbBand.addCommandButton(getBtnNewVisualDb(), RibbonElementPriority.TOP);
		}
		return visualDbBand;
	}

	public JCommandButton getBtnNewVisualDb() {
		if (btnNewVisualDb == null) {
			ImageIcon icon = ImageCache.getInstance()
					.loadImageIcon("org/pelsatia/resource/icons/inconexperience/medium/shadow/branch.png");
			ResizableIcon resizableIcon = new EmptyResizableIcon(32);

			if (icon == null) {
				logger.error(
						"Cannot load icon : org/pelsatia/resource/icons/inconexperience/medium/shadow/branch.png");
			} else {
				resizableIcon = new ScaledResizableIcon(icon.getImage(),
						new Dimension(icon.getIconWidth(), icon.getIconHeight()));
			}

			btnNewVisualDb = new JCommandButton("Visual DB", resizableIcon);
			btnNewVisualDb.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_ONLY);
			// One action instance is created per button and reused for every click.
			NewVisualDbTabAction newVisualDbAction = new NewVisualDbTabAction();
			btnNewVisualDb.addActionListener(newVisualDbAction);
		}
		return btnNewVisualDb;
	}

	/**
	 * @return The ribbon band that gathers buttons to create new SQL tabs and
	 *         windows and execute them.
	 */
	public JRibbonBand getSQLRibbonBand() {
		if (sqlRibbonBand == null) {
			sqlRibbonBand = new JRibbonBand("SQL", new SimpleResizableIcon(RibbonElementPriority.TOP, 32, 32));
			sqlRibbonBand.setResizePolicies(CoreRibbonResizePolicies.getCorePoliciesNone(sqlRibbonBand));

			// All three buttons are added at TOP priority, so they show their large form, and the
			// no-resize policy keeps it.
			sqlRibbonBand.addCommandButton(getBtnNewSQLWindow(), RibbonElementPriority.TOP);
			sqlRibbonBand.addCommandButton(getBtnQueryManagerWindow(), RibbonElementPriority.TOP);
			sqlRibbonBand.addCommandButton(getBtnQueryHistoryWindow(), RibbonElementPriority.TOP);
		}
		return sqlRibbonBand;
	}

	/**
	 * @return The ribbon task that gathers all the preferences management button
	 */
	public RibbonTask getPreferencesRibbonTask() {
		if (preferencesRibbonTask == null) {
			preferencesRibbonTask = new RibbonTask("Preferences", getPreferencesRibbonBand());
		}
		return preferencesRibbonTask;
	}

	/**
	 * Lazily builds a System band with the no-resize policy; no buttons are added to it in this
	 * getter.
	 */
	public JRibbonBand getSystemPreferencesRibbonBand() {
		if (systemPreferencesRibbonBand == null) {
			systemPreferencesRibbonBand = new JRibbonBand("System",
					new SimpleResizableIcon(RibbonElementPriority.TOP, 16, 16));
			systemPreferencesRibbonBand
					.setResizePolicies(CoreRibbonResizePolicies.getCorePoliciesNone(systemPreferencesRibbonBand));

		}
		return systemPreferencesRibbonBand;
	}

	public JRibbonBand getPreferencesRibbonBand() {
		if (preferencesRibbonBand == null) {
			preferencesRibbonBand = new JRibbonBand("Preferences",
					new SimpleResizableIcon(RibbonElementPriority.TOP, 32, 32));
			preferencesRibbonBand
					.setResizePolicies(CoreRibbonResizePolicies.getCorePoliciesNone(preferencesRibbonBand));

			// startGroup splits the band into two groups: the first holds the application setup
			// button, the second the export and import buttons.
			preferencesRibbonBand.startGroup();
			preferencesRibbonBand.addCommandButton(getBtnPreferences(), RibbonElementPriority.TOP);

			preferencesRibbonBand.startGroup();
			preferencesRibbonBand.addCommandButton(getBtnExportPreferences(), RibbonElementPriority.TOP);
			preferencesRibbonBand.addCommandButton(getBtnImportPreferences(), RibbonElementPriority.TOP);
		}
		return preferencesRibbonBand;
	}

	public JCommandButton getBtnExportPreferences() {
		if (btnExportPreferences == null) {
			ImageIcon icon = ImageCache.getInstance()
					.loadImageIcon("org/pelsatia/resource/icons/inconexperience/medium/shadow/export2.png");
			ResizableIcon resizableIcon = new EmptyResizableIcon(24);

			if (icon == null) {
				logger.error(
						"Cannot load icon : org/pelsatia/resource/icons/inconexperience/medium/shadow/export2.png");
			} else {
				resizableIcon = new ScaledResizableIcon(icon.getImage(), new Dimension(24, 24));
			}

			btnExportPreferences = new JCommandButton("Export...", resizableIcon);
			btnExportPreferences.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_ONLY);

			// Same ExportPreferencesAction class as the application menu's Export entry, but a
			// separate instance. The import button below pairs with the Import entry in the same
			// way.
			btnExportPreferences.addActionListener(new ExportPreferencesAction(getMainFrame()));
		}
		return btnExportPreferences;
	}

	public JCommandButton getBtnImportPreferences() {
		if (btnImportPreferences == null) {
			ImageIcon icon = ImageCache.getInstance()
					.loadImageIcon("org/pelsatia/resource/icons/inconexperience/medium/shadow/import1.png");
			ResizableIcon resizableIcon = new EmptyResizableIcon(22);

			if (icon == null) {
				logger.error(
						"Cannot load icon : org/pelsatia/resource/icons/inconexperience/medium/shadow/import1.png");
			} else {
				resizableIcon = new ScaledResizableIcon(icon.getImage(), new Dimension(24, 24));
			}

			btnImportPreferences = new JCommandButton("Import...", resizableIcon);
			btnImportPreferences.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_ONLY);

			btnImportPreferences.addActionListener(new ImportPreferencesAction(getMainFrame()));
		}
		return btnImportPreferences;
	}

	public JCommandButton getBtnPreferences() {
		if (btnPreferences == null) {
			ImageIcon icon = ImageCache.getInstance()
					.loadImageIcon("org/pelsatia/resource/icons/inconexperience/medium/shadow/preferences.png");
			ResizableIcon resizableIcon = new EmptyResizableIcon(22);

			if (icon == null) {
				logger.error(
						"Cannot load icon : org/pelsatia/resource/icons/inconexperience/medium/shadow/preferences.png");
			} else {
				resizableIcon = new ScaledResizableIcon(icon.getImage(), new Dimension(24, 24));
			}

			btnPreferences = new JCommandButton("Application setup", resizableIcon);
			btnPreferences.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_ONLY);
			// Opens the same preferences dialog class as the application menu's Preferences entry.
			btnPreferences.addActionListener(new OpenPreferencesDialogAction(getMainFrame()));
		}
		return btnPreferences;
	}

	public JRibbonBand getToolsRibbonBand() {
		if (toolsRibbonBand == null) {
			toolsRibbonBand = new JRibbonBand("Tools", new SimpleResizableIcon(RibbonElementPriority.TOP, 32, 32));
			toolsRibbonBand.setResizePolicies(CoreRibbonResizePolicies.getCorePoliciesNone(toolsRibbonBand));
			toolsRibbonBand.addCommandButton(getBtnDbCopy(), RibbonElementPriority.TOP);
			toolsRibbonBand.addCommandButton(getBtnDbExport(), RibbonElementPriority.TOP);
			toolsRibbonBand.addCommandButton(getBtnDbImport(), RibbonElementPriority.TOP);
		}
		return toolsRibbonBand;
	}

	public JCommandButton getBtnDbCopy() {
		if (btnDbCopy == null) {
			ImageIcon icon = ImageCache.getInstance().loadImageIcon(
					"org/pelsatia/resource/icons/inconexperience/medium/shadow/data_copy.png");
			ResizableIcon resizableIcon = new EmptyResizableIcon(22);

			if (icon == null) {
				logger.error(
						"Cannot load icon : org/pelsatia/resource/icons/inconexperience/medium/shadow/data_copy.png");
			} else {
				resizableIcon = new ScaledResizableIcon(icon.getImage(), new Dimension(24, 24));
			}

			btnDbCopy = new JCommandButton("Db copy", resizableIcon);
			btnDbCopy.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_ONLY);
			// This action receives the frame's root pane rather than the frame itself.
			btnDbCopy.addActionListener(new OpenDbCopyDialogAction(getMainFrame().getRootPane()));

		}
		return btnDbCopy;
	}

	public JCommandButton getBtnDbExport() {
		if (btnDbExport == null) {
			ImageIcon icon = ImageCache.getInstance()
					.loadImageIcon("org/pelsatia/resource/icons/inconexperience/medium/shadow/data_up.png");
			ResizableIcon resizableIcon = new EmptyResizableIcon(22);

			if (icon == null) {
				logger.error(
						"Cannot load icon : org/pelsatia/resource/icons/inconexperience/medium/shadow/data_up.png");
			} else {
				resizableIcon = new ScaledResizableIcon(icon.getImage(), new Dimension(24, 24));
			}

			btnDbExport = new JCommandButton("Db export", resizableIcon);
			btnDbExport.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_ONLY);
		}
		return btnDbExport;
	}

	public JCommandButton getBtnDbImport() {
		if (btnDbImport == null) {
			ImageIcon icon = ImageCache.getInstance()
					.loadImageIcon("org/pelsatia/resource/icons/inconexperience/medium/shadow/data_down.png");
			ResizableIcon resizableIcon = new EmptyResizableIcon(22);

			if (icon == null) {
				logger.error(
						"Cannot load icon : org/pelsatia/resource/icons/inconexperience/medium/shadow/data_down.png");
			} else {
				resizableIcon = new ScaledResizableIcon(icon.getImage(), new Dimension(24, 24));
			}

			btnDbImport = new JCommandButton("Db import", resizableIcon);
			btnDbImport.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_ONLY);
		}
		return btnDbImport;
	}

	/**
	 * Gets the button to open the query manager dialog.
	 *
	 * @return The button to open the query manager dialog.
	 */
	public JCommandButton getBtnQueryManagerWindow() {
		if (btnQueryManagerWindow == null) {
			ImageIcon icon = ImageCache.getInstance()
					.loadImageIcon("org/pelsatia/resource/icons/inconexperience/medium/shadow/book_blue.png");
			ResizableIcon resizableIcon = new EmptyResizableIcon(22);
			if (icon == null) {
				logger.error(
						"Cannot load icon : org/pelsatia/resource/icons/inconexperience/medium/shadow/book_blue.png");
			} else {
				resizableIcon = new ScaledResizableIcon(icon.getImage(), new Dimension(24, 24));
			}

			btnQueryManagerWindow = new JCommandButton("Query manager", resizableIcon);
			btnQueryManagerWindow.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_ONLY);
			// The action receives the explorer tab window. Calling its static getter here creates
			// that window if getRootWindow has not run yet.
			btnQueryManagerWindow.addActionListener(new OpenQueryManagerAction(getExplorerTabWindow()));
		}
		return btnQueryManagerWindow;
	}

	/**
	 * Gets the button to create a new SQL window.
	 *
	 * @return The button to create a new SQL raw query window.
	 */
	public JCommandButton getBtnNewSQLWindow() {
		if (btnNewSQLWindow == null) {
			ImageIcon icon = ImageCache.getInstance()
					.loadImageIcon("org/pelsatia/resource/icons/inconexperience/medium/shadow/scroll_add.png");
			ResizableIcon resizableIcon = new EmptyResizableIcon(24);

			if (icon == null) {
				logger.error(
						"Cannot load icon : org/pelsatia/resource/icons/inconexperience/medium/shadow/scroll_add.png");
			} else {
				resizableIcon = new ScaledResizableIcon(icon.getImage(), new Dimension(24, 24));
			}
			btnNewSQLWindow = new JCommandButton("New SQL", resizableIcon);
			btnNewSQLWindow.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_ONLY);

			NewSQLEditorTabAction newSQLEditorAction = new NewSQLEditorTabAction();

			btnNewSQLWindow.addActionListener(newSQLEditorAction);
		}
		return btnNewSQLWindow;
	}

	/**
	 * Gets the button to open the query history
	 *
	 * @return The button to open the query history.
	 */
	public JCommandButton getBtnQueryHistoryWindow() {
		if (btnQueryHistoryWindow == null) {
			ImageIcon icon = ImageCache.getInstance()
					.loadImageIcon("org/pelsatia/resource/icons/inconexperience/medium/shadow/history.png");
			ResizableIcon resizableIcon = new EmptyResizableIcon(22);
			if (icon == null) {
				logger.error(
						"Cannot load icon : org/pelsatia/resource/icons/inconexperience/medium/shadow/history.png");
			} else {
				resizableIcon = new ScaledResizableIcon(icon.getImage(), new Dimension(16, 16));
			}

			btnQueryHistoryWindow = new JCommandButton("Query history", resizableIcon);
			// Main-action kind: the main area opens the history, and the popup area shows the Open
			// and Clear menu.
			btnQueryHistoryWindow
					.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
			btnQueryHistoryWindow.addActionListener(new OpenSQLCacheHistoryAction(getExplorerTabWindow()));
			btnQueryHistoryWindow.setPopupCallback(new PopupPanelCallback() {

				@Override
				public JPopupPanel getPopupPanel(JCommandButton source) {
					// The cached menu is returned as it is, with no reset, since its entries never
					// change.
					return getPopupMenuQueryHistory();
				}
			});
		}
		return btnQueryHistoryWindow;
	}

	/**
	 * Gets the menu shown when the user hits the Query history popup. It lets the
	 * user open the query history or clear it.
	 *
	 * @return The popup menu with the open and clear entries of the query history.
	 */
	public JCommandPopupMenu getPopupMenuQueryHistory() {
		if (popupMenuQueryHistory == null) {
			popupMenuQueryHistory = new JCommandPopupMenu();

			JCommandMenuButton btnOpen = new JCommandMenuButton("Open", new EmptyResizableIcon(1));
			// Open uses a second OpenSQLCacheHistoryAction instance, built with the same explorer
			// tab window as the button's own action.
			btnOpen.addActionListener(new OpenSQLCacheHistoryAction(getExplorerTabWindow()));
			popupMenuQueryHistory.addMenuButton(btnOpen);

			JCommandMenuButton btnClear = new JCommandMenuButton("Clear", new EmptyResizableIcon(1));
			btnClear.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent evt) {
					// Clearing asks for confirmation first. Any answer other than Yes, including
					// closing the dialog, leaves the cache untouched.
					int answer = JOptionPane.showConfirmDialog(getMainFrame(),
							"Are you sure you want to clear the SQL history cache ?", "Please confirm...",
							JOptionPane.YES_NO_OPTION);
					if (answer != JOptionPane.YES_OPTION) {
						return;
					}
					SQLCache.getInstance().clearSqlQueries();
				}
			});

			// The separator keeps Clear apart from Open.
			popupMenuQueryHistory.addMenuSeparator();
			popupMenuQueryHistory.addMenuButton(btnClear);
		}
		return popupMenuQueryHistory;
	}

	public static RootWindow getRootWindow() {
		if (rootWindow == null) {
			// No views are put in the view map, so the root window's content comes only from the
			// split windows set below.
			rootWindow = DockingUtil.createRootWindow(viewMap, null, true);
			LookAndFeelDockingTheme lafdt = new LookAndFeelDockingTheme();
			// Adding the look-and-feel theme's properties as a super object makes them defaults;
			// any value set on the root window's own properties takes precedence.
			rootWindow.getRootWindowProperties().addSuperObject(lafdt.getRootWindowProperties());
			// The left and bottom window bars match the preferred minimize directions set in
			// getExplorerTabWindow (LEFT) and getSystemTabWindow (DOWN).
			rootWindow.getWindowBar(Direction.LEFT).setEnabled(true);
			rootWindow.getWindowBar(Direction.DOWN).setEnabled(true);

			// define main views
			getExplorerTabWindow();
			getSQLEditorTabWindow();
			getSystemTabWindow();

			// add main split panes
			SplitWindow splitWin = new SplitWindow(true, 0.30f, explorerTabWindow, sqlEditorTabWindow);
			// Vertical split with the explorer and editor pair in the top 75% and the system tab
			// window below. For a 600-pixel-high area, that is 450 and 150 pixels.
			SplitWindow splitWinLast = new SplitWindow(false, 0.75f, splitWin, systemTabWindow);
			rootWindow.setWindow(splitWinLast);

			// remove borders from rootWindow
			rootWindow.getRootWindowProperties().getComponentProperties()
					.setBorder(new EmptyBorder(0, 0, 0, 0));
			// Borders are cleared both on the component properties and on the root window itself,
			// so no line surrounds the docking area.
			rootWindow.setBorder(new EmptyBorder(0, 0, 0, 0));
		}
		return rootWindow;
	}

	public static TabWindow getExplorerTabWindow() {
		if (explorerTabWindow == null) {
			ImageIcon icon = ImageCache.getInstance().loadImageIcon(
					"org/pelsatia/resource/icons/inconexperience/small/shadow/server_connection.png");
			// A missing icon is only logged; the view is still created, with a null icon.
			if (icon == null) {
				logger.error(
						"Cannot load icon : org/pelsatia/resource/icons/inconexperience/small/shadow/server_connection.png");
			}

			DbExplorerPanel explorerPanel = new DbExplorerPanel();
			View openConnectionsView = new View("Opened connections", icon, explorerPanel);
			// The explorer view cannot be closed, maximized, minimized or undocked on its own.
			// Minimizing is enabled on the enclosing tab window instead, which goes to the left
			// bar.
			openConnectionsView.getWindowProperties().setCloseEnabled(false);
			openConnectionsView.getWindowProperties().setMaximizeEnabled(false);
			openConnectionsView.getWindowProperties().setMinimizeEnabled(false);
			openConnectionsView.getWindowProperties().setUndockEnabled(false);

			explorerTabWindow = new TabWindow();
			explorerTabWindow.addTab(openConnectionsView);
			explorerTabWindow.getWindowProperties().setCloseEnabled(false);
			explorerTabWindow.getWindowProperties().setMinimizeEnabled(true);
			explorerTabWindow.setPreferredMinimizeDirection(Direction.LEFT);
		}
		return explorerTabWindow;
	}

	protected static TabWindow getSQLEditorTabWindow() {
		if (sqlEditorTabWindow == null) {
			sqlEditorTabWindow = new TabWindow();
			// The editor area cannot be closed but can be maximized within the root window.
			sqlEditorTabWindow.getWindowProperties().setCloseEnabled(false);
			sqlEditorTabWindow.getWindowProperties().setMaximizeEnabled(true);

			ImageIcon icon = ImageCache.getInstance()
					.loadImageIcon("org/pelsatia/resource/icons/inconexperience/small/shadow/scroll.png");
			if (icon == null) {
				logger.error(
						"Cannot load icon : org/pelsatia/resource/icons/inconexperience/small/shadow/scroll.png");
			}

			SQLEditorPanel queryPanel = new SQLEditorPanel();
			View sqlEditorView = new View("SQL Editor", icon, queryPanel);
			// One SQL editor view is created at startup, and its close button is disabled so the
			// user cannot close this first tab.
			sqlEditorView.getWindowProperties().setCloseEnabled(false);

			sqlEditorTabWindow.addTab(sqlEditorView);
		}
		return sqlEditorTabWindow;
	}

	public static View getConnectionsSystemView() {
		if (connectionsSystemView == null) {
			ConnectionPoolManagerPanel panel = new ConnectionPoolManagerPanel();
			// The view has no icon and is locked in place like the log view; its tab window
			// handles minimizing.
			connectionsSystemView = new View("Connection pools", null, panel);
			connectionsSystemView.getWindowProperties().setCloseEnabled(false);
			connectionsSystemView.getWindowProperties().setMaximizeEnabled(false);
			connectionsSystemView.getWindowProperties().setMinimizeEnabled(false);
			connectionsSystemView.getWindowProperties().setUndockEnabled(false);
		}
		return connectionsSystemView;
	}

	public static View getLogView() {
		if (logView == null) {
			SwingAppenderPanel logPanel = new SwingAppenderPanel();
			// The panel gets the shared static layout, so main must have created it before the UI
			// is built; otherwise the panel receives null.
			logPanel.setLayout(layout);
			logView = new View("Log", null, logPanel);

			logView.getWindowProperties().setCloseEnabled(false);
			logView.getWindowProperties().setMaximizeEnabled(false);
			logView.getWindowProperties().setMinimizeEnabled(false);
			logView.getWindowProperties().setUndockEnabled(false);

			// The panel's appender is attached to the "org.pelsatia" logger, so all log output
			// under that hierarchy appears in this view from now on. The null check above makes
			// sure it is attached only once.
			logger.addAppender(logPanel.getSwingAppender());
		}
		return logView;
	}

	public static TabWindow getSystemTabWindow() {
		if (systemTabWindow == null) {
			systemTabWindow = new TabWindow();
			systemTabWindow.getWindowProperties().setCloseEnabled(false);
			// The system area can be maximized, and it minimizes to the bottom bar enabled in
			// getRootWindow.
			systemTabWindow.getWindowProperties().setMaximizeEnabled(true);
			systemTabWindow.getWindowProperties().setMinimizeEnabled(true);
			systemTabWindow.setPreferredMinimizeDirection(Direction.DOWN);

			// The log view is added first, so it is the first tab, followed by the connection pool
			// view.
			systemTabWindow.addTab(getLogView());
			systemTabWindow.addTab(getConnectionsSystemView());
		}
		return systemTabWindow;
	}

	/**
	 *
	 * @param args the command line arguments
	 */
	public static void main(String[] args) {

		// Arguments are matched ignoring case. Each --earlyAccess occurrence shows the warning
		// again, and other arguments are ignored.
		for (String myArg : args) {
			if ("--earlyAccess".equalsIgnoreCase(myArg)) {
				earlyAccess = true;

				JOptionPane.showMessageDialog(null,
						"You have activated early access features.\nThese features are for testing purposes only and may not be used\nin production environments.",
						"Warning...", JOptionPane.WARNING_MESSAGE);
			}
		}

		// load configuration file
		layout = new PatternLayout("%d{dd MMM yyyy HH:mm:ss} [%t] %p %C{1}(%L) - %m%n");
		// The fixed pattern formats console output until the configured pattern replaces it. This
		// includes any error logged while loading the configuration below.
		appender = new ConsoleAppender(layout);
		logger.addAppender(appender);
		// Both failures only log and warn the user, and startup continues either way. The lines
		// after the try read log and look-and-feel settings from the configuration singleton
		// whether or not loading succeeded.
		try {
			DbToolConfiguration.getInstance().load();
		} catch (JAXBException je) {
			logger.error("Cannot load the configuration !", je);
			JOptionPane.showMessageDialog(null,
					"Error while loading the configuration.\nPlease setup your application in the preferences menu.",
					"Warning...", JOptionPane.WARNING_MESSAGE);
		} catch (FileNotFoundException fnfe) {
			// A missing file is logged at warn level with only the exception message; a load error
			// is logged at error level with the full exception.
			logger.warn("Configuration filenot found: " + fnfe.getMessage());
			JOptionPane.showMessageDialog(null,
					"Could not find the configuration file.\nPlease setup your application in the preferences menu.",
					"Warning...", JOptionPane.WARNING_MESSAGE);
		}

		// configure log from configuration. the logger is setup programmatically
		layout.setConversionPattern(DbToolConfiguration.getInstance().getLogConfiguration().getLogPattern());
		// The new pattern is set on the shared layout object, which the log panel also receives
		// later. setLayout applies it to the console appender again.
		appender.setLayout(layout);
		// The level is set on the package logger, so both appenders receive only messages at or
		// above it.
		logger.setLevel(DbToolConfiguration.getInstance().getLogConfiguration().getLogLevel());

		// install the configured look and feel, substance by default.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				try {
					// The look and feel is installed on the event thread before the frame exists,
					// so the frame is built with it.
					String lafClassName = DbToolConfiguration.getInstance().getLafConfiguration().getLafClassName();

					// A null or empty class name selects the Substance Office Blue 2007 skin. The
					// equals call comes first but cannot throw on null.
					if ("".equals(lafClassName) || lafClassName == null) {
						UIManager.setLookAndFeel(
								"org.pushingpixels.substance.api.skin.SubstanceOfficeBlue2007LookAndFeel");
					} else {
						// If using jgoodies plastic look and feel, use plastic theme
						if (lafClassName.indexOf("jgoodies") == -1) {
							// For any class name not containing jgoodies, frames and dialogs are
							// decorated by the look and feel. This must be set before the frame is
							// created to take effect.
							JFrame.setDefaultLookAndFeelDecorated(true);
							JDialog.setDefaultLookAndFeelDecorated(true);
						} else {
							// For a JGoodies name, the configured Plastic theme is looked up by
							// name and set before the look and feel is installed. If no theme
							// matches, the current Plastic theme is kept.
							PlasticTheme theme = DbToolConfiguration.getInstance().getLafConfiguration()
									.getThemeFromName(
											DbToolConfiguration.getInstance().getLafConfiguration().getLafThemeName());
							if (theme != null) {
								PlasticLookAndFeel.setPlasticTheme(theme);
							}
						}

						UIManager.setLookAndFeel(lafClassName);
					}
				} catch (Exception ex) {
					// Any failure is printed, and startup continues with whatever look and feel is
					// current.
					ex.printStackTrace();
				}

				// Create the main frame and show it.
				new PelsatiaDbToolApp();
			}
		});
	}
}
