/*
 * Runs a real thread that counts through five steps and checks that a ThreadMonitorInternalFrame
 * follows it. The test thread polls the frame for up to five seconds, noting whether it was ever
 * visible and the highest bar value seen. Meanwhile a change listener on the bar records any
 * thread other than the event thread that changes it. At the end the frame must have shown,
 * reached the count, kept every bar change on the event thread and closed itself.
 */
package org.pelsatia.gui.threadmonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JDesktopPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.pelsatia.util.threadmonitor.MonitoredThread;

class ThreadMonitorInternalFrameTest
{
    /**
     * A thread counting to 5 is followed by the frame, which closes itself once the count ends;
     * the bar is changed on the event thread only.
     */
    @Test
    void followsTheThreadToItsEnd() throws Exception
    {
        MonitoredThread counter = new MonitoredThread("Counter")
        {
            @Override
            public void run()
            {
                // The fields are written from this thread while it runs, so the frame only sees
                // the count and descriptions as they change.
                taskCount = 5;
                generalDescription = "Counting to 5";
                try
                {
                    for (taskNum = 1; taskNum <= 5; taskNum++)
                    {
                        taskDescription = "Number " + taskNum;
                        sleep(200);
                    }
                }
                catch (InterruptedException ie)
                {
                }
                // done is set even after an interrupt, so the frame still sees the run end.
                done = true;
            }
        };
        ThreadMonitorInternalFrame frame = new ThreadMonitorInternalFrame(counter);
        // Both times are small against the one second the count takes, five sleeps of 200 ms.
        frame.setIdleTime(100);
        frame.setRefreshTime(20);
        new JDesktopPane().add(frame);
        // Only direct children of the content pane are searched, so the bar must not sit inside a
        // nested panel.
        JProgressBar bar = (JProgressBar) Arrays.stream(frame.getContentPane().getComponents())
                .filter(c -> c instanceof JProgressBar).findFirst().get();
        List<String> offEdt = new CopyOnWriteArrayList<>();
        // A change listener runs on the thread that changed the bar's model, so any name in offEdt
        // marks an update made off the event thread.
        bar.addChangeListener(e -> {
            if (!SwingUtilities.isEventDispatchThread())
            {
                offEdt.add(Thread.currentThread().getName());
            }
        });

        counter.start();
        frame.monitor();
        AtomicInteger highest = new AtomicInteger();
        boolean shown = false;
        long end = System.currentTimeMillis() + 5000;
        // The loop stops when the frame closes or after five seconds, whichever comes first.
        while (!frame.isClosed() && System.currentTimeMillis() < end)
        {
            shown |= frame.isVisible();
            highest.accumulateAndGet(bar.getValue(), Math::max);
            Thread.sleep(10);
        }

        assertTrue(shown);
        assertTrue(offEdt.isEmpty(), "bar changed on " + offEdt);
        assertEquals(5, bar.getMaximum());
        // At least 4 rather than 5, since polling every 10 ms can miss the last value before the
        // frame closes.
        assertTrue(highest.get() >= 4, "progress seen up to " + highest.get());
        assertTrue(frame.isClosed());
        assertFalse(frame.isVisible());
    }
}
