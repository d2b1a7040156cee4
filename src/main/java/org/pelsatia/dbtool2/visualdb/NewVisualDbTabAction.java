/*
 * Opens a new docked tab that holds a fresh VisualDbPanel when the action fires. The tab is built
 * inside a Runnable, which runs directly on the Swing event thread or is queued there from any
 * other thread, so all component creation happens on that thread.
 */
package org.pelsatia.dbtool2.visualdb;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import net.infonode.docking.TabWindow;
import net.infonode.docking.View;

import org.apache.log4j.Logger;
import org.pelsatia.dbtool2.PelsatiaDbToolApp;
import org.pelsatia.gui.docking.WindowUtilities;
import org.pelsatia.gui.image.ImageCache;
import org.pushingpixels.flamingo.api.common.icon.EmptyResizableIcon;
import org.pushingpixels.flamingo.api.common.icon.ImageWrapperResizableIcon;
import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;

/**
 * Action créant un nouvel onglet de visual db
 */
public class NewVisualDbTabAction extends AbstractAction
{
    protected static final Logger logger = Logger.getLogger("org.pelsatia.dbtool2.visualdb");

    public NewVisualDbTabAction()
    {
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        Runnable run = new Runnable() 
        {
            @Override
            public void run() 
            {
                VisualDbPanel panel = new VisualDbPanel();
                
                
                ImageIcon icon = ImageCache.getInstance().loadImageIcon("org/pelsatia/resource/icons/inconexperience/medium/shadow/branch.png");
                // Starts as an empty 16-pixel icon so the tab still gets an icon when the image
                // resource fails to load; that failure is only logged.
                ResizableIcon resizableIcon = new EmptyResizableIcon(16);
                if (icon == null)
                {
                    logger.error("Cannot load icon : org/pelsatia/resource/icons/inconexperience/medium/shadow/branch.png");
                }
                else
                {
                    resizableIcon = ImageWrapperResizableIcon.getIcon(icon.getImage(), new Dimension(16,16));
                }
                
                View view = new View("Visual Db", resizableIcon, panel);
                // The new tab goes into the tab window that WindowUtilities picks from the
                // application's root window.
                TabWindow tabWindow = WindowUtilities.getLastLargestTabWindow(PelsatiaDbToolApp.getRootWindow());
                tabWindow.addTab(view);
            }
        };
        
        // Swing components must be created on the event dispatch thread, and running directly when
        // already on it avoids a needless deferral.
        if (SwingUtilities.isEventDispatchThread())
        {
            run.run();
        }
        else 
        {
            SwingUtilities.invokeLater(run);
        }
    }
}
