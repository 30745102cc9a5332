/*
 * Runs one chat conversation screen: a tab bar of open chats, the message list and an inline input
 * row, with a menu for sending audio, pictures and files. Key presses, menu commands, link taps
 * and reply box commands all lead to the same send steps, which post text through the connection
 * and echo it into the list as "me". Transfers and recordings are run by shared services that call
 * back into this screen. tick polls those services to refresh the soft keys and repaint, and
 * paintForeground swaps the timed contact header for a progress panel while any of them is active.
 * A header deadline set in onShown is cleared by the first relevant key, or by tick once it has
 * passed.
 */
import com.zalvira.gui.util.StringLocalizer;
import com.zalvira.gui.util.Rect;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.Ticker;

public final class ChatScreen2 extends BaseScreen implements ChatEventListener, CommandListener, Callback {

	private MessageList messageList = null;
	private InputField inputField = new InputField(0, 0, 0, 0);
	private TabBar2 tabBar = new TabBar2(0, 0, 0, 0);
	private TextBox replyBox = null;
	
	private String chatId = "";
	private String avatarKey = "";
	/**
	 * Resource part of the chat id, drawn as a second header line; when null only the title is
	 * drawn.
	 */
	private String subtitle = null;
	private String title = "";
	/**
	 * Text of the last message passed to addMessage, used as the reply box title and ticker; it
	 * stays null until then.
	 */
	private String replyTitle = null;
	/**
	 * Open chat windows as last given by the roster screen, searched by name when switching tabs.
	 */
	private Vector messages = new Vector();
	
	/**
	 * Counts ticks while a transfer or recording runs, so the soft keys and screen refresh on
	 * every sixth tick.
	 */
	private int animationTick = 0;
	/**
	 * Time in milliseconds after which the header is hidden; 0 means no header is shown.
	 */
	private long headerDeadline = 0;
	/**
	 * Set while any transfer, recording or playback was seen active, so tick can do one last
	 * refresh after it ends.
	 */
	private boolean uploadActive = false;
	/**
	 * Cleared when returning from the reply box so that return does not bring the header back;
	 * onShown resets it to true.
	 */
	private boolean showHeaders = true;

	public ChatScreen2(String chatId, String fullName) {
		super(fullName);

		// Sets unread on each stored message of this chat before the list is built on the same
		// vector.
		Vector buffer = Instango.getContacts().getOrCreateDataForJID(chatId).getMessages();
		for (int i = 0; i < buffer.size(); i++) {
			((ChatMessage)buffer.elementAt(i)).unread = true;
		}
		this.messageList = new MessageList(buffer);
		this.messageList.setListener(this);

		this.title = fullName;
		this.chatId = chatId;
		// The stripped id keys the avatar and status lookups, while the resource part becomes the
		// header subtitle.
		this.avatarKey = ChatIds.stripResource(chatId);
		this.subtitle = ChatIds.resourceOf(chatId);
		updateSoftKeys();

		this.setScrollable(false);
		addComponent(tabBar);
		this.addComponent(messageList);
		this.addComponent(inputField);
		this.messageList.removeFocusFrame(false);
		this.messageList.removeBorder(false);
		this.inputField.removeFocusFrame(false);
		this.inputField.showCursor(true);
		this.inputField.setListener(this);
		
		Image back = Instango.getContacts().getOrCreateDataForJID(avatarKey).getAvatar();
		// With no stored avatar for the contact, a copy of the default tile is made and the
		// top-left 16 by 16 region of the status icon is drawn into its bottom-right corner.
		if (back == null) {
			Image tile = Instango.avatarCache.getAvatar();
			// A mutable image is needed here because only mutable images give a Graphics to draw
			// on.
			back = Image.createImage(tile.getWidth(), tile.getHeight());

			Image statusIcon = Instango.getStatusIcon(avatarKey);
			back.getGraphics().drawImage(tile, 0, 0, Graphics.LEFT | Graphics.TOP);
			back.getGraphics().drawRegion(statusIcon, 0, 0, 16, 16, 0, back.getWidth(), back.getHeight(), Graphics.RIGHT | Graphics.BOTTOM);

		}
		messageList.setRemoteAvatar(back);

		// The user's own avatar comes from the entry for their own id, falling back to the default
		// tile.
		Image fallback = Instango.getContacts().getOrCreateDataForJID(Instango.getJabberId()).getAvatar();
	    if (fallback == null) {
	    	fallback = Instango.avatarCache.getAvatar();
	    }
	    messageList.setLocalAvatar(fallback);
	    
	    // Menu item ids are the command strings handled in onMenuItemSelected; the Tools submenu
	    // holds only the clear history item.
	    MenuList archive = new MenuList();
	    archive.addElement(new MenuItem("history.clear", StringLocalizer.translate("Clear Chat History")));
	    
	    MenuList more = new MenuList();
	    more.addElement(new MenuItem("replyeditor", StringLocalizer.translate("Send Chat Message...")));
	    // The emoticon item is offered only with inline editing on, the same setting that routes
	    // typed keys to the input field.
	    if (Instango.getBooleanSetting("chatwindow.inlineedit", true)) {
	    	more.addElement(new MenuItem("insertemoticon", StringLocalizer.translate("Insert Emoticon...")));
	    }
	    more.addElement(separator);
	    more.addElement(new MenuItem("ptt", StringLocalizer.translate("Send Audio Message")));
	    more.addElement(new MenuItem("picture.capture", StringLocalizer.translate("Send Camera Picture...")));
	    more.addElement(new MenuItem("filetransfer", StringLocalizer.translate("Send File...")));
	    more.addElement(separator);
	    more.addElement(new MenuItem(archive, StringLocalizer.translate("Tools")));
	    more.addElement(separator);
	    more.addElement(new MenuItem("contactlist", StringLocalizer.translate("Contact List")));
	    more.addElement(new MenuItem("close", StringLocalizer.translate("Close Chat")));

	    
	    // Both checks disable these items when the platform lacks the feature.
	    if (!Platform.hasFileConnection()) {
	    	more.setItemDisabled("filetransfer", true);
	    }
	    if (!Platform.supportsVideoCapture()) {
	    	more.setItemDisabled("picture.capture", true);
	    }
	    
		this.setDefaultCommand(more);
	}
	
	/**
	 * Stores the text as the reply box title before adding it to the list under the given sender.
	 */
	public final void addMessage(String sender, String text) {
		this.replyTitle = text;
		
		messageList.addMessage(text, sender);
	}

	
	public final boolean isShowingReply() {
		// True while this screen is current, or while its reply box exists and is shown.
		return isCurrent() || (replyBox != null && replyBox.isShown());
	}

	public final void onShown() {
		System.out.println("showNotify called");
		
		// The tab bar is one small-font line plus 4 pixels high, e.g. a 12 pixel font gives 16,
		// and 0 when tabs are turned off.
		int height = Fonts.smallFont.getHeight() + 4;
		if (!Instango.getBooleanSetting("display.tabs", true)) {
			height = 0;
		}
		
		tabBar.setBounds(0, 0, getScreenWidth(), height);

		if (Instango.getBooleanSetting("chatwindow.inlineedit", true)) {
			// The list fills the space between tab bar and input row, e.g. content height 300, tab
			// bar 16 and row height 20 give a list 265 high with the input at y 281; the input
			// overlaps the list by 1 pixel and reaches 1 pixel past each side.
			messageList.setBounds(0, height, getScreenWidth(), getContentHeight() - height - InputField.getRowHeight() + 1);
			inputField.setBounds(-1, getContentHeight() - InputField.getRowHeight() + 1, getScreenWidth() + 2, InputField.getRowHeight());
		}
		else {
			// Without inline editing the list fills everything under the tab bar and the input
			// field gets zero height just below the content.
			messageList.setBounds(0, height, getScreenWidth(), getContentHeight() - height);
			inputField.setBounds(-1, getContentHeight() + 1, getScreenWidth() + 2, 0);
		}
		
		// The tab list is fetched anew on each show, and the active tab is this chat's index, or
		// -1 when it is not listed.
		messages = Instango.rosterScreen.getChatWindowList();
		int active = findMessageIndex(chatId);
		tabBar.setTabs(messages, active);
		
		updateSoftKeys();
		
		// Hide after 2 seconds
		if (Instango.getBooleanSetting("chatwindow.showheaders", true) && showHeaders) {
			headerDeadline = System.currentTimeMillis() + 2000;
			repaintCurrent();
		}
		
		// The header is skipped once after returning from the reply box; resetting the flag here
		// lets later shows display it again.
		showHeaders = true;
		super.onShown();
	}

	public final void setTabs(Vector messages) {
		this.messages = messages;
		int active = findMessageIndex(chatId);
		tabBar.setTabs(messages, active);
	}
	
	public final void dispatchKeyPressed(int code) {
		// Any key except mapped key 5 on an empty input hides the header at once; after that a
		// true result from handleKey ends the dispatch.
		if (inputField.getText().length() == 0 && KeyCodes.mapKey(code) == 5) {
			// ignore
		}
		else {
			if (headerDeadline != 0) {
				headerDeadline = 0;
				repaintCurrent();
			}
		}

		if (handleKey(code)) {
			return;
		}
		
		// Mapped key 1 goes to the base screen.
		if (KeyCodes.mapKey(code) == 1) {
			super.dispatchKeyPressed(code);
		}
		else if (KeyCodes.mapKey(code) == 2) {
			// Mapped key 2 follows the same order updateSoftKeys uses for the right label: send
			// typed text, cancel an upload, stop recording, stop playback, then the configured
			// action.
			if (inputField.getText().length() > 0) {
				Instango.connection.sendMessage(chatId, inputField.getText());
				// Sent text is echoed into the list as "me" and the field cleared, the same steps
				// used for raw code 10, link taps and reply box OK.
				messageList.addMessage(inputField.getText(), "me");
				inputField.setText("");
			}
			else if (Instango.contactStore.isUploading()) {
				Instango.contactStore.cancel();
			}
			else if (Instango.chatManager.isUploading()) {
				Instango.chatManager.stopUpload();
			}
			else if (Instango.roster.isRecording()) {
				Instango.roster.endRecording();
			}
			else if (Instango.roster.isPlaying()) {
				Instango.roster.stopPlayback();
			}
			else if (Instango.getSettingOrDefault("button.chat.rightsoftkey", "replyeditor").equals("replyeditor")) {
				showReplyEditor();
			}
			else if (Instango.getSettingOrDefault("button.chat.rightsoftkey", "replyeditor").equals("ptt")) {
				Instango.roster.startRecording(this);
			}
			else if (Instango.getSettingOrDefault("button.chat.rightsoftkey", "replyeditor").equals("closechat")) {
				Instango.rosterScreen.closeChat(chatId);
			}
		}
		else if (KeyCodes.mapKey(code) == 3 || KeyCodes.mapKey(code) == 4) {
			messageList.handleKey(code);
		}
		else if (KeyCodes.mapKey(code) == 7) {
			messageList.handleKey(code);
		}
		else if (code == 10) {
			// Raw key code 10 sends typed text but does nothing on an empty field.
			if (inputField.getText().length() > 0) {
				Instango.connection.sendMessage(chatId, inputField.getText());
				messageList.addMessage(inputField.getText(), "me");
				inputField.setText("");
			}
		}
		else {
			// With an empty input, mapped keys 5 and 6 open the previous or next tab's chat,
			// passing 2 or 1 to openChat; at either end of the list, or when this chat is not
			// listed, the roster screen is shown with the same argument.
			if (inputField.getText().length() == 0 && KeyCodes.mapKey(code) == 5) {
			    int index = findMessageIndex(chatId);
			    if (index != -1 && index > 0) {
			    	ChatWindow other = (ChatWindow)messages.elementAt(index - 1);
			    	Instango.rosterScreen.openChat(other.name, 2);
			    }
			    else {
			    	showScreenAt(Instango.rosterScreen, 2);
			    }
			}
			else if (inputField.getText().length() == 0 && KeyCodes.mapKey(code) == 6) {
			    int index = findMessageIndex(chatId);
			    if (index != -1 && index < messages.size() - 1) {
			    	ChatWindow other = (ChatWindow)messages.elementAt(index + 1);
			    	Instango.rosterScreen.openChat(other.name, 1);
			    }
			    else {
			    	showScreenAt(Instango.rosterScreen, 1);
			    }
			}
			else if (Instango.getBooleanSetting("chatwindow.inlineedit", true)) {
				// Other keys type into the inline field; without inline editing they open the
				// reply box when that option is on, and are otherwise dropped.
				inputField.handleKey(code);
			}
			else if (Instango.getBooleanSetting("chatwindow.autoopenreplyeditor", false)) {
				showReplyEditor();				
			}
		}
	}

	public final void onKeyReleased(int code) {
		// With push-to-talk on the right soft key, releasing that key ends the recording started
		// by the press.
		if (KeyCodes.mapKey(code) == 2 && Instango.getSettingOrDefault("button.chat.rightsoftkey", "replyeditor").equals("ptt")) {
			if (Instango.roster.isRecording()) {
				Instango.roster.getElapsedMs();
			}
			Instango.roster.endRecording();
		}
	}
	
	public final void onMenuItemSelected(String command) {
		if (command.equals("contactlist")) {
			showScreen(Instango.rosterScreen);
		}
		else if (command.equals("close")) {
			Instango.rosterScreen.closeChat(chatId);
		}
		else if (command.equals("replyeditor")) {
			showReplyEditor();
		}
		else if (command.startsWith("link.open.")) {
			// The suffix is the link id that onLinkTapped put into the command, turned back into
			// an href by the message list.
			String idString = command.substring("link.open.".length());
			System.out.println("Link ID " + idString);
			String href = messageList.getLinkHref(Integer.parseInt(idString));
			try {
				System.out.println("HREF " + href);
				if (href.startsWith("ptt://")) {
					// ptt links are queued on the roster service by their target.
					final String id = LinkParser.extractTarget(href);
					System.out.println("PTT " + id);
					Instango.roster.enqueue(id);
				}
				else if (href.startsWith("picture://")) {
					final String path = LinkParser.extractTarget(href);
					System.out.println("SendPicture " + path);
					try {
						// picture links are mapped to a download URL; a null URL or any exception
						// opens nothing.
						String url = AccountPanel.toDownloadUrl(path);
						if (url != null) {
							Instango.instance.platformRequest(url);
						}
					}
					catch (Exception e) {
						// ignore
					}
				}
				else if (href.startsWith("file://")) {
					final String id = LinkParser.extractTarget(href);
					System.out.println("FileTransfer " + id);

					// Rewrite URL
					String url = null;
					int start = id.indexOf("http://");
					int end = -1;
					if (start != -1) {
						end = id.indexOf(" ", start);
					}
					if (start != -1 && end != -1) {
						url = id.substring(start, end);

						try {
							// The download action starts a new query, or is appended to an
							// existing one when the URL already has a question mark.
							String full = (url.indexOf("?") == -1) 
								? (url + "?action=download") : (url + "&action=download");
							System.out.println("Opening URL " + full);
							Instango.instance.platformRequest(full);
						}
						catch (Exception e) {
							System.out.println(e);
						}
					}
				}
				else {
					// Any other href goes straight to the platform, and failures anywhere in this
					// block are only logged.
					Instango.instance.platformRequest(href);
				}
			}
			catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
		else if (command.equals("ptt") && !Instango.roster.isRecording()) {
			// The ptt item toggles: it starts recording with this screen as callback, or ends a
			// recording already running.
			Instango.roster.startRecording(this);
		}
		else if (command.equals("ptt") && Instango.roster.isRecording()) {
			Instango.roster.endRecording();
		}
		else if (command.equals("history.clear")) {
			// Clears the stored history for the full chat id.
			Instango.getContacts().getOrCreateDataForJID(chatId).clearHistory();
			messageList.getPageStep();
		}
		
		else if (command.equals("ptt.play")) {
			// nothing to do
		}
		else if (command.equals("filetransfer")) {
			// The file transfer and camera items do nothing when their service is absent.
			if (Instango.menuManager != null) {
				Instango.menuManager.setListener((ChatEventListener) this);
				showScreen(Instango.menuManager);
			}
		}
		else if (command.equals("picture.capture")) {
			if (Instango.cameraCapture != null) {
				Instango.cameraCapture.startCapture(this);
			}
		}
		else if (command.equals("insertemoticon")) {
			Instango.bookmarks.show(this);
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
		// Only commands from this screen's reply box are handled; returning to the chat from it
		// does not show the header again.
		if (displayable == replyBox) {
			showHeaders = false;
			System.out.println("Disabling showHeader");
			showScreen(this);
			if (command.getCommandType() == Command.OK) {
				// Cancel only returns to the chat; OK sends the box text and clears the inline
				// field, whose text was copied into the box when it opened.
				Instango.connection.sendMessage(chatId, replyBox.getString());
				messageList.addMessage(replyBox.getString(), "me");
				inputField.setText("");
			}
		}
	}

	public final void refreshMenu() {
		updateSoftKeys();
	}

	private void updateSoftKeys() {
		if (inputField.getText().length() > 0) {
			setRightLabel(StringLocalizer.translate("Send"));
		}
		else if (Instango.contactStore.isUploading()) {
			setRightLabel(StringLocalizer.translate("Cancel Upload"));
		}
		else if (Instango.chatManager.isUploading()) {
			setRightLabel(StringLocalizer.translate("Cancel Upload"));
		}
		else if (Instango.roster.isRecording()) {
			setRightLabel(StringLocalizer.translate("Stop Recording"));
		}
		else if (Instango.roster.isPlaying()) {
			setRightLabel(StringLocalizer.translate("Cancel"));
		}
		else if (Instango.getSettingOrDefault("button.chat.rightsoftkey", "replyeditor").equals("replyeditor")) {
			setRightLabel(StringLocalizer.translate("Chat Message"));
		}
		else if (Instango.getSettingOrDefault("button.chat.rightsoftkey", "replyeditor").equals("ptt")) {
			setRightLabel(StringLocalizer.translate("Push to Talk"));
		}
		else if (Instango.getSettingOrDefault("button.chat.rightsoftkey", "replyeditor").equals("closechat")) {
			setRightLabel(StringLocalizer.translate("Close Chat"));
		}

		this.setLeftLabel("Menu");
	}

	private int findMessageIndex(String chatId) {
		// Scans every window and keeps the last one whose name equals the id, returning -1 when
		// none match.
		int index = -1;
		for (int i = 0; i < messages.size(); i++) {
			ChatWindow window = (ChatWindow)messages.elementAt(i);
			if (window.name.equals(chatId)) {
				index = i;
			}
		}
		return index;
	}
	
	private void showReplyEditor() {
		System.out.println("Showing reply editor");
		if (replyBox == null) {
			// Built once and reused; it holds up to 512 characters with no input constraint, and
			// this screen handles its Send and Cancel commands.
			replyBox = new TextBox(StringLocalizer.translate("Reply"), "", 512, 0);
			replyBox.addCommand(new Command(StringLocalizer.translate("Send"), Command.OK, 1));
			replyBox.addCommand(new Command(StringLocalizer.translate("Cancel"), Command.CANCEL, 2));
			replyBox.setCommandListener(this);
		}
		
		// The title and ticker show the last added message text, once there is one.
		if (replyTitle != null) {
			replyBox.setTitle(replyTitle);
			replyBox.setTicker(new Ticker(replyTitle));
		}
		
		// The box starts with the inline field's text, so a draft carries over.
		replyBox.setString(inputField.getText());

		Instango.display.setCurrent(replyBox);
	}

	protected final void paintForeground(Graphics graphics) {
		super.paintForeground(graphics);

		// The contact header is drawn only when no upload, recording, pending transfer or playback
		// is active; otherwise the progress panel replaces it.
		if (!Instango.contactStore.isUploading() && !Instango.chatManager.isUploading() && !Instango.roster.isRecording() && !Instango.roster.isPending() && !Instango.roster.isPlaying()) {
			if (headerDeadline != 0) {
				Image tile = Instango.getContacts().getDataForJID(avatarKey).getAvatarScaled();
				if (tile == null) {
					 tile = Instango.avatarCache.getAvatarScaled();
				}

				int textHeight = Fonts.largeFont.getHeight();
				Fonts.largeFont.stringWidth(title);
				
				if (subtitle != null) {
					textHeight = Fonts.largeFont.getHeight() + Fonts.smallFont.getHeight();
					int lineWidth = Math.max(Fonts.largeFont.stringWidth(title), Fonts.smallFont.stringWidth(subtitle));
				}
				int imageHeight = tile.getHeight();
				int imageWidth = tile.getWidth();
				
				int baseY = toScreenY(messageList.getY());
				int w = getScreenWidth();
				// The panel fits the taller of avatar and text with 7 pixels above and below, e.g.
				// a 32 high tile beside a 20 high title and a 14 high subtitle gives h = 7 + 34 +
				// 7 = 48.
				int h = 7 + Math.max(imageHeight, textHeight) + 7;

				DrawUtils.drawNinePatch(graphics, Instango.panelFrame, 0, baseY, w, h, 8, 8, 8, 8);
				graphics.setColor(255, 255, 255);

				if (subtitle != null) {
					// With a subtitle the two lines are centred as a block, e.g. h 48 and text
					// height 34 put the subtitle bottom at baseY + 41 and the title bottom one
					// small-font height higher.
					Fonts.largeFont.drawString(graphics, title, imageWidth + 7 + 5, baseY + (h + textHeight) / 2 - Fonts.smallFont.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
					Fonts.smallFont.drawString(graphics, subtitle, imageWidth + 7 + 5, baseY + (h + textHeight) / 2, Graphics.LEFT | Graphics.BOTTOM);
				}
				else {
					Fonts.largeFont.drawString(graphics, title, imageWidth + 7 + 5, baseY + (h + textHeight) / 2, Graphics.LEFT | Graphics.BOTTOM);
				}

				// The avatar is centred vertically, e.g. a 32 high tile in a 48 high panel spans
				// baseY + 8 to baseY + 40.
				graphics.drawImage(tile, 7, baseY + (h + imageHeight) / 2, Graphics.LEFT | Graphics.BOTTOM);
			}
		}
		
		else {
			String description = "";
			int progress = 0;
			
			if (Instango.contactStore.isUploading()) {
				// Byte counts become whole kilobytes by integer division, e.g. 5000 bytes shows as
				// 4KB.
				String current = String.valueOf(Instango.contactStore.getBytesSent() / 1024L);
				String total = String.valueOf(Instango.contactStore.getTotalBytes() / 1024L);
				description = "Upload (" + current + "KB of " + total + "KB)";
				progress = Instango.contactStore.getProgressPercent();
			}
			else if (Instango.chatManager.isUploading()) {
				String current = String.valueOf(Instango.chatManager.getBytesSent() / 1024L);
				String total = String.valueOf(Instango.chatManager.getTotalBytes() / 1024L);
				description = "Upload (" + current + "KB of " + total + "KB)";
				progress = Instango.chatManager.getProgress();
			}
			else if (Instango.roster.isRecording()) {
				// Elapsed milliseconds are shown as whole seconds, e.g. 65400 becomes 65s.
				String current = new Integer(Instango.roster.getElapsedMs() / 1000).toString();
				description = "Recording (" + current + "s)";
				progress = Instango.roster.getElapsedUnits();
			}
			else if (Instango.roster.isPlaying()) {
				String current = new Integer(Instango.roster.getMediaMs() / 1000).toString();
				description = "Playing (" + current + "s)";
				progress = Instango.roster.getPlaybackPercent();
			}
			else if (Instango.roster.isPending()) {
				// A pending roster transfer is labelled as an upload using its played and total
				// byte counts.
				String current = String.valueOf(Instango.roster.getBytesPlayed() / 1024L);
				String total = String.valueOf(Instango.roster.getTotalBytes() / 1024L);
				description = "Upload (" + current + "KB of " + total + "KB)";
				progress = Instango.roster.getProgressPercent();
			}
			
			int textHeight = Fonts.smallFont.getHeight();
			int imageHeight = 0;
			int imageWidth = 0;

			int baseY = toScreenY(messageList.getY());
			int w = getScreenWidth();
			// The panel fits a bar one small-font line high plus the caption line below it, with 7
			// pixels above and below.
			int h = 7 + textHeight * 2 + 7;

			DrawUtils.drawNinePatch(graphics, Instango.panelFrame, 0, baseY, w, h, 8, 8, 8, 8);
			graphics.setColor(255, 255, 255);
			graphics.drawRect(7, baseY + 7, w - 7 - 7, textHeight);
			// The fill scales the percentage across the display width less 18, e.g. 50 percent on
			// a 240 wide display fills 111 pixels.
			graphics.fillRect(9, baseY + 7 + 2, (progress * (getDisplayWidth() - 18)) / 100, textHeight - 3);
			Fonts.smallFont.drawString(graphics, description, 7, baseY + 7 + textHeight, Graphics.LEFT | Graphics.TOP);
		}
	}
	
	protected final void tick() {
		super.tick();
		if (Instango.roster.isRecording() || Instango.roster.isPending() || Instango.roster.isPlaying() || Instango.chatManager.isUploading() || Instango.contactStore.isUploading()) {
			// The post-increment compares before adding, so the refresh runs when the counter
			// reads 5 and it then restarts at 0: once every six ticks.
			if (animationTick++ == 5) {
				animationTick = 0;
				updateSoftKeys();
				repaintCurrent();
			}
			uploadActive = true;
		}
		else if (uploadActive) {
			// One last refresh after activity stops restores the normal soft key label and drops
			// the progress panel.
			updateSoftKeys();
			repaintCurrent();
			uploadActive = false;
		}
		
		// Hides the header once the deadline set in onShown has passed.
		if (headerDeadline != 0 && System.currentTimeMillis() > headerDeadline) {
			headerDeadline = 0;
			repaintCurrent();
		}
	}

	/**
	 * The sent text holds the path, then port and size between # marks; the size is added to the
	 * connection's written count even when no path arrived.
	 */
	public final void onPttReceived(String path, int size, int port) {
		updateSoftKeys();
		repaintCurrent();
		
		if (path != null && path.length() > 0) {
			String text = "You have received an instango Push-to-Talk message. Click to listen " + path
				+ " #ptt#" + port + "#" + size + "#";
			Instango.connection.sendMessage(chatId, text);
			messageList.addMessage(text, "me");
		}
		
		Instango.connection.addWritten(size);
	}

	public final void refreshView() {
		updateSoftKeys();
		repaintCurrent();
	}
	
	public final void onLinkTapped(int linkId, String href) {
		Rect bounds = messageList.getLinkBounds(linkId);
		// A valid link opens a one-item popup whose command holds the link id; a tap anywhere else
		// sends typed text or, on an empty field, opens the reply box.
		if (linkId != -1 && bounds != null && href != null) {
			MenuList popup = new MenuList();
			
			if (href != null && href.startsWith("ptt://")) {
				popup.addElement(new MenuItem("link.open." + linkId, StringLocalizer.translate("Play Audio Message")));
			}
			else if (href != null && href.startsWith("picture://")) {
				popup.addElement(new MenuItem("link.open." + linkId, StringLocalizer.translate("Show Picture...")));
			}
			else if (href != null && href.startsWith("file://")) {
				popup.addElement(new MenuItem("link.open." + linkId, StringLocalizer.translate("Open File...")));
			}
			else {
				popup.addElement(new MenuItem("link.open." + linkId, StringLocalizer.translate("Open Link in Browser...")));
			}
			
			// The popup is anchored at the link's horizontal centre, 5 pixels below its top, after
			// conversion to screen coordinates.
			showPopup(popup, identity(bounds.x + bounds.width / 2), toScreenY(messageList.toLocal(bounds.y + 5)), Graphics.HCENTER | Graphics.TOP);
		}
		else if (inputField.getText().length() > 0) {
			Instango.connection.sendMessage(chatId, inputField.getText());
			messageList.addMessage(inputField.getText(), "me");
			inputField.setText("");
		}
		else {
			showReplyEditor();
		}
	}
	
	public final void onFileSelected(String file, String desc) {
		// Returns to this screen before the chat service uploads the file with this screen as
		// callback.
		showScreen(this);
		Instango.chatManager.startUpload(file, desc, this);
	}
	
	public final void onCaptured(Image imageData, byte[] bytes) {
		Instango.contactStore.startUpload(bytes, this);
	}
	
	/**
	 * The message holds the name, then description and size between # marks; the size is counted
	 * as written even when no name arrived, narrowed to int.
	 */
	public final void onUploadFinished(String name, String description, long size) {
		updateSoftKeys();
		repaintCurrent();
		
		if (name != null && name.length() > 0) {
			String shortName = name;
			String text = "You have received an instango file transfer. Click to download " + shortName
				+ " #file#" + description + "#" + size + "#";
			Instango.connection.sendMessage(chatId, text);
			messageList.addMessage(text, "me");
		}
		
		Instango.connection.addWritten((int)size);
	}
	
	/**
	 * The message holds the path, then the size between # marks; the size is counted as written
	 * even when no path arrived.
	 */
	public final void onPictureReceived(String path, long size) {
		updateSoftKeys();
		repaintCurrent();
		
		if (path != null && path.length() > 0) {
			String text = "You have received an instango picture message. Click to download " + path
				+ " #pic#" + size + "#";
			Instango.connection.sendMessage(chatId, text);
			messageList.addMessage(text, "me");
		}
		
		Instango.connection.addWritten((int)size);
	}

	public final void setInputText(String text) {
		// Appends rather than replaces, so inserted text lands after what is already typed.
		inputField.appendText(text);
	}
}
