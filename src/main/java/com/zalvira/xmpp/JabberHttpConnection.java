/*
 * Carries XMPP over HTTP by posting BOSH body elements to the /http-bind/ path on host and port,
 * using two threads created in connect. Only the thread held in activeThread posts. It first
 * obtains a session id, parsing that reply with this object so tagStarted can capture sid, then
 * sends one queued packet or an empty body per pass, and parserHandler parses those replies. The
 * other thread polls every 200 ms and takes over while the active one is inside post and data is
 * waiting. send appends to outgoing, and disconnect queues a terminate request and stops both
 * threads.
 */
package com.zalvira.xmpp;

import com.zalvira.util.connection.ConnectionFactory;
import com.zalvira.xml.XmlParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

/**
 * Provides XMPP communication over HTTP (BOSH).
 *
 * Two polling threads take turns posting requests to the server.
 */
public class JabberHttpConnection extends JabberConnection implements XmlParser.EventHandler {

	/**
	 * Each post increments this first, so the session request carries the start value plus one. A
	 * failed packet post decrements it so the retry repeats the same id.
	 */
	public int rid = 3452345;
	public String sessionId;
	/**
	 * Set true only once a session id is obtained, and false on disconnect or when no session can
	 * be opened.
	 */
	private boolean connected = false;
	/**
	 * Packets waiting to go out, oldest first, with at most one taken per pass. The string
	 * TERMINATE, from disconnect or from send, becomes a terminate request instead of being
	 * wrapped as a packet.
	 */
	public Vector outgoing = new Vector();
	public BoshThread activeThread;
	public BoshThread firstThread;
	public BoshThread secondThread;
	/**
	 * Earliest time in milliseconds at which the next post may start. Each post moves it 500 ms
	 * ahead, and the idle thread also checks it before taking over.
	 */
	public long nextSendTime = 0;
	public String host;
	public int port;

	/**
	 * Creates a new JabberHttpConnection.
	 * @param host host name of jabber server
	 * @param port port number of jabber server
	 * @param eventHandler is a handler for this class and its events
	 * @param parserHandler is a handler for XML parser events
	 */
	public JabberHttpConnection( String host, int port, JabberConnection.EventHandler eventHandler, XmlParser.EventHandler parserHandler ) {
		super( eventHandler, parserHandler );
		this.host = host;
		this.port = port;
	}

	/**
	 * Returns current state of connection.
	 */
	public boolean isConnected() {
		return connected;
	}

	/**
	 * Disconnects if already connected.
	 */
	public void disconnect() {
		if ( connected ) {
			connected = false;

			try {
				System.out.println( "Killing BOSH threads" );

				// The active thread picks up the marker, and the one-second sleep gives it time to
				// start that post before both loops are told to stop. join then waits for any post
				// in progress to return. Exceptions are dropped so disconnected is still reported.
				outgoing.addElement( "TERMINATE" );
				Thread.sleep( 1000 );

				firstThread.stopped = true;
				secondThread.stopped = true;

				firstThread.join();
				secondThread.join();

				// Cleared only after both threads have ended, because a running loop that saw null
				// would request a new session.
				sessionId = null;
			} catch (Exception ex) {
			}

			if ( eventHandler != null ) {
				eventHandler.disconnected( this );
			}
		}
	}

	/**
	 * Connects to the Jabber server.
	 *
	 * Starts the two BOSH polling threads.
	 */
	public void connect() {
		firstThread = new BoshThread() {


			public boolean isBusy() {
				return busy;
			}

			/**
			 * Called in a separate thread to send data to server.
			 */
			public void run() {

				while ( !stopped ) {
					// An active pass posts a session request when there is no session, then one
					// queued packet or an empty body. stopped is read only at the top of the loop,
					// so the loop ends after the current post returns.
					if ( activeThread == this ) {
						// sessionId is null before the first session, after disconnect, and after
						// post gets a 404 or 403 reply. The reply to this request goes to this
						// object's tagStarted, which stores the sid attribute.
						if ( sessionId == null ) {
							++rid;

							System.out.println( "Sending bosh SID request with RID " + rid );
							post( "<body xmlns='http://jabber.org/protocol/httpbind' hold='1' content='text/xml; charset=utf-8' to='" + host + "' xml:lang='en' xmpp:version='1.0' rid='"
									+ rid + "' xmlns:xmpp='urn:xmpp:bosh' wait='30' />", JabberHttpConnection.this );

							if ( sessionId == null ) {
								// no session could be opened: the threads end and the connection is closed
								JabberHttpConnection.this.connected = false;
								firstThread.stopped = true;
								secondThread.stopped = true;
								eventHandler.disconnected( JabberHttpConnection.this );
								continue;
							}

							// This block runs whenever sessionId is null, so connected is reported
							// again each time a session is re-created.
							JabberHttpConnection.this.connected = true;
							eventHandler.connected( JabberHttpConnection.this );
						}

						String packet = null;
						synchronized ( outgoing ) {
							if ( outgoing.size() > 0 ) {
								packet = (String)outgoing.firstElement();
								outgoing.removeElementAt( 0 );
							}
						}

						if ( packet != null ) {

							++rid;

							System.out.println( "Sending XMPP with RID " + rid );

							// This posts type='terminate' with an unavailable presence. Its result
							// is not checked, so it is never retried.
							if ( packet.equals( "TERMINATE" ) ) {
								System.out.println( "BOSH: Sending terminate request" );
								post( "<body xmlns='http://jabber.org/protocol/httpbind' type='terminate' rid='"
									+ rid + "' sid='" + sessionId + "'><presence type='unavailable' xmlns='jabber:client' /></body>",
									parserHandler );
							} else if ( !post( "<body xmlns='http://jabber.org/protocol/httpbind' rid='"
									+ rid + "' sid='" + sessionId + "'>" + packet + "</body>",
									parserHandler ) ) {
								// not sent: the packet goes out again under the same RID, which the server still waits for
								synchronized ( outgoing ) { outgoing.insertElementAt( packet, 0 ); }
								// Example: with rid at 100, the failed post used 101, and going
								// back to 100 makes the next pass post the packet as 101 again. A
								// 404 or 403 reply counts as sent, so in that case the packet is
								// not requeued and the next pass opens a new session.
								--rid;
							}
						} else {
							// With nothing queued, an empty body is posted so that a request stays
							// open for the server's reply. The session request asks the server to
							// hold it for up to 30 seconds.
							++rid;

							System.out.println( "Sending inactivity with RID " + rid );
							post( "<body xmlns='http://jabber.org/protocol/httpbind' rid='"
								+ rid + "' sid='" + sessionId + "' />", parserHandler );
						}
					} else {
						// Take over while the active thread is blocked and data is waiting
						if ( System.currentTimeMillis() > nextSendTime && activeThread.isBusy() ) {
							// Example: the active thread is held in a polling post when send
							// queues a packet. Once nextSendTime has passed, this thread becomes
							// active within about 200 ms and posts the packet while the other post
							// is still open.
							if ( outgoing.size() > 0 )
								activeThread = this;
						}

						// An interrupt is only logged, and the loop carries on.
						try { Thread.sleep( 200 ); } catch ( java.lang.InterruptedException ex ) {
							System.out.println( "BOSH thread interrupted" );
						}
					}
				}
			}

			/**
			 * Posts data to the BOSH endpoint and parses a successful response.
			 * @param data for the http post data.
			 * @param handler used to process the response.
			 * @return false when a network error or an unexpected status stopped the request.
			 */
			public final boolean post( String data, XmlParser.EventHandler handler ) {
				// The lock on the connection makes posts from both threads start one at a time,
				// and a thread sleeping here keeps the other blocked. Example: a post at t=1000
				// sets 1500, so a post arriving at 1200 sleeps to 1400 and then 1600, starts there
				// and sets 2100.
				synchronized ( JabberHttpConnection.this ) {
					try {
						while ( nextSendTime > System.currentTimeMillis() ) {
							Thread.sleep( 200 );
						}
					} catch ( InterruptedException ex ) {
					}

					nextSendTime = System.currentTimeMillis() + 500;
				}

				// The idle thread reads this flag through isBusy. It stays true for the whole
				// exchange, parsing included.
				busy = true;

				HttpConnection conn = null;
				DataOutputStream outputStream = null;
				DataInputStream inputStream = null;
				// sent stays true for a 200 reply and for a 404 or 403. Only an IOException,
				// including the one thrown for other codes, makes it false.
				boolean sent = true;

				try {
					conn = ConnectionFactory.createHttpConnection( "http://" + host + ":" + port + "/http-bind/" );
					conn.setRequestMethod( HttpConnection.POST );
					conn.setRequestProperty( "Content-Type", "text/xml" );
					conn.setRequestProperty( "User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.1" );
					conn.setRequestProperty( "Profile", "chatapp" );

					outputStream = conn.openDataOutputStream();
					outputStream.write( data.getBytes( "UTF-8" ) );

					int response;

					if ( (response = conn.getResponseCode()) == HttpConnection.HTTP_OK ) {
						inputStream = conn.openDataInputStream();

						// A new parser is made for each reply. handler is this connection for
						// session requests and parserHandler otherwise, and it is called on this
						// thread while the reply is read.
						XmlParser parser = XmlParser.createParserInstance( handler );
						parser.parse( inputStream );
					} else if ( response == 404 || response == 403 ) {
						System.out.println( "HTTP response " + response + " re-creating session" );
						sessionId = null;
					} else {
						throw new IOException( "HTTP response code: " + response );
					}
				} catch ( IOException ex ) {
					System.out.println( ex.getClass() );
					System.out.println( ex.getMessage() );
					ex.printStackTrace();
					sent = false;
				} finally {
					// A failure while closing is dropped so the result of the request is kept.
					try {
						if ( inputStream != null ) inputStream.close();
						if ( outputStream != null ) outputStream.close();
						if ( conn != null ) conn.close();
					} catch ( IOException ex )  { }
				}

				busy = false;
				return sent;
			}
		};

		// Set before starting so the first thread is the one that posts.
		activeThread = firstThread;
		firstThread.start();

		// Runs the same loop and post as firstThread. It starts idle and becomes active only
		// through the takeover check.
		secondThread = new BoshThread() {


			public boolean isBusy() {
				return busy;
			}

			public void run() {

				while ( !stopped ) {
					if ( activeThread == this ) {
						if ( sessionId == null ) {
							++rid;

							System.out.println( "Sending bosh SID request with RID " + rid );
							post( "<body xmlns='http://jabber.org/protocol/httpbind' hold='1' content='text/xml; charset=utf-8' to='" + host + "' xml:lang='en' xmpp:version='1.0' rid='"
									+ rid + "' xmlns:xmpp='urn:xmpp:bosh' wait='30' />", JabberHttpConnection.this );

							if ( sessionId == null ) {
								// no session could be opened: the threads end and the connection is closed
								JabberHttpConnection.this.connected = false;
								firstThread.stopped = true;
								secondThread.stopped = true;
								eventHandler.disconnected( JabberHttpConnection.this );
								continue;
							}

							JabberHttpConnection.this.connected = true;
							eventHandler.connected( JabberHttpConnection.this );
						}

						String packet = null;
						synchronized ( outgoing ) {
							if ( outgoing.size() > 0 ) {
								packet = (String)outgoing.firstElement();
								outgoing.removeElementAt( 0 );
							}
						}

						if ( packet != null ) {

							++rid;

							System.out.println( "Sending XMPP with RID " + rid );

							if ( packet.equals( "TERMINATE" ) ) {
								System.out.println( "BOSH: Sending terminate request" );
								post( "<body xmlns='http://jabber.org/protocol/httpbind' type='terminate' rid='"
									+ rid + "' sid='" + sessionId + "'><presence type='unavailable' xmlns='jabber:client' /></body>",
									parserHandler );
							} else if ( !post( "<body xmlns='http://jabber.org/protocol/httpbind' rid='"
									+ rid + "' sid='" + sessionId + "'>" + packet + "</body>",
									parserHandler ) ) {
								// not sent: the packet goes out again under the same RID, which the server still waits for
								synchronized ( outgoing ) { outgoing.insertElementAt( packet, 0 ); }
								--rid;
							}
						} else {
							++rid;

							System.out.println( "Sending inactivity with RID " + rid );
							post( "<body xmlns='http://jabber.org/protocol/httpbind' rid='"
								+ rid + "' sid='" + sessionId + "' />", parserHandler );
						}
					} else {
						// Take over while the active thread is blocked and data is waiting
						if ( System.currentTimeMillis() > nextSendTime && activeThread.isBusy() ) {
							if ( outgoing.size() > 0 )
								activeThread = this;
						}

						try { Thread.sleep( 200 ); } catch ( java.lang.InterruptedException ex ) {
							System.out.println( "BOSH thread interrupted" );
						}
					}
				}
			}

			public final boolean post( String data, XmlParser.EventHandler handler ) {
				synchronized ( JabberHttpConnection.this ) {
					try {
						while ( nextSendTime > System.currentTimeMillis() ) {
							Thread.sleep( 200 );
						}
					} catch ( InterruptedException ex ) {
					}

					nextSendTime = System.currentTimeMillis() + 500;
				}

				busy = true;

				HttpConnection conn = null;
				DataOutputStream outputStream = null;
				DataInputStream inputStream = null;
				boolean sent = true;

				try {
					conn = ConnectionFactory.createHttpConnection( "http://" + host + ":" + port + "/http-bind/" );
					conn.setRequestMethod( HttpConnection.POST );
					conn.setRequestProperty( "Content-Type", "text/xml" );
					conn.setRequestProperty( "User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.1" );
					conn.setRequestProperty( "Profile", "chatapp" );

					outputStream = conn.openDataOutputStream();
					outputStream.write( data.getBytes( "UTF-8" ) );

					int response;

					if ( (response = conn.getResponseCode()) == HttpConnection.HTTP_OK ) {
						inputStream = conn.openDataInputStream();

						XmlParser parser = XmlParser.createParserInstance( handler );
						parser.parse( inputStream );
					} else if ( response == 404 || response == 403 ) {
						System.out.println( "HTTP response " + response + " re-creating session" );
						sessionId = null;
					} else {
						throw new IOException( "HTTP response code: " + response );
					}
				} catch ( IOException ex ) {
					System.out.println( ex.getClass() );
					System.out.println( ex.getMessage() );
					ex.printStackTrace();
					sent = false;
				} finally {
					try {
						if ( inputStream != null ) inputStream.close();
						if ( outputStream != null ) outputStream.close();
						if ( conn != null ) conn.close();
					} catch ( IOException ex )  { }
				}

				busy = false;
				return sent;
			}
		};

		secondThread.start();
	}

	/**
	 * Queues the given data to be sent by the BOSH threads.
	 */
	public void send( String data ) {
		// Vector.addElement is itself synchronized. The packet goes out on a later pass of the
		// active thread, in queue order.
		outgoing.addElement( data );
	}

	public void tagStarted(XmlParser xmlParser, String path, String name, Hashtable attributes) {
		// Only sid is used. A body without it leaves sessionId unchanged, so ordinary replies do
		// not clear the session.
		if ( name.equals( "body" ) ) {
			String sid = (String)attributes.get( "sid" );

			if ( sid != null ) {
				this.sessionId = sid;
			}
		}
	}

	/**
	 * Nothing beyond the sid is needed from replies parsed by this object.
	 */
	public void plaintextEncountered(XmlParser xmlParser, String path, String text) {
	}

	public void tagEnded(XmlParser xmlParser, String path, String name) {
	}

	public void bytesParsed(XmlParser xmlParser, int bytesParsed) {
	}
}
