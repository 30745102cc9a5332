package com.zalvira.xmpp;

import com.zalvira.gui.util.StringLocalizer;
import com.zalvira.util.crypto.digests.SHA1Digest;
import org.bouncycastle.util.encoders.Base64;
import com.zalvira.util.encoders.Hex;
import com.zalvira.xml.XmlParser;
import com.zalvira.xml.XmlWriter;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * A class implementing the Jabber/XMPP protocol.
 * Use addEventHandler to add a JabberTransport.EventHandler and call the
 * various methods of this class
 */
public class JabberTransport implements JabberConnection.EventHandler, XmlParser.EventHandler {

	public static final int PresenceAvailable = 0;
	public static final int PresenceChat = 1;
	public static final int PresenceAway = 2;
	public static final int PresenceDnd = 3;
	public static final int PresenceXa = 4;
	public static final int PresenceUnavailable = 5;

	public static final int SubscriptionNone = 0;
	public static final int SubscriptionFrom = 4;
	public static final int SubscriptionTo = 6;
	public static final int SubscriptionBoth = 8;
	
	public static final int ConnectionTypeSocket = 0;
	public static final int ConnectionTypeTls = 1;
	public static final int ConnectionTypeHttp = 2;

	public Vector eventHandlers;
	public int presence;
	public int byteCountIn;
	public int byteCountOut;


	public String server;
	public int port;

	public String username;
	public String domain;
	public String resource;
	public String password;

	public String jid;
	public int priority, priorityNonAvail; 	// default priority (only sent if != 0)

	public JabberConnection connection;
	
	public XmlWriter xmlWriter;

	/**
	 * Status variables for parsing
	 */
	public String streamError;
	public String lastIqId;
	public String lastIqXmlns;
	public String messageFrom, messageType, messageBody;
	public String presenceFrom, presenceType, presenceStatus, presenceShow;
	public int presencePriority = 0;
	public String vcardHash, vcardPhoto;
	public String rosterJid, rosterName, rosterSubscription;
	public Vector rosterGroups;
	public Vector rosterItems;
	public String registerJid, registerUsername, registerPassword;
	public String vcardJid;
	public Hashtable vcardData;
	public byte[] vcardPhotoBytes;
	public String locationDescription, locationCountry, locationLocality;
	public double locationLat, locationLon;
	public String activityGeneral, activitySpecific, activityText;
	private String ownStatus;

	public Random random;




	/**
	 * Constructs a JabberTransport that does not connect automatically
	 *
	 */
	public JabberTransport() {
		eventHandlers = new Vector();
		presence = PresenceUnavailable;
		port = 5222;			// default port for XMPP is 5222

		xmlWriter = new XmlWriter();

		byteCountIn = byteCountOut = 0;
		priority = priorityNonAvail = 10;	// default priorities

		lastIqId = "";
		lastIqXmlns = "";

		rosterGroups = new Vector();
		rosterItems = new Vector();

		vcardData = new Hashtable();
		random = new Random();
	}

	/**
	 * Connects the JabberTransport using the specified parameters
	 * 
	 * @param username the Jabber username (full JID)
	 * @param password the password
	 * @return success
	 */
	public boolean connect(String username, String password) {
		return connect(username, password, "", 5222, "exampleclient", ConnectionTypeSocket);
	}

	/**
	 * Connects the JabberTransport using the specified parameters and starts
	 * the connection process
	 * @param username the Jabber username (full JID)
	 * @param password the password
	 * @param server the server address or DNS name (the domain of the JID is used if blank)
	 * @param port the TCP port used on the server for establishing connections
	 * @param resource the resource to use
	 * @param connectionType one of ConnectionTypeSocket, ConnectionTypeTls or ConnectionTypeHttp
	 * @return success
	 */
	public boolean connect(String username, String password, String server, int port, String resource, int connectionType) {
		// just to be sure, gracefully disconnect
		disconnect();
		
		// check the validity of the JID
		if(username.indexOf("@") == -1) {
			return false;		// we require a JID (just the local part is not enough)
		}
		
		// check required parameters
		this.port = port;								// port
		
		this.username = username.substring(0, username.indexOf("@"));
		this.domain = username.substring(username.indexOf("@") + 1);					// domain
		this.password = password;						// password
		this.resource = resource;						// resource
		this.jid = username;
		
		// check server address
		if(server.length() == 0) {
			this.server = domain;
		} else this.server = server;
			
			
		
		// always use TLS on Google Talk for google accounts
		if(domain.equals("gmail.com") || domain.equals("googlemail.com")) {
			this.server = "talk.google.com";									// server
			this.port = 5223;									// port used for Google Talk
			connectionType = ConnectionTypeTls;			// use tls
		}
				
		// special default ports for the service's own server
		if(domain.equals("jabber.exampleclient.example")) {
			if(connectionType == ConnectionTypeTls && port == 5222) {		// tls on port 5223
				this.port = 5223;
			}  else if(connectionType != ConnectionTypeSocket) {			// http on port 8080
				if(connectionType == ConnectionTypeHttp && port == 5222) {
					this.port = 8080;
				}
			}
		}
		
		/**
		 * Reset stream error
		 */
		streamError = null;
		
		// check for connection type and construct the correct connection object
		if(connectionType == ConnectionTypeHttp) {
			this.connection = new JabberHttpConnection(this.server, this.port, this, this);					// use HTTP
		} else if(connectionType == ConnectionTypeTls) {
			this.connection = new JabberSocketConnection(this.server, this.port, true, this, this);					// TLS support, use plain sockets
		} else this.connection = new JabberSocketConnection(this.server, this.port, false, this, this);					// plain TCP, use plain sockets
		
		connection.connect();
		
		return true;
	}

	/**
	 * Disconnects this JabberTransport from the XMPP server
	 */
	public void disconnect() {
		if(connection != null) {
			connection.disconnect();
		}
	}
	
	/**
	 * Callback from JabberConnection when the connection was established
	 * This will start the login process automatically
	 */
	public void connected(JabberConnection source) {
		System.out.println("Connected, logging in...");
		login();
		
		for(int i=0; i<eventHandlers.size(); i++) {
			((EventHandler)eventHandlers.elementAt(i)).onConnected();
		}
	}

	/**
	 * Callback from JabberConnection when the connection was disconnected
	 */
	public void disconnected(JabberConnection source) {
		System.out.println("Disconnected");
		
		for(int i=0; i<eventHandlers.size(); i++) {
			((EventHandler)eventHandlers.elementAt(i)).onDisconnected();
		}
	}
	
	/**
	 * Callback from JabberConnection when something connection related goes wrong.
	 * <br>
	 * If an XMPP stream error text was received, it is reported instead
	 * of the specified message parameter.
	 */
	public void error(JabberConnection source, String message) {
		for(int i=0; i<eventHandlers.size(); i++) {
			((EventHandler)eventHandlers.elementAt(i)).onError("CONNECTION", (streamError != null ? streamError : message));
		}
	}

	/**
	 * Returns whether a connection is established
	 * @return whether a connection is established
	 */
	public boolean isConnected() {
		if(connection == null) return false;
		return connection.isConnected();
	}
	
	/**
	 * Returns whether the connection is secure
	 * @return whether the connection is secure
	 */
	public boolean isConnectionSecure() {
		if(connection != null) {
			return connection.isConnectionSecure();
		}
		
		return false;
	}

	/**
	 * Adds an EventHandler to this JabberTransport
	 * @param eventHandler
	 */
	public void addEventHandler(EventHandler eventHandler) {
		if(!eventHandlers.contains(eventHandler))
			eventHandlers.addElement(eventHandler);
	}

	/**
	 * Removes an EventHandler from this JabberTransport
	 * @param eventHandler
	 */
	public void removeEventHandler(EventHandler eventHandler) {
		eventHandlers.removeElement(eventHandler);
	}
	
	/**
	 * Sets the server address. The value is currently not used.
	 * 
	 * @param address the address of the server
	 */
	public void setServerAddress(String address) {
		String temp = new String(address);
	}

	/**
	 * Returns the total number of bytes received by this JabberTransport
	 * @return
	 */
	public int getByteCountIn() {
		return byteCountIn;
	}

	/**
	 * Returns the total number of bytes sent by this JabberTransport
	 * @return
	 */
	public int getByteCountOut() {
		return byteCountOut;
	}

	/**
	 * Returns the current value of presence (presence indicates
	 * the online state of this user:
	 * available, chat, away, dnd, xa or unavailable).
	 *
	 * @return the current presence as described above
	 */
	public int getPresence() {
		return presence;
	}

	/**
	 * Sets the current presence (see getPresence() for description),
	 * notifies all event handlers and sends the new presence.
	 * The descriptions on the various statuses are as follows:
	 * PresenceAvailable: is available
	 * PresenceChat: open for chat
	 * PresenceAway: away
	 * PresenceDnd: do not disturb right now (busy)
	 * PresenceXa: not available for an extended period of time
	 * PresenceUnavailable: is offline
	 * 
	 * 
	 * @param presence as defined by the static constants of this class
	 * @param xa the xa (presence message) to send with the new presence (null for default)
	 */
	public void setPresence(int presence, String xa) {
		this.presence = presence;

		for(int i=0; i<eventHandlers.size(); i++) {
			((EventHandler)eventHandlers.elementAt(i)).onPresence(null, presence, 0, xa);
		}

		// now send new presence
		setPresence(null, presence, xa);
	}
	
	/**
	 * Sets the activity of this user
	 * @param activityType the category of the activity to publish (null for clear)
	 * @param activity the activity (requires given category)
	 * @param text the text associated with the activity (ignored if activityType is null)
	 */
	public void setActivity(String activityType, String activity, String text) {
		xmlWriter.clear();
		xmlWriter.startTag("iq");
		xmlWriter.attribute("type", "set");
		xmlWriter.attribute("from", jid);
		xmlWriter.attribute("id", "location");
		xmlWriter.startTag("pubsub");
		xmlWriter.attribute("xmlns", "http://jabber.org/protocol/pubsub");
		xmlWriter.startTag("publish");
		xmlWriter.attribute("node", "http://jabber.org/protocol/activity");
		xmlWriter.startTag("item");
		xmlWriter.startTag("activity");
		xmlWriter.attribute("xmlns", "http://jabber.org/protocol/activity");
		xmlWriter.attribute("xml:lang", "en");
		if(activityType != null) {
			xmlWriter.startTag(activityType);
			if(activity != null) {
				xmlWriter.startTag(activity);
				xmlWriter.endTag();
			}
			xmlWriter.endTag();
			
			if(text != null) {
				xmlWriter.startTag("text");
				xmlWriter.text(text);
				xmlWriter.endTag();
			}
		}
		xmlWriter.endTag();			// activity
		xmlWriter.endTag();			// item
		xmlWriter.endTag();			// publish
		xmlWriter.endTag();			// pubsub
		xmlWriter.endTag();			// iq
		
		send(xmlWriter.getString());
	}
	
	/**
	 * Clears the activity of this user
	 */
	public void clearActivity() {
		xmlWriter.clear();
		xmlWriter.startTag("iq");
		xmlWriter.attribute("type", "set");
		xmlWriter.attribute("from", jid);
		xmlWriter.attribute("id", "location");
		xmlWriter.startTag("pubsub");
		xmlWriter.attribute("xmlns", "http://jabber.org/protocol/pubsub");
		xmlWriter.startTag("publish");
		xmlWriter.attribute("node", "http://jabber.org/protocol/activity");
		xmlWriter.startTag("item");
		xmlWriter.startTag("activity");
		xmlWriter.attribute("xmlns", "http://jabber.org/protocol/activity");
		xmlWriter.attribute("xml:lang", "en");			
		xmlWriter.endTag();				// activity
		xmlWriter.endTag();				// item
		xmlWriter.endTag();				// publish
		xmlWriter.endTag();				// pubsub
		xmlWriter.endTag();				// iq
		
		send(xmlWriter.getString());
	}
	
	/**
	 * Sets the location of this user
	 * @param description a description of the location
	 * @param locality the locality
	 * @param country the country
	 * @param lat the latitude (0.0 if not available)
	 * @param lon the longitude (0.0 if not available)
	 */
	public void setLocation(String description, String locality, String country, double lat, double lon) {
		xmlWriter.clear();
		xmlWriter.startTag("iq");
		xmlWriter.attribute("type", "set");
		xmlWriter.attribute("from", jid);
		xmlWriter.attribute("id", "location");
		
		xmlWriter.startTag("pubsub");
		xmlWriter.attribute("xmlns", "http://jabber.org/protocol/pubsub");
		xmlWriter.startTag("publish");
		xmlWriter.attribute("node", "http://jabber.org/protocol/geoloc");
		xmlWriter.startTag("item");
		xmlWriter.startTag("geoloc");
		xmlWriter.attribute("xmlns", "http://jabber.org/protocol/geoloc");
		xmlWriter.attribute("xml:lang", "en");
		
		if(description != null) {
			xmlWriter.startTag("description");
			xmlWriter.text(description);
			xmlWriter.endTag();
		}
		
		if(locality != null) {
			xmlWriter.startTag("locality");
			xmlWriter.text(locality);
			xmlWriter.endTag();
		}
		
		if(country != null) {
			xmlWriter.startTag("country");
			xmlWriter.text(country);
			xmlWriter.endTag();
		}
		
		if(!(lat == 0.0 && lon == 0.0)) {
			xmlWriter.startTag("lat");
			xmlWriter.text(String.valueOf(lat));
			xmlWriter.endTag();
			
			xmlWriter.startTag("lon");
			xmlWriter.text(String.valueOf(lon));
			xmlWriter.endTag();
		}
		
		xmlWriter.endTag();				// geoloc
		xmlWriter.endTag();				// item
		xmlWriter.endTag();				// publish
		xmlWriter.endTag();				// pubsub
		xmlWriter.endTag();				// iq
		
		send(xmlWriter.getString());
	}
	
	/**
	 * Clears the location of the user
	 */
	public void clearLocation() {
		xmlWriter.clear();
		xmlWriter.startTag("iq");
		xmlWriter.attribute("type", "set");
		xmlWriter.attribute("from", jid);
		xmlWriter.attribute("id", "location");
		
		xmlWriter.startTag("pubsub");
		xmlWriter.attribute("xmlns", "http://jabber.org/protocol/pubsub");
		xmlWriter.startTag("publish");
		xmlWriter.attribute("node", "http://jabber.org/protocol/geoloc");
		xmlWriter.startTag("item");
		xmlWriter.startTag("geoloc");
		xmlWriter.attribute("xmlns", "http://jabber.org/protocol/geoloc");
		xmlWriter.attribute("xml:lang", "en");		
		xmlWriter.endTag();				// geoloc
		xmlWriter.endTag();				// item
		xmlWriter.endTag();				// publish
		xmlWriter.endTag();				// pubsub
		xmlWriter.endTag();				// iq
		
		send(xmlWriter.getString());
	}

	/**
	 * Sets the priority to the value specified (see XMPP standard for meaning)
	 *
	 * @param priority the priority for the available presence
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Returns the current priority of this user
	 * @return the current priority
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * Sets the priority for any status other than available and chat to
	 * the specified value
	 *
	 * @see setPriority
	 */
	public void setPriorityNonAvail(int priority) {
		this.priorityNonAvail = priority;
	}

	/**
	 * Returns the priority for any status other than available and chat
	 * @return
	 */
	public int getPriorityNonAvail() {
		return priorityNonAvail;
	}
	
	/**
	 * Notifies this JabberTransport of bytes sent to the server on behalf of
	 * some other transport
	 * @param byteCountOut the number of bytes sent
	 */
	public void externalBytesSent(int byteCountOut) {
		addByteCountOut(byteCountOut);
	}
	
	/**
	 * Notifies this JabberTransport of bytes received from the server on behalf of
	 * some other transport
	 * @param byteCountIn the number of bytes received
	 */
	public void externalBytesReceived(int byteCountIn) {
		addByteCountIn(byteCountIn);
	}
	
	/**
	 * Adds the specified number of bytes to the byteCountOut and notifies all
	 * event handlers
	 * @param bytes
	 */
	public final void addByteCountOut(int bytes) {
		byteCountOut += bytes;
		
		for(int i=0; i<eventHandlers.size(); i++)
			((EventHandler)eventHandlers.elementAt(i)).onByteCount(byteCountIn, byteCountOut);
	}
	
	/**
	 * Adds the specified number of bytes to the byteCountIn and notifies all
	 * event handlers
	 * @param bytes
	 */
	public final void addByteCountIn(int bytes) {
		byteCountIn += bytes;
		
		for(int i=0; i<eventHandlers.size(); i++)
			((EventHandler)eventHandlers.elementAt(i)).onByteCount(byteCountIn, byteCountOut);
	}

	/**
	 * Sends a new message to the specified JID.
	 * Will abort silently, if the message contains no body
	 *
	 * @param to the recipient (JID)
	 * @param message the body of the message to send
	 */
	public void sendMessage(String to, String message) {
		// abort if msg is empty
		if(message == null || message.length() == 0) {
			return;
		}

		xmlWriter.clear();
		xmlWriter.startTag("message");
		xmlWriter.attribute("to", to);
		xmlWriter.attribute("type", "chat");
		
		xmlWriter.startTag("body");
		xmlWriter.text(message);
		xmlWriter.endTag();
		
		xmlWriter.endTag();
		
		send(xmlWriter.getString());
	}

	/**
	 * Sends the presence given by the values.
	 * Priority only affects priority between resources attached to one
	 * user account.
	 * @param jidOfUser the recipient of the presence (null to broadcast own presence)
	 * @param presence as defined by the static constants of this class
	 * @param xa the xa (presence message) to send with the new presence (null for default)
	 */
	public void setPresence(String jidOfUser, int presence, String xa) {
		if(jidOfUser == null) ownStatus = xa;
		// availability depends on presence type
		if(presence == PresenceAvailable) {
			sendPresence(jidOfUser, null, null, xa, priority);
		} else if(presence == PresenceChat) {
			sendPresence(jidOfUser, null, "chat", xa == null ? "chat" : xa, priority);
		} else if(presence == PresenceAway) {
			sendPresence(jidOfUser, null, "away", xa == null ? "away" : xa, priorityNonAvail);
		} else if(presence == PresenceDnd) {
			sendPresence(jidOfUser, null, "dnd", xa == null ? "dnd" : xa, priorityNonAvail);
		} else if(presence == PresenceXa) {
			sendPresence(jidOfUser, null, "xa", xa == null ? "xa" : xa, priorityNonAvail);
		} else if(presence == PresenceUnavailable) {
			sendPresence(jidOfUser, "unavailable", null, null, priorityNonAvail);
		}
	}

	/**
	 * Updates the status of the contact with specified JID.
	 *
	 * @param jid the jid of the contact to update
	 * @param alias the new alias for the contact
	 * @param groups a vector of Strings defining the groups, the contact should join
	 */
	public void update(String jid, String alias, Vector groups) {
		setContact(jid, alias, groups, null);
	}

	/**
	 * Adds a new contact to the roster as specified.
	 * Note that this method adds the contact to the server, but
	 * subscribe should also be called to initiate a subscription
	 *
	 * @param jid the jid of the contact to add
	 * @param alias the alias of the contact to add (null if not required)
	 * @param groups a vector of Strings defining the groups, the contact should join
	 *
	 * @see subscribe
	 */
	public void add(String jid, String alias, Vector groups) {
		setContactSubscription(jid, alias, groups, null);
	}

	/**
	 * Deletes the contact with the specified JID from contact list
	 * @param jid the JID to delete
	 */
	public void delete(String jid) {
		setContact(jid, null, null, "remove");
	}

	/**
	 * Sends either an approval or denial of subscription to the specified JID
	 *
	 * @param jid the JID of the user, the subscription request is for
	 * @param allow whether to grant or deny subscription
	 */
	public void ackSubscriptionRequest(String jid, boolean allow) {
		// just set presence with appropriate type
		if(allow) {
			sendPresence(jid, "subscribed", null, null, 0);
		} else {
			sendPresence(jid, "unsubscribed", null, null, 0);
		}
	}

	/**
	 * Sends a subscription request to the specified JID
	 *
	 * @param jid the JID of the user, a subscription is requested from
	 */
	public void subscribe(String jid) {
		xmlWriter.clear();
		xmlWriter.startTag("presence");
		xmlWriter.attribute("type", "subscribe");
		xmlWriter.attribute("to", jid);
		xmlWriter.endTag();		
		
		send(xmlWriter.getString());
	}

	/**
	 * Logs into the XMPP server using the specified credentials
	 */
	private void login() {
		// send login request
		xmlWriter.clear();
		xmlWriter.startTag("iq");
		xmlWriter.attribute("type", "set");
		xmlWriter.attribute("id", "auth");
		xmlWriter.startTag("query");
		xmlWriter.attribute("xmlns", "jabber:iq:auth");
		xmlWriter.startTag("username");
		xmlWriter.text(username);
		xmlWriter.endTag();
		xmlWriter.startTag("password");
		xmlWriter.text(password);
		xmlWriter.endTag();
		xmlWriter.startTag("resource");
		xmlWriter.text(resource);
		xmlWriter.endTag();
		xmlWriter.endTag();
		xmlWriter.endTag();
		
		send(xmlWriter.getString());
	}


	/**
	 * Registers with the specified transport using the specified username and password
	 * @param transportJid the jid where a transport is listening
	 * @param username the username to use for this transport
	 * @param password the password to use for this transport
	 */
	public void registerWithTransport(String transportJid, String username, String password) {
		xmlWriter.clear();
		xmlWriter.startTag("iq");
		xmlWriter.attribute("type", "set");
		xmlWriter.attribute("to", transportJid);
		xmlWriter.attribute("id", "register-" + nextId());
		xmlWriter.startTag("query");
		xmlWriter.attribute("xmlns", "jabber:iq:register");
		xmlWriter.startTag("x");
		xmlWriter.attribute("xmlns", "jabber:x:data");
		xmlWriter.attribute("type", "submit");
		xmlWriter.startTag("field");
		xmlWriter.attribute("type", "text-single");
		xmlWriter.attribute("var", "username");
		
		xmlWriter.startTag("value");
		xmlWriter.text(username);
		xmlWriter.endTag();
		
		xmlWriter.endTag();
		
		xmlWriter.startTag("field");
		xmlWriter.attribute("type", "text-single");
		xmlWriter.attribute("var", "password");
		
		xmlWriter.startTag("value");
		xmlWriter.text(password);
		xmlWriter.endTag();
		
		xmlWriter.endTag();
		
		xmlWriter.endTag();
		xmlWriter.endTag();
		xmlWriter.endTag();
		
		send(xmlWriter.getString());
	}


	/**
	 * Unregisters from the specified transport
	 * @param transportJid the jid where a transport is listening
	 */
	public void unregisterFromTransport(String transportJid) {
		xmlWriter.clear();
		xmlWriter.startTag("iq");
		xmlWriter.attribute("type", "set");
		xmlWriter.attribute("to", transportJid);
		xmlWriter.attribute("id", "register-" + nextId());
		xmlWriter.startTag("query");
		xmlWriter.attribute("xmlns", "jabber:iq:register");
		xmlWriter.startTag("remove");
		xmlWriter.endTag();
		xmlWriter.endTag();
		xmlWriter.endTag();
		
		send(xmlWriter.getString());
	}

	/**
	 * Sends a presence stanza. If to is null, the presence is broadcast
	 * (and includes the caps element), otherwise it is sent only to the specified JID
	 *
	 * @param to the jid of the recipient (null for broadcast)
	 * @param type the type of the presence (e.g. unavailable, subscribe, subscribed or unsubscribed; null for none)
	 * @param show the show of the presence (one of null, chat, away, dnd and xa)
	 * @param status the status message of the presence (null for none)
	 * @param priority the priority of the presence (0 to omit)
	 */
	public void sendPresence(String to, String type, String show, String status, int priority) {
		xmlWriter.clear();
		xmlWriter.startTag("presence");

		// Only set type if given
		if(type != null) xmlWriter.attribute("type", type);
		// Only set recipient if given
		if(to != null) xmlWriter.attribute("to", to);
		
		// Show can be null, so check for null
		if(show != null) {
			xmlWriter.startTag("show");
			xmlWriter.text(show);
			xmlWriter.endTag();
		}
		
		// Status can be null, so check for null
		if(status != null) {
			xmlWriter.startTag("status");
			xmlWriter.text(status);
			xmlWriter.endTag();
		}
		
		// Only send a non-zero priority
		if(priority != 0) {
			xmlWriter.startTag("priority");
			xmlWriter.text(Integer.toString(priority));
			xmlWriter.endTag();
		}

		if(to == null) {
			xmlWriter.startTag("c");
			xmlWriter.attribute("xmlns", "http://jabber.org/protocol/caps");
			xmlWriter.attribute("node", "http://exampleclient.example/caps");
			xmlWriter.endTag();
		}

		xmlWriter.endTag();
		
		send(xmlWriter.getString());
	}

	/**
	 * Adds a contact with the subscription parameter set
	 * @param jid
	 * @param alias
	 * @param groups
	 * @param subscription
	 */
	public final void setContactSubscription(String jid, String alias, Vector groups, String subscription) {
		setContact(jid, alias, groups, subscription);
	}
	/**
	 * Sets the roster entry for the contact with specified jid
	 * @param jid the jid to modify or add
	 * @param alias the alias of the contact (null if no change required)
	 * @param groups the groups this contact should appear in (null if no change required)
	 * @param subscription can be set to remove if contact is to be removed
	 */
	public void setContact(String jid, String alias, Vector groups, String subscription) {
		xmlWriter.clear();
		xmlWriter.startTag("iq");
		xmlWriter.attribute("type", "set");
		xmlWriter.attribute("id", "set-" + nextId());
		xmlWriter.startTag("query");
		xmlWriter.attribute("xmlns", "jabber:iq:roster");

		// start with default stuff
		xmlWriter.startTag("item");
		xmlWriter.attribute("jid", jid);

		// add alias (if given)
		if(alias != null) {
			xmlWriter.attribute("name", alias);
		}

		// set subscription (e.g. remove)
		if(subscription != null) {
			xmlWriter.attribute("subscription", subscription);
		}

		// add groups (if given)
		if(groups != null) {
			for(int i=0; i<groups.size(); i++) {
				xmlWriter.startTag("group");
				xmlWriter.text((String)groups.elementAt(i));
				xmlWriter.endTag();
			}
		}

		xmlWriter.endTag();
		xmlWriter.endTag();
		xmlWriter.endTag();
		send(xmlWriter.getString());
	}

	/**
	 * Retrieves the roster (will emit roster information by event handlers)
	 *
	 * @throws IOException in case of error
	 */
	public void getRoster() throws IOException {
		xmlWriter.clear();
		xmlWriter.startTag("iq");
		xmlWriter.attribute("id", "roster");
		xmlWriter.attribute("type", "get");
		xmlWriter.startTag("query");
		xmlWriter.attribute("xmlns", "jabber:iq:roster");
		xmlWriter.endTag();
		xmlWriter.endTag();
		
		send(xmlWriter.getString());
	}

	/**
	 * Retrieves the registration information for the JID specified
	 *
	 * @param jid the JID to retrieve registration information of
	 */
	public void getTransportRegistrationInfo(String jid) {
		try {
			xmlWriter.clear();
			xmlWriter.startTag("iq");
			xmlWriter.attribute("type", "get");
			xmlWriter.attribute("to", jid);
			xmlWriter.attribute("id", "register");
			xmlWriter.startTag("query");
			xmlWriter.attribute("xmlns", "jabber:iq:register");
			xmlWriter.endTag();
			xmlWriter.endTag();			
			
			send(xmlWriter.getString());
		} catch(Exception ex) {
			System.out.println(ex.getClass());
			System.out.println(ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Retrieves the VCARD information from the specified JID
	 * 
	 * @param jid the JID to retrieve the vcard from
	 */
	public void getContactVCard(String jid) {
		try {
			xmlWriter.clear();
			xmlWriter.startTag("iq");
			xmlWriter.attribute("type", "get");
			xmlWriter.attribute("to", jid);
			xmlWriter.attribute("from", this.jid);
			xmlWriter.attribute("id", "vcard-" + nextId());
			xmlWriter.startTag("vCard");
			xmlWriter.attribute("xmlns", "vcard-temp");
			xmlWriter.endTag();
			xmlWriter.endTag();
			
			send(xmlWriter.getString());
		} catch(Exception ex) {
			System.out.println(ex.getClass());
			System.out.println(ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * Sets the VCARD with the specified photo
	 * @param data key value pairs containing VCARD data (currently not sent)
	 * @param photo byte array containing the image data
	 */
	public void setVCard(Hashtable data, byte[] photo) {
		try {
			xmlWriter.clear();
			xmlWriter.startTag("iq");
			xmlWriter.attribute("type", "set");
			xmlWriter.attribute("id", "vcard-" + nextId());
			xmlWriter.startTag("vCard");
			xmlWriter.attribute("xmlns", "vcard-temp");
			
			xmlWriter.startTag("PHOTO");
			xmlWriter.startTag("BINVAL");
			if(photo != null) {
				byte[] temp = Base64.encode(photo);
				System.out.println("PHOTO data " + new String(temp));
				if(temp != null) xmlWriter.text(new String(temp));
			}
			xmlWriter.endTag();
			xmlWriter.endTag();
			
			xmlWriter.endTag();			// end vCard
			xmlWriter.endTag();			// end iq
			
			send(xmlWriter.getString());
			
			/**
			 * Update presence accordingly
			 */
			if(photo != null) {
		    /**
	         * Send SHA1 hash of icon as XEP-0153 x-element
	         */
	        SHA1Digest digest = new SHA1Digest();
	        digest.update(photo, 0, photo.length);
	        byte[] buffer = new byte[digest.getDigestSize()];
	        digest.doFinal(buffer, 0);
	        String imgHashHex = new String(Hex.encode(buffer));
	        
	        xmlWriter.clear();
	        xmlWriter.startTag("presence");
	        
	        String show = (presence >= PresenceChat && presence <= PresenceXa) ? new String[] {"chat", "away", "dnd", "xa"}[presence - PresenceChat] : null;
	        if(show != null) {
	        	xmlWriter.startTag("show");
	        	xmlWriter.text(show);
	        	xmlWriter.endTag();
	        }
	        String status = (ownStatus != null ? ownStatus : show);
	        if(status != null) {
	        	xmlWriter.startTag("status");
	        	xmlWriter.text(status);
	        	xmlWriter.endTag();
	        }
	        int prio = (presence == PresenceAvailable || presence == PresenceChat) ? priority : priorityNonAvail;
	        if(prio != 0) {
	        	xmlWriter.startTag("priority");
	        	xmlWriter.text(Integer.toString(prio));
	        	xmlWriter.endTag();
	        }
	        
	        xmlWriter.startTag("x");
			xmlWriter.attribute("xmlns", "vcard-temp:x:update");
	        
			xmlWriter.startTag("photo");
			xmlWriter.text(imgHashHex);
			xmlWriter.endTag();
			
			xmlWriter.startTag("hash");
			xmlWriter.text(imgHashHex);
			xmlWriter.endTag();
			
	        xmlWriter.endTag();			// end x
	        xmlWriter.endTag();
	        
	        send(xmlWriter.getString());
			}
		} catch(Exception ex) {
			System.out.println(ex.getClass());
			System.out.println(ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Handles a tag event from the connection
	 */
	public void tagStarted(XmlParser source, String path, String name, Hashtable attributes) {
		try {
			String type;

			if(path.endsWith("/iq")) {
				type = (String)attributes.get("type");
				lastIqId = (String)attributes.get("id");
				if(lastIqId == null) lastIqId = "";

				// check for successful authentication
				if(type.equals("result") && lastIqId.equals("auth")) {
					// request roster at this point
					getRoster();

					/**
					 * From now on we are OK to assume connectivity
					 */
					
					// send presence to finish authentication process
					presence = JabberTransport.PresenceAvailable;
					ownStatus = null;
					sendPresence(null, null, null, null, priority);
				}

				// check for registration information response
				if(type.equals("result") && lastIqId.equals("register")) {
					registerJid = (String)attributes.get("from");
					registerUsername = null;
					registerPassword = null;
				}

				// check for VCARD response
				if(type.equals("result") && lastIqId.startsWith("vcard")) {
					vcardJid = (String)attributes.get("from");
					vcardPhotoBytes = null;
					vcardData.clear();
					System.out.println("VCARD for " + vcardJid);
				}

				// Check for authentication failures
				if(type.equals("error") && lastIqId.equals("auth")) {
					connection.disconnect();

					for(int i=0; i<eventHandlers.size(); i++) {
					((EventHandler)eventHandlers.elementAt(i)).onError("LOGINAUTHFAILED", StringLocalizer.translate("Authentication failed. The username/password combination is wrong or the specified username does not exist."));
					}
				}
			}
			if(path.endsWith("/iq/query")) {
				// get the xmlns of query (if available) to detect what the result
				// is for (used currently in identifying roster import)
				this.lastIqXmlns = (String)attributes.get("xmlns");
				if(this.lastIqXmlns == null) this.lastIqXmlns = "";
			}

			if(path.endsWith("/iq/query/item")) {
				// Retrieve partial information and store for final posting once complete (we need also
				// group information)
				String jidStatus = (String)attributes.get("jid");

				// reset rosterName
				rosterName = (String)attributes.get("name");

				// check subscription
				this.rosterSubscription = (String)attributes.get("subscription");
				
				// save the bare jid for this roster item
				this.rosterJid = (jidStatus.indexOf('/') == -1 ? jidStatus : jidStatus.substring(0, jidStatus.indexOf('/')));

				// reset rosterGroups
				rosterGroups = new Vector();
			}
			
			if(name.equals("presence")) {
				presenceFrom = (String)attributes.get("from");
				presenceType = (String)attributes.get("type");
				
				// reset status information
				presenceShow = null;
				presenceStatus = null;
				presencePriority = 0;
				vcardHash = null;
				vcardPhoto = null;
			}
			
			if(name.equals("message")) {				
				messageFrom = (String)attributes.get("from");
				messageBody = null;
				
				messageType = (String)attributes.get("type");
				if(messageType == null) messageType = "";
			}
			
			if(path.endsWith("message/event/items/item/geoloc")) {
				locationDescription = null;
				locationCountry = null;
				locationLocality = null;
				locationLat = 0.0;
				locationLon = 0.0;
			}
			
			if(path.endsWith("message/event/items/item/activity")) {
				activityGeneral = null;
				activitySpecific = null;
				activityText = null;
			}
			
			if(path.endsWith("stream:error")) {
				streamError = null;
			}
		} catch(Exception ex) {
			System.out.println(ex.getClass());
			System.out.println(ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Handles plain text event from the connection
	 */
	public void plaintextEncountered(XmlParser source, String path, String text) {
		/**
		 * Check if we received a message body
		 */
		if(path.endsWith("/message/body")) {
			messageBody = text;
		}

		/**
		 * Message subjects are ignored
		 */
		if(path.endsWith("/message/subject")) {
		}

		/**
		 * Check if we received a presence status
		 */
		if(path.endsWith("/presence/status")) {
			presenceStatus = text;
		}

		/**
		 * Check if we received a presence show
		 */
		if(path.endsWith("/presence/show")) {
			presenceShow = text;
		}

		/**
		 * Check for the online priority
		 */
		if(path.endsWith("/presence/priority")) {
			this.presencePriority = Integer.parseInt(text);
		}

		/**
		 * Track VCard data input
		 */
		if(path.endsWith("/presence/x/hash")) {
			this.vcardHash = text;
		}

		if(path.endsWith("/presence/x/photo")) {
			this.vcardPhoto = text;
		}

		/**
		 * Add a group if available
		 */
		if(path.endsWith("/iq/query/item/group")) {
			rosterGroups.addElement(text);
		}

		/**
		 * Registration instructions are ignored
		 */
		if(path.endsWith("/iq/query/instructions")) {
			if(lastIqId.equals("register")) {
			}
		}

		/**
		 * Check for registration username
		 */
		if(path.endsWith("/iq/query/username")) {
			if(lastIqId.equals("register")) {
				this.registerUsername = text;
			}
		}

		/**
		 * Check for registration password
		 */
		if(path.endsWith("/iq/query/password")) {
			if(lastIqId.equals("register")) {
				this.registerPassword = text;
			}
		}

		/**
		 * Other VCARD fields are ignored
		 */
		if(path.startsWith("stream:stream/iq/vCard")) {

		}

		if(path.endsWith("message/event/items/item/geoloc/description")) {
			this.locationDescription = text;
		}

		if(path.endsWith("message/event/items/item/geoloc/locality")) {
			this.locationLocality = text;
		}

		if(path.endsWith("message/event/items/item/geoloc/country")) {
			this.locationCountry = text;
		}

		if(path.endsWith("message/event/items/item/geoloc/lat")) {
			this.locationLat = Double.parseDouble(text);
		}

		if(path.endsWith("message/event/items/item/geoloc/lon")) {
			this.locationLon = Double.parseDouble(text);
		}

		if(path.endsWith("message/event/items/item/activity/text")) {
			this.activityText = text;
		}
		
		if(path.endsWith("stream:error/text")) {
			this.streamError = text;
		}

		if(path.endsWith("/iq/vcard/photo/binval")) {
			try {
				if(text != null) this.vcardPhotoBytes = Base64.decode(text);
			} catch(Exception ex) {
				System.out.println(ex.getClass());
				System.out.println(ex.getMessage());
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Handles tag end event from the connection
	 */
	public void tagEnded(XmlParser source, String path, String name) {
		/**
		 * Generate VCARD event from cache data
		 */
		if(path.endsWith("/iq") && lastIqId.startsWith("vcard")) {
			byte[] temp;
			String photoBase64 = null;

			// generate a base64 string from vcardPhotoBytes
			if(vcardPhotoBytes != null) {
				temp = Base64.encode(vcardPhotoBytes);
				if(temp != null) photoBase64 = new String(temp);
			}

			// send event to all handlers
			for(int i=0; i<eventHandlers.size(); i++) {
				((EventHandler)eventHandlers.elementAt(i)).onVCard(vcardJid, vcardData, vcardPhotoBytes, photoBase64);
			}
		}


		/**
		 * Send event of found registration information to interested listeners
		 * (only if all data is available)
		 */
		if(path.endsWith("/iq/query") && lastIqId.equals("register")
				&& registerJid != null && registerUsername != null && registerPassword != null) {
			// send event to all handlers
			for(int i=0; i<eventHandlers.size(); i++) {
				((EventHandler)eventHandlers.elementAt(i)).onTransportRegisterInfo(registerJid, registerUsername, registerPassword);
			}

			System.out.println("Transport information for " + registerJid + " - Username: " + (registerUsername == null ? "n/a" : registerUsername) + " Password: " + (registerPassword == null ? "n/a" : registerPassword));
		}

		/**
		 * Send event for found status and reset buffered status values
		 */
		if(path.endsWith("/iq/query/item")) {
			// check if this is a removal request
			if(rosterSubscription != null && rosterSubscription.equals("remove")) {
				
				for(int i=0; i<eventHandlers.size(); i++) {
					((EventHandler)eventHandlers.elementAt(i)).onRemove(rosterJid);
				}
			} else {
				// Generate a new status item and add to queue
				int subscription = JabberTransport.SubscriptionNone;
				
				if(rosterSubscription != null) {
					if(rosterSubscription.equalsIgnoreCase("from")) subscription = JabberTransport.SubscriptionFrom;
					else if(rosterSubscription.equalsIgnoreCase("to")) subscription = JabberTransport.SubscriptionTo;
					else if(rosterSubscription.equalsIgnoreCase("both")) subscription = JabberTransport.SubscriptionBoth;
				}					
				
				RosterItem item = new RosterItem();
				item.jid = rosterJid;
				item.name = (rosterName != null ? rosterName : "");
				item.groups = rosterGroups;
				item.subscription = subscription;
				
				this.rosterItems.addElement(item);
				if(rosterItems.size() > 5) this.flushRosterItemCache();
			}
		}
		
		/**
		 * Notify about roster read completion
		 */
		if(path.endsWith("/iq/query") && this.lastIqXmlns.endsWith("jabber:iq:roster")) {
			// Flush roster item cache (if any)
			flushRosterItemCache();
			
			System.out.println("Roster finished");
			for(int i=0; i<eventHandlers.size(); i++) {
				((EventHandler)eventHandlers.elementAt(i)).onRosterFinished();
			}
		}

        /**
         * Check for disco request
         */
        if(path.endsWith("/iq") && lastIqXmlns.equals("http://jabber.org/protocol/disco#info")) {
        	System.out.println("Disco request");
        }

		/**
		 * Send message event to all event handlers if received
		 */
		if(path.endsWith("/message/body")) {
			if(messageBody != null) {
				for(int i=0; i<eventHandlers.size(); i++) {
					((EventHandler)eventHandlers.elementAt(i)).onMessage(messageFrom, messageType, messageBody);
				}
			} else {
				System.out.println("Message without body received (is this a composing event?)");
			}
		}

		/**
		 * Notify about location change if one occurred in the last pubsub message
		 */
		if(path.endsWith("message/event/items/item/geoloc")) {
			for(int i=0; i<eventHandlers.size(); i++) {
				((EventHandler)eventHandlers.elementAt(i)).onUserLocation(messageFrom, locationDescription, locationLocality, locationCountry, locationLat, locationLon);
			}
		}

		/**
		 * Store activity information
		 */
		if(activitySpecific == null && (path.indexOf("message/event/items/item/activity/") != -1) && !name.equals("text")) {
			activitySpecific = name;
		} else if(path.indexOf("message/event/items/item/activity/") != -1 && !name.equals("text")) activityGeneral = name;

		/**
		 * Notify about activity change
		 */
		if(path.endsWith("message/event/items/item/activity")) {
			for(int i=0; i<eventHandlers.size(); i++) {
				((EventHandler)eventHandlers.elementAt(i)).onUserActivity(messageFrom, activityGeneral, activitySpecific, activityText);
			}
		}


		/**
		 * Send presence event to all event handlers
		 */
		if(name.equals("presence")) {
			if(presenceType != null && presenceType.equals("subscribe")) {

				for(int i=0; i<eventHandlers.size(); i++) {
					((EventHandler)eventHandlers.elementAt(i)).onSubscriptionRequest(presenceFrom);
				}
			} else if(presenceType != null && presenceType.equals("subscribed")) {

				for(int i=0; i<eventHandlers.size(); i++) {
					((EventHandler)eventHandlers.elementAt(i)).onSubscribed(presenceFrom);
				}
			} else if(presenceType != null && (presenceType.equals("unsubscribed") || presenceType.equals("unsubscribe"))) {

				for(int i=0; i<eventHandlers.size(); i++) {
					((EventHandler)eventHandlers.elementAt(i)).onUnsubscribed(presenceFrom);
				}
			} else {
				int presencePresence = 0;
				if(presenceShow == null) {
					presencePresence = JabberTransport.PresenceAvailable;
				} else if(presenceShow != null && presenceShow.equals("chat")) {
					presencePresence = JabberTransport.PresenceChat;
				} else if(presenceShow != null && presenceShow.equals("dnd")) {
					presencePresence = JabberTransport.PresenceDnd;
				} else if(presenceShow != null && presenceShow.equals("away")) {
					presencePresence = JabberTransport.PresenceAway;
				} else if(presenceShow != null && presenceShow.equals("xa")) {
					presencePresence = JabberTransport.PresenceXa;
				}

				// check for unavailability
				if(presenceType != null && (presenceType.equals("unavailable") || presenceType.equals("unsubscribed") || presenceType.equals("error"))) {
					presencePresence = JabberTransport.PresenceUnavailable;
				}

				for(int i=0; i<eventHandlers.size(); i++) {
					((EventHandler)eventHandlers.elementAt(i)).onPresence(presenceFrom, presencePresence, this.presencePriority, (presenceStatus != null ? presenceStatus : ""));
				}
			}

			if(vcardHash != null || vcardPhoto != null) {
				for(int i=0; i<eventHandlers.size(); i++) {
					((EventHandler)eventHandlers.elementAt(i)).onVCardUpdate(presenceFrom, vcardHash, vcardPhoto);
				}
			}
		}
		
		if(name.equals("stream:stream")) {
			System.out.println("XMPP transport was correctly closed");
		}
		
		if(name.equals("stream:error")) {
			System.out.println("Stream error " + streamError);
		}
	}
	
	/**
	 * Sends cached roster items to all interested listeners and
	 * clears roster item cache
	 */
	public void flushRosterItemCache() {
		RosterItem item;
		
		for(int i=0; i<rosterItems.size(); i++) {
			item = (RosterItem)rosterItems.elementAt(i);
			for(int j=0; j<eventHandlers.size(); j++) {
				((EventHandler)eventHandlers.elementAt(j)).onRoster(item.jid, item.name, item.groups, item.subscription);
			}
		}
		
		rosterItems.setSize(0);
	}

	
	/**
	 * Sends the specified string to the remote server
	 * @param content String data to send
	 */
	public final void send(String content) {
		connection.send(content);
	}

	/**
	 * Notifies this JabberTransport of bytes read by the parser
	 * @param source the source parser
	 * @param byteCount the number of bytes parsed
	 */
	public void bytesParsed(XmlParser source, int byteCount) {
		addByteCountIn(byteCount);
	}

	/**
	 * Returns a random id for stanzas
	 * @return the next ID
	 */
	public final String nextId() {
		return Integer.toHexString(random.nextInt());
	}

	/**
	 * Returns the bare JID from a full JID (removing the / and the resource after it)
	 * 
	 * @param jid the jid to convert to bare format
	 * @return the bare JID
	 */
	public static String bareJidFromJid(String jid) {
		if(jid != null && jid.indexOf("/") != -1) {
			return jid.substring(0, jid.indexOf("/"));
		}
		
		return jid;
	}
	
	/**
	 * Returns the resource part from a full JID or null if not available
	 * @param jid the JID to retrieve the resource part from
	 * @return the resource or null
	 */
	public static String resourceFromJid(String jid) {
		if(jid != null && jid.indexOf("/") != -1) {
			return jid.substring(jid.indexOf("/") + 1);
		}
		
		return null;
	}
	
	/**
	 * Returns the full JID from a bare JID and a resource or the bareJid alone if
	 * no resource is supplied
	 * @param bareJid the bare (without resource) jid to use
	 * @param resource the resource to append (or null, if none is supplied)
	 * @return the full JID
	 */
	public static String fullJidFromBareJidAndResource(String bareJid, String resource) {
		if(resource != null && !resource.equals("")) return bareJid + "/" + resource;
		return bareJid;
	}

	/**
	 * A cached roster item waiting to be sent to the event handlers
	 */
	public static class RosterItem {
		public String jid;
		public String name;
		public Vector groups;
		public int subscription;
	}

	/**
	 * Event handler to track events from the JabberTransport
	 */
	public interface EventHandler {
		/**
		 * Tracks the connection of the JabberTransport with the XMPP server
		 */
		public void onConnected();

		/**
		 * Tracks the disconnection of the JabberTransport from the XMPP server
		 */
		public void onDisconnected();

		/**
		 * Tracks a roster item received from the server
		 * @param jid the JID of the contact
		 * @param alias the alias of the contact
		 * @param groups a vector of group names the contact is in
		 * @param subscription the subscription (see JabberTransport for values)
		 */
		public void onRoster(String jid, String alias, Vector groups, int subscription);
		
		/**
		 * Tracks the completion of the roster import from the XMPP server
		 */
		public void onRosterFinished();

		/**
		 * Tracks the removal of a contact from the roster
		 * @param jid the JID of the contact to remove
		 */
		public void onRemove(String jid);

		/**
		 * Tracks the presence of a contact
		 * @param jid the JID of the contact (null for own presence)
		 * @param presence the presence (see JabberTransport for values)
		 * @param priority the priority (0 if unknown)
		 * @param xa the status message
		 */
		public void onPresence(String jid, int presence, int priority, String xa);

		/**
		 * Tracks a message from another user
		 * @param jid the JID of the conversation partner
		 * @param type the message type ("" if none)
		 * @param message the full message
		 */
		public void onMessage(String jid, String type, String message);

		/**
		 * Tracks a subscription request from another user
		 * @param jid the JID of the user asking for subscription
		 */
		public void onSubscriptionRequest(String jid);

		/**
		 * Tracks the byte count
		 * @param bytesIn bytes received
		 * @param bytesOut bytes sent
		 */
		public void onByteCount(int bytesIn, int bytesOut);

		/**
		 * Tracks an error
		 * @param errorType one of CONNECTION, LOGINAUTHFAILED or SERVERERROR
		 * @param errorMessage the error message
		 */
		public void onError(String errorType, String errorMessage);

		/**
		 * Tracks the fact that someone accepted a subscription request
		 * @param jid the JID of the user that accepted
		 */
		public void onSubscribed(String jid);

		/**
		 * Tracks the fact that someone removed or denied a subscription
		 * @param jid the JID of the user that removed the subscription
		 */
		public void onUnsubscribed(String jid);

		/**
		 * Tracks the reception of transport registration information
		 * @param jid the JID of the transport
		 * @param username the username to use for registration
		 * @param password the password to use for registration
		 */
		public void onTransportRegisterInfo(String jid, String username, String password);

		/**
		 * Tracks the reception of a VCARD
		 * @param jid the JID of the VCARD user
		 * @param vcardData the data associated with this user
		 * @param photoBytes the bytes from PHOTO (if available)
		 * @param photoBase64 the BASE64 encoded bytes from PHOTO (if available)
		 */
		public void onVCard(String jid, Hashtable vcardData, byte[] photoBytes, String photoBase64);
		
		/**
		 * Tracks the update of a VCARD image
		 * @param jid the JID of the user that changed his/her VCARD
		 * @param imageHash the hash of the new image (null if not given)
		 * @param image the photo value of the update (null if not given)
		 */
		public void onVCardUpdate(String jid, String imageHash, String image);
		
		/**
		 * Tracks location changes of contacts
		 * @param jid the jid of the contact
		 * @param description a description of the location
		 * @param locality the locality
		 * @param country the country
		 * @param lat the latitude
		 * @param lon the longitude
		 */
		public void onUserLocation(String jid, String description, String locality, String country, double lat, double lon);
		
		/**
		 * Tracks activity changes of contacts
		 * @param jid the jid of the contact that changed activity
		 * @param generalActivity the primary activity category
		 * @param specificActivity the specific activity
		 * @param activityText a comment about the activity
		 */
		public void onUserActivity(String jid, String generalActivity, String specificActivity, String activityText);
	}

}
