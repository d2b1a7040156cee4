/*
 * Swing button UI delegate. When defaults are installed, it takes the margin, border insets and
 * text shift offset from the Synth style of the BUTTON region. It also paints button text through
 * that style's graphics utilities. installDefaults replaces the margin and border only when the
 * current value is null or a UIResource, so values set by application code survive a look-and-feel
 * switch. Text is drawn from the HTML view in the "html" client property when one exists;
 * otherwise it is plain text in the foreground or disabled color.
 */
package de.javasoft.swing.plaf.synthetica;

import de.javasoft.swing.WidgetUtils;
import de.javasoft.swing.plaf.basic.BasicJYButtonUI;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.synth.Region;
import javax.swing.plaf.synth.SynthConstants;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthLookAndFeel;
import javax.swing.plaf.synth.SynthStyle;
import javax.swing.text.View;

/**
 * <code>ButtonUI</code> implementation for Synthetica L&F.
 * 
 */
public class SyntheticaJYButtonUI extends BasicJYButtonUI {

	// ----------------------------------------------------------------------
	public static ComponentUI createUI(JComponent c) {
		// Each call builds a new delegate, so no UI instance is shared between buttons.
		return new SyntheticaJYButtonUI();
	}

	// ----------------------------------------------------------------------
	protected void installDefaults(AbstractButton b) {
		// set defaults (border) from SynthLookAndFeel
		super.installDefaults(b);

		// Non-opaque, so Swing does not expect the button to fill its whole bounds, and unpainted
		// areas show the parent behind it.
		b.setOpaque(false);

		SynthStyle style = SynthLookAndFeel.getStyle(b, Region.BUTTON);
		// State 0 reads the enabled, non-hovered style values; these defaults are read once at
		// install time, not per state.
		SynthContext context = new SynthContext(b, Region.BUTTON, style, 0);

		Insets margin = (Insets) style.get(context, "Button.margin");
		Insets border = style.getInsets(context, null);

		textShiftOffset = style.getInt(context, "Button.textShiftOffset", 0);

		Insets currentMargin = b.getMargin();

		if (currentMargin == null || currentMargin instanceof UIResource) {
			b.setMargin(new InsetsUIResource(margin.top, margin.left, margin.bottom, margin.right));
		}

		Border currentBorder = b.getBorder();

		if (currentBorder == null || currentBorder instanceof UIResource) {
			b.setBorder(WidgetUtils.createRotatableEmptyBorder(border, true));
		}
		LookAndFeel.installProperty(b, "rolloverEnabled", Boolean.TRUE);
	}

	/**
	 * Paints the button text, using the HTML view if there is one.
	 * 
	 */
	protected void paintButtonText(AbstractButton b, String text, Graphics g, Rectangle textRectangle) {

		View v = (View) b.getClientProperty("html");

		if (v != null) {

			v.paint(g, textRectangle);

		} else {

			FontMetrics metrics = b.getFontMetrics(b.getFont());
			// The y is moved down to the baseline here, and the paintText call below subtracts the
			// ascent again. With the same font on g, y 5 and ascent 12 become 17 and then 5, so
			// text starts at the rectangle's top. This also changes the caller's rectangle.
			textRectangle.y += metrics.getAscent();

			g.setColor((b.isEnabled() ? b.getForeground() : UIManager.getColor("Button.disabledForeground")));

			SynthStyle style = SynthLookAndFeel.getStyle(b, Region.BUTTON);
			// A disabled button gets the DISABLED state in the context, so the style's text
			// painting can depend on that state.
			SynthContext context = new SynthContext(b, Region.BUTTON, style, b.isEnabled() ? 0 : SynthConstants.DISABLED);
			style.getGraphicsUtils(context).paintText(context, g, text, textRectangle.x, textRectangle.y - g.getFontMetrics().getAscent(), b.getDisplayedMnemonicIndex());
		}
	}
}
