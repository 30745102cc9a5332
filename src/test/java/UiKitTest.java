import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The widgets of program 1 as its screens use them.
 */
public class UiKitTest {

    @BeforeClass
    public static void startProgram() throws Exception {
        Phone.startInstango();
        assertTrue(MenuScreen.getCurrent() instanceof RosterScreen);
    }

    @Test
    public void menuPopupAndListMoveTheirSelectionOnKeys() throws Exception {
        // the roster's menu pops up on the left soft key and is drawn over the screen
        MenuScreen.showScreen(Instango.rosterScreen);
        Phone.key(-6);
        Image image = Image.createImage(MenuScreen.displayManager.getWidth(), MenuScreen.displayManager.getHeight());
        MenuScreen.getCurrent().paint(image.getGraphics());
        assertFalse(MenuScreen.getCurrent().hasNoPopups());
        assertEquals("Select", MenuScreen.getCurrent().getLeftLabel());
        Phone.key(Phone.game(Canvas.RIGHT));
        Phone.key(-7);
        assertTrue(MenuScreen.getCurrent().hasNoPopups());

        // the networks list: a ListView over the transports
        ProtocolsScreen networks = Instango.messageFormatter;
        MenuScreen.showScreen(networks);
        networks.paint(image.getGraphics());
        ListView list = (ListView) networks.getFocusedComponent();
        int before = list.getSelectedIndex();
        Phone.down();
        assertEquals(before + 1, list.getSelectedIndex());
        networks.paint(image.getGraphics());
    }

    @Test
    public void settingsScreenStoresEditedValuesBackIntoTheForm() throws Exception {
        Form2 form = new Form2();
        form.put("action", "test");
        PreferenceItem flag = new PreferenceItem("test.flag", Boolean.FALSE, 0);
        flag.setLabel("Flag");
        flag.setTooltip("Test");
        form.add(flag);
        form.put("test.name", "old");
        form.setLabel("test.name", "Name");
        form.setTitle("test.name", "Test");
        final Form2[] saved = new Form2[1];
        SettingsScreen screen = new SettingsScreen();
        screen.setListener(new StatusListener() {
            public void onStatus(Form2 f) {
                saved[0] = f;
            }

            public void onFormCancelled() {
            }
        });
        screen.buildItems(form, null);
        MenuScreen.showScreen(screen);

        // first field: the check box, toggled by FIRE; then the text field, edited in its box
        assertTrue(screen.getFocusedComponent() instanceof IconLoader);
        Phone.fire();
        Phone.down();
        Phone.fire();
        Phone.type("new");
        Phone.key(-6);

        assertTrue(saved[0] == form);
        assertTrue(form.getBoolean("test.flag", false));
        assertEquals("new", form.getString("test.name", ""));
    }

    @Test
    public void markupIsLaidOutToItsEndAndCutOffStreamsAreReported() throws Exception {
        // a message ending in an icon: the whole markup is laid out, the link has its place
        XhtmlView view = new XhtmlView();
        view.render("<body>see <a href='http://x.example/'>this</a> & more <img src='url.picture' /></body>", new StyleSheet(), 176);
        assertEquals("http://x.example/", view.getLinkHref(0));
        assertTrue(view.getLinkBounds(0).width > 0);

        // the stream parser: input read to its end before the last tags are taken (a reader that
        // asks for more) still closes every element; input that stops inside one is an error
        final StringBuilder ends = new StringBuilder();
        XhtmlParser parser = new XhtmlParser(new EventListener() {
            public void onMessage(String path, String name, java.util.Hashtable attributes) {
            }

            public void onStatus(String path, String text) {
            }

            public void onPresence(String path, String name) {
                ends.append(name).append(' ');
            }

            public void onStateChanged(int bytes) {
            }
        });
        parser.parse(new java.io.ByteArrayInputStream("<iq><query><item/></query></iq>".getBytes()) {
            public int available() {
                return 1;
            }
        });
        assertEquals("item query iq ", ends.toString());
        try {
            parser.parse("<stream:stream><message><body>hi</body>");
            throw new AssertionError("cut-off stream accepted");
        } catch (java.io.IOException expected) {
        }
    }
}
