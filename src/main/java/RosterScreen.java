/*
 * Shows the contact roster and routes the chat-protocol callbacks, keys and menu commands that
 * change it. Contacts live in the contacts vector, and each change ends in rebuildList.
 * rebuildList turns the contacts into listEntries, a flat run of group header rows and contact
 * rows that this class serves to rosterList as its ListModel. Chat screens are kept in
 * chatWindows, keyed by full JID, and are mirrored as tabs in tabBar and in every chat screen. A
 * roster load runs in order: onConnected hides every known contact, updateContact shows each one
 * the server confirms, and onRosterLoaded drops the rest. A callback-call mode, driven by the
 * calling flag and Instango.screenManager, takes over keys, soft keys and the overlay until it is
 * left.
 */
import com.zalvira.gui.util.StringLocalizer;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.RecordControl;
import javax.microedition.midlet.MIDlet;

/**
 * Acts as the roster list's model and action handler, and as the listener for the connection, for
 * forms and for media players. Most callbacks end with rebuildList followed by a repaint of the
 * current screen.
 */
public final class RosterScreen
  extends BaseScreen
  implements ChatCallbacks, StatusListener, ActionHandler, ListModel, PlayerListener
{
  /**
   * Contact objects, one per bare JID as added by this class. sortContacts reorders them in place
   * on every rebuild, and findContact searches them one by one.
   */
  private Vector contacts = new Vector();
  
  /**
   * Maps a full JID string, with its resource, to its ChatWindow. So one contact can have several
   * windows, one per resource.
   */
  private Hashtable chatWindows = new Hashtable();

  private ListView rosterList = new ListView();
  /**
   * Holds headline messages. While it is visible it covers the roster and receives every key.
   */
  private PagedTextView messageView = new PagedTextView();
  /**
   * Starts with zero size. onShown gives it real bounds, or zero height when tabs are turned off.
   */
  private TabBar2 tabBar = new TabBar2(0, 0, 0, 0);
  /**
   * Row objects in on-screen order. A row whose contact is null is a group header. rosterList's
   * selected index is used directly as an index here. rebuildList and paint both lock this vector,
   * so a frame never draws a list that is half built.
   */
  private Vector listEntries = new Vector();
  /**
   * Names of collapsed groups, with no duplicates. saveState and loadState store and restore them.
   */
  private Vector collapsedGroups = new Vector();
  
  private MenuList contactMenu = new MenuList();
  private MenuList contactMenuExtended = new MenuList();
  private MenuList disconnectedMenu = new MenuList();
  private MenuList connectedMenu = new MenuList();
  /**
   * Milliseconds since the epoch at the last onConnected, and 0 after a disconnect. refreshStatus
   * uses it to show uptime.
   */
  private long connectTime = 0L;
  
  /**
   * When this is 2 and the connection is up, the status soft key shows uptime. With any other
   * value it shows traffic in kilobytes.
   */
  protected int displayMode = 1;
  
  protected PairList infoPanel = new PairList();
  
  /**
   * Text typed directly on the roster. While it is non-empty, the list is flat and filtered, the
   * soft keys read Call and Clear, and a filter bar is drawn.
   */
  private String filterText = "";
  
  /**
   * Together with avatarIndex, drives the chained vCard requests that onMessageAction starts and
   * onAvatarLoaded continues.
   */
  private boolean loadingAvatars = false;
  private int avatarIndex = 0;
  /**
   * The call fields are set by startCallback or by calling a typed number. callRate stays null
   * until onCallbackRate delivers a rate.
   */
  private boolean calling = false;
  private String callerNumber;
  private String callTarget;
  private String callRate;
  
  public RosterScreen()
  {
    super("");
    
    setScrollable(false);
    
    // Translated labels are set once, at construction time.
    this.contactMenu.addElement(new MenuItem("contact.chatwindow", StringLocalizer.translate("Chat...")));
    this.contactMenu.addElement(new MenuItem("contact.edit", StringLocalizer.translate("Edit Contact...")));
    this.contactMenu.addElement(new MenuItem("contact.delete", StringLocalizer.translate("Delete Contact")));
    
    this.contactMenuExtended.addElement(new MenuItem("contact.chatwindow", StringLocalizer.translate("Chat...")));
    this.contactMenuExtended.addElement(new MenuItem("contact.edit", StringLocalizer.translate("Edit Contact...")));
    this.contactMenuExtended.addElement(new MenuItem("contact.delete", StringLocalizer.translate("Delete Contact")));
    this.contactMenuExtended.addElement(MenuScreen.separator);
    this.contactMenuExtended.addElement(new MenuItem("contact.acksubscribe", StringLocalizer.translate("Ack Subscription Request")));
    this.contactMenuExtended.addElement(new MenuItem("contact.denysubscribe", StringLocalizer.translate("Deny Subscription Request")));
    
    // This settings submenu and the Tools submenu are single instances shared by the connected and
    // disconnected top-level menus.
    MenuList mainMenu = new MenuList();
    mainMenu.addElement(new MenuItem("settings.jabber", StringLocalizer.translate("Account...")));
    mainMenu.addElement(new MenuItem("settings.notifications", StringLocalizer.translate("Notifications...")));
    mainMenu.addElement(new MenuItem("settings.contactlist", StringLocalizer.translate("Contact List...")));
    mainMenu.addElement(new MenuItem("settings.chat", StringLocalizer.translate("Chat...")));
    mainMenu.addElement(new MenuItem("settings.display", StringLocalizer.translate("Display...")));
    mainMenu.addElement(new MenuItem("settings.status", StringLocalizer.translate("Status...")));
    mainMenu.addElement(new MenuItem("settings.ptt", StringLocalizer.translate("Push-to-Talk...")));
    mainMenu.addElement(new MenuItem("settings.avatar", StringLocalizer.translate("Avatar...")));
    
    MenuList miscMenu = new MenuList();
    miscMenu.addElement(new MenuItem("tools.loadavatars", StringLocalizer.translate("Update Contacts Avatars")));
    miscMenu.addElement(new MenuItem("history.clear", StringLocalizer.translate("Clear All Chat History")));
    miscMenu.addElement(new MenuItem("deviceinfo", StringLocalizer.translate("Device Info...")));
    miscMenu.addElement(MenuScreen.separator);
    // The unlock entry is added only for non-pro licenses.
    if (!Instango.isProLicense())
    {
      miscMenu.addElement(new MenuItem("unlockpro", StringLocalizer.translate("Unlock Pro Version...")));
    }
    miscMenu.addElement(new MenuItem("about", StringLocalizer.translate("About instango...")));
    
    MenuList debugMenu = new MenuList();
    debugMenu.addElement(new MenuItem("debug.minimize", StringLocalizer.translate("Minimize")));
    debugMenu.addElement(new MenuItem("debug.camera", StringLocalizer.translate("Camera")));
    
    MenuList statusMenu = new MenuList();
    statusMenu.addElement(new MenuItem("status.available", StringLocalizer.translate("Available")));
    statusMenu.addElement(new MenuItem("status.away", StringLocalizer.translate("Away")));
    statusMenu.addElement(new MenuItem("status.xa", StringLocalizer.translate("Extended Away (XA)")));
    statusMenu.addElement(new MenuItem("status.dnd", StringLocalizer.translate("Do Not Disturb (DND)")));
    statusMenu.addElement(new MenuItem("status.chat", StringLocalizer.translate("Chat")));
    statusMenu.addElement(MenuScreen.separator);
    statusMenu.addElement(new MenuItem("status.custom", StringLocalizer.translate("Custom...")));
    
    // Becomes the Menu soft key while the connection is up. updateSoftKeys swaps it with
    // disconnectedMenu.
    this.connectedMenu.addElement(new MenuItem("contact.add", StringLocalizer.translate("Add Contact...")));
    this.connectedMenu.addElement(new MenuItem(statusMenu, StringLocalizer.translate("Status")));
    this.connectedMenu.addElement(new MenuItem(mainMenu, StringLocalizer.translate("Settings")));
    this.connectedMenu.addElement(new MenuItem(miscMenu, StringLocalizer.translate("Tools")));
    this.connectedMenu.addElement(new MenuItem("settings.protocols", StringLocalizer.translate("Networks...")));
    this.connectedMenu.addElement(MenuScreen.separator);
    this.connectedMenu.addElement(new MenuItem("disconnect", StringLocalizer.translate("Disconnect")));
    this.connectedMenu.addElement(new MenuItem("minimize", StringLocalizer.translate("Minimize")));
    this.connectedMenu.addElement(new MenuItem("exit", StringLocalizer.translate("Exit")));

    this.disconnectedMenu.addElement(new MenuItem("connect", StringLocalizer.translate("Connect")));
    this.disconnectedMenu.addElement(new MenuItem(mainMenu, StringLocalizer.translate("Settings")));
    this.disconnectedMenu.addElement(new MenuItem(miscMenu, StringLocalizer.translate("Tools")));
    this.disconnectedMenu.addElement(new MenuItem("settings.protocols", StringLocalizer.translate("Networks...")));
    // Starts disabled. updateSoftKeys enables it again whenever it finds the connection up.
    this.disconnectedMenu.setItemDisabled("settings.protocols", true);
    this.disconnectedMenu.addElement(MenuScreen.separator);
    // The Minimize entry is added only when Platform.isNotRimJbedOrIntent returns true.
    if (Platform.isNotRimJbedOrIntent()) {
      this.disconnectedMenu.addElement(new MenuItem("minimize", StringLocalizer.translate("Minimize")));
    }
    this.disconnectedMenu.addElement(new MenuItem("exit", StringLocalizer.translate("Exit")));
    
    // Roster row count, heights and painting all come back to this object through the ListModel
    // methods.
    this.rosterList.setModel(this);
    this.rosterList.setActionHandler(this);
    this.rosterList.setWrapAround(false);
    
    // chatWindows is still empty here, so the tab bar starts with no tabs.
    this.tabBar.setTabs(getChatWindowList(), -1);
    
    // Components are added in the order list, tab bar, message view, and the message view starts
    // hidden.
    addComponent(this.rosterList);
    addComponent(this.tabBar);
    addComponent(this.messageView);
    this.messageView.hide();
    
    this.rosterList.removeBorder(false);
    updateSoftKeys();
    // The shared timer runs a BlinkTask for this screen every 10000 ms, with the first run after
    // the same delay.
    DrawUtils.getTimer().scheduleAtFixedRate(new BlinkTask(this), 10000L, 10000L);
  }
  
  /**
   * Reads the record written by saveState: an int version, an int count, then that many UTF group
   * names. Only version 1 is understood. Any other version leaves the current collapsed groups as
   * they are.
   */
  public final void loadState(DataInputStream ds)
  {
    try
    {
      int ver = ds.readInt();
      if (ver == 1)
      {
        // The stored list replaces the current one instead of being added to it.
        this.collapsedGroups.setSize(0);
        int size = ds.readInt();
        for (int i = 0; i < size; i++) {
          this.collapsedGroups.addElement(ds.readUTF());
        }
      }
    }
    catch (Throwable localThrowable) {
      // I/O failures pass to the caller unchecked, through the generic rethrow helper.
      throw rethrow(localThrowable);
    }
  }
  
  public final void saveState(DataOutputStream ds)
  {
    try
    {
      // The version number written here must match the one that loadState checks.
      ds.writeInt(1);
      ds.writeInt(this.collapsedGroups.size());
      for (int i = 0; i < this.collapsedGroups.size(); i++) {
        ds.writeUTF(this.collapsedGroups.elementAt(i).toString());
      }
    }
    catch (Throwable localThrowable) {
      throw rethrow(localThrowable);
    }
  }
  
  /**
   * Adds each contact's unread count to the number of headline messages waiting in messageView.
   * For example, contacts with 2 and 1 unread plus one headline give 4.
   */
  public final int getUnreadTotal()
  {
    int total = 0;
    for (int i = 0; i < this.contacts.size(); i++) {
      total += ((Contact)this.contacts.elementAt(i)).getUnreadCount();
    }
    total += this.messageView.getMessageCount();
    
    return total;
  }
  
  /**
   * Builds a new vector on each call, in the Hashtable's key order, which has no fixed relation to
   * when windows were opened. As a side effect, each window's name is set to its full-JID key.
   */
  public final Vector getChatWindowList()
  {
    Vector list = new Vector();
    Enumeration e = this.chatWindows.keys();
    while (e.hasMoreElements())
    {
      String key = (String)e.nextElement();
      ChatWindow window = (ChatWindow)this.chatWindows.get(key);
      window.name = key;
      list.addElement(window);
    }
    return list;
  }
  
  private ChatWindow findChatWindow(String jid)
  {
    return (ChatWindow)this.chatWindows.get(jid);
  }
  
  /**
   * Windows are looked up by full JID. The new window's contact is found by the bare JID, made by
   * stripping the resource. The chat screen is titled with that contact's display name.
   */
  private ChatWindow getOrCreateChatWindow(String jid)
  {
    ChatWindow window = findChatWindow(jid);
    if (window == null)
    {
      window = new ChatWindow(this, findContact(ChatIds.stripResource(jid)));
      window.screen = new ChatScreen2(jid, window.contact.getDisplayName());
      this.chatWindows.put(jid, window);
    }
    return window;
  }
  
  /**
   * Indexes into getChatWindowList, so tab indexes follow the same enumeration order. Indexes out
   * of range are ignored.
   */
  public final void openTabAt(int tabIndex)
  {
    Vector chatWindowList = getChatWindowList();
    if ((tabIndex >= 0) && (tabIndex < chatWindowList.size()))
    {
      ChatWindow chat = (ChatWindow)chatWindowList.elementAt(tabIndex);
      activateChat(chat, 0);
    }
  }
  
  /**
   * Opening a chat resets that contact's unread count to zero before the screen is shown. The tabs
   * are then refreshed so that every tab list shows the change.
   */
  private void activateChat(ChatWindow window, int direction)
  {
    window.contact.setUnreadCount(0);
    MenuScreen.showScreenAt(window.screen, direction);
    
    refreshChatWindows();
  }
  
  protected final void openChat(String jid, int direction)
  {
    ChatWindow window = getOrCreateChatWindow(jid);
    activateChat(window, direction);
  }
  
  /**
   * Switches back to the roster before removing the window, then redraws the tab lists without it.
   */
  protected final void closeChat(String jid)
  {
    MenuScreen.showScreen(this);
    this.chatWindows.remove(jid);
    refreshChatWindows();
  }
  
  /**
   * Lays out components before the list is rebuilt. With tabs on and a normal font height of 16,
   * the tab bar is 20 pixels tall and the list starts at y 21 with 21 pixels less height. The
   * message view always covers the whole content area.
   */
  protected final void onShown()
  {
    if (Instango.getBooleanSetting("display.tabs", true))
    {
      this.tabBar.setBounds(0, 0, getScreenWidth(), Fonts.normal.getHeight() + 4);
      this.rosterList.setBounds(0, Fonts.normal.getHeight() + 5, getScreenWidth(), getContentHeight() - (Fonts.normal.getHeight() + 5));
    }
    else
    {
      this.tabBar.setBounds(0, 0, getScreenWidth(), 0);
      this.rosterList.setBounds(0, 0, getScreenWidth(), getContentHeight());
    }
    this.messageView.setBounds(0, 0, getScreenWidth(), getContentHeight());
    
    // Status and rows are recomputed on each show, because settings may have changed while another
    // screen was in front.
    refreshStatus();
    rebuildList();
    if (Instango.isProLicense())
    {
      this.connectedMenu.removeItem("unlockpro");
      this.disconnectedMenu.removeItem("unlockpro");
    }
    // The base class's onShown runs only after bounds and rows are ready.
    super.onShown();
  }
  
  /**
   * Decides which keys reach onKeyPressed. While the message view or call mode is active, every
   * key goes there. Otherwise keys 8 and -8 never go there; they clear the whole filter instead.
   * The mapped key 2 also clears the filter, but only when the filter is non-empty and
   * Platform.getSoftKey3Code returns 0. For example, with filter "ann", pressing 8 empties it and
   * rebuilds the list.
   */
  public final void dispatchKeyPressed(int keyCode)
  {
    if (this.messageView.isVisible()) {
      onKeyPressed(keyCode);
    } else if (this.calling) {
      onKeyPressed(keyCode);
    } else if ((keyCode != -8) && (keyCode != 8) && 
      ((this.filterText.length() <= 0) || (Platform.getSoftKey3Code() != 0) || 
      (KeyCodes.mapKey(keyCode) != 2)))
    {
      onKeyPressed(keyCode);
    }
    else if (this.filterText.length() > 0)
    {
      this.filterText = "";
      rebuildList();
      updateSoftKeys();
      MenuScreen.repaintCurrent();
    }
  }
  
  /**
   * Handles a key in one of three modes, checked in priority order: headline view, call mode, then
   * the normal roster.
   */
  public final void onKeyPressed(int keyCode)
  {
    if (this.messageView.isVisible())
    {
      // Mapped key 1 closes the headline view and discards its messages. Any other key is passed
      // to the view.
      if (KeyCodes.mapKey(keyCode) == 1)
      {
        this.messageView.clearMessages();
        this.messageView.hide();
      }
      else
      {
        this.messageView.handleKey(keyCode);
      }
    }
    else if (this.calling)
    {
      // A non-zero screenManager state means a call is under way. Only mapped key 2 acts: it
      // leaves call mode and resets the manager.
      if (Instango.screenManager.getState() != 0)
      {
        setLeftLabel("");
        setRightLabel("Hide");
        if (KeyCodes.mapKey(keyCode) == 2)
        {
          this.calling = false;
          Instango.screenManager.reset();
          updateSoftKeys();
          MenuScreen.repaintCurrent();
        }
      }
      else
      {
        // State 0 means the rate query step. Mapped key 1 starts the callback with the stored
        // caller and target. Mapped key 2 leaves call mode without contacting the manager.
        if (KeyCodes.mapKey(keyCode) == 1)
        {
          Instango.screenManager.triggerCallback(this.callerNumber, this.callTarget);
        }
        if (KeyCodes.mapKey(keyCode) == 2)
        {
          this.calling = false;
          updateSoftKeys();
          MenuScreen.repaintCurrent();
        }
      }
    }
    else
    {
      // The base class gets first chance at the key. When it consumes the key, the method returns
      // before the soft keys are updated at its end.
      if (super.handleKey(keyCode)) {
        return;
      }
      if (KeyCodes.mapKey(keyCode) == 7)
      {
        // Mapped key 7 opens a popup for a contact row, or toggles a group header row.
        int index = this.rosterList.getSelectedIndex();
        if (index != -1)
        {
          ContactRow contactRow = (ContactRow)this.listEntries.elementAt(this.rosterList.getSelectedIndex());
          Contact contact = contactRow.contact;
          if (contact != null)
          {
            MenuList chatToSubmenu = null;
            // A resource submenu is built only when the contact has more than one resource. Each
            // command is "contact.chatwindow." plus the resource, and onMenuItemSelected parses it
            // back.
            if (contact.getResources().size() > 1)
            {
              chatToSubmenu = new MenuList();
              Enumeration resources = contact.getResources().keys();
              while (resources.hasMoreElements())
              {
                String resource = (String)resources.nextElement();
                System.out.println(new StringBuffer("Adding chat menu item for resource ").append(resource).toString());
                
                // An empty resource is labelled "[blank]", but its command is just
                // "contact.chatwindow.". The startsWith branch in onMenuItemSelected then joins
                // the bare JID with an empty resource.
                chatToSubmenu.addElement(new MenuItem(new StringBuffer("contact.chatwindow.").append(resource).toString(), resource.equals("") ? "[blank]" : resource));
              }
            }
            MenuList authSubmenu = new MenuList();
            authSubmenu.addElement(new MenuItem("contact.auth.rerequest", StringLocalizer.translate("Rerequest authorization")));
            
            // Entries are added in this order: Call if the contact can be called, chat entries if
            // it can chat, then edit, authorization, delete and avatar update.
            MenuList popup = new MenuList();
            if (contact.canCall()) {
              popup.addElement(new MenuItem("contact.callback", StringLocalizer.translate("Call")));
            }
            if (contact.canChat())
            {
              popup.addElement(new MenuItem("contact.chatwindow", StringLocalizer.translate("Open Chat")));
              if (chatToSubmenu != null) {
                popup.addElement(new MenuItem(chatToSubmenu, StringLocalizer.translate("Open Chat to")));
              }
            }
            popup.addElement(MenuScreen.separator);
            popup.addElement(new MenuItem("contact.edit", StringLocalizer.translate("Edit Contact...")));
            popup.addElement(new MenuItem(authSubmenu, StringLocalizer.translate("Authorization")));
            popup.addElement(new MenuItem("contact.delete", StringLocalizer.translate("Delete Contact")));
            popup.addElement(MenuScreen.separator);
            popup.addElement(new MenuItem("contact.loadavatar", StringLocalizer.translate("Update Avatar")));
            // contacts with a pending subscription get the subscription menu instead
            if ((contact.subscription == 7) || 
              (contact.subscription == 1) || 
              (contact.subscription == 3) || 
              (contact.pendingSubscription))
            {
              // The first popup is thrown away. The subscription popup has no Call, Authorization
              // or avatar entries.
              popup = new MenuList();
              popup.addElement(new MenuItem("contact.chatwindow", StringLocalizer.translate("Open Chat")));
              if (chatToSubmenu != null) {
                popup.addElement(new MenuItem(chatToSubmenu, StringLocalizer.translate("Open Chat to")));
              }
              popup.addElement(new MenuItem("contact.edit", StringLocalizer.translate("Edit Contact...")));
              popup.addElement(new MenuItem("contact.delete", StringLocalizer.translate("Delete Contact")));
              
              popup.addElement(MenuScreen.separator);
              popup.addElement(new MenuItem("contact.acksubscribe", StringLocalizer.translate("Ack Subscription Request")));
              popup.addElement(new MenuItem("contact.denysubscribe", StringLocalizer.translate("Deny Subscription Request")));
            }
            // The popup is centred across the display. Its vertical anchor is the middle of the
            // selected row, converted from list coordinates to screen coordinates.
            showPopup(popup, MenuScreen.getDisplayWidth() / 2, toScreenY(this.rosterList.toLocal(this.rosterList.getItemTop(index) + this.rosterList.getItemHeight(index) / 2)), 17);
          }
          else
          {
            toggleGroup(contactRow.group);
          }
        }
        
      }
      else if (KeyCodes.mapKey(keyCode) == 2)
      {
        // Mapped key 2 acts on the first of these that applies: clear the filter, stop the avatar
        // download, or act on the selected row.
        if (this.filterText.length() > 0)
        {
          this.filterText = "";
          rebuildList();
          updateSoftKeys();
          MenuScreen.repaintCurrent();
        }
        else if (this.loadingAvatars)
        {
          this.loadingAvatars = false;
          hideProgress();
        }
        else if (this.rosterList.getSelectedIndex() != -1)
        {
          ContactRow contactRow = (ContactRow)this.listEntries.elementAt(this.rosterList.getSelectedIndex());
          Contact contact = contactRow.contact;
          if (contact != null)
          {
            // A transport toggles its own presence. It gets mode 0 when it has no resources and 5
            // otherwise, matching the Log On and Log Off labels that updateSoftKeys shows.
            if (contact.isTransport())
            {
              if (contact.hasNoResources()) {
                Instango.connection.setPresence(contact.jid, 0, null);
              } else {
                Instango.connection.setPresence(contact.jid, 5, null);
              }
            }
            else if (contact.canChat())
            {
              // Replies go to the full JID of the last incoming message when there is one.
              // Otherwise the bare JID is joined with the contact's top resource.
              if (contact.lastFrom != null) {
                openChat(contact.lastFrom, 0);
              } else {
                openChat(ChatIds.joinJid(contact.jid, contact.getTopResource()), 0);
              }
              refreshChatWindows();
            }
            else if (contact.canCall())
            {
              startCallback();
            }
          }
          else {
            toggleGroup(contactRow.group);
          }
        }
      }
      else if (KeyCodes.mapKey(keyCode) == 1)
      {
        // While a filter is typed, mapped key 1 treats the filter text as the number to call. The
        // caller number comes from account.mobilenumber, with "0" as the default. The rate arrives
        // later in onCallbackRate.
        if (this.filterText.length() > 0)
        {
          String callTarget = this.filterText;
          this.calling = true;
          this.callerNumber = Instango.getStringSetting("account.mobilenumber", "0");
          this.callTarget = callTarget;
          this.callRate = null;
          Instango.screenManager.queryRate(this.callerNumber, this.callTarget);
          
          updateSoftKeys();
          MenuScreen.repaintCurrent();
        }
      }
      else if (KeyCodes.mapKey(keyCode) == 5)
      {
        // Mapped key 5 opens the last window in getChatWindowList order with direction 2. Mapped
        // key 6 opens the first window with direction 1.
        Vector windows = getChatWindowList();
        if (windows.size() > 0)
        {
          ChatWindow window = (ChatWindow)windows.elementAt(windows.size() - 1);
          activateChat(window, 2);
        }
      }
      else if (KeyCodes.mapKey(keyCode) == 6)
      {
        Vector windows = getChatWindowList();
        if (windows.size() > 0)
        {
          ChatWindow window = (ChatWindow)windows.elementAt(0);
          activateChat(window, 1);
        }
      }
      else if ((KeyCodes.mapKey(keyCode) == 3) || (KeyCodes.mapKey(keyCode) == 4))
      {
        super.dispatchKeyPressed(keyCode);
      }
      else if ((keyCode == -8) || (keyCode == 8))
      {
        // Removes one character and rebuilds. For example, "abc" becomes "ab". Nothing happens
        // when the filter is already empty.
        if (this.filterText.length() > 0)
        {
          this.filterText = this.filterText.substring(0, this.filterText.length() - 1);
          rebuildList();
          MenuScreen.repaintCurrent();
        }
      }
      else if (keyCode >= 32)
      {
        // Any key code of 32 or more is appended as a character. For example, typing 'j' after
        // "an" gives "anj". The first match is then selected so that an action key hits it.
        this.filterText = new StringBuffer(String.valueOf(this.filterText)).append((char)keyCode).toString();
        rebuildList();
        if (this.listEntries.size() > 0) {
          this.rosterList.setSelectedIndex(0);
        }
        updateSoftKeys();
        MenuScreen.repaintCurrent();
      }
      else {
        super.dispatchKeyPressed(keyCode);
      }
    }
    // Soft keys are recomputed after every key that is handled without an early return.
    updateSoftKeys();
  }
  
  protected final void handlePointerPressed(int x, int y)
  {
    super.handlePointerPressed(x, y);
  }
  
  protected final void handlePointerReleased(int x, int y)
  {
    super.handlePointerReleased(x, y);
  }
  
  /**
   * Compares the command against each known string in turn, and the first branch that matches
   * wins. A command that matches no branch reaches the final block, where only minimize and camera
   * do anything.
   */
  public final void onMenuItemSelected(String cmd)
  {
    if (cmd.equals("connect"))
    {
      // Connecting needs a non-empty username and a non-empty password. Otherwise a configjabber
      // message is shown, and its OK answer is handled in onMessageAction.
      String username = Instango.getSettings().getString("jabber.username", "");
      String password = Instango.getSettings().getString("jabber.password", "");
      if ((username.equals("")) || (password.equals("")))
      {
        showMessage("configjabber", StringLocalizer.translate("Configure Account"), 
          StringLocalizer.translate("You have not yet set your instango username and password. Please open the menu and go to Settings > Account to configure your instango account."), StringLocalizer.translate("OK"), StringLocalizer.translate(""));
      }
      else
      {
        // The progress bar is sized to 25 steps. updateContact adds one step per roster item while
        // the bar is visible, and onRosterLoaded hides it.
        Instango.connect();
        showProgress(false);
        setProgressMax(25);
      }
    }
    else if (cmd.equals("disconnect"))
    {
      Instango.disconnect();
    }
    else if (cmd.equals("history.clear"))
    {
      Instango.getContacts().clearHistory();
    }
    else if (cmd.equals("settings.jabber"))
    {
      // Settings sections are opened by passing their translated titles to showList. Without a pro
      // license the server section is left out, and the jabber.connection choice is forced to
      // value 1.
      Vector list = new Vector();
      list.addElement(StringLocalizer.translate("Account Settings"));
      list.addElement(StringLocalizer.translate("Connection Type"));
      if (Instango.isProLicense())
      {
        list.addElement(StringLocalizer.translate("Jabber Server Settings (optional)"));
      }
      else
      {
        ChoiceField choice = (ChoiceField)Instango.getSettings().getValue("jabber.connection");
        if (choice != null) {
          choice.setSelectedValue(new Integer(1));
        }
      }
      Instango.showList(list);
      
    }
    else if (cmd.equals("settings.connection"))
    {
      Vector list = new Vector();
      list.addElement(StringLocalizer.translate("Connection Type"));
      if (Instango.isProLicense())
      {
        list.addElement(StringLocalizer.translate("Jabber Server Settings (optional)"));
      }
      else
      {
        ChoiceField choice = (ChoiceField)Instango.getSettings().getValue("jabber.connection");
        if (choice != null) {
          choice.setSelectedValue(new Integer(1));
        }
      }
      Instango.showList(list);
    }
    else if (cmd.equals("settings.notifications"))
    {
      Vector list = new Vector();
      list.addElement(StringLocalizer.translate("Notification Settings"));
      list.addElement(StringLocalizer.translate("Advanced Notification Settings"));
      Instango.showList(list);
    }
    else if (cmd.equals("settings.display"))
    {
      Vector list = new Vector();
      list.addElement(StringLocalizer.translate("Display Settings"));
      Instango.showList(list);
    }
    else if (cmd.equals("settings.chat"))
    {
      Vector list = new Vector();
      list.addElement(StringLocalizer.translate("Chat"));
      
      list.addElement(StringLocalizer.translate("Buttons"));
      
      Instango.showList(list);
    }
    else if (cmd.equals("settings.contactlist"))
    {
      Vector list = new Vector();
      list.addElement(StringLocalizer.translate("Contact List"));
      Instango.showList(list);
    }
    else if (cmd.equals("settings.status"))
    {
      Vector list = new Vector();
      list.addElement(StringLocalizer.translate("Status Settings"));
      Instango.showList(list);
    }
    else if (cmd.equals("settings.ptt"))
    {
      Vector list = new Vector();
      list.addElement(StringLocalizer.translate("Push-to-Talk"));
      Instango.showList(list);
    }
    else if ((cmd.equals("settings.avatar")) && (Instango.alertScreen != null))
    {
      MenuScreen.showScreen(Instango.alertScreen);
    }
    else if ((cmd.equals("settings.protocols")) && (Instango.messageFormatter != null))
    {
      MenuScreen.showScreen(Instango.messageFormatter);
    }
    else if (cmd.equals("about"))
    {
      MenuScreen.showScreen(Instango.chatScreen);
    }
    else if (cmd.equals("deviceinfo"))
    {
      StringBuffer buf = new StringBuffer();
      Vector names = new Vector();
      names.addElement("supports.video.capture");
      names.addElement("supports.audio.capture");
      names.addElement("supports.recording");
      names.addElement("audio.encodings");
      names.addElement("video.encodings");
      names.addElement("video.snapshot.encodings");
      
      names.addElement("microedition.platform");
      // A property is listed only when the system reports a non-null value for it.
      for (int i = 0; i < names.size(); i++)
      {
        String name = (String)names.elementAt(i);
        if (System.getProperty(name) != null)
        {
          buf.append("* ");
          buf.append(name);
          buf.append(" ");
          buf.append(System.getProperty(name));
          buf.append("\n");
        }
      }
      // With a null argument, the media Manager returns every supported content type and protocol.
      // Each item is followed by ", ", including the last one.
      String[] cts = Manager.getSupportedContentTypes(null);
      String[] protocols = Manager.getSupportedProtocols(null);
      
      buf.append("* Content Types: ");
      for (int i = 0; i < cts.length; i++)
      {
        buf.append(cts[i]);
        buf.append(", ");
      }
      buf.append("\n");
      
      buf.append("* Protocols: ");
      for (int i = 0; i < protocols.length; i++)
      {
        buf.append(protocols[i]);
        buf.append(", ");
      }
      buf.append("\n");
      
      MenuScreen.showAlert("Device Info", buf.toString());
    }
    else if (cmd.equals("contactlist.togglefullscreen"))
    {
      setChromeHidden(!isChromeHidden());
    }
    else if (cmd.equals("exit"))
    {
      Instango.shutdown();
    }
    else if (cmd.equals("contact.add"))
    {
      // The action key tells onStatus which form came back. Each type's value is a domain suffix
      // that onStatus appends to the username. The empty suffix for Other keeps the username as
      // the full JID.
      Form2 form = new Form2();
      form.put("action", "rosteritem.add");
      ChoiceField domainField = new ChoiceField();
      domainField.items.addElement(new ChoiceItem(StringLocalizer.translate("Instango"), "@jabber.chatapp.example"));
      domainField.items.addElement(new ChoiceItem(StringLocalizer.translate("SMS"), "@sms.jabber.chatapp.example"));
      domainField.items.addElement(new ChoiceItem(StringLocalizer.translate("Phone"), "@callback.jabber.chatapp.example"));
      domainField.items.addElement(new ChoiceItem(StringLocalizer.translate("E-Mail"), "@mail.jabber.chatapp.example"));
      domainField.items.addElement(new ChoiceItem(StringLocalizer.translate("RSS"), "@rss.jabber.chatapp.example"));
      domainField.items.addElement(new ChoiceItem(StringLocalizer.translate("Google Talk"), "@googlemail.com"));
      domainField.items.addElement(new ChoiceItem(StringLocalizer.translate("ICQ"), "@icq.jabber.chatapp.example"));
      domainField.items.addElement(new ChoiceItem(StringLocalizer.translate("AIM"), "@aim.jabber.chatapp.example"));
      domainField.items.addElement(new ChoiceItem(StringLocalizer.translate("MSN"), "@msn.jabber.chatapp.example"));
      domainField.items.addElement(new ChoiceItem(StringLocalizer.translate("Yahoo"), "@yahoo.jabber.chatapp.example"));
      domainField.items.addElement(new ChoiceItem(StringLocalizer.translate("Other (Jabber/XMPP)"), ""));
      PreferenceItem setting = new PreferenceItem("rosteritem.domainprefix", domainField, 3);
      
      setting.setLabel(StringLocalizer.translate("Type"));
      setting.setTooltip(StringLocalizer.translate("Username"));
      form.add(setting);
      
      form.put("rosteritem.jid", "");
      form.setLabel("rosteritem.jid", StringLocalizer.translate("Username (depends on type)"));
      form.setTitle("rosteritem.jid", StringLocalizer.translate("Username"));
      
      form.put("rosteritem.name", "");
      form.setLabel("rosteritem.name", StringLocalizer.translate("Name"));
      form.setTitle("rosteritem.name", StringLocalizer.translate("Name (optional)"));
      
      // getGroups(false) leaves out the Unread and Offline pseudo groups and the empty group name.
      // The "-None-" entry, with value "", stands for no group.
      Vector groups = getGroups(false);
      ChoiceField groupField = new ChoiceField();
      groupField.items.addElement(new ChoiceItem(StringLocalizer.translate("-None-"), ""));
      for (int i = 0; i < groups.size(); i++)
      {
        String group = (String)groups.elementAt(i);
        groupField.items.addElement(new ChoiceItem(group, group));
      }
      groupField.setSelectedIndex(0);
      setting = new PreferenceItem("rosteritem.group", groupField, 3);
      
      setting.setLabel(StringLocalizer.translate("Group"));
      setting.setTooltip(StringLocalizer.translate("Group"));
      form.add(setting);
      
      form.put("rosteritem.newgroup", "");
      form.setLabel("rosteritem.newgroup", StringLocalizer.translate("Create Group"));
      form.setTitle("rosteritem.newgroup", StringLocalizer.translate("Group"));
      
      // Because this screen is the form's listener, the form comes back through onStatus on save
      // or onFormCancelled on cancel.
      SettingsScreen settings = new SettingsScreen();
      settings.setListener(this);
      settings.buildItems(form, null);
      MenuScreen.showScreen(settings);
    }
    else if (cmd.equals("status.available"))
    {
      // Each preset sends a fixed status code with a translated message. The same codes are the
      // presence values of the custom form and the cases in refreshStatus.
      Instango.connection.setStatus(0, StringLocalizer.translate("I am available."));
    }
    else if (cmd.equals("status.away"))
    {
      Instango.connection.setStatus(2, StringLocalizer.translate("I will be right back."));
    }
    else if (cmd.equals("status.dnd"))
    {
      Instango.connection.setStatus(3, StringLocalizer.translate("Please do not disturb!"));
    }
    else if (cmd.equals("status.xa"))
    {
      Instango.connection.setStatus(4, StringLocalizer.translate("I am currently away."));
    }
    else if (cmd.equals("status.chat"))
    {
      Instango.connection.setStatus(1, StringLocalizer.translate("I am free for chat."));
    }
    else if (cmd.equals("status.custom"))
    {
      Form2 form = new Form2();
      form.put("action", "status.set");
      
      // Choice values are Integer status codes. onStatus reads them back with status.presence,
      // falling back to 0.
      ChoiceField presenceField = new ChoiceField();
      
      presenceField.items.addElement(new ChoiceItem(StringLocalizer.translate("Available"), new Integer(0)));
      presenceField.items.addElement(new ChoiceItem(StringLocalizer.translate("Away"), new Integer(2)));
      presenceField.items.addElement(new ChoiceItem(StringLocalizer.translate("Extended Away (XA)"), new Integer(4)));
      presenceField.items.addElement(new ChoiceItem(StringLocalizer.translate("Do Not Disturb (DND)"), new Integer(3)));
      presenceField.items.addElement(new ChoiceItem(StringLocalizer.translate("Chat"), new Integer(1)));
      PreferenceItem setting = new PreferenceItem("status.presence", presenceField, 3);
      
      setting.setLabel(StringLocalizer.translate("Status"));
      setting.setTooltip(StringLocalizer.translate("Set Status"));
      form.add(setting);
      
      form.put("status.message", "");
      form.setLabel("status.message", StringLocalizer.translate("Status Message"));
      form.setTitle("status.message", StringLocalizer.translate("Set Status"));
      
      SettingsScreen settings = new SettingsScreen();
      settings.setListener(this);
      settings.buildItems(form, null);
      MenuScreen.showScreen(settings);
    }
    else if (cmd.equals("contact.chatwindow"))
    {
      // Uses the row selected when the menu was opened. The target is chosen the same way as for
      // mapped key 2: the last sender, or else the top resource.
      ContactRow contactRow = (ContactRow)this.listEntries.elementAt(this.rosterList.getSelectedIndex());
      Contact contact = contactRow.contact;
      if (contact != null)
      {
        if (contact.lastFrom != null) {
          openChat(contact.lastFrom, 0);
        } else {
          openChat(ChatIds.joinJid(contact.jid, contact.getTopResource()), 0);
        }
        refreshChatWindows();
      }
    }
    else if (cmd.startsWith("contact.chatwindow."))
    {
      ContactRow contactRow = (ContactRow)this.listEntries.elementAt(this.rosterList.getSelectedIndex());
      Contact contact = contactRow.contact;
      if (contact != null)
      {
        // The resource is everything after the prefix. For example, "contact.chatwindow.mobile"
        // opens a chat with the bare JID joined to "mobile".
        String resource = cmd.substring("contact.chatwindow.".length());
        openChat(ChatIds.joinJid(contact.jid, resource), 0);
        refreshChatWindows();
      }
    }
    else if (cmd.equals("contact.callback"))
    {
      startCallback();
    }
    else if (cmd.equals("contact.edit"))
    {
      ContactRow contactRow = (ContactRow)this.listEntries.elementAt(this.rosterList.getSelectedIndex());
      Contact contact = contactRow.contact;
      if (contact != null)
      {
        Form2 form = new Form2();
        form.put("action", "rosteritem.update");
        form.put("rosteritem.jid", contact.jid);
        
        form.put("rosteritem.name", contact.nickname);
        form.setLabel("rosteritem.name", StringLocalizer.translate("Name"));
        form.setTitle("rosteritem.name", StringLocalizer.translate("Name"));
        form.setDescription("rosteritem.name", contact.jid);
        
        Vector groups = getGroups(false);
        ChoiceField groupField = new ChoiceField();
        groupField.items.addElement(new ChoiceItem(StringLocalizer.translate("-None-"), ""));
        for (int i = 0; i < groups.size(); i++)
        {
          String group = (String)groups.elementAt(i);
          groupField.items.addElement(new ChoiceItem(group, group));
        }
        // The index is shifted by one because "-None-" sits at position 0. For example, with
        // groups [Friends, Work] and a contact in Work, indexOf gives 1 and entry 2 is selected. A
        // group that is not in the list selects None.
        int selectedIndex = groups.indexOf(contact.group);
        groupField.setSelectedIndex(selectedIndex == -1 ? 0 : selectedIndex + 1);
        PreferenceItem setting = new PreferenceItem("rosteritem.group", groupField, 3);
        
        setting.setLabel(StringLocalizer.translate("Group"));
        setting.setTooltip(StringLocalizer.translate("Group"));
        form.add(setting);
        
        form.put("rosteritem.newgroup", "");
        form.setLabel("rosteritem.newgroup", StringLocalizer.translate("Create Group"));
        form.setTitle("rosteritem.newgroup", StringLocalizer.translate("Group"));
        
        SettingsScreen settings = new SettingsScreen();
        settings.setListener(this);
        settings.buildItems(form, null);
        MenuScreen.showScreen(settings);
      }
    }
    else if (cmd.equals("contact.delete"))
    {
      ContactRow contactRow = (ContactRow)this.listEntries.elementAt(this.rosterList.getSelectedIndex());
      Contact contact = contactRow.contact;
      if (contact != null) {
        // Removal is sent to the server as a roster item with "remove". This branch does not
        // change the local list.
        Instango.connection.sendRosterItem(contact.jid, null, null, "remove");
      }
    }
    else if (cmd.equals("contact.loadavatar"))
    {
      ContactRow contactRow = (ContactRow)this.listEntries.elementAt(this.rosterList.getSelectedIndex());
      Contact contact = contactRow.contact;
      if (contact != null) {
        Instango.connection.requestVCard(contact.jid);
      }
    }
    else if (cmd.equals("contact.acksubscribe"))
    {
      ContactRow contactRow = (ContactRow)this.listEntries.elementAt(this.rosterList.getSelectedIndex());
      Contact contact = contactRow.contact;
      if (contact != null)
      {
        // The pending flag is cleared locally and the list rebuilt, so the contact no longer gets
        // the subscription popup.
        Instango.connection.sendSubscriptionReply(contact.jid, true);
        contact.pendingSubscription = false;
        rebuildList();
      }
    }
    else if (cmd.equals("contact.denysubscribe"))
    {
      ContactRow contactRow = (ContactRow)this.listEntries.elementAt(this.rosterList.getSelectedIndex());
      Contact contact = contactRow.contact;
      if (contact != null)
      {
        Instango.connection.sendSubscriptionReply(contact.jid, false);
        contact.pendingSubscription = false;
        rebuildList();
      }
    }
    else if (cmd.equals("contact.auth.rerequest"))
    {
      ContactRow contactRow = (ContactRow)this.listEntries.elementAt(this.rosterList.getSelectedIndex());
      Contact contact = contactRow.contact;
      if (contact != null)
      {
        // Asks the contact again for authorization. The local subscription fields are left
        // unchanged.
        Instango.connection.requestSubscription(contact.jid);
        rebuildList();
      }
    }
    else if (cmd.equals("debug.audiocapture"))
    {
      try
      {
        // Records 15 seconds of AMR audio into memory while the calling thread sleeps. It then
        // posts the bytes over HTTP and plays audio streamed back from a second URL. Any failure
        // only prints its message.
        Player p = Manager.createPlayer("capture://audio?encoding=amr");
        p.realize();
        RecordControl recorder = (RecordControl)((Controllable)p).getControl("RecordControl");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        recorder.setRecordStream(out);
        recorder.startRecord();
        p.start();
        Thread.sleep(15000L);
        p.stop();
        recorder.stopRecord();
        recorder.commit();
        System.out.println(new StringBuffer("Captured ").append(out.size()).append(" bytes").toString());
        
        byte[] data = out.toByteArray();
        
        // Mode 3 is Connector.READ_WRITE.
        HttpConnection con = (HttpConnection)Connector.open("http://www.chatapp.example/ptt_put.php", 3);
        con.setRequestMethod("POST");
        
        DataOutputStream dos = con.openDataOutputStream();
        for (int i = 0; i < data.length; i++) {
          dos.writeByte(data[i]);
        }
        dos.flush();
        if (con != null) {
          con.close();
        }
        if (dos != null) {
          dos.close();
        }
        p = Manager.createPlayer("http://www.chatapp.example/ptt_get.php");
        p.realize();
        p.prefetch();
        p.start();
      }
      catch (Exception ex)
      {
        System.out.println(ex.getMessage());
      }
    }
    else if (cmd.equals("tools.loadavatars"))
    {
      // Only asks for confirmation here. The download starts in onMessageAction when the answer is
      // OK.
      showMessage("loadavatars", StringLocalizer.translate("Avatar Images"), 
        StringLocalizer.translate("Downloading avatar images will consume lots of traffic. On average every avatar needs about 5KB of data. Do you want to continue?"), StringLocalizer.translate("OK"), StringLocalizer.translate("Cancel"));

    }
    else if (cmd.equals("unlockpro"))
    {
      // The key is not checked here. onStatus passes it to an UnlockTask thread.
      Form2 form = new Form2();
      form.put("action", "unlockpro");
      
      form.put("license.id", "");
      form.setLabel("license.id", StringLocalizer.translate("License Key"));
      form.setTitle("license.id", StringLocalizer.translate("Unlock Pro Version"));
      form.setDescription("license.id", 
        StringLocalizer.translate("Please enter the license key you received when purchasing instango Pro. After clicking 'Save' the license will be activated online. Go to www.instango.com to purchase a license."));
      
      SettingsScreen settings = new SettingsScreen();
      settings.setListener(this);
      settings.buildItems(form, null);
      MenuScreen.showScreen(settings);
    }
    else if (!cmd.equals("debug.bluetooth"))
    {
      if (cmd.equals("minimize")) {
        ((MIDlet)Instango.instance).notifyPaused();
      }
      else if (cmd.equals("debug.camera"))
      {
        Instango.cameraCapture.startCapture((Callback)null);
      }
    }
  }
  
  /**
   * Enters call mode for the selected contact, using its username as the call target. Like the
   * typed-number path, it clears any old rate and starts a new rate query.
   */
  private void startCallback()
  {
    ContactRow contactRow = (ContactRow)this.listEntries.elementAt(this.rosterList.getSelectedIndex());
    Contact contact = contactRow.contact;
    if (contact != null)
    {
      this.calling = true;
      this.callerNumber = Instango.getStringSetting("account.mobilenumber", "0");
      
      this.callTarget = contact.getUsername();
      this.callRate = null;
      Instango.screenManager.queryRate(this.callerNumber, this.callTarget);
      
      updateSoftKeys();
      MenuScreen.repaintCurrent();
    }
  }
  
  /**
   * Cancelling the progress bar, for example while connecting, drops the connection.
   */
  public final void onProgressCancel()
  {
    Instango.disconnect();
    hideProgress();
  }
  
  /**
   * Each message id is checked separately, without else. A versionexpired message shuts down on
   * any answer, while configjabber and loadavatars act only on a translated OK.
   */
  public final void onMessageAction(String id, String result)
  {
    if (id.equals("versionexpired")) {
      Instango.shutdown();
    }
    if ((id.equals("configjabber")) && (result.equals(StringLocalizer.translate("OK"))))
    {
      Vector list = new Vector();
      list.addElement(StringLocalizer.translate("Account Settings"));
      Instango.showList(list);
    }
    if (id.equals("jabbererror")) {
      Instango.setDisrupted(false);
    }
    if ((id.equals("loadavatars")) && 
      (result.equals(StringLocalizer.translate("OK"))))
    {
      // Starts the avatar chain with a vCard request for the user's own JID. Each answer in
      // onAvatarLoaded then requests the next contact. With 3 contacts: the own answer requests
      // contact 0, and answers for contacts 0 and 1 request 1 and 2. The answer for contact 2
      // finds avatarIndex equal to 3 and stops after three progress steps.
      this.loadingAvatars = true;
      this.avatarIndex = 0;
      showProgress(false);
      setProgressMax(this.contacts.size());
      Instango.connection.requestVCard(Instango.getJabberId());
    }
  }
  
  /**
   * Sets the empty-list text to loading, records the connection time and clears the disrupted
   * flag. A pending jabbererror message is hidden because it no longer applies.
   */
  public final void onConnected()
  {
    this.rosterList.setEmptyText(StringLocalizer.translate("loading..."));
    this.connectTime = new Date().getTime();
    Instango.setDisrupted(false);
    if ((getMessageText() != null) && (getMessageText().equals("jabbererror"))) {
      hideMessage();
    }
    // contacts not confirmed by the new roster are dropped in onRosterLoaded
    for (int i = 0; i < this.contacts.size(); i++)
    {
      Contact contact = (Contact)this.contacts.elementAt(i);
      contact.visible = false;
    }
    refreshStatus();
    updateSoftKeys();
    MenuScreen.repaintCurrent();
  }
  
  /**
   * Called when roster loading ends. Contacts that no updateContact call has marked visible since
   * onConnected are removed here.
   */
  public final void onRosterLoaded()
  {
    hideProgress();
    this.rosterList.setEmptyText(StringLocalizer.translate("no contacts"));
    for (int i = 0; i < this.contacts.size(); i++)
    {
      Contact contact = (Contact)this.contacts.elementAt(i);
      if (!contact.visible) {
        this.contacts.removeElementAt(i);
        // The index steps back, so the element that shifted into the removed slot is examined
        // next. For example, if the contacts at 1 and 2 are both hidden, both are removed.
        i--;
      }
    }
    rebuildList();
  }
  
  /**
   * Drops every contact and chat window, so the next connection starts from an empty roster and
   * the tab bars become empty.
   */
  public final void onDisconnected()
  {
    this.rosterList.setEmptyText(StringLocalizer.translate(""));
    hideProgress();
    this.connectTime = 0L;
    refreshStatus();
    this.contacts.setSize(0);
    this.chatWindows.clear();
    rebuildList();
    updateSoftKeys();
    MenuScreen.repaintCurrent();
    refreshChatWindows();
  }
  
  /**
   * Called for each roster item. An unknown JID creates a contact; a transport is placed in the
   * translated Transports group. A known JID is updated in place and marked visible again, so
   * onRosterLoaded keeps it.
   */
  public final void updateContact(String jid, String nickname, Vector g, int subscription)
  {
    Contact contact = findContact(jid);
    if (contact == null)
    {
      contact = new Contact(this, jid, nickname, g);
      contact.subscription = subscription;
      if (contact.isTransport()) {
        contact.group = StringLocalizer.translate("Transports");
      }
      this.contacts.addElement(contact);
    }
    else
    {
      contact.update(nickname, g);
      contact.subscription = subscription;
      contact.visible = true;
    }
    // The progress bar counts roster items only while it is showing, which is during a connect.
    if (isProgressVisible()) {
      incrementProgress();
    }
    rebuildList();
    MenuScreen.repaintCurrent();
  }
  
  /**
   * Applies a presence change to the contact's resource list. The chat window is looked up by the
   * full JID, so only a window opened for that exact resource gets a state-change line. When
   * stripResource returns null, only the status soft key is refreshed.
   */
  public final void updatePresence(String jid, int mode, int priority, String description)
  {
    String bareJid = ChatIds.stripResource(jid);
    if (bareJid == null)
    {
      refreshStatus();
      return;
    }
    
    Contact contact = findContact(bareJid);
    if (contact != null)
    {
      contact.setResource(ChatIds.resourceOf(jid), mode, priority, description);
      
      ChatWindow window = findChatWindow(jid);
      if ((window != null) && (window.screen != null))
      {
        String modeString = "unknown";
        switch (mode)
        {
        case 1: 
          modeString = "free for chat"; break;
        case 2: 
          modeString = "away"; break;
        case 0: 
          modeString = "available"; break;
        case 3: 
          modeString = "do not disturb"; break;
        case 4: 
          modeString = "extended away"; break;
        case 5: 
          modeString = "unavailable"; break;
        }
        // State-change lines can be turned off by a setting. They are never added for the RSS,
        // mail and SMS gateway domains.
        if ((Instango.getBooleanSetting("chatwindow.showstatechanges", true)) && 
          (bareJid.indexOf("@rss.jabber.chatapp.example") == -1) && 
          (bareJid.indexOf("@mail.jabber.chatapp.example") == -1) && 
          (bareJid.indexOf("@sms.jabber.chatapp.example") == -1)) {
          window.screen.addMessage("", 
            new StringBuffer(String.valueOf(contact.getDisplayName())).append(" changed to ").append(modeString).toString());
        }
      }
      // The online alert plays for every presence update in mode 0, including repeats from a
      // resource that is already online.
      if (mode == 0) {
        Instango.playOnlineAlert();
      }
      rebuildList();
      MenuScreen.repaintCurrent();
    }
  }
  
  /**
   * Loops until findContact finds nothing more, so every entry with this JID is removed, not just
   * the first.
   */
  public final void removeContact(String jid)
  {
    Contact contact = findContact(jid);
    while (contact != null)
    {
      this.contacts.removeElement(contact);
      contact = findContact(jid);
    }
    rebuildList();
    MenuScreen.repaintCurrent();
  }
  
  public final void onMessage(String from, String type, String message)
  {
    System.out.println(
      new StringBuffer("Message type ")
      .append(type).append(" from ")
      .append(from).append(" ")
      .append(message).toString());
    // Messages from the callback gateway are dropped here.
    if ((from != null) && (from.equals("callback.jabber.chatapp.example")))
    {
      return;
    }
    // Headlines go to the message view, not to a chat. With notify.firstunreadonly at its default
    // of true, only the first waiting headline plays a sound. For example, the third one is
    // silent.
    if (type.equals("headline"))
    {
      this.messageView.addMessage(message);
      this.messageView.show();
      updateSoftKeys();
      MenuScreen.repaintCurrent();
      if ((this.messageView.getMessageCount() == 1) || (!Instango.getBooleanSetting("notify.firstunreadonly", true))) {
        Instango.playMessageAlert();
      }
      return;
    }
    String bareJid = ChatIds.stripResource(from);
    Contact contact = findContact(bareJid);
    // PTT messages never play the message alert. ptt.autostart may queue them for playback
    // instead. Text containing "#status" is shown without a sender name.
    boolean voiceMessage = ContactsPanel.isPttMessage(message);
    boolean statusMessage = message.indexOf("#status") != -1;
    if (contact == null)
    {
      // With donotacceptunknown set, messages from unknown JIDs are ignored, except those from the
      // mail and RSS gateways.
      if ((Instango.getBooleanSetting("contactlist.donotacceptunknown", false)) && 
        (bareJid.indexOf("@mail.jabber.chatapp.example") == -1) && 
        (bareJid.indexOf("@rss.jabber.chatapp.example") == -1))
      {
        System.out.println(new StringBuffer("Ingoring messsage for JID ").append(bareJid).toString());
        return;
      }
      Vector groups = new Vector();
      groups.addElement(StringLocalizer.translate("Not in list"));
      // Unknown senders get a placeholder contact in the translated "Not in list" group. Mail and
      // RSS senders are also added to the server roster.
      contact = new Contact(this, bareJid, "", groups);
      contact.notInList = true;
      this.contacts.addElement(contact);
      if ((bareJid.indexOf("@mail.jabber.chatapp.example") != -1) || (bareJid.indexOf("@rss.jabber.chatapp.example") != -1)) {
        Instango.connection.addRosterItem(bareJid, "", (Vector)null);
      }
    }
    if (contact != null)
    {
      // The window is keyed by the full sender JID, so each resource gets its own window.
      ChatWindow window = getOrCreateChatWindow(from);
      if (statusMessage) {
        window.screen.addMessage("", message);
      } else {
        window.screen.addMessage(contact.getDisplayName(), message);
      }
      // When the chat screen reports that it is showing its reply view, the message is treated as
      // seen: no unread count is added.
      if ((window.screen != null) && (window.screen.isShowingReply()))
      {
        if ((!Instango.getBooleanSetting("notify.muteinactivechat", false)) && 
          (!voiceMessage)) {
          Instango.playMessageAlert();
        }
        if ((voiceMessage) && 
          (Instango.getBooleanSetting("ptt.autostart", true)) && (!Instango.getBooleanSetting("ptt.autostartinactivechatonly", false))) {
          Instango.roster.enqueue(message);
        }
      }
      else
      {
        // lastMessage keeps the first unread message. lastFrom always keeps the latest sender, so
        // that opening the chat replies to that resource.
        if (contact.getUnreadCount() == 0) {
          contact.lastMessage = message;
        }
        contact.lastFrom = from;
        if (((contact.getUnreadCount() == 0) || (!Instango.getBooleanSetting("notify.firstunreadonly", true))) && 
          (!voiceMessage)) {
          Instango.playMessageAlert();
        }
        // On the first unread message, if the current display is hidden, the app may be brought to
        // the front. The roster is then shown.
        if ((contact.getUnreadCount() == 0) && (Instango.display.getCurrent() != null) && (!Instango.display.getCurrent().isShown()))
        {
          if ((Instango.getBooleanSetting("notify.bringtofrontnewmsg", true)) && ((Instango.display.getCurrent() == null) || (!Instango.display.getCurrent().isShown()))) {
            Instango.display.setCurrent(MenuScreen.displayManager);
          }
          MenuScreen.showScreen(this);
        }
        contact.setUnreadCount(contact.getUnreadCount() + 1);
        rebuildList();
        if ((voiceMessage) && 
          (Instango.getBooleanSetting("ptt.autostart", true))) {
          Instango.roster.enqueue(message);
        }
      }
      MenuScreen.repaintCurrent();
    }
    refreshChatWindows();
  }
  
  public final void onRegistrationInfo(String from, String type, String contents) {}
  
  /**
   * Creates a placeholder contact for an unknown requester and marks it pending. The selection
   * popup then offers the ack and deny entries.
   */
  public final void onSubscriptionRequest(String jid)
  {
    System.out.println(new StringBuffer("Roster got subscription request from JID ").append(jid).toString());
    Contact contact = findContact(jid);
    if (contact == null)
    {
      Vector groups = new Vector();
      groups.addElement(StringLocalizer.translate("Not in list"));
      contact = new Contact(this, jid, "", groups);
      contact.notInList = true;
      this.contacts.addElement(contact);
    }
    if (contact != null)
    {
      contact.pendingSubscription = true;
      rebuildList();
      MenuScreen.repaintCurrent();
    }
  }
  
  /**
   * Data that decodes as an image is scaled to fit 64 by 64. It is stored with its hash in the
   * shared per-JID data of the contacts store.
   */
  public final void onAvatarLoaded(String jid, byte[] data, String hash)
  {
    if (data != null)
    {
      Image avatarImage = null;
      try
      {
        avatarImage = Image.createImage(data, 0, data.length);
      }
      catch (Exception ex) {
        // undecodable image data is ignored
      }
      if (avatarImage != null)
      {
        Instango.getContacts().getOrCreateDataForJID(jid).setAvatar(DrawUtils.scaleToFit(avatarImage, 64, 64, 1), hash);
      }
    }
    // while updating all avatars, each answer requests the next contact's avatar
    if (this.loadingAvatars)
    {
      // Each answer, even one without data or with image data that does not decode, moves the
      // chain on by one contact until the list is exhausted.
      if (this.avatarIndex < this.contacts.size())
      {
        Contact contact = (Contact)this.contacts.elementAt(this.avatarIndex);
        Instango.connection.requestVCard(contact.jid);
        this.avatarIndex += 1;
        incrementProgress();
      }
      else
      {
        this.loadingAvatars = false;
        hideProgress();
      }
    }
  }
  
  /**
   * Marks the connection disrupted and shows the error under id jabbererror. Either
   * onMessageAction or the next onConnected clears the flag again.
   */
  public final void onError(String message)
  {
    Instango.setDisrupted(true);
    refreshStatus();
    System.out.println(new StringBuffer("XMPP Error ").append(message).toString());
    showMessage("jabbererror", "Error", message, StringLocalizer.translate("OK"), "");
    
    MenuScreen.showScreen(this);
  }
  
  public final void onAction()
  {
    updateSoftKeys();
    MenuScreen.repaintCurrent();
  }
  
  public final void onCallbackRate(String rate)
  {
    System.out.println(new StringBuffer("Callback rate in eventHandler ").append(rate).toString());
    // A non-null rate switches the call overlay from "Querying rate..." to the rate and a prompt
    // to start the call.
    this.callRate = rate;
    updateSoftKeys();
    MenuScreen.repaintCurrent();
  }
  
  /**
   * A callback failure leaves call mode before the error message is shown.
   */
  public final void onCallbackError(String error)
  {
    this.calling = false;
    
    updateSoftKeys();
    MenuScreen.repaintCurrent();
    showMessage("callbackerror", "Error", error, StringLocalizer.translate("OK"), "");
  }
  
  public final void onFinished()
  {
    refreshStatus();
  }
  
  /**
   * Rebuilds listEntries from contacts. With groups turned on and no filter, it emits a header row
   * per group followed by that group's contacts, unless the group is collapsed. Otherwise it emits
   * a flat list of matching contacts. Contacts are sorted first, so rows within each group follow
   * the sort key.
   */
  protected final void rebuildList()
  {
    boolean showOffline = Instango.getBooleanSetting("contactlist.showoffline", true);
    boolean showTransports = Instango.getBooleanSetting("contactlist.showtransports", true);
    boolean offlineGroup = Instango.getBooleanSetting("contactlist.groupforoffline", true);
    synchronized (this.listEntries)
    {
      sortContacts();
      this.listEntries.setSize(0);
      if ((Instango.getBooleanSetting("contactlist.showgroups", true)) && (this.filterText.length() == 0))
      {
        Vector groups = getGroups(true);
        // Groups are sorted case-insensitively. Then Unread, if present, is moved to the front and
        // Offline to the end.
        sortGroups(groups);
        if (groups.removeElement(StringLocalizer.translate("Unread"))) {
          groups.insertElementAt(StringLocalizer.translate("Unread"), 0);
        }
        if (groups.removeElement(StringLocalizer.translate("Offline"))) {
          groups.addElement(StringLocalizer.translate("Offline"));
        }
        for (int i = 0; i < groups.size(); i++)
        {
          String group = (String)groups.elementAt(i);
          ContactRow groupRow = new ContactRow(this, group);
          // The header text is online count over total count. For example, 2 of 5 contacts online
          // gives "(2/5)".
          groupRow.statusText = new StringBuffer("(").append(Integer.toString(countOnlineContacts(group))).append("/").append(Integer.toString(countContacts(group))).append(")").toString();
          
          this.listEntries.addElement(groupRow);
          if (!isGroupCollapsed(group)) {
            for (int j = 0; j < this.contacts.size(); j++)
            {
              Contact contact = (Contact)this.contacts.elementAt(j);
              // A contact with unread messages is listed only under Unread. The branches below
              // require an unread count of zero.
              if ((group.equals("Unread")) && (contact.getUnreadCount() > 0))
              {
                ContactRow r = new ContactRow(this, contact);
                this.listEntries.addElement(r);
              }
              else if ((group.equals("Offline")) && (contact.hasNoResources()) && (offlineGroup) && (contact.getUnreadCount() <= 0))
              {
                ContactRow r = new ContactRow(this, contact);
                this.listEntries.addElement(r);
              }
              else if ((contact.group.equals(group)) && (contact.getUnreadCount() <= 0) && 
                ((!contact.hasNoResources()) || (!Instango.getBooleanSetting("contactlist.groupforoffline", true)))) {
                if ((!contact.isTransport()) || (showTransports))
                {
                  if ((showOffline) || (!contact.hasNoResources()) || (contact.isTransport()) || (contact.notInList))
                  {
                    ContactRow r = new ContactRow(this, contact);
                    this.listEntries.addElement(r);
                  }
                }
              }
            }
          }
        }
      }
      else
      {
        for (int i = 0; i < this.contacts.size(); i++)
        {
          Contact contact = (Contact)this.contacts.elementAt(i);
          if (contact.matchesFilter(this.filterText)) {
            if ((!contact.isTransport()) || (showTransports)) {
              // In filter mode, offline contacts with no unread messages are skipped when offline
              // contacts are hidden.
              if ((!showOffline) && (contact.hasNoResources()) && (contact.getUnreadCount() <= 0)) {}
              else
              {
                ContactRow r = new ContactRow(this, contact);
                this.listEntries.addElement(r);
              }
            }
          }
        }
      }
    }
    // leave room for the filter text bar at the bottom
    if (this.filterText.length() == 0) {
      // The bottom margin makes room for the filter bar drawn by paintOverlay, whose height is the
      // bold font height plus 4.
      this.rosterList.setBottomMargin(0);
    } else {
      this.rosterList.setBottomMargin(Fonts.bold.getHeight() + 4);
    }
  }
  
  /**
   * Bubble sort by getSortKey. Each pass moves the smallest remaining key down to position i.
   * Elements are swapped only when strictly greater, so equal keys keep their order.
   */
  private void sortContacts()
  {
    for (int i = 0; i < this.contacts.size() - 1; i++) {
      for (int j = this.contacts.size() - 1; j > i; j--) {
        if (((Contact)this.contacts.elementAt(j - 1)).getSortKey().compareTo(((Contact)this.contacts.elementAt(j)).getSortKey()) > 0)
        {
          Object swap = this.contacts.elementAt(j - 1);
          this.contacts.setElementAt(this.contacts.elementAt(j), j - 1);
          this.contacts.setElementAt(swap, j);
        }
      }
    }
  }
  
  /**
   * The same bubble sort, comparing lowercased names. For example, "alpha" comes before "Beta"
   * even though 'B' comes before 'a' in character order.
   */
  private void sortGroups(Vector groups)
  {
    for (int i = 0; i < groups.size() - 1; i++) {
      for (int j = groups.size() - 1; j > i; j--) {
        if (((String)groups.elementAt(j - 1)).toLowerCase().compareTo(((String)groups.elementAt(j)).toLowerCase()) > 0)
        {
          Object swap = groups.elementAt(j - 1);
          groups.setElementAt(groups.elementAt(j), j - 1);
          groups.setElementAt(swap, j);
        }
      }
    }
  }
  
  /**
   * Counts by isInGroup, not by the group field. So the Unread and Offline headers show whatever
   * isInGroup reports for those names.
   */
  private int countContacts(String group)
  {
    int count = 0;
    for (int i = 0; i < this.contacts.size(); i++) {
      if (((Contact)this.contacts.elementAt(i)).isInGroup(group)) {
        count++;
      }
    }
    return count;
  }
  
  private int countOnlineContacts(String group)
  {
    int count = 0;
    for (int i = 0; i < this.contacts.size(); i++)
    {
      Contact contact = (Contact)this.contacts.elementAt(i);
      if ((!contact.hasNoResources()) && (contact.isInGroup(group))) {
        count++;
      }
    }
    return count;
  }
  
  /**
   * Lists the group names that rebuildList would show, using the same visibility rules. A contact
   * with unread messages adds only Unread, and an offline contact adds only Offline when that
   * grouping is on. Pseudo groups and the empty name are added only when unreadAndOffline is true;
   * forms pass false to get real groups.
   */
  private Vector getGroups(boolean unreadAndOffline) {
    boolean showOffline = Instango.getBooleanSetting("contactlist.showoffline", true);
    boolean showTransports = Instango.getBooleanSetting("contactlist.showtransports", true);
    boolean offlineGroup = Instango.getBooleanSetting("contactlist.groupforoffline", true);
    
    Vector groups = new Vector();
    for (int i = 0; i < this.contacts.size(); i++)
    {
      Contact contact = (Contact)this.contacts.elementAt(i);
      if (contact.getUnreadCount() > 0)
      {
        if ((unreadAndOffline) && (groups.indexOf(StringLocalizer.translate("Unread")) == -1)) {
          groups.addElement(StringLocalizer.translate("Unread"));
        }
      }
      else if ((!contact.isTransport()) || (showTransports)) {
        if ((showOffline) || (!contact.hasNoResources()) || (contact.isTransport()) || (contact.notInList))
        {
          if ((contact.hasNoResources()) && (offlineGroup))
          {
            if ((unreadAndOffline) && (groups.indexOf(StringLocalizer.translate("Offline")) == -1)) {
              groups.addElement(StringLocalizer.translate("Offline"));
            }
          }
          else if (((contact.group.length() > 0) || (unreadAndOffline)) && (groups.indexOf(contact.group) == -1)) {
            groups.addElement(contact.group);
          }
        }
      }
    }
    return groups;
  }
  
  /**
   * Expanding a group first collapses every group when autocollapse is on, so only this group
   * stays open. After the rebuild, the selection moves to the first row, header or contact, that
   * carries the previously selected group's name. Collapsing simply adds the name.
   */
  private void toggleGroup(String group)
  {
    if (isGroupCollapsed(group))
    {
      String selectedGroup = null;
      if (this.rosterList.getSelectedIndex() != -1) {
        selectedGroup = ((ContactRow)this.listEntries.elementAt(this.rosterList.getSelectedIndex())).group;
      }
      if (Instango.getBooleanSetting("contactlist.autocollapsegroups", false))
      {
        Vector groups = getGroups(true);
        for (int i = 0; i < groups.size(); i++) {
          setGroupCollapsed(groups.elementAt(i).toString(), true);
        }
      }
      setGroupCollapsed(group, false);
      rebuildList();
      MenuScreen.repaintCurrent();
      // keep the previously selected group row selected
      for (int i = 0; i < this.listEntries.size(); i++)
      {
        String rowGroup = ((ContactRow)this.listEntries.elementAt(i)).group;
        if ((rowGroup != null) && (rowGroup.equals(selectedGroup))) {
          this.rosterList.setSelectedIndex(i);
        }
      }
      return;
    }
    setGroupCollapsed(group, true);
    rebuildList();
    MenuScreen.repaintCurrent();
  }
  
  /**
   * Adds a name only if it is missing and removes it only if present, so the vector never holds
   * duplicates.
   */
  private void setGroupCollapsed(String group, boolean collapsed)
  {
    int index = this.collapsedGroups.indexOf(group);
    if ((index == -1) && (collapsed))
    {
      this.collapsedGroups.addElement(group);
      return;
    }
    if ((index != -1) && (!collapsed)) {
      this.collapsedGroups.removeElementAt(index);
    }
  }
  
  protected final boolean isGroupCollapsed(String group)
  {
    if (this.collapsedGroups.indexOf(group) != -1) {
      return true;
    }
    return false;
  }
  
  /**
   * Sends the same window list to the roster tab bar and to every open chat screen, so all tab
   * bars list the same windows.
   */
  private void refreshChatWindows()
  {
    Vector windows = getChatWindowList();
    this.tabBar.setTabs(windows, -1);
    Enumeration e = this.chatWindows.elements();
    while (e.hasMoreElements())
    {
      ChatWindow window = (ChatWindow)e.nextElement();
      window.screen.setTabs(windows);
    }
  }
  
  public final int getItemCount()
  {
    return this.listEntries.size();
  }
  
  /**
   * A row's height depends on whether it is the selected row, so the selected row may be taller.
   */
  public final int getItemHeight(int index)
  {
    ContactRow contactRow = (ContactRow)this.listEntries.elementAt(index);
    return contactRow.getHeight(this.rosterList.getSelectedIndex() == index);
  }
  
  public final void paintItem(Graphics g, int index, int x, int y, int width, int height, boolean focused)
  {
    ContactRow contactRow = (ContactRow)this.listEntries.elementAt(index);
    // The row is always painted from x 0 across the full width given.
    contactRow.paint(g, 0, y, width, height, focused);
  }
  
  public final void paint(Graphics g)
  {
    // Holds the same lock as rebuildList, so painting waits for any rebuild in progress.
    synchronized (this.listEntries)
    {
      super.paint(g);
    }
  }
  
  /**
   * In call mode, draws a panel over the whole content area with four centred lines of text.
   * Otherwise, when a filter is typed and no headline is showing, draws the filter bar at the
   * bottom.
   */
  public final void paintOverlay(Graphics g)
  {
    super.paintOverlay(g);
    if (this.calling)
    {
      String title = null;
      String line1 = "";
      if (Instango.screenManager.getState() != 0)
      {
        title = StringLocalizer.translate("Idle");
        // States 2, 3, 4 and 1 have fixed titles. Any other non-zero state keeps the translated
        // "Idle".
        switch (Instango.screenManager.getState())
        {
        case 2: 
          title = "Calling...";
          break;
        case 3: 
          title = "Connected";
          break;
        case 4: 
          title = "Hung up";
          break;
        case 1: 
          title = "Pick up incoming call";
        }
      }
      else if (this.callRate != null)
      {
        title = this.callRate;
        line1 = "Start call now?";
      }
      else
      {
        title = "Querying rate...";
        line1 = "";
      }
      DrawUtils.drawNinePatch(g, MenuScreen.titleImage, MenuScreen.identity(0), toScreenY(0), getScreenWidth(), getContentHeight(), 8, 8, 
        8, 8);
      
      Image callIcon = Instango.callIcon;
      // The text block is one bold line, three normal lines and 7 pixels of padding above and
      // below. For example, bold 16 and normal 14 give 72 pixels, centred at top 124 on a
      // 320-pixel display.
      int patchHeight = Fonts.bold.getHeight() + Fonts.normal.getHeight() * 3;
      callIcon.getHeight();
      
      int patchPadding = 7;
      patchHeight += patchPadding + patchPadding;
      int patchTop = (MenuScreen.getDisplayHeight() - patchHeight) / 2;
      
      g.setColor(255, 255, 255);
      // Lines are placed upward from the bottom padding, in steps of one normal font height:
      // target, caller, title, then the prompt line.
      Fonts.bold.drawString(g, new StringBuffer("To ").append(this.callTarget).toString(), MenuScreen.getDisplayWidth() / 2, 
        patchTop + patchHeight - patchPadding - Fonts.normal.getHeight() * 3, 33);
      
      Fonts.normal.drawString(g, new StringBuffer("(From ").append(this.callerNumber).append(")").toString(), 
        MenuScreen.getDisplayWidth() / 2, patchTop + patchHeight - patchPadding - (Fonts.normal.getHeight() << 1), 
        33);
      
      Fonts.normal.drawString(g, title, MenuScreen.getDisplayWidth() / 2, 
        patchTop + patchHeight - patchPadding - Fonts.normal.getHeight(), 33);
      
      Fonts.normal.drawString(g, line1, MenuScreen.getDisplayWidth() / 2, patchTop + patchHeight - patchPadding, 
        33);
      
      return;
    }
    if ((this.filterText.length() > 0) && (!this.messageView.isVisible()))
    {
      int textHeight = Fonts.bold.getHeight() + 4;
      DrawUtils.drawNinePatch(g, MenuScreen.titleImage, MenuScreen.identity(0), toScreenY(getContentHeight() - textHeight), getScreenWidth(), 
        textHeight, 8, 8, 8, 8);
      
      // A 16-pixel icon is cut from the icon sheet and centred vertically in the bar at x 2. The
      // filter text starts at x 20, just to its right.
      g.drawRegion(Instango.iconsImage, 176, 0, 16, 16, 0, 
        2, toScreenY(getContentHeight()) - textHeight / 2, 6);
      
      g.setColor(255, 255, 255);
      Fonts.bold.drawString(g, this.filterText, 20, 
        toScreenY(getContentHeight()) - 2, 36);
    }
  }
  
  public final void playerUpdate(Player player, String event, Object eventData) {}
  
  public final void onCountersChanged()
  {
    updateSoftKeys();
  }
  
  /**
   * Handles a saved form by its action value. Every action, handled or not, ends by returning to
   * the roster.
   */
  public final void onStatus(Form2 form)
  {
    if (form.getString("action", "").equals("unlockpro"))
    {
      Account account = Instango.account;
      String key = form.getString("license.id", "");
      
      UnlockTask worker = new UnlockTask(account, key, this);
      worker.start();
    }
    else if (form.getString("action", "").equals("status.set"))
    {
      // An empty status message is replaced with the translated "no message".
      int presence = ((Integer)form.getValueOrDefault("status.presence", new Integer(0))).intValue();
      String status = form.getString("status.message", StringLocalizer.translate("no message"));
      System.out.println(new StringBuffer("Changing presence to ").append(presence).toString());
      Instango.connection.setStatus(presence, "".equals(status) ? StringLocalizer.translate("no message") : status);
    }
    else if (form.getString("action", "").equals("rosteritem.update"))
    {
      Vector groups = new Vector();
      // A new group name overrides the chosen group. With neither set, the group list is sent
      // empty.
      if (form.getString("rosteritem.newgroup", "").length() > 0) {
        groups.addElement(form.getString("rosteritem.newgroup", ""));
      } else {
        String aux;
        if ((aux = (String)form.getValueOrDefault("rosteritem.group", new String(""))).length() > 0) {
          groups.addElement(aux);
        }
      }
      String jid = form.getString("rosteritem.jid", "unknown");
      String nickname = form.getString("rosteritem.name", "");
      Instango.connection.sendRosterItem(jid, nickname, groups, null);
    }
    else if (form.getString("action", "").equals("rosteritem.add"))
    {
      Vector groups = new Vector();
      if (form.getString("rosteritem.newgroup", "").length() > 0)
      {
        groups.addElement(form.getString("rosteritem.newgroup", ""));
      }
      else
      {
        String aux;
        if ((aux = (String)form.getValueOrDefault("rosteritem.group", new String(""))).length() > 0) {
          groups.addElement(aux);
        }
      }
      String domain = (String)form.getValueOrDefault("rosteritem.domainprefix", "");
      
      String username = form.getString("rosteritem.jid", "unknown");
      
      String nickname = form.getString("rosteritem.name", "");
      // Mail contacts added without a nickname are named after their address.
      if ((domain.startsWith("@mail.")) && (nickname.equals(""))) {
        nickname = username;
      }
      // gateway users are addressed as user%host@gateway
      if (domain.length() > 0) {
        // Only for gateway types, every '@' in the username becomes '%', and the domain suffix is
        // then appended. For example, "ann@host" becomes "ann%host" plus the suffix. With Other,
        // the username is sent unchanged as the JID.
        username = LinkParser.replace(username, "@", "%");
      }
      Instango.connection.addRosterItem(new StringBuffer(String.valueOf(username)).append(domain).toString(), nickname, groups);
    }
    MenuScreen.showScreen(this);
  }
  
  public final void onFormCancelled()
  {
    MenuScreen.showScreen(this);
  }
  
  /**
   * Returns the first contact whose JID string is exactly equal. The comparison keeps case and
   * does not strip resources, so callers pass bare JIDs.
   */
  private Contact findContact(String jid)
  {
    for (int i = 0; i < this.contacts.size(); i++) {
      if (((Contact)this.contacts.elementAt(i)).jid.equals(jid)) {
        return (Contact)this.contacts.elementAt(i);
      }
    }
    return null;
  }
  
  /**
   * Soft keys follow the same order of modes as key handling: headline view, call mode, filter,
   * then the normal roster. In the roster, the right label depends on the selected row. A contact
   * shows Log On, Log Off, Chat or Call; a header shows Expand or Collapse.
   */
  private void updateSoftKeys()
  {
    if (this.messageView.isVisible())
    {
      setDefaultCommand((MenuList)null);
      setLeftLabel(StringLocalizer.translate("Close"));
    }
    else
    {
      if (this.calling)
      {
        if (Instango.screenManager.getState() != 0)
        {
          setLeftLabel("");
          setRightLabel(StringLocalizer.translate("Hide"));
          return;
        }
        setLeftLabel(StringLocalizer.translate("Call"));
        setRightLabel(StringLocalizer.translate("Cancel"));
        return;
      }
      if (this.filterText.length() > 0)
      {
        setDefaultCommand((MenuList)null);
        setLeftLabel(StringLocalizer.translate("Call"));
        setRightLabel(StringLocalizer.translate("Clear"));
        return;
      }
      setLeftLabel("Menu");
      if (Instango.connection.isConnected())
      {
        // Avatar and protocol entries are enabled only while connected.
        this.disconnectedMenu.setItemDisabled("settings.avatar", false);
        this.disconnectedMenu.setItemDisabled("settings.protocols", false);
        setDefaultCommand(this.connectedMenu);
      }
      else
      {
        this.disconnectedMenu.setItemDisabled("settings.avatar", true);
        this.disconnectedMenu.setItemDisabled("settings.protocols", true);
        setDefaultCommand(this.disconnectedMenu);
      }
      // The upper bound check guards against a selection left over from a longer list after a
      // rebuild.
      if ((this.rosterList.getSelectedIndex() != -1) && (this.rosterList.getSelectedIndex() < this.listEntries.size()))
      {
        ContactRow contactRow = (ContactRow)this.listEntries.elementAt(this.rosterList.getSelectedIndex());
        Contact contact = contactRow.contact;
        if (contact != null)
        {
          if (contact.isTransport())
          {
            if (contact.hasNoResources()) {
              setRightLabel(StringLocalizer.translate("Log On"));
            } else {
              setRightLabel(StringLocalizer.translate("Log Off"));
            }
          }
          else if (contact.canChat()) {
            setRightLabel(StringLocalizer.translate("Chat"));
          } else if (contact.canCall()) {
            setRightLabel(StringLocalizer.translate("Call"));
          } else {
            setRightLabel(StringLocalizer.translate(""));
          }
          return;
        }
        if (isGroupCollapsed(contactRow.group)) {
          setRightLabel(StringLocalizer.translate("Expand"));
        } else {
          setRightLabel(StringLocalizer.translate("Collapse"));
        }
        return;
      }
    }
    // Reached when the headline view is visible or when nothing is selected.
    setRightLabel("");
  }
  
  protected final void refreshStatus()
  {
    String presenceStatus = "";
    if ((this.displayMode == 2) && (Instango.connection.isConnected()))
    {
      // Uptime is shown in hours and minutes, with the minutes padded to two digits. For example,
      // 125 minutes gives "2:05h" and 130 gives "2:10h".
      int minutes = (int)(System.currentTimeMillis() / 1000L - this.connectTime / 1000L) / 60;
      String time = "";
      if (minutes % 60 < 10) {
        time = new StringBuffer(String.valueOf(Integer.toString(minutes / 60))).append(":0")
          .append(Integer.toString(minutes % 60)).append("h").toString();
      } else {
        time = new StringBuffer(String.valueOf(Integer.toString(minutes / 60))).append(":")
          .append(Integer.toString(minutes % 60)).append("h").toString();
      }
      presenceStatus = new StringBuffer(" ").append(time).toString();
    }
    else if (Instango.connection.isConnected())
    {
      // Traffic is the read and write byte counts added, in KB with one truncated decimal. For
      // example, 2560 bytes gives 2 and then (25600 / 1024) % 10 = 5, so "2.5KB".
      presenceStatus = new StringBuffer(" ")
      .append(Integer.toString((Instango.connection.getWriteCount() + Instango.connection.getReadCount()) / 1024)).append(".")
      .append(Integer.toString((Instango.connection.getWriteCount() + Instango.connection.getReadCount()) * 10 / 1024 % 10)).append("KB").toString();
    }
    // The disrupted state takes priority over the connection state for the status key. Any status
    // code outside 0 to 4 keeps the untranslated "Available".
    if (Instango.isDisrupted())
    {
      setSoftKey("status", StringLocalizer.translate("Disrupted"), Instango.disruptedIcon);
    }
    else if (Instango.connection.isConnected())
    {
      String presence = "Available";
      switch (Instango.connection.getStatus())
      {
      case 0: 
        presence = StringLocalizer.translate("Available");
        break;
      case 1: 
        presence = StringLocalizer.translate("Chat");
        break;
      case 2: 
        presence = StringLocalizer.translate("Away");
        break;
      case 3: 
        presence = StringLocalizer.translate("DND");
        break;
      case 4: 
        presence = StringLocalizer.translate("XA");
      }
      setSoftKey("status", new StringBuffer(String.valueOf(presence)).append(presenceStatus).toString(), Instango.onlineIcon);
    }
    else
    {
      setSoftKey("status", StringLocalizer.translate("Offline"), Instango.offlineIcon);
    }
    // The secure icon is set whenever the connection reports itself open.
    if (Instango.connection.isOpen()) {
      setSoftKey("secure", "", Instango.secureIcon);
    }
  }
  
  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // T is inferred as RuntimeException at each call site, so the compiler asks for no throws
    // clause. The cast is unchecked and erased, so the original throwable is thrown unchanged. The
    // declared return type lets callers write throw rethrow(...), which ends the branch for the
    // compiler.
    throw (T)thrown;
  }
}
