/*
 * Boots and runs the chat client as a MIDlet. The constructor does all of the startup: it loads
 * image resources and cuts them into icon tiles, prepares sound players, builds the screens around
 * one shared connection, and registers every preference with a default. It then restores saved
 * preferences and roster state, starts periodic timer tasks and picks the first screen. Other
 * classes reach the shared screens, the settings and the alerts through static fields and helpers,
 * and those helpers depend on the instance set at the start of the constructor. destroyApp writes
 * back the same record layout that the constructor reads: settings and roster state in records 1
 * and 2 of "settings", and contacts in record 1 of "contactsdata".
 */
import com.zalvira.ContactData;
import com.zalvira.ContactsData;
import com.zalvira.gui.util.StringLocalizer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * showList registers this object as the settings screen's listener, so onStatus and
 * onFormCancelled are where control comes back after the user edits preferences.
 */
public class Instango
  extends MIDlet
  implements StatusListener
{
    /**
     * Assigned as the first statement of the constructor. Every static helper that touches
     * settings, sounds or contacts dereferences it, so calling them before construction throws a
     * NullPointerException.
     */
    public static Instango    instance           = null;
    public    static ChatIds         connection         = null;
    /**
     * Changed only through setDisrupted, and read by repeatNotifications to choose the disruption
     * alert over the unread-message alert.
     */
    private   static boolean          disrupted          = false;
    public    static ContactsPanel    roster             = new ContactsPanel();
    public    static ChatPanel        chatManager        = new ChatPanel();
    public    static AccountPanel contactStore       = new AccountPanel();
    public    static CameraCapture  cameraCapture    = new CameraCapture();
    public    static CallbackClient screenManager      = new CallbackClient();
    public    static Display            display            = null;
    /**
     * Replaced in the constructor by the MIDlet-Version application property; getAppProperty
     * returns null when that attribute is absent.
     */
    public    static String             version            = "";


    public    static RosterScreen       rosterScreen       = null;
    public    static ChatScreen         chatScreen         = null;
    public    static AlertScreen      alertScreen        = null;
    public    static ProtocolsScreen  messageFormatter   = null;
    public    static FileBrowser     menuManager         = null;
    private   static SplashScreen       splashScreen       = null;
    public    static EmoticonPicker     bookmarks          = null;


    public    static Account            account            = new Account();


    // Icons...
    public static Image               splashLogo         = null;
    /**
     * Strip of 14x10 indicator tiles; tile n starts at x = 14 * n, so the check icon at x 84 is
     * tile 6.
     */
    private static Image              indicatorsImage    = null;
    /**
     * Strip of 16x16 icons; tile n starts at x = 16 * n, so the online icon at x 80 is tile 5.
     */
    public static Image               iconsImage         = null;
    /**
     * Per-network status sheets. The constructor takes the small icon from x 0 and the large icon
     * from x 80 of each sheet, while getStatusIcon returns a whole sheet.
     */
    private static Image              statusInstangoImage   = null;
    private static Image              statusJabberImage  = null;
    private static Image              statusGtalkImage   = null;
    private static Image              statusIcqImage     = null;
    private static Image              statusAimImage     = null;
    private static Image              statusYahooImage   = null;
    private static Image              statusMsnImage     = null;
    private static Image              statusSmsImage     = null;
    private static Image              statusMailImage    = null;
    private static Image              statusRssImage     = null;
    private static Image              statusCallbackImage= null;
    public static Image               headerBackImage    = null;
    public static Image               panelFrame         = null;
    /**
     * Horizontal strip of 16x16 emoticon faces, used only in the constructor to cut the entries of
     * emoticonList.
     */
    private static Image              emoticonsImage     = null;
    private static Image              scrollerImage      = null;
    public static Image               scrollerBlackImage = null;
    /**
     * Filled once, in constructor order, with NamedImage entries that pair an id, its text forms
     * and one tile.
     */
    public static Vector              emoticonList       = new Vector();


    public    static Image            pendingIcon        = null;
    public    static Image            offlineIcon        = null;
    public    static Image            disruptedIcon      = null;
    public    static Image            callIcon           = null;
    public    static Image            onlineIcon         = null;
    public    static Image            awayIcon           = null;
    public    static Image            busyIcon           = null;
    public    static Image            arrowUpIcon        = null;
    public    static Image            arrowDownIcon      = null;
    public    static Image            smallArrowIcon     = null;
    public    static Image            checkIcon          = null;
    public    static Image            secureIcon         = null;
    public    static Image            lockIcon           = null;
    public    static Image            statusIcqSmall     = null;
    public    static Image            statusAimSmall     = null;
    public    static Image            statusMsnSmall     = null;
    public    static Image            statusGtalkSmall   = null;
    public    static Image            statusYahooSmall   = null;
    public    static Image            statusJabberSmall  = null;
    public    static Image            statusIcqLarge     = null;
    public    static Image            statusAimLarge     = null;
    public    static Image            statusGtalkLarge   = null;
    public    static Image            statusMsnLarge     = null;
    public    static Image            statusYahooLarge   = null;
    public    static Image            statusJabberLarge  = null;

    /**
     * Becomes true only when the loaded internal.license setting equals "pro". It relabels the
     * username preference, and getJabberId uses it to accept ids that already contain "@".
     */
    private static boolean            proLicense         = false;


    /**
     * Holds every PreferenceItem registered in the constructor, looked up by id string. Its
     * contents are serialised to record 1 of the "settings" record store.
     */
    private   Form2                settings           = new Form2 ();
    /**
     * Loaded from and saved to record 1 of the "contactsdata" store; getContacts hands out this
     * same object.
     */
    protected ContactsData              sessionStore       = new ContactsData();
    /**
     * Static, so the default avatar image set during image loading is shared by all callers.
     */
    public    static ContactData        avatarCache        = new ContactData();
    /**
     * Created, realized and prefetched in one try block. The first failure stops the block,
     * leaving that player and any later one null, so each alert method checks for null before
     * starting a player.
     */
    private   Player                    messageSound       = null;
    private   Player                    disruptedSound     = null;
    private   Player                    onlineSound        = null;
    /**
     * Number of timer ticks between repeated notifications, recomputed by applySettings. It is
     * kept at a minimum of 1 so the modulo in repeatNotifications never divides by zero.
     */
    private   int                       repeatInterval     = 2;
    /**
     * Incremented on every repeatNotifications call and never reset. Its remainder modulo
     * repeatInterval decides which calls actually alert.
     */
    private   int                       repeatTick         = 0;
    /**
     * Time in milliseconds of the last online alert. It starts at 0, so the first call to
     * playOnlineAlert always passes the 10 second throttle.
     */
    private   long                      lastOnlineAlert    = 0;


    /**
     * Scratch reference reused for each preference while the constructor registers it; afterwards
     * it refers to the last one added.
     */
    private   PreferenceItem          currentSetting     = null;


    /**
     * The order of steps matters. Screens and the connection are created before settings load,
     * because rosterScreen.loadState and applySettings call into them. Preferences are registered
     * before loading so that stored values have items to fill. Timers start only after settings
     * are applied, so the first ticks already see the loaded intervals.
     */
    public Instango()
    {
        instance = this;

        // Fixed console lines; none of them reads a setting or changes behaviour.
        System.out.println ("TLS enabled");
        System.out.println ("PTT enabled");
        System.out.println ("AUTOACCOUNT disabled");
        System.out.println ("language EN");

        version = getAppProperty ("MIDlet-Version");
        // The same Display is stored here and in MenuScreen, which switches screens through it.
        MenuScreen.display = display = Display.getDisplay(this);

        // Load the images...
        try
        {
            splashLogo         = Image.createImage ("/splash_logo.png");
            indicatorsImage    = Image.createImage ("/indicators.png");
            iconsImage         = Image.createImage ("/icons.png");
            statusInstangoImage   = Image.createImage ("/status_instango.png");
            statusJabberImage  = Image.createImage ("/status_jabber.png");
            statusGtalkImage   = Image.createImage ("/status_gtalk.png");
            statusIcqImage     = Image.createImage ("/status_icq.png");
            statusAimImage     = Image.createImage ("/status_aim.png");
            statusYahooImage   = Image.createImage ("/status_yahoo.png");
            statusMsnImage     = Image.createImage ("/status_msn.png");
            statusSmsImage     = Image.createImage ("/status_sms.png");
            statusMailImage    = Image.createImage ("/status_mail.png");
            statusRssImage     = Image.createImage ("/status_rss.png");
            statusCallbackImage= Image.createImage ("/status_callback.png");
            MenuScreen.busyImage         = Image.createImage ("/progressbar.png");
            scrollerImage      = Image.createImage ("/scroller.png");
            scrollerBlackImage = Image.createImage ("/scroller_black.png");
            // The scroll thumb is the same Image object as scrollerImage, not a copy.
            MenuScreen.scrollThumbImage = scrollerImage;
            panelFrame         = Image.createImage ("/overlayback.png");
            headerBackImage    = Image.createImage ("/headerback.png");
            // The default avatar is stored on the shared ContactData, with null as the second
            // argument.
            avatarCache.setAvatar (Image.createImage ("/generalavatar.png"), null);
            emoticonsImage     = Image.createImage ("/emoticons.png");
            MenuScreen.itemImage        = Image.createImage ("/menuback.png");
            MenuScreen.messageIcon      = Image.createImage ("/icon_msg.png");
            
            // These two MenuScreen images are loaded only when Platform.isNotIntent() is true;
            // otherwise those fields keep their earlier values.
            if (Platform.isNotIntent())
            {
              MenuScreen.backgroundImage  = Image.createImage ("/contentdim_light.png");
              MenuScreen.titleImage       = Image.createImage ("/contentdim_dark.png");
            }
        }
        catch (IOException ex)
        {
            System.out.println ("Failed loading icons");
        }

        Image.createImage (emoticonsImage,  0, 0, 16, 16, 0);
        Image.createImage (emoticonsImage, 16, 0, 16, 16, 0);
        Image.createImage (emoticonsImage, 32, 0, 16, 16, 0);
        // Tile x offset is 16 times the number after "em": em4 is at 64, em12 at 192 and em15 at
        // 240. Each entry carries one or two text forms before the image.
        emoticonList.addElement (new NamedImage (this, "em0",  ":-/",  ":/", Image.createImage (emoticonsImage,  0, 0, 16, 16, 0)));
        emoticonList.addElement (new NamedImage (this, "em1",  ":-D",  ":D", Image.createImage (emoticonsImage, 16, 0, 16, 16, 0)));
        emoticonList.addElement (new NamedImage (this, "em2",  ":-O",  ":O", Image.createImage (emoticonsImage, 32, 0, 16, 16, 0)));
        emoticonList.addElement (new NamedImage (this, "em3",  ":-)",  ":)", Image.createImage (emoticonsImage, 48, 0, 16, 16, 0)));
        emoticonList.addElement (new NamedImage (this, "em4",  ";-)",  ";)", Image.createImage (emoticonsImage, 64, 0, 16, 16, 0)));
        emoticonList.addElement (new NamedImage (this, "em5",  "B-)",  "B)", Image.createImage (emoticonsImage, 80, 0, 16, 16, 0)));
        emoticonList.addElement (new NamedImage (this, "em6",  ":-(",  ":(", Image.createImage (emoticonsImage, 96, 0, 16, 16, 0)));
        emoticonList.addElement (new NamedImage (this, "em7",  ":-|",  ":|", Image.createImage (emoticonsImage,112, 0, 16, 16, 0)));
        emoticonList.addElement (new NamedImage (this, "em8",  ":-<",  ":<", Image.createImage (emoticonsImage,128, 0, 16, 16, 0)));
        emoticonList.addElement (new NamedImage (this, "em9",  ">-0",        Image.createImage (emoticonsImage,144, 0, 16, 16, 0)));
        emoticonList.addElement (new NamedImage (this, "em10", ":'-(", ":,(", Image.createImage (emoticonsImage,160, 0, 16, 16, 0)));
        emoticonList.addElement (new NamedImage (this, "em12", ":-X", ":-x", Image.createImage (emoticonsImage,192, 0, 16, 16, 0)));
        emoticonList.addElement (new NamedImage (this, "em13", ":-P", ":P",  Image.createImage (emoticonsImage,208, 0, 16, 16, 0)));
        emoticonList.addElement (new NamedImage (this, "em14", ":*)", Image.createImage (emoticonsImage,224, 0, 16, 16, 0)));
        emoticonList.addElement (new NamedImage (this, "em15", ":S",  ":-S", Image.createImage (emoticonsImage,240,0, 16, 16, 0)));

        // Icons are cut out of iconsImage by x offset, not in strip order; for example, offline is
        // tile 0 and lock is tile 10, at x 160.
        onlineIcon   = Image.createImage (iconsImage,  80, 0, 16, 16, 0);
        pendingIcon  = Image.createImage (iconsImage,  96, 0, 16, 16, 0);
        awayIcon     = Image.createImage (iconsImage, 128, 0, 16, 16, 0);
        busyIcon     = Image.createImage (iconsImage, 144, 0, 16, 16, 0);
        secureIcon   = Image.createImage (iconsImage, 112, 0, 16, 16, 0);
        lockIcon     = Image.createImage (iconsImage, 160, 0, 16, 16, 0);
        offlineIcon  = Image.createImage (iconsImage,   0, 0, 16, 16, 0);
        disruptedIcon= Image.createImage (iconsImage,  16, 0, 16, 16, 0);
        // Indicator tiles are 14 wide and 10 high: small arrow at 14 (tile 1), up at 28, down at
        // 42.
        smallArrowIcon = Image.createImage (indicatorsImage, 14, 0, 14, 10, 0);
        arrowUpIcon  = Image.createImage (indicatorsImage, 28, 0, 14, 10, 0);
        arrowDownIcon= Image.createImage (indicatorsImage, 42, 0, 14, 10, 0);
        Image.createImage (indicatorsImage, 56, 0, 14, 10, 0);
        checkIcon    = Image.createImage (indicatorsImage, 84, 0, 14, 10, 0);
        // Small network icons come from tile 0 of each sheet and large ones from the tile at x 80.
        statusIcqSmall   = Image.createImage (statusIcqImage,  0, 0, 16, 16, 0);
        statusAimSmall   = Image.createImage (statusAimImage,  0, 0, 16, 16, 0);
        statusGtalkSmall = Image.createImage (statusGtalkImage,0, 0, 16, 16, 0);
        statusMsnSmall   = Image.createImage (statusMsnImage,  0, 0, 16, 16, 0);
        statusYahooSmall = Image.createImage (statusYahooImage,0, 0, 16, 16, 0);
        statusJabberSmall= Image.createImage (statusJabberImage,0,0, 16, 16, 0);
        statusIcqLarge   = Image.createImage (statusIcqImage,  80, 0, 16, 16, 0);
        statusAimLarge   = Image.createImage (statusAimImage,  80, 0, 16, 16, 0);
        statusGtalkLarge = Image.createImage (statusGtalkImage,80, 0, 16, 16, 0);
        statusMsnLarge   = Image.createImage (statusMsnImage,  80, 0, 16, 16, 0);
        statusYahooLarge = Image.createImage (statusYahooImage,80, 0, 16, 16, 0);
        statusJabberLarge= Image.createImage (statusJabberImage,80,0, 16, 16, 0);
        // The call icon reuses the large-tile position (x 80) on the callback sheet.
        callIcon         = Image.createImage (statusCallbackImage,80,0, 16, 16, 0);

        AboutCanvas about = new AboutCanvas ();
        // The about canvas stays on screen through the rest of startup, until the menu display
        // replaces it near the end of the constructor.
        display.setCurrent (about);

		try
		{
			// realize then prefetch moves each player through its MMAPI states before it is
			// needed, so a later start() has less work to do. Any exception, including a missing
			// resource stream, is only printed.
			messageSound = Manager.createPlayer (this.getClass().getResourceAsStream("/message.wav"), "audio/x-wav");
			messageSound.realize();
			messageSound.prefetch();
			disruptedSound = Manager.createPlayer (this.getClass().getResourceAsStream("/disrupted.wav"), "audio/x-wav");
			disruptedSound.realize();
			disruptedSound.prefetch();
			onlineSound = Manager.createPlayer (this.getClass().getResourceAsStream("/online.wav"), "audio/x-wav");
			onlineSound.realize();
			onlineSound.prefetch();
		}
		catch (Exception ex)
		{
			System.out.println (ex.getMessage());
		}

        // Initialize everything...
        connection = new ChatIds ();
        // Tile 3 of the icon strip and tile 4 of the indicator strip are handed to other
        // components as their icons.
        IconLoader.setIcon (Image.createImage (iconsImage, 48, 0, 16, 16, 0));
        InputField.setCaseIcon (Image.createImage (indicatorsImage, 56, 0, 14, 10, 0));
        rosterScreen = new RosterScreen ();
        // rosterScreen is attached both as a connection listener and as the screenManager's
        // listener, so it is told about connection events from both paths.
        connection.addListener (rosterScreen);
        screenManager.attach (connection);
        screenManager.setListener (rosterScreen);
        chatScreen = new ChatScreen ();
        alertScreen= new AlertScreen ();
        messageFormatter = new ProtocolsScreen ();
        // The ProtocolsScreen gets the same connection object that the roster listens to.
        messageFormatter.setConnection (connection);
        
        // Splash Screen...
        splashScreen = new SplashScreen ();
        // The splash screen listens to the same connection alongside the roster.
        connection.addListener (splashScreen);
        
        // Bookmarks...
        bookmarks = new EmoticonPicker ();
        // Menu...
        menuManager = new FileBrowser ();

        // Settings...
        currentSetting = new PreferenceItem ("jabber.username", new String (""), 1);
        // Each preference is built from an id, a default value and a type code. In this
        // constructor code 0 goes with Boolean defaults, 1 with String, 2 with the password, 3
        // with ChoiceField and 4 with Integer. Label and tooltip are then set, and the tooltip
        // text acts as the section heading shared by related items.
        currentSetting.setLabel (StringLocalizer.translate ("Instango Username"));
        currentSetting.setTooltip (StringLocalizer.translate ("Account Settings"));
        settings.add (currentSetting);
        currentSetting = new PreferenceItem ("jabber.password", new String (""), 2);
        currentSetting.setLabel (StringLocalizer.translate ("Password"));
        currentSetting.setTooltip (StringLocalizer.translate ("Account Settings"));
        settings.add (currentSetting);
        currentSetting = new PreferenceItem ("account.mobilenumber", new String (""), 1);
        currentSetting.setLabel (StringLocalizer.translate ("Mobile number"));
        currentSetting.setTooltip (StringLocalizer.translate ("Account Settings"));
        settings.add (currentSetting);
        currentSetting = new PreferenceItem ("jabber.autoconnect", new Boolean (true), 0);
        currentSetting.setLabel (StringLocalizer.translate ("Autoconnect on startup"));
        currentSetting.setTooltip (StringLocalizer.translate ("Account Settings"));
        settings.add (currentSetting);
        // Start Status Settings...
        ChoiceField afTimes = new ChoiceField ();
        afTimes.items.addElement (new ChoiceItem (StringLocalizer.translate ("60 sec"), new Integer (60)));
        afTimes.items.addElement (new ChoiceItem (StringLocalizer.translate ("2 min"), new Integer (120)));
        afTimes.items.addElement (new ChoiceItem (StringLocalizer.translate ("5 min "), new Integer (300)));
        afTimes.items.addElement (new ChoiceItem (StringLocalizer.translate ("10 min"), new Integer (600)));
        afTimes.items.addElement (new ChoiceItem (StringLocalizer.translate ("20 min"), new Integer (1200)));
        afTimes.items.addElement (new ChoiceItem (StringLocalizer.translate ("30 min"), new Integer (1800)));
        currentSetting = new PreferenceItem ("status.autoaway", new Boolean (false), 0);
        currentSetting.setLabel (StringLocalizer.translate ("Auto-away"));
        currentSetting.setTooltip (StringLocalizer.translate ("Status Settings"));
        settings.add (currentSetting);
        currentSetting = new PreferenceItem ("status.autoawaytime", afTimes, 3);
        currentSetting.setLabel (StringLocalizer.translate ("Auto-away after"));
        currentSetting.setTooltip (StringLocalizer.translate ("Status Settings"));
        settings.add (currentSetting);
        currentSetting = new PreferenceItem ("status.autoawaymsg", new String ("Auto-away"), 1);
        currentSetting.setLabel (StringLocalizer.translate ("Auto-away Message"));
        currentSetting.setTooltip (StringLocalizer.translate ("Status Settings"));
        settings.add (currentSetting);
        // Start Notification Settings...
        currentSetting = new PreferenceItem ("notify.soundnewmsg", new Boolean (true), 0);
        currentSetting.setLabel (StringLocalizer.translate ("Play sound on new message"));
        currentSetting.setTooltip (StringLocalizer.translate ("Notification Settings"));
        settings.add (currentSetting);
        currentSetting = new PreferenceItem ("notify.vibratenewmsg", new Boolean (true), 0);
        currentSetting.setLabel (StringLocalizer.translate ("Vibrate on new message"));
        currentSetting.setTooltip (StringLocalizer.translate ("Notification Settings"));
        settings.add (currentSetting);
        currentSetting = new PreferenceItem ("notify.bringtofrontnewmsg", new Boolean (true), 0);
        currentSetting.setLabel (StringLocalizer.translate ("Bring instango to front on new message"));
        currentSetting.setTooltip (StringLocalizer.translate ("Notification Settings"));
        settings.add (currentSetting);
        
        currentSetting = new PreferenceItem ("notify.flashlightnewmsg", new Boolean (false), 0);
        currentSetting.setLabel (StringLocalizer.translate ("Flash LED on new message"));
        currentSetting.setTooltip (StringLocalizer.translate ("Notification Settings"));
        currentSetting.setSubtitle(StringLocalizer.translate ("*Nokia E61/E61i only (InstangoLightServer must be running)"));
        // markDone(true) is applied to this option when the platform string lacks the model
        // substring tested here.
        if (Platform.getPlatform().indexOf("nokiae61")==-1) currentSetting.markDone(true);
        settings.add (currentSetting);
        
        currentSetting = new PreferenceItem ("notify.soundonline", new Boolean (false), 0);
        currentSetting.setLabel (StringLocalizer.translate ("Play sound when a contact comes online"));
        currentSetting.setTooltip (StringLocalizer.translate ("Notification Settings"));
        settings.add (currentSetting);
        currentSetting = new PreferenceItem ("notify.vibrateonline", new Boolean (false), 0);
        currentSetting.setLabel (StringLocalizer.translate ("Vibrate when a contact comes online"));
        currentSetting.setTooltip (StringLocalizer.translate ("Notification Settings"));
        settings.add (currentSetting);
        currentSetting = new PreferenceItem ("notify.sounddisruption", new Boolean (false), 0);
        currentSetting.setLabel (StringLocalizer.translate ("Play sound when the connection is lost"));
        currentSetting.setTooltip (StringLocalizer.translate ("Notification Settings"));
        settings.add (currentSetting);
        currentSetting = new PreferenceItem ("notify.vibratedisruption", new Boolean (false), 0);
        currentSetting.setLabel (StringLocalizer.translate ("Vibrate when the connection is lost"));
        currentSetting.setTooltip (StringLocalizer.translate ("Notification Settings"));
        settings.add (currentSetting);
        // Start Advanced Notifications Settings
        currentSetting = new PreferenceItem ("notify.firstunreadonly", new Boolean (false), 0);
        currentSetting.setLabel (StringLocalizer.translate ("Notify on first unread message only"));
        currentSetting.setTooltip (StringLocalizer.translate ("Advanced Notification Settings"));
        settings.add (currentSetting);
        currentSetting = new PreferenceItem ("notify.muteinactivechat", new Boolean (false), 0);
        currentSetting.setLabel (StringLocalizer.translate ("No message notifications for active chat"));
        currentSetting.setTooltip (StringLocalizer.translate ("Advanced Notification Settings"));
        settings.add (currentSetting);
        currentSetting = new PreferenceItem ("notify.repeatifunread", new Boolean (true), 0);
        currentSetting.setLabel (StringLocalizer.translate ("Repeat notifications"));
        currentSetting.setTooltip (StringLocalizer.translate ("Advanced Notification Settings"));
        settings.add (currentSetting);
        ChoiceField repeatTimes = new ChoiceField ();
        repeatTimes.items.addElement (new ChoiceItem (StringLocalizer.translate ("60 sec"), new Integer (60)));
        repeatTimes.items.addElement (new ChoiceItem (StringLocalizer.translate ("2 min"), new Integer (120)));
        repeatTimes.items.addElement (new ChoiceItem (StringLocalizer.translate ("5 min"), new Integer (300)));
        repeatTimes.items.addElement (new ChoiceItem (StringLocalizer.translate ("10 min"), new Integer (600)));
        repeatTimes.items.addElement (new ChoiceItem (StringLocalizer.translate ("20 min"), new Integer (1200)));
        repeatTimes.items.addElement (new ChoiceItem (StringLocalizer.translate ("30 min"), new Integer (1800)));
        // Index 2 picks 300 seconds; applySettings turns that into 300 / 30 = 10 ticks between
        // repeats.
        repeatTimes.setSelectedIndex (2);
        currentSetting = new PreferenceItem ("notify.repeatnotifyinterval", repeatTimes, 3);
        currentSetting.setLabel (StringLocalizer.translate ("Repeat notification every"));
        currentSetting.setTooltip (StringLocalizer.translate ("Advanced Notification Settings"));
        settings.add (currentSetting);
        // Start Contact List Settings...
        currentSetting = new PreferenceItem ("contactlist.showoffline", new Boolean (true), 0);
        currentSetting.setLabel (StringLocalizer.translate ("Show offline contacts"));
        currentSetting.setTooltip (StringLocalizer.translate ("Contact List"));
        settings.add (currentSetting);
        currentSetting = new PreferenceItem ("contactlist.showpresencemsg", new Boolean (true), 0);
        currentSetting.setLabel (StringLocalizer.translate ("Show presence message"));
        currentSetting.setTooltip (StringLocalizer.translate ("Contact List"));
        settings.add (currentSetting);
        currentSetting = new PreferenceItem ("contactlist.showgroups", new Boolean (true), 0);
        currentSetting.setLabel (StringLocalizer.translate ("Show groups"));
        currentSetting.setTooltip (StringLocalizer.translate ("Contact List"));
        settings.add (currentSetting);
        currentSetting = new PreferenceItem ("contactlist.groupforoffline", new Boolean (false), 0);
        currentSetting.setLabel (StringLocalizer.translate ("Separate group for offline contacts"));
        currentSetting.setTooltip (StringLocalizer.translate ("Contact List"));
        settings.add (currentSetting);
        currentSetting = new PreferenceItem ("contactlist.autocollapsegroups", new Boolean (true), 0);
        currentSetting.setLabel (StringLocalizer.translate ("Auto collapse groups"));
        currentSetting.setTooltip (StringLocalizer.translate ("Contact List"));
        settings.add (currentSetting);
        currentSetting = new PreferenceItem ("contactlist.showtransports", new Boolean (false), 0);
        currentSetting.setLabel (StringLocalizer.translate ("Show agents/transports"));
        currentSetting.setTooltip (StringLocalizer.translate ("Contact List"));
        settings.add (currentSetting);
        currentSetting = new PreferenceItem ("contactlist.donotacceptunknown", new Boolean (false), 0);
        currentSetting.setLabel (StringLocalizer.translate ("Do not accept messages from unknown contacts"));
        currentSetting.setTooltip (StringLocalizer.translate ("Contact List"));
        settings.add (currentSetting);
        ChoiceField listModes = new ChoiceField ();
        listModes.items.addElement (new ChoiceItem (StringLocalizer.translate ("Compact"), new String ("compact")));
        listModes.items.addElement (new ChoiceItem (StringLocalizer.translate ("Mixed"), new String ("mixed")));
        listModes.items.addElement (new ChoiceItem (StringLocalizer.translate ("Full"), new String ("full")));
        // Index 1 makes "mixed" the default list style.
        listModes.setSelectedIndex (1);
        currentSetting = new PreferenceItem ("contactlist.style", listModes, 3);
        currentSetting.setLabel (StringLocalizer.translate ("Style"));
        currentSetting.setTooltip (StringLocalizer.translate ("Contact List"));
        settings.add (currentSetting);
        ChoiceField rosterSort = new ChoiceField ();
        rosterSort.items.addElement (new ChoiceItem (StringLocalizer.translate ("Name"), new String ("name")));
        rosterSort.items.addElement (new ChoiceItem (StringLocalizer.translate ("Status, then Name"), new String ("status.name")));
        rosterSort.items.addElement (new ChoiceItem (StringLocalizer.translate ("Status, then Type"), new String ("status.type")));
        rosterSort.items.addElement (new ChoiceItem (StringLocalizer.translate ("Type, then Name"), new String ("type.name")));
        rosterSort.items.addElement (new ChoiceItem (StringLocalizer.translate ("Type, then Status"), new String ("type.status")));
        // Index 3 makes "type.name" the default sort order.
        rosterSort.setSelectedIndex (3);
        currentSetting = new PreferenceItem ("contactlist.sortorder", rosterSort, 3);
        currentSetting.setLabel (StringLocalizer.translate ("Sort By"));
        currentSetting.setTooltip (StringLocalizer.translate ("Contact List"));
        settings.add (currentSetting);
        // Start Chat Window Settings...
        currentSetting = new PreferenceItem ("chatwindow.inlineedit", new Boolean (Platform.isE61OrE90OrJbed()), 0);
        currentSetting.setLabel (StringLocalizer.translate ("Use inline chat message editing"));
        currentSetting.setTooltip (StringLocalizer.translate ("Chat"));
        settings.add (currentSetting);

        currentSetting = new PreferenceItem ("chatwindow.autoopenreplyeditor", new Boolean (false), 0);
        currentSetting.setLabel (StringLocalizer.translate ("Automatically open editor on key press"));
        currentSetting.setTooltip (StringLocalizer.translate ("Chat"));
        settings.add (currentSetting);
        currentSetting = new PreferenceItem ("chatwindow.showstatechanges", new Boolean (true), 0);
        currentSetting.setLabel (StringLocalizer.translate ("Show state changes"));
        currentSetting.setTooltip (StringLocalizer.translate ("Chat"));
        settings.add (currentSetting);
        currentSetting = new PreferenceItem ("chatwindow.showheaders", new Boolean (true), 0);
        currentSetting.setLabel (StringLocalizer.translate ("Show contact info on tab change"));
        currentSetting.setTooltip (StringLocalizer.translate ("Chat"));
        settings.add (currentSetting);
        ChoiceField chatStyles = new ChoiceField ();
        chatStyles.items.addElement (new ChoiceItem (StringLocalizer.translate ("Full"), new String ("full")));
        chatStyles.items.addElement (new ChoiceItem (StringLocalizer.translate ("Compact"), new String ("compact")));
        currentSetting = new PreferenceItem ("chat.style", chatStyles, 3);
        currentSetting.setLabel (StringLocalizer.translate ("Style"));
        currentSetting.setTooltip (StringLocalizer.translate ("Chat"));
        settings.add (currentSetting);
        // Start Display Settings...
        currentSetting = new PreferenceItem ("display.tabs", new Boolean (true), 0);
        currentSetting.setLabel (StringLocalizer.translate ("Show tabs"));
        currentSetting.setTooltip (StringLocalizer.translate ("Display Settings"));
        settings.add (currentSetting);
        currentSetting = new PreferenceItem ("display.fullscreenmenu", new Boolean (false), 0);
        currentSetting.setLabel (StringLocalizer.translate ("Show menus fullscreen"));
        currentSetting.setTooltip (StringLocalizer.translate ("Display Settings"));
        settings.add (currentSetting);
        currentSetting = new PreferenceItem ("display.animations", new Boolean (false), 0);
        currentSetting.setLabel (StringLocalizer.translate ("Enable animations"));
        currentSetting.setTooltip (StringLocalizer.translate ("Display Settings"));
        settings.add (currentSetting);
        ChoiceField fontSizes = new ChoiceField ();
        // The system entries 8, 0 and 16 match the MIDP Font size constants for small, medium and
        // large. applySettings passes the selected value to Fonts.setFontSize, falling back to 8.
        fontSizes.items.addElement (new ChoiceItem (StringLocalizer.translate ("System Small"),  new Integer (8)));
        fontSizes.items.addElement (new ChoiceItem (StringLocalizer.translate ("System Medium"), new Integer (0)));
        fontSizes.items.addElement (new ChoiceItem (StringLocalizer.translate ("System Large"),  new Integer (16)));
        fontSizes.items.addElement (new ChoiceItem (StringLocalizer.translate ("Bitmap Small"),  new Integer (64)));
        fontSizes.items.addElement (new ChoiceItem (StringLocalizer.translate ("Bitmap Medium"), new Integer (65)));
        fontSizes.items.addElement (new ChoiceItem (StringLocalizer.translate ("Bitmap Large"),  new Integer (66)));
        currentSetting = new PreferenceItem ("display.fontsize", fontSizes, 3);
        currentSetting.setLabel (StringLocalizer.translate ("Font size"));
        currentSetting.setTooltip (StringLocalizer.translate ("Display Settings"));
        settings.add (currentSetting);
        ChoiceField avatarSizes = new ChoiceField ();
        avatarSizes.items.addElement (new ChoiceItem (StringLocalizer.translate ("Tiny (16x16)"),     new Integer (16)));
        avatarSizes.items.addElement (new ChoiceItem (StringLocalizer.translate ("Small (24x24)"),    new Integer (24)));
        avatarSizes.items.addElement (new ChoiceItem (StringLocalizer.translate ("Medium (32x32)"),   new Integer (32)));
        avatarSizes.items.addElement (new ChoiceItem (StringLocalizer.translate ("Large (48x48)"),    new Integer (48)));
        avatarSizes.items.addElement (new ChoiceItem (StringLocalizer.translate ("X-Large (64x64)"),  new Integer (64)));
        // Index 2 makes 32 pixels the default small avatar size; the big avatar list below
        // defaults to index 3, which is 48.
        avatarSizes.setSelectedIndex (2);
        currentSetting = new PreferenceItem ("display.avatarsmallsize", avatarSizes, 3);
        currentSetting.setLabel (StringLocalizer.translate ("Small Avatar"));
        currentSetting.setTooltip (StringLocalizer.translate ("Display Settings"));
        settings.add (currentSetting);
        ChoiceField bigAvatarSizes = new ChoiceField ();
        bigAvatarSizes.items.addElement (new ChoiceItem (StringLocalizer.translate ("Tiny (16x16)"),         new Integer (16)));
        bigAvatarSizes.items.addElement (new ChoiceItem (StringLocalizer.translate ("Small (24x24)"),        new Integer (24)));
        bigAvatarSizes.items.addElement (new ChoiceItem (StringLocalizer.translate ("Medium (32x32)"),       new Integer (32)));
        bigAvatarSizes.items.addElement (new ChoiceItem (StringLocalizer.translate ("Large (48x48)"),        new Integer (48)));
        bigAvatarSizes.items.addElement (new ChoiceItem (StringLocalizer.translate ("X-Large (64x64)"),      new Integer (64)));
        bigAvatarSizes.items.addElement (new ChoiceItem (StringLocalizer.translate ("XX-Large (96x96)"),     new Integer (96)));
        bigAvatarSizes.items.addElement (new ChoiceItem (StringLocalizer.translate ("XXX-Large (128x128)"),  new Integer (128)));
        bigAvatarSizes.setSelectedIndex (3);
        currentSetting = new PreferenceItem ("display.avatarbigsize", bigAvatarSizes, 3);
        currentSetting.setLabel (StringLocalizer.translate ("Big Avatar"));
        currentSetting.setTooltip (StringLocalizer.translate ("Display Settings"));
        settings.add (currentSetting);
        // Start Button Settings...
        ChoiceField chatRightSoft = new ChoiceField ();
        chatRightSoft.items.addElement (new ChoiceItem (StringLocalizer.translate ("Push-to-Talk"),     "ptt"));
        chatRightSoft.items.addElement (new ChoiceItem (StringLocalizer.translate ("Chat Message"),     "replyeditor"));
        chatRightSoft.items.addElement (new ChoiceItem (StringLocalizer.translate ("Close Chat"),       "closechat"));
        // Index 2 makes "closechat" the default action of the chat right softkey.
        chatRightSoft.setSelectedIndex (2);
        currentSetting = new PreferenceItem ("button.chat.rightsoftkey", chatRightSoft, 3);
        currentSetting.setLabel (StringLocalizer.translate ("Chat Right Softkey"));
        currentSetting.setTooltip (StringLocalizer.translate ("Buttons"));
        settings.add (currentSetting);
        // Start Jabber settings...

        ChoiceField connectionType = new ChoiceField ();
        // The selected value (0, 1 or 2) is the last argument to connection.connect, read with a
        // default of 0.
        connectionType.items.addElement (new ChoiceItem (StringLocalizer.translate ("Socket"),         new Integer (0)));
        connectionType.items.addElement (new ChoiceItem (StringLocalizer.translate ("Socket (TLS)"),   new Integer (1)));
        connectionType.items.addElement (new ChoiceItem (StringLocalizer.translate ("HTTP"),           new Integer (2)));
        connectionType.setSelectedIndex (0);
        currentSetting = new PreferenceItem ("jabber.connection", connectionType, 3);
        currentSetting.setLabel (StringLocalizer.translate ("Connection Type"));
        currentSetting.setTooltip (StringLocalizer.translate ("Connection Type"));
        settings.add (currentSetting);

        currentSetting = new PreferenceItem ("jabber.host", new String (""), 1);
        currentSetting.setLabel (StringLocalizer.translate ("Jabber Host"));
        currentSetting.setTooltip (StringLocalizer.translate ("Jabber Server Settings (optional)"));
        settings.add (currentSetting);



        // connect takes the port from jabber.port2, the Integer entry below, not from this String
        // entry, and this entry is marked done.
        currentSetting = new PreferenceItem ("jabber.port", new String ("5222"), 1);
        currentSetting.setLabel (StringLocalizer.translate ("Jabber Port"));
        currentSetting.setTooltip (StringLocalizer.translate ("Jabber Server Settings (optional)"));
        currentSetting.markDone(true);
        settings.add (currentSetting);
        currentSetting = new PreferenceItem ("jabber.port2", new Integer (5222), 4);
        currentSetting.setLabel (StringLocalizer.translate ("Jabber Port"));
        currentSetting.setTooltip (StringLocalizer.translate ("Jabber Server Settings (optional)"));
        settings.add (currentSetting);

        // Registered with markDone(true). connect does not read jabber.tls; the transport choice
        // travels through jabber.connection instead.
        currentSetting = new PreferenceItem ("jabber.tls", new Boolean (false), 0);
        currentSetting.setLabel (StringLocalizer.translate ("Use TLS encryption"));
        currentSetting.setTooltip (StringLocalizer.translate ("Jabber Server Settings (optional)"));
        currentSetting.markDone(true);
        settings.add (currentSetting);




        currentSetting = new PreferenceItem ("jabber.resource", new String ("instango"), 1);
        currentSetting.setLabel (StringLocalizer.translate ("Resource"));
        currentSetting.setTooltip (StringLocalizer.translate ("Jabber Server Settings (optional)"));
        settings.add (currentSetting);
        // Both priorities are pushed into the connection by applySettings, each defaulting to 10.
        currentSetting = new PreferenceItem ("jabber.priority", new Integer (10), 4);
        currentSetting.setLabel (StringLocalizer.translate ("Priority"));
        currentSetting.setTooltip (StringLocalizer.translate ("Jabber Server Settings (optional)"));
        settings.add (currentSetting);
        currentSetting = new PreferenceItem ("jabber.prioritynonavail", new Integer (10), 4);
        currentSetting.setLabel (StringLocalizer.translate ("Priority when not available"));
        currentSetting.setTooltip (StringLocalizer.translate ("Jabber Server Settings (optional)"));
        settings.add (currentSetting);
        // Start Push-to-Talk settings...
        currentSetting = new PreferenceItem ("ptt.enable", new Boolean (false), 0);
        currentSetting.setLabel (StringLocalizer.translate ("Enable Push-to-Talk support"));
        currentSetting.setSubtitle (StringLocalizer.translate ("*only on supported phones"));
        currentSetting.setTooltip (StringLocalizer.translate ("Push-to-Talk"));
        settings.add (currentSetting);
        currentSetting = new PreferenceItem ("ptt.autostart", new Boolean (true), 0);
        currentSetting.setLabel (StringLocalizer.translate ("Autoplay messages"));
        currentSetting.setTooltip (StringLocalizer.translate ("Push-to-Talk"));
        settings.add (currentSetting);
        currentSetting = new PreferenceItem ("ptt.autostartinactivechatonly", new Boolean (false), 0);
        currentSetting.setLabel (StringLocalizer.translate ("Autoplay messages in active chat only"));
        currentSetting.setTooltip (StringLocalizer.translate ("Push-to-Talk"));
        settings.add (currentSetting);
        
        // Start internal settings (no label)...
        currentSetting = new PreferenceItem ("internal.leftsoftkey", new Integer (-6), 4);
        settings.add (currentSetting);
        currentSetting = new PreferenceItem ("internal.rightsoftkey", new Integer (-7), 4);
        settings.add (currentSetting);
        currentSetting = new PreferenceItem ("internal.license", new String ("basic"), 1);
        settings.add (currentSetting);
        // Load the settings...
        RecordStore settingsStore = null;
        // The store is opened with createIfNecessary false, so on first run openRecordStore throws
        // and every registered default stays in place. Record 1 feeds settings.load and record 2
        // feeds rosterScreen.loadState; if record 2 fails, the already loaded settings are kept.
        try
        {
            RecordStore store = null;
            store = RecordStore.openRecordStore ("settings", false);
            // Kept in a variable outside the try so the catch block can still close the store
            // after a failed read.
            settingsStore = store;
            byte [] data = store.getRecord (1);
            ByteArrayInputStream bas = new ByteArrayInputStream (data);
            DataInputStream dis = new DataInputStream (bas);
            settings.load (dis);
            data = store.getRecord (2);
            bas = new ByteArrayInputStream (data);
            dis = new DataInputStream (bas);
            rosterScreen.loadState (dis);
            store.closeRecordStore ();
        }
        catch (Exception ex)
        {
            System.out.println ("Exception " + ex.getMessage());
            if (settingsStore != null)
            {
                try { settingsStore.closeRecordStore (); } catch (Exception e) {}
            }
        }
        // Runs after loading so stored values for font, keys, priorities and menus take effect. It
        // runs again after the contacts load below.
        applySettings ();

        // Check if Instango PRO license is obtained
        // If so, rename "jabber.username" description to "Jabber ID or Instango Username"
        String license = getStringSetting ("internal.license", "basic");
        if (license.equals ("pro"))
        {
          proLicense = true;
          PreferenceItem username = instance.settings.get ("jabber.username");
          username.setLabel (StringLocalizer.translate ("Jabber ID or Instango Username"));
        }

        // Load the account data...
        try
        {
            RecordStore store = null;
            // Same first-run behaviour as the settings store: with no existing store, the
            // exception is printed and sessionStore keeps its initial contents.
            store = RecordStore.openRecordStore ("contactsdata", false);
            byte [] data = store.getRecord (1);
            ByteArrayInputStream bas = new ByteArrayInputStream (data);
            DataInputStream dis = new DataInputStream (bas);
            sessionStore.load (dis);
            store.closeRecordStore ();
        }
        catch (Exception ex)
        {
            System.out.println ("Exception " + ex.getMessage());
        }
        applySettings ();
        try
        {
            // Blocks the constructor thread for 2000 ms before the timers are scheduled and the
            // about canvas is replaced.
            Thread.sleep (2000);
        }
        catch (InterruptedException ex){}

        // Start the timers...
        DrawUtils.getTimer().scheduleAtFixedRate (new ConnectionTask(this, this),  0, 30000);
        DrawUtils.getTimer().scheduleAtFixedRate (new StatusPoller(this),              0,  5000);
        DrawUtils.getTimer().scheduleAtFixedRate (new AutoAwayTask(this),              0,  5000);

        display.setCurrent (MenuScreen.displayManager);

        // Show the login screen if autologin credentials aren't there...
        if (!settings.getString ("jabber.username", "").equals ("") && !settings.getString ("jabber.password", "").equals (""))
        {
            MenuScreen.showScreen (rosterScreen);
        }
        else
        {
            LoginScreen login = new LoginScreen ();
            MenuScreen.showScreen (login);
        }

      // Autoconnect is a separate decision from the screen choice. connect still refuses to dial
      // if either credential is empty.
      if (getBooleanSetting ("jabber.autoconnect", false))
      {
        connect ();
      }
    }

    /**
     * All initialisation lives in the constructor, so a repeated startApp after a pause starts
     * nothing twice.
     */
    public void startApp ()
    {

    }

    /**
     * Nothing is released on pause; players, timers and the connection keep running.
     */
    public void pauseApp ()
    {

    }

    /**
     * Saving happens before disconnecting. Failures in either save are printed and do not stop the
     * other save or the cleanup.
     */
    public void destroyApp (boolean unconditional)
    {
       // Store the settings...
        try
        {
            RecordStore store = null;
            store = RecordStore.openRecordStore ("settings", true);
            // If the record store isn't yet created...
            if (store.getNumRecords() < 2)
            {
                int missing = 2 - store.getNumRecords();
                for (int i = 0; i < missing; i++)
                {
                    store.addRecord (null, 0, 0);
                }
            }
            ByteArrayOutputStream bs = new ByteArrayOutputStream ();
            DataOutputStream dos = new DataOutputStream (bs);
            // The byte buffer is reset before each serialisation, so record 1 holds only the
            // settings and record 2 only the roster state, even though one DataOutputStream writes
            // both.
            bs.reset ();
            settings.save (dos);
            byte [] data = bs.toByteArray ();
            store.setRecord (1, data, 0, data.length);
            bs.reset ();
            rosterScreen.saveState (dos);
            data = bs.toByteArray ();
            store.setRecord (2, data, 0, data.length);
            store.closeRecordStore ();
        }
        catch (Exception ex){System.out.println ("Exception " + ex.getMessage());}
        // Store the sessionStore data...
        try
        {
            RecordStore store = null;
            store = RecordStore.openRecordStore ("contactsdata", true);
            // If the record store isn't yet created...
            if (store.getNumRecords() < 1)
            {
                // One placeholder gives record id 1 for the setRecord call below.
                store.addRecord (null, 0, 0);
            }
            ByteArrayOutputStream bs = new ByteArrayOutputStream ();
            DataOutputStream dos = new DataOutputStream (bs);
            sessionStore.store (dos);
            byte [] data = bs.toByteArray ();
            store.setRecord (1, data, 0, data.length);
            store.closeRecordStore ();
        }
        catch (Exception ex){System.out.println ("Exception " + ex.getMessage());}
        // Do some cleanup...
        connection.disconnect ();
        ResourceReleaser.turnFlashOff ();
        this.notifyDestroyed ();
        StringLocalizer.translations.clear ();
    }

    /**
     * Static route for other classes to save and exit, always passing unconditional = false.
     */
    public static void shutdown ()
    {
        instance.destroyApp (false);
    }

    /**
     * Does nothing unless both username and password have length > 0. The port comes from
     * jabber.port2, falling back to 5222 when that setting is missing; host and resource are taken
     * as stored.
     */
    public static void connect ()
    {
        if (((String) getSetting("jabber.username")).length() > 0 && ((String) getSetting("jabber.password")).length() > 0)
        {
           int port = 5222;
           String            portSetting = "jabber.port2";
           Integer           portInt = (Integer) getSetting (portSetting);
           if (portInt != null) port = portInt.intValue ();

           connection.connect
           (
              getJabberId (),
              (String) getSetting("jabber.password"),
              (String) getSetting("jabber.host"),
              port,
              getStringSetting ("jabber.resource", "instango"),
              ((Integer) Instango.getSettingOrDefault ("jabber.connection", new Integer (0) )).intValue ()
           );
        }
    }

    /**
     * Package-level view of the license flag worked out during startup.
     */
    static boolean isProLicense ()
    {
      return proLicense;
    }


    /**
     * Delegates straight to the shared connection; settings are not saved here.
     */
    public static void disconnect ()
    {
        connection.disconnect ();
    }

    /**
     * With a pro license, an id containing "@" is used as entered. Otherwise the fixed server
     * domain suffix is appended: "alice" becomes "alice" plus the suffix, and under a basic
     * license even an id that already has "@" gets the suffix.
     */
    public static String getJabberId ()
    {
      String jid   = (String) getSetting ("jabber.username");
      String atPos = "@";
      if (proLicense && jid.indexOf (atPos) != -1) return jid;
      else return jid + "@jabber.instango.com";
    }

    /**
     * Returns the live object that destroyApp persists, not a copy, so changes made by callers are
     * saved on exit.
     */
    public static ContactsData getContacts ()
    {
        return instance.sessionStore;
    }

    /**
     * The screen shows preferences from the shared settings selected by items. Because this
     * instance is its listener, finishing or cancelling returns through onStatus or
     * onFormCancelled.
     */
    public static void showList (Vector items)
    {
        SettingsScreen ss = new SettingsScreen ();
        ss.setListener (instance);
        ss.buildItems (instance.settings, items);
        MenuScreen.showScreen (ss);
    }

    public static Form2 getSettings ()
    {
        return instance.settings;
    }

    /**
     * Returns null when no preference with that id was registered.
     */
    public static Object getSetting (String id)
    {
        PreferenceItem pref = instance.settings.get (id);
        if (pref != null)
        {
            return pref.getValue ();
        }
        return null;
    }

    /**
     * The id must name a Boolean-valued preference (type code 0); any other value type makes the
     * cast throw ClassCastException. def is used only when the id is unknown.
     */
    public static boolean getBooleanSetting (String id, boolean def)
    {
        Boolean obj;
        if ((obj = (Boolean) getSetting (id)) != null)
        {
            return obj.booleanValue ();
        }
        return def;
    }

    /**
     * The id must name a String-valued preference, or the cast throws; def covers only an unknown
     * id.
     */
    public static String getStringSetting (String id, String def)
    {
        String obj;
        if ((obj = (String) getSetting (id)) != null)
        {
            return obj;
        }
        return def;
    }

    /**
     * Falls back to def through the settings object itself, so it works for value types the typed
     * helpers don't cover, such as the Integer choice values.
     */
    public static Object getSettingOrDefault (String id, Object def)
    {
        return instance.settings.getValueOrDefault (id, def);
    }

    /**
     * Vibration (500 ms) and sound are separate switches, each on by default when the setting is
     * missing. Player errors are printed, not thrown.
     */
    public static void playMessageAlert ()
    {
        if (getBooleanSetting ("notify.vibratenewmsg", true))
        {
            display.vibrate (500);
        }
        try
        {
          if (instance.messageSound != null && getBooleanSetting ("notify.soundnewmsg", true))
          {
            instance.messageSound.start ();
          }
		}
		catch (Exception ex)
		{
			System.out.println (ex.getMessage());
		}
    }

    public static void playOnlineAlert ()
    {
      // Throttled to one alert per 10 seconds. Example: after an alert at t = 0, a call at t =
      // 7000 is ignored and one at t = 10001 plays. The timestamp is updated even when both
      // switches are off.
      if (new Date ().getTime () > instance.lastOnlineAlert + 10000)
      {
          instance.lastOnlineAlert = new Date ().getTime ();
          if (getBooleanSetting ("notify.vibrateonline", true))
          {
              display.vibrate (250);
          }
          try
          {
            if (instance.onlineSound != null && getBooleanSetting ("notify.soundonline", true))
            {
              instance.onlineSound.start ();
            }
      		}
      		catch (Exception ex)
      		{
      			System.out.println (ex.getMessage());
      		}
      }
    }

    // Indicates a disruption of the connection (and also the re establishment of the connection)
    // If the connection is disrupted, play an alert.
    public static void setDisrupted (boolean _disrupted)
    {
        // Only a change of state does anything. The alert plays only on the false-to-true
        // transition; recovering just clears the flag.
        if (_disrupted != disrupted)
        {
            if (_disrupted) playDisruptionAlert ();
            disrupted = _disrupted;
        }
    }

    public static boolean isDisrupted ()
    {
        return disrupted;
    }

    public static boolean isConnected ()
    {
        return connection.isConnected ();
    }

    /**
     * When the vibration switch is on, the calling thread blocks for about a second between the
     * two 500 ms vibrations. An interrupt during the sleep skips the second vibration.
     */
    private static void playDisruptionAlert ()
    {
        if (getBooleanSetting ("notify.vibratedisruption", true))
        {
            // Vibrate twice
            try
            {
                display.vibrate (500);
                Thread.sleep (1000);
                display.vibrate (500);
            }
            catch (InterruptedException ex){}
        }
        try
        {
          if (instance.disruptedSound != null && getBooleanSetting ("notify.sounddisruption", true))
          {
            instance.disruptedSound.start ();
          }
		}
		catch (Exception ex)
		{
			System.out.println (ex.getMessage());
		}
    }

    /**
     * Alerts on every repeatInterval-th call, starting with the very first (tick 0). With an
     * interval of 10, calls 0, 10, 20 and so on alert. A disrupted connection takes priority over
     * unread messages, so no message alert repeats while disrupted.
     */
    public final void repeatNotifications ()
    {
      if ((repeatTick % repeatInterval) == 0 && getBooleanSetting ("notify.repeatifunread", true))
      {
          if (disrupted)
          {
              playDisruptionAlert ();
          }
          else
          {
              if (rosterScreen.getUnreadTotal() > 0) playMessageAlert ();
          }
     }
     repeatTick++;
    }

    private void applySettings ()
    {
        // Integer division turns seconds into 30-second ticks: 60 gives 2 and 300 gives 10, and
        // any value under 30 gives 0, which the next line raises to 1.
        int repeatSecs = ((Integer) settings.getValueOrDefault ("notify.repeatnotifyinterval", new Integer (60))).intValue ();
        // Repeat interval in ticks of the 30 second timer
        repeatInterval = repeatSecs / 30;
        if (repeatInterval == 0) repeatInterval = 1;

        Integer newFontSize = (Integer) settings.getValueOrDefault ("display.fontsize", new Integer (8));
        Fonts.setFontSize (newFontSize);
        // The font change must come before rebuildList so the roster lays itself out with the new
        // size.
        rosterScreen.rebuildList ();

        // Update the key mappings
        KeyCodes.softKeyLeft  = settings.getInt ("internal.leftsoftkey",  -6);
        KeyCodes.softKeyRight = settings.getInt ("internal.rightsoftkey", -7);

        // Update the priorities
        connection.setChatPriority (settings.getInt ("jabber.priority", 10));
        connection.setAwayPriority (settings.getInt ("jabber.prioritynonavail", 10));

        // Apply the UI settings
        MenuScreen.setCompactMode (settings.getBoolean ("display.fullscreenmenu", false));
        MenuScreen.setAnimateScroll (settings.getBoolean ("display.animations", false));
        ScrollPane.setAnimateScroll (settings.getBoolean ("display.animations", false));
    }

    public static Image getStatusIcon (String id)
    {
        Image img = statusJabberImage;
        if (id.indexOf ("@jabber.instango.com") != -1)
        {
            img = statusInstangoImage;
        }
        else if (id.indexOf ("@gtalk.") != -1 || id.indexOf ("gtalk.") == 0)
        {
            img = statusGtalkImage;
        }
        else if (id.indexOf ("@icq.") != -1 || id.indexOf ("icq.") == 0)
        {
            img = statusIcqImage;
        }
        else if (id.indexOf ("@aim.") != -1 || id.indexOf ("aim.") == 0)
        {
            img = statusAimImage;
        }
        else if (id.indexOf ("@yahoo.") != -1 || id.indexOf ("yahoo.") == 0)
        {
            img = statusYahooImage;
        }
        else if (id.indexOf ("@msn.") != -1 || id.indexOf ("msn.") == 0)
        {
            img = statusMsnImage;
        }
        else if (id.indexOf ("@sms.") != -1 || id.indexOf ("sms.") == 0)
        {
            img = statusSmsImage;
        }
        else if (id.indexOf ("@callback.") != -1 || id.indexOf ("callback.") == 0)
        {
            img = statusCallbackImage;
        }
        else if (id.indexOf ("@mail.") != -1 || id.indexOf ("mail.") == 0)
        {
            img = statusMailImage;
        }
        else if (id.indexOf ("@rss.") != -1 || id.indexOf ("rss.") == 0)
        {
            img = statusRssImage;
        }
        return img;
    }

    /**
     * Changed values take effect through applySettings here, but they reach the record store only
     * when destroyApp runs.
     */
    public final void onStatus(Form2 sender)
    {
       applySettings ();
       MenuScreen.showScreen (rosterScreen);
    }

    /**
     * Cancelling skips applySettings and only returns to the roster.
     */
    public final void onFormCancelled ()
    {
        MenuScreen.showScreen (rosterScreen);
    }

}
