/*
 * Swing label UI delegate that paints label text through the Synth style of the LABEL region. When
 * the "html" client property holds a view, that view is painted instead.
 */
package de.javasoft.swing.plaf.synthetica;

import de.javasoft.swing.plaf.basic.BasicJYLabelUI;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.synth.Region;
import javax.swing.plaf.synth.SynthConstants;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthLookAndFeel;
import javax.swing.plaf.synth.SynthStyle;
import javax.swing.text.View;

public class SyntheticaJYLabelUI extends BasicJYLabelUI {

	// ----------------------------------------------------------------------
	public static ComponentUI createUI(JComponent c) {
		// Each call builds a new delegate, so labels share no UI instance.
		return new SyntheticaJYLabelUI();
	}

	// ----------------------------------------------------------------------
	/**
	 * Paint the text.
	 */
	protected void paintLabelText(JLabel l, String text, Graphics g, Rectangle textRectangle) {

		View v = (View) l.getClientProperty("html");

		if (v != null) {

			v.paint(g, textRectangle);

		} else {

			// Disabled labels take their color from the UIManager key Label.disabledForeground
			// rather than from the Synth style.
			g.setColor((l.isEnabled() ? l.getForeground() : UIManager.getColor("Label.disabledForeground")));

			SynthStyle style = SynthLookAndFeel.getStyle(l, Region.LABEL);
			SynthContext context = new SynthContext(l, Region.LABEL, style, l.isEnabled() ? 0 : SynthConstants.DISABLED);
			// The y is not moved down first, so paintText receives a y one ascent above
			// textRectangle.y. With y 20 and ascent 12 it gets 8.
			style.getGraphicsUtils(context).paintText(context, g, text, textRectangle.x, textRectangle.y - g.getFontMetrics().getAscent(), l.getDisplayedMnemonicIndex());
		}
	}
}
