/*
 * Keeps the contact list as a Vector of RosterItem objects, with jid lookups done as linear scans.
 * markAllAsNonValidated and purgeNonValidated work as a pair: items not marked validated again
 * between the two calls are dropped. getGroupOf decides, from each item's state and three
 * settings, which display group an item falls under or whether it is hidden. getGroups uses it to
 * collect the distinct group names of items that match a filter.
 */
package com.zalvira;

import com.zalvira.gui.util.StringLocalizer;
import com.zalvira.util.QuickSorter;

import java.util.Vector;

public class Roster {
    public Vector items;

    public Roster() {
        items = new Vector();
    }

    public int size() {
        return items.size();
    }

    public void reset() {
        items.setSize(0);
    }

    public RosterItem getRosterItemAt(int index) {
        return (RosterItem)items.elementAt(index);
    }

    public void addRosterItem(RosterItem item) {
        items.addElement(item);
    }

    public void removeRosterItemAt(int index) {
        items.removeElementAt(index);
    }

    /**
     * Rescans until no match is left, so every item with this jid is removed, duplicates included.
     */
    public void removeRosterItemForJid(String jid) {
        RosterItem item = null;

        while ((item = getRosterItemForJid(jid)) != null) {
            items.removeElement(item);
        }
    }

    public RosterItem getRosterItemForJid(String jid) {
        for (int i = 0; i < items.size(); i++) {
            if (((RosterItem)items.elementAt(i)).jid.equals(jid)) {
                return (RosterItem)items.elementAt(i);
            }
        }
        return null;
    }

    public int getRosterItemIndexForJid(String jid) {
        for (int i = 0; i < items.size(); i++) {
            if (((RosterItem)items.elementAt(i)).jid.equals(jid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Must be called before purgeNonValidated. Any item whose validated flag is not set back to
     * true in between is removed by the purge.
     */
    public void markAllAsNonValidated() {
        for (int i = 0; i < items.size(); i++) {
            ((RosterItem)items.elementAt(i)).validated = false;
        }
    }

    /**
     * The index steps back after each removal because later elements shift left. With unvalidated
     * items at 2 and 3, the one at 3 moves to 2 and would otherwise be skipped.
     */
    public void purgeNonValidated() {
        for (int i = 0; i < items.size(); i++) {
            if (!((RosterItem)items.elementAt(i)).validated) {
                items.removeElementAt(i);
                i--;
            }
        }
    }

    public int getUnreadMessageCount() {
        int ret = 0;

        for (int i = 0; i < items.size(); i++) {
            ret += ((RosterItem)items.elementAt(i)).getUnreadMsgCount();
        }
        return ret;
    }

    /**
     * Reorders items in place using RosterItem.compare, so indexes obtained earlier, such as those
     * from getRosterItemIndexForJid, no longer refer to the same items.
     */
    public void sort() {
        QuickSorter.sort(items, RosterItem.compare);
    }

    public int getGroupItemCount(String group) {
        int count = 0;

        for (int i = 0; i < items.size(); i++) {
            if (((RosterItem)items.elementAt(i)).hasGroup(group)) {
                count++;
            }
        }

        return count;
    }

    /**
     * Counts only members of the group that are not unavailable.
     */
    public int getGroupOnlineItemCount(String group) {
        int count = 0;

        for (int i = 0; i < items.size(); i++) {
            if (!((RosterItem)items.elementAt(i)).isUnavailable() && ((RosterItem)items.elementAt(i)).hasGroup(group)) {
                count++;
            }
        }

        return count;
    }

    /**
     * The group a contact is listed under: its conversation, a pending authorization, the
     * offline group or its own group; null when the settings hide it.
     */
    public String getGroupOf(RosterItem item) {
        // All three settings are read on every call and default to true when unset.
        boolean showOffline = Instango.getSettingBoolean("contactlist.showoffline", true);
        boolean showTransports = Instango.getSettingBoolean("contactlist.showtransports", true);
        boolean groupForOffline = Instango.getSettingBoolean("contactlist.groupforoffline", true);

        // An active chat takes precedence, so a contact with an open conversation appears there
        // even while its subscription is pending.
        if (item.activeChatCount > 0) {
            return StringLocalizer.translate("Conversations");
        } else if (item.getSubscription() == 0
            || item.getSubscription() == 4) {
            return StringLocalizer.translate("Pending Authorizations");
        } else if ((!item.isTransport() || showTransports) && (showOffline || !item.isUnavailable() || item.isTransport() || item.isTemporary())) {
            // An unavailable contact that passes the visibility check, transports included, goes
            // to the Offline group when groupForOffline is on.
            if (item.isUnavailable() && groupForOffline) {
                return StringLocalizer.translate("Offline");
            }
            return item.group;
        }
        return null;
    }

    public Vector getGroups(String filter, boolean empty) {
        // Group names are kept in the order they first appear. indexOf compares with equals, so
        // each name is listed once.
        Vector groups = new Vector();
        for (int i = 0; i < items.size(); i++) {
            RosterItem item = (RosterItem)items.elementAt(i);
            String group = getGroupOf(item);

            if (item.matchesFilter(filter) && group != null) {
                // The special groups are only listed when empty ones are asked for too, the contact's
                // own group (the very string getGroupOf hands back) also when it has a name.
                if ((empty || group == item.group && group.length() > 0) && groups.indexOf(group) == -1) {
                    groups.addElement(group);
                }
            }
        }

        return groups;
    }
}
