/*
 * Lists five chat transports and lets the user register or unregister an account on each through
 * the ChatIds connection. Credentials for each transport live in transportStates as a TextPair,
 * first the username and second the password, keyed by the type string each FileEntry keeps in
 * data. Fire on a row builds a Form2 and shows a SettingsScreen; its submit comes back to
 * onStatus, which registers or unregisters, stores the credentials and refreshes the icons. After
 * the roster loads, queryTransports asks each transport host for its registration, and
 * onRegistrationInfo fills the stored pairs. setConnection must run before any of these, because
 * connection is used without a null check.
 */
import com.zalvira.gui.util.StringLocalizer;
import java.util.Hashtable;
import java.util.Vector;

public final class ProtocolsScreen
    extends BaseScreen implements ChatCallbacks,
    StatusListener, ActionHandler {

  private ListView menu = new ListView();
  private ListModel2 model = new ListModel2();
  /**
   * Shared with model, so the rows are these FileEntry objects; their font and icon are changed in
   * place.
   */
  private Vector transports = new Vector();
  private ChatIds connection = null;
  /**
   * Keys must equal the data strings of the entries; a row without a matching pair cannot be
   * edited.
   */
  private Hashtable transportStates = new Hashtable();

  public ProtocolsScreen() {
    super(StringLocalizer.translate("Protocols"));
    setScrollable(false);
    setLeftLabel(StringLocalizer.translate("Close"));
    setRightLabel("");
    model.setItems(transports);
    menu.setModel(model);
    menu.setActionHandler((ActionHandler) this);
    menu.removeBorder(false);

    transports.addElement(
      new FileEntry(Instango.statusIcqSmall, "ICQ", "icq"));
    transports.addElement(
      new FileEntry(Instango.statusAimSmall, "AIM", "aim"));
    transports.addElement(
      new FileEntry(Instango.statusMsnSmall, "MSN", "msn"));
    transports.addElement(
      new FileEntry(Instango.statusGtalkSmall, "GoogleTalk", "gtalk"));
    transports.addElement(
      new FileEntry(Instango.statusYahooSmall, "Yahoo!", "yahoo"));

    transportStates.put("icq", new TextPair(this));
    transportStates.put("aim", new TextPair(this));
    transportStates.put("msn", new TextPair(this));
    transportStates.put("gtalk", new TextPair(this));
    transportStates.put("yahoo", new TextPair(this));
    addComponent(menu);
  }

  public final void setConnection(ChatIds chat) {
    connection = chat;
    // Adding this screen as a listener is what routes onRosterLoaded and onRegistrationInfo here.
    connection.addListener(this);
  }

  public final void onShown() {
    // Icons are re-evaluated on each show, so changes from onRegistrationInfo appear.
    menu.setBounds(0, 0, getScreenWidth(), getContentHeight());
    menu.removeFocusFrame(false);
    updateTransportTypes();
    super.onShown();
  }

  /**
   * A transport with a non-empty stored username gets the highlighted font and the Small icon; one
   * without gets the normal font and the Large icon.
   */
  private void updateTransportTypes() {
    for(int i = 0; i < transports.size(); i++) {
      FileEntry fe = (FileEntry)transports.elementAt(i);
      String t = (String)fe.data;

      fe.font = Fonts.normal;

      // An entry with no data or no stored pair keeps the normal font and its current icon.
      if(t != null) {
        TextPair tp = (TextPair)transportStates.get(t);

        if(tp != null) {
          if(tp.first != null && tp.first.length() > 0) {
            fe.font = Fonts.highlighted;

            if(t.equals("icq"))
              fe.icon = Instango.statusIcqSmall;
            else if(t.equals("aim"))
              fe.icon = Instango.statusAimSmall;
            else if(t.equals("msn"))
              fe.icon = Instango.statusMsnSmall;
            else if(t.equals("gtalk"))
              fe.icon = Instango.statusGtalkSmall;
            else if(t.equals("yahoo"))
              fe.icon = Instango.statusYahooSmall;
            else if(t.equals("xmpp"))
              fe.icon = Instango.statusJabberSmall;
          } else {
            fe.font = Fonts.normal;

            if(t.equals("icq"))
              fe.icon = Instango.statusIcqLarge;
            else if(t.equals("aim"))
              fe.icon = Instango.statusAimLarge;
            else if(t.equals("msn"))
              fe.icon = Instango.statusMsnLarge;
            else if(t.equals("gtalk"))
              fe.icon = Instango.statusGtalkLarge;
            else if(t.equals("yahoo"))
              fe.icon = Instango.statusYahooLarge;
            else if(t.equals("xmpp"))
              fe.icon = Instango.statusJabberLarge;
          }
        }
      }
    }
  }

  public final void dispatchKeyPressed(int k) {
    // The base screen gets the key first, and processing stops when it consumes it.
    if(handleKey(k))
      return;

    if(KeyCodes.mapKey(k) == KeyCodes.KEY_FIRE) {
      // -1 means no row is selected.
      if(menu.getSelectedIndex() != -1) {
        FileEntry fe = (FileEntry)transports.
            elementAt(menu.getSelectedIndex());
        String t = (String)fe.data;

        TextPair tp = (TextPair)transportStates.get(t);

        if(tp != null) {
          String u = tp.first;
          String p = tp.second;
          // Generic texts, replaced below for each known type.
          String msg = StringLocalizer.translate("Please enter the username/password. " +
                                   "Leave username empty to unregister.");
          String title = StringLocalizer.translate("Transport");
          String uname = StringLocalizer.translate("Username");
          String pwd = StringLocalizer.translate("Password");

          if(t.equals("icq")) {
            msg = StringLocalizer.translate("Please enter your ICQ# (UIN) and password. " +
                              "Leave UIN/ICQ# empty to unregister.");
            title = StringLocalizer.translate("ICQ");
            uname = StringLocalizer.translate("UIN/ICQ#");
            pwd = StringLocalizer.translate("Password");
          } else if(t.equals("aim")) {
            msg = StringLocalizer.translate("Please enter your AIM ScreenName " +
                              "and password. " +
                              "Leave ScreenName empty to unregister.");
            title = StringLocalizer.translate("AIM");
            uname = StringLocalizer.translate("ScreenName");
            pwd = StringLocalizer.translate("Password");
          } else if(t.equals("msn")) {
            msg = StringLocalizer.translate("Please enter your MSN Passport e-mail " +
                              "address and password. Leave E-Mail address " +
                              "empty to unregister.");
            title = StringLocalizer.translate("MSN");
            uname = StringLocalizer.translate("E-Mail Address");
            pwd = StringLocalizer.translate("Password");
          } else if(t.equals("gtalk")) {
            msg = StringLocalizer.translate("Please enter your e-mail address and " +
                              "password used with GMail and GTalk. Leave " +
                              "address empty to unregister.");
            title = StringLocalizer.translate("GoogleTalk");
            uname = StringLocalizer.translate("Address");
            pwd = StringLocalizer.translate("Password");
          } else if(t.equals("yahoo")) {
            msg = StringLocalizer.translate("Please enter your Yahoo! ID and " +
                              "password. Leave Yahoo! ID empty to unregister.");
            title = StringLocalizer.translate("Yahoo!");
            uname = StringLocalizer.translate("Yahoo! ID");
            pwd = StringLocalizer.translate("Password");
          } else if(t.equals("xmpp")) {
            msg = StringLocalizer.translate("Please enter your Jabber ID and " +
                              "password as it's used on the XMPP server " +
                              "pointed to by the transport. Leave JID empty " +
                              "to unregister.");
            title = StringLocalizer.translate("Jabber");
            uname = StringLocalizer.translate("JID");
            pwd = StringLocalizer.translate("Password");
          }

          // action and transport.type travel with the form so onStatus can recognise and route
          // this submit; a null username or password is shown as empty.
          Form2 form = new Form2();
          form.put("action", "transport.set");
          form.put("transport.type", t);
          form.put("transport.username", u == null?"":u);
          form.setLabel("transport.username", uname);
          form.setTitle("transport.username", title);
          form.setPassword("transport.password", p == null?"":p);
          form.setLabel("transport.password", pwd);
          form.setTitle("transport.password", title);
          form.setDescription("transport.password", msg);
          SettingsScreen ss = new SettingsScreen();
          // Makes the settings screen call back onStatus or onFormCancelled here.
          ss.setListener((StatusListener) this);
          ss.buildItems(form, null);
          MenuScreen.showScreen(ss);
        }
      }
    }

    // The left soft key, labelled Close, goes back to the roster screen.
    if(KeyCodes.mapKey(k) == KeyCodes.KEY_SOFT_LEFT) {
      MenuScreen.showScreen(Instango.rosterScreen);
      return;
    }

    super.dispatchKeyPressed(k);
  }

  public final void onDisconnected() {
  }

  public final void onCommand(String cmd) {
    if(cmd.equals("avatar.capture")) {
    } else if(cmd.equals("avatar.file")) {
    }
  }

  public final void onStatus(Form2 form) {
    // Any action other than transport.set only refreshes and re-shows this screen.
    String action = form.getString("action", "");

    if(action.equals("transport.set")) {
      String user = form.getString("transport.username", "");
      String password = form.getString("transport.password", "");
      String type = form.getString("transport.type", "");
      String server = "jabber.messenger.example";

      // Prefixes the type to the base host, so gtalk gives gtalk.jabber.messenger.example; an
      // unknown type keeps the base host.
      if(type.equals("gtalk"))
        server = "gtalk." + server;
      else if(type.equals("icq"))
        server = "icq." + server;
      else if(type.equals("aim"))
        server = "aim." + server;
      else if(type.equals("msn"))
        server = "msn." + server;
      else if(type.equals("yahoo"))
        server = "yahoo." + server;
      else if(type.equals("xmpp"))
        server = "xmpp." + server;

      // An empty user name unregisters the transport.
      if(user.length() > 0)
        connection.register(server, user, password);
      else
        connection.unregister(server);

      // Stores the new pair so updateTransportTypes below shows the right font and icon; an empty
      // user turns the row back to normal.
      TextPair tp = (TextPair)transportStates.get(type);

      if(tp != null) {
        tp.first = user;
        tp.second = password;
      }
    }

    updateTransportTypes();
    MenuScreen.showScreen(this);
  }

  public final void onAction() {
  }

  /**
   * Cancel returns without touching the stored state.
   */
  public final void onFormCancelled() {
    MenuScreen.showScreen(this);
  }

  /**
   * Replies arrive through onRegistrationInfo, so each host name must keep the type as its first
   * label for that lookup.
   */
  public final void queryTransports() {
    connection.requestRegistration("icq.jabber.messenger.example");
    connection.requestRegistration("aim.jabber.messenger.example");
    connection.requestRegistration("msn.jabber.messenger.example");
    connection.requestRegistration("gtalk.jabber.messenger.example");
    connection.requestRegistration("yahoo.jabber.messenger.example");
  }

  public final void onRegistrationInfo(String jid,
                                     String u, String p) {
    // The type is the text before the first dot, so aim.jabber.messenger.example gives aim;
    // replies for unknown prefixes are ignored. Icons update on the next onShown or onStatus, not
    // here.
    String t = jid.substring(0, jid.indexOf("."));
    TextPair tp = (TextPair)transportStates.get(t);

    if(tp != null) {
      tp.first = u;
      tp.second = p;
    }
  }

  public final void onCountersChanged() {
  }

  public final void onError(String text) {
  }

  public final void updateContact(String id, String transport,
                                     Vector list, int type) {
  }

  public final void updatePresence(String id, int status, int msgType,
                                   String msg) {
  }

  public final void removeContact(String text) {
  }

  public final void onMessage(String id, String transport,
                                  String protocol) {
  }

  /**
   * Registration is queried only once the roster has loaded.
   */
  public final void onRosterLoaded() {
    queryTransports();
  }

  public final void onConnected() {
  }

  public final void onSubscriptionRequest(String error) {
  }

  public final void onAvatarLoaded(String id, byte content[],
                                   String filename) {
  }
}
