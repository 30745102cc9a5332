import java.io.File;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

import standin.Gateway;
import standin.Services;

/**
 * Test helper: starts a MIDlet of the suite in MicroEmulator (headless, record stores in files
 * under the test home), presses its keys, and starts the stand-ins the jobs need.
 */
public final class Phone {
    static final int PROXY_PORT = 18888;
    static Services services;
    /** The URLs the program asked the phone to open (MicroEmulator reports them as messages). */
    static final StringBuffer opened = new StringBuffer();

    static {
        org.microemu.app.ui.Message.addListener((level, title, text, e) -> opened.append(text).append('\n'));
    }
    static Gateway gateway;

    /**
     * Starts the MIDlet class as the README does, with the suite's JAD; the service's components
     * (transports, call-back) are attached to the XMPP server first, as they are in use.
     */
    static void start(String midlet) throws Exception {
        if (gateway == null) {
            gateway = new Gateway();
            gateway.attachAll(5347, "standin");
        }
        Headless.main(new String[] { "--rms", "file", "--id", "test", "--appclassloader", "system",
            "--impl", "org.microemu.cldc.file.FileSystem", midlet,
            "--propertiesjad", new File("instango.jad").getAbsolutePath() });
    }

    /** Forgets the record stores of earlier starts. */
    static void wipe() {
        delete(new File(System.getProperty("user.home"), ".microemulator/test"));
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    static void services() throws Exception {
        if (services == null) {
            services = new Services(PROXY_PORT, 5222);
            services.startLight(8100);
        }
    }

    /** Two new accounts, alice... and bob..., on jabber.instango.com; their user names. */
    static String[] twoUsers() throws Exception {
        long id = System.currentTimeMillis() % 100000000;
        return new String[] { register("alice" + id), register("bob" + id) };
    }

    /** Creates an account on the XMPP server (in-band registration); returns the user name. */
    static String register(String user) throws Exception {
        try (java.net.Socket s = new java.net.Socket("127.0.0.1", 5222)) {
            s.getOutputStream().write(("<stream:stream to='jabber.instango.com' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'>"
                + "<iq type='set' id='r'><query xmlns='jabber:iq:register'><username>" + user
                + "</username><password>secret</password></query></iq>").getBytes());
            java.io.InputStream in = s.getInputStream();
            StringBuilder reply = new StringBuilder();
            while (reply.indexOf("id='r'") == -1 && reply.indexOf("id=\"r\"") == -1) {
                reply.append((char) in.read());
            }
        }
        return user;
    }

    /** Program 1 from a first start, past its soft-key screens to the contact list. */
    static void startInstango() throws Exception {
        wipe();
        start("Instango");
        key(-6);
        key(-7);
        key(-6);
    }

    /** Program 1 from its start: past the soft-key screens, logged in by socket. */
    static void login(String user) throws Exception {
        startInstango();
        Instango.getSettings().setValue("jabber.username", user);
        Instango.getSettings().setValue("jabber.password", "secret");
        ((ChoiceField) Instango.getSettings().getValue("jabber.connection")).setSelectedIndex(0);
        Instango.rosterScreen.onMenuItemSelected("connect");
        await("the login", () -> Instango.isConnected() && Instango.connection.getStatus() == 0);
    }

    /** Selects a contact's row the way a user does: the keypad filter of its name, cleared first;
     * null when none matches. */
    static Contact select(String digits) throws Exception {
        MenuScreen.showScreen(Instango.rosterScreen);
        key(-8);
        for (char c : digits.toCharArray()) {
            key(c);
        }
        java.lang.reflect.Field rows = RosterScreen.class.getDeclaredField("listEntries");
        rows.setAccessible(true);
        int selected = ((ListView) Instango.rosterScreen.getFocusedComponent()).getSelectedIndex();
        java.util.Vector list = (java.util.Vector) rows.get(Instango.rosterScreen);
        return selected < 0 || selected >= list.size() ? null : ((ContactRow) list.elementAt(selected)).contact;
    }

    /** A key press and release on the program 1 canvas; negative codes are the soft keys. */
    static void key(int code) {
        MenuScreen.displayManager.keyPressed(code);
        MenuScreen.displayManager.keyReleased(code);
    }

    static int game(int action) {
        return MenuScreen.displayManager.getKeyCode(action);
    }

    static void fire() {
        key(game(Canvas.FIRE));
    }

    static void down() {
        key(game(Canvas.DOWN));
    }

    /** Types text into the focused text field's edit box and confirms it. */
    static void type(String text) throws Exception {
        InputField field = (InputField) MenuScreen.getCurrent().getFocusedComponent();
        java.lang.reflect.Field editBox = InputField.class.getDeclaredField("editBox");
        editBox.setAccessible(true);
        await("the edit box", () -> editBox.get(field) != null && MenuScreen.display.getCurrent() == editBox.get(field));
        javax.microedition.lcdui.TextBox box = (javax.microedition.lcdui.TextBox) editBox.get(field);
        box.setString(text);
        field.commandAction(new javax.microedition.lcdui.Command("OK", javax.microedition.lcdui.Command.OK, 1), box);
        await("the screen after the edit box", () -> MenuScreen.display.getCurrent() == MenuScreen.displayManager);
    }

    /**
     * Program 2 from its start, as a returning user sets it up: the soft keys, "have an account"
     * with the JID and password, then Menu > Connect.
     */
    static void login2(String jid) throws Exception {
        wipe();
        services();
        start("com.zalvira.Instango");
        await("the wizard", () -> com.zalvira.gui.Window.getActiveWindow() instanceof com.zalvira.SetupWizardWindow);
        key2(-6);
        key2(-7);
        key2(-6);
        await("the account form", () -> com.zalvira.gui.Window.getActiveWindow() instanceof com.zalvira.gui.util.SettingsWindow);
        type2(jid);
        game2(Canvas.DOWN);
        type2("secret");
        key2(-6);
        key2(-6);
        key2(-6);
        key2('1');
        await("the login", () -> com.zalvira.Instango.jabberTransport.getPresence() == com.zalvira.xmpp.JabberTransport.PresenceAvailable
            && com.zalvira.gui.Window.getActiveWindow() == com.zalvira.Instango.rosterWindow);
    }

    /**
     * A raw XMPP session of a test user (legacy login, resource "raw"): sends the stanzas and
     * returns what the server sent back within a second.
     */
    static String xmpp(String jid, String... stanzas) throws Exception {
        try (java.net.Socket s = new java.net.Socket("127.0.0.1", 5222)) {
            s.setSoTimeout(1000);
            java.io.OutputStream out = s.getOutputStream();
            out.write(("<stream:stream to='" + jid.substring(jid.indexOf('@') + 1) + "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'>"
                + "<iq type='set' id='auth'><query xmlns='jabber:iq:auth'><username>" + jid.substring(0, jid.indexOf('@'))
                + "</username><password>secret</password><resource>raw</resource></query></iq>").getBytes("UTF-8"));
            for (String stanza : stanzas) {
                out.write(stanza.getBytes("UTF-8"));
            }
            out.flush();
            StringBuilder reply = new StringBuilder();
            byte[] buf = new byte[4096];
            try {
                for (int n = s.getInputStream().read(buf); n != -1; n = s.getInputStream().read(buf)) {
                    reply.append(new String(buf, 0, n, "UTF-8"));
                }
            } catch (java.net.SocketTimeoutException done) {
            }
            return reply.toString();
        }
    }

    /** A key press and release on program 2's window canvas; negative codes are the soft keys. */
    static void key2(int code) {
        com.zalvira.gui.Window.windowCanvas.keyPressed(code);
        com.zalvira.gui.Window.windowCanvas.keyReleased(code);
    }

    /** A game key (Canvas.FIRE, UP, ...) on program 2's window canvas. */
    static void game2(int action) {
        key2(com.zalvira.gui.Window.windowCanvas.getKeyCode(action));
    }

    /** Opens the editor of program 2's focused text field, types the text and confirms it. */
    static void type2(String text) throws Exception {
        com.zalvira.gui.TextField field = (com.zalvira.gui.TextField) com.zalvira.gui.Window.getActiveWindow().getFocusView();
        game2(Canvas.FIRE);
        await("the edit box", () -> field.textBox != null && com.zalvira.gui.Window.display.getCurrent() == field.textBox);
        javax.microedition.lcdui.TextBox box = field.textBox;
        box.setString(text);
        field.commandAction(new javax.microedition.lcdui.Command("OK", javax.microedition.lcdui.Command.OK, 1), box);
        await("the window after the edit box", () -> com.zalvira.gui.Window.display.getCurrent() == com.zalvira.gui.Window.windowCanvas);
    }

    /** Waits up to 15 s for the condition. */
    static void await(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
