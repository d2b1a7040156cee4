/*
 * Exercises JYTabbedPane end to end in a visible frame under the BlueMoon look and feel, which is
 * installed once for the class and restored afterwards. Each test builds its pane through show(),
 * changes it inside invokeAndWait and then calls layOut() or sync() so that layout and the updates
 * it posts have run. Checks read titles, labels and selection through tabs(), or reach into the
 * UI's tabs panel, viewport and trailing control buttons. Animated scrolling is followed by
 * polling with waitForViewX, and idle() checks that no repaint loop keeps the event queue busy.
 */
package de.javasoft.swing;

import static org.junit.jupiter.api.Assertions.*;
import static org.pelsatia.gui.GuiTestUtil.onEdt;

import de.javasoft.plaf.synthetica.SyntheticaBlueMoonLookAndFeel;
import de.javasoft.swing.plaf.basic.BasicJYTabbedPaneUI;
import de.javasoft.swing.plaf.jytabbedpane.Tab;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * JYTabbedPane under the BlueMoon look and feel, shown in a frame and driven
 * through its close buttons, scroll buttons, tab list menu and mouse drags.
 */
class JYTabbedPaneTest {

	/**
	 * Restored by restoreLookAndFeel so later test classes do not inherit BlueMoon.
	 */
	private static LookAndFeel oldLookAndFeel;

	/**
	 * Both fields are replaced by show() in every test and read from lambdas on the event thread.
	 */
	private JFrame frame;
	private JYTabbedPane pane;

	@BeforeAll
	static void blueMoon() throws Exception {
		oldLookAndFeel = UIManager.getLookAndFeel();
		UIManager.setLookAndFeel(new SyntheticaBlueMoonLookAndFeel());
	}

	@AfterAll
	static void restoreLookAndFeel() throws Exception {
		UIManager.setLookAndFeel(oldLookAndFeel);
	}

	@AfterEach
	void dispose() throws Exception {
		// Every test starts with show(), so each frame opened is closed here after its test.
		SwingUtilities.invokeAndWait(() -> frame.dispose());
	}

	/** Shows a pane with the given number of tabs "Tab 1".. in a frame of the given width. */
	private void show(int tabs, int width) throws Exception {
		// The whole pane and frame are built in one event-thread task, so they are complete before
		// anything is checked.
		SwingUtilities.invokeAndWait(() -> {
			pane = new JYTabbedPane();
			for (int i = 1; i <= tabs; i++)
				pane.addTab("Tab " + i, new JLabel("Content " + i));
			frame = new JFrame();
			frame.setContentPane(pane);
			// The height is fixed and the width decides overflow; the scroll tests count on 15
			// tabs overflowing 400 pixels.
			frame.setSize(width, 200);
			frame.setVisible(true);
		});
		sync();
	}

	/** Lets layout and the deferred updates it posts run. */
	private static void sync() throws Exception {
		// Each invokeAndWait returns only after everything queued before it has run, and the extra
		// passes let events posted by those events run too.
		for (int i = 0; i < 3; i++)
			SwingUtilities.invokeAndWait(() -> { });
	}

	private BasicJYTabbedPaneUI ui() {
		return (BasicJYTabbedPaneUI) pane.getUI();
	}

	private String tabs() {
		// For example, three tabs with the second selected give "Tab 1/Tab 1 Tab 2/Tab 2* Tab
		// 3/Tab 3", since the trailing space is trimmed.
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < pane.getTabCount(); i++) {
			// title, what the tab's label shows, and * for the selected tab
			b.append(pane.getTitleAt(i)).append('/').append(pane.getTabLabelAt(i).getText());
			b.append(i == pane.getSelectedIndex() ? "* " : " ");
		}
		return b.toString().trim();
	}

	private void layOut() throws Exception {
		// validate lays the pane out now instead of waiting for the repaint manager, and sync then
		// lets what it posts finish.
		SwingUtilities.invokeAndWait(() -> pane.validate());
		sync();
	}

	@Test
	void fiveTabsShowAndCloseFromTheirCloseButtons() throws Exception {
		show(5, 600);
		SwingUtilities.invokeAndWait(() -> {
			// Every title has its own Tab component in the UI's tabs panel, laid out with a
			// non-zero size.
			assertEquals(5, ui().getTabsPanel().getTabCount());
			for (int i = 0; i < 5; i++) {
				Tab tab = ui().getTabsPanel().getTab(i);
				assertTrue(tab.isShowing() && tab.getWidth() > 0 && tab.getHeight() > 0, "tab " + i);
			}
			assertEquals("Tab 1/Tab 1* Tab 2/Tab 2 Tab 3/Tab 3 Tab 4/Tab 4 Tab 5/Tab 5", tabs());
			// The strategy and selection are set before layOut so the close buttons are laid out
			// by the time they are clicked.
			pane.setCloseButtonStrategy(JYTabbedPane.CloseButtonStrategy.ALL_TABS);
			pane.setSelectedIndex(2);
		});
		layOut();
		// closing the selected tab selects the tab that takes its place
		SwingUtilities.invokeAndWait(() -> ui().getTabsPanel().getTab(2).getCloseButton().doClick());
		SwingUtilities.invokeAndWait(() -> assertEquals("Tab 1/Tab 1 Tab 2/Tab 2 Tab 4/Tab 4* Tab 5/Tab 5", tabs()));
		// closing another tab keeps the selected one
		SwingUtilities.invokeAndWait(() -> ui().getTabsPanel().getTab(0).getCloseButton().doClick());
		SwingUtilities.invokeAndWait(() -> assertEquals("Tab 2/Tab 2 Tab 4/Tab 4* Tab 5/Tab 5", tabs()));
		// closing the selected last tab selects the one before
		SwingUtilities.invokeAndWait(() -> {
			pane.setSelectedIndex(2);
			// Index 2 now holds "Tab 5", the last of three tabs, so after it closes, index 1 ("Tab
			// 4") is selected.
			ui().getTabsPanel().getTab(2).getCloseButton().doClick();
			assertEquals("Tab 2/Tab 2 Tab 4/Tab 4*", tabs());
			// the closed tabs' contents are gone from the content panel
			assertEquals(2, pane.getContentPanel().getComponentCount());
			// the pane's "closeTab" action closes the selected tab
			pane.getActionMap().get("closeTab").actionPerformed(new java.awt.event.ActionEvent(pane, 0, null));
			assertEquals("Tab 2/Tab 2*", tabs());
		});
	}

	@Test
	void closeButtonStrategyDecidesWhichCloseButtonsShow() throws Exception {
		show(3, 600);
		// Pairs of a strategy name and its expected pattern for three tabs with the middle one
		// selected, where X marks a showing close button and - a hidden one.
		String[] expected = { "NONE", "---", "SELECTED_TAB", "-X-", "ALL_TABS", "XXX" };
		for (int k = 0; k < expected.length; k += 2) {
			// strategy is a fresh local on each pass, which lets the lambdas capture it.
			JYTabbedPane.CloseButtonStrategy strategy = JYTabbedPane.CloseButtonStrategy.valueOf(expected[k]);
			SwingUtilities.invokeAndWait(() -> {
				pane.setSelectedIndex(1);
				pane.setCloseButtonStrategy(strategy);
			});
			layOut();
			String visible = onEdt(() -> {
				StringBuilder b = new StringBuilder();
				for (Tab tab : ui().getTabsPanel().getTabs())
					b.append(tab.getCloseButton().isShowing() ? 'X' : '-');
				return b.toString();
			});
			assertEquals(expected[k + 1], visible, strategy.name());
		}
		// SELECTED_TAB moves the close button with the selection
		SwingUtilities.invokeAndWait(() -> {
			pane.setCloseButtonStrategy(JYTabbedPane.CloseButtonStrategy.SELECTED_TAB);
			// The selection changes after the strategy is set, so the button has to follow the
			// selection rather than stay where it was placed.
			pane.setSelectedIndex(2);
		});
		layOut();
		SwingUtilities.invokeAndWait(() -> {
			assertFalse(ui().getTabsPanel().getTab(1).getCloseButton().isShowing());
			assertTrue(ui().getTabsPanel().getTab(2).getCloseButton().isShowing());
		});
	}

	@Test
	void moveTabKeepsTheTabsPropertiesAndSelectsItWhenEnabled() throws Exception {
		show(4, 600);
		SwingUtilities.invokeAndWait(() -> {
			// Opaque pure red equals Color.RED, the value compared after the move.
			pane.setTabBackgroundAt(new Color(255, 0, 0, 255), 0);
			pane.setToolTipTextAt(0, "first");
			// Moving index 0 to 2 shifts Tab 2 and Tab 3 left, and the moved tab, selected before,
			// stays selected at index 2.
			pane.moveTab(0, 2);
			assertEquals("Tab 2/Tab 2 Tab 3/Tab 3 Tab 1/Tab 1* Tab 4/Tab 4", tabs());
			assertEquals("Content 1", ((JLabel) pane.getComponentAt(2)).getText());
			assertEquals("first", pane.getToolTipTextAt(2));
			assertEquals(Color.RED, pane.getTabBackgroundAt(2));
			// The background has to travel with the tab, with no per-index property left at index
			// 0 for the tab that now sits there.
			assertNull(pane.getClientProperty("Synthetica.tabbedPane.tab.0.background"));
			// a disabled tab moves, but the selection stays at the index it came from
			pane.setEnabledAt(3, false);
			// Before the move the order is Tab 2, Tab 3, Tab 1*, Tab 4. Moving the disabled index
			// 3 to 0 pushes Tab 1 to index 3, where the selection stays, while the disabled flag
			// goes with Tab 4 to index 0.
			pane.moveTab(3, 0);
			assertEquals("Tab 4/Tab 4 Tab 2/Tab 2 Tab 3/Tab 3 Tab 1/Tab 1*", tabs());
			assertFalse(pane.isEnabledAt(0));
		});
	}

	@Test
	void draggedTabMovesToWhereItIsDropped() throws Exception {
		show(4, 600);
		// The mouse events go to the viewport that holds the tabs panel, in the viewport's
		// coordinates.
		JViewport viewport = onEdt(() -> ui().getTabsPanelViewport());
		Point start = onEdt(() -> center(viewport, 0));
		Point end = onEdt(() -> {
			// the right half of the third tab: the tab lands in its place
			Point p = center(viewport, 2);
			// A quarter tab width right of the centre, e.g. 15 pixels for a 60 pixel tab.
			p.x += pane.getBoundsAt(2).width / 4;
			return p;
		});
		SwingUtilities.invokeAndWait(() -> {
			// Press, ten drag steps along a horizontal line, then release. With start x 30 and end
			// x 180, the steps fall at 45, 60 and so on up to 180.
			mouse(viewport, MouseEvent.MOUSE_PRESSED, start);
			for (int i = 1; i <= 10; i++)
				mouse(viewport, MouseEvent.MOUSE_DRAGGED, new Point(start.x + (end.x - start.x) * i / 10, start.y));
			mouse(viewport, MouseEvent.MOUSE_RELEASED, end);
		});
		sync();
		// Tab 1 ends at index 2, as moveTab(0, 2) gives, and is still selected.
		SwingUtilities.invokeAndWait(() -> assertEquals("Tab 2/Tab 2 Tab 3/Tab 3 Tab 1/Tab 1* Tab 4/Tab 4", tabs()));
	}

	private Point center(JViewport viewport, int tabIndex) {
		// Tab bounds are in pane coordinates and are converted to the viewport's, where the events
		// are dispatched.
		Rectangle r = SwingUtilities.convertRectangle(pane, pane.getBoundsAt(tabIndex), viewport);
		return new Point(r.x + r.width / 2, r.y + r.height / 2);
	}

	private static void mouse(JViewport viewport, int id, Point p) {
		// Each event carries button 1 down in its modifiers and a click count of 1.
		viewport.dispatchEvent(new MouseEvent(viewport, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK,
				p.x, p.y, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	void scrollButtonsAndTabListMenuReachHiddenTabs() throws Exception {
		show(15, 400);
		JViewport viewport = onEdt(() -> ui().getTabsPanelViewport());
		// The trailing controls panel holds the backward button at 0, the forward button at 1 and
		// the tab list drop-down at 2.
		JButton forward = onEdt(() -> (JButton) ui().getTrailingTabControlsPanel().getComponent(1));
		JButton backward = onEdt(() -> (JButton) ui().getTrailingTabControlsPanel().getComponent(0));
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(forward.isShowing() && forward.isEnabled());
			// At view x 0 nothing lies before the first tab, so backward starts disabled.
			assertFalse(backward.isEnabled());
			assertEquals(0, viewport.getViewPosition().x);
			forward.doClick();
		});
		// One forward click scrolls by exactly one tab, leaving x at the second tab's offset from
		// the first.
		int x = waitForViewX(viewport, 0);
		assertEquals(onEdt(() -> pane.getBoundsAt(1).x - pane.getBoundsAt(0).x), x, "the second tab leads");
		SwingUtilities.invokeAndWait(() -> backward.doClick());
		// waitForViewX first waits for x to move away from the forward position, then for it to
		// settle at 0.
		assertEquals(0, waitForViewX(viewport, x));

		// the menu lists the hidden tabs; choosing one selects it and scrolls it into view
		SimpleDropDownButton popupButton = onEdt(() -> (SimpleDropDownButton) ui().getTrailingTabControlsPanel().getComponent(2));
		JPopupMenu menu = onEdt(() -> popupButton.getPopupMenu());
		SwingUtilities.invokeAndWait(() -> {
			JMenuItem last = (JMenuItem) menu.getComponent(menu.getComponentCount() - 1);
			assertEquals("Tab 15", last.getText());
			// The last item is Tab 15, yet the menu has fewer than 15 items.
			assertFalse(menu.getComponentCount() == 15, "visible tabs are not listed");
			last.doClick();
			assertEquals(14, pane.getSelectedIndex());
		});
		// Waits for the scroll started by the choice to leave 0 and settle.
		waitForViewX(viewport, 0);
		layOut();
		SwingUtilities.invokeAndWait(() -> {
			// Viewport bounds are in its parent's coordinates, so they are converted to the pane's
			// before being compared with getBoundsAt.
			Rectangle visible = SwingUtilities.convertRectangle(viewport.getParent(), viewport.getBounds(), pane);
			assertTrue(visible.contains(pane.getBoundsAt(14)), "the chosen tab shows");
		});
	}

	@Test
	void scrollButtonsPaintTheirOwnHover() throws Exception {
		show(15, 400);
		SwingUtilities.invokeAndWait(() -> {
			JButton forward = (JButton) ui().getTrailingTabControlsPanel().getComponent(1);
			JButton backward = (JButton) ui().getTrailingTabControlsPanel().getComponent(0);
			// a second pane's scroll buttons are made after this pane's
			new JYTabbedPane();
			forward.getModel().setRollover(true);
			assertEquals(0x606060, arrowColour(forward), "hovered forward button");
			// right to left, the forward button points left, the way the backward one does in left to right
			pane.applyComponentOrientation(java.awt.ComponentOrientation.RIGHT_TO_LEFT);
			assertEquals(0x606060, arrowColour(forward), "hovered forward button, right to left");
			forward.getModel().setRollover(false);
			backward.getModel().setRollover(true);
			// With the hover moved to backward, forward has to paint its plain arrow again, since
			// each button paints only its own rollover.
			assertEquals(0x000000, arrowColour(forward), "forward button, right to left");
		});
	}

	/** The colour at the middle of the button's arrow icon. */
	private static int arrowColour(JButton button) {
		BufferedImage image = new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		button.getIcon().paintIcon(button, g, 0, 0);
		g.dispose();
		// Samples one pixel near the middle of a 12x12 image and masks off alpha, so only RGB is
		// compared.
		return image.getRGB(5, 5) & 0xFFFFFF;
	}

	/** Waits for the (animated) view position to leave the given x and settle, returns it. */
	private static int waitForViewX(JViewport viewport, int oldX) throws Exception {
		// Gives up after 5 s and returns the last x seen.
		long end = System.currentTimeMillis() + 5000;
		int x = oldX;
		int stable = 0;
		while (System.currentTimeMillis() < end && stable < 5) {
			Thread.sleep(50);
			int now = onEdt(() -> viewport.getViewPosition().x);
			// A sample counts only when it differs from oldX and equals the previous one, and five
			// in a row end the wait. For samples 40, 80, 80, 80, 80, 80, 80 the count reaches 5 on
			// the seventh.
			stable = now != oldX && now == x ? stable + 1 : 0;
			x = now;
		}
		return x;
	}

	@Test
	void leftAndRightPlacementRotateTheTabLabels() throws Exception {
		show(3, 600);
		for (int placement : new int[] { JTabbedPane.LEFT, JTabbedPane.RIGHT, JTabbedPane.TOP }) {
			SwingUtilities.invokeAndWait(() -> pane.setTabPlacement(placement));
			layOut();
			SwingUtilities.invokeAndWait(() -> {
				// The expected rotation comes from the UI's own mapping, so this checks that every
				// label got it, not which rotation it is.
				IRotatableComponent.Rotation rotation = ui().placementToRotation(placement);
				for (int i = 0; i < 3; i++) {
					JLabel label = pane.getTabLabelAt(i);
					assertEquals(rotation, ((IRotatableComponent) label).getRotation());
					Rectangle r = pane.getBoundsAt(i);
					// Side placements must give tabs taller than they are wide, while TOP needs
					// the height to be at most the width.
					assertEquals(placement != JTabbedPane.TOP, r.height > r.width, "tab " + i + " " + r);
				}
				// the tabs stand beside the content on the placement's side
				Rectangle content = pane.getContentPanel().getBounds();
				Rectangle tab = pane.getBoundsAt(0);
				if (placement == JTabbedPane.LEFT)
					assertTrue(tab.x + tab.width <= content.x);
				else if (placement == JTabbedPane.RIGHT)
					assertTrue(tab.x >= content.x + content.width);
				else
					assertTrue(tab.y + tab.height <= content.y);
			});
		}
	}

	@Test
	void placementChangeWithScrollButtonsShownLetsTheEventThreadIdle() throws Exception {
		show(15, 400);
		// BOTTOM and then back to TOP, each with 15 tabs overflowing 400 pixels so the scroll
		// buttons show.
		for (int placement : new int[] { JTabbedPane.BOTTOM, JTabbedPane.TOP }) {
			SwingUtilities.invokeAndWait(() -> pane.setTabPlacement(placement));
			layOut();
			assertTrue(idle(), "repaints go on at placement " + placement);
		}
	}

	/** Whether the event queue runs empty within 2 s, so no repaint keeps asking for the next. */
	private static boolean idle() throws Exception {
		// 40 polls 50 ms apart, and the queue has to be empty at one of them.
		for (int i = 0; i < 40; i++) {
			Thread.sleep(50);
			if (onEdt(() -> Toolkit.getDefaultToolkit().getSystemEventQueue().peekEvent() == null))
				return true;
		}
		return false;
	}

	@Test
	void tabsAddedInQuickSuccessionThrowNothing() throws Exception {
		show(5, 400);
		List<Throwable> thrown = new CopyOnWriteArrayList<>();
		// The handler is set on the event thread itself, so exceptions thrown while it dispatches
		// the adds land in thrown. The list allows the test thread to read it afterwards.
		SwingUtilities.invokeAndWait(() -> Thread.currentThread().setUncaughtExceptionHandler((t, e) -> thrown.add(e)));
		// 13 "Add tab" clicks, each coming in while the tab added before is laid out
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Each run adds one tab and, below 18 tabs, queues itself again, so the adds come
				// as separate events with layout able to run between them. Starting from 5 tabs
				// that makes 13 adds.
				pane.addTab("Tab " + (pane.getTabCount() + 1), new JLabel("New tab"));
				if (pane.getTabCount() < 18)
					SwingUtilities.invokeLater(this);
			}
		});
		// Polls up to 100 times, 20 ms apart, for the 18th tab.
		for (int i = 0; i < 100 && onEdt(() -> pane.getTabCount()) < 18; i++)
			Thread.sleep(20);
		sync();
		SwingUtilities.invokeAndWait(() -> Thread.currentThread().setUncaughtExceptionHandler(null));
		// Comparing with an empty list prints every caught throwable when any were thrown.
		assertEquals(List.of(), thrown);
	}

	@Test
	void tabWithoutSetBackgroundGivesTheColourItShows() throws Exception {
		show(3, 600);
		SwingUtilities.invokeAndWait(() -> {
			Tab tab = ui().getTabsPanel().getTab(1);
			// The tab is painted off screen into an image of its own size.
			BufferedImage image = new BufferedImage(tab.getWidth(), tab.getHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			tab.paint(g);
			g.dispose();
			// The pixel 3 in from the left at mid height, alpha included, must equal what
			// getTabBackgroundAt reports, although no background was set on this tab.
			assertEquals(new Color(image.getRGB(3, tab.getHeight() / 2), true), pane.getTabBackgroundAt(1));
		});
	}
}
