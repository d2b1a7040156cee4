package org.pelsatia.gui.threadmonitor;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.pelsatia.util.threadmonitor.MonitoredRunnable;

/**
 * One progress bar is reused to paint every cell, so each call must reset all state it sets.
 */
public class MonitoredRunnableCellRenderer extends JProgressBar implements TableCellRenderer
{
    private boolean showTaskDescription = false;
    
    /**
     * Default constructor
     */
    public MonitoredRunnableCellRenderer()
    {
        setMaximum(100);
        setMinimum(0);
        setValue(0);
    }
    
    /**
     * Tells if the task description is shown in this cell renderer.
     * @return 
     */
    public boolean isShowTaskDescription()
    {
        return showTaskDescription;
    }

    /**
     * Shows or hide the task description in this progress bar.
     * @param showTaskDescription 
     */
    public void setShowTaskDescription(boolean showTaskDescription)
    {
        this.showTaskDescription = showTaskDescription;
    }
    
    /**
     * {@inheritDoc}
     * @param table
     * @param value
     * @param isSelected
     * @param hasFocus
     * @param row
     * @param column
     * @return 
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        if (value instanceof MonitoredRunnable)
        {
            MonitoredRunnable monitored = (MonitoredRunnable) value;
            setMinimum(0);
            // A runnable reporting 0 tasks yields an empty range, so the bar shows no progress.
            setMaximum(monitored.getTaskCount());
            setValue(monitored.getTaskNum());
            if (showTaskDescription)
            {
                setString(monitored.getTaskDescription());
            }
            else
            {
                // Example text: task 3 of 10 reads "3 / 10".
                setString(monitored.getTaskNum() + " / " + monitored.getTaskCount());
            }
            setToolTipText(monitored.getGeneralDescription());
        }
        else
        {
            // Non-runnable values show an empty bar with their text and no tooltip, so nothing of
            // the previous cell remains.
            setValue(getMinimum());
            setToolTipText(null);
            if (value != null)
            {
                setString(value.toString());
            }
            else
            {
                setString("NULL");
            }
        }
        // The painted string is shown only if string painting is enabled, which this class never
        // turns on.
        return this;
    }
}
