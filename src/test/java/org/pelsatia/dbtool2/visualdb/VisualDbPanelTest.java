package org.pelsatia.dbtool2.visualdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.netbeans.api.visual.widget.LabelWidget;
import org.netbeans.api.visual.widget.Widget;
import org.pelsatia.database.SQLTable;
import org.pelsatia.database.driver.ConnectionPoolManager;
import org.pelsatia.dbtool2.config.ConnectionSetup;

class VisualDbPanelTest {

    @AfterEach
    void closePools() {
        for (String name : new ArrayList<String>(ConnectionPoolManager.getInstance().getDatabaseNames())) {
            ConnectionPoolManager.getInstance().removeConnectionPool(name, true);
        }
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

    static JButton button(Container root, String text) {
        return find(root, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
    }

    static String status(VisualDbPanel panel) {
        return ((JLabel) panel.getComponent(2)).getText();
    }

    @Test
    void drawsTablesAndLinksAndExportsAPng() throws Exception {
        // H2 2.x names its table type BASE TABLE unless its old, JDBC-usual information schema is asked for
        String url = "jdbc:h2:mem:visual;DB_CLOSE_DELAY=-1;OLD_INFORMATION_SCHEMA=TRUE";
        try (Connection con = DriverManager.getConnection(url); Statement st = con.createStatement()) {
            st.execute("CREATE TABLE DEPT (ID INT PRIMARY KEY, NAME VARCHAR(30))");
            st.execute("CREATE TABLE EMP (ID INT PRIMARY KEY, NAME VARCHAR(30), DEPT_ID INT REFERENCES DEPT(ID))");
            st.execute("CREATE TABLE NOTE (TXT VARCHAR(100))");
        }
        ConnectionSetup setup = new ConnectionSetup("visual");
        setup.setUrl(url);
        assertTrue(ConnectionPoolManager.getInstance().addConnectionPool("visual", setup, false));

        AtomicReference<VisualDbPanel> ref = new AtomicReference<VisualDbPanel>();
        JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            ref.set(new VisualDbPanel());
            frame.add(ref.get());
            frame.setSize(900, 600);
            frame.setVisible(true);
        });
        VisualDbPanel panel = ref.get();
        JTable tables = find(panel, JTable.class).get(0);
        waitFor("the table list", () -> tables.getRowCount() == 3);

        SwingUtilities.invokeAndWait(() -> {
            for (int row = 0; row < 3; row++) {
                tables.setValueAt(Boolean.TRUE, row, 0);
            }
            button(panel, "Display").doClick();
        });
        DBGraphScene scene = panel.getGraphScene();
        waitFor("the drawing", () -> button(panel, "Display").isEnabled() && scene.getNodes().size() == 3);

        assertEquals(1, scene.getEdges().size());
        SQLTable emp = scene.getEdgeSource(scene.getEdges().iterator().next());
        assertEquals("EMP", emp.getName());
        assertEquals("DEPT", scene.getEdgeTarget(scene.getEdges().iterator().next()).getName());
        List<String> labels = new ArrayList<String>();
        for (Widget w : scene.findWidget(emp).getChildren()) {
            labels.add(((LabelWidget) w).getLabel());
        }
        assertEquals("EMP", labels.get(0));
        assertTrue(labels.contains("PK ID : INTEGER"), labels.toString());
        assertTrue(labels.contains("FK DEPT_ID : INTEGER"), labels.toString());

        // Export through the button and its file chooser; the .png extension is added.
        File dir = Files.createTempDirectory("visualdb").toFile();
        SwingUtilities.invokeLater(() -> button(panel, "Export image...").doClick());
        AtomicReference<JFileChooser> chooser = new AtomicReference<JFileChooser>();
        waitFor("the file chooser", () -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && !find(w, JFileChooser.class).isEmpty()) {
                    chooser.set(find(w, JFileChooser.class).get(0));
                    return true;
                }
            }
            return false;
        });
        SwingUtilities.invokeAndWait(() -> {
            chooser.get().setSelectedFile(new File(dir, "graph"));
            chooser.get().approveSelection();
        });
        // The action writes the file on the event thread once the chooser has closed.
        SwingUtilities.invokeAndWait(() -> { });
        BufferedImage image = ImageIO.read(new File(dir, "graph.png"));
        assertEquals(scene.getView().getWidth(), image.getWidth());
        int drawn = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                drawn += (image.getRGB(x, y) >>> 24) > 0 ? 1 : 0;
            }
        }
        assertTrue(drawn > 1000, "drawn pixels: " + drawn);
        frame.dispose();
    }

    @Test
    void noOpenConnectionGivesTheMessage() throws Exception {
        AtomicReference<VisualDbPanel> ref = new AtomicReference<VisualDbPanel>();
        SwingUtilities.invokeAndWait(() -> {
            ref.set(new VisualDbPanel());
            button(ref.get(), "Display").doClick();
        });
        assertEquals("No open connection : open a connection first to display its tables.", status(ref.get()));
        assertEquals(0, ref.get().getGraphScene().getNodes().size());
    }
}
