/*
 * Drives program 2's chat menu and contact list menu for camera pictures, avatars, voice notes,
 * file sending and emoticons, and checks each result at bob's peer connection or in the requests
 * and openings that Phone records. The class setup logs alice into program 2, has her add and
 * subscribe to bob, lets bob accept, and waits until bob is online in her list. Every test shares
 * the static alice, bob and peer. The helpers open bob's chat, pick a chat menu item by digit, and
 * poll the chat renderer until a link has a place before selecting and opening it. clearChat
 * empties the history first, so the link under test is at index 0 whatever earlier tests left in
 * the chat.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zalvira.AvatarCaptureWindow;
import com.zalvira.EmoticonWindow;
import com.zalvira.FileSelectWindow;
import com.zalvira.Instango;
import com.zalvira.RosterItem;
import com.zalvira.gui.Window;
import com.zalvira.gui.multimedia.CameraWindow;

/**
 * Program 2's media jobs from its chat and contact list menus, against the local XMPP server and
 * the stand-ins; the other user is program 1's connection class.
 */
public class SecondMediaTest {
    /**
     * Full JIDs: the two names from Phone.twoUsers with the server's domain added; alice is
     * program 2's user and bob is the peer's.
     */
    static String alice, bob;
    static Peer peer;

    /**
     * bob replies only after his connection has seen alice's request. The last wait needs bob's
     * roster item to exist and be available, so each test starts with bob online in alice's list.
     */
    @BeforeClass
    public static void startProgram() throws Exception {
        String[] users = Phone.twoUsers();
        alice = users[0] + "@jabber.instango.com";
        bob = users[1] + "@jabber.instango.com";
        peer = new Peer(bob);
        Phone.login2(alice);
        Instango.jabberTransport.add(bob, "bob", new java.util.Vector());
        Instango.jabberTransport.subscribe(bob);
        Phone.await("the request at bob", () -> peer.subscriptionRequests.contains(alice));
        peer.connection.sendSubscriptionReply(alice, true);
        Phone.await("bob online", () -> item() != null && !item().isUnavailable());
    }

    /**
     * Looked up again on each call, so it returns null until the roster holds bob; the awaits
     * check for null before asking about availability.
     */
    static RosterItem item() {
        return Instango.rosterWindow.roster.getRosterItemForJid(bob);
    }

    /** Empties the chat's history and view, so the next message's links are the chat's first. */
    static void clearChat() {
        Instango.getContactsData().getOrCreateDataForJID(bob).clearHistory();
        Instango.rosterWindow.openChat(item());
    }

    /** The chat with bob, then its menu's item with the digit. */
    static void chatMenu(char digit) {
        Instango.rosterWindow.openChat(item());
        Phone.key2(-6);
        Phone.key2(digit);
    }

    /** True once the chat shows a link with that index, its place known (not while laid out). */
    static boolean linkLaidOut(int index) {
        // A null rect (no link at that index yet) or a zero height both count as not yet placed,
        // so callers keep polling. The read is done while holding the roster window's monitor.
        synchronized (Instango.rosterWindow) {
            com.zalvira.gui.util.Rect rect = Instango.rosterWindow.chatView.renderer.getLinkRect(index);
            return rect != null && rect.height > 0;
        }
    }

    /** Moves up (from the input line into the history, then through its links) to a link and opens it. */
    static void openLastLink() {
        // Presses UP at most four times and stops once the chat view has the focus and a link is
        // selected (selected id other than -1). FIRE then opens whatever holds the selection.
        for (int i = 0; i < 4 && (Window.getActiveWindow().getFocusView() != Instango.rosterWindow.chatView
                || Instango.rosterWindow.chatView.renderer.getSelectedLinkId() == -1); i++) {
            Phone.game2(Canvas.UP);
        }
        Phone.game2(Canvas.FIRE);
    }

    @Test
    public void cameraPicture() throws Exception {
        clearChat();
        chatMenu('3');
        Phone.await("the camera", () -> Window.getActiveWindow() instanceof CameraWindow);
        Phone.game2(Canvas.FIRE);
        String text = peer.received("#pic#");
        Phone.await("the thumbnail", () -> Phone.services.requests.toString().indexOf("thumbnail.php") != -1);
        // The length is taken before the link is opened, so the assertion looks only at what was
        // appended afterwards.
        int before = Phone.opened.length();
        Phone.await("the link laid out", () -> linkLaidOut(0));
        openLastLink();
        Phone.await("the picture opened", () -> Phone.opened.length() > before);
        assertTrue(Phone.opened.substring(before), Phone.opened.substring(before).indexOf(text.substring(text.indexOf("http://"), text.indexOf(' ', text.indexOf("http://")))) != -1);
    }

    @Test
    public void avatars() throws Exception {
        // Menu > Capture Avatar...: the picture becomes alice's vCard photo; the presence that
        // announces it keeps her away
        Instango.jabberTransport.setPresence(com.zalvira.xmpp.JabberTransport.PresenceAway, null);
        // Tab 0 of the contact list is shown so that menu item 6 is the capture entry, not a
        // chat's menu.
        Instango.rosterWindow.show(0);
        Phone.key2(-6);
        Phone.key2('6');
        Phone.await("the capture window", () -> Window.getActiveWindow() instanceof AvatarCaptureWindow);
        // A second left soft key press on the capture window ends the capture, and the wait checks
        // that the contact list is active again.
        Phone.key2(-6);
        Phone.await("the contact list", () -> Window.getActiveWindow() == Instango.rosterWindow);
        peer.connection.requestVCard(alice);
        Phone.await("alice's photo at bob", () -> peer.avatars.get(alice) != null);
        // The text returned for alice's own presence must carry both the vCard update namespace
        // and the away show.
        String own = Phone.xmpp(alice, "<presence/>");
        assertTrue(own, own.indexOf("vcard-temp:x:update") != -1 && own.indexOf("<show>away</show>") != -1);
        // Back to available, so the tests that follow find alice available.
        Instango.jabberTransport.setPresence(com.zalvira.xmpp.JabberTransport.PresenceAvailable, null);

        // bob announces his photo: alice fetches it for his row
        peer.connection.setVCardPhoto((byte[]) peer.avatars.get(alice));
        Phone.await("bob's avatar at alice", () -> Instango.getContactsData().getDataForJID(bob) != null && Instango.getContactsData().getDataForJID(bob).getAvatarSmall() != null);
    }

    @Test
    public void voiceNotes() throws Exception {
        chatMenu('4');
        Phone.await("the recording", () -> Instango.pushToTalk.isRecording());
        // Gives the recording a second of length before the same menu item (4) stops it and sends
        // the note.
        Thread.sleep(1000);
        chatMenu('4');
        String text = peer.received("#ptt#");
        assertTrue(text, text.indexOf("http://") != -1);

        // bob's note arrives; its link plays it
        clearChat();
        // Uploads a WAV resource to the note service, and the response body is taken as the note's
        // URL.
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL("http://media.voicenotes.example/fileupload.php").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(MediaTest.readAll(Instango.class.getResourceAsStream("/message.wav")));
        String url = new String(MediaTest.readAll(post.getInputStream()));
        peer.connection.sendMessage(alice, "Click to listen " + url + " #ptt#1000#5000#");
        Phone.await("the note in the chat", () -> linkLaidOut(0));
        openLastLink();
        Phone.await("the note fetched", () -> Phone.services.requests.contains("GET " + url.substring(7) + "?action=download"));
        // A player exists and is no longer playing, so this wait ends only after playback has
        // finished.
        Phone.await("the note played", () -> Instango.pushToTalk.messagePlayer != null && !Instango.pushToTalk.isPlaying());
    }

    @Test
    public void fileSend() throws Exception {
        java.io.File folder = new java.io.File(System.getProperty("user.home"), ".microemulator/filesystem/c/docs");
        folder.mkdirs();
        // "file to send" is 12 bytes (4+1+2+1+4), which is the 12 expected in the
        // "#file#notes.txt#12#" tag.
        java.nio.file.Files.write(new java.io.File(folder, "notes.txt").toPath(), "file to send".getBytes());
        chatMenu('5');
        Phone.await("the file window", () -> Window.getActiveWindow() instanceof FileSelectWindow);
        FileSelectWindow files = (FileSelectWindow) Window.getActiveWindow();
        for (String entry : new String[] { "c/", "docs/", "notes.txt" }) {
            Phone.await(entry, () -> files.entries.contains(entry));
            // Presses DOWN until the selected row's entry equals the wanted one, then FIRE opens
            // the folder or picks the file.
            while (!files.entries.elementAt(files.list.getSelectionIndex()).equals(entry)) {
                Phone.game2(Canvas.DOWN);
            }
            Phone.game2(Canvas.FIRE);
        }
        String text = peer.received("#file#");
        assertTrue(text, text.indexOf("#file#notes.txt#12#") != -1);
        String url = text.substring(text.indexOf("http://"), text.indexOf(' ', text.indexOf("http://")));
        assertEquals("file to send", new String(MediaTest.readAll(new java.net.URL(url).openStream())));
    }

    @Test
    public void emoticons() throws Exception {
        chatMenu('2');
        Phone.await("the emoticons", () -> Window.getActiveWindow() instanceof EmoticonWindow);
        // RIGHT moves from the first emoticon to the next one, which FIRE inserts as ":-D" into
        // the chat's input line.
        Phone.game2(Canvas.RIGHT);
        Phone.game2(Canvas.FIRE);
        assertEquals(":-D", Instango.rosterWindow.input.getText());
        Phone.key2(-7);
        Phone.await("bob receiving the emoticon", () -> peer.messages.contains(":-D"));
    }
}
