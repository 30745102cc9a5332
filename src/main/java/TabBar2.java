/*
 * A tab bar whose first tab is Contacts and whose other tabs are the open chats, so each tab index
 * is the chat index plus one.
 */
import java.util.Vector;

public final class TabBar2 extends TabBar
{
    public TabBar2(int left, int top, int width, int height)
    {
        super(0, 0, 0, 0);
    }

    public final void setTabs(Vector openContacts, int index)
    {
        Vector items = new Vector();
        items.addElement(Localizer.intern("Contacts"));
        for (int i = 0; i < openContacts.size(); i++)
        {
            ChatWindow m = ((ChatWindow) openContacts.elementAt(i));
            String name  = m.contact.getDisplayName();
            if (name.length() > 8)
            {
                // Names over 8 characters are cut. For example, Conference with 3 unread messages
                // shows as Conferen... (3).
                name = name.substring(0, 8)+"...";
            }
            if (m.contact.getUnreadCount() > 0)
            {
                name += " (" + new Integer(m.contact.getUnreadCount()).toString() + ")";
            }
            items.addElement(name);
        }
        setItems(items);
        setSelected(index + 1);
    }

    protected final void onItemSelected(int selected)
    {
        // Index 0 or -1 returns to the roster; higher indexes open chat selected - 1.
        if (selected == -1 || selected <= 0)
        {
            MenuScreen.showScreenAt(Instango.rosterScreen,0);
            return;
        }

        Instango.rosterScreen.openTabAt(selected - 1);
    }
}
