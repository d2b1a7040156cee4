package org.pelsatia.util.threadmonitor;

/**
 * A thread that follows a MonitoredRunnable: after iddleTime ms it calls initialize(), then
 * update() every refreshTime ms until the runnable is done, once more with its final state, and
 * cleanup() at the end.
 */
public abstract class MonitorThread extends Thread
{
    protected MonitoredRunnable monitoredThread = null;
    /**
     * Time to wait before following the runnable, in ms.
     */
    protected long iddleTime = 500;
    /**
     * Time between two updates, in ms.
     */
    protected long refreshTime = 250;

    public MonitorThread(MonitoredRunnable monitoredThread)
    {
        super("MonitorThread");
        this.monitoredThread = monitoredThread;
    }

    /**
     * Called once, before the first update.
     */
    public abstract void initialize();

    /**
     * Called while the monitored runnable is not done.
     */
    public abstract void update(int taskCount, int taskNum, String generalDescription, String taskDescription);

    /**
     * Called once, when the monitored runnable is done.
     */
    public abstract void cleanup();

    @Override
    public void run()
    {
        try
        {
            // A runnable done within iddleTime still gets initialize, one update and cleanup.
            Thread.sleep(iddleTime);
            initialize();
            while (!monitoredThread.isDone())
            {
                update(monitoredThread.getTaskCount(), monitoredThread.getTaskNum(), monitoredThread.getGeneralDescription(), monitoredThread.getTaskDescription());
                // Sleeps after each update, so the end is seen up to refreshTime late.
                Thread.sleep(refreshTime);
            }
            // One last update shows the final descriptions, e.g. the copy's "FINISHED" message.
            update(monitoredThread.getTaskCount(), monitoredThread.getTaskNum(), monitoredThread.getGeneralDescription(), monitoredThread.getTaskDescription());
        }
        catch (InterruptedException ie)
        {
            // stop following the runnable
        }
        // Runs even after an interrupt; interrupted in the first sleep, cleanup comes without
        // initialize, so it must cope with both.
        cleanup();
    }
}
