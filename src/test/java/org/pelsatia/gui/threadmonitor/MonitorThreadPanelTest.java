package org.pelsatia.gui.threadmonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.pelsatia.gui.GuiTestUtil.findAll;
import static org.pelsatia.gui.GuiTestUtil.flushEdt;

import javax.swing.JButton;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.pelsatia.util.threadmonitor.MonitoredThread;

class MonitorThreadPanelTest
{
    /** A runnable at task num of count, never started: its done flag is set by the test. */
    static MonitoredThread task(int num, int count)
    {
        // run is empty and the thread is never started, so done changes only through setDone.
        MonitoredThread task = new MonitoredThread("Task")
        {
            @Override
            public void run()
            {
            }
        };
        task.setTaskNum(num);
        task.setTaskCount(count);
        task.setGeneralDescription("Task " + num + " of " + count);
        return task;
    }

    /** The end of a run the panel followed before leaves the new run's Cancel and bar alone. */
    @Test
    void anEarlierRunEndingLeavesTheNewRunAlone() throws Exception
    {
        MonitorThreadPanel panel = new MonitorThreadPanel();
        JButton cancel = findAll(panel, JButton.class).get(0);
        JProgressBar bar = findAll(panel, JProgressBar.class).get(0);
        MonitoredThread first = task(7, 10);
        MonitoredThread second = task(1, 4);
        SwingUtilities.invokeAndWait(() -> panel.setMonitoredThread(first));
        // The pauses give the panel time to follow the first run. The test relies on time passing,
        // not on a signal.
        Thread.sleep(700);
        SwingUtilities.invokeAndWait(() -> panel.setMonitoredThread(second));
        // The first run ends after the panel has switched to the second. That end must neither
        // disable Cancel nor reset the bar to the first run's count.
        first.setDone(true);
        Thread.sleep(1000);
        flushEdt();
        try
        {
            assertTrue(cancel.isEnabled());
            assertEquals(4, bar.getMaximum());
        }
        finally
        {
            // Ends the second run so the panel stops following it once the test is over.
            second.setDone(true);
        }
    }

    /** A plain value after a runnable shows an empty bar with its text and no tooltip. */
    @Test
    void aPlainCellKeepsNothingOfTheRunnableBefore() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            MonitoredRunnableCellRenderer renderer = new MonitoredRunnableCellRenderer();
            JTable table = new JTable(2, 1);
            renderer.getTableCellRendererComponent(table, task(7, 10), false, false, 0, 0);
            // Row 1 renders a plain String with the same renderer, so any value, tooltip or text
            // kept from the task in row 0 would show here.
            renderer.getTableCellRendererComponent(table, "waiting", false, false, 1, 0);
            assertEquals(0, renderer.getValue());
            assertNull(renderer.getToolTipText());
            assertEquals("waiting", renderer.getString());
        });
    }
}
