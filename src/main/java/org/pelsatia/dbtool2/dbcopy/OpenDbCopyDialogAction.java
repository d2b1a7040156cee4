package org.pelsatia.dbtool2.dbcopy;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.SwingUtilities;

import org.pelsatia.gui.dialog.OpenDialogAction;

/**
 * Opens the database copy dialog, owned by the window holding the given component.
 */
public class OpenDbCopyDialogAction extends OpenDialogAction {

    public OpenDbCopyDialogAction(Component parent) {
        // The panel is created once, when the action is built. getWindowAncestor returns null if
        // parent is not yet in a window.
        super(SwingUtilities.getWindowAncestor(parent), new DefaultDbCopyPanel());
    }

    @Override
    protected void setupDialog() {
        super.setupDialog();
        setDialogTitle("Database copy...");
        // Fixed size set after the base setup so it takes precedence.
        dialog.setSize(new Dimension(700, 550));
    }
}
