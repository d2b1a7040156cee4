package org.pelsatia.dbtool2.dbcopy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXHyperlink;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.pelsatia.database.driver.ConnectionPoolManager;
import org.pelsatia.dbtool2.common.LiveConnectionsComboBox;
import org.pelsatia.dbtool2.config.ConnectionSetup;
import org.pelsatia.gui.threadmonitor.MonitorThreadPanel;

/**
 * The Db copy button's dialog, built as the frame builds it, copying two tables between two H2
 * connections.
 */
class OpenDbCopyDialogActionTest {

    @BeforeAll
    static void homeInTempDir() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("dbcopyhome").toString());
    }

    @AfterEach
    void closePools() {
        for (String name : new ArrayList<String>(ConnectionPoolManager.getInstance().getDatabaseNames())) {
            ConnectionPoolManager.getInstance().removeConnectionPool(name, true);
        }
    }

    static void openPool(String name, String... sql) throws Exception {
        // H2 2.x names its table type BASE TABLE unless its old, JDBC-usual information schema is asked for
        String url = "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1;OLD_INFORMATION_SCHEMA=TRUE";
        try (Connection con = DriverManager.getConnection(url); Statement st = con.createStatement()) {
            for (String s : sql) {
                st.execute(s);
            }
        }
        ConnectionSetup setup = new ConnectionSetup(name);
        setup.setUrl(url);
        assertTrue(ConnectionPoolManager.getInstance().addConnectionPool(name, setup, false));
    }

    static int count(String db, String query) throws Exception {
        try (Connection con = DriverManager.getConnection("jdbc:h2:mem:" + db + ";DB_CLOSE_DELAY=-1");
                Statement st = con.createStatement(); ResultSet rs = st.executeQuery(query)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    static <T extends AbstractButton> T button(Container root, Class<T> type, String text) {
        for (T b : find(root, type)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("No button " + text);
    }

    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            Thread.sleep(100);
        }
    }

    /** Answers the first confirm dialog shown with YES. */
    static void answerYes() throws Exception {
        AtomicReference<JOptionPane> pane = new AtomicReference<JOptionPane>();
        waitFor("the confirm dialog", () -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && !find(w, JOptionPane.class).isEmpty()) {
                    pane.set(find(w, JOptionPane.class).get(0));
                    return true;
                }
            }
            return false;
        });
        SwingUtilities.invokeAndWait(() -> pane.get().setValue(JOptionPane.YES_OPTION));
    }

    @Test
    void copiesTwoTablesWithStructureAndData() throws Exception {
        openPool("copysrc",
                "CREATE TABLE DEPT (ID INT PRIMARY KEY, NAME VARCHAR(30))",
                "CREATE TABLE EMP (ID INT PRIMARY KEY, NAME VARCHAR(30), DEPT_ID INT, CONSTRAINT FK_EMP_DEPT FOREIGN KEY (DEPT_ID) REFERENCES DEPT(ID))",
                "INSERT INTO DEPT VALUES (1, 'Sales'), (2, 'Tech')",
                "INSERT INTO EMP VALUES (1, 'Ann', 1), (2, 'Bob', 2), (3, 'Cid', 2)");
        openPool("copydst");

        JFrame frame = new JFrame();
        OpenDbCopyDialogAction action = new OpenDbCopyDialogAction(frame.getRootPane());
        AtomicReference<DefaultDbCopyPanel> panelRef = new AtomicReference<DefaultDbCopyPanel>();
        SwingUtilities.invokeAndWait(() -> panelRef.set((DefaultDbCopyPanel) action.getDialog().getContentPane().getComponent(0)));
        DefaultDbCopyPanel panel = panelRef.get();

        List<LiveConnectionsComboBox> combos = find(panel, LiveConnectionsComboBox.class);
        JTable tables = find(panel, JTable.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            combos.get(0).setSelectedItem("copysrc");
            combos.get(1).setSelectedItem("copydst");
            button(panel, JCheckBox.class, "Copy table structures").setSelected(true);
            button(panel, JCheckBox.class, "Copy table data").setSelected(true);
        });
        waitFor("the source tables", () -> tables.getRowCount() == 2);
        SwingUtilities.invokeAndWait(() -> {
            tables.setValueAt(Boolean.TRUE, 0, 0);
            tables.setValueAt(Boolean.TRUE, 1, 0);
        });

        SwingUtilities.invokeLater(() -> button(panel, JXHyperlink.class, "Click here to start the database copy").doClick());
        answerYes();

        waitFor("the copied rows", () -> {
            try {
                return count("copydst", "SELECT COUNT(*) FROM EMP") == 3;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(2, count("copydst", "SELECT COUNT(*) FROM DEPT"));
        assertEquals(1, count("copydst", "SELECT COUNT(*) FROM EMP WHERE NAME = 'Cid' AND DEPT_ID = 2"));

        // The monitor's end: the copy's last words, Cancel disabled and no exception listed.
        MonitorThreadPanel monitor = find(panel, MonitorThreadPanel.class).get(0);
        waitFor("the end of the monitor", () -> !button(monitor, JButton.class, "Cancel").isEnabled());
        assertEquals("Database copy operation is FINISHED !", find(monitor, JLabel.class).get(0).getText());
        assertEquals(0, find(monitor, JTable.class).get(0).getRowCount());
        assertEquals(1, count("copydst", "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE CONSTRAINT_TYPE = 'FOREIGN KEY'"));
        frame.dispose();
    }
}
