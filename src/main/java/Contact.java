import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A roster entry of the contact list: its JID, name, group, subscription, unread messages and the
 * presence of each of its resources.
 */
public final class Contact {
	public String jid;
	public String nickname;
	public String group = "";
	public int subscription = 0;
	public boolean visible = true;
	public boolean notInList = false;
	public boolean pendingSubscription = false;
	/** First unread message, and the full JID it came from. */
	public String lastMessage = null;
	public String lastFrom = null;

	private String username;
	private String domain;
	private int unreadCount = 0;
	private String sortKey = "";
	/** Resource name to its ResourceStatus. */
	private Hashtable resources = new Hashtable();

	/**
	 * Only the first group is kept; no group gives the empty group.
	 */
	public Contact(RosterScreen owner, String jid, String nickname, Vector groups) {
		this.jid = jid;
		int at = jid.indexOf('@');
		username = at == -1 ? "" : jid.substring(0, at);
		domain = jid.substring(at + 1);
		update(nickname, groups);
	}

	public final void update(String nickname, Vector groups) {
		this.nickname = nickname == null ? "" : nickname;
		group = groups != null && groups.size() > 0 ? (String) groups.elementAt(0) : "";
		updateSortKey();
	}

	/**
	 * Mode 5 (unavailable) removes the resource.
	 */
	public final void setResource(String resource, int mode, int priority, String status) {
		if (resource == null)
			resource = "";
		if (mode == 5)
			resources.remove(resource);
		else
			resources.put(resource, new ResourceStatus(this, mode, priority, status == null ? "" : status));
		updateSortKey();
	}

	public final Hashtable getResources() {
		return resources;
	}

	public final boolean hasNoResources() {
		return resources.isEmpty();
	}

	/**
	 * The resource with the highest priority, or "" when there is none.
	 */
	public final String getTopResource() {
		String top = "";
		int best = Integer.MIN_VALUE;
		for (Enumeration e = resources.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			ResourceStatus r = (ResourceStatus) resources.get(name);
			if (r.position > best) {
				best = r.position;
				top = name;
			}
		}
		return top;
	}

	/**
	 * Mode of the top resource: 0 available ... 5 unavailable.
	 */
	public final int getPrimaryStatus() {
		ResourceStatus r = (ResourceStatus) resources.get(getTopResource());
		return r == null ? 5 : r.width;
	}

	public final String getPrimaryStatusMessage() {
		ResourceStatus r = (ResourceStatus) resources.get(getTopResource());
		return r == null ? "" : r.label;
	}

	public final String getDisplayName() {
		if (nickname.length() > 0)
			return nickname;
		return username.length() > 0 ? username : jid;
	}

	public final String getUsername() {
		return username;
	}

	public final int getUnreadCount() {
		return unreadCount;
	}

	public final void setUnreadCount(int count) {
		unreadCount = count;
		updateSortKey();
	}

	public final String getSortKey() {
		return sortKey;
	}

	public final boolean isInGroup(String name) {
		return group.equals(name);
	}

	public final boolean isTransport() {
		return jid.indexOf('@') == -1;
	}

	public final boolean canChat() {
		return !isTransport() && !domain.startsWith("callback.");
	}

	public final boolean canCall() {
		return domain.startsWith("callback.");
	}

	public final boolean matchesFilter(String filter) {
		return LinkParser.matchesKeypadFilter(getDisplayName(), filter);
	}

	/**
	 * Key the roster sorts by, after the contactlist.sortorder setting; contacts with unread
	 * messages come first, then available, other present and absent ones.
	 */
	private void updateSortKey() {
		String unread = unreadCount > 0 ? "0" : "1";
		int mode = getPrimaryStatus();
		String status = mode == 0 ? "001" : mode == 5 ? "003" : "002";
		String order = (String) Instango.getSettingOrDefault("contactlist.sortorder", "type.status");
		if (order.equals("name"))
			sortKey = unread + getDisplayName();
		else if (order.equals("status.name"))
			sortKey = unread + status + getDisplayName();
		else if (order.equals("status.type"))
			sortKey = unread + status + domain;
		else if (order.equals("type.name"))
			sortKey = unread + domain + getDisplayName();
		else
			sortKey = unread + domain + status;
		sortKey = sortKey.toLowerCase();
	}
}
