/*
 * Shows a "Connecting..." screen and can dismiss one of two held screens, chosen by a state code
 * passed to resetState. pendingScreen and fallbackScreen are shared by the two dismiss helpers,
 * and each helper clears both fields after dismissing its own screen. It implements the transport
 * listener with empty handlers, so no transport event changes this screen.
 */
package unnamed;

import java.util.Vector;

public final class ConnectingScreen extends Callback implements TransportListener {

    /**
     * Any state other than 2 or 0 does nothing, and reason is not read.
     */
    public final void resetState(final int state, final String reason) {
        // State 2 dismisses the pending screen, state 0 the fallback one
        if (state == 2) {
            dismissPending();
        } else if (state == 0) {
            dismissFallback();
        }
    }

    private Callback pendingScreen;

    private Callback fallbackScreen;

    public ConnectingScreen() {
        super(Resources.get("Connecting"));
    }

    public final void show(final ScreenModel model) {
        model.show(this);
    }

    public final void paint(final Graphics2 g) {
        g.setColor(0, 0, 0);
        // The text is drawn with the small font at the centre of the screen's width and height,
        // using anchor 33.
        FontSet.smallFont.drawString(g, Resources.get("Connecting..."), getWidth()
                / 2, getHeight() / 2, 33);
    }


    private void dismissPending() {
        if (pendingScreen != null) {
            Callback.dismiss(pendingScreen);
            // Both references are cleared, so a later resetState with either state does nothing
            // until new screens are held.
            pendingScreen = null;
            fallbackScreen = null;
        }
    }

    private void dismissFallback() {
        if (fallbackScreen != null) {
            Callback.dismiss(fallbackScreen);
            // This clears both references as dismissPending does, so only one of the two screens
            // is ever dismissed per pair.
            pendingScreen = null;
            fallbackScreen = null;
        }
    }

    /**
     * Transport listener
     */
    public final void onStatus(String jid, int category, int status, String description) {
    }

    public final void onConnected(String jid, String username, Vector presence, int services) {
    }

    public final void onData(String jid, byte[] data, String encoding) {
    }

    public final void onDisconnected(String reason) {
    }

    public final void onIdle() {
    }

    public final void onMessage(String jid, String text) {
    }

    public final void onRegister(String message, String jid, String password) {
    }

    public final void onPresence(String jid, String show, String status) {
    }

    public final void onFlush() {
    }

    public final void onClose(String jid) {
    }

    public final void onOpen(String jid) {
    }

    public final void onLocation(String jid, String countryCode, String areaCode, String placeCode, double longitude, double latitude) {
    }

    public final void onNotice(String action, String jid, String status, String message) {
    }

    public final void onCount(String n, int total) {
    }
}
