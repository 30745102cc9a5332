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

    public void markAllAsNonValidated() {
        for (int i = 0; i < items.size(); i++) {
            ((RosterItem)items.elementAt(i)).validated = false;
        }
    }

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

    public int getGroupOnlineItemCount(String group) {
        int count = 0;

        for (int i = 0; i < items.size(); i++) {
            if (!((RosterItem)items.elementAt(i)).isUnavailable() && ((RosterItem)items.elementAt(i)).hasGroup(group)) {
                count++;
            }
        }

        return count;
    }

    public Vector getGroups(String filter, boolean empty) {
        boolean showOffline = Instango.getSettingBoolean("contactlist.showoffline", true);
        boolean showTransports = Instango.getSettingBoolean("contactlist.showtransports", true);
        boolean groupForOffline = Instango.getSettingBoolean("contactlist.groupforoffline", true);

        Vector groups = new Vector();
        for (int i = 0; i < items.size(); i++) {
            RosterItem item = (RosterItem)items.elementAt(i);

            if (item.matchesFilter(filter)) {
                if (item.activeChatCount > 0) {
                    if (empty && groups.indexOf(StringLocalizer.translate("Conversations")) == -1) {
                        groups.addElement(StringLocalizer.translate("Conversations"));
                    }
                } else {
                    if (item.getSubscription() == 0
                        || item.getSubscription() == 4) {
                        if (empty && (groups.indexOf(StringLocalizer.translate("Pending Authorizations")) == -1)) {
                            groups.addElement(StringLocalizer.translate("Pending Authorizations"));
                        }
                    } else if ((!item.isTransport() || showTransports) && (showOffline || !item.isUnavailable() || item.isTransport() || item.isTemporary())) {
                        if (item.isUnavailable() && groupForOffline) {
                            if (empty && (groups.indexOf(StringLocalizer.translate("Offline")) == -1)) {
                                groups.addElement(StringLocalizer.translate("Offline"));
                            }
                        } else {
                            if ((item.group.length() > 0 || empty) && (groups.indexOf(item.group) == -1)) {
                                groups.addElement(item.group);
                            }
                        }
                    }
                }
            }
        }

        return groups;
    }
}
