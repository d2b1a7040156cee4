package org.pelsatia.util.threadmonitor;

import java.util.List;

/**
 * A runnable whose progress can be followed by a monitor: a number of tasks, the number of the
 * current task, a general description and a description of the current task. Setting done asks it
 * to stop.
 */
public interface MonitoredRunnable extends Runnable
{
    int getTaskCount();

    int getTaskNum();

    String getGeneralDescription();

    String getTaskDescription();

    /**
     * @return the exceptions met while running.
     */
    List<Exception> getExceptionList();

    /**
     * Also the stop request: setDone(true) asks the runnable to end, so done does not prove run()
     * has returned.
     */
    boolean isDone();

    void setDone(boolean done);
}
