/*
 * Walks the user through a fixed sequence of setup pages, with step indexing the parallel pageHtml
 * and pageTitles arrays. onShown lays out the title bar and content box, registers a paragraph
 * style, and may jump straight to the final page. isBarVisible then draws the page and soft-key
 * labels for the current step. dispatchKeyPressed advances step on each key: the first two pages
 * store the pressed codes as soft keys, page 4 records and plays back a short audio sample on the
 * calling thread, and the final page opens the roster screen.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;

/**
 * Does initial testing and setup
 */
public final class LoginScreen extends MenuScreen {
    /** Contains the text of the page itself. */
    private InputPanel contentBox = new InputPanel();

    private TextWidget titleBar = new TextWidget();

    /**
     * Shared style sheet passed to setHtml, so the paragraph rule added in onShown applies to
     * every page.
     */
    private StyleSheet display2 = StyleSheet.getInstance();

    /**
     * Page contents.
     */
    private String[] pageHtml = {
        Localizer.intern("<body><p><strong>Welcome to instango!</strong></p><p>Instango has to perform a few tests to adapt to your phone.</p><p>First instango has to detect the softkeys of your phone.<br />Please press the <strong>LEFT</strong> softkey now.</p></body>"),
        Localizer.intern("<body><p>Please press the <strong>RIGHT</strong> softkey now.</p></body>"),
        Localizer.intern("<body><p>Instango has to create an anonymous account on the instango server.</p><p>Instango will therefore now connect to the internet.</p><p>Instango will also send a SMS message to the instango server to activate the account.</p></body>"),
        Localizer.intern("<body><p>Instango failed creating an anonymous account on the instango server.</p><p>Please make sure you can connect to the internet and try again.</p></body>"),
        Localizer.intern("<body><p>Instango will now try to detect whether your phone supports Push-to-Talk (PTT).</p><p>A message will be recorded to your phone and played back right away.</p><p>Please press Start and talk into your phone.</p></body>"),
        Localizer.intern("<body><p>Recording...</p></body>"),
        Localizer.intern("<body><p>Playing back...</p></body>"),
        Localizer.intern("<body><p>Did you hear the message?</p></body>"),
        Localizer.intern("<body><p>Instango could not initiate a Push-to-Talk recording.</p><p>PTT will be disabled on your device.</p></body>"),
        Localizer.intern("<body><p>Before you can connect you have to configure your instango account settings by selecting <strong>Settings > Account</strong> from the menu.</p><p>If you do not yet have created your personal instango account please go to <a href=\"http://www.messenger-app.example\">www.messenger-app.example</a> and create one. It's free!</p></body>"),
    };

    /**
     * Indexed by step like pageHtml, so both arrays must keep the same ten entries in the same
     * order.
     */
    private String[] pageTitles = {
        Localizer.intern("Softkey Detection"),
        Localizer.intern("Softkey Detection"),
        Localizer.intern("Activation"),
        Localizer.intern("Activation"),
        Localizer.intern("Push-to-Talk"),
        Localizer.intern("Push-to-Talk"),
        Localizer.intern("Push-to-Talk"),
        Localizer.intern("Push-to-Talk"),
        Localizer.intern("Push-to-Talk"),
        Localizer.intern("Finish"),
    };

    /**
     * Current page, 0 to 9; each value indexes both arrays and selects the label set in
     * isBarVisible and the branch in dispatchKeyPressed.
     */
    private int step = 0;

    public LoginScreen() {
        super("Welcome");
        addComponent(titleBar);
        addComponent(contentBox);
    }

    public void onShown() {
        // softkeys already known: skip the detection pages
        if (!Platform.isNotRimOrIntent() || Platform.getSoftKey1Code() != 0 && Platform.getSoftKey2Code() != 0) {
            // Reached when isNotRimOrIntent() returns false or both soft-key codes are non-zero,
            // because && binds before ||; the platform codes are saved as reported, and step 9
            // skips every earlier page.
            Instango.getSettings().setInt("internal.leftsoftkey", Platform.getSoftKey1Code());
            Instango.getSettings().setInt("internal.rightsoftkey", Platform.getSoftKey2Code());
            step = 9;
        }

        System.out.println("Positioning textarea and caption");
        //position widgets
        titleBar.updateParent();
        titleBar.setFont(Fonts.captionFont);
        titleBar.setBackColor(Fonts.captionBackColor);
        titleBar.setTextColor(Fonts.captionTextColor);

        // Title bar is one text row high, 5 pixels from the top and the full screen width.
        titleBar.setBounds(0, 5, getScreenWidth(), TextWidget.getRowHeight());
        titleBar.removeFocusFrame(false);

        // The content box starts 10 pixels below the title bar and takes the remaining height less
        // 15 pixels; with a 20-pixel row and a 300-pixel content height it sits at y 35 and is 265
        // high.
        contentBox.setBounds(0, 15 + TextWidget.getRowHeight(),
                getScreenWidth(), getContentHeight()
                        - TextWidget.getRowHeight() - 10 - 5);
        contentBox.removeBorder(false);
        contentBox.removeFocusFrame(false);
        ViewStyle viewStyle = new ViewStyle();
        viewStyle.marginRight = 5;
        // The p rule must be on the style sheet before isBarVisible calls setHtml below, or the
        // first page is rendered without it.
        display2.addRule(viewStyle, "p", null, null);

        isBarVisible();
        super.onShown();
    }

    /**
     * Renders pageHtml and pageTitles for the current step and sets both soft-key labels, where an
     * empty string leaves a label blank; it is called after every step change and ends with a
     * repaint request.
     */
    private void isBarVisible() {
        contentBox.setHtml(pageHtml[step], display2);
        titleBar.setText(pageTitles[step]);
        if (step == 0) {
            setLeftLabel(Localizer.intern("Left Softkey"));
            setRightLabel("");
        } else if (step == 1) {
            setLeftLabel("");
            setRightLabel(Localizer.intern("Right Softkey"));
        } else if (step == 2) {
            setLeftLabel(Localizer.intern("OK"));
            setRightLabel("");
        } else if (step == 3) {
            setLeftLabel(Localizer.intern("Back"));
            setRightLabel(Localizer.intern("Cancel"));
        } else if (step == 4) {
            setLeftLabel(Localizer.intern("Start"));
            setRightLabel(Localizer.intern("Skip"));
        } else if (step == 5) {
            setLeftLabel("");
            setRightLabel("");
        } else if (step == 6) {
            setLeftLabel("");
            setRightLabel("");
        } else if (step == 7) {
            setLeftLabel(Localizer.intern("Yes"));
            setRightLabel(Localizer.intern("No"));
        } else if (step == 8) {
            setLeftLabel(Localizer.intern("OK"));
            setRightLabel("");
        } else if (step == 9) {
            setLeftLabel(Localizer.intern("OK"));
            setRightLabel("");
        }

        repaintCurrent();
    }

    public void dispatchKeyPressed(int mappedKey) {
        if (handleKey(mappedKey)) {
            return;
        }

        if (step == 0) {
            // Whatever code arrives on page 0 becomes the left soft key, both for this session
            // through KeyCodes and for later starts through the settings.
            KeyCodes.softKeyLeft = mappedKey;
            Instango.getSettings().setInt("internal.leftsoftkey", mappedKey);
            System.out.println("Left softkey set to " + mappedKey);
            step = step + 1;
            isBarVisible();
        } else if (step == 1) {
            KeyCodes.softKeyRight = mappedKey;
            Instango.getSettings().setInt("internal.rightsoftkey", mappedKey);
            System.out.println("Right softkey set to " + mappedKey);
            // After the right soft key, step jumps to 9, passing the activation and push-to-talk
            // pages.
            step = 9;
            isBarVisible();
        } else if (step == 4) {
            // PTT

            // make a recording
            // play it back

            // 2 is the right softkey, 1 the left one
            if (KeyCodes.mapKey(mappedKey) == 2) {
                // skip
                step = 8;
                isBarVisible();
            } else if (KeyCodes.mapKey(mappedKey) == 1) {
                // Start: page 5 is shown and flushed before recordSample blocks this thread for
                // about five seconds.
                step = step + 1;
                isBarVisible();
                flushRepaint();
                byte[] ptt = recordSample();
                // A null sample means capture failed, so page 8 reports that push-to-talk will be
                // disabled.
                if (ptt == null) {
                    step = 8;
                    isBarVisible();
                } else {
                    step = step + 1;
                    isBarVisible();
                    flushRepaint();
                    try {
                        ByteArrayInputStream bais = new ByteArrayInputStream(ptt);
                        // Plays the captured bytes as AMR, moving the player through realize,
                        // prefetch and start in that order, then sleeps five seconds to match the
                        // recording length before closing it.
                        Player p = Manager.createPlayer(bais, "audio/amr");
                        p.realize();
                        p.prefetch();
                        p.start();
                        Thread.sleep(5000);
                        p.close();
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }
                    // Reached whether or not playback threw, because the catch only prints the
                    // message.
                    step = 9;
                    isBarVisible();
                }
            }
        } else if (step == 7) {
            // On page 7 only mapped keys 1 and 2 move on; any other key is ignored.
            if (KeyCodes.mapKey(mappedKey) == 1) {
                // yes
                step = step + 1;
                isBarVisible();
            } else if (KeyCodes.mapKey(mappedKey) == 2) {
                // no
                step = 9;
                isBarVisible();
            }
        } else if (step == 8) {
            // Page 8 advances to the final page on any key that handleKey does not consume.
            step = 9;
            isBarVisible();
        } else if (step == 9) {
            // Final page: any key leaves setup for the roster screen.
            MenuScreen.showScreen(Instango.rosterScreen);
        }
    }

    /**
     * Records five seconds of AMR audio; returns null if capturing fails.
     */
    private static byte[] recordSample() {
        // Declared outside the try so the finally block can close the player whether capture
        // succeeds or throws.
        Player p = null;
        try {
            p = Manager.createPlayer("capture://audio?encoding=amr");
            p.realize();
            // MMAPI throws IllegalStateException from getControl on an unrealized player, which is
            // why realize comes first.
            RecordControl recordControl = (RecordControl) ((Controllable) p)
                    .getControl("RecordControl");
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            recordControl.setRecordStream(output);
            recordControl.startRecord();
            p.start();
            Thread.sleep(5000);
            p.stop();
            recordControl.stopRecord();
            // commit finishes writing the recording into output, so its size is only meaningful
            // after this call.
            recordControl.commit();
            System.out.println("Captured " + output.size() + " bytes");
            return output.toByteArray();
        } catch (Exception e) {
            System.out.println(e.getMessage());
            System.out.println("Capture failed");
            // Any failure, including a missing RecordControl that makes setRecordStream throw,
            // yields null, which the caller treats as no push-to-talk.
            return null;
        } finally {
            if (p != null) {
                p.close();
            }
        }
    }

}
