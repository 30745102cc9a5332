/*
 * Runs an XMPP client stream over a plain or TLS socket. onShow starts a thread running run, plus
 * a keep-alive task every 30 seconds. run connects, sends the stream header, tells the owner it is
 * connected and then parses incoming data on that thread until the stream ends. onCommand writes
 * outgoing XML on the caller's thread. Failures while writing or reading go through handleError,
 * which reports to the owner and either queues a reconnect or gives up; shutdown is the one place
 * the streams and socket are closed.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class XmppConnection extends ConnectionBase implements Runnable {

    // connection details
    private String host;
    private int port;
    private boolean connected = false;
    /**
     * Set only when the stream header is sent, so it marks the connection time for the 20 second
     * reconnect check.
     */
    private long lastActivity = 0;
    /**
     * Reset to 3 on each successful connect and decremented by tryReconnect, which allows two
     * reconnects: 3 to 2 and 2 to 1 proceed, while 1 to 0 does not.
     */
    private int retriesLeft = 0;

    // thread
    private Timer timer = new Timer();
    private Thread thread;

    // sockets
    private SocketConnection socket = null;
    private InputStream input = null;
    private OutputStream output = null;

    // ping task
    private KeepAliveTask pingTask = null;

    // tls
    private boolean useTls = false;
    private SecurityParameters tlsSession = null;

    public XmppConnection(String host, int port, boolean useTls, ChatIds chatIds, ErrorHandler errorHandler) {
        super(chatIds, errorHandler);
        this.host = host;
        this.port = port;
        this.useTls = useTls;
    }

    public final void onShow() {
        thread = new Thread(this);
        thread.start();
        pingTask = new KeepAliveTask(this);
        timer.schedule(pingTask, 30000, 30000);
    }

    public final boolean hasChanges() {
        return connected;
    }

    public final void onHide() {
        shutdown(true);
    }

    /**
     * Does nothing unless connected, so repeated calls are harmless. doNotify is false when a
     * reconnect will follow, so the owner does not see a disconnect.
     */
    private void shutdown(boolean doNotify) {
        if (connected) {
            // connection is shut down
            connected = false;
            // kill the ping task
            if (pingTask != null) {
                pingTask.cancel();
                pingTask = null;
            }
            // close the streams
            try {
                if (output != null) {
                    // The closing stream tag is sent on a best-effort basis; if that fails, the
                    // closes below still run.
                    byte[] bytes = "</stream:stream>".getBytes();
                    output.write(bytes);
                    output.flush();
                }
            } catch (Exception ex) {
            }
            // Each close has its own try, so one failure does not leave the others open.
            if (output != null) {
                try {
                    output.close();
                    output = null;
                } catch (Exception ex) {
                }
            }
            if (input != null) {
                try {
                    input.close();
                    input = null;
                } catch (Exception ex) {
                }
            }
            // close the connection
            if (socket != null) {
                try {
                    socket.close();
                    socket = null;
                } catch (Exception ex) {
                }
            }
            // notify the disconnection
            if (owner != null && doNotify) {
                owner.onDisconnected();
            }
        }
    }

    public final boolean handleBack() {
        return useTls;
    }

    public final void onCommand(String xml) {
        byte[] bytes = null;
        // a single space is sent with the default encoding
        if (xml.equals(" ")) {
            bytes = xml.getBytes();
        } else {
            try {
                // Non-space XML is sent as UTF-8, falling back to the platform default only if
                // UTF-8 is unsupported.
                bytes = xml.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                System.out.println(e.getMessage());
                bytes = xml.getBytes();
            }
        }
        boolean resend = true;
        // Up to 3 writes. Each failure also goes through handleError, which may shut down and null
        // the output; no further write is attempted then.
        int attemptsLeft = 3;
        while (resend && attemptsLeft > 0 && output != null) {
            try {
            	attemptsLeft--;
                output.write(bytes);
                output.flush();
                resend = false;
            } catch (IOException e) {
                System.out.println(e.getClass());
                System.out.println(e.getMessage());
                e.printStackTrace();
                e.printStackTrace();
                handleError(e);
            }
        }
    }

    protected final boolean tryReconnect() {
        // Decrementing before the check means a count of 0, as before any successful connect,
        // never reconnects.
        retriesLeft--;
        if (retriesLeft > 0) {
            System.out.println("*** Reconnecting ***");
            thread = new Thread(this);
            thread.start();
            pingTask = new KeepAliveTask(this);
            // A fresh thread and keep-alive task are needed because shutdown cancelled the old
            // task.
            timer.scheduleAtFixedRate(pingTask, 30000, 30000);
            return true;
        } else {
            return false;
        }
    }

    private void handleError(Exception ex) {
        // Once shutdown has cleared connected, further errors on the same connection are ignored.
        if (connected) {
            // notify owner of error
            if (owner != null) {
                String error = ex.getClass() + " " + ex.getMessage();
                if (retriesLeft > 0) {
                    error += "\nTrying to reconnect...";
                }
                owner.notifyError(error);
            }
            // reconnect only if the connection was up for more than 20 seconds
            if (System.currentTimeMillis() > lastActivity + 20000) {
                // clean up old connection
                shutdown(false);
                // give it a moment then reconnect
                System.out.println("Trying to reconnect");
                try {
                    // This sleep blocks the thread that reported the error, the reader or the
                    // writer, for 5 seconds before the reconnect is queued on the display's serial
                    // queue.
                    Thread.sleep(5000);
                } catch (Exception ex1) {
                }
                Instango.display.callSerially(new ReconnectTask(this));
            } else {
                // connection failed too soon, give up
                System.out.println("Not trying to reconnect");
                // Giving up notifies the owner through shutdown(true).
                shutdown(true);
            }
        }
    }

    public final void run() {
        try {
            // open the socket
            String hostPort = "socket://" + host + ":" + port;
            socket = (SocketConnection) Connector.open(hostPort);
            try {
                // KEEPALIVE is optional; a platform that refuses it does not stop the connection.
                socket.setSocketOption(SocketConnection.KEEPALIVE, 1);
            } catch (Exception e) {
            }
            if (useTls) {
                System.out.println("Connecting with TLS to " + hostPort);
                // open tls
                tlsSession = new SecurityParameters(socket.openInputStream(), socket.openOutputStream());
                TlsParameters tls = new TlsParameters();
                // The handshake completes before any stream is taken, so all later reads and
                // writes go through the TLS session.
                tlsSession.handshake(tls);
                output = tlsSession.getOutputStream();
                input = tlsSession.getInputStream();
            } else {
                // open the streams
                System.out.println("Connecting to " + hostPort);
                input = socket.openInputStream();
                output = socket.openOutputStream();
            }
        } catch (Exception ex) {
            System.out.println(ex.getClass());
            System.out.println(ex.getMessage());
            ex.printStackTrace();
            // Setting connected first lets shutdown pass its guard, close whatever was opened and
            // notify the owner.
            connected = true;
            shutdown(true);
            return;
        }
        try {
            // send stream header
            connected = true;
            lastActivity = System.currentTimeMillis();
            onCommand("<stream:stream to='" + host + "'"
                    + " xmlns='jabber:client'" + " xmlns:stream='http://etherx.jabber.org/streams'>");
            // A failed header write may already have led handleError to shut down or queue a
            // reconnect, so this thread stops here.
            if (!connected) {
                return;
            }
            // initialised successfully
            retriesLeft = 3;
            if (owner != null) {
                owner.onConnected();
            }
            // parse on this thread
            System.out.println("*** Parsing started ***");
            StreamDecoder decoder = StreamDecoder.create(model);
            // Blocks here, reading the stream until it ends or fails.
            decoder.read(input);
            System.out.println("*** Parsing ended ***");
            // shutdown(false) closes without notifying, and the owner is told once, just below.
            shutdown(false);
            if (owner != null) {
                owner.onDisconnected();
            }
        } catch (InterruptedIOException e) {
            // Ends the thread with no error report and no reconnect.
            System.out.println("*** Parsing ended (exception) ***");
        } catch (IOException ex) {
            System.out.println(ex.getClass());
            System.out.println(ex.getMessage());
            ex.printStackTrace();
            handleError(ex);
        } catch (Exception ex) {
            System.out.println(ex.getClass());
            System.out.println(ex.getMessage());
            ex.printStackTrace();
            handleError(ex);
        }
    }

}
