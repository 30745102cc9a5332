/*
 * Exchanges text commands with one fixed host over a ScreenModel connection and turns its replies
 * into state changes and events. queryRate and triggerCallback send "#queryrate" or
 * "#triggercallback" messages with two arguments. Replies come back through onRegister, which
 * picks a handler by the message prefix. Each handler splits the message on spaces and passes the
 * second word to the CallbackScreen.Events handler if one is set. setConnection must run first,
 * because both send methods use connection, and it also registers this object as a listener so
 * that replies reach onRegister.
 */
package unnamed;

import java.util.Vector;

/**
 * Callback handler that receives status and error messages from the
 * callback service bot and exposes the current call state.
 */
public final class CallbackHandler implements TransportListener {
    public ScreenModel connection;
    public String callbackHost = "callback.im.example";
    /**
     * Takes values 0 (idle), 1 (after triggerCallback, "request" or "proceedinga"), 2
     * ("proceedingb") and 3 ("connected"); only 0 and 1 have named constants.
     */
    public int state = STATE_IDLE;
    public CallbackScreen.Events eventHandler;

    private static final int STATE_IDLE = 0;
    private static final int STATE_REQUEST = 1;

    /**
     * Sets the connection and adds this handler as its listener; without this call the send
     * methods fail on a null connection.
     */
    public final void setConnection(ScreenModel conn) {
        connection = conn;
        conn.addListener(this);
    }

    public final void reset() {
        state = STATE_IDLE;
    }

    /**
     * For example, dst "123" and src "456" send "#queryrate 123 456"; any answer comes back as a
     * "#rate" message through onRegister.
     */
    public final void queryRate(String dst, String src) {
        connection.sendMessage(callbackHost, new StringBuffer().append("#queryrate ").append(dst).append(" ").append(src).toString());
    }

    /**
     * The state moves to request as soon as the command is sent, before the host answers, so the
     * screen can update at once.
     */
    public final void triggerCallback(String dst, String src) {
        connection.sendMessage(callbackHost, new StringBuffer().append("#triggercallback ").append(dst).append(" ").append(src).toString());
        state = STATE_REQUEST;
        if (eventHandler != null)
            eventHandler.onStateChanged();
    }

    /**
     * Messages from any other sender are ignored; message must not be null, since startsWith is
     * called on it without a check.
     */
    public final void onRegister(String from, String resource, String message) {
        if (from != null && from.equals(callbackHost)) {
            if (message.startsWith("#error")) {
                handleError(message);
            } else if (message.startsWith("#rate")) {
                handleRate(message);
            } else if (message.startsWith("#status")) {
                handleStatus(message);
            }
        }
    }

    private void handleError(String msg) {
        // For "#error busy" the tokens are "#error" and "busy", so "busy" is reported; with fewer
        // than two tokens nothing is reported, and later words are dropped.
        Vector args = StringReplacer.split(msg, ' ');
        System.out.println(new StringBuffer().append("Callback message ").append(msg).toString());
        System.out.println(new StringBuffer().append("Callback arg count ").append(args.size()).toString());
        if (args.size() >= 2) {
            String reason = (String) args.elementAt(1);
            System.out.println(new StringBuffer().append("Error ").append(reason).toString());
            if (eventHandler != null) {
                eventHandler.onError(reason);
            } else {
                System.out.println("No event handler");
            }
        }
    }

    private void handleRate(String msg) {
        Vector args = StringReplacer.split(msg, ' ');
        System.out.println(new StringBuffer().append("Callback message ").append(msg).toString());
        System.out.println(new StringBuffer().append("Callback arg count ").append(args.size()).toString());
        if (args.size() >= 2) {
            String rateInfo = (String) args.elementAt(1);
            System.out.println(new StringBuffer().append("Callback rate ").append(rateInfo).toString());
            if (eventHandler != null) {
                eventHandler.onRate(rateInfo);
            } else {
                System.out.println("No event handler");
            }
        }
    }

    private void handleStatus(String msg) {
        Vector args;
        // An unknown status word leaves the state unchanged, but the handler is still notified as
        // long as at least two tokens exist.
        if ((args = StringReplacer.split(msg, ' ')).size() >= 2) {
            String status;
            if ((status = (String) args.elementAt(1)).equals("request")) {
                state = STATE_REQUEST;
            }

            if (status.equals("proceedinga")) {
                state = 1;
            } else if (status.equals("proceedingb")) {
                state = 2;
            } else if (status.equals("connected")) {
                state = 3;
            } else if (status.equals("terminated")) {
                state = STATE_IDLE;
            }

            if (eventHandler != null)
                eventHandler.onStateChanged();
        }
    }

    /**
     * The remaining listener callbacks do nothing for this handler.
     */
    public final void onOpen(String from) {
    }
    public final void onClose(String from) {}
    public final void resetState(int what, String reason) {}
    public final void onData(String jid, byte[] data, String type) {}

    public final void onMessage(String jid, String message) {}
    public final void onFlush() {}

    public final void onConnected(String jid, String message, Vector streams, int resource) {}

    public final void onDisconnected(String message) {}

    public final void onStatus(String from, int show, int priority, String status) {}

    public final void onLocation(String from, String attributes, String description, String url, double lat, double lon) {}

    public final void onNotice(String jid, String msg, String type, String from) {}

    public final void onTransportInfo(String jid, String key, String value) {}

    public final void onIdle() {}

    public final void onCount(String jid, int count) {}
}
