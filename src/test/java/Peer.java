/*
 * Acts as the second user in chat tests: a ChatIds connection logs in with its own account and
 * records what the server delivers in collections that tests poll. The constructor blocks until
 * onRosterLoaded fires or Phone.await times out after 15 s. The callbacks fill the shared Vectors
 * and Hashtable from the connection's side while the test thread reads them, and rosterLoaded is
 * volatile so the waiting thread sees the change.
 */
import java.util.Vector;

/**
 * Test helper: the other user, logged in with program 1's own connection class (ChatIds), keeping
 * what it receives.
 */
public final class Peer implements ChatCallbacks {
    final ChatIds connection = new ChatIds();
    final Vector messages = new Vector();
    final Vector presences = new Vector();
    final Vector subscriptionRequests = new Vector();
    final java.util.Hashtable avatars = new java.util.Hashtable();
    volatile boolean rosterLoaded;

    Peer(String user) throws Exception {
        this(user, 0);
    }

    /** Type 0 plain socket, 1 TLS, 2 HTTP binding. */
    Peer(String user, int type) throws Exception {
        connection.addListener(this);
        // A bare name gets the default server domain appended. "secret" is the password
        // Phone.register gives every account, and the resource is "peer".
        connection.connect(user.indexOf('@') == -1 ? user + "@jabber.instango.com" : user, "secret", "", 5222, "peer", type);
        Phone.await(user + "'s login", () -> rosterLoaded);
    }

    /** Waits for a received message holding the mark and returns it. */
    String received(String mark) throws Exception {
        // The Vector's toString joins all bodies, so one check covers every message. Messages are
        // never removed, so once the wait passes the loop finds a match; the null return is not
        // reached after a successful wait.
        Phone.await("the message with " + mark, () -> messages.toString().indexOf(mark) != -1);
        for (Object m : messages) {
            if (m.toString().indexOf(mark) != -1) {
                return m.toString();
            }
        }
        return null;
    }

    public void onConnected() {
    }

    public void onDisconnected() {
    }

    public void onError(String message) {
    }

    public void updateContact(String jid, String nickname, Vector groups, int subscription) {
    }

    public void onRosterLoaded() {
        rosterLoaded = true;
    }

    public void removeContact(String jid) {
    }

    public void updatePresence(String jid, int mode, int priority, String status) {
        // Each presence is kept as "jid mode", for example "bob@host 0".
        presences.addElement(jid + " " + mode);
    }

    public void onMessage(String from, String type, String body) {
        messages.addElement(body);
    }

    public void onSubscriptionRequest(String jid) {
        subscriptionRequests.addElement(jid);
    }

    public void onAvatarLoaded(String jid, byte[] imageData, String hash) {
        // A null image is skipped, since Hashtable.put throws NullPointerException on a null
        // value.
        if (imageData != null) {
            avatars.put(jid, imageData);
        }
    }

    public void onRegistrationInfo(String jid, String username, String password) {
    }

    public void onCountersChanged() {
    }
}
