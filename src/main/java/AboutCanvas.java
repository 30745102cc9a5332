/*
 * Draws a static about screen: a solid background, the splash logo centred, and two small-font
 * lines at the bottom, the version above a translated "Running on" label joined to the
 * microedition.platform property. showNotify switches the canvas to full-screen mode every time it
 * is shown.
 */
import com.zalvira.gui.util.StringLocalizer;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class AboutCanvas extends Canvas {

	public final void paint(Graphics g) {
		String platformInfo = StringLocalizer.translate("Running on") + " " + System.getProperty("microedition.platform");
		
		g.setColor(34, 118, 202);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.drawImage(Instango.splashLogo, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
		g.setColor(255, 255, 255);
	    Fonts.smallFont.drawString(g, "Version " + Instango.version, getWidth() / 2, getHeight() - Fonts.smallFont.getHeight() - 5, Graphics.HCENTER | Graphics.BOTTOM);
	    Fonts.smallFont.drawString(g, platformInfo, getWidth() / 2, getHeight() - 5, Graphics.HCENTER | Graphics.BOTTOM);
	}
	
	public final void showNotify() {
		setFullScreenMode(true);
	}
}
