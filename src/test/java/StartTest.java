import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Program 1 from its start: the set-up screens, the account settings, exit and a new start.
 */
public class StartTest {

    @Test
    public void accountEnteredInSettingsSurvivesExitAndNewStart() throws Exception {
        Phone.wipe();
        Phone.start("Instango");
        // no account yet: the set-up screen asks for the soft keys, then says to configure
        assertTrue(MenuScreen.getCurrent() instanceof LoginScreen);
        Phone.key(-6);
        Phone.key(-7);
        Phone.key(-6);
        assertTrue(MenuScreen.getCurrent() instanceof RosterScreen);

        // Connect without an account is refused with a message; its OK opens the account settings
        Instango.rosterScreen.onMenuItemSelected("connect");
        assertEquals("configjabber", Instango.rosterScreen.getMessageText());
        Phone.key(-6);
        SettingsScreen account = (SettingsScreen) MenuScreen.getCurrent();
        Phone.fire();
        Phone.type("alice");
        Phone.down();
        Phone.fire();
        // a password longer than 32 characters is drawn masked in full
        Phone.type("a password longer than thirty-two characters");
        MenuScreen.displayManager.paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
        Phone.fire();
        Phone.type("secret");
        Phone.key(-6);
        assertTrue(MenuScreen.getCurrent() instanceof RosterScreen);
        assertEquals("alice", Instango.getSetting("jabber.username"));

        // Exit saves the settings; a new start reads them and shows the roster
        Instango first = Instango.instance;
        Instango.rosterScreen.onMenuItemSelected("exit");
        Phone.start("Instango");
        assertTrue(Instango.instance != first);
        assertEquals("alice", Instango.getSetting("jabber.username"));
        assertEquals("secret", Instango.getSetting("jabber.password"));
        assertEquals("alice@jabber.instango.com", Instango.getJabberId());
        assertTrue(MenuScreen.getCurrent() instanceof RosterScreen);
    }
}
