/*
 * Paints a full-screen splash: a solid colour fill, the logo centred, and two white text lines
 * near the bottom, the version above the platform name.
 */
package com.zalvira;

import com.zalvira.gui.Skin;
import com.zalvira.gui.util.StringLocalizer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class SplashCanvas extends Canvas {
	public void paint(Graphics g) {
		String platform = StringLocalizer.translate("Running on") + " " + System.getProperty("microedition.platform");
		
		g.setFont(Font.getFont(0, 0, 8));
		g.setColor(34, 118, 202);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.drawImage(Instango.logoImg, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
		g.setColor(0xffffff);
		// Placed one default-font height plus 5 pixels above the bottom, so it stacks just over
		// the platform line at 5 pixels.
		g.drawString("Version " + Instango.midletVersion, getWidth() / 2, getHeight() - Skin.fontDefault.getHeight() - 5, Graphics.BOTTOM | Graphics.HCENTER);
		g.drawString(platform, getWidth() / 2, getHeight() - 5, Graphics.BOTTOM | Graphics.HCENTER);
	}
	
	public void showNotify() {
		// Full-screen mode is set each time the canvas is shown, so the fill covers the whole
		// display.
		setFullScreenMode(true);
	}
}
