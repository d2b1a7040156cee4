/*
 * Shows the progress of one MonitoredRunnable with a general description, a current-task line, a
 * progress bar beside a cancel button, and a collapsible table of exception messages. initialize
 * lays the widgets out through lazily created getters, then initMonitorThread wraps the runnable
 * in a MonitorThread whose initialize, update and cleanup callbacks push label text, bar range and
 * value, and finally the exception list onto the widgets. setMonitoredThread swaps in a new
 * runnable and restarts monitoring; the monitoredThread field is the shared state that decides
 * which runnable Cancel acts on and which callbacks may still touch the widgets.
 */
package org.pelsatia.gui.threadmonitor;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;
import org.pelsatia.gui.image.ImageCache;
import org.pelsatia.util.threadmonitor.MonitorThread;
import org.pelsatia.util.threadmonitor.MonitoredRunnable;
import org.jdesktop.swingx.JXTaskPane;

/**
 * The {@link MonitorThreadPanel} is a simple Jpanel representing the work on a thread.
 * This panel shows a progress bar for the work being done by the running thread
 * as well as a textual description of the task currently being performed by 
 * the thread.
 * 
 */
public class MonitorThreadPanel extends JPanel
{
    protected static final Logger logger = Logger.getLogger("org.pelsatia.gui.threadmonitor");
    
    /**
     * The runnable currently shown, null until one is given. Cancel sets its done flag, and
     * callbacks whose runnable differs from it do nothing.
     */
    private MonitoredRunnable monitoredThread = null;
    private MonitorThread monitorThread;
    private JLabel lblGeneralDescription = null;
    private JLabel lblCurrentTaskDescription = null;
    private JProgressBar progressBar = null;
    private JButton btnCancel = null;
    private JScrollPane scrollExceptionList = null;
    private JXTaskPane taskExceptions = null;
    private JTable tableExceptionList = null;
    private TableColumn columnExceptions = null;
    private DefaultTableModel defaultTableModel = null;
    private boolean generalDescriptionVisible = true;
    private boolean currentTaskDescriptionVisible = true;

    /**
     * This is the default constructor
     */
    public MonitorThreadPanel()
    {
	super();
	// Widgets must exist before loadIcons, which sets icons on the cancel button and the task
	// pane. This constructor starts no monitoring; a runnable is supplied later with
	// setMonitoredThread.
	initialize();
	loadIcons();
    }

    /**
     * When an icon loads, the cancel button drops its Cancel text and shows the icon alone. When
     * loading fails, the error is logged and the text button stays, so a missing resource does not
     * stop the panel from being built.
     */
    protected void loadIcons()
    {
        ImageCache imageCache = ImageCache.getInstance();
        
        ImageIcon icon = imageCache.loadImageIcon("org/pelsatia/resource/icons/inconexperience/small/shadow/scroll_stop.png");
        if (icon == null)
        {
            logger.error("Cannot load icon : org/pelsatia/resource/icons/inconexperience/small/shadow/scroll_stop.png");
        }
        else
        {
            this.getBtnCancel().setIcon(icon);
            this.getBtnCancel().setText("");
        }
        
        icon = imageCache.loadImageIcon("org/pelsatia/resource/icons/inconexperience/small/shadow/scroll_error.png");
        if (icon == null)
        {
            logger.error("Cannot load icon : org/pelsatia/resource/icons/inconexperience/small/shadow/scroll_error.png");
        }
        else
        {
            this.getTaskExceptions().setIcon(icon);
        }
    }
    
    /**
     * Constructor with given runnable thread to monitor. Monitoring starts
     * immediately.
     * @param monitoredThread
     */
    public MonitorThreadPanel(MonitoredRunnable monitoredThread)
    {
        super();
        // initialize must run before initMonitorThread, which writes to the labels, bar, table
        // model and button that initialize creates. This constructor does not call loadIcons, so
        // the cancel button keeps its text label.
        initialize();
        this.monitoredThread = monitoredThread;
        initMonitorThread();
    }

    /**
     * Widget resets at the end of this method run directly on the caller's thread, so under the
     * Swing single-thread rule callers such as setMonitoredThread belong on the event dispatch
     * thread.
     */
    protected void initMonitorThread()
    {
        // The callbacks run on the monitor thread, so every widget change is posted to the event
        // dispatch thread with invokeLater. There each change is skipped once a later
        // setMonitoredThread has given the widgets to another runnable; monitoredThread inside the
        // callbacks is this monitor's own runnable.
        this.monitorThread = new MonitorThread(monitoredThread)
        {
            @Override
            public void initialize()
            {
                Runnable myRun = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (monitoredThread != MonitorThreadPanel.this.monitoredThread)
                            return;
                        // Starts from an empty bar until the first update supplies the real task
                        // count.
                        lblGeneralDescription.setText("Initializing...");
                        lblCurrentTaskDescription.setText("...");
                        progressBar.setMinimum(0);
                        progressBar.setValue(0);
                    }
                };

                SwingUtilities.invokeLater(myRun);
            }

            @Override
            public void update(final int taskCount, final int taskNum, final String generalDescription, final String currentTask)
            {
                Runnable myRun = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (monitoredThread != MonitorThreadPanel.this.monitoredThread)
                            return;
                        // Maximum is set before value so the value is clamped against the new
                        // range. For taskCount 10 and taskNum 3, the painted string reads 30%.
                        progressBar.setMaximum(taskCount);
                        progressBar.setValue(taskNum);
                        lblGeneralDescription.setText(generalDescription);
                        lblCurrentTaskDescription.setText(currentTask);
                    }
                };

                SwingUtilities.invokeLater(myRun);
            }

            @Override
            public void cleanup()
            {
                Runnable myRun = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (monitoredThread != MonitorThreadPanel.this.monitoredThread)
                            return;
                        // Cancel is disabled once the monitor reports cleanup; initMonitorThread
                        // enables it again for the next runnable.
                        progressBar.setValue(0);
                        btnCancel.setEnabled(false);
                        
                        // Rows are removed from the front until none remain, so the table then
                        // holds only this run's exceptions, one row per exception with its
                        // getMessage text. A null message shows as an empty cell.
                        while (getDefaultTableModel().getRowCount() > 0)
                        {
                            getDefaultTableModel().removeRow(0);
                        }

                        List<Exception> exceptionList = monitoredThread.getExceptionList();
                        // A null exception list leaves the table empty rather than failing.
                        if (exceptionList != null)
                        {
                            for (int cpt = 0; cpt < exceptionList.size(); cpt++)
                            {
                                String row[] = new String[1];
                                row[0] = exceptionList.get(cpt).getMessage();
                                getDefaultTableModel().addRow(row);
                            }
                        }
                    }
                };

                SwingUtilities.invokeLater(myRun);
            }
        };

        // Resets happen before the monitor starts, so the panel shows no text, rows or progress
        // from a previous runnable. Cancel is re-enabled because cleanup of an earlier run may
        // have disabled it.
        lblCurrentTaskDescription.setText("");
        lblGeneralDescription.setText("");
        while (this.defaultTableModel.getRowCount() > 0)
        {
            this.defaultTableModel.removeRow(0);
        }
        progressBar.setValue(0);
        btnCancel.setEnabled(true);
        // Each call creates and starts a new monitor thread; an earlier one is not stopped here,
        // but it no longer changes the widgets.
        monitorThread.start();
    }

    /**
     * This method initializes this
     */
    private void initialize()
    {
        // Grid: rows 0 and 1 hold the two labels across both columns. Row 2 holds the bar in
        // column 0, which takes all extra width through weightx 1, beside Cancel in column 1. Row
        // 3 holds the exception pane, which takes all extra height through weighty 1.
        setLayout(new GridBagLayout());
	GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
        gridBagConstraints14.gridx = 0;
        gridBagConstraints14.gridy = 0;
        gridBagConstraints14.gridwidth = 2;
        gridBagConstraints14.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints14.fill = GridBagConstraints.NONE;
        gridBagConstraints14.anchor = GridBagConstraints.WEST;
        lblGeneralDescription = new JLabel();
        lblGeneralDescription.setText("Idle");
        add(lblGeneralDescription, gridBagConstraints14);
        
        GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
        gridBagConstraints15.gridx = 0;
        gridBagConstraints15.gridy = 1;
        gridBagConstraints15.gridwidth = 2;
        gridBagConstraints15.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints15.fill = GridBagConstraints.NONE;
        gridBagConstraints15.anchor = GridBagConstraints.WEST;
        lblCurrentTaskDescription = new JLabel();
        lblCurrentTaskDescription.setText("...");
        add(lblCurrentTaskDescription, gridBagConstraints15);
        
        GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
        gridBagConstraints16.gridx = 0;
        gridBagConstraints16.gridy = 2;
        gridBagConstraints16.weightx = 1.0;
        gridBagConstraints16.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints16.insets = new Insets(5, 5, 5, 5);
        add(getProgressBar(), gridBagConstraints16);
        
        GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
        gridBagConstraints17.gridx = 1;
        gridBagConstraints17.gridy = 2;
        gridBagConstraints17.insets = new Insets(10, 5, 10, 5);
        gridBagConstraints17.fill = GridBagConstraints.HORIZONTAL;
        add(getBtnCancel(), gridBagConstraints17);
        
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.insets = new Insets(0, 5, 5, 5);
        add(getTaskExceptions(), gridBagConstraints1);
        
		// Both size and preferred size are 450 by 320, so the panel opens at that size in layouts
		// that honor the preferred size.
		setSize(450, 320);
		setPreferredSize(new Dimension(450, 320));
    }

    private JXTaskPane getTaskExceptions()
    {
        // Created on the first call and reused afterwards. It is collapsed by default, so the
        // exception table stays hidden until the user expands it.
        if (taskExceptions == null)
        {
            taskExceptions = new JXTaskPane();
            taskExceptions.add(getScrollExceptionList());
            taskExceptions.setTitle("Potential problems encountered during execution");
            taskExceptions.setCollapsed(true);
        }
        return taskExceptions;
    }
    
    private JProgressBar getProgressBar()
    {
        if (progressBar == null)
        {
            progressBar = new JProgressBar();
            // String painting makes the bar show its percentage text, computed from value against
            // maximum.
            progressBar.setStringPainted(true);
        }
        return progressBar;
    }

    private JButton getBtnCancel()
    {
        if (btnCancel == null)
        {
            btnCancel = new JButton();
            btnCancel.setText("Cancel");
            btnCancel.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Reads the field at click time, so Cancel targets the runnable given most
                    // recently; with no runnable yet, the click does nothing. The panel itself
                    // changes nothing here, and the bar and labels follow from later monitor
                    // callbacks.
                    if (monitoredThread != null)
                    {
                        monitoredThread.setDone(true);
                    }
                }
            });
        }
        return btnCancel;
    }
    
    private JScrollPane getScrollExceptionList()
    {
        if (scrollExceptionList == null)
        {
            scrollExceptionList = new JScrollPane();
            scrollExceptionList.setPreferredSize(new Dimension(450, 420));
            scrollExceptionList.setViewportView(getTableExceptionList());
            scrollExceptionList.setViewportBorder(BorderFactory.createEmptyBorder());
            scrollExceptionList.setBorder(BorderFactory.createEmptyBorder());
        }
        return scrollExceptionList;
    }

    private JTable getTableExceptionList()
    {
        if (tableExceptionList == null)
        {
            tableExceptionList = new JTable();
            // Automatic column creation is off, so the single explicit Exceptions column is the
            // only one shown. A new TableColumn reads model index 0, which is the model's only
            // column.
            tableExceptionList.setAutoCreateColumnsFromModel(false);
            tableExceptionList.setModel(getDefaultTableModel());
            tableExceptionList.addColumn(getColumnExceptions());
            tableExceptionList.setBorder(BorderFactory.createEmptyBorder());
        }
        return tableExceptionList;
    }
    
    private TableColumn getColumnExceptions()
    {
        if (columnExceptions == null)
        {
            columnExceptions = new TableColumn();
            columnExceptions.setHeaderValue("Exceptions");
            columnExceptions.setPreferredWidth(100);
        }
        return columnExceptions;
    }
    
    private DefaultTableModel getDefaultTableModel()
    {
        if (defaultTableModel == null)
        {
            defaultTableModel = new DefaultTableModel();
            // One column, matching the one-element row arrays that cleanup adds.
            defaultTableModel.setColumnCount(1);
        }
        return defaultTableModel;
    }
    
    /**
     * @param monitoredThread the monitoredThread to set
     */
    public void setMonitoredThread(MonitoredRunnable monitoredThread)
    {
        // Replacing the field first makes any still-pending callbacks of the old monitor skip
        // their widget changes, and it retargets Cancel.
        this.monitoredThread = monitoredThread;
        // tableExceptionList exists here because initialize built it through getTaskExceptions.
        // Its model is the same defaultTableModel that initMonitorThread clears again.
        DefaultTableModel model = (DefaultTableModel) this.tableExceptionList.getModel();
        while(model.getRowCount() > 0)
        {
           model.removeRow(0);
        }
        initMonitorThread();
    }

    /**
     * @return the currentTaskDescriptionVisible
     */
    public boolean isCurrentTaskDescriptionVisible()
    {
        return currentTaskDescriptionVisible;
    }

    /**
     * @param currentTaskDescriptionVisible the currentTaskDescriptionVisible to set
     */
    public void setCurrentTaskDescriptionVisible(boolean currentTaskDescriptionVisible)
    {
        this.currentTaskDescriptionVisible = currentTaskDescriptionVisible;
    }

    /**
     * @return the generalDescriptionVisible
     */
    public boolean isGeneralDescriptionVisible()
    {
        return generalDescriptionVisible;
    }

    /**
     * @param generalDescriptionVisible the generalDescriptionVisible to set
     */
    public void setGeneralDescriptionVisible(boolean generalDescriptionVisible)
    {
        this.generalDescriptionVisible = generalDescriptionVisible;
    }
    
}
