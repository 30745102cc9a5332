/*
 * Checks that program 1 logs in again by itself after its stream is cut. A relay on an ephemeral
 * port forwards each accepted connection to the XMPP server on 5222 and keeps both sockets. The
 * program is pointed at the relay, logs in, and after 21 s the test closes every kept socket. It
 * then waits for the disruption, a second relayed connection and a clean login with no message
 * shown.
 */
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.Test;

/**
 * Program 1 logs in again by itself when the server's stream breaks off.
 */
public class ReconnectTest {

    @Test
    public void reconnectsAfterTheStreamDrops() throws Exception {
        // a relay in front of the server, whose connections the test can cut
        final ServerSocket relay = new ServerSocket(0);
        final Vector sockets = new Vector();
        // A one-element array lets the relay thread's lambda increment the count that the test
        // thread's awaits read.
        final int[] connections = new int[1];
        new Thread(() -> {
            while (true) {
                try {
                    // Accept blocks until the program dials; closing the relay makes it throw,
                    // which ends this thread.
                    Socket client = relay.accept();
                    Socket server = new Socket("127.0.0.1", 5222);
                    sockets.addElement(client);
                    sockets.addElement(server);
                    connections[0]++;
                    // Two copy threads, one per direction, make the relay transparent to both
                    // ends.
                    copy(client.getInputStream(), server.getOutputStream());
                    copy(server.getInputStream(), client.getOutputStream());
                } catch (IOException e) {
                    return;
                }
            }
        }).start();

        Phone.wipe();
        Phone.start("Instango");
        Phone.key(-6);
        Phone.key(-7);
        Phone.key(-6);
        Instango.getSettings().setValue("jabber.username", "alice");
        Instango.getSettings().setValue("jabber.password", "secret");
        Instango.getSettings().setValue("jabber.host", "jabber.instango.com");
        // The port is set to the relay's, so every connection attempt, the retry included, passes
        // through it and is counted.
        Instango.getSettings().setValue("jabber.port2", new Integer(relay.getLocalPort()));
        ((ChoiceField) Instango.getSettings().getValue("jabber.connection")).setSelectedIndex(0);
        Instango.rosterScreen.onMenuItemSelected("connect");
        Phone.await("the login", () -> Instango.isConnected() && Instango.connection.getStatus() == 0);

        // connections younger than 20 s are not retried
        Thread.sleep(21000);
        // Closing both halves ends both copy threads, and the program sees its stream break.
        for (int i = 0; i < sockets.size(); i++) {
            ((Socket) sockets.elementAt(i)).close();
        }
        Phone.await("the error report", () -> Instango.isDisrupted());
        // A count of exactly 2 means one new connection after the cut, on top of the first login.
        Phone.await("the new connection", () -> connections[0] == 2);
        Phone.await("the new login", () -> Instango.isConnected() && !Instango.isDisrupted());
        assertTrue(Instango.rosterScreen.getMessageText() == null);
        relay.close();
    }

    static void copy(InputStream in, OutputStream out) {
        new Thread(() -> {
            byte[] buf = new byte[4096];
            try {
                // Each chunk is flushed at once so stanzas are not held back in the relay; an
                // IOException from the cut ends the thread quietly.
                for (int n = in.read(buf); n != -1; n = in.read(buf)) {
                    out.write(buf, 0, n);
                    out.flush();
                }
            } catch (IOException e) {
                // cut
            }
        }).start();
    }
}
