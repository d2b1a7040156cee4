/*
 * STAND-IN for the commercial Synthetica look-and-feel core, which no package registry serves.
 * Written from its callers in this tree only: a plain Metal-based look and feel (abstract: only the
 * subclasses BlueMoon and WhiteVision are used) whose colours come from the theme name they hand
 * in, the static lookups over UIManager values, and a Synth style factory so that
 * SynthLookAndFeel.getStyle works for the Synth-based delegates.
 */
package de.javasoft.plaf.synthetica;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.net.URL;
import java.text.ParseException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.synth.ColorType;
import javax.swing.plaf.synth.Region;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthLookAndFeel;
import javax.swing.plaf.synth.SynthStyle;
import javax.swing.plaf.synth.SynthStyleFactory;

public abstract class SyntheticaLookAndFeel extends MetalLookAndFeel {

	/** One plain style for every component and region: colours and font of the component, values from UIManager. */
	private static final SynthStyle STYLE = new SynthStyle() {
		protected Color getColorForState(SynthContext context, ColorType type) {
			JComponent c = context.getComponent();
			if (type == ColorType.BACKGROUND || type == ColorType.TEXT_BACKGROUND) {
				return c.getBackground();
			}
			return c.getForeground();
		}

		protected Font getFontForState(SynthContext context) {
			return context.getComponent().getFont();
		}

		public Object get(SynthContext context, Object key) {
			return UIManager.get(key);
		}
	};

	private final String theme;

	/**
	 * @param xmlFile theme resource of the real core ("bluemoon/xml", "whitevision/xml"); the
	 *        stand-in only takes the theme name from it.
	 */
	public SyntheticaLookAndFeel(String xmlFile) throws ParseException {
		theme = xmlFile.substring(0, xmlFile.indexOf('/'));
	}

	public void initialize() {
		super.initialize();
		SynthLookAndFeel.setStyleFactory(new SynthStyleFactory() {
			public SynthStyle getStyle(JComponent c, Region id) {
				return STYLE;
			}
		});
	}

	public UIDefaults getDefaults() {
		boolean blue = "bluemoon".equals(theme);
		setCurrentTheme(new Theme(theme, blue));
		UIDefaults table = super.getDefaults();
		Icon down = new ArrowIcon(true);
		table.putDefaults(new Object[] {
			// SwingX delegates of the Synthetica core
			"HyperlinkUI", "de.javasoft.plaf.synthetica.HyperlinkUI",
			"LoginPaneUI", "de.javasoft.plaf.synthetica.LoginPanelUI",
			"MonthViewUI", "de.javasoft.plaf.synthetica.MonthViewUI",
			"swingx/TaskPaneContainerUI", "de.javasoft.plaf.synthetica.TaskPaneContainerUI",
			"Synthetica.arrow.down", down,
			"JXMonthView.monthDownFileName", new ArrowIcon(false, true),
			"JXMonthView.monthUpFileName", new ArrowIcon(false, false),
			"Synthetica.loginPanel.background", "images/loginPanelBackground.png",
			"Synthetica.loginPanel.title.color", new ColorUIResource(Color.WHITE),
			"Synthetica.loginPanel.title.size", 18,
			"Synthetica.loginPanel.title.xPos", 20,
			"Synthetica.loginPanel.title.yPos", 20,
			"Synthetica.loginPanel.title.shadow", Boolean.TRUE,
			"Synthetica.loginPanel.title.enabled", Boolean.TRUE,
			"Synthetica.taskPane.container.insets", new InsetsUIResource(10, 10, 10, 10),
			"Synthetica.taskPane.container.verticalGap", 14,
			"Synthetica.taskPane.container.background", new ColorUIResource(blue ? new Color(0xC6D7EE) : new Color(0xF0F0F0)),
		});
		return table;
	}

	// ----------------------------------------------------------------------
	// static lookups over UIManager values

	public static Object get(String key, Component c) {
		return UIManager.get(key, c == null ? null : c.getLocale());
	}

	public static String getString(String key, Component c) {
		Object value = get(key, c);
		return value instanceof String ? (String) value : null;
	}

	public static int getInt(String key, Component c) {
		return getInt(key, c, 0);
	}

	public static int getInt(String key, Component c, int defaultValue) {
		Object value = get(key, c);
		return value instanceof Integer ? (Integer) value : defaultValue;
	}

	public static boolean getBoolean(String key, Component c) {
		return getBoolean(key, c, false);
	}

	public static boolean getBoolean(String key, Component c, boolean defaultValue) {
		Object value = get(key, c);
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}

	public static Color getColor(String key, Component c) {
		Object value = get(key, c);
		return value instanceof Color ? (Color) value : null;
	}

	public static Insets getInsets(String key, Component c) {
		return getInsets(key, c, true);
	}

	/**
	 * @param copy true for a copy the caller may change, false for the value as defined.
	 */
	public static Insets getInsets(String key, Component c, boolean copy) {
		Object value = get(key, c);
		if (!(value instanceof Insets)) {
			return null;
		}
		return copy ? (Insets) ((Insets) value).clone() : (Insets) value;
	}

	public static Icon loadIcon(String key) {
		return loadIcon(key, null);
	}

	/**
	 * The value under the key is an icon, or the path of an image resource beside this class.
	 */
	public static Icon loadIcon(String key, Component c) {
		Object value = get(key, c);
		if (value instanceof Icon) {
			return (Icon) value;
		}
		if (value instanceof String) {
			URL url = SyntheticaLookAndFeel.class.getResource((String) value);
			return url == null ? null : new ImageIcon(url);
		}
		return null;
	}

	/**
	 * @return the first component of the given class in the tree below (and including) the parent.
	 */
	public static Component findComponent(Class<?> clazz, Component parent) {
		if (clazz.isInstance(parent)) {
			return parent;
		}
		if (parent instanceof Container) {
			for (Component child : ((Container) parent).getComponents()) {
				Component found = findComponent(clazz, child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	// ----------------------------------------------------------------------

	private static class Theme extends DefaultMetalTheme {
		private final String name;
		private final ColorUIResource[] colors;

		Theme(String name, boolean blue) {
			this.name = name;
			colors = blue
				? new ColorUIResource[] { new ColorUIResource(0x2C5A8C), new ColorUIResource(0x6F9BD1), new ColorUIResource(0xB9D1F0),
					new ColorUIResource(0x7D8FA8), new ColorUIResource(0xAFC2DB), new ColorUIResource(0xDCE6F4) }
				: new ColorUIResource[] { new ColorUIResource(0x707070), new ColorUIResource(0xA8B4C4), new ColorUIResource(0xDDE4EE),
					new ColorUIResource(0x9A9A9A), new ColorUIResource(0xD4D4D4), new ColorUIResource(0xFAFAFA) };
		}

		public String getName() {
			return name;
		}

		protected ColorUIResource getPrimary1() {
			return colors[0];
		}

		protected ColorUIResource getPrimary2() {
			return colors[1];
		}

		protected ColorUIResource getPrimary3() {
			return colors[2];
		}

		protected ColorUIResource getSecondary1() {
			return colors[3];
		}

		protected ColorUIResource getSecondary2() {
			return colors[4];
		}

		protected ColorUIResource getSecondary3() {
			return colors[5];
		}
	}

	/** Plain filled triangle, 9x5 pointing down, or 5x9 pointing left/right. */
	private static class ArrowIcon implements Icon, UIResource {
		private final boolean down;
		private final boolean left;

		ArrowIcon(boolean down) {
			this(down, false);
		}

		ArrowIcon(boolean down, boolean left) {
			this.down = down;
			this.left = left;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(c == null || c.isEnabled() ? Color.DARK_GRAY : Color.GRAY);
			g2.translate(x, y);
			GeneralPath p = new GeneralPath();
			if (down) {
				p.moveTo(0, 0);
				p.lineTo(9, 0);
				p.lineTo(4.5f, 5);
			} else if (left) {
				p.moveTo(5, 0);
				p.lineTo(5, 9);
				p.lineTo(0, 4.5f);
			} else {
				p.moveTo(0, 0);
				p.lineTo(0, 9);
				p.lineTo(5, 4.5f);
			}
			p.closePath();
			g2.fill(p);
			g2.dispose();
		}

		public int getIconWidth() {
			return down ? 9 : 5;
		}

		public int getIconHeight() {
			return down ? 5 : 9;
		}
	}
}
