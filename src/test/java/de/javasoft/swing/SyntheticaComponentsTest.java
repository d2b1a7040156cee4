/*
 * Exercises Synthetica Swing components under the BlueMoon look and feel: drop-down buttons in a
 * tool bar, the date combo box, the tool bar's overflow chevron and the rotated label. The look
 * and feel is set once before all tests, and the previous one is restored afterward, so every
 * component here is built under BlueMoon. Component work runs on the event dispatch thread through
 * onEdt, which also hands created values back to the test thread. Tests that show a frame dispose
 * it in a finally block, so a failed assertion still closes the window. Tests whose outcome
 * depends on layout or focus poll with short sleeps until the expected state appears.
 */
package de.javasoft.swing;

import static org.junit.jupiter.api.Assertions.*;
import static org.pelsatia.gui.GuiTestUtil.onEdt;

import de.javasoft.plaf.synthetica.SyntheticaBlueMoonLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.LookAndFeel;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXMonthView;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The drop-down buttons in a tool bar, the date combo box and the rotated label under the
 * BlueMoon look and feel.
 */
class SyntheticaComponentsTest {

    /**
     * Look and feel in effect before this class ran; restoreLookAndFeel puts it back so later test
     * classes do not inherit BlueMoon.
     */
    private static LookAndFeel previous;

    @BeforeAll
    static void setLookAndFeel() throws Exception {
        // Saved before switching, because setLookAndFeel changes global UIManager state used by
        // every component created afterward.
        previous = UIManager.getLookAndFeel();
        UIManager.setLookAndFeel(new SyntheticaBlueMoonLookAndFeel());
    }

    @AfterAll
    static void restoreLookAndFeel() throws Exception {
        UIManager.setLookAndFeel(previous);
    }

    /**
     * A click on the main part of a DropDownButton fires its own action without opening the menu,
     * and only the arrow opens it, while a SimpleDropDownButton opens its menu on any click. All
     * listeners append to one builder, so the final string checks both which actions fired and
     * their order.
     */
    @Test
    void dropDownButtonsInToolBarOpenTheirMenusAndFire() throws Exception {
        onEdt(() -> {
            StringBuilder fired = new StringBuilder();
            DropDownButton open = new DropDownButton("Open");
            open.addActionListener(e -> fired.append("open "));
            JMenuItem recent = open.getPopupMenu().add(new JMenuItem("Recent"));
            recent.addActionListener(e -> fired.append("recent "));
            SimpleDropDownButton create = new SimpleDropDownButton("New");
            JMenuItem table = create.getPopupMenu().add(new JMenuItem("Table"));
            table.addActionListener(e -> fired.append("table"));
            ToolBar toolBar = new ToolBar();
            toolBar.add(open);
            toolBar.add(create);
            // The buttons sit in a shown frame so their popup menus have an on-screen invoker to
            // open against.
            JFrame frame = new JFrame();
            frame.add(toolBar);
            frame.pack();
            frame.setVisible(true);
            try {
                open.getMainButton().doClick();
                // doClick on the main button must leave the menu closed.
                assertFalse(open.getPopupMenu().isVisible());
                open.getArrowButton().doClick();
                assertTrue(open.getPopupMenu().isVisible());
                recent.doClick();
                create.doClick();
                assertTrue(create.getPopupMenu().isVisible());
                table.doClick();
                // Traced: the main button gives "open ", the menu item "recent ", the New button
                // has no listener of its own and adds nothing, and its Table item gives "table".
                assertEquals("open recent table", fired.toString());
            } finally {
                frame.dispose();
            }
        });
    }

    /**
     * Removing the button from its tool bar and adding it back at index 0 must not wrap its parts
     * in a second inner tool bar. The button must still hold exactly one child JToolBar with the
     * main and arrow buttons in that order, and the main button must be showing.
     */
    @Test
    void dropDownButtonMovedOutOfItsToolBarAndBackHoldsOneToolBar() throws Exception {
        DropDownButton open = onEdt(() -> new DropDownButton("Open"));
        ToolBar toolBar = onEdt(() -> new ToolBar());
        JFrame frame = onEdt(() -> {
            toolBar.add(open);
            JFrame f = new JFrame();
            f.add(toolBar, BorderLayout.NORTH);
            f.setSize(300, 100);
            f.setVisible(true);
            return f;
        });
        try {
            onEdt(() -> {
                toolBar.remove(open);
                toolBar.add(open, 0);
                // validate lays the tool bar out again, so isShowing reflects the re-added
                // button's new place.
                toolBar.validate();
                assertEquals(1, open.getComponentCount());
                JToolBar inner = (JToolBar) open.getComponent(0);
                assertSame(open.getMainButton(), inner.getComponent(0));
                assertSame(open.getArrowButton(), inner.getComponent(1));
                assertTrue(open.getMainButton().isShowing());
            });
        } finally {
            // Disposal runs on the event dispatch thread in finally, so a failed check still
            // closes the frame.
            SwingUtilities.invokeAndWait(() -> frame.dispose());
        }
    }

    /**
     * Dates reach the combo box three ways: through the constructor, through a month-view
     * selection and as typed text. After each one, the field text and getDate must agree. The
     * expected text comes from a MEDIUM date format, so the checks hold in any default locale.
     */
    @Test
    void dateComboBoxTakesPickedAndTypedDatesAndRefusesBadOnes() throws Exception {
        onEdt(() -> {
            DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
            // The month argument of GregorianCalendar is zero-based.
            Date start = new GregorianCalendar(2024, 1, 29).getTime();
            DateComboBox box = new DateComboBox(start);
            JFormattedTextField field = (JFormattedTextField) box.getEditor().getEditorComponent();
            assertEquals(format.format(start), field.getText());
            assertEquals(start, box.getDate());

            // a date picked in the month view shows in the field
            JXMonthView monthView = box.getPopup().getMonthView();
            Date picked = new GregorianCalendar(2024, 1, 3).getTime();
            // A one-day interval is selected and then committed, and only after the commit are the
            // field and getDate expected to follow.
            monthView.setSelectionInterval(picked, picked);
            monthView.commitSelection();
            assertEquals(format.format(picked), field.getText());
            assertEquals(picked, box.getDate());

            // a typed date that does not parse is refused, the date stays
            field.setText("not a date");
            // Unparseable text makes commitEdit throw ParseException, and the box must keep the
            // date that was picked before.
            assertThrows(ParseException.class, field::commitEdit);
            assertEquals(picked, box.getDate());

            // a typed date that parses becomes the date
            Date typed = new GregorianCalendar(2023, 6, 14).getTime();
            field.setText(format.format(typed));
            field.commitEdit();
            assertEquals(typed, box.getDate());
            assertEquals(format.format(typed), box.getFormattedDate());

            // The cast selects the Date overload of setDate. Clearing with null must empty both
            // the field and the formatted date, and isEmpty must then report true.
            box.setDate((Date) null);
            assertTrue(box.isEmpty());
            assertEquals("", field.getText());
            assertEquals("", box.getFormattedDate());
        });
    }

    /**
     * Drives the popup with real input. The editor field gets focus first, then the popup opens
     * and a Robot clicks the day cell. Afterward the popup must be closed, and both the date and
     * the field must show the clicked day.
     */
    @Test
    void dayClickedInThePopupShowsInTheField() throws Exception {
        Date picked = new GregorianCalendar(2024, 1, 15).getTime();
        DateComboBox box = onEdt(() -> new DateComboBox(new GregorianCalendar(2024, 1, 3).getTime()));
        JFormattedTextField field = onEdt(() -> (JFormattedTextField) box.getEditor().getEditorComponent());
        JFrame frame = onEdt(() -> {
            JFrame f = new JFrame();
            f.add(box, BorderLayout.NORTH);
            f.setSize(300, 300);
            f.setVisible(true);
            return f;
        });
        try {
            // the user types in the field, then opens the popup and clicks a day with the mouse
            for (int i = 0; i < 100 && !onEdt(() -> field.isFocusOwner()); i++) {
                SwingUtilities.invokeAndWait(() -> field.requestFocusInWindow());
                Thread.sleep(50);
            }
            SwingUtilities.invokeAndWait(() -> box.setPopupVisible(true));
            // The month view is scanned every 2 pixels for a point whose day equals the target,
            // and that point is turned into screen coordinates. The +4 offset moves the click off
            // the found point further into the cell. The block returns null when no point holds
            // the day.
            Point day = onEdt(() -> {
                JXMonthView monthView = box.getPopup().getMonthView();
                for (int y = 0; y < monthView.getHeight(); y += 2)
                    for (int x = 0; x < monthView.getWidth(); x += 2)
                        if (picked.equals(monthView.getDayAtLocation(x, y))) {
                            Point p = monthView.getLocationOnScreen();
                            return new Point(p.x + x + 4, p.y + y + 4);
                        }
                return null;
            });
            Robot robot = new Robot();
            robot.mouseMove(day.x, day.y);
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.delay(100);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            // waitForIdle lets the event queue handle the press and release before the checks run.
            robot.waitForIdle();
            onEdt(() -> {
                assertFalse(box.isPopupVisible());
                assertEquals(picked, box.getDate());
                assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(picked), field.getText());
            });
        } finally {
            SwingUtilities.invokeAndWait(() -> frame.dispose());
        }
    }

    /**
     * A frame half as wide as the first button forces overflow. The tool bar must show its
     * chevron, and the chevron's menu must list the text of both buttons in tool bar order.
     */
    @Test
    void toolBarNarrowerThanItsFirstButtonShowsTheChevronWithAllButtons() throws Exception {
        ToolBar toolBar = onEdt(() -> new ToolBar());
        JFrame frame = onEdt(() -> {
            toolBar.add(new JButton("A first wide button"));
            toolBar.add(new JButton("Second"));
            JFrame f = new JFrame();
            f.add(toolBar, BorderLayout.NORTH);
            // The frame width is half the first button's preferred width, so not even that button
            // fits.
            f.setSize(toolBar.getComponent(0).getPreferredSize().width / 2, 100);
            f.setVisible(true);
            return f;
        });
        try {
            // Layout follows the frame being shown, so the chevron is polled up to 100 times 50 ms
            // apart before the check.
            for (int i = 0; i < 100 && !onEdt(() -> toolBar.getPopupButton().isShowing()); i++)
                Thread.sleep(50);
            assertTrue(onEdt(() -> toolBar.getPopupButton().isShowing()), "no chevron");
            List<String> items = onEdt(() -> {
                toolBar.getPopupButton().doClick();
                // doClick opens the chevron menu, and that menu is read as the first element of
                // the selection path. Clearing the path afterward closes the menu so it does not
                // stay open.
                JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
                List<String> texts = new ArrayList<>();
                for (int i = 0; i < menu.getComponentCount(); i++)
                    texts.add(((JMenuItem) menu.getComponent(i)).getText());
                MenuSelectionManager.defaultManager().clearSelectedPath();
                return texts;
            });
            assertEquals(List.of("A first wide button", "Second"), items);
        } finally {
            SwingUtilities.invokeAndWait(() -> frame.dispose());
        }
    }

    /**
     * Rotating to LEFT must swap the preferred width and height. Painting must then draw the text
     * running down the label.
     */
    @Test
    void jyLabelDrawsRotated() throws Exception {
        onEdt(() -> {
            JYLabel label = new JYLabel("WWWWWWWWWW");
            label.setForeground(Color.BLACK);
            Dimension flat = label.getPreferredSize();
            label.setRotation(IRotatableComponent.Rotation.LEFT);
            Dimension turned = label.getPreferredSize();
            assertEquals(new Dimension(flat.height, flat.width), turned);

            label.setSize(turned);
            BufferedImage image = new BufferedImage(turned.width, turned.height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            label.paint(g);
            g.dispose();
            // the ink of the text runs down the label: it spans more rows than columns
            int minX = Integer.MAX_VALUE, maxX = -1, minY = Integer.MAX_VALUE, maxY = -1;
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    // Alpha is the top byte of the ARGB value, and only pixels more than half
                    // opaque count as ink, so faint anti-aliased edges are left out of the
                    // bounding box.
                    if ((image.getRGB(x, y) >>> 24) > 128) {
                        minX = Math.min(minX, x);
                        maxX = Math.max(maxX, x);
                        minY = Math.min(minY, y);
                        maxY = Math.max(maxY, y);
                    }
                }
            }
            // For example, ink 60 rows tall and 12 columns wide passes, since 60 > 36, while text
            // drawn flat, wide and short, fails.
            assertTrue(maxY - minY > 3 * (maxX - minX), "text not drawn vertically");
        });
    }
}
