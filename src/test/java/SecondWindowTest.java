/*
 * Exercises program 2's GUI toolkit directly: a tap on the soft key bar, a window built from a
 * list and a text field, menu choice by digit, XHTML layout of a link, and the XML parser's
 * events. The class setup wipes storage and starts the program, so the canvas exists and the first
 * window shown can be kept. Each test makes its own window active, because other tests replace the
 * active window.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zalvira.gui.GraphicsEx;
import com.zalvira.gui.KeyMapper;
import com.zalvira.gui.ListView;
import com.zalvira.gui.TextField;
import com.zalvira.gui.Window;
import com.zalvira.gui.XhtmlView;
import com.zalvira.gui.xhtml.Stylesheet;
import com.zalvira.xml.XmlParser;

/**
 * Program 2's window system, XHTML view and XML parser as its windows use them.
 */
public class SecondWindowTest {
    /**
     * The first window of a start on wiped storage. The tap test makes it active again because the
     * other tests replace the active window.
     */
    static Window wizard;

    @BeforeClass
    public static void startProgram() throws Exception {
        Phone.wipe();
        Phone.start("com.zalvira.Instango");
        Phone.await("the first window", () -> Window.getActiveWindow() != null);
        wizard = Window.getActiveWindow();
    }

    @Test
    public void aTapOnTheMiddleOfTheSoftKeyBarIsTheFireKey() throws Exception {
        // the wizard's first page takes the key pressed as the left soft key
        Window.setActiveWindow(wizard);
        // The tap hits the middle of the bottom pixel row. On the wizard's first page, the FIRE
        // key code then maps to the left soft key action.
        Window.windowCanvas.pointerPressed(Window.windowCanvas.getWidth() / 2, Window.windowCanvas.getHeight() - 1);
        try {
            assertEquals(KeyMapper.LEFTSOFTKEY, KeyMapper.getKeyAction(Window.windowCanvas.getKeyCode(Canvas.FIRE)));
        } finally {
            // Restores the left soft key code to -6, so later key2(-6) presses still open menus.
            KeyMapper.setLeftSoftkeyCode(-6);
        }
    }

    @Test
    public void windowDrawsItsViewsAndKeysMoveFocusAndSelection() throws Exception {
        final String[] rows = { "one", "two", "three" };
        ListView list = new ListView();
        // Each row is 14 pixels high, so the three rows take 42 of the list's 60 pixels.
        list.setDataSource(new ListView.DataSource() {
            public int getItemHeight(int index) {
                return 14;
            }

            public int getItemCount() {
                return rows.length;
            }

            public void paintItem(GraphicsEx g, int index, int x, int y, int width, int height, boolean focused) {
                g.drawString(rows[index], x, y, 20);
            }
        });
        // Without wrapping, the third DOWN stays on the last row, so the selection ends at index 2
        // instead of cycling back.
        list.setSelectionWrapping(false);
        TextField field = new TextField("Name");
        Window window = new Window("Test");
        window.addView(list);
        window.addView(field);
        list.setPosition(0, 0, window.getViewAreaWidth(), 60);
        field.setPosition(0, 60, window.getViewAreaWidth(), TextField.getPreferredHeight());
        Window.setActiveWindow(window);
        Image screen = Image.createImage(Window.windowCanvas.getWidth(), Window.windowCanvas.getHeight());
        window.paint(new GraphicsEx(screen.getGraphics()));

        // the first view takes the focus; DOWN moves the list's selection, RIGHT the focus
        assertTrue(window.getFocusView() == list);
        Phone.game2(Canvas.DOWN);
        Phone.game2(Canvas.DOWN);
        Phone.game2(Canvas.DOWN);
        assertEquals(2, list.getSelectionIndex());
        // RIGHT passes the focus to the next view added, the text field, which then takes the
        // typed keys.
        Phone.game2(Canvas.RIGHT);
        assertTrue(window.getFocusView() == field);
        Phone.type2("typed");
        assertEquals("typed", field.getText());

        // the left soft key opens the window's menu; an item picked by its digit is handed on
        final String[] picked = new String[1];
        // This subclass records the id handed to onMenuItemSelected, so the digit's choice can be
        // checked.
        Window menuWindow = new Window("Menu") {
            public void onMenuItemSelected(Window.Menu menu, String id) {
                picked[0] = id;
            }
        };
        Window.Menu menu = new Window.Menu();
        menu.addElement(new Window.MenuItem("first", "First"));
        menu.addElement(new Window.MenuItem("second", "Second"));
        menuWindow.setMenu(menu);
        Window.setActiveWindow(menuWindow);
        Phone.key2(-6);
        menuWindow.paint(new GraphicsEx(screen.getGraphics()));
        // Digit 2 picks the menu's second item, whose id is "second".
        Phone.key2('2');
        assertEquals("second", picked[0]);
    }

    @Test
    public void xhtmlViewLaysOutTextLinksAndImages() throws Exception {
        XhtmlView view = new XhtmlView();
        view.setPosition(0, 0, 160, 100);
        view.setXHTML("<body><p>See <a href='http://x.example/'>this link</a> and <img src='none' /> more text after it.</p></body>", Stylesheet.getDefaultStylesheet());
        assertEquals("http://x.example/", view.renderer.getLinkHref(0));
        // The link already has a width and a height right after setXHTML, with no separate layout
        // call.
        assertTrue(view.renderer.getLinkRect(0).width > 0 && view.renderer.getLinkRect(0).height > 0);
        assertTrue(view.getContentHeight() > 0);
    }

    @Test
    public void xmlParserReportsPathsNamesTextAndCutOffInput() throws Exception {
        final StringBuilder events = new StringBuilder();
        // Each start is written as <path name type>, each text as path=text, and each end as
        // </name>; byte counts are ignored.
        XmlParser parser = XmlParser.createParserInstance(new XmlParser.EventHandler() {
            public void tagStarted(XmlParser p, String path, String name, Hashtable attributes) {
                events.append('<').append(path).append(' ').append(name).append(attributes.get("type") == null ? "" : " " + attributes.get("type")).append('>');
            }

            public void plaintextEncountered(XmlParser p, String path, String text) {
                events.append(path).append('=').append(text);
            }

            public void tagEnded(XmlParser p, String path, String name) {
                events.append("</").append(name).append('>');
            }

            public void bytesParsed(XmlParser p, int bytes) {
            }
        });
        parser.parse(new java.io.ByteArrayInputStream("<stream:stream><iq type='result'><vCard><PHOTO><BINVAL>AA==</BINVAL></PHOTO></vCard></iq></stream:stream>".getBytes()));
        // The path lower-cases names and joins them with '/', while the name keeps its case: PHOTO
        // inside vCard gives the path stream:stream/iq/vcard/photo. Only iq carries a type
        // attribute ("result").
        assertEquals("<stream:stream stream:stream><stream:stream/iq iq result><stream:stream/iq/vcard vCard><stream:stream/iq/vcard/photo PHOTO>"
            + "<stream:stream/iq/vcard/photo/binval BINVAL>stream:stream/iq/vcard/photo/binval=AA==</BINVAL></PHOTO></vCard></iq></stream:stream>", events.toString());
        // The same parser, given input that ends with elements still open, must fail with an
        // IOException.
        try {
            parser.parse(new java.io.ByteArrayInputStream("<stream:stream><message>".getBytes()));
            throw new AssertionError("cut-off input accepted");
        } catch (java.io.IOException expected) {
        }
    }
}
