/*
 * Builds a fixed About screen with one Close command. Painting fills the whole screen with a solid
 * blue, centres the logo in the content area, writes the version line near the top, and stacks
 * three text lines upwards from the bottom edge. The version gets a " Pro" suffix when Instango
 * reports the pro version. Either of two key actions returns to the roster window; any other
 * command goes to the superclass handler.
 */
package unnamed;

import com.zalvira.Instango;
import com.zalvira.gui.Application;

public final class AboutScreen extends Screen {

    public AboutScreen() {

        super(Resources.intern("About"));
        new ImageSurface();
        addCommand(Resources.intern("Close"));
    }

    public final void paint(Painter painter) {

        String runningText = new StringBuffer().append(Resources.intern("Running on")).append(" ").append(PlatformInfo.getPlatform()).toString();

        String versionText = new StringBuffer().append("Version ").append(Application.getInstance().getVersion()).toString();

        if (Instango.isProVersion()) {

            versionText = new StringBuffer().append(versionText).append(" Pro").toString();
        }

        // The fill spans the full screen size, while the logo and text are placed against the
        // content area.
        painter.setColor(34, 118, 202);
        painter.fillRect(0, 0, getWidth(), getHeight());
        painter.drawImage(Instango.logoImg, getContentWidth() / 2, getContentTop() + getContentHeight() / 2, 3);

        painter.setColor(255, 255, 255);
        Fonts.smallFont.drawText(painter, versionText, getWidth() / 2, absoluteY(0) + 5, 17);

        // Bottom lines are stacked upwards from the lower edge of the content area
        Fonts.smallFont.drawText(painter, "www.chatclient.example", getWidth() / 2, absoluteY(getContentHeight()) - 5 - 2 * Fonts.smallFont.getCount(), 33);

        // The lowest line sits 5 pixels above the content bottom, and each line above it rises by
        // one getCount() step.
        Fonts.smallFont.drawText(painter, "(c) Example Mobile 2006-2008", getWidth() / 2, absoluteY(getContentHeight()) - 5 - 1 * Fonts.smallFont.getCount(), 33);

        Fonts.smallFont.drawText(painter, runningText, getWidth() / 2, absoluteY(getContentHeight()) - 5 - 0 * Fonts.smallFont.getCount(), 33);
    }

    public final void onInit() {
    }

    public final void onCommand(int i) {

        // Both actions return at once, so these commands never reach the superclass handler.
        if (KeyCodes.toAction(i) == 32001 || KeyCodes.toAction(i) == 32020) {

            Screen.show(Instango.rosterWindow);
            return;
        }

        super.onCommand(i);
    }
}
