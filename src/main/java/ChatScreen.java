/*
 * Paints an about page over the whole display. It draws a blue fill, then the splash logo centred
 * in the content area. The version line sits at the content top, with " Pro" added under a pro
 * license, and three footer lines sit above the content bottom. A key that maps to 1 returns to
 * the roster screen, and other keys go to the menu screen.
 */
import javax.microedition.lcdui.Graphics;

public final class ChatScreen extends MenuScreen
{
   public ChatScreen()
   {
      super(Localizer.intern("About"));

      XhtmlView readmeView = new XhtmlView();
      setLeftLabel(Localizer.intern("Close"));
   }

   protected final void paintOverlay(Graphics g)
   {
      String line3 = Localizer.intern("Running on") + " " + System.getProperty("microedition.platform");
      String line2 = "Version " + Instango.version;
      if (Instango.isProLicense())
         line2 += " Pro";

      g.setColor(0x2276ca);
      g.fillRect(0, 0, getDisplayWidth(), getDisplayHeight());

      g.setColor(0xffffff);
      g.drawImage(Instango.splashLogo, getScreenWidth() / 2, getTitleBarHeight() + getContentHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

      Fonts.font.drawString(g, line2, getDisplayWidth() / 2, toScreenY(0) + 5, Graphics.HCENTER | Graphics.TOP);
      Fonts.font.drawString(g, "www.chatapp.example", getDisplayWidth() / 2, toScreenY(getContentHeight()) - 5 - 2 * Fonts.font.getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
      Fonts.font.drawString(g, "(c) Example Software 2006-2008", getDisplayWidth() / 2, toScreenY(getContentHeight()) - 5 - 1 * Fonts.font.getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
      Fonts.font.drawString(g, line3, getDisplayWidth() / 2, toScreenY(getContentHeight()) - 5 - 0 * Fonts.font.getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
   }

   public final void onShown()
   {
   }

   public final void dispatchKeyPressed(int code)
   {
      if (KeyCodes.mapKey(code) == 1)
      {
         MenuScreen.showScreen(Instango.rosterScreen);
         return;
      }

      super.dispatchKeyPressed(code);
   }
}
