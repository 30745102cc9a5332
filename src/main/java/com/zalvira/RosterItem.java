/*
 * Holds one contact entry: its address split into username and domain, display forms, groups,
 * subscription flags, unread state and a table of per-resource presence. Presence changes go
 * through updateResource, which picks the highest-priority resource, copies its status message and
 * presence, and then rebuilds the sort key. The static compare orders items by that key. The key
 * depends on the unread count, the presence and a contact-list sort-order setting read on each
 * rebuild, so any change to those must be followed by updateSortDesc. Phonebook items bypass the
 * resource table in the presence, subscription and status-message getters.
 */
package com.zalvira;

import com.zalvira.gui.util.StringLocalizer;
import com.zalvira.util.QuickSorter.Compare;
import com.zalvira.util.StringUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RosterItem
{
	public String jid = "";
	public String username = "";
	public String domain = "";
	public String displayUsername = "";
	public String displayUsernameWithType = "";
	public String name = "";
	public String sortDesc = "";
	public String sortOrder = "";
	public String highestPrioResource ="";
	public String highestPrioStatusMsg = "";
	/**
	 * Starts at 5, the same value updateResource treats as removing a resource and
	 * updateHighestPrioPresence falls back to when no resource is found.
	 */
	public int highestPrioPresence = 5;
	public boolean validated = true;
	public boolean phonebookItem = false;
	public String phonebookItemStatusMsg = "";
	public int subscription = 0;
	public String group = "";
	public Vector groups = new Vector();
	private int unreadCount = 0;
	private String firstUnreadMsg;
	private String lastMsg;
	public String extra = null;
	public int activeChatCount = 0;
	private boolean temporary = false;
	public Location location = null;
	public Activity activity = null;
	
	public boolean pendingSubscribeOut = false;
	public boolean pendingSubscribeIn = false;
	
	/**
	 * Maps resource name to Resource, with a null name stored as the empty string; an empty table
	 * makes a non-phonebook item unavailable.
	 */
	public Hashtable resources = new Hashtable();
	
	private static class Resource
	{
		public int priority;
		public int presence = 5;
		public String statusMsg = "";
	}
	
	/**
	 * Orders items by plain string comparison of their sort keys, so an unread prefix of "0" sorts
	 * ahead of "1".
	 */
	public static Compare compare = new Compare()
	{
		public boolean lessThan(Object o1, Object o2)
		{
			if(((RosterItem)o1).getSortDesc().compareTo(((RosterItem)o2).getSortDesc()) < 0)
				return true;
			else
				return false;
		}
		
		public boolean lessThanOrEqual(Object o1, Object o2)
		{
			if(((RosterItem)o1).getSortDesc().compareTo(((RosterItem)o2).getSortDesc()) <= 0)
				return true;
			else
				return false;
		}
	};

	
	public String getFirstUnreadMsg()
	{
		return this.firstUnreadMsg;
	}
	
	/**
	 * setFirstUnreadMsg() will translate/localize special "filtered messages" like 
	 * "I've sent a picture" or "I've sent a file" in a readable format for MMI users
	 */
	public void setFirstUnreadMsg(String msg)
	{
		// The checks run in this order, so a message matching more than one kind gets the first
		// matching label.
		if(Instango.sendPicture.isPictureMessage(msg))
		{
			this.firstUnreadMsg = StringLocalizer.translate("Has sent a picture.");
		}
		else if(Instango.fileTransfer.isFileTransferMessage(msg))
		{
			this.firstUnreadMsg = StringLocalizer.translate("Has sent a file.");
		}
		else if(Instango.pushToTalk.isPttMessage(msg))
		{
			this.firstUnreadMsg = StringLocalizer.translate("Has sent a voice message.");
		}
		else
		{
			this.firstUnreadMsg = msg;
		}
	}
	
	public String getLastMsg()
	{
		return this.lastMsg;
	}
	
	public void setLastMsg(String s)
	{
		// Applies the same mapping as setFirstUnreadMsg, so previews of pictures, files and voice
		// messages show a localized label instead of the raw message.
		if(Instango.sendPicture.isPictureMessage(s))
		{
			this.lastMsg = StringLocalizer.translate("Has sent a picture.");
		}
		else if(Instango.fileTransfer.isFileTransferMessage(s))
		{
			this.lastMsg = StringLocalizer.translate("Has sent a file.");
		}
		else if(Instango.pushToTalk.isPttMessage(s))
		{
			this.lastMsg = StringLocalizer.translate("Has sent a voice message.");
		}
		else
		{
			this.lastMsg = s;
		}
	}

	public boolean isTemporary()
	{
		return temporary;
	}

	public void setTemporary(boolean temporary)
	{
		this.temporary = temporary;
	}

	public int getSubscription()
	{
		// Phonebook items report 8 whatever value is stored, and setSubscription does not change
		// that.
		if(phonebookItem)
			return 8;
		else
			return subscription;
	}
	
	public void setSubscription(int subscription)
	{
		this.subscription = subscription;
	}

	public boolean hasPendingSubscribeIn()
	{
		return pendingSubscribeIn;
	}
	
	public boolean hasPendingSubscribeOut()
	{
		return pendingSubscribeOut;
	}
	
	public void setPendingSubscribeIn()
	{
		pendingSubscribeIn = true;
	}
	
	public void setPendingSubscribeOut()
	{
		pendingSubscribeOut = true;
	}

	public void clearPendingSubscribeIn()
	{
		pendingSubscribeIn = false;
	}
	
	public void clearPendingSubscribeOut()
	{
		pendingSubscribeOut = false;
	}

	public RosterItem(final String jid, String name, Vector groups)
	{
		this.jid = jid;
		this.name = name;
		this.groups = groups;
		// The first group listed becomes the primary group used by hasGroup; an empty vector gives
		// the empty string.
		if(groups.size() > 0)
			group = (String)groups.elementAt(0);
		else
			group = "";
		// Without an "@" the whole jid is the domain and username stays empty; isTransport treats
		// such items as transports.
		domain = jid;
		// Extract username and domain
		if(jid.indexOf("@") != -1)
		{
			username = jid.substring(0, jid.indexOf("@"));
			domain = jid.substring(jid.indexOf("@") + 1);
			displayUsername = StringUtils.replace(username, "\\40", "@");
			displayUsername = StringUtils.replace(displayUsername, "%", "@");
			displayUsernameWithType = displayUsername;
			// Check if the item is a transport and try to add network name to the display username
			boolean transportFound = false;
			for(int i = 0; i < Instango.protocols.getCount(); i++)
			{
				ProtocolDetails details = (ProtocolDetails)Instango.protocols.getDetailsAt(i);
				if(domain.equals(details.domain))
				{
					displayUsernameWithType = displayUsernameWithType + " (" + details.name + ")";
					transportFound = true;
					break;
				}
			}
			// When no protocol domain matches, both display forms fall back to the full jid and
			// the replacements above are discarded.
			if(!transportFound)
			{
				displayUsername = jid;
				displayUsernameWithType = jid;
			}
		}
		// At construction the resource table is empty, so the key uses the unavailable prefix
		// unless the item is a phonebook item.
		updateSortDesc();
	}
	
	public String getUsername()
	{
		return username;
	}
	
	public String getDisplayUsername()
	{
		return displayUsername;
	}
	
	public String getDisplayUsernameWithType()
	{
		return displayUsernameWithType;
	}

	public void update(String name, Vector groups)
	{
		this.name = name;
		this.groups = groups;
		if(groups.size() > 0)
			group = (String)groups.elementAt(0);
		else
			group = "";
		// Name and group can change the display name used by some sort orders, so the key is
		// rebuilt.
		updateSortDesc();
	}
	
	public void updateResource(String resName, final int newPresence, final int newPriority, final String newStatusMsg)
	{
		// Hashtable rejects null keys, so a missing resource name is stored under the empty
		// string.
		if(resName == null)
			resName = "";
		// Remove the resource when it becomes unavailable, else create new resource or update existing
		Resource resource = (Resource)resources.get(resName);
		if(newPresence == 5)
		{
			resources.remove(resName);
		}
		else if(resource == null)
		{
			// Anonymous subclass whose initializer copies the final parameters into the new
			// resource.
			resource = new Resource()
			{
				{
					presence = newPresence;
					priority = newPriority;
					statusMsg = newStatusMsg;
				}
			};
			resources.put(resName, resource);
		}
		else
		{
			resource.presence = newPresence;
			resource.priority = newPriority;
			resource.statusMsg = newStatusMsg;
		}
		// updateHighestPrioResource must run before the status message and presence updates,
		// because both look up the resource it picks; the sort key reads the presence.
		updateHighestPrioResource();
		updateHighestPrioStatusMsg();
		updateHighestPrioPresence();
		updateSortDesc();
	}
	
	public boolean isUnavailable()
	{
		if(!phonebookItem && resources.isEmpty())
			return true;
		else
			return false;
	}
	
	public Hashtable getResources()
	{
		return resources;
	}
	
	public String getDisplayName()
	{
		if(name.length() > 0)
			return name;
		else
			return displayUsername;
	}

	public String getHighestPrioResource()
	{
		return highestPrioResource;
	}
	
	/**
	 * Starts at -128 and replaces only on a strictly higher priority, so ties keep whichever name
	 * the enumeration yields first. With an empty table the field keeps its previous name, and the
	 * lookups in the two update methods then miss and fall back to 5 and "".
	 */
	public final void updateHighestPrioResource()
	{
		// This method iterates through all resources and finds
		// one with the highest priority
		Resource resource;
		int resPriority;
		int highestPrio = -128;
		String resName;
		Enumeration e = resources.keys();
		while(e.hasMoreElements())
		{
			resName = (String)e.nextElement();
			resource = (Resource)resources.get(resName);
			resPriority = resource.priority;
			if(resPriority > highestPrio)
			{
				highestPrio = resPriority;
				highestPrioResource = resName;
			}
		}
	}
	
	public int getHighestPrioPresence()
	{
		// Phonebook items report presence 0, which gives them the "001" status prefix in the sort
		// key.
		if(phonebookItem)
			return 0;
		else
			return highestPrioPresence;
	}
	
	public final void updateHighestPrioPresence()
	{
		String resName = getHighestPrioResource();
		Resource resource;
		if((resource = (Resource)resources.get(resName)) != null)
			highestPrioPresence = resource.presence;
		else
			highestPrioPresence = 5;
	}
	
	public String getHighestPrioStatusMsg()
	{
		// Phonebook items show their own status text, and items on the sms domain show their
		// display username instead of any status.
		if(phonebookItem)
			return phonebookItemStatusMsg;
		else if(domain.equals("sms.jabber.chatapp.example"))
			return displayUsername;
		else
			return highestPrioStatusMsg;
	}

	public final void updateHighestPrioStatusMsg()
	{
		String resName = getHighestPrioResource();
		Resource resource;
		if((resource = (Resource)resources.get(resName)) != null)
		{
			highestPrioStatusMsg = resource.statusMsg;
		}
		else
			highestPrioStatusMsg = "";
	}

	public boolean hasGroup(String name)
	{
		return group.equals(name);
	}

	public String getShortDisplayName()
	{
		if(name.length() > 0)
			return name;
		else
			return displayUsername;
	}
	
	public String getSortDesc()
	{
		return sortDesc;
	}
	
	/**
	 * Key is the unread prefix plus parts chosen by the setting. The status prefix is "001" for
	 * presence 0, "003" when unavailable and "002" otherwise. Example under "type.status" with one
	 * unread message, domain "icq.example" and presence 0: "0icq.example001".
	 */
	public final void updateSortDesc()
	{
		String hasUnreadPrefix = "1";
		String statusPrefix;
		
		if(getUnreadMsgCount() > 0)
			hasUnreadPrefix = "0";
		if(getHighestPrioPresence() == 0)
			statusPrefix = "001";
		else if(isUnavailable())
			statusPrefix = "003";
		else
			statusPrefix = "002";
		// Read on every rebuild, so a new setting reaches an item only when its key is rebuilt.
		sortOrder = (String)Instango.getSettingEnumData("contactlist.sortorder", new String("type.status"));
		// The type.status key is set first, so an unrecognized setting value keeps it.
		sortDesc = hasUnreadPrefix + domain + statusPrefix;
		if(sortOrder.equals("name"))
		{
			sortDesc = hasUnreadPrefix + getDisplayName();
		}
		else if(sortOrder.equals("status.name"))
		{
			sortDesc = hasUnreadPrefix + statusPrefix + getDisplayName();
		}
		else if(sortOrder.equals("status.type"))
		{
			sortDesc = hasUnreadPrefix + statusPrefix + domain;
		}
		else if(sortOrder.equals("type.name"))
		{
			sortDesc = hasUnreadPrefix + domain + getDisplayName();
		}
		else if(sortOrder.equals("type.status"))
		{
			sortDesc = hasUnreadPrefix + domain + statusPrefix;
		}
		// Lowercasing makes the ordering ignore case.
		sortDesc = sortDesc.toLowerCase();
	}

	public boolean isTransport()
	{
		if(jid.indexOf('@') == -1)
			return true;
		else
			return false;
	}
	
	public boolean canChat()
	{
		// Transports and callback-domain items cannot chat; only callback-domain items can call.
		if(!isTransport() && !domain.equals("callback.jabber.chatapp.example"))
			return true;
		else
			return false;
	}
	
	public boolean canCall()
	{
		if(domain.equals("callback.jabber.chatapp.example"))
			return true;
		else
			return false;
	}
	
	public void setPhonebookItem(boolean phonebookItem)
	{
		this.phonebookItem = phonebookItem;
	}
	
	public boolean isPhonebookItem()
	{
		return phonebookItem;
	}
	
	public void setPhonebookItemStatusMsg(String statusMsg)
	{
		this.phonebookItemStatusMsg = statusMsg;
	}
	
	public boolean matchesFilter(String filter)
	{
		// Keypad filtering works on the display name, the nickname when one is set.
		return StringUtils.matchesKeypadFilter(getDisplayName(), filter);
	}

	public void setUnreadMsgCount(int count)
	{
		// The unread count sets the first character of the key; going from 0 to 2 unread turns
		// "1..." into "0..." and moves the item ahead of every read item.
		this.unreadCount = count;
		
		// Update the sort description
		updateSortDesc();
	}

	public int getUnreadMsgCount()
	{		
		return this.unreadCount;
	}
	
	public void setLocation(Location location)
	{
		this.location = location;
	}
	
	public Location getLocation()
	{
		return this.location;
	}

	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}
	
	public Activity getActivity()
	{
		return this.activity;
	}
}
