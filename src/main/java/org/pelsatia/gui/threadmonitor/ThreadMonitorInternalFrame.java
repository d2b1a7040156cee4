package org.pelsatia.gui.threadmonitor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.pelsatia.gui.border.ShadowBorder;
import org.pelsatia.gui.panel.GradientPanel;
import org.pelsatia.util.threadmonitor.MonitoredRunnable;
import org.pelsatia.util.threadmonitor.MonitoredThread;

/**
 * Description : 
 * This internal frame widget is designed to follow a monitored thread and 
 * setup a progress bar according to the progress of the monitored thread.
 * the user can set a gap between each check of the monitored thread 
 * progress by setting the refresh attribute.
 */
public class ThreadMonitorInternalFrame extends JInternalFrame implements VetoableChangeListener
{
    /**
     * Created once per frame, and a Thread can only be started once, so monitor() may be called
     * only once per instance; a second call throws IllegalThreadStateException.
     */
    UpdaterThread updaterThread = new UpdaterThread();
    
    /**
     * May be null. The updater then returns at once, showing "MonitoredThread is NULL" only if the
     * frame is already visible.
     */
    private MonitoredThread monitoredThread = null;
    
    private JLabel lblGeneralDescription = new JLabel();
    private GradientPanel gradientTitle = new GradientPanel();
    private JLabel lblTitle = new JLabel();
    private JLabel lblCurrentTask = new JLabel();
    private JLabel lblCurrentTaskDescription = new JLabel();
    private JLabel lblCurrentTaskProgress = new JLabel();
    private JProgressBar progressBar = new JProgressBar();
    private JButton btnCancel = new JButton();
    private JPanel content = new JPanel();
    
    public ThreadMonitorInternalFrame()
    {
        super();
        
        initGUI();
        
        // The shadow border is set only by this constructor, not by the one taking a monitored
        // thread.
        content.setBorder(new ShadowBorder());
    }
    
    public ThreadMonitorInternalFrame(MonitoredThread monitoredThread)
    {
        super();

        this.monitoredThread = monitoredThread;

        initGUI();

        // With a null thread, the bar and labels keep the placeholder texts set in initGUI until
        // setMonitoredThread and the updater fill them.
        if (monitoredThread != null)
        {
            progressBar.setMaximum(monitoredThread.getTaskCount());
            progressBar.setValue(monitoredThread.getTaskNum());
            lblCurrentTaskDescription.setText(monitoredThread.getTaskDescription());
            lblGeneralDescription.setText(monitoredThread.getGeneralDescription());
        }

    }
    
    /**
     * Method called when an attempt has been made to change a Vetoable property<BR>
     * In this case, when we want to close the ThreadMonitorFrame while it's still running,<BR>
     * we have to advise the user that it is not possible.
     *
     * @param evt the property change event
     */
    public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException 
    {
        // Vetoes any change coming from an internal frame while this one is visible. Once the
        // updater or Cancel hides the frame, changes go through.
        if( (evt.getSource() instanceof JInternalFrame) && isVisible() )
            throw new PropertyVetoException("Please wait that the job is finished !",evt);
    }
    
            
    /**
     * The content pane must be set first, because every getContentPane() call below then returns
     * content. Rows 0 to 6 of one column run from the title, general description, caption, task
     * description, caption and progress bar down to Cancel. Only the Cancel row has weighty 1.0,
     * so it absorbs the extra height.
     */
    private void initGUI()
    {
        setContentPane(content);
        content.setBackground(Color.white);
        content.setOpaque(true);
        // The frame starts hidden; only the updater shows it, after the idle time.
        setVisible(false);
        setPreferredSize(new Dimension(485, 220));
        getContentPane().setLayout(new GridBagLayout());
        getContentPane().add(btnCancel, new GridBagConstraints(0, 6, 1, 1, 0.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        getContentPane().add(progressBar, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 10, 5), 0, 0));
        getContentPane().add(lblCurrentTaskProgress, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        getContentPane().add(lblCurrentTaskDescription, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        getContentPane().add(lblCurrentTask, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 0, 5), 0, 0));
        // ipady 20 makes the general description 20 px taller than its text.
        getContentPane().add(lblGeneralDescription, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 20));
        getContentPane().add(gradientTitle, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 0, 0, 0), 0, 0));
        setTitle("Please wait...");
        setBounds(new Rectangle(0, 0, 485, 220));
        setResizable(true);
        lblGeneralDescription.setText("General description goes here");
        lblGeneralDescription.setFont(new Font("SansSerif", Font.BOLD, 12));
        lblGeneralDescription.setBackground(new Color(255, 255, 255));
        lblGeneralDescription.setOpaque(true);
        lblGeneralDescription.setHorizontalAlignment(SwingConstants.CENTER);
        gradientTitle.setBackground(SystemColor.activeCaption);
        gradientTitle.setOpaque(true);
        gradientTitle.setForeground(Color.white);
        gradientTitle.setLayout(new GridBagLayout());
        gradientTitle.add(lblTitle, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
        lblTitle.setText("Please wait...");
        lblTitle.setBackground(new Color(0, 0, 153));
        lblTitle.setForeground(new Color(255, 255, 255));
        lblTitle.setFont(new Font("SansSerif", Font.BOLD, 12));
        lblTitle.setOpaque(false);
        lblCurrentTask.setText("Performing the following operation :");
        lblCurrentTask.setFont(new Font("SansSerif", Font.BOLD, 11));
        lblCurrentTaskDescription.setText("current task description goes here");
        lblCurrentTaskProgress.setText("Current progress :");
        lblCurrentTaskProgress.setFont(new Font("SansSerif", Font.BOLD, 11));
        btnCancel.setText("Cancel");
        btnCancel.setPreferredSize(new Dimension(150, 25));
        btnCancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt)
                {
                    btnCancelActionPerformed(evt);
                }
            });
        progressBar.setPreferredSize(new Dimension(148, 20));
        progressBar.setMinimumSize(new Dimension(10, 20));
        progressBar.setMaximumSize(new Dimension(32767, 20));
    }
    
        
    /** Process the btnCancelActionPerformed action event. 
     */
    public void btnCancelActionPerformed(java.awt.event.ActionEvent evt)
    {
        // Both threads are interrupted only when a monitored thread is set; the frame is hidden
        // and disposed either way.
        if (monitoredThread != null)
        {
            monitoredThread.interrupt();
            // Wakes the updater from its sleep. Its catch returns and its finally block disposes
            // the frame again.
            updaterThread.interrupt();
        }
        
        setVisible(false);
        this.dispose();
    }
    
    public MonitoredRunnable getMonitoredThread() { return monitoredThread; }

    public void setMonitoredThread(MonitoredThread monitoredThread) { this.monitoredThread = monitoredThread; }

    public void setTitle(String title)
    {
        super.setTitle(title);   
        lblTitle.setText(title);
    }
    
    /**  This thread just checks the MonitoredThread status
     *   and then update the progress bar accordingly and the labels
     */
    private class UpdaterThread extends Thread
    {
        /**
         * Polls the monitored thread every refreshTime ms until it reports done, then hides and
         * disposes the frame.
         */
        public void run()
        {
            if (monitoredThread == null)
            {
                SwingUtilities.invokeLater(() -> {
                    if (isVisible())
                    {
                        lblGeneralDescription.setText("MonitoredThread is NULL");
                        lblCurrentTaskDescription.setText("MonitoredThread is NULL");
                    }
                });
                return;
            }
            
            // An interrupt during this first sleep is swallowed, and run goes on to the isDone
            // check.
            try
            {
                // this first sleep is used to avoid the dialog to flickr if the monitored thread 
                // is terminated very fast
                Thread.sleep(idleTime);
            }
            catch(InterruptedException ie)
            {}
            
            // A task that finishes within the idle time never shows the frame.
            if (monitoredThread.isDone()) //on s'assure que le thread monitore est toujours vivant !
            {
                SwingUtilities.invokeLater(() -> dispose());
                return;
            }
            
            // The frame and its widgets are changed on the event dispatch thread only; this thread
            // reads the monitored thread and posts each change there.
            SwingUtilities.invokeLater(() -> {
                setVisible(true); //on met notre fenetre en avant plan
            	           
                // initialisation de la fenetre progress
                progressBar.setMinimum(0);	
            });
            
            // le traitement effectif commence ici...
            try
            {
                while (monitoredThread.isDone() == false)
                {
                    // Catches an interrupt that arrives between sleeps; one arriving during a
                    // sleep ends in the catch below.
                    if (this.isInterrupted()) 
                    {
                        SwingUtilities.invokeLater(() -> {
                            setVisible(false);
                            dispose();
                        });
                        return;
                    }
                    
                    // The maximum is re-read on every pass because the task count can change. For
                    // example, a count of 10 with task 4 gives a 40% bar.
                    SwingUtilities.invokeLater(() -> {
                        progressBar.setMaximum(monitoredThread.getTaskCount());    //on evalue le temps a faire 
                        progressBar.setValue(monitoredThread.getTaskNum());
                        lblCurrentTaskDescription.setText(monitoredThread.getTaskDescription());
                        lblGeneralDescription.setText(monitoredThread.getGeneralDescription());
                    });
                    Thread.sleep(refreshTime);
                }
            }
            catch (InterruptedException ie)
            {
                // The finally block below still runs, so the frame is hidden and disposed on this
                // path too.
                return;
            }
            finally
            {
                SwingUtilities.invokeLater(() -> {
                    setVisible(false);
                    dispose();
                });
            }
        }    
    }
    
    /**
     * Starts polling. Call this after the monitored thread is set, and only once.
     */
    public void monitor()
    {        
    	updaterThread.start();
    }
    
    /**
     * Passed to Thread.sleep, so it must not be negative: a negative value throws
     * IllegalArgumentException and ends the updater. 0 polls without pause.
     */
    private long refreshTime = 1000;
    
    /** Allow to set the refresh time between two progressbar updates.
     *
     * The default value is 1000ms.
     *
     * @param milliseconds the refresh time in milliseconds
     */
    public void setRefreshTime( long milliseconds ) { refreshTime = milliseconds; }
    public long getRefreshTime(){ return refreshTime; }
    
    /**
     * Delay before the frame can appear, also passed to Thread.sleep, so the same non-negative
     * rule applies.
     */
    private long idleTime = 2000;
    
    /** Allow to set the thread idle time where there will not be any graphical
     *  update and which will occurs after the thread start.
     *
     * The default value is 2000ms.
     *
     * @param milliseconds the idle time in milliseconds
     */
    public void setIdleTime( long milliseconds) { idleTime = milliseconds; }
    public long getIdleTime(){ return idleTime; }
}
