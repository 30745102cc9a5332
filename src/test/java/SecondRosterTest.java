import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zalvira.AboutWindow;
import com.zalvira.Instango;
import com.zalvira.RosterItem;
import com.zalvira.RosterListItem;
import com.zalvira.RosterView;
import com.zalvira.gui.Theme;
import com.zalvira.gui.Window;
import com.zalvira.gui.util.SettingsWindow;

/**
 * Program 2's contact list and chats against the local XMPP server; the other user is program 1's
 * connection class, or a raw XMPP session for what that class does not send.
 */
public class SecondRosterTest {
    static String alice, bob;
    static Peer peer;

    @BeforeClass
    public static void startProgram() throws Exception {
        String[] users = Phone.twoUsers();
        alice = users[0] + "@jabber.instango.com";
        bob = users[1] + "@jabber.instango.com";
        peer = new Peer(bob);
        Phone.login2(alice);

        // Menu > Add Contact...; bob accepts and asks back, alice allows it from his row
        menu('4');
        Phone.await("the form", () -> Window.getActiveWindow() instanceof SettingsWindow);
        Phone.type2(bob);
        Phone.game2(Canvas.DOWN);
        Phone.type2("bob");
        Phone.key2(-6);
        Phone.await("the request at bob", () -> peer.subscriptionRequests.contains(alice));
        peer.connection.sendSubscriptionReply(alice, true);
        peer.connection.requestSubscription(alice);
        Phone.await("bob asking", () -> item(bob) != null && item(bob).hasPendingSubscribeIn() && select(bob));
        Phone.game2(Canvas.FIRE);
        Phone.key2('2');
        Phone.await("bob online", () -> item(bob) != null && !item(bob).isUnavailable());
    }

    /** The contact list window of the program running. */
    static RosterView roster() {
        return Instango.rosterWindow;
    }

    /** Menu > the item with the digit, on the active window. */
    static void menu(char digit) {
        Phone.key2(-6);
        Phone.key2(digit);
    }

    static RosterItem item(String jid) {
        return roster().roster.getRosterItemForJid(jid);
    }

    /** Moves the contact list's selection to the contact's row; false while it is not listed. */
    static boolean select(String jid) {
        for (int i = 0; i < roster().listItems.size(); i++) {
            RosterListItem row = (RosterListItem) roster().listItems.elementAt(i);
            if (row.rosterItem != null && row.rosterItem.jid.equals(jid)) {
                roster().list.setSelectionIndex(i);
                return true;
            }
        }
        return false;
    }

    @Test
    public void chatTabsCountUnreadAndTakeReplies() throws Exception {
        roster().show(0);
        peer.connection.sendMessage(alice, "hello alice");
        Phone.await("the chat tab with one unread", () -> roster().tabs.tabTitles.size() == 2 && roster().tabs.tabTitles.elementAt(1).toString().endsWith("(1)"));

        // RIGHT shows the chat's tab: read, and answered from the input line
        Phone.game2(Canvas.RIGHT);
        assertEquals(1, roster().currentTab);
        assertEquals(0, item(bob).getUnreadMsgCount());
        Phone.type2("hi bob");
        Phone.key2(-7);
        Phone.await("bob receiving the answer", () -> peer.messages.contains("hi bob"));
        Phone.game2(Canvas.LEFT);
        assertEquals(0, roster().currentTab);

        // Menu > Location & Activity > Clear Location sends only its own stanza: the next chat
        // line reaches bob after anything sent with it, and bob has the answer once
        Phone.key2(-6);
        Phone.key2('3');
        Phone.key2((char) ('2' + roster().locationHistory.size()));
        Phone.game2(Canvas.RIGHT);
        Phone.type2("after the location");
        Phone.key2(-7);
        Phone.await("bob receiving the next line", () -> peer.messages.contains("after the location"));
        assertEquals(1, java.util.Collections.frequency(peer.messages, "hi bob"));
        Phone.game2(Canvas.LEFT);
    }

    @Test
    public void aLinkSelectedInOneChatLeavesTheNextChatWorking() throws Exception {
        roster().show(0);
        String carol = Phone.register("carol" + System.currentTimeMillis() % 100000000) + "@jabber.instango.com";
        peer.connection.sendMessage(alice, "http://www.example.org/one");
        peer.connection.sendMessage(alice, "http://www.example.org/two");
        Phone.await("bob's chat", () -> item(bob).getUnreadMsgCount() == 2);
        Phone.xmpp(carol, "<message to='" + alice + "' type='chat'><body>no link</body></message>");
        Phone.await("carol's chat", () -> roster().tabs.tabTitles.size() == 3);

        // Up selects a link in bob's chat; in carol's, Up goes into the history and Down back to
        // the input line
        Phone.game2(Canvas.RIGHT);
        Phone.game2(Canvas.UP);
        Phone.game2(Canvas.UP);
        assertTrue(roster().chatView.isLinkSelected());
        Phone.game2(Canvas.RIGHT);
        Phone.game2(Canvas.UP);
        assertTrue(roster().getFocusView() == roster().chatView);
        Phone.game2(Canvas.DOWN);
        assertTrue(roster().getFocusView() == roster().input);
        // Close Chat
        Phone.key2(-6);
        Phone.key2('6');
        Phone.game2(Canvas.LEFT);
    }

    @Test
    public void aResourceThatGoesOfflineTakesItsStatus() throws Exception {
        // bob away "at lunch", then unavailable: offline with no status
        peer.connection.setPresence(null, 2, "at lunch");
        Phone.await("bob at lunch", () -> "at lunch".equals(item(bob).getHighestPrioStatusMsg()));
        peer.connection.setPresence(null, 5, null);
        Phone.await("bob offline", () -> item(bob).isUnavailable());
        assertEquals("", item(bob).getHighestPrioStatusMsg());

        // back, with a second resource of a higher priority that leaves: the first one's status
        peer.connection.setPresence(null, 2, "at the desk");
        Phone.await("bob at the desk", () -> "at the desk".equals(item(bob).getHighestPrioStatusMsg()));
        java.util.concurrent.FutureTask<String> raw = new java.util.concurrent.FutureTask<>(
            () -> Phone.xmpp(bob, "<presence><priority>10</priority><status>on the phone</status></presence>"));
        new Thread(raw).start();
        Phone.await("bob on the phone", () -> "on the phone".equals(item(bob).getHighestPrioStatusMsg()));
        raw.get();
        Phone.await("bob at the desk again", () -> "at the desk".equals(item(bob).getHighestPrioStatusMsg()));

        // available again: the sort key (type, then status) ranks him as available
        peer.connection.setPresence(null, 0, null);
        Phone.await("bob available", () -> item(bob).getHighestPrioPresence() == 0);
        assertTrue(item(bob).getSortDesc().endsWith("001"));
    }

    @Test
    public void keypadFilterNarrowsTheList() throws Exception {
        roster().show(0);
        Phone.await("bob listed", () -> select(bob));
        // 2-6-3 spells no name of the list's contacts; 2-6-2 ("bob") keeps bob
        for (char c : new char[] { '2', '6', '3' }) {
            Phone.key2(c);
        }
        assertTrue(!select(bob));
        Phone.key2(-7);
        for (char c : new char[] { '2', '6', '2' }) {
            Phone.key2(c);
        }
        assertTrue(select(bob));
        Phone.key2(-7);
        assertEquals("", roster().filter);
    }

    @Test
    public void ownStatusReachesContacts() throws Exception {
        roster().show(0);
        // Menu > Status > Away
        Phone.key2(-6);
        Phone.key2('2');
        Phone.key2('3');
        Phone.await("alice away at bob", () -> peer.presences.toString().indexOf(alice + "/exampleclient 2") != -1);
        assertTrue(roster().indicators.get("status") != null);
    }

    @Test
    public void headlinesLocationsAndActivities() throws Exception {
        roster().show(0);
        // a headline (server news) is shown over the contact list and closed with the right key
        Phone.xmpp(bob, "<message to='" + alice + "' type='headline'><body>Server news</body></message>");
        Phone.await("the headline", () -> roster().headlines.visible && roster().headlines.getMessageCount() == 1);
        // a long one: a drag, one move each 100 ms, scrolls it past its first move while the
        // finger still moves
        Phone.xmpp(bob, "<message to='" + alice + "' type='headline'><body>" + String.join("", java.util.Collections.nCopies(300, "news ")) + "</body></message>");
        Phone.await("the second headline", () -> roster().headlines.getMessageCount() == 2);
        com.zalvira.gui.Window.windowCanvas.pointerPressed(20, 150);
        for (int i = 1; i <= 10; i++) {
            Thread.sleep(100);
            com.zalvira.gui.Window.windowCanvas.pointerDragged(20, 150 - 5 * i);
        }
        assertTrue(roster().headlines.scrollOffset > 5);
        com.zalvira.gui.Window.windowCanvas.pointerReleased(20, 100);
        Phone.key2(-7);
        assertTrue(!roster().headlines.visible);

        // bob publishes his location and activity (PEP); the server's events show on his row
        String publish = "<iq type='set' id='%s'><pubsub xmlns='http://jabber.org/protocol/pubsub'><publish node='http://jabber.org/protocol/%1$s'><item>%s</item></publish></pubsub></iq>";
        Phone.xmpp(bob, String.format(publish, "geoloc", "<geoloc xmlns='http://jabber.org/protocol/geoloc'><description>Office</description><lat>52.5</lat><lon>13.4</lon></geoloc>"),
            String.format(publish, "activity", "<activity xmlns='http://jabber.org/protocol/activity'><eating><having_lunch/></eating><text>pasta</text></activity>"));
        Phone.await("bob's location and activity", () -> item(bob).getLocation() != null && item(bob).getActivity() != null);
        assertEquals("Office", item(bob).getLocation().getDescription());
        assertEquals("Eating, Having lunch", item(bob).getActivity().getTitle());

        // alice publishes hers: Menu > Location & Activity > Location...
        Phone.key2(-6);
        Phone.key2('3');
        Phone.key2('1');
        Phone.await("the location form", () -> Window.getActiveWindow() instanceof SettingsWindow);
        Phone.type2("Home");
        Phone.key2(-6);
        Phone.await("the published location", () -> Phone.xmpp(alice, "<iq type='get' id='items'><pubsub xmlns='http://jabber.org/protocol/pubsub'><items node='http://jabber.org/protocol/geoloc'/></pubsub></iq>").indexOf("Home") != -1);
    }

    @Test
    public void networksRegisterWithTheGateway() throws Exception {
        roster().show(0);
        menu('5');
        Phone.await("the networks form", () -> Window.getActiveWindow() instanceof SettingsWindow);
        Phone.type2("123456");
        Phone.game2(Canvas.DOWN);
        Phone.type2("icqpass");
        Phone.key2(-6);
        Phone.await("the ICQ registration", () -> Phone.gateway.registered("icq.jabber.messenger.example", alice) != null);
        assertEquals("123456 icqpass", String.join(" ", Phone.gateway.registered("icq.jabber.messenger.example", alice)));

        // the transport asks for alice's presence; allowed from its row (Menu 1), it is listed online
        String icq = "icq.jabber.messenger.example";
        Phone.await("the transport's request", () -> item(icq) != null && item(icq).hasPendingSubscribeIn() && select(icq));
        Phone.game2(Canvas.FIRE);
        Phone.key2('1');
        Phone.await("ICQ listed online", () -> !item(icq).isUnavailable() && select(icq));
    }

    @Test
    public void licenceKeysAreRefused() throws Exception {
        roster().show(0);
        menu('8');
        Phone.await("the key form", () -> Window.getActiveWindow() instanceof SettingsWindow);
        Phone.type2("ABCD-1234");
        Phone.key2(-6);
        Phone.await("the refusal", () -> "alert".equals(roster().messageName));
        assertTrue(!Instango.isProVersion());
        Phone.key2(-6);
    }

    @Test
    public void settingsThemeAboutAndAReturningStart() throws Exception {
        roster().show(0);
        // Settings...: the Night theme, saved
        menu('7');
        Phone.await("the settings", () -> Window.getActiveWindow() instanceof SettingsWindow);
        SettingsWindow settings = (SettingsWindow) Window.getActiveWindow();
        int index = Instango.getSettings().getSettings().indexOf(Instango.getSettings().getSettingWithName("display.theme"));
        ((com.zalvira.gui.ComboBox) settings.controls.elementAt(index)).selectItemIndex(1);
        Phone.key2(-6);
        assertEquals("Night", Theme.activeTheme.getTitle());

        // About... shows the version from the suite's descriptor
        menu('9');
        assertTrue(Window.getActiveWindow() instanceof AboutWindow);
        assertEquals("1.0.0", Instango.midletVersion);
        Phone.key2(-6);
        assertTrue(Window.getActiveWindow() == roster());

        // Exit keeps the settings: the next start shows the contact list and connects
        Instango first = (Instango) Instango.instance;
        peer.presences.clear();
        Phone.key2(-6);
        Phone.key2(-6);
        for (int i = 0; i < 12; i++) {
            Phone.game2(Canvas.DOWN);
        }
        Phone.game2(Canvas.FIRE);
        Phone.start("com.zalvira.Instango");
        Phone.await("the new start", () -> Instango.instance != first && Window.getActiveWindow() != null);
        assertEquals(alice, Instango.getJid());
        assertEquals("Night", Theme.activeTheme.getTitle());
        Phone.await("the login", () -> Instango.jabberTransport.getPresence() == com.zalvira.xmpp.JabberTransport.PresenceAvailable
            && Window.getActiveWindow() == roster());
        // the client counts itself online when it sends its presence: the next test's messages
        // reach it once the server has that presence
        Phone.await("alice online at bob", () -> peer.presences.contains(alice + "/exampleclient 0"));
    }
}
