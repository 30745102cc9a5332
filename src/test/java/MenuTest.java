/*
 * Drives program 1's roster menu in one emulator session that is started once for the whole class,
 * so the tests share its static state, such as the current screen and the stored settings. Each
 * test reaches the menu through onMenuItemSelected or through Phone's soft-key and game-key
 * presses. It then checks where the program lands: the about screen, the device-info alert, the
 * display settings, the Pro unlock form and the offline menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The roster menu's own jobs: about, device info, settings lists, unlocking Pro.
 */
public class MenuTest {

    /**
     * Runs once before all tests. services() starts the helper services only while none exist, and
     * startInstango wipes the record stores and presses past the first-start screens, so every
     * test begins from a fresh contact list.
     */
    @BeforeClass
    public static void startProgram() throws Exception {
        Phone.services();
        Phone.startInstango();
    }

    @Test
    public void aboutShowsTheSuiteVersionOfTheBasicVersion() {
        Instango.rosterScreen.onMenuItemSelected("about");
        assertTrue(MenuScreen.getCurrent() instanceof ChatScreen);
        assertEquals("1.0.0", Instango.version);
        assertFalse(Instango.isProLicense());
        // Drawing into a 176x220 off-screen image runs the about screen's paint code without
        // needing a visible display.
        MenuScreen.getCurrent().paint(Image.createImage(176, 220).getGraphics());
        Phone.key(-6);
        assertTrue(MenuScreen.getCurrent() instanceof RosterScreen);
    }

    @Test
    public void deviceInfoListsThePlatform() throws Exception {
        Instango.rosterScreen.onMenuItemSelected("deviceinfo");
        Phone.await("the device info", () -> MenuScreen.display.getCurrent() instanceof Alert);
        assertTrue(((Alert) MenuScreen.display.getCurrent()).getString().indexOf("microedition.platform") != -1);
        // Puts the program's canvas back in place of the alert for the tests that follow.
        MenuScreen.display.setCurrent(MenuScreen.displayManager);
    }

    @Test
    public void displaySettingsAreKeptAndApplied() throws Exception {
        MenuScreen.showScreen(Instango.rosterScreen);
        Instango.rosterScreen.onMenuItemSelected("settings.display");
        // Show tabs (check box), then three more check boxes down to the font size
        Phone.fire();
        for (int i = 0; i < 3; i++) {
            Phone.down();
        }
        // The cast only holds if, after the fire and three downs, focus sits on the font-size
        // dropdown, so this test fixes the field order of the display settings screen.
        DropdownField fontSize = (DropdownField) MenuScreen.getCurrent().getFocusedComponent();
        Phone.fire();
        Phone.await("the font list", () -> MenuScreen.display.getCurrent() instanceof List);
        List list = (List) MenuScreen.display.getCurrent();
        // Selecting index 4 and handing SELECT_COMMAND straight to the field does what the list's
        // command listener would do when a choice is confirmed.
        list.setSelectedIndex(4, true);
        fontSize.commandAction(List.SELECT_COMMAND, list);
        Phone.await("the settings screen", () -> MenuScreen.display.getCurrent() == MenuScreen.displayManager);
        Phone.key(-6);

        // The default passed here is true, so reading false proves the first fire's uncheck was
        // stored.
        assertFalse(Instango.getBooleanSetting("display.tabs", true));
        // Index 4 of the font list is expected to be stored as 65, and the two font checks show
        // the choice took effect at once.
        assertEquals(new Integer(65), Instango.getSettingOrDefault("display.fontsize", null));
        assertTrue(Fonts.normal instanceof BitmapFont);
        assertTrue(Fonts.normal.getHeight() > 0);
    }

    @Test
    public void cancelLeavesAFormOfTheContactList() throws Exception {
        MenuScreen.showScreen(Instango.rosterScreen);
        Instango.rosterScreen.onMenuItemSelected("unlockpro");
        assertTrue(MenuScreen.getCurrent() instanceof SettingsScreen);
        // The right soft key cancels the unlock form and returns to the very same roster instance,
        // not a new one.
        Phone.key(-7);
        assertTrue(MenuScreen.getCurrent() == Instango.rosterScreen);
    }

    @Test
    public void aDigitWithNoItemLeavesTheMenuOpen() throws Exception {
        MenuScreen.showScreen(Instango.rosterScreen);
        Phone.key(-6);
        // '9' matches no item, so the menu opened by the left soft key must stay open.
        Phone.key('9');
        assertFalse(Instango.rosterScreen.hasNoPopups());
        // the fourth item of the offline menu: Networks...
        Phone.key('4');
        assertTrue(MenuScreen.getCurrent() instanceof ProtocolsScreen);
    }

    @Test
    public void unlockingProIsRefusedByTheLicenceServer() throws Exception {
        MenuScreen.showScreen(Instango.rosterScreen);
        Instango.rosterScreen.onMenuItemSelected("unlockpro");
        Phone.fire();
        Phone.type("ABCD-1234");
        Phone.key(-6);
        Phone.await("the licence answer", () -> "prounlockfailed".equals(Instango.rosterScreen.getMessageText()));
        // The refused code must leave the stored licence at "basic".
        assertEquals("basic", Instango.getSetting("internal.license"));
        assertFalse(Instango.isProLicense());
        Phone.key(-6);
    }
}
