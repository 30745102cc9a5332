import com.zalvira.util.crypto.digests.SHA1Digest;
import com.zalvira.util.encoders.Hex;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public final class ChatIds implements ErrorHandler {
	private Vector listeners;
	private int status;
	private int readCount;
	private int writeCount;
	private String host;
	private String fullJid;
	private String username;
	private String password;
	private String resource;
	private String domain;
	private int port;
	private int chatPriority;
	private int awayPriority;
	private ConnectionBase connection;
	private XmlWriter writer;
	private String lastId;
	private String lastNamespace;
	private String messageFrom;
	private String messageBody;
	private String messageType;
	private String presenceFrom;
	private String presenceType;
	private String presenceStatus;
	private String presenceShow;
	private int presencePriority;
	private String photoHash;
	private String photoId;
	private String rosterName;
	private String rosterJid;
	private String rosterSubscription;
	private Vector rosterGroups;
	private Vector pendingRosterItems;
	private String transportJid;
	private String transportUsername;
	private String transportPassword;
	private String vcardJid;
	private Hashtable vcardCache;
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

	public final boolean connect(String paramString1, String paramString2, String paramString3, int paramInt1,
			String paramString4, int paramInt2) {
		disconnect();
		if (paramString1.indexOf("@") != -1) {
			this.port = paramInt1;
			this.username = paramString1.substring(0, paramString1.indexOf("@"));
			this.domain = paramString1.substring(1 + paramString1.indexOf("@"));
			this.password = paramString2;
			this.resource = paramString4;
			this.fullJid = paramString1;
			if (paramString3.length() == 0) {
				this.host = this.domain;
			} else {
				this.host = paramString3;
			}
			if ((this.domain.equals("gmail.com")) || (this.domain.equals("googlemail.com"))) {
				this.host = "talk.google.com";
				this.port = 5223;
				paramInt2 = 1;
			}
			if (this.domain.equals("jabber.instango.com")) {
				if ((paramInt2 == 1) && (paramInt1 == 5222)) {
					this.port = 5223;
				} else if ((paramInt2 == 2) && (paramInt1 == 5222)) {
					this.port = 8080;
				}
			}
			if (paramInt2 == 2) {
				this.connection = new BoshConnection(this.host, this.port, this, this);
			} else if (paramInt2 == 1) {
				this.connection = new XmppConnection(this.host, this.port, true, this, this);
			} else {
				this.connection = new XmppConnection(this.host, this.port, false, this, this);
			}
			this.connection.onShow();
			return true;
		}
		return false;
	}

	public final void disconnect() {
		if (this.connection != null) {
			this.connection.onHide();
		}
	}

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

	public final void notifyError(String paramString) {
		for (int i = 0; i < this.listeners.size(); i++) {
			((ChatCallbacks) this.listeners.elementAt(i)).onError(paramString);
		}
	}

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

	public final void addListener(ChatCallbacks paramChatCallbacks) {
		if (!this.listeners.contains(paramChatCallbacks)) {
			this.listeners.addElement(paramChatCallbacks);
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

	public final void setStatus(int paramInt, String paramString) {
		this.status = paramInt;
		this.statusText = paramString;
		for (int i = 0; i < this.listeners.size(); i++) {
			((ChatCallbacks) this.listeners.elementAt(i)).updatePresence(null, paramInt, 0, paramString);
		}
		setPresence(null, paramInt, paramString);
	}

	public final void setChatPriority(int paramInt) {
		this.chatPriority = paramInt;
	}

	public final void setAwayPriority(int paramInt) {
		this.awayPriority = paramInt;
	}

	// status codes: 0 online, 1 chat, 2 away, 3 dnd, 4 xa, 5 unavailable
	public final void setPresence(String paramString1, int paramInt, String paramString2) {
		if (paramInt == 0) {
			sendPresence(paramString1, null, null, null, this.chatPriority);
			return;
		}
		if (paramInt == 1) {
			sendPresence(paramString1, null, "chat", paramString2 == null ? "chat" : paramString2, this.chatPriority);
			return;
		}
		if (paramInt == 2) {
			sendPresence(paramString1, null, "away", paramString2 == null ? "away" : paramString2, this.awayPriority);
			return;
		}
		if (paramInt == 3) {
			sendPresence(paramString1, null, "dnd", paramString2 == null ? "dnd" : paramString2, this.awayPriority);
			return;
		}
		if (paramInt == 4) {
			sendPresence(paramString1, null, "xa", paramString2 == null ? "xa" : paramString2, this.awayPriority);
			return;
		}
		if (paramInt == 5) {
			sendPresence(paramString1, "unavailable", null, null, this.awayPriority);
		}
	}

	public final void addWritten(int paramInt) {
		this.writeCount += paramInt;
		for (int i = 0; i < this.listeners.size(); i++) {
			((ChatCallbacks) this.listeners.elementAt(i)).onCountersChanged();
		}
	}

	public final void addRead(int paramInt) {
		addReadCount(paramInt);
	}

	private void addReadCount(int paramInt) {
		this.readCount += paramInt;
		for (int i = 0; i < this.listeners.size(); i++) {
			((ChatCallbacks) this.listeners.elementAt(i)).onCountersChanged();
		}
	}

	public final void sendMessage(String paramString1, String paramString2) {
		if ((paramString2 != null) && (paramString2.length() != 0)) {
			this.writer.reset();
			this.writer.startTag("message");
			this.writer.attribute("to", paramString1);
			this.writer.attribute("type", "chat");
			this.writer.startTag("body");
			this.writer.text(paramString2);
			this.writer.endTag();
			this.writer.endTag();
			sendXml(this.writer.toXml());
		}
	}

	public final void requestSubscription(String paramString) {
		this.writer.reset();
		this.writer.startTag("presence");
		this.writer.attribute("type", "subscribe");
		this.writer.attribute("to", paramString);
		this.writer.endTag();
		sendXml(this.writer.toXml());
	}

	public final void register(String paramString1, String paramString2, String paramString3) {
		this.writer.reset();
		this.writer.startTag("iq");
		this.writer.attribute("type", "set");
		this.writer.attribute("to", paramString1);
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
		this.writer.text(paramString2);
		this.writer.endTag();
		this.writer.endTag();
		this.writer.startTag("field");
		this.writer.attribute("type", "text-single");
		this.writer.attribute("var", "password");
		this.writer.startTag("value");
		this.writer.text(paramString3);
		this.writer.endTag();
		this.writer.endTag();
		this.writer.endTag();
		this.writer.endTag();
		this.writer.endTag();
		sendXml(this.writer.toXml());
	}

	public final void unregister(String paramString) {
		this.writer.reset();
		this.writer.startTag("iq");
		this.writer.attribute("type", "set");
		this.writer.attribute("to", paramString);
		this.writer.attribute("id", "register-" + newId());
		this.writer.startTag("query");
		this.writer.attribute("xmlns", "jabber:iq:register");
		this.writer.startTag("remove");
		this.writer.endTag();
		this.writer.endTag();
		this.writer.endTag();
		sendXml(this.writer.toXml());
	}

	private void sendPresence(String paramString1, String paramString2, String paramString3, String paramString4,
			int paramInt) {
		this.writer.reset();
		this.writer.startTag("presence");
		if (paramString2 != null) {
			this.writer.attribute("type", paramString2);
		}
		if (paramString1 != null) {
			this.writer.attribute("to", paramString1);
		}
		if (paramString3 != null) {
			this.writer.startTag("show");
			this.writer.text(paramString3);
			this.writer.endTag();
		}
		if (paramString4 != null) {
			this.writer.startTag("status");
			this.writer.text(paramString4);
			this.writer.endTag();
		}
		if (paramInt != 0) {
			this.writer.startTag("priority");
			this.writer.text(Integer.toString(paramInt));
			this.writer.endTag();
		}
		this.writer.endTag();
		sendXml(this.writer.toXml());
	}

	public final void sendSubscriptionReply(String paramString, boolean paramBoolean) {
		if (paramBoolean) {
			sendPresence(paramString, "subscribed", null, null, 0);
		} else {
			sendPresence(paramString, "unsubscribed", null, null, 0);
		}
	}

	public final void addRosterItem(String paramString1, String paramString2, Vector paramVector) {
		sendRosterItem(paramString1, paramString2, paramVector, null);
		requestSubscription(paramString1);
	}

	public final void sendRosterItem(String paramString1, String paramString2, Vector paramVector,
			String paramString3) {
		this.writer.reset();
		this.writer.startTag("iq");
		this.writer.attribute("type", "set");
		this.writer.attribute("id", "set-" + newId());
		this.writer.startTag("query");
		this.writer.attribute("xmlns", "jabber:iq:roster");
		this.writer.startTag("item");
		this.writer.attribute("jid", paramString1);
		if (paramString2 != null) {
			this.writer.attribute("name", paramString2);
		}
		if (paramString3 != null) {
			this.writer.attribute("subscription", paramString3);
		}
		if (paramVector != null) {
			for (int i = 0; i < paramVector.size(); i++) {
				this.writer.startTag("group");
				this.writer.text((String) paramVector.elementAt(i));
				this.writer.endTag();
			}
		}
		this.writer.endTag();
		this.writer.endTag();
		this.writer.endTag();
		sendXml(this.writer.toXml());
	}

	public final void requestRegistration(String paramString) {
		try {
			this.writer.reset();
			this.writer.startTag("iq");
			this.writer.attribute("type", "get");
			this.writer.attribute("to", paramString);
			this.writer.attribute("id", "register");
			this.writer.startTag("query");
			this.writer.attribute("xmlns", "jabber:iq:register");
			this.writer.endTag();
			this.writer.endTag();
			sendXml(this.writer.toXml());
		} catch (Exception localException) {
			System.out.println(localException.getClass());
			System.out.println(localException.getMessage());
			localException.printStackTrace();
		}
	}

	public final void requestVCard(String paramString) {
		try {
			this.writer.reset();
			this.writer.startTag("iq");
			this.writer.attribute("type", "get");
			this.writer.attribute("to", paramString);
			this.writer.attribute("from", this.fullJid);
			this.writer.attribute("id", "vcard-" + newId());
			this.writer.startTag("vCard");
			this.writer.attribute("xmlns", "vcard-temp");
			this.writer.endTag();
			this.writer.endTag();
			sendXml(this.writer.toXml());
		} catch (Exception localException) {
			System.out.println(localException.getClass());
			System.out.println(localException.getMessage());
			localException.printStackTrace();
		}
	}

	public final void setVCardPhoto(byte[] paramArrayOfByte) {
		try {
			this.writer.reset();
			this.writer.startTag("iq");
			this.writer.attribute("type", "set");
			this.writer.attribute("id", "vcard-" + newId());
			this.writer.startTag("vCard");
			this.writer.attribute("xmlns", "vcard-temp");
			this.writer.startTag("PHOTO");
			this.writer.startTag("BINVAL");
			if (paramArrayOfByte != null) {
				byte[] arrayOfByte = Base64Util.encode(paramArrayOfByte);
				System.out.println("PHOTO data " + new String(arrayOfByte));
				if (arrayOfByte != null) {
					this.writer.text(new String(arrayOfByte));
				}
			}
			this.writer.endTag();
			this.writer.endTag();
			this.writer.endTag();
			this.writer.endTag();
			sendXml(this.writer.toXml());
			if (paramArrayOfByte == null) {
				return;
			}
			SHA1Digest localSha1Digest = new SHA1Digest();
			localSha1Digest.update(paramArrayOfByte, 0, paramArrayOfByte.length);
			byte[] sha1nt = new byte[20];
			localSha1Digest.doFinal(sha1nt, 0);
			String photoHash = new String(Hex.encode(sha1nt));
			this.writer.reset();
			this.writer.startTag("presence");
			// the own presence goes out with the show, status and priority that setStatus last sent
			if ((this.status >= 1) && (this.status <= 4)) {
				String show = new String[] { "chat", "away", "dnd", "xa" }[this.status - 1];
				this.writer.startTag("show");
				this.writer.text(show);
				this.writer.endTag();
				this.writer.startTag("status");
				this.writer.text(this.statusText == null ? show : this.statusText);
				this.writer.endTag();
			}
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
		} catch (Exception localException) {
			System.out.println(localException.getClass());
			System.out.println(localException.getMessage());
			localException.printStackTrace();
		}
	}

	public final void startElement(String paramString1, String paramString2, Hashtable paramHashtable) {
		try {
			if (paramString1.endsWith("/iq")) {
				String type = (String) paramHashtable.get("type");
				this.lastId = ((String) paramHashtable.get("id"));
				if (this.lastId == null) {
					this.lastId = "";
				}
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
				if ((type.equals("result")) && (this.lastId.equals("register"))) {
					this.transportJid = ((String) paramHashtable.get("from"));
					this.transportUsername = null;
					this.transportPassword = null;
				}
				if ((type.equals("result")) && (this.lastId.startsWith("vcard"))) {
					// a result without "from" comes from the user's own account
					this.vcardJid = paramHashtable.get("from") != null ? (String) paramHashtable.get("from") : stripResource(this.fullJid);
					this.photoData = null;
					this.vcardCache.clear();
					System.out.println("VCARD for " + this.vcardJid);
				}
				if (type.equals("error")) {
					if (this.lastId.equals("auth")) {
						this.connection.onHide();
						this.lastId = "";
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
			if ((paramString1.endsWith("/iq/error")) && (this.lastId.equals("auth"))) {
				String type = (String) paramHashtable.get("type");
				if (type.equals("auth")) {
					this.connection.onHide();
					for (int j = 0; j < this.listeners.size(); j++) {
						((ChatCallbacks) this.listeners.elementAt(j)).onError(Localizer.intern(
								"Authentication failed. The username/password combination is wrong or the specified username does not exist."));
					}
				} else {
					for (int k = 0; k < this.listeners.size(); k++) {
						((ChatCallbacks) this.listeners.elementAt(k)).onError(Localizer.intern("Connection failed."));
					}
				}
			}
			if (paramString1.endsWith("/iq/query")) {
				this.lastNamespace = ((String) paramHashtable.get("xmlns"));
				if (this.lastNamespace == null) {
					this.lastNamespace = "";
				}
			}
			if (paramString1.endsWith("/iq/query/item")) {
				String str2 = (String) paramHashtable.get("jid");
				this.rosterName = ((String) paramHashtable.get("name"));
				this.rosterSubscription = ((String) paramHashtable.get("subscription"));
				this.rosterJid = (str2.indexOf('/') == -1 ? str2 : str2.substring(0, str2.indexOf('/')));
				this.rosterGroups = new Vector();
			}
			if (paramString1.endsWith("/presence")) {
				this.presenceFrom = ((String) paramHashtable.get("from"));
				this.presenceType = ((String) paramHashtable.get("type"));
				this.presenceShow = null;
				this.presenceStatus = null;
				this.presencePriority = 0;
			}
			if (paramString1.endsWith("/message")) {
				this.messageFrom = ((String) paramHashtable.get("from"));
				this.messageBody = null;
				this.messageType = ((String) paramHashtable.get("type"));
				if (this.messageType == null) {
					this.messageType = "";
				}
			}
		} catch (Exception localException) {
			System.out.println(localException.getClass());
			System.out.println(localException.getMessage());
			localException.printStackTrace();
		}
	}

	public final void onData(String paramString1, String paramString2) {
		if (paramString1.endsWith("/message/body")) {
			this.messageBody = paramString2;
		}
		if (paramString1.endsWith("/message/subject")) {
		}
		if (paramString1.endsWith("/presence/status")) {
			this.presenceStatus = paramString2;
		}
		if (paramString1.endsWith("/presence/show")) {
			this.presenceShow = paramString2;
		}
		if (paramString1.endsWith("/presence/priority")) {
			this.presencePriority = Integer.parseInt(paramString2);
		}
		if (paramString1.endsWith("/presence/x/hash")) {
			this.photoHash = paramString2;
		}
		if (paramString1.endsWith("/presence/x/photo")) {
			this.photoId = paramString2;
		}
		if (paramString1.endsWith("/iq/query/item/group")) {
			this.rosterGroups.addElement(paramString2);
		}
		if ((paramString1.endsWith("/iq/query/instructions")) && (this.lastId.equals("register"))) {
		}
		if ((paramString1.endsWith("/iq/query/username")) && (this.lastId.equals("register"))) {
			this.transportUsername = paramString2;
		}
		if ((paramString1.endsWith("/iq/query/password")) && (this.lastId.equals("register"))) {
			this.transportPassword = paramString2;
		}
		if (paramString1.startsWith("stream:stream/iq/vCard")) {
		}
		if ((paramString1.endsWith("/iq/vcard/photo/binval")) && (paramString2 != null)) {
			try {
				this.photoData = Base64Util.decode(paramString2);
				return;
			} catch (Exception localException) {
				System.out.println(localException.getMessage());
			}
		}
	}

	public final void endElement(String paramString1, String paramString2) {
		if (paramString1.endsWith("/iq") && this.lastId.startsWith("vcard")) {
			String str = null;
			byte[] arrayOfByte;
			if ((this.photoData != null) && ((arrayOfByte = Base64Util.encode(this.photoData)) != null)) {
				str = new String(arrayOfByte);
			}
			for (int i = 0; i < this.listeners.size(); i++) {
				((ChatCallbacks) this.listeners.elementAt(i)).onAvatarLoaded(this.vcardJid, this.photoData, str);
			}
		}
		if ((paramString1.endsWith("/iq/query")) && (this.lastId.equals("register"))) {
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
		if (paramString1.endsWith("/iq/query/item")) {
			if ((this.rosterSubscription != null) && (this.rosterSubscription.equals("remove"))) {
				for (i = 0; i < this.listeners.size(); i++) {
					((ChatCallbacks) this.listeners.elementAt(i)).removeContact(this.rosterJid);
				}
			} else {
				k = 0;
				ProfileData localProfileData;
				if (this.rosterSubscription != null) {
					if (this.rosterSubscription.equalsIgnoreCase("from")) {
						k = 4;
					} else if (this.rosterSubscription.equalsIgnoreCase("to")) {
						k = 6;
					} else if (this.rosterSubscription.equalsIgnoreCase("both")) {
						k = 8;
					}
				}
				(localProfileData = new ProfileData(this)).name = this.rosterJid;
				localProfileData.url = (this.rosterName != null ? this.rosterName : "");
				localProfileData.entries = this.rosterGroups;
				localProfileData.index = k;
				this.pendingRosterItems.addElement(localProfileData);
				if (this.pendingRosterItems.size() > 5) {
					flushRosterItems();
				}
			}
		}
		if ((paramString1.endsWith("/iq/query")) && (this.lastNamespace.endsWith("jabber:iq:roster"))) {
			flushRosterItems();
			for (k = 0; k < this.listeners.size(); k++) {
				((ChatCallbacks) this.listeners.elementAt(k)).onRosterLoaded();
			}
		}
		if (paramString1.endsWith("/message/body")) {
			if (this.messageBody != null) {
				for (k = 0; k < this.listeners.size(); k++) {
					((ChatCallbacks) this.listeners.elementAt(k)).onMessage(this.messageFrom, this.messageType,
							this.messageBody);
				}
			} else {
				System.out.println("Message without body received (is this a composing event?)");
			}
		}
		if (paramString1.endsWith("/presence")) {
			if ((this.presenceType != null) && (this.presenceType.equals("subscribe"))) {
				for (k = 0; k < this.listeners.size(); k++) {
					((ChatCallbacks) this.listeners.elementAt(k)).onSubscriptionRequest(this.presenceFrom);
				}
			} else {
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

	private void flushRosterItems() {
		for (int i = 0; i < this.pendingRosterItems.size(); i++) {
			ProfileData localProfileData = (ProfileData) this.pendingRosterItems.elementAt(i);
			for (int j = 0; j < this.listeners.size(); j++) {
				((ChatCallbacks) this.listeners.elementAt(j)).updateContact(localProfileData.name, localProfileData.url,
						localProfileData.entries, localProfileData.index);
			}
		}
		this.pendingRosterItems.setSize(0);
	}

	private void sendXml(String paramString) {
		this.connection.onCommand(paramString);
	}

	public final void onStatus(int paramInt) {
		addReadCount(paramInt);
	}

	private String newId() {
		return Integer.toHexString(this.random.nextInt());
	}

	public static String stripResource(String paramString) {
		if ((paramString != null) && (paramString.indexOf("/") != -1)) {
			paramString = paramString.substring(0, paramString.indexOf("/"));
		}
		return paramString;
	}

	public static String joinJid(String paramString1, String paramString2) {
		if ((paramString2 == null) || (paramString2.equals(""))) {
			return paramString1;
		}
		return paramString1 + "/" + paramString2;
	}

	public static String resourceOf(String paramString) {
		if ((paramString != null) && (paramString.indexOf("/") != -1)) {
			return paramString.substring(1 + paramString.indexOf("/"));
		}
		return null;
	}
}
