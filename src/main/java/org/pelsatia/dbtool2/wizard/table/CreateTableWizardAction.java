/*
 * Swing action that runs the two-step table creation wizard once a database connection exists and,
 * if the user finishes it, asks the wizard to create the table and reports success or failure in a
 * dialog. Values pass between the steps through the wizard's shared properties, so this action
 * only positions, starts and inspects the wizard.
 */
package org.pelsatia.dbtool2.wizard.table;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.pelsatia.database.driver.ConnectionPoolManager;
import org.pelsatia.gui.wizard.WizardPanel;

/**
 * Action that starts the table creation wizard.
 */
public class CreateTableWizardAction extends AbstractAction
{
    protected static final Logger logger = Logger.getLogger("org.pelsatia.dbtool2.wizard.table");
    /**
     * Parent for the dialogs; when null it is taken from the first event's source, which must then
     * be a JComponent, and kept for later invocations.
     */
    protected JComponent parentComponent = null;

    public CreateTableWizardAction()
    {
        this(null);
    }

    public CreateTableWizardAction(JComponent parentComponent)
    {
        super("CreateTableWizardAction");
        this.parentComponent = parentComponent;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if(parentComponent == null)
        {
            parentComponent = (JComponent)e.getSource();
        }

        Window win = SwingUtilities.getWindowAncestor(parentComponent);
        // An empty list of database names is treated as not connected, so the wizard is never
        // built.
        if(ConnectionPoolManager.getInstance().getDatabaseNames().isEmpty())
        {
                JOptionPane.showMessageDialog(
                        win,
                        "You should be connected to a database prior trying to create a table...",
                        "Hey!!!",
                        JOptionPane.ERROR_MESSAGE);
                return;
        }

        // create the wizard and start it
        WizardPanel[] panels = new WizardPanel[]{
            new TableWizardPanel1(),
            new TableWizardPanel2()
        };
        CreateTableWizard createTableWizard = new CreateTableWizard(panels, "Table creation wizard",
                "Follow the steps towards the creation of a new table.");

        // The dialog opens 20 pixels right and down from the parent window's screen corner, e.g. a
        // window at (100, 50) gives (120, 70); with no window it opens at (20, 20).
        Point loc = null;
        if(win != null)
        {
            loc = win.getLocationOnScreen();
        } else {
            loc = new Point(0, 0);
        }
        createTableWizard.getWizardDialog().setLocation(loc.x + 20, loc.y + 20);
        createTableWizard.start();

        // the wizard is now finished so we can submit the create table query
        logger.debug("Create table wizard was: " + createTableWizard.getValue());
        // Any result other than finish skips creation and shows no message.
        if(createTableWizard.getValue() == CreateTableWizard.WIZARD_FINISH)
        {
            // here's where the create table query is submitted to backend database.
            if(createTableWizard.createTable() == false)
            {
                JOptionPane.showMessageDialog(
                    win,
                    "There was a problem while creating the table.",
                    "Ohoh...",
                    JOptionPane.ERROR_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(
                    win,
                    "Table created sucessfully!",
                    "Yeah...",
                    JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }
}
