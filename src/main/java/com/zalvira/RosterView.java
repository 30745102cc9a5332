/*
 * Runs the main window: the contact list, a headline view and one tab per open chat. As the
 * transport's event handler it receives roster, presence, message, subscription, vCard, location
 * and activity events; most update the Roster and stamp lazyPresenceTime, while messages and
 * errors also update the screen at once. activeChats holds the open chats in tab order, tab n
 * showing element n-1, and updateTab decides which views are visible. Menus, settings forms, the
 * camera, file chooser, emoticon window, licence check and media helpers all report back through
 * the handler methods below.
 */
package com.zalvira;

import com.zalvira.gui.GraphicsEx;
import com.zalvira.gui.KeyMapper;
import com.zalvira.gui.ListView;
import com.zalvira.gui.Skin;
import com.zalvira.gui.TextField;
import com.zalvira.gui.Window;
import com.zalvira.gui.XhtmlView;
import com.zalvira.gui.multimedia.Camera;
import com.zalvira.gui.util.Setting;
import com.zalvira.gui.util.Settings;
import com.zalvira.gui.util.SettingsWindow;
import com.zalvira.gui.util.StringLocalizer;
import com.zalvira.gui.util.Utils;
import com.zalvira.gui.xhtml.BBCodeConverter;
import com.zalvira.gui.xhtml.HttpImageResourceHandler;
import com.zalvira.gui.xhtml.Stylesheet;
import com.zalvira.util.StringUtils;
import com.zalvira.util.crypto.digests.SHA1Digest;
import com.zalvira.util.encoders.Hex;
import com.zalvira.xmpp.JabberTransport;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The main window: tab 0 is the contact list, each further tab a chat. It follows the XMPP
 * session, keeps the roster and the chat histories, and runs the menus of the contact list and the
 * chats.
 */
public class RosterView extends InstangoWindow implements JabberTransport.EventHandler, ListView.DataSource, XhtmlView.EventHandler,
		SettingsWindow.EventHandler, SendPicture.EventHandler, FileTransfer.EventHandler, PushToTalk.EventHandler,
		EmoticonWindowEventHandler, FileSelectWindowEventHandler, Camera.EventHandler, LicenseManager.EventHandler
{
	/** Blink phase of the unread indicator: 0 off, else alternating 1 and 2. */
	public int statusIndicatorPhase = 0;
	/** When a roster or presence change was last taken in, 0 when the list is up to date. */
	public long lazyPresenceTime = 0;

	public Roster roster = new Roster();
	public Vector listItems = new Vector();
	/**
	 * Open chats in tab order, tab n for n >= 1 showing element n-1; both places that add a chat
	 * check indexOf first, so a contact has at most one tab.
	 */
	public Vector activeChats = new Vector();
	/**
	 * Names of collapsed groups, stored as both key and value; a group not present is expanded.
	 */
	public Hashtable collapsedGroups = new Hashtable();
	/**
	 * Digits typed on the contact list, matched by RosterItem.matchesFilter; the right softkey
	 * clears them.
	 */
	public String filter = "";
	public int currentTab = 0;

	public PresenceHistory presenceHistory = new PresenceHistory();
	public LocationHistory locationHistory = new LocationHistory();
	public ActivityHistory activityHistory = new ActivityHistory();

	public ActiveChatsTabView tabs;
	public ListView list = new ListView();
	public XhtmlView chatView = new XhtmlView();
	public TextField input = new TextField();
	public HeadlineView headlines = new HeadlineView();
	public Stylesheet chatStyles = Stylesheet.createFromDefaultStylesheet();
	public Camera camera = new Camera();

	/** The JID a chat's messages last came from, by the chat's bare JID. */
	public Hashtable chatResources = new Hashtable();

	public RosterView()
	{
		super("Instango");
		setScrollable(false);
		tabs = new ActiveChatsTabView(0, 0, 0, 0);
		tabs.updateTitles(activeChats);
		list.setDataSource(this);
		list.setShowBorder(false);
		list.setShowFocus(false);
		list.setEmptyPlaceholder(StringLocalizer.translate("no contacts"));
		chatView.setShowFocus(false);
		chatView.setEventHandler(this);
		chatView.renderer.addImageResourceHandler(new HttpImageResourceHandler());
		input.setShowFocus(false);
		headlines.hide();
		addView(tabs);
		addView(list);
		addView(headlines);
		addView(chatView);
		addView(input);
		// Instango creates the transport before this window, so registering for its events works
		// here.
		Instango.jabberTransport.addEventHandler(this);
		// Both tasks run on the shared timer every 500 ms, starting after half a second.
		Utils.timerInstance().schedule(new StatusIndicatorTimerTask(this), 500, 500);
		Utils.timerInstance().schedule(new LazyPresenceTimerTask(this), 500, 500);
		redrawStatus();
	}

	// --------------------------------------------------------------------------
	// Layout and tabs

	public void showNotify()
	{
		// The layout is computed on each show from the current view area; the list and the
		// headlines share one rectangle since only one of them is visible.
		int tabHeight = Skin.fontBold.getHeight() + 4;
		int width = getViewAreaWidth();
		int height = getViewAreaHeight();
		int inputHeight = TextField.getPreferredHeight();
		tabs.setPosition(0, 0, width, tabHeight);
		list.setPosition(0, tabHeight, width, height - tabHeight);
		headlines.setPosition(0, tabHeight, width, height - tabHeight);
		// The chat view ends where the input field begins at the bottom.
		chatView.setPosition(0, tabHeight, width, height - tabHeight - inputHeight);
		input.setPosition(0, height - inputHeight, width, inputHeight);
		rebuildList();
		updateTab();
		super.showNotify();
	}

	/** Shows the contact list (0) or the chat of a tab, and brings this window forward. */
	public void show(int tab)
	{
		// A tab number beyond the open chats, e.g. 4 with two chats, falls back to the contact
		// list.
		currentTab = tab >= 0 && tab <= activeChats.size() ? tab : 0;
		updateTab();
		Window.setActiveWindow(this);
	}

	private RosterItem currentChat()
	{
		// Tab 0 has no chat.
		return currentTab > 0 ? (RosterItem) activeChats.elementAt(currentTab - 1) : null;
	}

	private void updateTab()
	{
		ActiveChatsTabView.updateActiveChats(activeChats);
		ActiveChatsTabView.setActiveChat(currentTab - 1);
		RosterItem chat = currentChat();
		boolean inChat = chat != null;
		// On tab 0 the headline view takes the list's place while it holds messages.
		list.visible = !inChat && headlines.getMessageCount() == 0;
		headlines.visible = !inChat && headlines.getMessageCount() > 0;
		chatView.visible = inChat;
		input.visible = inChat;
		if (inChat)
		{
			// Opening a chat counts all its messages as read.
			chat.setUnreadMsgCount(0);
			renderChat();
			setFocusView(input);
			setRightSoftkeyTitle(StringLocalizer.translate("Send"));
		}
		else
		{
			setFocusView(headlines.visible ? (com.zalvira.gui.View) headlines : list);
			// The right softkey closes headlines, clears the filter, or opens a chat, in the same
			// priority keyPressed uses.
			setRightSoftkeyTitle(headlines.visible ? StringLocalizer.translate("Close") : filter.length() > 0 ? StringLocalizer.translate("Clear") : StringLocalizer.translate("Chat"));
		}
		setLeftSoftkeyTitle(StringLocalizer.translate("Menu"));
		redrawStatus();
		j();
	}

	/** Opens (or brings forward) the chat with a contact. */
	public void openChat(RosterItem item)
	{
		if (activeChats.indexOf(item) == -1)
		{
			activeChats.addElement(item);
			item.activeChatCount = 1;
		}
		// indexOf + 1 turns the position in activeChats into the tab number.
		show(activeChats.indexOf(item) + 1);
	}

	public void closeChat(RosterItem item)
	{
		activeChats.removeElement(item);
		item.activeChatCount = 0;
		rebuildList();
		show(0);
	}

	// --------------------------------------------------------------------------
	// The contact list

	public int getRosterListStyle()
	{
		return ((Integer) Instango.getSettingEnumData("contactlist.style", new Integer(0))).intValue();
	}

	public boolean isGroupExpanded(String group)
	{
		return !collapsedGroups.containsKey(group);
	}

	/** Rebuilds the rows: each group's header, then its contacts when it is expanded. */
	public void rebuildList()
	{
		// The selected row is remembered by object so the selection can follow the same contact or
		// group after the rebuild.
		RosterListItem selected = list.getSelectionIndex() >= 0 && list.getSelectionIndex() < listItems.size()
				? (RosterListItem) listItems.elementAt(list.getSelectionIndex()) : null;
		Vector rows = new Vector();
		Vector groups = roster.getGroups(filter, true);
		for (int g = 0; g < groups.size(); g++)
		{
			String group = (String) groups.elementAt(g);
			RosterListItem header = new RosterListItem(this, group);
			rows.addElement(header);
			int count = 0, online = 0;
			// Every roster item is scanned for each group, so the work grows with groups times
			// contacts; contacts of collapsed groups are still counted for the header.
			for (int i = 0; i < roster.size(); i++)
			{
				RosterItem item = roster.getRosterItemAt(i);
				if (group.equals(roster.getGroupOf(item)) && item.matchesFilter(filter))
				{
					count++;
					// online counts the contacts that are not unavailable.
					online += item.isUnavailable() ? 0 : 1;
					if (isGroupExpanded(group))
					{
						rows.addElement(new RosterListItem(this, item));
					}
				}
			}
			header.setSubItemCount(count, online);
		}
		listItems = rows;
		int index = 0;
		// A contact row matches by the same RosterItem, a header by group name; when neither is
		// found the selection goes to row 0.
		for (int i = 0; selected != null && i < rows.size(); i++)
		{
			RosterListItem row = (RosterListItem) rows.elementAt(i);
			if ((selected.rosterItem != null && row.rosterItem == selected.rosterItem) || (selected.groupName != null && selected.groupName.equals(row.groupName)))
			{
				index = i;
			}
		}
		// -1 marks an empty list.
		list.selectionIndex = rows.size() == 0 ? -1 : index;
		list.invalidate();
	}

	/** Sorts the roster after changes taken in lazily. */
	public void expirePresence()
	{
		roster.sort();
	}

	public static void refresh(final RosterView view)
	{
		// Callable from any thread: the rebuild runs on the UI thread through callSerially.
		Instango.display.callSerially(new Runnable()
		{
			public void run()
			{
				view.rebuildList();
				ActiveChatsTabView.updateActiveChats(view.activeChats);
				view.j();
			}
		});
	}

	/** The top bar shows the own presence and, blinking, the number of unread messages. */
	public void redrawStatus()
	{
		int unread = roster.getUnreadMessageCount();
		if (unread == 0)
		{
			// Phase 0 only while nothing is unread; with unread messages it starts at 1, and only
			// phase 1 shows the count, so the count blinks as the phase changes.
			statusIndicatorPhase = 0;
		}
		else if (statusIndicatorPhase == 0)
		{
			statusIndicatorPhase = 1;
		}
		String status = Instango.jabberTransport.isConnected() ? presenceTitle(Instango.jabberTransport.getPresence()) : StringLocalizer.translate("Offline");
		// Example: 3 unread while Away shows "(3) Away" in phase 1 and "Away" in phase 2.
		setIndicator("status", statusIndicatorPhase == 1 ? "(" + unread + ") " + status : status, null);
	}

	private static String presenceTitle(int presence)
	{
		String[] titles = { "Available", "Chat", "Away", "Do Not Disturb", "Extended Away", "Offline" };
		// Presence values index this array, 0 for Available up to 5 for Offline.
		return StringLocalizer.translate(titles[presence]);
	}

	private RosterListItem selectedRow()
	{
		int index = list.getSelectionIndex();
		return index >= 0 && index < listItems.size() ? (RosterListItem) listItems.elementAt(index) : null;
	}

	public int getItemHeight(int index)
	{
		// The selected row may be drawn taller, so the height depends on the selection.
		return ((RosterListItem) listItems.elementAt(index)).getDrawHeight(index, index == list.getSelectionIndex());
	}

	public int getItemCount()
	{
		return listItems.size();
	}

	public void paintItem(GraphicsEx g, int index, int x, int y, int width, int height, boolean focused)
	{
		((RosterListItem) listItems.elementAt(index)).draw(g, x, y, width, height, index, focused);
	}

	// --------------------------------------------------------------------------
	// Chats

	/** The history of a chat, kept with the contact's data: {sender, text, time} each. */
	private Vector history(RosterItem item)
	{
		// Getting the data creates it for a new JID, so every chat has a Vector to add to.
		return Instango.getContactsData().getOrCreateDataForJID(item.jid).getMessages();
	}

	private void addToHistory(RosterItem item, String sender, String text)
	{
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.MINUTE);
		// The time is H:MM, e.g. 9:05; the hour is not padded.
		history(item).addElement(new String[] { sender, text, now.get(Calendar.HOUR_OF_DAY) + ":" + (minute < 10 ? "0" : "") + minute });
		item.setLastMsg(text);
		// Only the chat on screen is re-rendered; another chat shows the message when its tab is
		// opened, since updateTab renders.
		if (item == currentChat())
		{
			renderChat();
		}
	}

	/**
	 * The chat as XHTML; pictures, voice notes and files become links named "m" and the index.
	 * Messages come on the connection's thread and the user's own on others, so one at a time.
	 */
	private synchronized void renderChat()
	{
		RosterItem chat = currentChat();
		if (chat == null)
		{
			return;
		}
		Vector messages = history(chat);
		// The whole history is rebuilt on every call, so the work grows with the length of the
		// chat.
		StringBuffer xhtml = new StringBuffer("<body>");
		for (int i = 0; i < messages.size(); i++)
		{
			String[] message = (String[]) messages.elementAt(i);
			String text = message[1];
			// The sender is escaped; the time was built from numbers in addToHistory.
			xhtml.append("<p><strong>").append(StringUtils.encodeHtmlSpecialChars(message[0])).append("</strong> ").append(message[2]).append("<br />");
			if (Instango.sendPicture.isPictureMessage(text))
			{
				// An href of 'm' plus the history index lets onLinkClicked find the message again.
				xhtml.append("<a href='m").append(i).append("'><img src='").append(StringUtils.encodeHtmlSpecialChars(Instango.sendPicture.getMessageThumbnailPictureUrl(text, 64, 64)))
						.append("' />").append(StringLocalizer.translate("Picture")).append(" ").append(Instango.sendPicture.getMessagePictureSize(text) / 1024).append("KB</a>");
			}
			else if (Instango.pushToTalk.isPttMessage(text))
			{
				xhtml.append("<a href='m").append(i).append("'>").append(StringLocalizer.translate("Voice message")).append(" (")
						.append(Instango.pushToTalk.getPttMessageDuration(text) / 1000).append("s)</a>");
			}
			else if (Instango.fileTransfer.isFileTransferMessage(text))
			{
				xhtml.append("<a href='m").append(i).append("'>").append(StringLocalizer.translate("File")).append(" ")
						.append(StringUtils.encodeHtmlSpecialChars(Instango.fileTransfer.getMessageFileName(text))).append(" ").append(Instango.fileTransfer.getMessageFileSize(text) / 1024).append("KB</a>");
			}
			else
			{
				// Plain text is escaped first and BBCode decoded afterwards, so only the BBCode
				// tags become markup.
				xhtml.append(BBCodeConverter.decode(StringUtils.encodeHtmlSpecialChars(text)));
			}
			xhtml.append("</p>");
		}
		chatView.setXHTML(xhtml.append("</body>").toString(), chatStyles);
		// Scrolled to the end so the newest message is visible.
		chatView.scrollTo(chatView.getContentHeight());
		chatView.invalidate();
	}

	/** A link of the chat: a picture is shown, a voice note played, a file or web page opened. */
	public void onLinkClicked(XhtmlView view, int linkId, String href)
	{
		RosterItem chat = currentChat();
		if (href == null || chat == null)
		{
			return;
		}
		if (href.startsWith("m"))
		{
			int index;
			try
			{
				// Example: "m12" gives history index 12; an href that starts with m but has no
				// number after it, such as a mailto address, is opened as a URL.
				index = Integer.parseInt(href.substring(1));
			}
			catch (NumberFormatException e)
			{
				Instango.instance.openUrl(href);
				return;
			}
			// Only pictures and voice notes are tested; any other message behind an m link is
			// handled as a file transfer.
			String text = ((String[]) history(chat).elementAt(index))[1];
			if (Instango.sendPicture.isPictureMessage(text))
			{
				Instango.sendPicture.showPictureMessage(text);
			}
			else if (Instango.pushToTalk.isPttMessage(text))
			{
				Instango.pushToTalk.playPttMessage(text);
			}
			else
			{
				Instango.fileTransfer.openFileTransferMessage(text);
			}
		}
		else
		{
			Instango.instance.openUrl(href);
		}
	}

	/** Sends a message to the contact of the current chat, at the resource that last wrote. */
	public void sendToChat(String text)
	{
		RosterItem chat = currentChat();
		if (chat == null || text == null || text.length() == 0)
		{
			return;
		}
		// Replies go to the full JID of the last incoming message, or to the bare JID for a chat
		// that has received none.
		String to = (String) chatResources.get(chat.jid);
		Instango.jabberTransport.sendMessage(to != null ? to : chat.jid, text);
		// The message is added to the history after it is sent, under the translated "me".
		addToHistory(chat, StringLocalizer.translate("me"), text);
	}

	// --------------------------------------------------------------------------
	// Keys and menus

	public void keyPressed(int keyCode)
	{
		// A true result from a_5 means the key is used up.
		if (a_5(keyCode))
		{
			return;
		}
		int action = KeyMapper.getKeyAction(keyCode);
		RosterItem chat = currentChat();
		if (action == KeyMapper.LEFT || action == KeyMapper.RIGHT)
		{
			if (headlines.visible)
			{
				super.keyPressed(keyCode);
				return;
			}
			// Tabs wrap: with two chats there are 3 tabs, LEFT from tab 0 goes to (0 + 2) % 3 = 2
			// and RIGHT from tab 2 to (2 + 1) % 3 = 0.
			int count = activeChats.size() + 1;
			tabs.handleTabIndex((currentTab + (action == KeyMapper.LEFT ? count - 1 : 1)) % count);
		}
		else if (action == KeyMapper.RIGHTSOFTKEY)
		{
			if (chat != null)
			{
				sendToChat(input.getText());
				input.setText("");
			}
			else if (headlines.visible)
			{
				headlines.clear();
				updateTab();
			}
			else if (filter.length() > 0)
			{
				filter = "";
				rebuildList();
				updateTab();
			}
			else if (selectedRow() != null && selectedRow().rosterItem != null && selectedRow().rosterItem.canChat())
			{
				openChat(selectedRow().rosterItem);
			}
		}
		else if (chat == null && !headlines.visible && action == KeyMapper.SELECT && selectedRow() != null)
		{
			RosterListItem row = selectedRow();
			// A header row collapses or expands its group; a contact row opens that contact's
			// menu.
			if (row.groupName != null)
			{
				if (isGroupExpanded(row.groupName))
				{
					collapsedGroups.put(row.groupName, row.groupName);
				}
				else
				{
					collapsedGroups.remove(row.groupName);
				}
				rebuildList();
			}
			else
			{
				showFullScreenMenu(contactMenu(row.rosterItem));
			}
		}
		else if (chat == null && !headlines.visible && action >= KeyMapper.KEYPAD0 && action <= KeyMapper.KEYPAD9)
		{
			// KEYPAD0 + n maps to digit n, so KEYPAD7 appends '7'.
			filter += (char) ('0' + action - KeyMapper.KEYPAD0);
			rebuildList();
			updateTab();
		}
		else
		{
			super.keyPressed(keyCode);
		}
	}

	private static void item(Window.Menu menu, String id, String title)
	{
		menu.addElement(new Window.MenuItem(id, StringLocalizer.translate(title)));
	}

	/** The menu of the contact list or of the chat shown. */
	public Window.Menu getMenu()
	{
		Window.Menu menu = new Window.Menu();
		if (currentChat() != null)
		{
			item(menu, "chat.send", "Send");
			item(menu, "chat.emoticon", "Insert Emoticon...");
			item(menu, "chat.picture", "Send Picture...");
			// The title follows whether a recording is running, and the same id stops or starts
			// it.
			item(menu, "chat.ptt", Instango.pushToTalk.isRecording() ? "Stop Recording" : "Send Voice Message");
			item(menu, "chat.file", "Send File...");
			item(menu, "chat.close", "Close Chat");
			item(menu, "chat.contactlist", "Contact List");
			return menu;
		}
		boolean connected = Instango.jabberTransport.isConnected();
		item(menu, connected ? "disconnect" : "connect", connected ? "Disconnect" : "Connect");
		if (connected)
		{
			Window.Menu status = new Window.Menu();
			// Presence values 0 to 4; Offline, value 5, is not offered.
			for (int presence = 0; presence < 5; presence++)
			{
				item(status, "status." + presence, presenceTitle(presence));
			}
			for (int i = 0; i < presenceHistory.size(); i++)
			{
				Presence recent = presenceHistory.getPresenceAt(i);
				// The id carries the history index, parsed back in onMenuItemSelected.
				item(status, "status.history." + i, recent.getTitle());
			}
			item(status, "status.custom", "Status Message...");
			menu.addElement(new Window.MenuItem(StringLocalizer.translate("Status"), status));
			Window.Menu presence = new Window.Menu();
			for (int i = 0; i < locationHistory.size(); i++)
			{
				item(presence, "location.history." + i, locationHistory.getLocationAt(i).getTitle());
			}
			item(presence, "location.set", "Location...");
			item(presence, "location.clear", "Clear Location");
			for (int i = 0; i < activityHistory.size(); i++)
			{
				item(presence, "activity.history." + i, activityHistory.getActivityAt(i).getTitle());
			}
			item(presence, "activity.set", "Activity...");
			item(presence, "activity.clear", "Clear Activity");
			menu.addElement(new Window.MenuItem(StringLocalizer.translate("Location & Activity"), presence));
			item(menu, "contact.add", "Add Contact...");
			item(menu, "networks", "Networks...");
			item(menu, "avatar", "Capture Avatar...");
		}
		item(menu, "settings", "Settings...");
		if (!Instango.isProVersion())
		{
			item(menu, "unlockpro", "Unlock Pro Version...");
		}
		item(menu, "about", "About...");
		item(menu, "exit", "Exit");
		return menu;
	}

	private Window.Menu contactMenu(RosterItem item)
	{
		Window.Menu menu = new Window.Menu();
		if (item.canChat())
		{
			item(menu, "contact.chat", "Chat");
		}
		if (item.hasPendingSubscribeIn())
		{
			item(menu, "contact.allow", "Allow Subscription");
			item(menu, "contact.deny", "Deny Subscription");
		}
		item(menu, "contact.avatar", "Update Avatar");
		item(menu, "contact.delete", "Delete Contact");
		return menu;
	}

	public void onMenuItemSelected(Window.Menu menu, String id)
	{
		// Contact items act on the row selected when the item is chosen; the contact.* branches do
		// nothing without a contact row.
		RosterListItem row = selectedRow();
		RosterItem contact = row != null ? row.rosterItem : null;
		JabberTransport transport = Instango.jabberTransport;
		if (id.equals("connect"))
		{
			Instango.connect();
		}
		else if (id.equals("disconnect"))
		{
			transport.disconnect();
		}
		else if (id.startsWith("status.history."))
		{
			// substring(15) strips "status.history.", e.g. "status.history.2" gives 2.
			Presence recent = presenceHistory.getPresenceAt(Integer.parseInt(id.substring(15)));
			setPresence(recent.getPresence(), recent.getMessage());
		}
		else if (id.equals("status.custom"))
		{
			// A form is a Settings with an action entry naming its task; onSaved dispatches on it.
			Settings form = form("status.set", "Set Status");
			Setting presence = new Setting("presence", new Setting.Enum(), Setting.SettingEnum);
			for (int i = 0; i < 5; i++)
			{
				((Setting.Enum) presence.getValue()).addItem(presenceTitle(i), new Integer(i));
			}
			field(form, presence, "Status");
			field(form, new Setting("message", "", Setting.SettingString), "Message");
			showForm(form);
		}
		else if (id.startsWith("status."))
		{
			// Reached only by plain presence ids such as "status.3", because the history and
			// custom ids are tested first; substring(7) strips "status.".
			setPresence(Integer.parseInt(id.substring(7)), null);
		}
		else if (id.startsWith("location.history."))
		{
			// 17 is the length of both "location.history." and "activity.history.".
			publishLocation(locationHistory.getLocationAt(Integer.parseInt(id.substring(17))));
		}
		else if (id.equals("location.set"))
		{
			Settings form = form("location.set", "Location");
			field(form, new Setting("description", "", Setting.SettingString), "Description");
			field(form, new Setting("locality", "", Setting.SettingString), "City");
			field(form, new Setting("country", "", Setting.SettingString), "Country");
			field(form, new Setting("lat", "0", Setting.SettingString), "Latitude");
			field(form, new Setting("lon", "0", Setting.SettingString), "Longitude");
			showForm(form);
		}
		else if (id.equals("location.clear"))
		{
			transport.clearLocation();
		}
		else if (id.startsWith("activity.history."))
		{
			publishActivity(activityHistory.getActivityAt(Integer.parseInt(id.substring(17))));
		}
		else if (id.equals("activity.set"))
		{
			Settings form = form("activity.set", "Activity");
			Setting activity = new Setting("activity", new Setting.Enum(), Setting.SettingEnum);
			Vector templates = Activity.getActivityTemplates();
			for (int i = 0; i < templates.size(); i++)
			{
				((Setting.Enum) activity.getValue()).addItem(((Activity) templates.elementAt(i)).getTitle(), templates.elementAt(i));
			}
			field(form, activity, "Activity");
			field(form, new Setting("text", "", Setting.SettingString), "Text");
			showForm(form);
		}
		else if (id.equals("activity.clear"))
		{
			transport.clearActivity();
		}
		else if (id.equals("contact.add"))
		{
			Settings form = form("contact.add", "Add Contact");
			field(form, new Setting("jid", "", Setting.SettingString), "Jabber ID");
			field(form, new Setting("name", "", Setting.SettingString), "Name");
			field(form, new Setting("group", "", Setting.SettingString), "Group");
			showForm(form);
		}
		else if (id.equals("networks"))
		{
			Settings form = form("networks", "Networks");
			for (int i = 0; i < Instango.protocols.getCount(); i++)
			{
				ProtocolDetails details = Instango.protocols.getDetailsAt(i);
				// Each network's fields are named by its id, e.g. "icq.username", and grouped
				// under its name; onSaved reads them back by the same names.
				Setting username = new Setting(details.id + ".username", details.registerUsername == null ? "" : details.registerUsername, Setting.SettingString);
				username.setGroup(details.name);
				field(form, username, "Username");
				Setting password = new Setting(details.id + ".password", details.registerPassword == null ? "" : details.registerPassword, Setting.SettingSecret);
				password.setGroup(details.name);
				field(form, password, "Password");
			}
			showForm(form);
		}
		else if (id.equals("avatar"))
		{
			Window.setActiveWindow(new AvatarCaptureWindow());
		}
		else if (id.equals("settings"))
		{
			SettingsWindow window = new SettingsWindow();
			window.setEventHandler(this);
			window.showSettings(Instango.getSettings());
			Window.setActiveWindow(window);
		}
		else if (id.equals("unlockpro"))
		{
			Settings form = form("unlockpro", "Unlock Pro Version");
			field(form, new Setting("key", "", Setting.SettingString), "License Key");
			showForm(form);
		}
		else if (id.equals("about"))
		{
			Window.setActiveWindow(new AboutWindow());
		}
		else if (id.equals("exit"))
		{
			Instango.instance.exit();
		}
		else if (id.equals("contact.chat") && contact != null)
		{
			openChat(contact);
		}
		else if ((id.equals("contact.allow") || id.equals("contact.deny")) && contact != null)
		{
			transport.ackSubscriptionRequest(contact.jid, id.equals("contact.allow"));
			contact.clearPendingSubscribeIn();
			// Allowing also asks for the contact's presence in return unless the subscription is
			// already both ways.
			if (id.equals("contact.allow") && contact.getSubscription() != JabberTransport.SubscriptionBoth)
			{
				transport.subscribe(contact.jid);
			}
			rebuildList();
		}
		else if (id.equals("contact.avatar") && contact != null)
		{
			transport.getContactVCard(contact.jid);
		}
		else if (id.equals("contact.delete") && contact != null)
		{
			transport.delete(contact.jid);
		}
		else if (id.equals("chat.send"))
		{
			sendToChat(input.getText());
			input.setText("");
		}
		else if (id.equals("chat.emoticon"))
		{
			Window.setActiveWindow(new EmoticonWindow(this));
		}
		else if (id.equals("chat.picture"))
		{
			camera.capture(this);
		}
		else if (id.equals("chat.ptt"))
		{
			if (Instango.pushToTalk.isRecording())
			{
				Instango.pushToTalk.stopRecording();
			}
			else
			{
				// The progress bar stays until onRecordingFinished hides it.
				showProgressBar(true);
				Instango.pushToTalk.startRecording(this);
			}
		}
		else if (id.equals("chat.file"))
		{
			Window.setActiveWindow(new FileSelectWindow(this));
		}
		else if (id.equals("chat.close"))
		{
			closeChat(currentChat());
		}
		else if (id.equals("chat.contactlist"))
		{
			show(0);
		}
	}

	private void setPresence(int presence, String message)
	{
		Instango.jabberTransport.setPresence(presence, message);
		Instango.jabberTransport.setPresence(null, presence, message);
		redrawStatus();
	}

	private void publishLocation(Location location)
	{
		Instango.jabberTransport.setLocation(location.getDescription(), location.getLocality(), location.getCountry(), location.getLatitued(), location.getLongitude());
		// The location is added to the history after publishing so the menu can offer it again.
		locationHistory.addLocation(location);
	}

	private void publishActivity(Activity activity)
	{
		Instango.jabberTransport.setActivity(activity.getCategory(), activity.getInstance(), activity.getText());
		activityHistory.addActivity(activity);
	}

	/** The heading of the fields of the form being built. */
	private String formGroup;

	/** A form: an untitled "action" setting names what it is for; its fields go under the heading. */
	private Settings form(String action, String group)
	{
		Settings form = new Settings();
		form.addStringSetting("action", action);
		// field reads this heading, so form must be called before the fields of that form are
		// added.
		formGroup = StringLocalizer.translate(group);
		return form;
	}

	private void field(Settings form, Setting setting, String title)
	{
		setting.setTitle(StringLocalizer.translate(title));
		// A setting that already has a group, like the per-network fields, keeps it.
		if (setting.getGroup().length() == 0)
		{
			setting.setGroup(formGroup);
		}
		form.addSetting(setting);
	}

	private void showForm(Settings form)
	{
		SettingsWindow window = new SettingsWindow();
		window.setEventHandler(this);
		window.showSettings(form);
		Window.setActiveWindow(window);
	}

	/** A form saved: what it was for is in its "action" setting; the settings themselves have none. */
	public void onSaved(SettingsWindow window, Settings form)
	{
		// The program's own settings have no action entry, so they give "" and reach the last
		// branch.
		String action = form.getSettingString("action", "");
		JabberTransport transport = Instango.jabberTransport;
		if (action.equals("status.set"))
		{
			int presence = ((Integer) form.getSettingEnumData("presence", new Integer(0))).intValue();
			String message = form.getSettingString("message", "");
			presenceHistory.addPresence(new Presence(presence, message));
			// The history keeps the empty message, while the presence is sent with null in its
			// place.
			setPresence(presence, message.length() > 0 ? message : null);
		}
		else if (action.equals("location.set"))
		{
			try
			{
				// Latitude and longitude are parsed here; text that is not a number stops the
				// publishing and shows an alert instead.
				publishLocation(new Location(form.getSettingString("description", ""), form.getSettingString("locality", ""), form.getSettingString("country", ""),
						Double.parseDouble(form.getSettingString("lat", "0")), Double.parseDouble(form.getSettingString("lon", "0"))));
			}
			catch (NumberFormatException e)
			{
				alert(StringLocalizer.translate("Location"), StringLocalizer.translate("Latitude and longitude must be numbers."));
			}
		}
		else if (action.equals("activity.set"))
		{
			Activity template = (Activity) form.getSettingEnumData("activity", null);
			String text = form.getSettingString("text", "");
			publishActivity(new Activity(template.getCategory(), template.getInstance(), text.length() > 0 ? text : null));
		}
		else if (action.equals("contact.add"))
		{
			String jid = form.getSettingString("jid", "");
			if (jid.length() > 0)
			{
				Vector groups = new Vector();
				if (form.getSettingString("group", "").length() > 0)
				{
					groups.addElement(form.getSettingString("group", ""));
				}
				transport.add(jid, form.getSettingString("name", ""), groups);
				// The new contact is added to the roster and asked for a subscription at once.
				transport.subscribe(jid);
			}
		}
		else if (action.equals("networks"))
		{
			for (int i = 0; i < Instango.protocols.getCount(); i++)
			{
				ProtocolDetails details = Instango.protocols.getDetailsAt(i);
				String username = form.getSettingString(details.id + ".username", "");
				String password = form.getSettingString(details.id + ".password", "");
				String registered = details.registerUsername == null ? "" : details.registerUsername;
				// Example: an unchanged user name with a new password registers again; a name
				// emptied after a registration unregisters; an empty name before and after does
				// nothing.
				if (username.length() > 0 && (!username.equals(registered) || !password.equals(details.registerPassword)))
				{
					transport.registerWithTransport(details.domain, username, password);
				}
				else if (username.length() == 0 && registered.length() > 0)
				{
					transport.unregisterFromTransport(details.domain);
				}
				// The entered values are kept whatever was sent, so the next form shows them.
				details.registerUsername = username;
				details.registerPassword = password;
			}
		}
		else if (action.equals("unlockpro"))
		{
			new LicenseManager().activateLicense(form.getSettingString("key", ""), this);
		}
		else
		{
			// the program's own settings
			Instango.applyDisplaySettings();
			Instango.store();
			// Sort keys are rebuilt before sorting, as the sort order setting may have changed.
			for (int i = 0; i < roster.size(); i++)
			{
				roster.getRosterItemAt(i).updateSortDesc();
			}
			roster.sort();
			rebuildList();
		}
		// Every saved form returns to the tab shown before it.
		show(currentTab);
	}

	public void onCanceled(SettingsWindow window, Settings settings)
	{
		show(currentTab);
	}

	// --------------------------------------------------------------------------
	// Media

	public void onImageCaptured(Camera camera, Image image, byte[] imgRaw)
	{
		// The progress bar stays until onUploadFinished hides it.
		showProgressBar(true);
		Instango.sendPicture.sendPicture(imgRaw, this);
	}

	public void onUploadFinished(SendPicture sendPicture, String resultUrl, long size)
	{
		hideProgressBar();
		if (resultUrl != null && resultUrl.length() > 0)
		{
			// The text carries the URL and, after "#pic#", the size in bytes ending in '#';
			// renderChat shows that size divided by 1024 as KB.
			sendToChat("You have received an instango picture message. Click to download " + resultUrl + " #pic#" + size + "#");
		}
	}

	public void onFileSelected(FileSelectWindow window, String path, String lastPathElem)
	{
		// The chat is shown again first, so the progress bar appears over it.
		show(currentTab);
		showProgressBar(true);
		Instango.fileTransfer.upload(path, lastPathElem, this);
	}

	public void onUploadFinished(FileTransfer fileTransfer, String result, String fileName, long fileSize)
	{
		hideProgressBar();
		if (result != null && result.length() > 0)
		{
			sendToChat("You have received an instango file transfer. Click to download " + result + " #file#" + fileName + "#" + fileSize + "#");
		}
	}

	public void onRecordingFinished(PushToTalk ptt, String recordingInfo, int recordingSize, int recordingDuration)
	{
		hideProgressBar();
		if (recordingInfo != null && recordingInfo.length() > 0)
		{
			// Duration and size follow "#ptt#", each ending in '#'; renderChat divides the
			// duration by 1000 to show seconds.
			sendToChat("You have received an instango Push-to-Talk message. Click to listen " + recordingInfo + " #ptt#" + recordingDuration + "#" + recordingSize + "#");
		}
	}

	public void onMessageDownloaded(PushToTalk ptt, int downloadSize)
	{
		// Downloaded bytes are added to the transport's byte count.
		Instango.jabberTransport.externalBytesReceived(downloadSize);
	}

	public void onPlayingFinished(PushToTalk ptt)
	{
		j();
	}

	public void onEmoticonSelected(EmoticonWindow window, String emoticon)
	{
		input.appendText(emoticon);
		// The emoticon text goes to the end of the input, then the tab shown before is brought
		// back.
		show(currentTab);
	}

	public void onLicenseInvalid(LicenseManager licenseManager, String key, int resultCode)
	{
		alert(StringLocalizer.translate("License"), StringLocalizer.translate("The license key could not be activated."));
	}

	public void onLicenseActivated(LicenseManager licenseManager, String key, long expires)
	{
		// Saved at once so the Pro state survives a restart.
		Instango.getSettings().setSettingString("internal.license", "pro");
		Instango.store();
		alert(StringLocalizer.translate("License"), StringLocalizer.translate("Thank you, the Pro version is activated."));
	}

	// --------------------------------------------------------------------------
	// The XMPP session

	private RosterItem itemFor(String jid)
	{
		// Events may carry a full JID; roster items are looked up by bare JID.
		return roster.getRosterItemForJid(JabberTransport.bareJidFromJid(jid));
	}

	public void onConnected()
	{
		// Items that the roster sent next does not confirm are removed in onRosterFinished.
		roster.markAllAsNonValidated();
		redrawStatus();
	}

	public void onDisconnected()
	{
		for (int i = 0; i < roster.size(); i++)
		{
			RosterItem item = roster.getRosterItemAt(i);
			// Every resource is dropped, then each item is set unavailable.
			item.resources.clear();
			item.updateResource(null, JabberTransport.PresenceUnavailable, 0, "");
		}
		// Marks the list as out of date, as lazyPresenceTime describes.
		lazyPresenceTime = System.currentTimeMillis();
		redrawStatus();
	}

	public void onRoster(String jid, String alias, Vector groups, int subscription)
	{
		RosterItem item = roster.getRosterItemForJid(jid);
		if (item == null)
		{
			item = new RosterItem(jid, alias, groups);
			roster.addRosterItem(item);
		}
		else
		{
			item.update(alias, groups);
		}
		item.setSubscription(subscription);
		// A roster entry from the server makes a temporary contact permanent.
		item.setTemporary(false);
		item.validated = true;
		lazyPresenceTime = System.currentTimeMillis();
	}

	public void onRosterFinished()
	{
		roster.purgeNonValidated();
		lazyPresenceTime = System.currentTimeMillis();
		redrawStatus();
	}

	public void onRemove(String jid)
	{
		roster.removeRosterItemForJid(jid);
		lazyPresenceTime = System.currentTimeMillis();
	}

	public void onPresence(String jid, int presence, int priority, String statusMsg)
	{
		// A null JID updates only the status bar.
		if (jid == null)
		{
			redrawStatus();
			return;
		}
		RosterItem item = itemFor(jid);
		if (item != null)
		{
			// Presence is kept per resource; JIDs not in the roster are ignored.
			item.updateResource(JabberTransport.resourceFromJid(jid), presence, priority, statusMsg);
			lazyPresenceTime = System.currentTimeMillis();
		}
	}

	/** A message: headlines go to the headline view, others to the sender's chat. */
	public void onMessage(String jid, String type, String message)
	{
		// Headlines skip the chats and refresh the screen only when tab 0 is shown.
		if (type.equals("headline"))
		{
			headlines.addMessage(message);
			if (currentTab == 0)
			{
				updateTab();
			}
			return;
		}
		RosterItem item = itemFor(jid);
		if (item == null)
		{
			Vector groups = new Vector();
			groups.addElement(StringLocalizer.translate("Not in list"));
			// An unknown sender gets a temporary item in the group "Not in list", with a both-way
			// subscription.
			item = new RosterItem(JabberTransport.bareJidFromJid(jid), "", groups);
			item.setTemporary(true);
			item.setSubscription(JabberTransport.SubscriptionBoth);
			roster.addRosterItem(item);
		}
		// The full JID is kept so replies reach the same resource.
		chatResources.put(item.jid, jid);
		if (activeChats.indexOf(item) == -1)
		{
			activeChats.addElement(item);
			item.activeChatCount = 1;
		}
		// The message counts as unread unless this chat is on screen in the active window; the
		// first unread text is kept for the list.
		if (item != currentChat() || Window.getActiveWindow() != this)
		{
			if (item.getUnreadMsgCount() == 0)
			{
				item.setFirstUnreadMsg(message);
			}
			item.setUnreadMsgCount(item.getUnreadMsgCount() + 1);
			Instango.instance.vibrate(200);
		}
		// addToHistory re-renders only when this chat is the one shown.
		addToHistory(item, item.getDisplayName(), message);
		lazyPresenceTime = System.currentTimeMillis();
		redrawStatus();
	}

	public void onSubscriptionRequest(String jid)
	{
		RosterItem item = itemFor(jid);
		if (item == null)
		{
			// A request from an unknown JID creates an item with no groups to hold the pending
			// request.
			item = new RosterItem(JabberTransport.bareJidFromJid(jid), "", new Vector());
			roster.addRosterItem(item);
		}
		item.setPendingSubscribeIn();
		lazyPresenceTime = System.currentTimeMillis();
	}

	public void onByteCount(int bytesIn, int bytesOut)
	{
	}

	public void onError(String errorType, String errorMessage)
	{
		alert(StringLocalizer.translate("Error"), errorMessage);
		redrawStatus();
	}

	public void onSubscribed(String jid)
	{
		RosterItem item = itemFor(jid);
		if (item != null)
		{
			item.clearPendingSubscribeOut();
			lazyPresenceTime = System.currentTimeMillis();
		}
	}

	public void onUnsubscribed(String jid)
	{
		// An unsubscription clears the pending outgoing request the same way.
		onSubscribed(jid);
	}

	public void onTransportRegisterInfo(String jid, String username, String password)
	{
	}

	/** A vCard: its photo becomes the contact's avatar, kept with the photo's SHA-1. */
	public void onVCard(String jid, Hashtable vcardData, byte[] photoBytes, String photoBase64)
	{
		if (jid == null || photoBytes == null)
		{
			return;
		}
		try
		{
			// The SHA-1 of the photo bytes, hex encoded, becomes the avatar hash that
			// onVCardUpdate compares with announced hashes.
			SHA1Digest digest = new SHA1Digest();
			digest.update(photoBytes, 0, photoBytes.length);
			byte[] hash = new byte[digest.getDigestSize()];
			digest.doFinal(hash, 0);
			Instango.getContactsData().getOrCreateDataForJID(JabberTransport.bareJidFromJid(jid))
					.setAvatar(Image.createImage(photoBytes, 0, photoBytes.length), new String(Hex.encode(hash)));
			lazyPresenceTime = System.currentTimeMillis();
		}
		catch (Exception e)
		{
			// A photo the device cannot decode leaves the old avatar in place.
			System.out.println("Avatar not readable: " + e.getMessage());
		}
	}

	/** A contact announced its photo (XEP-0153); a new one is fetched. */
	public void onVCardUpdate(String jid, String imageHash, String image)
	{
		// The hash argument is used when given, otherwise image.
		String hash = imageHash != null ? imageHash : image;
		String bare = JabberTransport.bareJidFromJid(jid);
		ContactData data = Instango.getContactsData().getOrCreateDataForJID(bare);
		// A vCard is requested only for a non-empty hash that differs from the stored one, and
		// never for the user's own JID.
		if (hash != null && hash.length() > 0 && !hash.equals(data.getAvatarHash()) && !bare.equals(Instango.getJid()))
		{
			Instango.jabberTransport.getContactVCard(bare);
		}
	}

	public void onUserLocation(String jid, String description, String locality, String country, double lat, double lon)
	{
		RosterItem item = itemFor(jid);
		if (item != null)
		{
			// With no description, locality or country the location is cleared.
			item.setLocation(description == null && locality == null && country == null ? null : new Location(description, locality, country, lat, lon));
			lazyPresenceTime = System.currentTimeMillis();
		}
	}

	public void onUserActivity(String jid, String generalActivity, String specificActivity, String notes)
	{
		RosterItem item = itemFor(jid);
		if (item != null)
		{
			// A missing general activity clears the contact's activity.
			item.setActivity(generalActivity == null ? null : new Activity(generalActivity, specificActivity, notes));
			lazyPresenceTime = System.currentTimeMillis();
		}
	}
}
