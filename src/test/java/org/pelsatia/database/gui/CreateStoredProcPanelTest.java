/*
 * Swing tests of CreateStoredProcPanel. Each runs on the event thread through invokeAndWait. It
 * fills the name field, the argument table and the body, clicks Generate skeleton, and compares
 * the editor text with the expected CREATE PROCEDURE text. Each test first points user.home at a
 * new temporary directory.
 */
package org.pelsatia.database.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.pelsatia.gui.GuiTestUtil.button;
import static org.pelsatia.gui.GuiTestUtil.find;

import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pelsatia.dbtool2.sqleditor.SQLDocumentEditorPanel;

class CreateStoredProcPanelTest
{
    /** Name, two arguments and a body give the CREATE PROCEDURE text, skeleton above the body. */
    @Test
    void generatesTheCreateProcedureText(@TempDir Path home) throws Exception
    {
        // Set before the panel is built.
        System.setProperty("user.home", home.toString());
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame();
            JDesktopPane desktop = new JDesktopPane();
            frame.setContentPane(desktop);
            // The panel is placed in a shown internal frame on a desktop, because the confirmation
            // dialog is looked for in the desktop below.
            JInternalFrame internalFrame = new JInternalFrame("Create procedure");
            CreateStoredProcPanel panel = new CreateStoredProcPanel();
            panel.setInternalFrame(internalFrame);
            internalFrame.getContentPane().add(panel);
            internalFrame.setSize(600, 500);
            desktop.add(internalFrame);
            internalFrame.setVisible(true);
            frame.setSize(800, 600);
            frame.setVisible(true);
            try
            {
                find(panel, JTextField.class).setText("add_customer");
                // Columns as the expected text shows them: 0 is the name, 1 the type, 2 the size,
                // 3 the default.
                TableModel args = find(panel, JTable.class).getModel();
                JButton newArg = button(panel, JButton.class, "New argument");
                newArg.doClick();
                args.setValueAt("id", 0, 0);
                args.setValueAt("INT", 0, 1);
                newArg.doClick();
                // "@name" keeps its single @ while "id" gains one. With no type given, the size 40
                // produces VARCHAR(40).
                args.setValueAt("@name", 1, 0);
                args.setValueAt("40", 1, 2);
                args.setValueAt("'none'", 1, 3);
                SQLDocumentEditorPanel editor = find(panel, SQLDocumentEditorPanel.class);
                editor.setSqlQuery("INSERT INTO customer VALUES (@id, @name)");

                // the body is already there: answer YES to keep it below the skeleton
                Timer answer = new Timer(200, e -> {
                    // find returns null until the dialog is shown, and the timer keeps firing
                    // every 200 ms until then. The modal dialog runs its own event loop, which
                    // lets the timer fire while doClick waits.
                    JOptionPane pane = find(desktop, JOptionPane.class);
                    if (pane != null)
                    {
                        pane.setValue(JOptionPane.YES_OPTION);
                    }
                });
                answer.start();
                button(panel, JButton.class, "Generate skeleton").doClick();
                // Stopped once the click returns, so it cannot answer a later dialog.
                answer.stop();

                // Arguments are joined by ",\n", followed by ")\nAS\n" and then the kept body.
                assertEquals("CREATE PROCEDURE add_customer (@id INT,\n@name VARCHAR(40) DEFAULT 'none')\nAS\n"
                        + "INSERT INTO customer VALUES (@id, @name)", editor.getSqlQuery());
            }
            finally
            {
                // Runs even when an assertion fails, so no frame is left open.
                frame.dispose();
            }
        });
    }

    /** A CHAR argument keeps its size: without it the database takes CHAR(1). */
    @Test
    void charArgumentIsWrittenWithItsSize(@TempDir Path home) throws Exception
    {
        System.setProperty("user.home", home.toString());
        SwingUtilities.invokeAndWait(() -> {
            // No frame and no answer timer; the body is left empty here.
            CreateStoredProcPanel panel = new CreateStoredProcPanel();
            find(panel, JTextField.class).setText("find_code");
            TableModel args = find(panel, JTable.class).getModel();
            button(panel, JButton.class, "New argument").doClick();
            args.setValueAt("code", 0, 0);
            args.setValueAt("CHAR", 0, 1);
            args.setValueAt("10", 0, 2);
            button(panel, JButton.class, "Generate skeleton").doClick();

            // CHAR with size 10 is written as CHAR(10).
            assertEquals("CREATE PROCEDURE find_code (@code CHAR(10))\nAS\n", find(panel, SQLDocumentEditorPanel.class).getSqlQuery());
        });
    }
}
