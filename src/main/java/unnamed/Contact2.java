package unnamed;

import com.zalvira.Instango;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Roster entry for one address, keeping per-resource presence and a sort key that must be
 * recomputed whenever a field it reads changes.
 */
public final class Contact2
{
	/**
	 * Presence of one resource. A statusType of 5 is never stored, because setResource removes the
	 * entry instead.
	 */
	private static final class Resource
	{
		public int statusType    = 5;
		public int priority;
		public String text          = "";

		Resource(int priority, int statusType, String text)
		{
			this.statusType = statusType;
			this.priority   = priority;
			this.text       = text;
		}
	}

	public String address       = ""; // Contact's Jabber id.
	public String user          = ""; // Part of address before the @ sign.
	public String host          = ""; // Part of address after the @ sign.
	public boolean gatewayContact = false; // Whether this contact is a transport gateway.
	
	private String decodedUser   = "";  // User name seen by the user.
	public String displayText   = "";  // Text to display.
	public String nickname      = "";  // His nickname.
	public String sortKey       = "";  // String used to sort roster entries.
	private String sortOrder     = "";

	private String topResource  = ""; // Resource with the highest priority.
	public String statusText    = ""; // Status text.
	private int statusType      = 5; // Status type.

	/**
	 * Whether this contact should be visible in the contact list or not.
	 */
	public boolean visible      = true;

	/**
	 * Whether we are currently waiting for some status from him.
	 */
	private boolean pending         = false;
	private String pendingStatusText = "";
	public int pendingCount        = 0;

	public String group             = "";
	
	/** Number of unread messages from him. */
	public int unreadCount         = 0;
	
	/** The last message received or sent by this contact. */
	public String lastMessage;
	
	/** Avatar URL. */
	public String avatarUrl        = null;
	
	/** Number of media files received from this contact. */
	public int mediaCount          = 0;
	
	/** Whether this is a hidden contact. */
	public boolean isHidden        = false;

	/** Avatar icon for this contact. */
	public Icon avatar             = null;
	
	/**
	 * State of the last opened chat window with this contact.
	 */
	public HistoryEntry chatWindow   = null;
	
	/**
	 * Whether the contact is currently composing a message to us.
	 */
	public boolean isComposing      = false;
	
	/**
	 * Whether we're currently in the process of sending a message to this
	 * contact and waiting for the message to be sent.
	 */
	public boolean isWaiting        = false;

	/** Table of this contact's resources, keyed by resource name. */
	public Hashtable resources = new Hashtable();

	// Used to sort roster entries.
	public static StringComparator sortComparator = new StringComparator()
	{
		// Compares the precomputed sortKey with String.compareTo, so the order follows char values
		// of the already lower-cased keys.
		public final boolean less(Object o1, Object o2)
		{
			if (((Contact2) o1).sortKey.compareTo(((Contact2) o2).sortKey) < 0)
				return true;
			return false;
		}
		
		public final boolean lessOrEqual(Object o1, Object o2)
		{
			if (((Contact2) o1).sortKey.compareTo(((Contact2) o2).sortKey) <= 0)
				return true;
			return false;
		}
	};

	
	/**
	 * Only the first group is kept; an empty vector gives the empty group.
	 */
	public Contact2 (String address, String nickname, Vector groups)
	{
		new Vector();
		this.address = address;
		this.nickname = nickname;
		
		if (groups.size() > 0)
			group = (String) groups.elementAt(0);
		else
			group = "";

		host = address;
		// Splits at the first '@'. Without one, user stays "" and host is the whole address.
		if (address.indexOf("@") != -1)
		{
			user = address.substring(0, address.indexOf("@"));
			host = address.substring(address.indexOf("@") + 1);
			
			// Replace special characters in user name.
			decodedUser = StringReplacer.replace(user, "\\40", "@");
			// For example, user "a\40b" becomes "a@b".
			decodedUser = StringReplacer.replace(decodedUser, "%", "@");

			displayText = decodedUser;
			boolean done = false;
			
			Protocol usrv;
			if ((usrv = Instango.protocols.findByHost(host)) != null)
			{
				displayText += " (" + usrv.name + ")";
				done = true;
			}

			// Unless the host belongs to a known protocol, both fields fall back to the full
			// address, so the decoding above is not used for display.
			if (!done)
			{
				decodedUser = address;
				displayText = address;
			}
		}
		else
		{
			// Only addresses without '@' are checked against gateways.
			if (Instango.protocols.findGateway(address) != null)
				gatewayContact = true;
		}
		
		// Calculate sort key for this contact.
		updateSortKey();
	}

	public final void logIncomingMedia(String content)
	{
		if (PictureUploader.isPictureUrl(content))
			StringPool.intern("Has sent a picture.");
		else if (FileUploader.isFileMessage(content))
			StringPool.intern("Has sent a file.");
		else if (PttMessagePlayer.isPttMessage(content))
			StringPool.intern("Has sent a voice message.");
	}

	public final void setLastMessage(String time)
	{
		if (PictureUploader.isPictureUrl(time))
			lastMessage = StringPool.intern("Has sent a picture.");
		else if (FileUploader.isFileMessage(time))
			lastMessage = StringPool.intern("Has sent a file.");
		else if (PttMessagePlayer.isPttMessage(time))
			lastMessage = StringPool.intern("Has sent a voice message.");
		else
			lastMessage = time;

		System.currentTimeMillis();
	}

	public final int getStatus()
	{
		if (pending)
			return 3;
		return pendingCount;
	}


	/**
	 * Sets the waiting flag to true.
	 */
	public final void setWaiting()
	{
		isWaiting = true;
	}
	
	
	public final void setTyping()
	{
		isComposing = true;
	}


	/**
	 * Sets the waiting flag to false.
	 */
	public final void clearWaiting()
	{
		isWaiting = false;
	}


	/**
	 * Updates the nickname and groups of this contact.
	 */
	public final void update(String nickname, Vector groups)
	{
		this.nickname = nickname;

		if (groups.size() > 0)
			group = (String) groups.elementAt(0);
		else
			group = "";
		
		// Update sort key base on nick name.
		updateSortKey();
	}

	/**
	 * Set the specified resource's state of presence.
	 */
	public final void setResource(String resource, int type, int priority, String status)
	{
		if (resource == null)
			resource = "";

		if (type == 5)
			resources.remove(resource);
		else
		{
			Resource res;
			if ((res = (Resource) resources.get(resource)) == null)
			{
				res = new Resource(priority, type, status);
				resources.put(resource, res);
			}
			else
			{
				res.statusType = type;
				res.priority   = priority;
				res.text       = status;
			}
		}

		// findTopResource must run first, because both updates below read topResource; the sort
		// key reads the status type.
		findTopResource();
		updateStatusType();
		updateStatusText();
		updateSortKey();
	}


	/**
	 * Check whether the contact is offline or online.
	 * 
	 * @return True if we are not waiting for his status and he has
	 * no resources.
	 */
	public final boolean isOffline()
	{
		// A pending contact is never offline, even with no resources.
		if (!pending && (resources.isEmpty()))
			return true;
		return false;
	}


	/**
	 * Returns the name to be displayed to the user: the nick name if set,
	 * otherwise the decoded user name.
	 * 
	 * @return String representing this contact's name to be displayed.
	 */
	public final String getDisplayName()
	{
		// With no nickname and an address without '@', this is "".
		return (nickname.length() > 0)? nickname : decodedUser;
	}


	/**
	 * Returns the status type for this contact (that of the resource with
	 * the highest priority). 0 is returned while we are waiting for status
	 * from him.
	 * 
	 * @return Status type for this contact.
	 */
	public final int getStatusType()
	{
		// Pending reads as status 0, which the sort key ranks first and the gateway text shows as
		// "Available".
		if (pending)
			return 0;
		return statusType;
	}

	
	/**
	 * Picks the highest priority. Ties keep the first key the Hashtable enumerates, and priorities
	 * of -128 or lower are never picked. When the table is empty, topResource keeps its old key,
	 * which is no longer present.
	 */
	private void findTopResource()
	{
		int priority = -128;

		for (Enumeration keys = resources.keys(); keys.hasMoreElements(); )
		{
			String key;
			Resource res;

			key = (String) keys.nextElement();
			res = (Resource) resources.get(key);
			if (res.priority > priority)
			{
				priority = res.priority;
				topResource = key;
			}
		}
	}


	private void updateStatusType()
	{
		String theTopResource = topResource;
		Resource res;
		// A missing top resource, including after the last one is removed, reads as status 5.
		if ((res = (Resource) resources.get(theTopResource)) != null)
		{
			statusType = res.statusType;
			return;
		}
		statusType = 5;
	}

	
	public final String getDisplayStatus()
	{
		if (pending)
			return pendingStatusText;
		else if (host.equals("sms.jabber.example"))
		    return decodedUser;
		return statusText;
	}


	private void updateStatusText()
	{
		String theTopResource = topResource;
		Resource res;
		if ((res = (Resource) resources.get(theTopResource)) != null)
			statusText = res.text;
		else
			statusText = "";
		
		// Gateways without their own status text show the status name. Types outside 0..5 keep
		// "Available".
		if (gatewayContact && "".equals(statusText))
		{
			statusText = "Available";
			switch (getStatusType())
			{
			case 0:
				statusText = StringPool.intern("Available");
				break;
			case 1:
				statusText = StringPool.intern("Chat");
				break;
			case 2:
				statusText = StringPool.intern("Away");
				break;
			case 3:
				statusText = StringPool.intern("DND");
				break;
			case 4:
				statusText = StringPool.intern("XA");
				break;
			case 5:
				statusText = StringPool.intern("Offline");
				break;
			}
		}
	}


	public final boolean isInGroup(String group)
	{
		return this.group.equals(group);
	}

	
	public final String getName()
	{
        if (nickname.length() > 0)
            return nickname;
        
        return decodedUser;
	}


	private void updateSortKey()
	{
		// "0" sorts before "1", so contacts with unread messages come first.
		String unread = "1";
		if (unreadCount > 0)
			unread = "0";

		// Status sorting order: Available->001, offline->003, anything else->002
		String status = "";
		if (getStatusType() == 0)
			status = "001";
		else if (isOffline())
			status = "003";
		else
			status = "002";

		// Read the contact list sort type setting.
		sortOrder = (String) Instango.getSettingEnumData("contactlist.sortorder", new String("type.status"));

		// Default sort by type and then by status.
		sortKey = unread + host + status;

		// Unknown settings keep the default key. For example, "status.name" with unread messages,
		// status 0 and name "Bob" gives "0001bob".
		if (sortOrder.equals("name"))
			sortKey = unread + getDisplayName();
		else if (sortOrder.equals("status.name"))
			sortKey = unread + status + getDisplayName();
		else if (sortOrder.equals("status.type"))
			sortKey = unread + status + host;
		else if (sortOrder.equals("type.name"))
			sortKey = unread + host + getDisplayName();
		else if (sortOrder.equals("type.status"))
			sortKey = unread + host + status;

		// Lower-casing makes name and host ordering ignore case.
		sortKey = sortKey.toLowerCase();
	}
	
	
	public final boolean isRegularContact()
	{
		return (!gatewayContact &&
                !this.host.equals("callback.jabber.example"));
	}
	
	
	public final boolean isCallback()
	{
		return (this.host.equals("callback.jabber.example"));
	}
	
	
	/**
	 * Returns true if this contact's display name matches the specified string.
	 */
	public final boolean matchesName(String name)
	{
		return StringReplacer.matches(getDisplayName(), name);
	}


	/**
	 * Sets the number of unread messages from this contact and
	 * triggers an update of the entry's sort key as unread count
	 * is used when sorting contact list entries.
	 * 
	 * @param count The new number of unread messages.
	 */
	public final void setUnreadCount(int count)
	{
		// unreadCount is part of the sort key, so the key is rebuilt here.
		this.unreadCount = count;
		updateSortKey();
	}
}
