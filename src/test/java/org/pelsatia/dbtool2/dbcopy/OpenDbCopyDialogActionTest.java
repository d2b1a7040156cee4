/*
 * Drives the Db copy dialog of an OpenDbCopyDialogAction built on a bare frame's root pane,
 * finding its widgets by type and label and changing them on the event thread. Each test opens
 * named H2 pools, selects them in the connection combo boxes, ticks option boxes and waits for
 * lists filled by background refresher threads. It then checks a full copy between two databases,
 * that repeated refreshes list each table or procedure once, and that the lists' popup menus open
 * on the mouse press. Pools are closed after every test, so each test opens its own.
 */
package org.pelsatia.dbtool2.dbcopy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.pelsatia.database.H2Pools.count;
import static org.pelsatia.gui.GuiTestUtil.button;
import static org.pelsatia.gui.GuiTestUtil.find;
import static org.pelsatia.gui.GuiTestUtil.findAll;
import static org.pelsatia.gui.GuiTestUtil.flushEdt;
import static org.pelsatia.gui.GuiTestUtil.onEdt;
import static org.pelsatia.gui.GuiTestUtil.tempHome;
import static org.pelsatia.gui.GuiTestUtil.waitFor;
import static org.pelsatia.gui.GuiTestUtil.waitForShowing;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXHyperlink;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.pelsatia.database.H2Pools;
import org.pelsatia.dbtool2.common.LiveConnectionsComboBox;
import org.pelsatia.dbtool2.dbexplorer.DbObjectsRefresherThread;
import org.pelsatia.gui.table.SearchableTablePanel;
import org.pelsatia.gui.threadmonitor.MonitorThreadPanel;

/**
 * The Db copy button's dialog, built as the frame builds it, copying two tables between two H2
 * connections.
 */
class OpenDbCopyDialogActionTest {

    /**
     * Runs once for the class, so every test shares the temporary home "dbcopyhome".
     */
    @BeforeAll
    static void homeInTempDir() throws Exception {
        tempHome("dbcopyhome");
    }

    @AfterEach
    void closePools() {
        // Runs after each test, so no pool opened by one test is still open when the next one
        // builds its dialog.
        H2Pools.closeAll();
    }

    /** Answers the first confirm dialog shown with YES. */
    static void answerYes() throws Exception {
        // Called from the test thread after the click that opens the confirm dialog was queued
        // with invokeLater, since that dialog is modal and would hold an invokeAndWait caller.
        // Setting the pane's value to YES_OPTION on the event thread closes it as a click on Yes
        // would.
        JOptionPane pane = waitForShowing("the confirm dialog", JOptionPane.class);
        SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.YES_OPTION));
    }

    @Test
    void copiesTwoTablesWithStructureAndData() throws Exception {
        // The source holds DEPT with 2 rows and EMP with 3 rows whose DEPT_ID has a foreign key to
        // DEPT; the destination is opened empty.
        H2Pools.openPoolWithOldSchema("copysrc",
                "CREATE TABLE DEPT (ID INT PRIMARY KEY, NAME VARCHAR(30))",
                "CREATE TABLE EMP (ID INT PRIMARY KEY, NAME VARCHAR(30), DEPT_ID INT, CONSTRAINT FK_EMP_DEPT FOREIGN KEY (DEPT_ID) REFERENCES DEPT(ID))",
                "INSERT INTO DEPT VALUES (1, 'Sales'), (2, 'Tech')",
                "INSERT INTO EMP VALUES (1, 'Ann', 1), (2, 'Bob', 2), (3, 'Cid', 2)");
        H2Pools.openPoolWithOldSchema("copydst");

        JFrame frame = new JFrame();
        OpenDbCopyDialogAction action = new OpenDbCopyDialogAction(frame.getRootPane());
        // The copy panel is the first child of the dialog's content pane; it is read on the event
        // thread.
        DefaultDbCopyPanel panel = onEdt(() -> (DefaultDbCopyPanel) action.getDialog().getContentPane().getComponent(0));

        // The test takes the first combo box found as the source and the second as the
        // destination.
        List<LiveConnectionsComboBox> combos = findAll(panel, LiveConnectionsComboBox.class);
        JTable tables = findAll(panel, JTable.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            combos.get(0).setSelectedItem("copysrc");
            combos.get(1).setSelectedItem("copydst");
            button(panel, JCheckBox.class, "Copy table structures").setSelected(true);
            button(panel, JCheckBox.class, "Copy table data").setSelected(true);
        });
        // The table list fills from another thread after the source is chosen, so the test polls
        // until both DEPT and EMP are listed.
        waitFor("the source tables", () -> tables.getRowCount() == 2);
        SwingUtilities.invokeAndWait(() -> {
            // Column 0 is the check column; ticking both rows selects both tables for the copy.
            tables.setValueAt(Boolean.TRUE, 0, 0);
            tables.setValueAt(Boolean.TRUE, 1, 0);
        });

        // invokeLater keeps the test thread free to answer the confirm dialog that the click
        // opens.
        SwingUtilities.invokeLater(() -> button(panel, JXHyperlink.class, "Click here to start the database copy").doClick());
        answerYes();

        // Counting can throw while EMP does not exist yet in copydst, so an exception counts as
        // "not yet" and the wait goes on.
        waitFor("the copied rows", () -> {
            try {
                return count("copydst", "SELECT COUNT(*) FROM EMP") == 3;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(2, count("copydst", "SELECT COUNT(*) FROM DEPT"));
        // Checks that column values came across, not only the row count: Cid still points at
        // department 2.
        assertEquals(1, count("copydst", "SELECT COUNT(*) FROM EMP WHERE NAME = 'Cid' AND DEPT_ID = 2"));

        // The monitor's end: the copy's last words, Cancel disabled and no exception listed.
        MonitorThreadPanel monitor = findAll(panel, MonitorThreadPanel.class).get(0);
        // Cancel turning disabled is the sign that the copy thread has ended.
        waitFor("the end of the monitor", () -> !button(monitor, JButton.class, "Cancel").isEnabled());
        assertEquals("Database copy operation is FINISHED !", findAll(monitor, JLabel.class).get(0).getText());
        // No rows in the monitor's table means no exception was listed.
        assertEquals(0, findAll(monitor, JTable.class).get(0).getRowCount());
        // The foreign key FK_EMP_DEPT was copied too, so the destination holds exactly one
        // foreign-key constraint.
        assertEquals(1, count("copydst", "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE CONSTRAINT_TYPE = 'FOREIGN KEY'"));
        frame.dispose();
    }

    @Test
    void changingTheSourceListsEachTableOnce() throws Exception {
        // Two sources with one and two tables: after switching, the list must show 2 rows, not 3
        // with T1 left over or more with duplicates.
        H2Pools.openPoolWithOldSchema("listsrc1", "CREATE TABLE T1 (ID INT)");
        H2Pools.openPoolWithOldSchema("listsrc2", "CREATE TABLE T2 (ID INT)", "CREATE TABLE T3 (ID INT)");

        JFrame frame = new JFrame();
        OpenDbCopyDialogAction action = new OpenDbCopyDialogAction(frame.getRootPane());
        DefaultDbCopyPanel panel = onEdt(() -> (DefaultDbCopyPanel) action.getDialog().getContentPane().getComponent(0));
        LiveConnectionsComboBox source = findAll(panel, LiveConnectionsComboBox.class).get(0);
        JTable tables = findAll(panel, JTable.class).get(0);

        SwingUtilities.invokeAndWait(() -> {
            source.setSelectedItem("listsrc1");
            button(panel, JCheckBox.class, "Copy table structures").setSelected(true);
        });
        // Waiting for the first list before switching makes the second refresh replace a list that
        // was already filled.
        waitFor("the first list", () -> tables.getRowCount() == 1);
        SwingUtilities.invokeAndWait(() -> source.setSelectedItem("listsrc2"));
        // The row count alone could reach 2 before a late refresh appends again, so the test waits
        // until no DbObjectsRefresherThread is alive and then lets pending event-thread updates
        // run before counting.
        waitFor("the end of the refreshes", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof DbObjectsRefresherThread));
        flushEdt();
        assertEquals(2, tables.getRowCount());
        frame.dispose();
    }

    @Test
    void aSecondProcedureRefreshWhileOneRunsListsEachProcedureOnce() throws Exception {
        // A single alias gives the source exactly one stored procedure.
        H2Pools.openPoolWithOldSchema("procsrc", "CREATE ALIAS MY_ABS FOR \"java.lang.Math.abs(int)\"");

        JFrame frame = new JFrame();
        OpenDbCopyDialogAction action = new OpenDbCopyDialogAction(frame.getRootPane());
        DefaultDbCopyPanel panel = onEdt(() -> (DefaultDbCopyPanel) action.getDialog().getContentPane().getComponent(0));
        // The second table found in the panel is the procedure list.
        JTable procs = findAll(panel, JTable.class).get(1);

        // checking the box starts a refresh; the popup's "Refresh..." asks for another at once
        SwingUtilities.invokeAndWait(() -> {
            findAll(panel, LiveConnectionsComboBox.class).get(0).setSelectedItem("procsrc");
            button(panel, JCheckBox.class, "Copy stored procedures").setSelected(true);
            // All three calls run in one event-thread task, so the second refresh is asked for
            // while the one started by the check box is still running.
            panel.refreshProcedures();
        });
        waitFor("the end of the refreshes", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof DbObjectsRefresherThread));
        flushEdt();
        assertEquals(1, procs.getRowCount());
        // Column 1 of the procedure list holds the name.
        assertEquals("MY_ABS", procs.getValueAt(0, 1).toString());
        frame.dispose();
    }

    @Test
    void theListsMenuOpensOnThePress() throws Exception {
        JFrame frame = new JFrame();
        OpenDbCopyDialogAction action = new OpenDbCopyDialogAction(frame.getRootPane());
        DefaultDbCopyPanel panel = onEdt(() -> (DefaultDbCopyPanel) action.getDialog().getContentPane().getComponent(0));
        // invokeLater keeps the test thread free even if showing the dialog blocks until it
        // closes.
        SwingUtilities.invokeLater(() -> action.getDialog().setVisible(true));
        // The popup menus are looked for as showing components, so the dialog must be on screen
        // first.
        waitFor("the dialog", () -> panel.isShowing());
        // as under X11: the press is the popup trigger, the release is not
        for (JTable list : findAll(panel, JTable.class).subList(0, 2)) {
            SwingUtilities.invokeAndWait(() -> {
                // The tab holding the list is selected first so the list is showing when the mouse
                // events reach it.
                findAll(panel, JTabbedPane.class).get(0).setSelectedComponent(SwingUtilities.getAncestorOfClass(SearchableTablePanel.class, list).getParent());
                // Right button at (5, 5) with one click; the press carries popupTrigger true and
                // the release false, so a menu can only come from the press.
                list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, true, MouseEvent.BUTTON3));
                list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON3));
            });
            // Looks for a showing menu whose invoker is this very list, so a menu left from the
            // other list does not count.
            JPopupMenu menu = find(action.getDialog(), JPopupMenu.class, m -> m.isShowing() && m.getInvoker() == list);
            assertTrue(menu != null, "the list's menu is shown");
            // Hiding the menu before the next list keeps the next search from finding it.
            SwingUtilities.invokeAndWait(() -> menu.setVisible(false));
        }
        SwingUtilities.invokeAndWait(() -> action.getDialog().dispose());
        frame.dispose();
    }
}
