/*
 * Starts and stops the client and holds the shared state other classes reach through static
 * fields: display, transport, network list, main window and media helpers. onActivate runs
 * start-up once, in order: images, settings and stored data, display settings, softkey codes, then
 * the objects that depend on them, a repeating alert timer, and finally the first window. Settings
 * and per-contact data persist in two RMS stores, each as one record written by store and read
 * back by load. The static helpers give the rest of the program its settings, the user's JID,
 * connecting and per-network icons.
 */
package com.zalvira;

import com.zalvira.gui.Application;
import com.zalvira.gui.CheckBox;
import com.zalvira.gui.KeyMapper;
import com.zalvira.gui.Skin;
import com.zalvira.gui.Theme;
import com.zalvira.gui.ThemeManager;
import com.zalvira.gui.Window;
import com.zalvira.gui.WindowCanvas;
import com.zalvira.gui.util.Setting;
import com.zalvira.gui.util.Settings;
import com.zalvira.gui.util.StringLocalizer;
import com.zalvira.gui.util.Utils;
import com.zalvira.xmpp.JabberTransport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The newer client's MIDlet: loads the settings, the contacts' data and the theme, then shows the
 * set-up wizard for a new user or the contact list, connecting if the user wants that.
 */
public class Instango extends Application
{
	/** The record stores of this program; the other MIDlet of the suite has its own. */
	public static final String SETTINGS_STORE = "instango2.settings";
	public static final String CONTACTS_STORE = "instango2.contacts";

	/** The domain of an account given by its user name alone. */
	public static final String DEFAULT_DOMAIN = "jabber.exampleclient.example";

	public static Display display;
	public static MIDlet jabmeApp;
	public static String midletVersion;
	public static Image logoImg;

	public static JabberTransport jabberTransport;
	public static Protocols protocols;
	public static RosterView rosterWindow;
	public static SendPicture sendPicture;
	public static FileTransfer fileTransfer;
	public static PushToTalk pushToTalk;

	private static Settings settings;
	/**
	 * Created with the class, before any settings exist, so load can fill it and other classes can
	 * fetch it at any time.
	 */
	private static ContactsData contactsData = new ContactsData();
	/**
	 * Icons by service name, each loaded once on first use and then reused.
	 */
	private static Hashtable serviceIcons = new Hashtable();
	private static ConnectionProgressWindow progressWindow;
	/**
	 * onActivate may be called again when the application resumes; this flag keeps the start-up
	 * work to the first call.
	 */
	private boolean started = false;

	// --------------------------------------------------------------------------
	// Lifecycle

	public void onActivate()
	{
		if (started)
		{
			// On a later activation only the window already shown is made current again.
			Window.setActiveWindow(Window.getActiveWindow());
			return;
		}
		started = true;
		Application.instance = this;
		display = _getDisplay();
		Window.display = display;
		jabmeApp = this;
		midletVersion = getVersion();
		try
		{
			logoImg = Image.createImage("/splash_logo.png");
		}
		catch (Exception e)
		{
			// A 1 by 1 image keeps the splash screen drawable when the resource cannot be loaded.
			logoImg = Image.createImage(1, 1);
		}
		display.setCurrent(new SplashCanvas());
		try
		{
			CheckBox.checkImage = Image.createImage("/theme/check.png");
		}
		catch (Exception e)
		{
			System.out.println("No check mark image");
		}

		// Settings must exist before load reads into them and before the display settings and
		// softkey codes are taken from them.
		settings = createSettings();
		load();
		applyDisplaySettings();
		int left = settings.getSettingInteger("internal.leftsoftkey", 0);
		int right = settings.getSettingInteger("internal.rightsoftkey", 0);
		// Stored key codes are applied only when both are known; a zero in either means the wizard
		// never saved them, which below also sends the user to the wizard.
		if (left != 0 && right != 0)
		{
			KeyMapper.setLeftSoftkeyCode(left);
			KeyMapper.setRightSoftkeyCode(right);
		}

		// The transport must exist before Protocols is registered with it and before RosterView,
		// whose constructor adds itself to the transport's handlers.
		jabberTransport = new JabberTransport();
		protocols = new Protocols();
		protocols.add(new ProtocolDetails("icq", "icq.jabber.messenger.example", "ICQ", true));
		protocols.add(new ProtocolDetails("aim", "aim.jabber.messenger.example", "AIM", true));
		protocols.add(new ProtocolDetails("msn", "msn.jabber.messenger.example", "MSN", true));
		protocols.add(new ProtocolDetails("gtalk", "gtalk.jabber.messenger.example", "GoogleTalk", true));
		protocols.add(new ProtocolDetails("yahoo", "yahoo.jabber.messenger.example", "Yahoo!", true));
		jabberTransport.addEventHandler(protocols);
		sendPicture = new SendPicture();
		fileTransfer = new FileTransfer();
		pushToTalk = new PushToTalk();
		// The canvas is set up before any window is created or shown.
		Window.windowCanvas = new WindowCanvas();
		rosterWindow = new RosterView();
		progressWindow = new ConnectionProgressWindow();
		progressWindow.setJabberTransport(jabberTransport);
		// the new-message alert is repeated every 30 s while messages are unread
		Utils.timerInstance().schedule(new TimerTask()
		{
			public void run()
			{
				// run executes on the timer thread, so the work is handed to the UI thread through
				// callSerially.
				display.callSerially(new RepeatRunner(Instango.this, Instango.this));
			}
		}, 30000, 30000);

		// A missing user name or softkey code means set-up was never completed.
		if (settings.getSettingString("jabber.username", "").length() == 0 || left == 0 || right == 0)
		{
			Window.setActiveWindow(new SetupWizardWindow());
		}
		else
		{
			rosterWindow.show(0);
			if (getSettingBoolean("jabber.autoconnect", false))
			{
				connect();
			}
		}
	}

	public void onExit()
	{
		// Data is saved before the connection is closed.
		store();
		if (jabberTransport != null)
		{
			jabberTransport.disconnect();
		}
	}

	// --------------------------------------------------------------------------
	// Settings

	/** The settings with their defaults, in the order the settings window shows them. */
	private static Settings createSettings()
	{
		// The order of the add calls is the order shown; the internal.* entries have no title or
		// group.
		Settings s = new Settings();
		add(s, "jabber.username", "", Setting.SettingString, "Username", "Account");
		add(s, "jabber.password", "", Setting.SettingSecret, "Password", "Account");
		add(s, "jabber.server", "", Setting.SettingString, "Server (blank: the domain)", "Account");
		add(s, "jabber.connection", choices(new String[] { "Socket", "TLS", "HTTP" }, new Object[] { new Integer(JabberTransport.ConnectionTypeSocket), new Integer(JabberTransport.ConnectionTypeTls), new Integer(JabberTransport.ConnectionTypeHttp) }), Setting.SettingEnum, "Connection", "Account");
		add(s, "jabber.autoconnect", Boolean.TRUE, Setting.SettingBoolean, "Connect on start", "Account");
		add(s, "contactlist.showoffline", Boolean.TRUE, Setting.SettingBoolean, "Show offline contacts", "Contact List");
		add(s, "contactlist.groupforoffline", Boolean.TRUE, Setting.SettingBoolean, "Group for offline contacts", "Contact List");
		add(s, "contactlist.showtransports", Boolean.TRUE, Setting.SettingBoolean, "Show transports", "Contact List");
		add(s, "contactlist.showpresencemsg", Boolean.TRUE, Setting.SettingBoolean, "Show status messages", "Contact List");
		add(s, "contactlist.sortorder", choices(new String[] { "Type, status", "Type, name", "Status, name", "Status, type", "Name" }, new Object[] { "type.status", "type.name", "status.name", "status.type", "name" }), Setting.SettingEnum, "Sort order", "Contact List");
		add(s, "contactlist.style", choices(new String[] { "Detailed", "Compact" }, new Object[] { new Integer(0), new Integer(1) }), Setting.SettingEnum, "Style", "Contact List");
		add(s, "notify.repeat", Boolean.TRUE, Setting.SettingBoolean, "Repeat alert while unread", "Notifications");
		Setting.Enum themes = new Setting.Enum();
		Vector themeList = ThemeManager.instance().getThemes();
		for (int i = 0; i < themeList.size(); i++)
		{
			themes.addItem(StringLocalizer.translate(((Theme) themeList.elementAt(i)).getTitle()), new Integer(i));
		}
		add(s, "display.theme", themes, Setting.SettingEnum, "Theme", "Display");
		add(s, "display.fontsize", choices(new String[] { "Small", "Medium", "Large" }, new Object[] { new Integer(Skin.FONT_SYSTEM_SMALL), new Integer(Skin.FONT_SYSTEM_MEDIUM), new Integer(Skin.FONT_SYSTEM_LARGE) }), Setting.SettingEnum, "Font size", "Display");
		// Key codes of the two softkeys, 0 until they are saved.
		add(s, "internal.leftsoftkey", new Integer(0), Setting.SettingInteger, "", "");
		add(s, "internal.rightsoftkey", new Integer(0), Setting.SettingInteger, "", "");
		// Only the exact value "pro" counts in isProVersion; RosterView sets it when a licence is
		// activated.
		add(s, "internal.license", "basic", Setting.SettingString, "", "");
		add(s, "internal.presencemsg", "", Setting.SettingString, "", "");
		return s;
	}

	/**
	 * Titles and group names are translated once, when the settings are built.
	 */
	private static void add(Settings s, String name, Object value, int type, String title, String group)
	{
		Setting setting = new Setting(name, value, type);
		setting.setTitle(StringLocalizer.translate(title));
		setting.setGroup(StringLocalizer.translate(group));
		s.addSetting(setting);
	}

	private static Setting.Enum choices(String[] labels, Object[] data)
	{
		Setting.Enum e = new Setting.Enum();
		for (int i = 0; i < labels.length; i++)
		{
			e.addItem(StringLocalizer.translate(labels[i]), data[i]);
		}
		return e;
	}

	/** Makes the theme and the font size of the Display settings the ones in use. */
	public static void applyDisplaySettings()
	{
		Vector themeList = ThemeManager.instance().getThemes();
		int theme = ((Integer) getSettingEnumData("display.theme", new Integer(0))).intValue();
		// A stored theme index beyond the themes now present falls back to theme 0, e.g. index 3
		// with two themes.
		ThemeManager.instance().setActiveTheme((Theme) themeList.elementAt(theme < themeList.size() ? theme : 0));
		Skin.setFontSize(((Integer) getSettingEnumData("display.fontsize", new Integer(Skin.FONT_SYSTEM_SMALL))).intValue());
	}

	public static Settings getSettings()
	{
		return settings;
	}

	public static boolean getSettingBoolean(String name, boolean defaultValue)
	{
		return settings.getSettingBoolean(name, defaultValue);
	}

	public static Object getSettingEnumData(String name, Object defaultValue)
	{
		return settings.getSettingEnumData(name, defaultValue);
	}

	public static ContactsData getContactsData()
	{
		return contactsData;
	}

	/** Loads the settings and the contacts' data; a store not yet written leaves the defaults. */
	private static void load()
	{
		try
		{
			// read throws while the store does not exist; the catch keeps the defaults from
			// createSettings.
			settings.load(read(SETTINGS_STORE));
		}
		catch (Exception e)
		{
			System.out.println("No stored settings: " + e.getMessage());
		}
		try
		{
			contactsData.load(read(CONTACTS_STORE));
		}
		catch (Exception e)
		{
			System.out.println("No stored contacts data: " + e.getMessage());
		}
	}

	/** Record 1 of a store, as write leaves it. */
	private static DataInputStream read(String name) throws Exception
	{
		// false: a missing store raises an exception instead of being created empty.
		RecordStore store = RecordStore.openRecordStore(name, false);
		byte[] data;
		try
		{
			data = store.getRecord(1);
		}
		finally
		{
			store.closeRecordStore();
		}
		// The record bytes are in memory before the stream is made, so the store is already closed
		// when it is read.
		return new DataInputStream(new ByteArrayInputStream(data));
	}

	/** Writes the settings and the contacts' data, each as record 1 of its store. */
	public static void store()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Each part goes through its own buffer so each store holds only its own bytes.
			settings.store(new DataOutputStream(bytes));
			write(SETTINGS_STORE, bytes.toByteArray());
			bytes = new ByteArrayOutputStream();
			contactsData.store(new DataOutputStream(bytes));
			write(CONTACTS_STORE, bytes.toByteArray());
		}
		catch (Exception e)
		{
			System.out.println("Storing failed: " + e.getMessage());
		}
	}

	private static void write(String name, byte[] data) throws Exception
	{
		RecordStore store = RecordStore.openRecordStore(name, true);
		try
		{
			// A new store has no records; the first addRecord gets id 1, the id that read and
			// setRecord use.
			if (store.getNumRecords() == 0)
			{
				store.addRecord(data, 0, data.length);
			}
			else
			{
				store.setRecord(1, data, 0, data.length);
			}
		}
		finally
		{
			store.closeRecordStore();
		}
	}

	// --------------------------------------------------------------------------
	// Account and connection

	/** The user's JID: the user name as given, or with the service's domain added. */
	public static String getJid()
	{
		String username = settings.getSettingString("jabber.username", "");
		// Example: "user" becomes "user@" followed by DEFAULT_DOMAIN, while "user@host" is used
		// unchanged.
		return username.indexOf('@') != -1 ? username : username + "@" + DEFAULT_DOMAIN;
	}

	/** Connects with the account settings, showing the progress window until logged in or not. */
	public static void connect()
	{
		int type = ((Integer) getSettingEnumData("jabber.connection", new Integer(JabberTransport.ConnectionTypeSocket))).intValue();
		// Socket uses 5222, TLS 5223 and HTTP 8080; the server setting may be blank and is passed
		// on as it is.
		int port = type == JabberTransport.ConnectionTypeTls ? 5223 : type == JabberTransport.ConnectionTypeHttp ? 8080 : 5222;
		// Success and failure both lead back to the contact list.
		progressWindow.setWindowOnConnect(rosterWindow);
		progressWindow.setWindowOnDisconnect(rosterWindow);
		Window.setActiveWindow(progressWindow);
		jabberTransport.connect(getJid(), settings.getSettingString("jabber.password", ""), settings.getSettingString("jabber.server", ""), port, "exampleclient", type);
	}

	/** True once a licence key has been activated. */
	public static boolean isProVersion()
	{
		return settings.getSettingString("internal.license", "basic").equals("pro");
	}

	// --------------------------------------------------------------------------
	// Icons and notifications

	/** The presence icons of the network a JID belongs to, told by its domain. */
	public static Image getServiceIconForJid(String jid)
	{
		String domain = jid.indexOf('@') == -1 ? jid : jid.substring(jid.indexOf('@') + 1);
		String service = "jabber";
		String[] services = { "icq", "aim", "msn", "yahoo", "gtalk", "sms", "callback", "mail", "rss" };
		// If several prefixes match, the later one in the array wins; the exact domains tested
		// below override any prefix result.
		for (int i = 0; i < services.length; i++)
		{
			if (domain.startsWith(services[i] + "."))
			{
				service = services[i];
			}
		}
		if (domain.equals("gmail.com") || domain.equals("googlemail.com"))
		{
			service = "gtalk";
		}
		else if (domain.equals(DEFAULT_DOMAIN))
		{
			service = "instango";
		}
		Image icon = (Image) serviceIcons.get(service);
		if (icon == null)
		{
			try
			{
				icon = Image.createImage("/status_" + service + ".png");
			}
			catch (Exception e)
			{
				// When the image is missing a blank 96 by 16 image is cached in its place, so the
				// load is not retried for that service.
				icon = Image.createImage(96, 16);
			}
			serviceIcons.put(service, icon);
		}
		return icon;
	}

	/** Alerts again while messages are unread and the user wants repeated alerts. */
	public void doRepeatNotify()
	{
		// Called through RepeatRunner every 30 seconds; nothing happens when no message is unread.
		if (getSettingBoolean("notify.repeat", true) && rosterWindow.roster.getUnreadMessageCount() > 0)
		{
			vibrate(300);
		}
	}
}
