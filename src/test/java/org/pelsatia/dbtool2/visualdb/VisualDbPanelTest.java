/*
 * Drives VisualDbPanel in a Swing frame. The first test opens an H2 pool with three tables, ticks
 * each of them in the panel's table list and clicks Display. It then checks the scene's nodes, its
 * single foreign key edge and EMP's column labels, and exports the view as a PNG through the file
 * chooser. The second test clicks Display with no pool open and checks the status message. Pools
 * are closed after each test so none carries into the next.
 */
package org.pelsatia.dbtool2.visualdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.pelsatia.gui.GuiTestUtil.approve;
import static org.pelsatia.gui.GuiTestUtil.button;
import static org.pelsatia.gui.GuiTestUtil.findAll;
import static org.pelsatia.gui.GuiTestUtil.flushEdt;
import static org.pelsatia.gui.GuiTestUtil.waitFor;
import static org.pelsatia.gui.GuiTestUtil.waitForShowing;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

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
import org.pelsatia.database.H2Pools;
import org.pelsatia.database.SQLTable;

class VisualDbPanelTest {

    @AfterEach
    void closePools() {
        // The no connection test relies on no pool being left open here.
        H2Pools.closeAll();
    }

    static String status(VisualDbPanel panel) {
        // The panel's third child is the status label.
        return ((JLabel) panel.getComponent(2)).getText();
    }

    @Test
    void drawsTablesAndLinksAndExportsAPng() throws Exception {
        // Only EMP has a foreign key, to DEPT, and NOTE has no key, so three tables give three
        // nodes and one edge.
        H2Pools.openPoolWithOldSchema("visual",
                "CREATE TABLE DEPT (ID INT PRIMARY KEY, NAME VARCHAR(30))",
                "CREATE TABLE EMP (ID INT PRIMARY KEY, NAME VARCHAR(30), DEPT_ID INT REFERENCES DEPT(ID))",
                "CREATE TABLE NOTE (TXT VARCHAR(100))");

        AtomicReference<VisualDbPanel> ref = new AtomicReference<VisualDbPanel>();
        JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            ref.set(new VisualDbPanel());
            frame.add(ref.get());
            frame.setSize(900, 600);
            frame.setVisible(true);
        });
        VisualDbPanel panel = ref.get();
        JTable tables = findAll(panel, JTable.class).get(0);
        // The table list fills in the background; waits until all three tables are listed.
        waitFor("the table list", () -> tables.getRowCount() == 3);

        SwingUtilities.invokeAndWait(() -> {
            for (int row = 0; row < 3; row++) {
                // Column 0 holds each table's check box.
                tables.setValueAt(Boolean.TRUE, row, 0);
            }
            button(panel, JButton.class, "Display").doClick();
        });
        DBGraphScene scene = panel.getGraphScene();
        // Display is disabled while drawing, so this waits for it to be enabled again with three
        // nodes.
        waitFor("the drawing", () -> button(panel, JButton.class, "Display").isEnabled() && scene.getNodes().size() == 3);

        assertEquals(1, scene.getEdges().size());
        SQLTable emp = scene.getEdgeSource(scene.getEdges().iterator().next());
        assertEquals("EMP", emp.getName());
        assertEquals("DEPT", scene.getEdgeTarget(scene.getEdges().iterator().next()).getName());
        List<String> labels = new ArrayList<String>();
        // EMP's widget children are labels: the table name first, then one per column, with PK or
        // FK before key columns.
        for (Widget w : scene.findWidget(emp).getChildren()) {
            labels.add(((LabelWidget) w).getLabel());
        }
        assertEquals("EMP", labels.get(0));
        assertTrue(labels.contains("PK ID : INTEGER"), labels.toString());
        assertTrue(labels.contains("FK DEPT_ID : INTEGER"), labels.toString());

        // Export through the button and its file chooser; the .png extension is added.
        File dir = Files.createTempDirectory("visualdb").toFile();
        // Clicked later because the chooser is modal and is approved from this thread.
        SwingUtilities.invokeLater(() -> button(panel, JButton.class, "Export image...").doClick());
        JFileChooser chooser = waitForShowing("the file chooser", JFileChooser.class);
        approve(chooser, new File(dir, "graph"));
        // The action writes the file on the event thread once the chooser has closed.
        flushEdt();
        BufferedImage image = ImageIO.read(new File(dir, "graph.png"));
        assertEquals(scene.getView().getWidth(), image.getWidth());
        int drawn = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                // >>> 24 takes the alpha byte; a pixel with alpha above zero counts as drawn, so a
                // blank transparent image fails the check.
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
            // With no pool open, Display must only set the status text.
            button(ref.get(), JButton.class, "Display").doClick();
        });
        assertEquals("No open connection : open a connection first to display its tables.", status(ref.get()));
        assertEquals(0, ref.get().getGraphScene().getNodes().size());
    }
}
