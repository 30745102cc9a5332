/*
 * Keeps contacts in a Vector and offers lookup by jid, counting, sorting and building the list of
 * group names shown. markAllOffline and removeUnmarked form a mark-and-sweep pair: the first
 * clears every marked flag, the caller marks the contacts that are still present, and the second
 * drops the rest. getGroups reads display settings and adds each group name once, in the order it
 * is first found.
 */
package unnamed;

import com.zalvira.Instango;

import java.util.Vector;

public final class ContactList {
	public Vector contacts = new Vector();

	public final int size() {
		return contacts.size();
	}
	
	public final void clear() {
		contacts.setSize(0);
	}

	public final Contact2 get(int i) {
		return (Contact2)contacts.elementAt(i);
	}

	public final void add(Contact2 c) {
		contacts.addElement(c);
	}

	/**
	 * Searches again from the start after each removal, so every entry with this jid is removed,
	 * duplicates included.
	 */
	public final void removeByJid(String jid) {
		Object obj = null;
		Contact2 contact;
		while ((contact = findByJid(jid)) != null)
			contacts.removeElement(contact);

	}

	public final Contact2 findByJid(String jid) {
		for (int i = 0; i < contacts.size(); i++)
			if (((Contact2)contacts.elementAt(i)).jid.equals(jid))
				return (Contact2)contacts.elementAt(i);

		return null;
	}

	/**
	 * Clears the flag that removeUnmarked checks; it must run before the caller re-marks current
	 * contacts.
	 */
	public final void markAllOffline() {
		for (int i = 0; i < contacts.size(); i++) {
			Contact2 contact;
			(contact = (Contact2)contacts.elementAt(i)).marked = false;
		}

	}

	public final void removeUnmarked() {
		for (int i = 0; i < contacts.size(); i++) {
			Contact2 contact;
			if (!(contact = (Contact2)contacts.elementAt(i)).marked) {
				// Removing an element shifts the later ones down by one, so i is stepped back to
				// check the element that moved into slot i.
				contacts.removeElementAt(i);
				i--;
			}
		}
	}

	/**
	 * Sums unreadCount over all contacts; an empty list gives 0.
	 */
	public final int getTotalCount() {
		int i = 0;
		for (int index = 0; index < contacts.size(); index++)
			i += ((Contact2) contacts.elementAt(index)).unreadCount;

		return i;
	}

	// Sort the contact list
	public final void sort() {
		StringSorter.sort(contacts, Contact2.comparator);
	}

	public final int countMatching(String group) {
		int i = 0;

		for (int i2 = 0; i2 < contacts.size(); i2++) {
			Contact2 contact;
			if ((contact = (Contact2) contacts.elementAt(i2)).inGroup(group))
				i++;
		}

		return i;
	}

	public final int countOnlineMatching(String group) {
		int i = 0;

		for (int index = 0; index < contacts.size(); index++) {
			Contact2 contact;
			if (!(contact = (Contact2) contacts.elementAt(index)).isOffline()
					&& contact.inGroup(group))
				i++;
		}

		return i;
	}

	/**
	 * Transport contacts always add their own non-empty group, whatever the filter; other contacts
	 * must match the filter first.
	 */
	public final Vector getGroups(String filter, boolean addSpecialGroups) {
		// Get the offline and transports setting values
		// These determine whether the offline and transports
		// groups are shown.
		boolean shouldShowOffline = Instango.getSettingBoolean(
				"contactlist.showoffline", true);

		boolean shouldShowTransports = Instango.getSettingBoolean(
				"contactlist.showtransports", true);

		boolean shouldGroupOffline = Instango.getSettingBoolean(
				"contactlist.groupforoffline", true);

		// Build the list of group names
		Vector groups = new Vector();

		// Iterate through the contact list, add all groups we find
		for (int i = 0; i < contacts.size(); i++) {
			Contact2 c;
			if ((c = (Contact2) contacts.elementAt(i)).isTransport) {
				if (c.group.length() > 0
						&& groups.indexOf(c.group) == -1)
					groups.addElement(c.group);
			} else if (c.matchesFilter(filter)) {
				if (c.conversationCount > 0
						&& addSpecialGroups
						&& groups.indexOf(Resources.getString("Conversations")) == -1)
					groups.addElement(Resources.getString("Conversations"));

				// A non-transport contact whose subscription is 0 or 1 goes into Pending
				// Authorizations, and only when addSpecialGroups is set.
				if (c.getSubscription() != 0
						&& c.getSubscription() != 1
						|| c.isTransport) {
					if ((!c.isTransport || shouldShowTransports)
							&& (shouldShowOffline || !c.isOffline()
									|| c.isTransport || c.alwaysVisible)) {
						if (c.isOffline() && shouldGroupOffline) {
							if (addSpecialGroups
									&& groups.indexOf(Resources.getString("Offline")) == -1)
								groups.addElement(Resources.getString("Offline"));
						} else if ((c.group.length() > 0 || addSpecialGroups)
								&& groups.indexOf(c.group) == -1)
							groups.addElement(c.group);
					}
				} else if (addSpecialGroups
						&& groups
								.indexOf(Resources
										.getString("Pending Authorizations")) == -1)
					groups.addElement(Resources
							.getString("Pending Authorizations"));
			}
		}

		return groups;
	}
}
