/*
 * Drives an HTTP long-polling session over a shared BoshConnection, and only the thread that is
 * the connection's activePoller talks to the server. That thread first opens a session when
 * sessionId is null, then posts the first queued stanza, a terminate body for the TERMINATE
 * marker, or an empty body. Other threads sleep in 200 ms steps and take over when the active one
 * is inside a request and items are waiting. postXml spaces request starts at least 500 ms apart
 * through session.lastTime and feeds each 200 response to a StreamDecoder bound to the given
 * handler.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class BoshSenderThread extends Thread {
    private BoshConnection session;
    private boolean sending;
    protected boolean stopped;
    
    public BoshSenderThread(BoshConnection session) {
        this.session = session;
        this.sending = false;
        this.stopped = false;
    }
    
    public final void run() {
        while (!this.stopped) {
            if (this.session.activePoller == this) {
                // A new session request uses the next rid and asks the server to hold one request
                // for up to 30 seconds.
                if (this.session.sessionId == null) {
                    this.session.requestId++;
                    String request = "<body xmlns='http://jabber.org/protocol/httpbind' " +
                                   "hold='1' content='text/xml; charset=utf-8' " +
                                   "to='" + this.session.host + "' xml:lang='en' xmpp:version='1.0' " +
                                   "rid='" + this.session.requestId + "' " +
                                   "xmlns:xmpp='urn:xmpp:bosh' wait='30' />";
                    // The response is decoded with the session itself as handler; a sessionId that
                    // is still null afterwards is treated as a failed open.
                    postXml(request, this.session);
                    if (this.session.sessionId == null) {
                        // no session could be opened: the connection is closed as a disconnect closes it
                        BoshConnection.setRunning(this.session, true);
                        this.session.onHide();
                        continue;
                    }
                    BoshConnection.setRunning(this.session, true);
                    this.session.owner.onConnected();
                }
                
                String pendingItem = null;
                // Reading and removing the head happen under one lock on the queue, so another
                // thread locking it cannot slip in between.
                synchronized (this.session.pending) {
                    if (this.session.pending.size() > 0) {
                        pendingItem = (String) this.session.pending.firstElement();
                        this.session.pending.removeElementAt(0);
                    }
                }
                if (pendingItem != null) {
                    this.session.requestId++;
                    
                    // TERMINATE is a marker string in the queue, not a stanza; it ends the session
                    // and announces the user as unavailable.
                    if (pendingItem.equals("TERMINATE")) {
                        String terminateRequest = "<body xmlns='http://jabber.org/protocol/httpbind' " +
                                                "type='terminate' rid='" + this.session.requestId + "' " +
                                                "sid='" + this.session.sessionId + "'>" +
                                                "<presence type='unavailable' xmlns='jabber:client' /></body>";
                        postXml(terminateRequest, this.session.model);
                    } else {
                        String messageRequest = "<body xmlns='http://jabber.org/protocol/httpbind' " +
                                              "rid='" + this.session.requestId + "' " +
                                              "sid='" + this.session.sessionId + "'>" +
                                              pendingItem + "</body>";
                        if (!postXml(messageRequest, this.session.model)) {
                            // not sent: the item goes out again under the same rid, which the server still waits for
                            synchronized (this.session.pending) {
                                this.session.pending.insertElementAt(pendingItem, 0);
                            }
                            // Undoing the increment makes the retry reuse the rid. For example,
                            // rid 41 becomes 42 for the failed post and drops back to 41, and the
                            // next pass posts the same item as 42 again.
                            this.session.requestId--;
                        }
                    }
                } else {
                    // With nothing queued, an empty body is posted so that a request stays open
                    // for the server to answer with incoming stanzas.
                    this.session.requestId++;
                    String idleRequest = "<body xmlns='http://jabber.org/protocol/httpbind' " +
                                       "rid='" + this.session.requestId + "' " +
                                       "sid='" + this.session.sessionId + "' />";
                    postXml(idleRequest, this.session.model);
                }
            } else {
                // Takeover needs three things: the spacing slot has passed, the active poller is
                // inside postXml, and work is waiting. A second request can then go out while the
                // first is held open.
                if (System.currentTimeMillis() > this.session.lastTime && 
                    this.session.activePoller.sending && this.session.pending.size() > 0) {
                    this.session.activePoller = this;
                }
                
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    System.out.println("BOSH thread interrupted");
                }
            }
        }
    }
    
    /**
     * False when a network error or an unexpected status stopped the request.
     */
    private boolean postXml(String xml, ErrorHandler handler) {
        // The lock on the session makes the wait and the reservation one step for all threads
        // sharing it. Each thread waits until lastTime has passed, then reserves the next start
        // 500 ms ahead. The sleep happens while the lock is held, so other threads block here
        // meanwhile.
        synchronized (this.session) {
            try {
                while (this.session.lastTime > System.currentTimeMillis()) {
                    Thread.sleep(200L);
                }
            } catch (InterruptedException e) {
                // Ignore
            }
            this.session.lastTime = System.currentTimeMillis() + 500L;
        }
        
        this.sending = true;
        HttpConnection http = null;
        DataOutputStream out = null;
        DataInputStream in = null;
        // Only an IOException makes the result false; a 404 or 403 still returns true.
        boolean sent = true;
        
        try {
            http = (HttpConnection) Connector.open("http://" + this.session.host + ":" + this.session.port + "/http-bind/");
            http.setRequestMethod("POST");
            http.setRequestProperty("Content-Type", "text/xml");
            http.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.1");
            http.setRequestProperty("Profile", "chatapp");
            
            out = http.openDataOutputStream();
            out.write(xml.getBytes("UTF-8"));
            
            int responseCode = http.getResponseCode();
            
            // A 200 body is parsed by the handler's decoder. A 404 or 403 clears sessionId so the
            // run loop reopens a session on its next pass, and any other code becomes an
            // IOException.
            if (responseCode == HttpConnection.HTTP_OK) {
                in = http.openDataInputStream();
                StreamDecoder decoder = StreamDecoder.create(handler);
                decoder.read(in);
            } else if (responseCode == 404 || responseCode == 403) {
                System.out.println("HTTP response " + responseCode + " re-creating session");
                this.session.sessionId = null;
            } else {
                throw new IOException("HTTP response code: " + responseCode);
            }
        } catch (IOException e) {
            System.out.println(e.getClass());
            System.out.println(e.getMessage());
            e.printStackTrace();
            e.printStackTrace();
            sent = false;
        } finally {
            // The input stream, output stream and connection are closed in that order, and close
            // errors are dropped so they cannot change the result.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                if (http != null) {
                    http.close();
                }
            } catch (IOException e) {
                // Ignore
            }
        }
        
        // sending is cleared only after the connection is closed, so another poller's takeover
        // check sees the whole request as in progress.
        this.sending = false;
        return sent;
    }
}
