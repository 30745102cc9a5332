/**
 * Holds a chat's contact; the constructor stores the contact, leaves name null and logs its JID.
 */
public final class ChatWindow {
	public String name;
	public Contact contact;
	public ChatScreen2 screen;

	public ChatWindow(RosterScreen paramRosterScreen, Contact paramContact) {
		this.name = null;
		this.contact = null;
		this.contact = paramContact;
		System.out.println("Creating ActiveChat for RosterItem " + paramContact.jid);
	}
}
