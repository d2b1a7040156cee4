/*
 * Supplies the login pane's error border and banner image from UIManager settings. createUI
 * registers the error border globally, then keeps the pane so getBanner can use its font metrics
 * and locale. getBanner draws the configured background, and when the title is enabled renders the
 * localized banner string into its own transparent image and hands it to a DropShadow filter that
 * draws it onto the background at the configured position.
 */
package de.javasoft.plaf.synthetica;

import de.javasoft.util.java2d.DropShadow;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ComponentUI;

import org.jdesktop.swingx.JXLoginPane;
import org.jdesktop.swingx.plaf.LoginPaneUI;
import org.jdesktop.swingx.plaf.UIManagerExt;

public class LoginPanelUI extends LoginPaneUI {

	/**
	 * Set once in the constructor; getBanner reads its font metrics and locale from it.
	 */
	private JXLoginPane dlg;
	
	private LoginPanelUI(JXLoginPane dlg){
		this.dlg = dlg;
	}
	
	public static ComponentUI createUI(JComponent c) {
		// This writes into the shared UIManager defaults on every call, so panes created
		// afterwards see it: 36 pixels of left and 11 of right padding around a darker grey line
		// and a 5,7,5,5 matte band in the error background colour.
		UIManager.put("JXLoginPane.errorBorder", new BorderUIResource(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 36, 0, 11), 
				BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY.darker()),BorderFactory.createMatteBorder(5, 7, 5, 5, UIManager.getColor("JXLoginPane.errorBackground")
				)))));
		return new LoginPanelUI((JXLoginPane) c);
	}
	
	public Image getBanner() {
		//load background image
		String backgroundPath = UIManager.getString("Synthetica.loginPanel.background");
		// The path is resolved relative to the SyntheticaLookAndFeel class.
		Image bg = new ImageIcon(SyntheticaLookAndFeel.class.getResource(backgroundPath)).getImage();
		Color color = UIManager.getColor("Synthetica.loginPanel.title.color");
		int size = UIManager.getInt("Synthetica.loginPanel.title.size");
		// The base font comes from a fresh JPanel, not from the login pane itself.
		Font f = new JPanel().getFont().deriveFont(Font.BOLD, size);
		int xPos = UIManager.getInt("Synthetica.loginPanel.title.xPos");
		int yPos = UIManager.getInt("Synthetica.loginPanel.title.yPos");
		boolean shadow = UIManager.getBoolean("Synthetica.loginPanel.title.shadow");
		boolean title = UIManager.getBoolean("Synthetica.loginPanel.title.enabled");
		//creating image and text
		BufferedImage result = new BufferedImage(bg.getWidth(null), bg.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2dResult = result.createGraphics();
        g2dResult.drawImage(bg, 0, 0, null);
        if(title){
        	g2dResult.setFont(f);
        	FontMetrics metrics = dlg.getFontMetrics(f);
        	int h = metrics.getHeight();
        	String str = UIManagerExt.getString(JXLoginPane.class.getSimpleName()+".bannerString", dlg.getLocale());
        	int width = metrics.stringWidth(str);
        	// Ten spare pixels in each direction leave room around the text; drawing at the ascent
        	// puts the top of the glyphs at y 0.
        	BufferedImage bufferedImage = new BufferedImage(width+10, h+10, BufferedImage.TYPE_INT_ARGB);
        	Graphics2D g2d = bufferedImage.createGraphics();
        	g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        	g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        	g2d.setFont(f);
        	g2d.setColor(color);
        	g2d.drawString(str, 0, metrics.getAscent());
        	g2d.dispose();
        	DropShadow shadowFilter = new DropShadow(bufferedImage);
        	Color shadowColor = new Color(128);
        	shadowFilter.setShadowColor(shadowColor);
            // The text image, the xPos/yPos position and the shadow setting all go to the filter,
            // which draws into the banner graphics.
            shadowFilter.paint(g2dResult, xPos, yPos, shadow);
        }
        g2dResult.dispose();
        return result;
	}
}
