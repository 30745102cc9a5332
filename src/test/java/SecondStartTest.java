import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import com.zalvira.Instango;
import com.zalvira.SetupWizardWindow;
import com.zalvira.gui.Window;
import com.zalvira.gui.util.SettingsWindow;
import com.zalvira.xmpp.JabberTransport;

/**
 * Program 2 from its start: the set-up wizard creates an account through the service's XML-RPC
 * interface and the user logs in with it; a returning user logs in by socket, TLS and HTTP
 * binding.
 */
public class SecondStartTest {

    /** Waits for the login that follows; the transport says available once its login succeeded. */
    static void connected() throws Exception {
        Phone.await("the login", () -> Instango.jabberTransport.isConnected() && Instango.jabberTransport.getPresence() == JabberTransport.PresenceAvailable
            && Window.getActiveWindow() == Instango.rosterWindow);
    }

    @Test
    public void newUserCreatesAnAccountAndLogsInThenAgainByEachConnection() throws Exception {
        Phone.wipe();
        Phone.services();
        Phone.start("com.zalvira.Instango");
        Phone.await("the wizard", () -> Window.getActiveWindow() instanceof SetupWizardWindow);
        SetupWizardWindow wizard = (SetupWizardWindow) Window.getActiveWindow();
        Phone.key2(-6);
        Phone.key2(-7);
        assertEquals(2, wizard.step);

        // no account yet: a refused name (empty) is reported on the failure page
        Phone.key2(-7);
        Phone.await("the new account form", () -> Window.getActiveWindow() instanceof SettingsWindow);
        Phone.key2(-6);
        Phone.await("the failure page", () -> wizard.step == 3 && Window.getActiveWindow() == wizard);
        Phone.key2(-6);

        String user = "carol" + System.currentTimeMillis() % 100000000;
        Phone.key2(-7);
        Phone.await("the new account form", () -> Window.getActiveWindow() instanceof SettingsWindow);
        Phone.type2(user);
        Phone.game2(Canvas.DOWN);
        // a password longer than 32 characters is drawn masked in full
        Phone.type2("a password longer than thirty-two characters");
        Window.getActiveWindow().paint(new com.zalvira.gui.GraphicsEx(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics()));
        Phone.type2("secret");
        Phone.key2(-6);
        Phone.await("the finish page", () -> wizard.step == 4 && Window.getActiveWindow() == wizard);
        assertEquals("Finish", wizard.caption.text);
        Phone.key2(-6);

        // Menu > Connect
        Instango.jabberTransport.presence = JabberTransport.PresenceUnavailable;
        Phone.key2(-6);
        Phone.key2('1');
        connected();
        assertEquals(user + "@jabber.exampleclient.example", Instango.getJid());

        // the same account by TLS and by HTTP binding (Settings > Connection)
        for (int type = JabberTransport.ConnectionTypeTls; type <= JabberTransport.ConnectionTypeHttp; type++) {
            Instango.rosterWindow.onMenuItemSelected(null, "disconnect");
            Phone.await("the disconnect", () -> !Instango.jabberTransport.isConnected());
            ((com.zalvira.gui.util.Setting.Enum) Instango.getSettings().getSettingValue("jabber.connection")).selectItemIndex(type);
            Instango.jabberTransport.presence = JabberTransport.PresenceUnavailable;
            Instango.rosterWindow.onMenuItemSelected(null, "connect");
            connected();
            assertTrue(type != JabberTransport.ConnectionTypeTls || Instango.jabberTransport.isConnectionSecure());
        }

        // a server that cannot be reached: its error over the contact list, offline
        Instango.rosterWindow.onMenuItemSelected(null, "disconnect");
        Phone.await("the disconnect", () -> !Instango.jabberTransport.isConnected());
        ((com.zalvira.gui.util.Setting.Enum) Instango.getSettings().getSettingValue("jabber.connection")).selectItemIndex(JabberTransport.ConnectionTypeSocket);
        Instango.getSettings().setSettingString("jabber.server", "nowhere.example");
        Phone.key2(-6);
        Phone.key2('1');
        Phone.await("the error", () -> Window.getActiveWindow() == Instango.rosterWindow && "alert".equals(Instango.rosterWindow.messageName));
        assertTrue(!Instango.jabberTransport.isConnected());
    }

    /** The service's answers as the wizard reads them: a value without a type is a string, a fault fails the call. */
    @Test
    public void xmlRpcAnswersKeepUntypedValuesAndFailOnAFault() throws Exception {
        java.util.Hashtable refused = (java.util.Hashtable) parse("<methodResponse><params><param><value><struct><member><name>error</name>"
            + "<value>username already taken</value></member></struct></value></param></params></methodResponse>");
        assertEquals("username already taken", refused.get("error"));
        assertEquals("ok", parse("<methodResponse><params><param><value>ok</value></param></params></methodResponse>"));
        try {
            parse("<methodResponse><fault><value><struct><member><name>faultCode</name><value><int>2</int></value></member>"
                + "<member><name>faultString</name><value><string>account server unreachable</string></value></member></struct></value></fault></methodResponse>");
            throw new AssertionError("a fault taken as an answer");
        } catch (java.io.IOException expected) {
            assertTrue(expected.getMessage().endsWith("account server unreachable"));
        }
    }

    static Object parse(String xml) throws Exception {
        return new com.zalvira.xmlrpc.XmlRpcParser(new java.io.ByteArrayInputStream(xml.getBytes("UTF-8"))).parseResponse();
    }
}
