import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Program 1 against the local XMPP server: login, contacts, presence and chat, by socket and by
 * HTTP binding; the other user is a second connection of the program's own class.
 */
public class XmppTest {
    static String alice, bob;

    static void connect(int type, String password) throws Exception {
        if (Instango.isConnected()) {
            disconnect();
        }
        MenuScreen.showScreen(Instango.rosterScreen);
        if (Instango.rosterScreen.getMessageText() != null) {
            Instango.rosterScreen.hideMessage();
        }
        Instango.getSettings().setValue("jabber.username", alice);
        Instango.getSettings().setValue("jabber.password", password);
        ((ChoiceField) Instango.getSettings().getValue("jabber.connection")).setSelectedIndex(type);
        MenuScreen.showScreen(Instango.rosterScreen);
        Instango.rosterScreen.onMenuItemSelected("connect");
    }

    static void disconnect() throws Exception {
        Instango.rosterScreen.onMenuItemSelected("disconnect");
        Phone.await("the disconnect", () -> !Instango.isConnected());
    }

    @BeforeClass
    public static void startProgram() throws Exception {
        String[] users = Phone.twoUsers();
        alice = users[0];
        bob = users[1];
        Phone.startInstango();
    }

    @Test
    public void contactPresenceAndChatBySocket() throws Exception {
        Peer peer = new Peer(bob);
        connect(0, "secret");
        Phone.await("the login", () -> Instango.isConnected() && Instango.connection.getStatus() == 0);

        // Add Contact: type "Other (Jabber/XMPP)", the JID, a name
        Instango.rosterScreen.onMenuItemSelected("contact.add");
        DropdownField type = (DropdownField) MenuScreen.getCurrent().getFocusedComponent();
        Phone.fire();
        Phone.await("the type list", () -> MenuScreen.display.getCurrent() instanceof List);
        List list = (List) MenuScreen.display.getCurrent();
        list.setSelectedIndex(10, true);
        type.commandAction(List.SELECT_COMMAND, list);
        Phone.await("the form", () -> MenuScreen.display.getCurrent() == MenuScreen.displayManager);
        Phone.down();
        Phone.fire();
        Phone.type(bob + "@jabber.instango.com");
        Phone.key(-6);

        // bob accepts; his presence reaches alice's roster
        Phone.await("the subscription request", () -> peer.subscriptionRequests.size() > 0);
        peer.connection.sendSubscriptionReply(alice + "@jabber.instango.com", true);
        Phone.await("bob in the roster, online", () -> Instango.rosterScreen.getItemCount() >= 2
            && Instango.rosterScreen.getUnreadTotal() == 0 && bobOnline());

        // bob writes; alice finds him by the keypad filter and opens the chat
        peer.connection.sendMessage(alice + "@jabber.instango.com", "hello alice");
        Phone.await("the unread message", () -> Instango.rosterScreen.getUnreadTotal() == 1);
        Phone.select("262");
        Phone.fire();
        Phone.fire();
        Phone.await("the chat screen", () -> MenuScreen.getCurrent() instanceof ChatScreen2);
        ChatScreen2 chat = (ChatScreen2) MenuScreen.getCurrent();
        assertEquals(0, Instango.rosterScreen.getUnreadTotal());
        assertTrue(Instango.getContacts().getOrCreateDataForJID(bob + "@jabber.instango.com/peer").getMessages().size() == 1);

        // alice answers from the chat's input line
        chat.setInputText("hi bob");
        Phone.key(-7);
        Phone.await("bob receiving the answer", () -> peer.messages.contains("hi bob"));

        // bob asks to see alice's presence; alice acknowledges the request on his row
        peer.connection.requestSubscription(alice + "@jabber.instango.com");
        Phone.await("the request at alice", () -> Phone.select("262").pendingSubscription);
        Instango.rosterScreen.onMenuItemSelected("contact.acksubscribe");

        // alice goes away; bob sees it
        Instango.rosterScreen.onMenuItemSelected("status.away");
        Phone.await("alice away at bob", () -> peer.presences.contains(alice + "@jabber.instango.com/instango 2"));

        // a long headline over the roster: a drag, one move each 100 ms, scrolls it past its first
        // move while the finger still moves
        Phone.xmpp(bob + "@jabber.instango.com", "<message to='" + alice + "@jabber.instango.com' type='headline'><body>"
            + String.join("", java.util.Collections.nCopies(300, "news ")) + "</body></message>");
        java.lang.reflect.Field view = RosterScreen.class.getDeclaredField("messageView");
        view.setAccessible(true);
        PagedTextView headline = (PagedTextView) view.get(Instango.rosterScreen);
        Phone.await("the headline", () -> headline.isVisible());
        MenuScreen.showScreen(Instango.rosterScreen);
        MenuScreen.displayManager.pointerPressed(20, 150);
        for (int i = 1; i <= 10; i++) {
            Thread.sleep(100);
            MenuScreen.displayManager.pointerDragged(20, 150 - 5 * i);
        }
        assertTrue(headline.getScrollOffset() > 5);
        MenuScreen.displayManager.pointerReleased(20, 100);
        Phone.key(-6);
        disconnect();
    }

    /** The texts of the chat history with a JID. */
    static String texts(String jid) {
        StringBuilder texts = new StringBuilder();
        java.util.Vector messages = Instango.getContacts().getOrCreateDataForJID(jid).getMessages();
        for (int i = 0; i < messages.size(); i++) {
            texts.append(((ChatMessage) messages.elementAt(i)).text).append('\n');
        }
        return texts.toString();
    }

    static boolean bobOnline() {
        return Instango.rosterScreen.getItemCount() > 0 && Instango.rosterScreen.getUnreadTotal() == 0
            && Instango.connection.getStatus() == 0;
    }

    @Test
    public void wrongPasswordIsReported() throws Exception {
        // by socket, and by HTTP binding, where the thread that reads the error ends the connection
        for (int type : new int[] { 0, 2 }) {
            connect(type, "wrong");
            Phone.await("the error message", () -> "jabbererror".equals(Instango.rosterScreen.getMessageText()));
            assertTrue(!Instango.isConnected() || Instango.connection.getStatus() != 0);
            Phone.key(-6);
        }
    }

    @Test
    public void loginAndChatByHttpBinding() throws Exception {
        Peer peer = new Peer(bob);
        connect(2, "secret");
        Phone.await("the login over BOSH", () -> Instango.isConnected() && Instango.connection.getStatus() == 0);
        peer.connection.sendMessage(alice + "@jabber.instango.com", "over bosh");
        Phone.await("the message over BOSH", () -> texts(bob + "@jabber.instango.com/peer").indexOf("over bosh") != -1);
        disconnect();

        // a request that fails on its way: its message goes out again
        com.sun.net.httpserver.HttpServer relay = failingOnce("after a failure");
        Instango.getSettings().setValue("jabber.port2", new Integer(relay.getAddress().getPort()));
        connect(2, "secret");
        Phone.await("the login over the relay", () -> Instango.isConnected() && Instango.connection.getStatus() == 0);
        Instango.connection.sendMessage(bob + "@jabber.instango.com", "after a failure");
        Phone.await("bob receiving it", () -> peer.messages.contains("after a failure"));
        Instango.getSettings().setValue("jabber.port2", new Integer(5222));
        disconnect();
        relay.stop(0);
    }

    /**
     * A relay to the server's HTTP binding that answers the first request holding the mark with a
     * server error, as a failing network would.
     */
    static com.sun.net.httpserver.HttpServer failingOnce(String mark) throws Exception {
        com.sun.net.httpserver.HttpServer relay = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        java.util.concurrent.atomic.AtomicBoolean failed = new java.util.concurrent.atomic.AtomicBoolean();
        relay.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        relay.createContext("/", exchange -> {
            byte[] body = MediaTest.readAll(exchange.getRequestBody()), reply = new byte[0];
            int status = 500;
            if (new String(body, "UTF-8").indexOf(mark) == -1 || !failed.compareAndSet(false, true)) {
                java.net.HttpURLConnection server = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:5280/http-bind/").openConnection(java.net.Proxy.NO_PROXY);
                server.setDoOutput(true);
                server.getOutputStream().write(body);
                status = server.getResponseCode();
                reply = MediaTest.readAll(server.getInputStream());
            }
            exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        relay.start();
        return relay;
    }
}
