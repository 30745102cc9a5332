import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Program 1's media and service jobs from its chat and contact-list menus, against the local XMPP
 * server and the stand-ins; the other user is a second connection of the program's own class.
 */
public class MediaTest {
    static String alice, bob;
    static Peer peer;

    @BeforeClass
    public static void startProgram() throws Exception {
        String[] users = Phone.twoUsers();
        alice = users[0];
        bob = users[1];
        Phone.services();
        peer = new Peer(bob);
        Phone.login(alice);
        // Chat settings: editing in the chat window, which brings Insert Emoticon to its menu
        Instango.getSettings().setValue("chatwindow.inlineedit", Boolean.TRUE);
        Instango.connection.addRosterItem(bob + "@jabber.instango.com", "bob", new java.util.Vector());
        Phone.await("bob in the roster", () -> Instango.rosterScreen.getItemCount() >= 2);
    }

    static ChatScreen2 chat() throws Exception {
        Instango.rosterScreen.openChat(bob + "@jabber.instango.com", 0);
        Phone.await("the chat screen", () -> MenuScreen.getCurrent() instanceof ChatScreen2);
        return (ChatScreen2) MenuScreen.getCurrent();
    }

    /**
     * Picks an item of the chat's menu by moving down to it (disabled items are skipped): 1 Insert
     * Emoticon, 2 Send Audio Message, 3 Send Camera Picture, 4 Send File.
     */
    static ChatScreen2 chatMenu(int downs) throws Exception {
        ChatScreen2 chat = chat();
        Phone.key(-6);
        for (int i = 0; i < downs; i++) {
            Phone.down();
        }
        Phone.fire();
        return chat;
    }

    /**
     * bob sends the text; alice opens his chat (its history cleared) from the contact list,
     * focuses the link and opens it.
     */
    static String openLink(String text) throws Exception {
        int before = Phone.opened.length();
        Instango.rosterScreen.closeChat(bob + "@jabber.instango.com/peer");
        Instango.getContacts().getOrCreateDataForJID(bob + "@jabber.instango.com/peer").clearHistory();
        peer.connection.sendMessage(alice + "@jabber.instango.com", text);
        Phone.await("the message", () -> Instango.rosterScreen.getUnreadTotal() > 0);
        Phone.select("262");
        Phone.fire();
        Phone.fire();
        Phone.await("the chat", () -> MenuScreen.getCurrent() instanceof ChatScreen2);
        java.lang.reflect.Field view = ChatScreen2.class.getDeclaredField("messageList");
        view.setAccessible(true);
        Phone.await("the link shown", () -> ((MessageList) view.get(MenuScreen.getCurrent())).getLinkHref(0) != null);
        Phone.key(Phone.game(javax.microedition.lcdui.Canvas.UP));
        Phone.fire();
        Phone.fire();
        Phone.await("the link opened", () -> Phone.opened.length() > before);
        return Phone.opened.substring(before).trim();
    }

    @Test
    public void links() throws Exception {
        assertTrue(openLink("look at http://www.example.org/page now").endsWith(" http://www.example.org/page"));
        String file = openLink("Click to download http://upload.example/files/7 #file#notes.txt#12#");
        assertTrue(file, file.endsWith(" http://upload.example/files/7?action=download"));
    }

    @Test
    public void cameraPicture() throws Exception {
        chatMenu(3);
        Phone.await("the camera", () -> MenuScreen.getCurrent() instanceof CameraCaptureForm);
        Phone.key(-6);
        String text = peer.received("#pic#");

        // bob sends the link back: alice's chat shows its thumbnail and opens the picture
        String link = openLink(text);
        assertTrue(Phone.services.requests.toString().split("thumbnail.php").length > 2);
        assertTrue(link, link.endsWith("/files/0?action=download"));
    }

    @Test
    public void voiceNote() throws Exception {
        chatMenu(2);
        Phone.await("the recording", () -> Instango.roster.isRecording());
        Thread.sleep(1000);
        chatMenu(2);
        String text = peer.received("#ptt#");
        assertTrue(text, text.indexOf("http://") != -1);

        // bob sends it back: alice plays her own recording, kept since the upload
        peer.connection.sendMessage(alice + "@jabber.instango.com", text);
        Phone.await("her note played", () -> Instango.roster.messagePlayer != null && !Instango.roster.isPlaying());

        // bob's own note (a sound the program ships) reaches alice, who plays it as it arrives
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL("http://media.imclient.example/ptt_upload.php").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(readAll(Instango.class.getResourceAsStream("/message.wav")));
        String url = new String(readAll(post.getInputStream()));
        peer.connection.sendMessage(alice + "@jabber.instango.com", "Click to listen " + url + " #ptt#1000#5000#");
        Phone.await("the note fetched", () -> Phone.services.requests.contains("GET " + url.substring(7) + "?action=download"));
        Phone.await("the note played", () -> Instango.roster.messagePlayer != null && !Instango.roster.isPlaying());
    }

    @Test
    public void fileSend() throws Exception {
        java.io.File folder = new java.io.File(System.getProperty("user.home"), ".microemulator/filesystem/c/docs");
        folder.mkdirs();
        java.nio.file.Files.write(new java.io.File(folder, "notes.txt").toPath(), "file to send".getBytes());
        chatMenu(4);
        // the roots, then c/, then docs/, then the file, opened from the menu
        for (String entry : new String[] { "c/", "docs/", "notes.txt" }) {
            Phone.await(entry, () -> names(Instango.menuManager.entries).indexOf(entry) != -1);
            while (!names(Instango.menuManager.entries).get(Instango.menuManager.menu.getSelectedIndex()).equals(entry)) {
                Phone.down();
            }
            Phone.fire();
        }
        Phone.key(-6);
        Phone.fire();
        String text = peer.received("#file#");
        assertTrue(text, text.indexOf("#file#notes.txt#12#") != -1);
        String url = text.substring(text.indexOf("http://"), text.indexOf(' ', text.indexOf("http://")));
        assertEquals("file to send", new String(readAll(new java.net.URL(url).openStream())));
    }

    @Test
    public void emoticons() throws Exception {
        // typed text with the cursor moved back into it; the emoticon goes at the end, and so
        // does the next key
        chat();
        for (char c : "hello".toCharArray()) {
            Phone.key(c);
        }
        Phone.key(Phone.game(javax.microedition.lcdui.Canvas.LEFT));
        Phone.key(Phone.game(javax.microedition.lcdui.Canvas.LEFT));
        ChatScreen2 chat = chatMenu(1);
        Phone.await("the emoticon grid", () -> MenuScreen.getCurrent() == Instango.bookmarks);
        Phone.key(Phone.game(javax.microedition.lcdui.Canvas.RIGHT));
        Phone.fire();
        Phone.await("the chat", () -> MenuScreen.getCurrent() == chat);
        Phone.key('!');
        Phone.key(-7);
        Phone.await("bob receiving the emoticon", () -> peer.messages.contains("hello:-D!"));

        // the chat draws the emoticon's picture in place of its text
        javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(240, 320);
        MenuScreen.displayManager.paint(screen.getGraphics());
        int[] pixels = new int[240 * 320];
        screen.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        assertTrue(java.util.Arrays.stream(pixels).anyMatch(p -> (p & 0xffffff) == 0xFFD820));
    }

    @Test
    public void avatars() throws Exception {
        // alice downloads the avatars the service offers and picks one; bob reads it from her vCard.
        // The presence that announces it keeps her away.
        Instango.connection.setStatus(2, null);
        MenuScreen.showScreen(Instango.rosterScreen);
        Instango.rosterScreen.onMenuItemSelected("settings.avatar");
        Phone.await("the avatar screen", () -> MenuScreen.getCurrent() == Instango.alertScreen);
        Phone.key(-6);
        Phone.await("five avatars", () -> Instango.alertScreen.avatars.size() == 5);
        Phone.key(Phone.game(javax.microedition.lcdui.Canvas.RIGHT));
        // the selected cell is framed over its picture, which fills the cell
        javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(240, 320);
        MenuScreen.displayManager.paint(screen.getGraphics());
        int[] pixels = new int[240 * 320];
        screen.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        assertTrue(java.util.Arrays.stream(pixels).anyMatch(p -> (p & 0xffffff) == Fonts.focusColor));
        Phone.fire();
        Phone.await("the contact list", () -> MenuScreen.getCurrent() == Instango.rosterScreen);
        byte[] chosen = (byte[]) ((ImageTag) Instango.alertScreen.avatars.elementAt(0)).tag;
        peer.connection.requestVCard(alice + "@jabber.instango.com");
        Phone.await("alice's vCard at bob", () -> peer.avatars.get(alice + "@jabber.instango.com") != null);
        assertArrayEquals(chosen, (byte[]) peer.avatars.get(alice + "@jabber.instango.com"));
        String own = Phone.xmpp(alice + "@jabber.instango.com", "<presence/>");
        assertTrue(own, own.indexOf("vcard-temp:x:update") != -1 && own.indexOf("<show>away</show>") != -1);
        Instango.connection.setStatus(0, null);

        // or captures one with the camera: scaled to 64 pixels and encoded as JPEG
        MenuScreen.showScreen(Instango.alertScreen);
        Instango.alertScreen.onMenuItemSelected("avatar.capture");
        Phone.await("the camera", () -> MenuScreen.getCurrent() instanceof CameraCaptureForm);
        Phone.key(-6);
        Phone.await("the captured avatar", () -> Instango.alertScreen.avatars.size() == 6);
        byte[] jpeg = (byte[]) ((ImageTag) Instango.alertScreen.avatars.elementAt(0)).tag;
        assertEquals(64, javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(jpeg)).getWidth());
        // it takes the first cell, where the selection is: chosen, it is alice's picture
        Phone.fire();
        // asked again until the server has stored it: alice's and bob's requests come on two connections
        Phone.await("the captured picture at bob", () -> {
            peer.connection.requestVCard(alice + "@jabber.instango.com");
            return java.util.Arrays.equals(jpeg, (byte[]) peer.avatars.get(alice + "@jabber.instango.com"));
        });

        // bob publishes his own; alice fetches it from his row
        peer.connection.setVCardPhoto(jpeg);
        peer.connection.requestVCard(bob + "@jabber.instango.com");
        Phone.await("bob's vCard stored", () -> peer.avatars.get(bob + "@jabber.instango.com") != null);
        Phone.select("262");
        Instango.rosterScreen.onMenuItemSelected("contact.loadavatar");
        Phone.await("bob's avatar at alice", () -> Instango.getContacts().getOrCreateDataForJID(bob + "@jabber.instango.com").getAvatar() != null);

        // Update Contacts Avatars: her own, then each contact's
        Instango.getContacts().getOrCreateDataForJID(bob + "@jabber.instango.com").setAvatar(null, null);
        Instango.rosterScreen.onMenuItemSelected("tools.loadavatars");
        Phone.key(-6);
        Phone.await("bob's avatar again", () -> Instango.getContacts().getOrCreateDataForJID(bob + "@jabber.instango.com").getAvatar() != null);
    }

    @Test
    public void networks() throws Exception {
        String icq = "icq.jabber.messenger.example", jid = alice + "@jabber.instango.com";
        // ICQ, the first network: register with a UIN and password, then leave the UIN empty
        MenuScreen.showScreen(Instango.rosterScreen);
        Instango.rosterScreen.onMenuItemSelected("settings.protocols");
        Phone.await("the networks", () -> MenuScreen.getCurrent() == Instango.messageFormatter);
        Phone.fire();
        Phone.await("the ICQ form", () -> MenuScreen.getCurrent() instanceof SettingsScreen);
        Phone.fire();
        Phone.type("123456");
        Phone.down();
        Phone.fire();
        Phone.type("icqpass");
        Phone.key(-6);
        Phone.await("the ICQ registration", () -> Phone.gateway.registered(icq, jid) != null);
        assertEquals("123456 icqpass", String.join(" ", Phone.gateway.registered(icq, jid)));
        // the transport asks for alice's presence; allowed, it is listed online (with Settings >
        // Contact List > Show transports)
        Instango.getSettings().setValue("contactlist.showtransports", Boolean.TRUE);
        Phone.await("the transport's request", () -> {
            Contact row = Phone.select("427");
            return row != null && row.pendingSubscription;
        });
        Instango.rosterScreen.onMenuItemSelected("contact.acksubscribe");
        Phone.await("ICQ listed online", () -> {
            Contact row = Phone.select("427");
            return row != null && !row.hasNoResources();
        });
        Instango.rosterScreen.onMenuItemSelected("settings.protocols");
        Phone.fire();
        Phone.fire();
        Phone.type("");
        Phone.key(-6);
        Phone.await("the ICQ registration removed", () -> Phone.gateway.registered(icq, jid) == null);

        // registered from another device: the list shows it after the next login
        new Peer(alice).connection.register("aim.jabber.messenger.example", "aimname", "aimpass");
        Phone.await("the AIM registration", () -> Phone.gateway.registered("aim.jabber.messenger.example", jid) != null);
        XmppTest.alice = alice;
        XmppTest.disconnect();
        XmppTest.connect(0, "secret");
        Phone.await("the login", () -> Instango.isConnected() && Instango.connection.getStatus() == 0);
        java.lang.reflect.Field list = ProtocolsScreen.class.getDeclaredField("transports");
        list.setAccessible(true);
        Phone.await("AIM shown as registered", () -> {
            MenuScreen.showScreen(Instango.messageFormatter);
            return ((FileEntry) ((java.util.Vector) list.get(Instango.messageFormatter)).elementAt(1)).font == Fonts.highlighted;
        });
    }

    @Test
    public void callBack() throws Exception {
        // a phone contact: Call asks the call-back service for the rate from the user's own
        // number (Account settings), the left key starts the call
        Instango.getSettings().setValue("account.mobilenumber", "+4917012345");
        Instango.connection.addRosterItem("4930123456@callback.jabber.chatapp.example", "mobile", new java.util.Vector());
        Phone.await("the phone contact, online", () -> Phone.select("662") != null && !Phone.select("662").hasNoResources());
        Phone.select("662");
        Instango.rosterScreen.onMenuItemSelected("contact.callback");
        java.lang.reflect.Field rate = RosterScreen.class.getDeclaredField("callRate");
        rate.setAccessible(true);
        Phone.await("the rate", () -> rate.get(Instango.rosterScreen) != null);
        assertEquals("0.20EUR/min", rate.get(Instango.rosterScreen));
        Phone.key(-6);
        Phone.await("the call connected", () -> Instango.screenManager.getState() == 3);
        Phone.await("the call ended", () -> Instango.screenManager.getState() == 0);
        Phone.key(-7);
    }

    @Test
    public void notificationLight() throws Exception {
        // an unread message flashes the light; reading it turns the light off
        Instango.rosterScreen.closeChat(bob + "@jabber.instango.com");
        int before = Phone.services.lightCommands.size();
        peer.connection.sendMessage(alice + "@jabber.instango.com", "are you there?");
        Phone.await("the flash", () -> Phone.services.lightCommands.subList(before, Phone.services.lightCommands.size()).contains("flash 0 100 1000"));
        Phone.select("262");
        Phone.fire();
        Phone.fire();
        Phone.await("the light off", () -> Phone.services.lightCommands.get(Phone.services.lightCommands.size() - 1).equals("off"));
    }

    static java.util.List<String> names(java.util.Vector entries) {
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (Object e : entries) {
            names.add(((FileEntry) e).name);
        }
        return names;
    }

    static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int b = in.read(); b != -1; b = in.read()) {
            out.write(b);
        }
        return out.toByteArray();
    }
}
