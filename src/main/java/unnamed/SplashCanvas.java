/*
 * Full-screen canvas that paints a solid blue background with the logo bitmap centred on it.
 */
package unnamed;

import com.zalvira.Instango;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SplashCanvas extends Canvas {
  public final void showNotify() {
    setFullScreenMode(true);
    repaint();
    // serviceRepaints blocks until paint has run, so the splash appears at once.
    serviceRepaints();
  }

  public final void paint(Graphics g) {
    g.setColor(34, 118, 202);
    g.fillRect(0, 0, getWidth(), getHeight());

    g.drawImage(((Image) Instango.logoImg).bitmap, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
  }
}
