/*
 * Finds the tab window lying in the largest area of a docking layout by walking split windows
 * toward their bigger side.
 */
package org.pelsatia.gui.docking;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.util.DockingUtil;

/**
 * Utility class for manipulation of docking windows.
 */
public class WindowUtilities
{
    public WindowUtilities()
    {
    }

    public static TabWindow getLastLargestTabWindow(DockingWindow dockWin)
    {
        assert dockWin != null : "Cannot find a tabwindow in a null docking window.";

        // follow the larger side of each split down to a leaf window
        while (dockWin instanceof SplitWindow)
        {
            SplitWindow splitWin = (SplitWindow)dockWin;
            // A divider at or past the middle gives the left side at least half, e.g. 0.7 or 0.5
            // go left and 0.3 goes right.
            if(splitWin.getDividerLocation() >= 0.5f)
            {
                dockWin = splitWin.getLeftWindow();
            } else {
                dockWin = splitWin.getRightWindow();
            }
        }

        return DockingUtil.getTabWindowFor(dockWin);
    }

    public static TabWindow getLastLargestTabWindow(RootWindow rootWin)
    {
        // An empty root gets a fresh tab window installed, so callers get a tab window to dock
        // into even in an empty layout.
        if(rootWin.getWindow() == null)
        {
            TabWindow tabWin = new TabWindow();
            rootWin.setWindow(tabWin);
            return tabWin;
        }

        return getLastLargestTabWindow(rootWin.getWindow());
    }
}
