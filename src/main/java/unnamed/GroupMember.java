/*
 * Makes a tab bar that joins a named group kept in one static table shared by all instances, with
 * one tab per member labelled from that member's screen title. setGroup moves a member between
 * group lists and relabels every member of both groups, so each bar lists the same tabs and
 * highlights its own. activateNext, activatePrevious and selectTab pick a member by position in
 * the group list and show its screen through Callback.show.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class GroupMember extends TabBar {
    /**
     * Maps each group name to a Vector of members, whose order is the tab order; vectors are never
     * removed, even when empty.
     */
    public static Hashtable groups = new Hashtable();

    public GroupMember(Callback screen, int x, int y, int width, int height) {
        super(x, y, width, height);
        this.screen = screen;
    }

    public Callback screen = null;
    public String group = null;

    /**
     * Rejoining the same group removes and re-adds this member, moving it to the last tab; passing
     * null only leaves the current group.
     */
    public final void setGroup(String s) {
        if (group != null) {
            Vector group = (Vector)groups.get(this.group);
            if (group != null) {
                group.removeElement(this);
            }
            refreshGroup(this.group);
        }
        group = s;
        if (s != null) {
            Vector group = (Vector)groups.get(s);
            if (group == null) {
                group = new Vector();
                groups.put(s, group);
            }
            group.addElement(this);
            refreshGroup(s);
        }
    }

    public final void activateNext() {
        if (group != null) {
            Vector group = (Vector)groups.get(this.group);

            if (group != null) {
                // Wraps past the end: with 3 members, index 2 gives (2+1)%3 = 0.
                GroupMember gm = (GroupMember) group.elementAt((indexInGroup() + 1) % group.size());
                Callback.show(gm.screen);
            }
        }
    }

    public final void activatePrevious() {
        if (group != null) {
            Vector group = (Vector)groups.get(this.group);

            if (group != null) {
                // Adds the size before subtracting so the remainder stays non-negative: index 0 of
                // 3 gives (0+3-1)%3 = 2.
                GroupMember gm = ((GroupMember) group.elementAt((indexInGroup() + group.size() - 1) % group.size()));
                Callback.show(gm.screen);
            }
        }
    }

    public final void selectTab(int tab) {
        if (group != null) {
            Vector group = (Vector)groups.get(this.group);

            if (group != null) {
                // The tab is taken modulo the group size, so with 3 members tab 5 selects index 2;
                // members without a screen are ignored here.
                GroupMember gm = ((GroupMember) group.elementAt(tab % group.size()));
                if (gm.screen != null)
                    Callback.show(gm.screen);
            }
        }
    }

    private static void refreshGroup(String s) {
        if (s != null) {
            Vector group = (Vector)groups.get(s);
            // The lookup finds a vector because setGroup has already registered the name.
            for (int i = 0; i < group.size(); ++i) {
                GroupMember gm = (GroupMember)group.elementAt(i);
                gm.updateLabels();
            }
        }
    }

    
    /**
     * Matches by identity and returns -1 when this member is not in its group's list.
     */
    private int indexInGroup() {
        if (group != null) {
            Vector group = (Vector)groups.get(this.group);
            if (group != null) {
                for (int i = 0; i < group.size(); ++i) {
                    GroupMember gm = ((GroupMember)group.elementAt(i));
                    if (gm == this) return i;
                }
            }
        }
        return -1;
    }
    
    
    private void updateLabels() {
        if (group != null) {
            Vector group = (Vector)groups.get(this.group);
            int active = -1;

            if (group != null) {
                Vector v = new Vector();

                for (int i = 0; i < group.size(); ++i) {
                    GroupMember gm = (GroupMember)group.elementAt(i);
                    String s = "n/a";
                    if (gm.screen != null) s = gm.screen.getTitle();
                    // Titles longer than 8 characters are cut to 8 and then "..." is added, so
                    // "Settings1" becomes "Settings...".
                    if (s.length() > 8) s = s.substring(0, 8) + "...";
                    v.addElement(s);
                    if (gm == this) active = i;
                }
                super.tabs = v;
                // Selects this member's own position, so every bar in the group marks itself as
                // the active tab.
                setSelectedTab(active);
            }
        }
    }
}
