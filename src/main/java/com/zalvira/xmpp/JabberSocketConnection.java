/*
 * Maintains one XMPP client connection over a plain or SSL socket. connect() and reconnect() each
 * start a thread running run(). That thread opens the socket and streams, writes the stream header
 * through send(), fires the connected event and then blocks in the XML parser until the stream
 * ends. Meanwhile a timer task sends a single space every 45 seconds. send() and disconnect()
 * share outputStream under writeLock. A failed write, the end of parsing or a read error goes to
 * handleDisconnect(), which either tears down quietly and queues reconnect() or disconnects with
 * an event.
 */
package com.zalvira.xmpp;

import com.zalvira.Instango;
import com.zalvira.gui.util.StringLocalizer;
import com.zalvira.util.connection.ConnectionFactory;
import com.zalvira.xml.XmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.SocketConnection;

/**
 * TCP socket implementation of the JabberConnection abstract class.
 */
public class JabberSocketConnection
   extends JabberConnection
   implements Runnable {

   // Instance variables
   
   private String host;
   private int port;
   /**
    * Set true only after the stream header has been written; disconnect() and handleDisconnect()
    * read it to decide whether there is anything to tear down.
    */
   private boolean connected = false;
   /**
    * Time of the last successful stream open; handleDisconnect() reconnects only if the drop comes
    * more than 10 s later.
    */
   private long lastConnectTime = 0;
   /**
    * Reset to 3 on each successful connect. reconnect() decrements it first and proceeds only
    * while the result stays above 0, so 3 allows two attempts (at 2 and 1) before it returns
    * false.
    */
   public int reconnectCount = 0;
   
   /**
    * Shared by every connect() and reconnect(); each call schedules a new task on it, and
    * disconnect() cancels only the current one.
    */
   public Timer pingTimer = new Timer();

   public Thread thread;
   private SocketConnection socketConnection = null;
   private InputStream inputStream = null;
   private OutputStream outputStream = null;
   private TimerTask pingTask = null;
   /**
    * Serialises writes from send(), which may run on the ping timer thread, with the closing write
    * in disconnect().
    */
   private final Object writeLock = new Object();
   /**
    * Left true by send() unless a write and flush succeed; run() checks it after the stream
    * header.
    */
   private boolean sendFailed = false;
   
   private boolean secure = false;


   // Constructors

   /**
    * Constructor sets host, port, security flag and event handlers.
    */
   public JabberSocketConnection(String host, int port, boolean secure, JabberConnection.EventHandler handler, 
                                 XmlParser.EventHandler parserHandler) {
      super (handler, parserHandler);
      this.host = host;
      this.port = port;
      this.secure = secure;
   }


   // Public methods

   /**
    * Connect with the saved settings.
    */
   public void connect() {
      // start thread and connect
      thread = new Thread(this);
      thread.start();
      
      // start keepalive timer
      pingTask = new TimerTask() {
         public final void run() {
            try {
               System.out.println("Sending XMPP ping");
               send(" ");
            } catch (Throwable t) {
               System.out.println(t.getMessage());
               t.printStackTrace();
            }
         }
      };
      // First ping after 45 s, then 45 s after each previous run. It is scheduled before run() has
      // opened the socket; while outputStream is still null, send() skips the write.
      pingTimer.schedule(pingTask, 45000L, 45000L);
   }

   /**
    * Returns the connection state.
    */
   public boolean isConnected() {
      return connected;
   }

   /**
    * Disconnect from the server.
    */
   public void disconnect() {
      disconnect(true);
   }   


   /**
    * Disconnect from the server.
    */
   public void disconnect(boolean triggerEvent) {
      // return if already disconnected
      if (connected == false) {
         // Only the first call after connecting closes anything or fires an event; repeated calls
         // do nothing.
         return;
      }

      // mark as disconnected
      connected = false;
      
      // cancel keepalive timer
      if (pingTask != null) {
         pingTask.cancel();
         pingTask = null;
      }

      // clean streams
      synchronized (writeLock) {
         try {
            if (null != outputStream) {
               // Sends the closing stream tag before closing; failures are ignored because the
               // link may already be gone.
               outputStream.write("</stream:stream>".getBytes());
               outputStream.flush();
            }
         } catch (Exception e) { }

         if (null != outputStream) {
            try {
               outputStream.close();
               outputStream = null;
            } catch (Exception ignore) { }
         }
      }

      if (null != inputStream) {
         try {
            inputStream.close();
            inputStream = null;
         } catch (Exception ignore) { }
      }

      // close socket
      if (null != socketConnection) {
         try {
            socketConnection.close();
            socketConnection = null;
         } catch (Exception ignore) { }
      }
      
      // event
      if ((null != eventHandler) && (triggerEvent)) {
         // handleDisconnect() calls disconnect(false) before a reconnect, so listeners see no
         // disconnected event then.
         eventHandler.disconnected(this);
      }
   }
   

   /**
    * Checks if connection is secured using SSL.
    */
   public boolean isConnectionSecure() {
      return secure;
   }
   

   /**
    * Send a string to the server.
    */
   public void send(String sMessage) {
      int nRetryCount;
      byte [] buffer = null;

      // The keepalive space is encoded with the platform default charset; everything else is
      // UTF-8, falling back to the default if UTF-8 is unsupported.
      if (sMessage.equals(" ")) {
         buffer = sMessage.getBytes();
      }
      else {
         try {
            buffer = sMessage.getBytes("UTF-8");
         } catch(UnsupportedEncodingException e) {
            System.out.println(e.getClass());
            System.out.println(e.getMessage());
            e.printStackTrace();
            buffer = sMessage.getBytes();
         }
      }
      
      // Try to send the message 3 times before considering the connection dropped
      nRetryCount = 3;
      sendFailed = true;
      // Example: if a write throws while connected, handleDisconnect() tears down and nulls
      // outputStream, so the next pass breaks with sendFailed still true. While not yet connected,
      // as during the stream header, handleDisconnect() does nothing and all three writes are
      // tried.
      while (nRetryCount > 0) {
         try {
            nRetryCount--;
            synchronized (writeLock) {
               if (outputStream == null) {
                  // A missing stream (not yet opened, or closed by disconnect) ends the loop
                  // without writing, and sendFailed stays true.
                  break;
               }
               outputStream.write(buffer);
               outputStream.flush();
            }
            nRetryCount = 0;
            sendFailed = false;
         } catch(IOException e) {
            System.out.println(e.getClass());
            System.out.println(e.getMessage());
            e.printStackTrace();

            handleDisconnect();
         }
      }
   }

   /**
    * Reconnect to the server.
    */
   public final boolean reconnect() {
      // The count is decremented before the test, so a value of 1 returns false without trying.
      reconnectCount--;
      if (reconnectCount > 0) {
         System.out.println("*** Reconnecting ***");
         
         // start thread and connect
         thread = new Thread(this);
         thread.start();

         // start keepalive timer
         pingTask = new TimerTask() {
            public final void run() {
               try {
                  System.out.println("Sending XMPP ping");
                  send(" ");
               } catch (Throwable t) {
                  System.out.println(t.getMessage());
                  t.printStackTrace();
               }
            }
         };
         // Unlike connect(), this uses fixed-rate scheduling, so delayed pings are caught up
         // rather than shifted.
         pingTimer.scheduleAtFixedRate(pingTask, 45000L, 45000L);
         return true;
      }

      return false;
   }
   
   
   // Private methods
   
   /**
    * Handles a server initiated disconnection.
    */
   private void handleDisconnect() {
      boolean isAutomatic = false;
      
      if (connected) {
         // if it has been a long enough time since login, reconnect
         if (System.currentTimeMillis() > (lastConnectTime + 10000L)) {
            isAutomatic = true;
         }

         // error
         if (eventHandler != null) {
            String sErrorMessage = StringLocalizer.translate("Connection dropped unexpectedly.");
            if ((isAutomatic) && (reconnectCount > 0)) {
               sErrorMessage += "\n" + StringLocalizer.translate("Trying to reconnect...");
            }
            eventHandler.error(this, sErrorMessage);
         }
         
         // reconnect
         if (isAutomatic) {
            disconnect(false);
            System.out.println("Trying to reconnect");

            // Pause 1 s before queuing the reconnect; the sleep blocks whichever thread called
            // handleDisconnect().
            try { Thread.sleep(1000L);
            } catch (Exception e) { }

            // The reconnect is handed to callSerially rather than called here, where the caller
            // may be the old connection thread or the ping timer thread.
            Instango.display.callSerially(new Runnable() {
               public final void run() {
                  reconnect();
               }
            });
         }
         else {
            System.out.println("Not trying to reconnect");
            disconnect();
         }
      }
   }
   
   
   // Runnable interface methods
   
   public void run() {
      // connect
      try {
         // open connection
         if (secure) {
            socketConnection = ConnectionFactory.createSSLConnection(host, port);
         }
         else {
            socketConnection = ConnectionFactory.createSocketConnection(host, port);
         }
         try {
            // Keepalive is best effort; a platform that rejects the option does not stop the
            // connect.
            socketConnection.setSocketOption(SocketConnection.KEEPALIVE, 1); // enable keepalive
         } catch (Exception ignore) { }

         System.out.println("Connecting to " + host + ":" + port);

         // open streams
         inputStream =  socketConnection.openInputStream();
         outputStream = socketConnection.openOutputStream();
      } catch (Exception e) {
         System.out.println(e.getClass());
         System.out.println(e.getMessage());
         e.printStackTrace();
         if (eventHandler != null) {
            eventHandler.error(this, StringLocalizer.translate("Connection failed."));
         }
         // disconnect() acts only on an open connection; so marked, it cancels the keepalive,
         // closes what was opened and sends the disconnected event.
         connected = true;
         disconnect();
         return;
      }

      // run
      try {
         // stream
         send("<stream:stream to='" + host + "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'>");

         // send() does not throw, so a failed header write shows up only through sendFailed.
         if (sendFailed) {
            if (eventHandler != null) {
               eventHandler.error(this, StringLocalizer.translate("Connection failed."));
            }
            connected = true;
            disconnect();
            return;
         }

         // save connect time
         reconnectCount = 3;
         // connected is set only now, after the header is out, so a failed header write above did
         // not trigger a reconnect.
         connected = true;
         lastConnectTime = System.currentTimeMillis();

         if (eventHandler != null) {
            eventHandler.connected(this);
         }

         // start parser
         System.out.println("*** Parsing started ***");
         XmlParser parser = XmlParser.createParserInstance(parserHandler);
         // Blocks this thread until the input stream ends or a read fails.
         parser.parse(inputStream);
         System.out.println("*** Parsing ended ***");

         // close and trigger the disconnect event (handleDisconnect sends it unless a reconnect follows)
         handleDisconnect();
         connected = false;
      } catch (InterruptedIOException e) {
         System.out.println("*** Parsing ended (exception) ***");
         // A timed-out or interrupted read is treated like any other drop.
         handleDisconnect();
      } catch (IOException e) {
         System.out.println(e.getClass());
         System.out.println(e.getMessage());
         e.printStackTrace();
         handleDisconnect();
      } catch (Exception e) {
         System.out.println(e.getClass());
         System.out.println(e.getMessage());
         e.printStackTrace();
         handleDisconnect();
      }
   }

}
