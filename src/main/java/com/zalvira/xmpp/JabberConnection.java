/*
 * Base connection whose connect, disconnect and send do nothing and whose isConnected and
 * isConnectionSecure return false; JabberHttpConnection overrides all of these except
 * isConnectionSecure.
 */
package com.zalvira.xmpp;

import com.zalvira.xml.XmlParser;

/**
 * Connection to a Jabber server used to send and receive XML.
 */
public class JabberConnection {

	/**
	 * Performs event processing for JabberConnection.
	 */
	public interface EventHandler {

		public void connected( JabberConnection conn );

		public void disconnected( JabberConnection conn );

		public void error( JabberConnection conn, String message );
	}

	/**
	 * In JabberHttpConnection, parserHandler receives the parsed server replies and eventHandler
	 * receives connection state changes.
	 */
	public XmlParser.EventHandler parserHandler;
	public EventHandler eventHandler;

	public JabberConnection( EventHandler eventHandler, XmlParser.EventHandler parserHandler ) {
		this.eventHandler = eventHandler;
		this.parserHandler = parserHandler;
	}

	public void connect() {
	}

	public void disconnect() {
	}

	public boolean isConnectionSecure() {
		return false;
	}

	public void send( String packet ) {
	}

	public boolean isConnected() {
		return false;
	}
}
