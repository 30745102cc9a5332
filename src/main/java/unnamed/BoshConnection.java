package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public final class BoshConnection extends Screen implements ThemeXmlHandler {
  private boolean running = false;

  public String sid;
  public int rid = 3452345; // BOSH request id, incremented before every request

  public BoshThread activeThread; // thread currently allowed to send requests
  public long nextRequestTime = 0;
  public Vector pending = new Vector();

  public BoshThread sendThread;
  public BoshThread pollThread;

  public BoshConnection(String domain, int status, ScreenModel model, ThemeXmlHandler renderer) {
    super(model, renderer);
  }

  public void onOpen() {
    sendThread = new BoshThread();
    activeThread = sendThread;
    sendThread.start();

    pollThread = new BoshThread();
    pollThread.start();
  }

  public void onClose() {
    // close connection to BOSH
    if (running) {
      running = false;
      try {
        System.out.println("Killing BOSH threads");
        pending.addElement("TERMINATE");
        Thread.sleep(1000); // 1 second
        sendThread.stopped = true;
        pollThread.stopped = true;

        sendThread.join();
        pollThread.join();
        sid = null;
      }
      catch (Exception ignored) {
      }

      if (model != null) {
        model.isEditable();
      }
    }
  }

  public void onEvent(String xml) {
    pending.addElement(xml);
  }

  public void startElement(String localName, String uri, Hashtable attributes) {
    // the session id arrives as an attribute of the body element
    if (localName.equals("body")) {
      String which;
      if ((which = (String) attributes.get("sid")) != null) {
        sid = which;
      }
    }
  }

  public void text(String localName, String value) {
  }

  public void endElement(String uri, String localName) {
  }

  private final class BoshThread extends Thread {
    public boolean sending = false;
    public boolean stopped = false;

    public void run() {
      // sit in loop and send events here as appropriate
      while (!stopped) {
        if (activeThread == this) {
          if (sid == null) {
            // init sequence
            rid++;
            System.out.println("Sending bosh SID request with RID " + rid);
            send("<body xmlns='http://jabber.org/protocol/httpbind' hold='1' content='text/xml; charset=utf-8' to='jabber.chat.example' xml:lang='en' xmpp:version='1.0' rid='" + rid + "' xmlns:xmpp='urn:xmpp:bosh' wait='30' />", BoshConnection.this);

            if (sid == null) {
              continue; // no session was created, request one again
            }
            setRunning(true);
            model.onConnected(); // notify the model that the session is set up
          }

          // two choices, send one of our pending messages (we will already have a sid at this point)
          if (pending.size() > 0) {
            String message = (String) pending.firstElement();
            pending.removeElementAt(0);
            rid++;
            System.out.println("Sending XMPP with RID " + rid);
            
            if (message.equals("TERMINATE")) {
              System.out.println("BOSH: Sending terminate request");
              send("<body xmlns='http://jabber.org/protocol/httpbind' type='terminate' rid='" + rid + "' sid='" + sid + "'>" +
                    "<presence type='unavailable' xmlns='jabber:client' />" +
                    "</body>", renderer);
              sendThread.stopped = true;
              pollThread.stopped = true;
              continue; // don't sleep, back straight into the loop
            }

            if (!send("<body xmlns='http://jabber.org/protocol/httpbind' rid='" + rid + "' sid='" + sid + "'>" + message + "</body>", renderer)) {
              pending.insertElementAt(message, 0); // not sent: the message goes out again under the same rid
              rid--;
            }
          }
          else { // no pending - just send inactivity
            rid++;
            System.out.println("Sending inactivity with RID " + rid);
            send("<body xmlns='http://jabber.org/protocol/httpbind' rid='" + rid + "' sid='" + sid + "' />", renderer);
          }
          continue; // the active thread does not sleep between requests
        }
        else {
          // check last poll to see if we should pick this thread instead
          if (System.currentTimeMillis() > nextRequestTime && activeThread.sending == true && pending.size() > 0) {
            activeThread = this;
          }
        }

        try {
          sleep(200); // sleep 200 millis
        }
        catch (InterruptedException e) {
          System.out.println("BOSH thread interrupted");
        }
      }
    }

    // false when a network error or an unexpected status stopped the request
    private boolean send(String content, ThemeXmlHandler handler) {
      // wait until we are ready to send some more data
      synchronized (BoshConnection.this) {
        try {
          while (nextRequestTime > System.currentTimeMillis()) {
            sleep(200);
          }
        }
        catch (InterruptedException e) {
        }

        // move into future so other threads don't send
        nextRequestTime = System.currentTimeMillis() + 500;
      }

      sending = true;
      HttpConnection c = null;
      DataOutputStream os = null;
      DataInputStream is = null;
      boolean sent = true;
      try {
        c = ConnectionFactory.open("http://jabber.chat.example:8080/http-bind/");
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "text/xml");
        c.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.1");
        c.setRequestProperty("Profile", "chatclient");

        os = c.openDataOutputStream();
        os.write(content.getBytes());

        int rc = c.getResponseCode();
        if (rc == HttpConnection.HTTP_OK) {
          is = c.openDataInputStream();
          Processor processor = Processor.create(handler);
          processor.process(is);
        }
        else if (rc == HttpConnection.HTTP_NOT_FOUND || rc == HttpConnection.HTTP_FORBIDDEN) {
          // on 404 or 403 drop the session so that it is re-created
          System.out.println("HTTP response " + rc + " re-creating session");
          sid = null;
        }
        else {
          throw new IOException("HTTP response code: " + rc);
        }
      }
      catch (IOException e) {
        System.out.println(e.getClass());
        System.out.println(e.getMessage());
        e.printStackTrace();
        sent = false;
      }
      finally {
        try {
          if (is != null) {
            is.close();
          }
          if (os != null) {
            os.close();
          }
          if (c != null) {
            c.close();
          }
        }
        catch (IOException e) {
        }
      }

      sending = false;
      return sent;
    }
  }

  private void setRunning(boolean running) {
    this.running = running;
  }
}
