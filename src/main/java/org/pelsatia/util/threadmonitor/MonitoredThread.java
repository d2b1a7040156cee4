/*
 * Base thread holding the progress state that a monitor such as MonitorThread polls. Subclasses
 * write the counts, descriptions and done flag from their own run(), while another thread reads
 * them through the getters. The scalar fields are volatile so each poll sees the latest write.
 * Exceptions collect in a Vector, whose calls are synchronized one by one.
 */
package org.pelsatia.util.threadmonitor;

import java.util.List;
import java.util.Vector;

/**
 * A thread that tells its progress through the MonitoredRunnable members. Subclasses update the
 * protected fields in run() and set done when they end.
 */
public abstract class MonitoredThread extends Thread implements MonitoredRunnable
{
    protected volatile int taskCount = 0;
    protected volatile int taskNum = 0;
    protected volatile String generalDescription = "";
    protected volatile String taskDescription = "";
    /**
     * MonitorThread keeps polling until this turns true, then makes one last update.
     */
    protected volatile boolean done = false;
    /**
     * Nothing in this class sets running, so isRunning reports whatever a subclass stores.
     */
    protected volatile boolean running = false;
    protected List<Exception> exceptionList = new Vector<Exception>();

    public MonitoredThread(String name)
    {
        super(name);
    }

    @Override
    public int getTaskCount()
    {
        return taskCount;
    }

    public void setTaskCount(int taskCount)
    {
        this.taskCount = taskCount;
    }

    @Override
    public int getTaskNum()
    {
        return taskNum;
    }

    public void setTaskNum(int taskNum)
    {
        this.taskNum = taskNum;
    }

    @Override
    public String getGeneralDescription()
    {
        return generalDescription;
    }

    public void setGeneralDescription(String generalDescription)
    {
        this.generalDescription = generalDescription;
    }

    @Override
    public String getTaskDescription()
    {
        return taskDescription;
    }

    public void setTaskDescription(String taskDescription)
    {
        this.taskDescription = taskDescription;
    }

    @Override
    public List<Exception> getExceptionList()
    {
        return exceptionList;
    }

    @Override
    public boolean isDone()
    {
        return done;
    }

    @Override
    public void setDone(boolean done)
    {
        this.done = done;
    }

    public boolean isRunning()
    {
        return running;
    }
}
