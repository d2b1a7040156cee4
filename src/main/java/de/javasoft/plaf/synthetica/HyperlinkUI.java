/*
 * Draws a hyperlink button through the Synth button style: paint lays out icon and text inside the
 * insets, then draws the icon, then HTML or plain text, then a rollover underline for plain text
 * only, and finally focus. The underline reuses the laid-out text rectangle, while focus is handed
 * to a shared painter covering the whole button.
 */
package de.javasoft.plaf.synthetica;

import de.javasoft.plaf.synthetica.painter.HyperlinkPainter;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.plaf.synth.ColorType;
import javax.swing.plaf.synth.Region;
import javax.swing.plaf.synth.SynthConstants;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthLookAndFeel;
import javax.swing.plaf.synth.SynthStyle;
import javax.swing.text.View;

import org.jdesktop.swingx.plaf.basic.BasicHyperlinkUI;

public class HyperlinkUI extends BasicHyperlinkUI {
	
	public static ComponentUI createUI(JComponent c) {
		return new HyperlinkUI();
	}
	
	/**
	 * Only a FontUIResource is replaced, so a font the application set on the button is kept.
	 */
	protected void installDefaults(AbstractButton button) {
		super.installDefaults(button);
		button.setFocusable(true);
		//remove style variation (e.g. bold) from the default font
		if(button.getFont() instanceof FontUIResource)
			button.setFont(button.getFont().deriveFont(Font.PLAIN));
	}
	
	public void paint(Graphics g, JComponent c) {

		Rectangle viewRect = new Rectangle(0, 0, 0, 0);
		Rectangle textRect = new Rectangle(0, 0, 0, 0);
		Rectangle iconRect = new Rectangle(0, 0, 0, 0);
		// Only DEFAULT or DISABLED reach the style; rollover is read separately and only drives
		// the underline.
		int state = (c.isEnabled()? SynthConstants.DEFAULT : SynthConstants.DISABLED); 
		AbstractButton b = (AbstractButton) c;
		boolean rollover = b.getModel().isRollover();
		
		Insets i = c.getInsets();
		viewRect.x = i.left;
		viewRect.y = i.top;
		viewRect.width = b.getWidth() - (i.right + viewRect.x);
		viewRect.height = b.getHeight() - (i.bottom + viewRect.y);
		// Without text there is no icon-text gap, so an icon-only link is not offset.
		int gap = (b.getText() == null ? 0 : b.getIconTextGap());

		SynthStyle buttonStyle = SynthLookAndFeel.getStyle(b, Region.BUTTON);
		SynthContext buttonContext =  new SynthContext(b, Region.BUTTON,	buttonStyle, state);
		// layoutText fills iconRect and textRect in place and returns the string to draw; every
		// drawing step below reads these rectangles.
		String text = buttonStyle.getGraphicsUtils(buttonContext).layoutText(
				buttonContext, g.getFontMetrics(), b.getText(), b.getIcon(),
				b.getHorizontalAlignment(), b.getVerticalAlignment(),
				b.getHorizontalTextPosition(), b.getVerticalTextPosition(),
				viewRect, iconRect, textRect, gap);
		clearTextShiftOffset();

		if (b.getIcon() != null) {
			paintIcon(g, c, iconRect);
		}
		if (text != null && text.trim().length() > 0) {
			// A non-null View means the text is HTML; it is drawn through that view and gets no
			// underline.
			View v = ((View) c.getClientProperty(BasicHTML.propertyKey));
			if (v != null) {
				paintHTMLText(g, b, textRect, text, v);
			} else {
				// Only the disabled case sets a colour here; otherwise the graphics keeps the
				// colour it already has.
				if (state == SynthConstants.DISABLED) {
					g.setColor(buttonStyle.getColor(buttonContext,	ColorType.TEXT_FOREGROUND));
				}
				buttonStyle.getGraphicsUtils(buttonContext).paintText(buttonContext, g, text, textRect, b.getDisplayedMnemonicIndex());
				if (rollover) {
					paintUnderline(g, text, textRect);
				}
			}
		}
		if (b.isFocusPainted() && b.hasFocus()) {
			paintFocus(g, b, viewRect, textRect, iconRect);
		}
	}
	
	private void paintUnderline(Graphics g, String text, Rectangle textRect) {
		FontMetrics metrics = g.getFontMetrics();
		int x = textRect.x	+ getTextShiftOffset();
		// The line sits one pixel below the baseline: with textRect.y 2, height 16 and descent 4,
		// y is 2 + 16 − 4 + 1 = 15.
		int y = textRect.y + textRect.height - metrics.getDescent() + getTextShiftOffset() + 1;
		int x2 = textRect.x + textRect.width + getTextShiftOffset();
		g.drawLine(x, y, x2, y);
	}
	
	protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect){
		int width = b.getWidth();
		int height = b.getHeight();
		// The three rectangles are ignored; the painter gets the full button bounds from 0,0.
		HyperlinkPainter.getInstance().paintHyperlinkFocus(b, new SyntheticaState(),g,0,0,width,height);
	}
}
