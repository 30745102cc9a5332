/*
 * Runs one XMPP client session. It opens one of three connection kinds, logs in with a
 * jabber:iq:auth query, builds each outgoing stanza (message, presence, roster change,
 * registration, vCard) in one shared XmlWriter, and turns parsed incoming XML back into
 * ChatCallbacks calls. Incoming elements arrive as startElement, onData and endElement calls keyed
 * by slash-separated paths. startElement resets the per-stanza fields, onData fills them from
 * text, and endElement reads them and notifies every registered listener. Every send resets the
 * writer first, so one stanza must be fully built and sent before the next one starts.
 */
import com.zalvira.util.crypto.digests.SHA1Digest;
import com.zalvira.util.encoders.Hex;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public final class ChatIds implements ErrorHandler {
	/**
	 * Registered ChatCallbacks receivers, kept free of duplicates by addListener and notified in
	 * insertion order.
	 */
	private Vector listeners;
	/**
	 * Own presence code on the scale noted at setPresence; setVCardPhoto reads it to rebuild the
	 * own presence.
	 */
	private int status;
	/**
	 * Running totals raised by addRead/onStatus and by addWritten; each change fires
	 * onCountersChanged.
	 */
	private int readCount;
	private int writeCount;
	/**
	 * Server address actually dialled; it falls back to the JID domain when connect gets an empty
	 * host.
	 */
	private String host;
	/**
	 * JID exactly as passed to connect; it is the vCard request "from" and, stripped of any
	 * resource, the default owner of a vCard result.
	 */
	private String fullJid;
	private String username;
	private String password;
	private String resource;
	private String domain;
	private int port;
	/**
	 * chatPriority serves status codes 0 and 1, awayPriority serves the others; a value of 0
	 * leaves the priority element out of presence.
	 */
	private int chatPriority;
	private int awayPriority;
	private ConnectionBase connection;
	private XmlWriter writer;
	/**
	 * Id of the most recent incoming iq, or "" when it had none; onData and endElement route the
	 * iq's children by it.
	 */
	private String lastId;
	/**
	 * xmlns of the most recent iq query; endElement uses it to spot the end of a roster result.
	 */
	private String lastNamespace;
	private String messageFrom;
	private String messageBody;
	private String messageType;
	private String presenceFrom;
	private String presenceType;
	private String presenceStatus;
	private String presenceShow;
	private int presencePriority;
	/**
	 * Filled from the children of a presence's x element.
	 */
	private String photoHash;
	private String photoId;
	/**
	 * Fields of the roster item being parsed, set at its start tag and consumed at its end tag.
	 */
	private String rosterName;
	private String rosterJid;
	private String rosterSubscription;
	private Vector rosterGroups;
	/**
	 * ProfileData built from roster items and waiting to reach listeners; flushRosterItems empties
	 * it.
	 */
	private Vector pendingRosterItems;
	/**
	 * Registration details collected from a "register" result and reported by endElement.
	 */
	private String transportJid;
	private String transportUsername;
	private String transportPassword;
	private String vcardJid;
	private Hashtable vcardCache;
	/**
	 * Decoded vCard photo bytes of the vCard result being parsed, or null.
	 */
	private byte[] photoData;
	private String statusText;
	private Random random;

	public ChatIds() {
		this.port = 5222;
		this.chatPriority = 10;
		this.awayPriority = 10;
		this.writer = new XmlWriter();
		new StringBuffer("");
		this.listeners = new Vector();
		// Starts at 5 and stays there until a successful auth result sets it to 0.
		this.status = 5;
		this.lastId = "";
		this.lastNamespace = "";
		this.rosterGroups = new Vector();
		this.pendingRosterItems = new Vector();
		this.vcardCache = new Hashtable();
		this.readCount = 0;
		this.writeCount = 0;
		this.random = new Random();
	}

	public final boolean connect(String jid, String password, String host, int port,
			String resource, int connectionType) {
		// Any previous connection gets onHide before its settings are replaced.
		disconnect();
		if (jid.indexOf("@") != -1) {
			this.port = port;
			this.username = jid.substring(0, jid.indexOf("@"));
			this.domain = jid.substring(1 + jid.indexOf("@"));
			this.password = password;
			this.resource = resource;
			this.fullJid = jid;
			if (host.length() == 0) {
				this.host = this.domain;
			} else {
				this.host = host;
			}
			// For these two domains host and port are forced and the type becomes 1, whatever the
			// caller passed.
			if ((this.domain.equals("gmail.com")) || (this.domain.equals("googlemail.com"))) {
				this.host = "talk.google.com";
				this.port = 5223;
				connectionType = 1;
			}
			// Only the default 5222 is remapped for this domain: to 5223 with type 1 or to 8080
			// with type 2; any other port is kept.
			if (this.domain.equals("jabber.instango.com")) {
				if ((connectionType == 1) && (port == 5222)) {
					this.port = 5223;
				} else if ((connectionType == 2) && (port == 5222)) {
					this.port = 8080;
				}
			}
			if (connectionType == 2) {
				this.connection = new BoshConnection(this.host, this.port, this, this);
			} else if (connectionType == 1) {
				this.connection = new XmppConnection(this.host, this.port, true, this, this);
			} else {
				this.connection = new XmppConnection(this.host, this.port, false, this, this);
			}
			// A true result only means a connection was created and given onShow; login success or
			// failure shows up later in startElement.
			this.connection.onShow();
			return true;
		}
		return false;
	}

	public final void disconnect() {
		// Does nothing before the first connect.
		if (this.connection != null) {
			this.connection.onHide();
		}
	}

	/**
	 * Sends the login as an iq set with id "auth"; startElement keys on that id to tell a login
	 * result or error from other iqs.
	 */
	public final void onConnected() {
		System.out.println("Connected, logging in...");
		this.writer.reset();
		this.writer.startTag("iq");
		this.writer.attribute("type", "set");
		this.writer.attribute("id", "auth");
		this.writer.startTag("query");
		this.writer.attribute("xmlns", "jabber:iq:auth");
		this.writer.startTag("username");
		this.writer.text(this.username);
		this.writer.endTag();
		this.writer.startTag("password");
		this.writer.text(this.password);
		this.writer.endTag();
		this.writer.startTag("resource");
		this.writer.text(this.resource);
		this.writer.endTag();
		this.writer.endTag();
		this.writer.endTag();
		sendXml(this.writer.toXml());
		for (int i = 0; i < this.listeners.size(); i++) {
			((ChatCallbacks) this.listeners.elementAt(i)).onConnected();
		}
	}

	public final void onDisconnected() {
		System.out.println("Disconnected");
		for (int i = 0; i < this.listeners.size(); i++) {
			((ChatCallbacks) this.listeners.elementAt(i)).onDisconnected();
		}
	}

	/**
	 * Forwards the text unchanged to each listener's onError.
	 */
	public final void notifyError(String message) {
		for (int i = 0; i < this.listeners.size(); i++) {
			((ChatCallbacks) this.listeners.elementAt(i)).onError(message);
		}
	}

	/**
	 * Reports false before any connect; otherwise it is whatever the connection's hasChanges
	 * returns.
	 */
	public final boolean isConnected() {
		if (this.connection == null) {
			return false;
		}
		return this.connection.hasChanges();
	}

	public final boolean isOpen() {
		if (this.connection != null) {
			return this.connection.handleBack();
		}
		return false;
	}

	/**
	 * contains compares with equals, so adding the same listener twice keeps one entry.
	 */
	public final void addListener(ChatCallbacks listener) {
		if (!this.listeners.contains(listener)) {
			this.listeners.addElement(listener);
		}
	}

	public final int getReadCount() {
		return this.readCount;
	}

	public final int getWriteCount() {
		return this.writeCount;
	}

	public final int getStatus() {
		return this.status;
	}

	/**
	 * The text is kept so setVCardPhoto can repeat it. Listeners see the change with a null JID
	 * and priority 0 before the presence stanza goes out.
	 */
	public final void setStatus(int status, String text) {
		this.status = status;
		this.statusText = text;
		for (int i = 0; i < this.listeners.size(); i++) {
			((ChatCallbacks) this.listeners.elementAt(i)).updatePresence(null, status, 0, text);
		}
		setPresence(null, status, text);
	}

	public final void setChatPriority(int priority) {
		this.chatPriority = priority;
	}

	public final void setAwayPriority(int priority) {
		this.awayPriority = priority;
	}

	// status codes: 0 online, 1 chat, 2 away, 3 dnd, 4 xa, 5 unavailable
	public final void setPresence(String to, int status, String text) {
		// Codes 1 to 4 fall back to the show word as status text, so setPresence(null, 2, null)
		// sends show "away", status "away" and awayPriority. Code 0 sends neither show nor status,
		// and codes outside 0 to 5 send nothing.
		if (status == 0) {
			sendPresence(to, null, null, null, this.chatPriority);
			return;
		}
		if (status == 1) {
			sendPresence(to, null, "chat", text == null ? "chat" : text, this.chatPriority);
			return;
		}
		if (status == 2) {
			sendPresence(to, null, "away", text == null ? "away" : text, this.awayPriority);
			return;
		}
		if (status == 3) {
			sendPresence(to, null, "dnd", text == null ? "dnd" : text, this.awayPriority);
			return;
		}
		if (status == 4) {
			sendPresence(to, null, "xa", text == null ? "xa" : text, this.awayPriority);
			return;
		}
		if (status == 5) {
			// Unavailable carries a type but no show or status.
			sendPresence(to, "unavailable", null, null, this.awayPriority);
		}
	}

	/**
	 * Adds to the write total and tells every listener, even when count is 0.
	 */
	public final void addWritten(int count) {
		this.writeCount += count;
		for (int i = 0; i < this.listeners.size(); i++) {
			((ChatCallbacks) this.listeners.elementAt(i)).onCountersChanged();
		}
	}

	public final void addRead(int count) {
		addReadCount(count);
	}

	private void addReadCount(int count) {
		this.readCount += count;
		for (int i = 0; i < this.listeners.size(); i++) {
			((ChatCallbacks) this.listeners.elementAt(i)).onCountersChanged();
		}
	}

	/**
	 * A null or empty body sends nothing; every message goes out with type "chat".
	 */
	public final void sendMessage(String to, String body) {
		if ((body != null) && (body.length() != 0)) {
			this.writer.reset();
			this.writer.startTag("message");
			this.writer.attribute("to", to);
			this.writer.attribute("type", "chat");
			this.writer.startTag("body");
			this.writer.text(body);
			this.writer.endTag();
			this.writer.endTag();
			sendXml(this.writer.toXml());
		}
	}

	public final void requestSubscription(String jid) {
		this.writer.reset();
		this.writer.startTag("presence");
		this.writer.attribute("type", "subscribe");
		this.writer.attribute("to", jid);
		this.writer.endTag();
		sendXml(this.writer.toXml());
	}

	/**
	 * Submits username and password as a jabber:x:data form. The id is "register-" plus a random
	 * hex value, so it differs from the exact "register" id that startElement, onData and
	 * endElement match.
	 */
	public final void register(String jid, String username, String password) {
		this.writer.reset();
		this.writer.startTag("iq");
		this.writer.attribute("type", "set");
		this.writer.attribute("to", jid);
		this.writer.attribute("id", "register-" + newId());
		this.writer.startTag("query");
		this.writer.attribute("xmlns", "jabber:iq:register");
		this.writer.startTag("x");
		this.writer.attribute("xmlns", "jabber:x:data");
		this.writer.attribute("type", "submit");
		this.writer.startTag("field");
		this.writer.attribute("type", "text-single");
		this.writer.attribute("var", "username");
		this.writer.startTag("value");
		this.writer.text(username);
		this.writer.endTag();
		this.writer.endTag();
		this.writer.startTag("field");
		this.writer.attribute("type", "text-single");
		this.writer.attribute("var", "password");
		this.writer.startTag("value");
		this.writer.text(password);
		this.writer.endTag();
		this.writer.endTag();
		this.writer.endTag();
		this.writer.endTag();
		this.writer.endTag();
		sendXml(this.writer.toXml());
	}

	/**
	 * Asks the given service to remove this account's registration with an empty remove element.
	 */
	public final void unregister(String jid) {
		this.writer.reset();
		this.writer.startTag("iq");
		this.writer.attribute("type", "set");
		this.writer.attribute("to", jid);
		this.writer.attribute("id", "register-" + newId());
		this.writer.startTag("query");
		this.writer.attribute("xmlns", "jabber:iq:register");
		this.writer.startTag("remove");
		this.writer.endTag();
		this.writer.endTag();
		this.writer.endTag();
		sendXml(this.writer.toXml());
	}

	/**
	 * Each null part and a priority of 0 are left out, so a call with only a type yields a bare
	 * typed presence.
	 */
	private void sendPresence(String to, String type, String show, String status,
			int priority) {
		this.writer.reset();
		this.writer.startTag("presence");
		if (type != null) {
			this.writer.attribute("type", type);
		}
		if (to != null) {
			this.writer.attribute("to", to);
		}
		if (show != null) {
			this.writer.startTag("show");
			this.writer.text(show);
			this.writer.endTag();
		}
		if (status != null) {
			this.writer.startTag("status");
			this.writer.text(status);
			this.writer.endTag();
		}
		if (priority != 0) {
			this.writer.startTag("priority");
			this.writer.text(Integer.toString(priority));
			this.writer.endTag();
		}
		this.writer.endTag();
		sendXml(this.writer.toXml());
	}

	/**
	 * Passes priority 0, so these replies never carry a priority element.
	 */
	public final void sendSubscriptionReply(String jid, boolean accept) {
		if (accept) {
			sendPresence(jid, "subscribed", null, null, 0);
		} else {
			sendPresence(jid, "unsubscribed", null, null, 0);
		}
	}

	/**
	 * Sends the roster set first, then the subscribe presence, in that order.
	 */
	public final void addRosterItem(String jid, String name, Vector groups) {
		sendRosterItem(jid, name, groups, null);
		requestSubscription(jid);
	}

	/**
	 * Each element of groups is cast to String and becomes one group element. A null subscription
	 * or name leaves that attribute out.
	 */
	public final void sendRosterItem(String jid, String name, Vector groups,
			String subscription) {
		this.writer.reset();
		this.writer.startTag("iq");
		this.writer.attribute("type", "set");
		this.writer.attribute("id", "set-" + newId());
		this.writer.startTag("query");
		this.writer.attribute("xmlns", "jabber:iq:roster");
		this.writer.startTag("item");
		this.writer.attribute("jid", jid);
		if (name != null) {
			this.writer.attribute("name", name);
		}
		if (subscription != null) {
			this.writer.attribute("subscription", subscription);
		}
		if (groups != null) {
			for (int i = 0; i < groups.size(); i++) {
				this.writer.startTag("group");
				this.writer.text((String) groups.elementAt(i));
				this.writer.endTag();
			}
		}
		this.writer.endTag();
		this.writer.endTag();
		this.writer.endTag();
		sendXml(this.writer.toXml());
	}

	/**
	 * Uses the fixed id "register", which is what lets the reply fill transportJid,
	 * transportUsername and transportPassword.
	 */
	public final void requestRegistration(String jid) {
		try {
			this.writer.reset();
			this.writer.startTag("iq");
			this.writer.attribute("type", "get");
			this.writer.attribute("to", jid);
			this.writer.attribute("id", "register");
			this.writer.startTag("query");
			this.writer.attribute("xmlns", "jabber:iq:register");
			this.writer.endTag();
			this.writer.endTag();
			sendXml(this.writer.toXml());
		} catch (Exception e) {
			System.out.println(e.getClass());
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * The "vcard-" id prefix makes startElement and endElement treat the reply as a vCard result.
	 */
	public final void requestVCard(String jid) {
		try {
			this.writer.reset();
			this.writer.startTag("iq");
			this.writer.attribute("type", "get");
			this.writer.attribute("to", jid);
			this.writer.attribute("from", this.fullJid);
			this.writer.attribute("id", "vcard-" + newId());
			this.writer.startTag("vCard");
			this.writer.attribute("xmlns", "vcard-temp");
			this.writer.endTag();
			this.writer.endTag();
			sendXml(this.writer.toXml());
		} catch (Exception e) {
			System.out.println(e.getClass());
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Publishes the photo as a Base64 BINVAL. A null photo sends an empty BINVAL and returns
	 * before any presence. Otherwise a presence follows that repeats the current show, status and
	 * priority and adds the photo's SHA-1 as hex.
	 */
	public final void setVCardPhoto(byte[] photo) {
		try {
			this.writer.reset();
			this.writer.startTag("iq");
			this.writer.attribute("type", "set");
			this.writer.attribute("id", "vcard-" + newId());
			this.writer.startTag("vCard");
			this.writer.attribute("xmlns", "vcard-temp");
			this.writer.startTag("PHOTO");
			this.writer.startTag("BINVAL");
			if (photo != null) {
				byte[] encoded = Base64Util.encode(photo);
				System.out.println("PHOTO data " + new String(encoded));
				if (encoded != null) {
					this.writer.text(new String(encoded));
				}
			}
			this.writer.endTag();
			this.writer.endTag();
			this.writer.endTag();
			this.writer.endTag();
			sendXml(this.writer.toXml());
			if (photo == null) {
				return;
			}
			SHA1Digest digest = new SHA1Digest();
			digest.update(photo, 0, photo.length);
			// SHA-1 yields 20 bytes, which Hex.encode turns into 40 characters.
			byte[] hash = new byte[20];
			digest.doFinal(hash, 0);
			String photoHash = new String(Hex.encode(hash));
			this.writer.reset();
			this.writer.startTag("presence");
			// the own presence goes out with the show, status and priority that setStatus last sent
			if ((this.status >= 1) && (this.status <= 4)) {
				// Indexing by status - 1 maps 1 to "chat", 2 to "away", 3 to "dnd" and 4 to "xa",
				// the same words setPresence uses; codes 0 and 5 get no show or status.
				String show = new String[] { "chat", "away", "dnd", "xa" }[this.status - 1];
				this.writer.startTag("show");
				this.writer.text(show);
				this.writer.endTag();
				this.writer.startTag("status");
				this.writer.text(this.statusText == null ? show : this.statusText);
				this.writer.endTag();
			}
			// Codes 0 and 1 take chatPriority, all others awayPriority, matching setPresence.
			int priority = this.status <= 1 ? this.chatPriority : this.awayPriority;
			if (priority != 0) {
				this.writer.startTag("priority");
				this.writer.text(Integer.toString(priority));
				this.writer.endTag();
			}
			this.writer.startTag("x");
			this.writer.attribute("xmlns", "vcard-temp:x:update");
			this.writer.startTag("photo");
			this.writer.text(photoHash);
			this.writer.endTag();
			this.writer.startTag("hash");
			this.writer.text(photoHash);
			this.writer.endTag();
			this.writer.endTag();
			this.writer.endTag();
			sendXml(this.writer.toXml());
		} catch (Exception e) {
			System.out.println(e.getClass());
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Reacts to an element's start by its path suffix. Any exception here, for example from a
	 * missing attribute, is printed and the element is skipped.
	 */
	public final void startElement(String path, String name, Hashtable attributes) {
		try {
			// lastId is replaced for every iq, so children of a later iq never see an earlier id.
			if (path.endsWith("/iq")) {
				String type = (String) attributes.get("type");
				this.lastId = ((String) attributes.get("id"));
				if (this.lastId == null) {
					this.lastId = "";
				}
				// A successful login requests the roster with id "roster", then sets status 0 and
				// announces presence with chatPriority. Listeners are not told of this status
				// change.
				if ((type.equals("result")) && (this.lastId.equals("auth"))) {
					this.writer.reset();
					this.writer.startTag("iq");
					this.writer.attribute("id", "roster");
					this.writer.attribute("type", "get");
					this.writer.startTag("query");
					this.writer.attribute("xmlns", "jabber:iq:roster");
					this.writer.endTag();
					this.writer.endTag();
					sendXml(this.writer.toXml());
					this.status = 0;
					sendPresence(null, null, null, null, this.chatPriority);
				}
				// Starts a fresh registration record; username and password stay null unless
				// onData finds them.
				if ((type.equals("result")) && (this.lastId.equals("register"))) {
					this.transportJid = ((String) attributes.get("from"));
					this.transportUsername = null;
					this.transportPassword = null;
				}
				if ((type.equals("result")) && (this.lastId.startsWith("vcard"))) {
					// a result without "from" comes from the user's own account
					this.vcardJid = attributes.get("from") != null ? (String) attributes.get("from") : stripResource(this.fullJid);
					// The photo from a previous vCard is dropped so a result without BINVAL
					// reports null.
					this.photoData = null;
					this.vcardCache.clear();
					System.out.println("VCARD for " + this.vcardJid);
				}
				if (type.equals("error")) {
					// A login error closes the connection with onHide and reports the credential
					// message; any other iq error only reports a generic failure.
					if (this.lastId.equals("auth")) {
						this.connection.onHide();
						for (int i = 0; i < this.listeners.size(); i++) {
							((ChatCallbacks) this.listeners.elementAt(i)).onError(Localizer.intern(
									"Authentication failed. The username/password combination is wrong or the specified username does not exist."));
						}
					} else {
						for (int j = 0; j < this.listeners.size(); j++) {
							((ChatCallbacks) this.listeners.elementAt(j)).onError(Localizer.intern("Connection failed."));
						}
					}
				}
			}
			if (path.endsWith("/iq/query")) {
				this.lastNamespace = ((String) attributes.get("xmlns"));
				if (this.lastNamespace == null) {
					this.lastNamespace = "";
				}
			}
			if (path.endsWith("/iq/query/item")) {
				String jid = (String) attributes.get("jid");
				this.rosterName = ((String) attributes.get("name"));
				this.rosterSubscription = ((String) attributes.get("subscription"));
				this.rosterJid = (jid.indexOf('/') == -1 ? jid : jid.substring(0, jid.indexOf('/')));
				// A new Vector per item is needed because ProfileData keeps this reference, and
				// buffered items would otherwise share one group list.
				this.rosterGroups = new Vector();
			}
			// Clears show, status and priority so values from an earlier presence do not carry
			// over.
			if (path.endsWith("/presence")) {
				this.presenceFrom = ((String) attributes.get("from"));
				this.presenceType = ((String) attributes.get("type"));
				this.presenceShow = null;
				this.presenceStatus = null;
				this.presencePriority = 0;
			}
			if (path.endsWith("/message")) {
				this.messageFrom = ((String) attributes.get("from"));
				this.messageBody = null;
				this.messageType = ((String) attributes.get("type"));
				// Missing message type becomes "", so listeners never get null for it.
				if (this.messageType == null) {
					this.messageType = "";
				}
			}
		} catch (Exception e) {
			System.out.println(e.getClass());
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Stores element text for endElement by path suffix; the registration fields are taken only
	 * while lastId is exactly "register".
	 */
	public final void onData(String path, String text) {
		if (path.endsWith("/message/body")) {
			this.messageBody = text;
		}
		if (path.endsWith("/message/subject")) {
		}
		if (path.endsWith("/presence/status")) {
			this.presenceStatus = text;
		}
		if (path.endsWith("/presence/show")) {
			this.presenceShow = text;
		}
		if (path.endsWith("/presence/priority")) {
			// A non-numeric priority throws NumberFormatException, which is not caught here.
			this.presencePriority = Integer.parseInt(text);
		}
		if (path.endsWith("/presence/x/hash")) {
			this.photoHash = text;
		}
		if (path.endsWith("/presence/x/photo")) {
			this.photoId = text;
		}
		if (path.endsWith("/iq/query/item/group")) {
			this.rosterGroups.addElement(text);
		}
		if ((path.endsWith("/iq/query/instructions")) && (this.lastId.equals("register"))) {
		}
		if ((path.endsWith("/iq/query/username")) && (this.lastId.equals("register"))) {
			this.transportUsername = text;
		}
		if ((path.endsWith("/iq/query/password")) && (this.lastId.equals("register"))) {
			this.transportPassword = text;
		}
		if (path.startsWith("stream:stream/iq/vCard")) {
		}
		if ((path.endsWith("/iq/vcard/photo/binval")) && (text != null)) {
			try {
				// On a decode failure the message is printed and photoData keeps its previous
				// value, which is null after a vCard result began.
				this.photoData = Base64Util.decode(text);
				return;
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
	}

	/**
	 * Acts on the closing tag by path suffix, using the fields that startElement and onData
	 * filled.
	 */
	public final void endElement(String path, String name) {
		if (path.endsWith("/iq") && this.lastId.startsWith("vcard")) {
			String hash = null;
			byte[] encoded;
			// The third onAvatarLoaded argument is the photo bytes re-encoded as Base64, or null
			// when there is no photo.
			if ((this.photoData != null) && ((encoded = Base64Util.encode(this.photoData)) != null)) {
				hash = new String(encoded);
			}
			for (int i = 0; i < this.listeners.size(); i++) {
				((ChatCallbacks) this.listeners.elementAt(i)).onAvatarLoaded(this.vcardJid, this.photoData, hash);
			}
		}
		// The password is masked as "***" in the log and never printed.
		if ((path.endsWith("/iq/query")) && (this.lastId.equals("register"))) {
			for (int j = 0; j < this.listeners.size(); j++) {
				((ChatCallbacks) this.listeners.elementAt(j)).onRegistrationInfo(this.transportJid,
						this.transportUsername, this.transportPassword);
			}
			System.out
					.println("Transport information for " + this.transportJid + " - Username: "
							+ (this.transportUsername == null ? "n/a" : this.transportUsername) + " Password: "
							+ (this.transportPassword == null ? "n/a" : "***"));
		}
		int i;
		int k;
		// Subscription "remove" removes the contact. Otherwise the item becomes a ProfileData with
		// index 4 for "from", 6 for "to", 8 for "both" and 0 for anything else, with the bare JID
		// as name and the display name, or "", as url.
		if (path.endsWith("/iq/query/item")) {
			if ((this.rosterSubscription != null) && (this.rosterSubscription.equals("remove"))) {
				for (i = 0; i < this.listeners.size(); i++) {
					((ChatCallbacks) this.listeners.elementAt(i)).removeContact(this.rosterJid);
				}
			} else {
				k = 0;
				ProfileData profile;
				if (this.rosterSubscription != null) {
					if (this.rosterSubscription.equalsIgnoreCase("from")) {
						k = 4;
					} else if (this.rosterSubscription.equalsIgnoreCase("to")) {
						k = 6;
					} else if (this.rosterSubscription.equalsIgnoreCase("both")) {
						k = 8;
					}
				}
				(profile = new ProfileData(this)).name = this.rosterJid;
				profile.url = (this.rosterName != null ? this.rosterName : "");
				profile.entries = this.rosterGroups;
				profile.index = k;
				this.pendingRosterItems.addElement(profile);
				// Items are sent in batches: five items wait, and the sixth makes the size 6,
				// which sends all six and empties the buffer.
				if (this.pendingRosterItems.size() > 5) {
					flushRosterItems();
				}
			}
		}
		// At the end of a roster query any remaining items are sent before onRosterLoaded, so
		// listeners have all contacts when it fires.
		if ((path.endsWith("/iq/query")) && (this.lastNamespace.endsWith("jabber:iq:roster"))) {
			flushRosterItems();
			for (k = 0; k < this.listeners.size(); k++) {
				((ChatCallbacks) this.listeners.elementAt(k)).onRosterLoaded();
			}
		}
		// The message is delivered when body closes, not when the message element closes; a
		// message without a body is only logged.
		if (path.endsWith("/message/body")) {
			if (this.messageBody != null) {
				for (k = 0; k < this.listeners.size(); k++) {
					((ChatCallbacks) this.listeners.elementAt(k)).onMessage(this.messageFrom, this.messageType,
							this.messageBody);
				}
			} else {
				System.out.println("Message without body received (is this a composing event?)");
			}
		}
		if (path.endsWith("/presence")) {
			if ((this.presenceType != null) && (this.presenceType.equals("subscribe"))) {
				for (k = 0; k < this.listeners.size(); k++) {
					((ChatCallbacks) this.listeners.elementAt(k)).onSubscriptionRequest(this.presenceFrom);
				}
			} else {
				// show maps to 0 when absent, 1 chat, 2 away, 3 dnd, 4 xa, and 0 for unknown
				// words.
				k = 0;
				if (this.presenceShow == null) {
					k = 0;
				} else if (this.presenceShow.equals("chat")) {
					k = 1;
				} else if (this.presenceShow.equals("dnd")) {
					k = 3;
				} else if (this.presenceShow.equals("away")) {
					k = 2;
				} else if (this.presenceShow.equals("xa")) {
					k = 4;
				}
				// These types override show, so an unavailable presence with show "away" is
				// reported as 5.
				if ((this.presenceType != null) && ((this.presenceType.equals("unavailable"))
						|| (this.presenceType.equals("unsubscribed")) || (this.presenceType.equals("unsubscribe"))
						|| (this.presenceType.equals("error")))) {
					k = 5;
				}
				for (i = 0; i < this.listeners.size(); i++) {
					((ChatCallbacks) this.listeners.elementAt(i)).updatePresence(this.presenceFrom, k, this.presencePriority,
							this.presenceStatus != null ? this.presenceStatus : "");
				}
			}
			if ((this.photoHash != null) || (this.photoId != null)) {
				for (k = 0; k < this.listeners.size(); k++) {
					this.listeners.elementAt(k);
				}
			}
		}
	}

	/**
	 * Sends each pending item to every listener in buffer order, then clears the buffer with
	 * setSize(0).
	 */
	private void flushRosterItems() {
		for (int i = 0; i < this.pendingRosterItems.size(); i++) {
			ProfileData profile = (ProfileData) this.pendingRosterItems.elementAt(i);
			for (int j = 0; j < this.listeners.size(); j++) {
				((ChatCallbacks) this.listeners.elementAt(j)).updateContact(profile.name, profile.url,
						profile.entries, profile.index);
			}
		}
		this.pendingRosterItems.setSize(0);
	}

	/**
	 * Requires connect to have set a connection.
	 */
	private void sendXml(String xml) {
		this.connection.onCommand(xml);
	}

	/**
	 * Counts toward the read total exactly as addRead does.
	 */
	public final void onStatus(int count) {
		addReadCount(count);
	}

	/**
	 * Ids are random and never checked for repeats; a negative int gives eight hex digits, for
	 * example -1 gives "ffffffff".
	 */
	private String newId() {
		return Integer.toHexString(this.random.nextInt());
	}

	/**
	 * Cuts at the first "/", so "a@b/c" becomes "a@b"; null and slash-free JIDs come back
	 * unchanged.
	 */
	public static String stripResource(String jid) {
		if ((jid != null) && (jid.indexOf("/") != -1)) {
			jid = jid.substring(0, jid.indexOf("/"));
		}
		return jid;
	}

	/**
	 * A null or empty resource returns the JID without a trailing "/".
	 */
	public static String joinJid(String jid, String resource) {
		if ((resource == null) || (resource.equals(""))) {
			return jid;
		}
		return jid + "/" + resource;
	}

	/**
	 * Returns everything after the first "/", so "a@b/c/d" gives "c/d"; null when there is no
	 * slash.
	 */
	public static String resourceOf(String jid) {
		if ((jid != null) && (jid.indexOf("/") != -1)) {
			return jid.substring(1 + jid.indexOf("/"));
		}
		return null;
	}
}
