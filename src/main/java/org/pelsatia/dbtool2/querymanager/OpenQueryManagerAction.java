/*
 * Swing action that shows the query manager view, either as a tab in a tab window or by splitting
 * some other docking window. When the parent is a tab window, an existing tab titled "Query
 * Manager" is selected rather than opening a duplicate. createQueryManagerView builds the panel,
 * loads its saved queries and wraps it in a docking view.
 */
package org.pelsatia.dbtool2.querymanager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.View;
import net.infonode.util.Direction;

import org.apache.log4j.Logger;
import org.pelsatia.gui.image.ImageCache;

public class OpenQueryManagerAction extends AbstractAction {

    private static final long serialVersionUID = 503701827166380745L;
    private static final Logger logger = Logger.getLogger("org.pelsatia.dbtool2.querymanager");

    private DockingWindow parentWindow = null;

    public OpenQueryManagerAction(DockingWindow parentWindow) {
        super();

        this.parentWindow = parentWindow;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        assert (parentWindow != null) : "Parent tab window must not be null in order to attach the SQL Cache Explorer.";

        TabWindow targetTabWindow = null;

        if (parentWindow instanceof TabWindow) {
            targetTabWindow = (TabWindow) parentWindow;
            int count = targetTabWindow.getChildWindowCount();
            boolean found = false;

            for (int cpt = 0; cpt < count; cpt++) {
                // The match ignores case, so a tab titled "query manager" also counts as already
                // open.
                if (targetTabWindow.getChildWindow(cpt).getTitle().equalsIgnoreCase("Query Manager")) {
                    found = true;
                    targetTabWindow.setSelectedTab(cpt);
                    break;
                }
            }

            if (!found) {
                targetTabWindow.addTab(createQueryManagerView());
            }

            return;
        }

        // Any non-tab parent gets the new view below it, with the space shared evenly at a 0.5
        // ratio.
        parentWindow.split(createQueryManagerView(), Direction.DOWN, 0.5f);
    }

    public static View createQueryManagerView() {
        QueryManagerPanel queryManagerPanel = new QueryManagerPanel();
        queryManagerPanel.loadSqlQueries();

        Icon icon = ImageCache.getInstance().loadImageIcon("org/pelsatia/resource/icons/inconexperience/small/shadow/book_blue.png");
        // A missing icon is only logged; the view is still built, with a null icon.
        if (icon == null) {
            logger.warn("Cannot load org/pelsatia/resource/icons/inconexperience/small/shadow/book_blue.png");
        }
        View queryManagerView = new View("Query Manager", icon, queryManagerPanel);
        return queryManagerView;
    }
}
