/*
 * Provides a base screen for a MIDP (javax.microedition.lcdui) interface: Widget components sit in
 * a vertically scrollable content area between a title bar and a soft-key bar, and popup menus, a
 * message overlay and a progress bar can be layered on top. Static fields hold state shared by
 * every screen, chiefly the DisplayManager that shows the current screen and takes repaint
 * requests, plus the skin images. Key and pointer input goes to the message, progress and popup
 * layers first, and only unused input reaches the focused or touched widget. paint draws
 * background, components shifted by the scroll offset, bars, scroll bar, popups and message in
 * that order, so later layers cover earlier ones. onShown starts the 200 ms timer that drives
 * tick, and stopRefreshTimer cancels it.
 */
import com.zalvira.gui.util.StringLocalizer;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen {

	/**
	 * Sentinel row that popups compare by reference: it gets a 3 px row and is drawn as a line
	 * instead of text.
	 */
	static public final MenuItem separator = new MenuItem();

	/**
	 * Read by showAlert, so it must be set before any alert is shown.
	 */
	static public Display display = null;
	static public DisplayManager displayManager = new DisplayManager();
	/**
	 * Tiled over the content area behind open popups; skipped when null.
	 */
	static public Image backgroundImage = null;
	static public Image titleImage = null;
	/**
	 * Nine-patch frame for popups that are not full screen; when null those popups get no frame.
	 */
	static public Image itemImage = null;
	/**
	 * The progress bar is drawn only while this is non-null; its slices form the indeterminate
	 * animation.
	 */
	static public Image busyImage = null;
	/**
	 * Cached gradient for the determinate bar, rebuilt whenever the soft-key bar height changes.
	 */
	static private Image progressBarImage = null;
	/**
	 * When null, the scroll thumb is drawn from plain lines instead of this nine-patch.
	 */
	static public Image scrollThumbImage = null;
	/**
	 * Drawn above the message text whenever a message is active, so it must be set before
	 * showMessage.
	 */
	static public Image messageIcon = null;
	/**
	 * When true, every popup is laid out full screen whatever the display size.
	 */
	static private boolean compactMode = false;
	static private boolean animateScroll = false;

	private String title = "";
	private String leftLabel = "";
	private String rightLabel = "";
	/**
	 * Order here is both paint order and the order focusNext and focusPrevious walk.
	 */
	private Vector components = new Vector();
	private Widget focusedComponent = null;
	/**
	 * ListEntry items keyed by their title, with description as the shown label and an optional
	 * icon.
	 */
	private Vector softKeys = new Vector();
	/**
	 * Content pixels scrolled off the top; setScrollOffset keeps it between 0 and scrollable
	 * height minus content height.
	 */
	private int scrollOffset = 0;
	private boolean scrollable = true;
	private boolean chromeHidden = false;
	private MenuList defaultCommand = null;
	/**
	 * Time until which the scroll bar is drawn; 0 means no hide repaint is pending.
	 */
	private long scrollHideTime = 0;

	/**
	 * Pager stack; the last element takes keys, and opening a submenu pushes another Pager on top.
	 */
	private Vector popupStack = new Vector();
	/**
	 * Selection gradients keyed by item height, so each row height is built only once.
	 */
	private PairList imageCache = new PairList();

	private boolean messageActive = false;
	/**
	 * Holds the message id, which is handed back to onMessageAction.
	 */
	protected String messageText = "";
	private String messageBody = "";
	private String messageLeftLabel = "";
	private String messageRightLabel = "";

	private boolean progressVisible = false;
	private int animationFrame = 0;
	/**
	 * -1 selects the animated busy strip; any other value fills that share of progressMax.
	 */
	private int progressValue = -1;
	private int progressMax = 100;

	private boolean dragging = false;
	private int dragStartX;
	private int dragStartY;
	private int dragStartScroll;
	private Widget dragComponent = null;

	/**
	 * Filled in the constructor row by row as 0x33000000 * (3 - y), giving alpha 0x99, 0x66, 0x33
	 * and 0 for rows 0 to 3.
	 */
	final private int[] gradientPixels = new int[32*4];
	final private int[] translucentPixels = new int[32*32];


	final private int[] upArrowPixels = new int[] {
		0x00000000, 0x0E000000, 0x2B000000, 0x55000000,
		0x00000000, 0x07000000, 0x15000000, 0x2B000000,
		0x00000000, 0x02000000, 0x07000000, 0x0E000000,
	};
	final private int[] downArrowPixels = new int[] {
		0x55000000, 0x2B000000, 0x0E000000,
		0x2B000000, 0x15000000, 0x07000000,
		0x0E000000, 0x07000000, 0x02000000,
	};
	final private int[] rightArrowPixels = new int[] {
		0x00000000, 0x00000000, 0x00000000,
		0x0E000000, 0x07000000, 0x02000000,
		0x2B000000, 0x15000000, 0x07000000,
		0x55000000, 0x2B000000, 0x0E000000,
	};
	final private int[] smallUpArrowPixels = new int[] {
		0x7F000000, 0x40000000, 0x15000000,
	};
	final private int[] smallDownArrowPixels = new int[] {
		0x7F000000,	0x40000000,	0x15000000,
	};
	final private int[] closeIconPixels = new int[] {
		0xff000000, 0x00000000, 0x00000000, 0x00000000,
		0xff000000, 0xff000000, 0x00000000, 0x00000000,
		0xff000000, 0xff000000, 0xff000000, 0x00000000,
		0xff000000, 0xff000000, 0xff000000, 0xff000000,
		0xff000000, 0xff000000, 0xff000000, 0x00000000,
		0xff000000, 0xff000000, 0x00000000, 0x00000000,
		0xff000000, 0x00000000, 0x00000000, 0x00000000,
	};

	/**
	 * Built from the 4 by 7 closeIconPixels table and drawn right-aligned on rows that open a
	 * submenu.
	 */
	private Image submenuArrowImage;
	private Image bottomBarImage;
	private Image topBarImage;

	/**
	 * Replaced by a fresh task in every onShown.
	 */
	private RefreshTask refreshTask = new RefreshTask(this, this);

	public MenuScreen(String title) {
		this.title = title;
		for (int x = 0; x < 32; ++x)
			for (int y = 0; y < 4; ++y)
				gradientPixels[x + y * 32] = 0x33000000 * (3-y);
		for (int i = 0; i < 32 * 32; ++i)
			translucentPixels[i] = 0x33000000;

		Image.createRGBImage(gradientPixels, 32, 4, true);

		Image.createRGBImage(upArrowPixels, 4, 3, true);
		Image.createRGBImage(downArrowPixels, 3, 3, true);
		Image.createRGBImage(rightArrowPixels, 3, 4, true);
		Image.createRGBImage(smallUpArrowPixels, 1, 3, true);
		Image.createRGBImage(smallDownArrowPixels, 3, 1, true);

		submenuArrowImage = Image.createRGBImage(closeIconPixels, 4, 7, true);

		int height = getTitleBarHeight();
		// A new instance has no topBarImage yet, so the gradient is built whenever the bar has a
		// height.
		if (topBarImage == null || height != topBarImage.getHeight())
			if (height > 0)
				topBarImage = DrawUtils.createGradientImage(32, height, Fonts.titleGradientTop, Fonts.titleGradientBottom);
		// The soft-key bar height is 0 on RIM or intent platforms, so no bottom gradient is made
		// there.
		height = getSoftKeyBarHeight();
		if (bottomBarImage == null || height != bottomBarImage.getHeight())
			if (height > 0)
				bottomBarImage = DrawUtils.createGradientImage(32, height, Fonts.softKeyGradientTop, Fonts.softKeyGradientBottom);
	}

	/**
	 * Shows the screen with the scroll offset at 0.
	 */
	static public void showScreen(MenuScreen menuScreen) {
		displayManager.show(menuScreen, 0);
	}

	static public void showScreenAt(MenuScreen menuScreen, int scrollOffset) {
		displayManager.show(menuScreen, scrollOffset);
	}

	public static MenuScreen getCurrent() {
		return displayManager.getCurrentScreen();
	}

	static public void setCompactMode(boolean enabled) {
		compactMode = enabled;
	}

	static public void setAnimateScroll(boolean enabled) {
		animateScroll = enabled;
	}

	/**
	 * The alert stays until the user closes it, and the display then returns to displayManager.
	 */
	static public void showAlert(String title, String text) {
		Alert alert = new Alert(title, text, (Image)null, null);
		alert.setTimeout(Alert.FOREVER);
		display.setCurrent(alert, displayManager);
	}

	public final boolean isCurrent() {
		// True only while the manager is shown and this screen is its current one.
		return displayManager.isShown() && displayManager.getCurrentScreen() == this;
	}

	public final Widget getFocusedComponent() {
		return focusedComponent;
	}

	/**
	 * The old focus gets updateParent before the field changes and the new one after, so both see
	 * their new state.
	 */
	public final void setFocusedComponent(Widget v) {
		if (focusedComponent != null)
			focusedComponent.updateParent();
		focusedComponent = v;
		if (v != null)
			v.updateParent();
	}

	public final void setDragComponent(Widget v) {
		dragComponent = v;
	}

	/**
	 * Edges count as inside: with left 0 and width 10, x = 10 is still a hit.
	 */
	static public boolean isInside(int x, int y, int left, int top, int width, int height) {
		if (x >= left && x <= left + width && y >= top && y <= top + height)
			return true;
		return false;
	}

	/**
	 * The widget is appended, so it paints last and is reached last by focus traversal.
	 */
	public final void addComponent(Widget widget) {
		components.addElement(widget);
		widget.setParent(this);
	}

	/**
	 * Parents are cleared before the list is emptied; focusedComponent keeps its value, so
	 * focusNext and focusPrevious do nothing until focus is set again.
	 */
	public final void removeComponents() {
		for (int i = 0; i < components.size(); ++i)
			((Widget)components.elementAt(i)).setParent(null);
		components.setSize(0);
	}

	public final void focusNext() {
		// Works only when the current focus is one of the components; with null focus nothing
		// moves. With 3 components and focus at index 2, the next index is (2 + 1) % 3 = 0.
		if (components.indexOf(getFocusedComponent()) != -1) {
			Widget old = getFocusedComponent();
			Widget ret = null;
			Widget v = old;
			// Walk the list cyclically until a focusable component turns up or the start is reached again.
			do {
				v = (Widget)components.elementAt((components.indexOf(v) + 1) % components.size());
				if (v.isSelectable())
					ret = v;
			} while (ret == null && v != old);
			// If no component can take focus, the loop stops back at the old one and focus becomes
			// null; nothing is then scrolled into view.
			setFocusedComponent(ret);
			if (ret != null)
				ensureVisible(ret);
			showScrollBar();
		}
	}

	public final void focusPrevious() {
		if (components.indexOf(getFocusedComponent()) != -1) {
			Widget old = getFocusedComponent();
			Widget ret = null;
			Widget v = old;
			do {
				// Adding size keeps the index non-negative: from index 0 with 3 components, (0 - 1
				// + 3) % 3 = 2.
				v = (Widget)components.elementAt((components.indexOf(v) - 1 + components.size()) % components.size());
				if (v.isSelectable())
					ret = v;
			} while (ret == null && v != old);
			setFocusedComponent(ret);
			if (ret != null)
				ensureVisible(ret);
			showScrollBar();
		}
	}

	public final int getScreenWidth() {
		return displayManager.getWidth();
	}

	/**
	 * Both bar heights drop to 0 while the chrome is hidden and no message or popup is open.
	 */
	public final int getContentHeight() {
		return displayManager.getHeight() - getTitleBarHeight() - getSoftKeyBarHeight();
	}

	/**
	 * Turning scrolling off also resets the offset to 0.
	 */
	public final void setScrollable(boolean scrollable) {
			this.scrollable = scrollable;
			if (!this.scrollable)
				scrollOffset = 0;
		displayManager.repaintAll();
	}

	public final void setChromeHidden(boolean hidden) {
		chromeHidden = hidden;
		displayManager.repaintAll();
	}

	public final boolean isChromeHidden() {
		return chromeHidden;
	}

	/**
	 * Takes content coordinates and converts y to the screen before asking for the repaint.
	 */
	public final void repaintRegion(int x, int y, int w, int h) {
		repaintRect(x, toScreenY(y), w, h);
	}

	/**
	 * Forces pending repaints to run now; the scroll animation relies on this to show each frame.
	 */
	public final void flushRepaint() {
		displayManager.serviceRepaints();
	}

	public final void setLeftLabel(String left) {
		// Repaints only the soft-key bar, and only when the label really changes.
		if (!leftLabel.equals(left)) {
			leftLabel = left;
			repaintRect(0, displayManager.getHeight() - getSoftKeyBarHeight(), displayManager.getWidth(), getSoftKeyBarHeight());
		}
	}

	public final void setRightLabel(String right) {
		if (!rightLabel.equals(right)) {
			rightLabel = right;
			repaintRect(0, displayManager.getHeight() - getSoftKeyBarHeight(), displayManager.getWidth(), getSoftKeyBarHeight());
		}
	}

	/**
	 * Searches from the end, so the newest entry with a matching title wins.
	 */
	private ListEntry findSoftKey(String id) {
		for (int i = softKeys.size() - 1; i >= 0; --i) {
			ListEntry e = (ListEntry)softKeys.elementAt(i);
			if (e.title.equals(id))
				return e;
		}
		return null;
	}

	/**
	 * Adds a new entry or updates an existing one. Icons are compared by reference. The repaint
	 * covers the title bar because soft keys are normally drawn there.
	 */
	public final void setSoftKey(String id, String label, Image icon) {
		ListEntry s = findSoftKey(id);
		if (s == null) {
			s = new ListEntry(this, id, label, icon);
			softKeys.addElement(s);
			repaintRect(0, 0, displayManager.getWidth(), getTitleBarHeight());
		}
		else
		if (!s.description.equals(label) || s.icon != icon) {
			s.description = label;
			s.icon = icon;
			repaintRect(0, 0, displayManager.getWidth(), getTitleBarHeight());
		}
	}

	public final void removeSoftKey(String id) {
		ListEntry s = findSoftKey(id);
		if (s != null) {
			softKeys.removeElement(s);
			repaintRect(0, 0, displayManager.getWidth(), getTitleBarHeight());
		}
	}

	public final void setDefaultCommand(MenuList menu) {
		defaultCommand = menu;
	}

	public final MenuList getDefaultCommand() {
		return defaultCommand;
	}

	/**
	 * A message counts as a popup here, as well as any open Pager.
	 */
	public final boolean hasNoPopups() {
		if (messageActive)
			return false;
		if (popupStack.size() > 0)
			return false;
		return true;
	}

	/**
	 * Pushes the popup, then sizes and places it. The alignment flags are stored in itemHeight.
	 * The popup is anchored at (x, y) and then kept on screen: with anchor x 120, width 80 and
	 * HCENTER, x becomes 80; on a 240 px screen an x of 200 with width 80 is pulled back to 240 -
	 * 80 - 4 = 156.
	 */
	private void layoutPopup(Pager popup, int x, int y, int pos) {
		popupStack.addElement(popup);
		popup.itemHeight = pos;
		popup.anchorX = x;
		popup.anchorY = y;
		// A display at most 160 px in either direction forces full-screen popups; a flag already
		// set by the caller stays set.
		if (displayManager.getWidth() <= 160 || displayManager.getHeight() <= 160 || compactMode)
			popup.fullScreen = true;
		popup.selected = 0;

		int maxWidth = 0;
		int h = 0;
		if (popup.fullScreen) {
			popup.borderLeft = 0;
			popup.borderRight = 0;
		}
		for (int i = 0; i < popup.items.size(); ++i) {
			MenuItem item = (MenuItem)popup.items.elementAt(i);
			String label = item.text;
			if (Fonts.menuFont.stringWidth(label) > maxWidth)
				maxWidth = Fonts.menuFont.stringWidth(label);
			// MenuItem.setIndex records the row height, which getIndex later reads back for
			// painting and hit tests.
			if (item == separator) {
				h += 3;
				MenuItem.setIndex(item, 3);
			}
			else {
				h += getItemHeight();
				MenuItem.setIndex(item, getItemHeight());
			}
		}
		// Width is the widest label plus the icon and text insets; fullWidth then widens it to the
		// display before borders are added.
		popup.width = popup.iconInset + maxWidth + popup.textInset;
		popup.height = h;
		if (popup.fullWidth)
			popup.width = displayManager.getWidth();
		popup.width += popup.borderLeft + popup.borderRight;
		popup.height += popup.borderTop + popup.borderBottom;
		if ((popup.itemHeight & Graphics.HCENTER) > 0)
			popup.x = popup.anchorX - popup.width / 2;
		else if ((popup.itemHeight & Graphics.RIGHT) > 0)
			popup.x = popup.anchorX - popup.width;
		else
			popup.x = popup.anchorX;
		if ((popup.itemHeight & Graphics.VCENTER) > 0)
			popup.y = popup.anchorY - popup.height / 2;
		else if ((popup.itemHeight & Graphics.BOTTOM) > 0)
			popup.y = popup.anchorY - popup.height;
		else
			popup.y = popup.anchorY;
		// A popup pushed right or down is moved back with a 4 px gap; one off the left or top edge
		// is placed 2 px in.
		if (popup.x + popup.width > displayManager.getWidth())
			popup.x = displayManager.getWidth() - popup.width - 4;
		if (popup.x < 0)
			popup.x = 2;
		if (popup.y + popup.height > displayManager.getHeight())
			popup.y = displayManager.getHeight() - popup.height - 4;
		if (popup.y < 0)
			popup.y = 2;
		// Full-screen layout drops the anchor and fills the content area; x = -1 and width + 2
		// push the side edges off screen.
		if (popup.fullScreen) {
			popup.x = -1;
			popup.y = getTitleBarHeight();
			popup.width = displayManager.getWidth() + 2;
			popup.height = displayManager.getHeight() - getTitleBarHeight() - getSoftKeyBarHeight();
		}
		// Pager.getOffsetOf counts rows from top + paddingTop and paint draws them from y +
		// borderTop, so a moved selection repaints the rows where they are drawn.
		popup.top = popup.y + popup.borderTop - popup.paddingTop;
		displayManager.repaintAll();
	}

	/**
	 * The popup is centred horizontally on x and hangs down from y.
	 */
	public final void showPopup(MenuList options, int x, int y, int pos) {
		Pager popup = new Pager(options);
		popup.rootPopup = true;
		popup.style = 4;
		popup.fullWidth = false;
		layoutPopup(popup, x, y, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Anchored at the left, 1 px above the soft-key bar, and growing upward.
	 */
	public final void showBottomPopup(MenuList options) {
		Pager popup = new Pager(options);
		popup.rootPopup = true;
		popup.style = 4;
		popup.fullWidth = false;
		layoutPopup(popup, 1, displayManager.getHeight() - getSoftKeyBarHeight() - 1, Graphics.BOTTOM | Graphics.LEFT);
	}

	/**
	 * Sets fullScreen before layout, so the popup fills the content area and the anchor is
	 * ignored.
	 */
	public final void showCenteredPopup(MenuList options) {
		Pager popup = new Pager(options);
		popup.rootPopup = true;
		popup.style = 4;
		popup.fullWidth = false;
		popup.fullScreen = true;
		layoutPopup(popup, 0, 0, Graphics.BOTTOM | Graphics.LEFT);
	}

	/**
	 * Called with the tag of the chosen leaf item after every popup has been closed.
	 */
	public void onMenuItemSelected(String label) {
	}

	/**
	 * The title argument is not stored; the id goes to messageText, and the labels replace the
	 * soft keys while the message shows.
	 */
	public final void showMessage(String messageId, String title, String text, String softkey1, String softkey2) {
		messageActive = true;
		messageText = messageId;
		messageBody = text;
		messageLeftLabel = softkey1;
		messageRightLabel = softkey2;
		displayManager.repaintAll();
	}

	public final String getMessageText() {
		if (messageActive)
			return messageText;
		return null;
	}

	public final void hideMessage() {
		messageActive = false;
		displayManager.repaintAll();
	}

	public void onMessageAction(String text, String option) {
	}

	/**
	 * Starts at 0, so a shown bar is determinate until progressValue is set to -1 again.
	 */
	public final void showProgress(boolean modal) {
		progressVisible = true;
		progressValue = 0;
			repaintRect(0, displayManager.getHeight() - getSoftKeyBarHeight(), displayManager.getWidth(), getSoftKeyBarHeight());
	}

	public final void hideProgress() {
		progressVisible = false;
			repaintRect(0, displayManager.getHeight() - getSoftKeyBarHeight(), displayManager.getWidth(), getSoftKeyBarHeight());
	}

	public final boolean isProgressVisible() {
		return progressVisible;
	}

	public final void setProgressMax(int max) {
		progressMax = max;
		repaintRect(0, displayManager.getHeight() - getSoftKeyBarHeight(), displayManager.getWidth(), getSoftKeyBarHeight());
	}

	/**
	 * paint clamps the value to progressMax, so extra increments leave the bar full.
	 */
	public final void incrementProgress() {
		++progressValue;
		repaintRect(0, displayManager.getHeight() - getSoftKeyBarHeight(), displayManager.getWidth(), getSoftKeyBarHeight());
	}

	public void onProgressCancel() {
	}

	/**
	 * Called every 200 ms by RefreshTask. It calls onTick on every widget on every tick.
	 */
	protected void tick() {
		for (int i = 0; i < components.size(); ++i)
			((Widget)components.elementAt(i)).onTick();
		// Frames step 0, 2, ..., 12 and then wrap, since (12 + 2) % 14 = 0; the frame is the x
		// offset of the busy-image slice.
		if (progressVisible && progressValue == -1) {
			animationFrame = (animationFrame + 2) % 14;
			repaintRect(0, displayManager.getHeight() - getSoftKeyBarHeight(), displayManager.getWidth(), getSoftKeyBarHeight());
		}
		// Once the hide time passes, one full repaint clears the scroll bar, and zeroing the time
		// stops further repaints.
		if (scrollHideTime != 0 && System.currentTimeMillis() > scrollHideTime) {
			scrollHideTime = 0;
			displayManager.repaintAll();
		}
	}

	/**
	 * Screen-level layers see the key first; the focused widget gets it only when handleKey
	 * returns false.
	 */
	public void dispatchKeyPressed(int keyCode) {
		if (!handleKey(keyCode))
			if (focusedComponent != null)
				focusedComponent.handleKey(keyCode);
	}

	public void onKeyReleased(int keyCode) {
	}

	/**
	 * Priority runs message, then progress, then popups, then the default command. A message
	 * swallows every key and closes on mapped code 1 (left label) or 2 (right label). The progress
	 * bar also swallows every key and reacts only to 2, where "Cancel" is drawn.
	 */
	protected boolean handleKey(int key) {
		if (messageActive) {
			if (KeyCodes.mapKey(key) == 1) {
				messageActive = false;
				displayManager.repaintAll();
				onMessageAction(messageText, messageLeftLabel);
			}
			else if (KeyCodes.mapKey(key) == 2) {
				messageActive = false;
				displayManager.repaintAll();
				onMessageAction(messageText, messageRightLabel);
			}
			return true;
		}
		if (progressVisible) {
			if (KeyCodes.mapKey(key) == 2)
				onProgressCancel();
			return true;
		}
		if (popupStack.size() > 0) {
			handlePopupKey(key);
			return true;
		}
		// Opens the default menu as a bottom popup on mapped code 1 when nothing else is layered.
		if (defaultCommand != null && hasNoPopups() && KeyCodes.mapKey(key) == 1) {
			showBottomPopup(defaultCommand);
			return true;
		}
		return false;
	}

	/**
	 * Popups also take repeats, so a held key goes on moving a popup's selection.
	 */
	public void dispatchKeyRepeated(int keyCode) {
		if (popupStack.size() > 0) {
			handlePopupKey(keyCode);
			return;
		}
		if (focusedComponent != null) {
			focusedComponent.dispatchKey(keyCode);
		}
	}

	/**
	 * Mapped codes 11 to 19 pick visible items 1 to 9, and 10 picks item 0; for example code 13
	 * selects itemAtVisible(3).
	 */
	private boolean handlePopupKey(int key) {
		if (popupStack.size() > 0) {
			Pager w = (Pager)popupStack.lastElement();
			int previous = w.selected;
			boolean clicked = false;
			if (KeyCodes.mapKey(key) == 11) {
				w.selected = w.itemAtVisible(1);
				clicked = true;
			}
			else if (KeyCodes.mapKey(key) == 12) {
				w.selected = w.itemAtVisible(2);
				clicked = true;
			}
			else if (KeyCodes.mapKey(key) == 13) {
				w.selected = w.itemAtVisible(3);
				clicked = true;
			}
			else if (KeyCodes.mapKey(key) == 14) {
				w.selected = w.itemAtVisible(4);
				clicked = true;
			}
			else if (KeyCodes.mapKey(key) == 15) {
				w.selected = w.itemAtVisible(5);
				clicked = true;
			}
			else if (KeyCodes.mapKey(key) == 16) {
				w.selected = w.itemAtVisible(6);
				clicked = true;
			}
			else if (KeyCodes.mapKey(key) == 17) {
				clicked = true;
				w.selected = w.itemAtVisible(7);
			}
			else if (KeyCodes.mapKey(key) == 18) {
				clicked = true;
				w.selected = w.itemAtVisible(8);
			}
			else if (KeyCodes.mapKey(key) == 19) {
				w.selected = w.itemAtVisible(9);
				clicked = true;
			}
			else if (KeyCodes.mapKey(key) == 10) {
				w.selected = w.itemAtVisible(0);
				clicked = true;
			}

			// A digit that names no visible item leaves the popup and its selection as they were.
			if (clicked && w.selected == -1) {
				w.selected = previous;
				return true;
			}
			// Read before navigation, so it reflects the selection after any digit pick.
			MenuItem item = (MenuItem)w.items.elementAt(w.selected);

			// Codes 3 and 4 move the selection, and only the old and new rows are repainted.
			if (KeyCodes.mapKey(key) == 3 || KeyCodes.mapKey(key) == 4) {
				int oldSelection = w.selected;
				if (KeyCodes.mapKey(key) == 3)
					w.selectPrevious();
				else if (KeyCodes.mapKey(key) == 4)
					w.selectNext();
				if (oldSelection != -1)
					repaintRect(w.x, w.getOffsetOf(oldSelection), w.width, w.getHeightOf(oldSelection));
				if (w.selected != -1)
					repaintRect(w.x, w.getOffsetOf(w.selected), w.width, w.getHeightOf(w.selected));
				return true;
			}
			else {
				// Code 5 closes only the top popup, stepping back one menu level.
				if (KeyCodes.mapKey(key) == 5) {
					popupStack.removeElement(w);
					displayManager.repaintAll();
					return true;
				}
				// A digit pick, code 7 or code 1 activates the item. Code 6 opens a submenu but
				// does nothing on a leaf. Any other key closes every popup.
				if (!clicked && KeyCodes.mapKey(key) != 7 && KeyCodes.mapKey(key) != 6 && KeyCodes.mapKey(key) != 1 || item.submenu == null) {
					if (KeyCodes.mapKey(key) != 6) {
						if (!clicked && KeyCodes.mapKey(key) != 7 && KeyCodes.mapKey(key) != 1) {
							popupStack.setSize(0);
							displayManager.repaintAll();
							return true;
						}
						activateSelectedItem();
						return true;
					}
				}
				else {
					activateSelectedItem();
				}
				repaintRect(w.x, w.y, w.width, w.height);
				return true;
			}
		}
		return false;
	}

	/**
	 * A submenu opens as a new Pager with the parent's style, left-aligned 10 px inside the
	 * parent's right edge and centred on its middle. A leaf clears the whole stack before the
	 * callback, so the callback can open a new popup.
	 */
	private void activateSelectedItem() {
		if (popupStack.size() > 0) {
			Pager w = (Pager)popupStack.lastElement();
			MenuItem item = (MenuItem)w.items.elementAt(w.selected);
			if (item.submenu != null) {
				Pager sub = new Pager(item.submenu);
				sub.rootPopup = w.rootPopup;
				sub.style = w.style;
				sub.fullWidth = w.fullWidth;
				layoutPopup(sub, w.x + w.width - 10, w.y + w.height / 2, Graphics.LEFT | Graphics.VCENTER);
			}
			else {
				popupStack.setSize(0);
				displayManager.repaintAll();
				System.out.println("Menu ID selected " + ((MenuItem)w.items.elementAt(w.selected)).tag);
				onMenuItemSelected(((MenuItem)w.items.elementAt(w.selected)).tag);
			}
		}
	}

	/**
	 * Popups are checked from the top down, and each one missed is removed as the search goes, so
	 * a tap outside all of them closes every popup. In a hit popup the row chosen is the last one
	 * whose top lies above y: with w.y 100 and 20 px rows, a tap at 125 selects row 1.
	 */
	protected void handlePointerPressed(int x, int y) {
		boolean handled = false;
		if (popupStack.size() > 0) {
			for (int i = popupStack.size() - 1; i >= 0; --i) {
				Pager w = (Pager)popupStack.elementAt(i);
				if (isInside(x, y, w.x, w.y, w.width, w.height)) {
					int itemHeight = 0;
					for (int idx = 0; idx < w.items.size(); ++idx) {
						MenuItem item = (MenuItem)w.items.elementAt(idx);
						if (y > w.y + itemHeight)
							w.selected = idx;
						itemHeight += MenuItem.getIndex(item);
					}
					repaintRect(w.x, w.y, w.width, w.height);
					activateSelectedItem();
					break;
				}
				else
					popupStack.removeElementAt(i);
			}
			displayManager.repaintAll();
			return;
		}
		// Every visible widget containing the point gets handleTouch in its own coordinates, and
		// any true return marks the tap handled.
		if (isInside(x, y, 0, toScreenY(0), displayManager.getWidth(), getContentHeight())) {
			for (int i = 0; i < components.size(); ++i) {
				Widget w = (Widget)components.elementAt(i);
				if (w.isVisible() && isInside(x, toContentY(y), w.getX(), w.getY(), w.getWidth(), w.getHeight()))
					if (w.handleTouch(x - w.getX(), toContentY(y) - w.getY()))
						handled = true;
			}
		}
		// An unused tap on the bottom bar acts as the left or right soft key by screen half;
		// elsewhere it starts a drag if the screen scrolls.
		if (!handled) {
			if (y > displayManager.getHeight() - getSoftKeyBarHeight()) {
				if (x < displayManager.getWidth() / 2)
					dispatchKeyPressed(KeyCodes.softKeyLeft);
				else
					dispatchKeyPressed(KeyCodes.softKeyRight);
			} else if (scrollable) {
				dragging = true;
				dragStartX = x;
				dragStartY = y;
				dragStartScroll = scrollOffset;
			}
		}
	}

	/**
	 * On the right edge the finger's movement is scaled to content: 30 px with scrollable height
	 * 600 and content height 200 adds 90 to the offset. Elsewhere the content follows the finger,
	 * so moving up 40 px adds 40.
	 */
	protected final void handlePointerDragged(int x, int y) {
		if (dragging) {
			// Dragging along the right edge moves the scroll bar, elsewhere the content itself.
			if (dragStartX > displayManager.getWidth() - 10)
				animateScrollTo(dragStartScroll + (y - dragStartY) * getScrollableHeight() / getContentHeight());
			else
				animateScrollTo(dragStartScroll + dragStartY - y);
			flushRepaint();
		}
		// The drag widget gets its content-relative y on every move.
		if (dragComponent != null)
			dragComponent.onDragged(toContentY(y) - dragComponent.getY());
			System.currentTimeMillis();
	}

	/**
	 * Applies the final scroll position, then hands the release point to the drag widget in its
	 * own coordinates and clears it.
	 */
	protected void handlePointerReleased(int x, int y) {
		if (dragging) {
			if (dragStartX > displayManager.getWidth() - 10) {
				animateScrollTo(dragStartScroll + (y - dragStartY) * getScrollableHeight() / getContentHeight());
			}
			else {
				animateScrollTo(dragStartScroll + dragStartY - y);
			}
			dragging = false;
		}

		if (dragComponent != null)
			dragComponent.onPointer(x - dragComponent.getX(), toContentY(y) - dragComponent.getY());
		dragComponent = null;
	}

	/**
	 * Focuses the first selectable component if none has focus. A new RefreshTask is scheduled at
	 * once and every 200 ms, and stopRefreshTimer cancels only that latest task.
	 */
	protected void onShown() {
		if (!components.isEmpty() && focusedComponent == null) {
			for (int i = 0; i < components.size(); ++i)
				if (((Widget)components.elementAt(i)).isSelectable() && focusedComponent == null)
					setFocusedComponent((Widget)components.elementAt(i));
		}

		refreshTask = new RefreshTask(this, this);
		DrawUtils.getTimer().scheduleAtFixedRate(refreshTask, 0, 200);

		showScrollBar();

		for (int i = 0; i < components.size(); ++i)
			((Widget)components.elementAt(i)).onShow();
	}

	protected final void stopRefreshTimer() {
		refreshTask.cancel();
	}

	protected static int getDisplayWidth() {
		return displayManager.getWidth();
	}

	protected static int getDisplayHeight() {
		return displayManager.getHeight();
	}

	protected static void repaintCurrent() {
		displayManager.repaintAll();
	}

	/**
	 * Takes screen coordinates, unlike repaintRegion.
	 */
	private static void repaintRect(int x, int y, int w, int h) {
		displayManager.repaintArea(x, y, w, h);
	}

	/**
	 * The translation is reset first so the clip is read in screen coordinates.
	 */
	public void paint(Graphics gfx) {
		gfx.translate(-gfx.getTranslateX(), -gfx.getTranslateY());
		int clipX = gfx.getClipX();
		int clipY = gfx.getClipY();
		int clipWidth = gfx.getClipWidth();
		int clipHeight = gfx.getClipHeight();

		gfx.setColor(Fonts.backgroundColor);
		gfx.fillRect(clipX, clipY, clipWidth, clipHeight);
		paintOverlay(gfx);
		for (int i = 0; i < components.size(); ++i) {
			Widget w = (Widget)components.elementAt(i);
			if (!w.isVisible())
				continue;
			// A zero-sized clip is taken as a full repaint; otherwise components outside the clip,
			// compared in content coordinates, are skipped.
			if (clipWidth != 0 || clipHeight != 0) {
				int contentY = toContentY(clipY);
				// Skip components that do not intersect the clip area.
				if (!(w.getX() <= clipX + clipWidth && w.getX() + w.getWidth() >= clipX
						&& w.getY() <= contentY + clipHeight && w.getY() + w.getHeight() >= contentY))
					continue;
			}
			// Translation and clip are reset for each component, then set to its bounds, so it
			// paints at (0, 0) and cannot draw outside itself.
			gfx.translate(-gfx.getTranslateX(), -gfx.getTranslateY());
			gfx.setClip(clipX, clipY, clipWidth, clipHeight);
			gfx.translate(w.getX() - gfx.getTranslateX(), toScreenY(w.getY()) - gfx.getTranslateY());
			gfx.clipRect(0, 0, w.getWidth(), w.getHeight());
			w.paint(gfx);
		}
		gfx.translate(-gfx.getTranslateX(), -gfx.getTranslateY());
		gfx.setClip(clipX, clipY, clipWidth, clipHeight);
		if (isBarVisible()) {
			// The title text is drawn only if it fits beside the soft keys, which are
			// right-aligned 3 px from the edge. On the wide layout the left label takes their
			// place.
			if (clipY <= getTitleBarHeight()) {
				int h = getTitleBarHeight();
				if (h != 0) {
					gfx.setColor(0, 0, 0);
					gfx.fillRect(0, 0, displayManager.getWidth(), h);

					gfx.setColor(Fonts.titleTextColor);
					int width = 0;
					if (isNokiaWide()) {
						String text = getLeftLabel();
						Fonts.barFont.drawString(gfx, text, displayManager.getWidth() - 1, h - 1, Graphics.BOTTOM | Graphics.RIGHT);
						width = Fonts.barFont.stringWidth(text);
					}
					else
						width = drawSoftKeys(gfx, displayManager.getWidth() - 3, 0, h, Graphics.RIGHT);
					if (Fonts.barFont.stringWidth(title) < displayManager.getWidth() - width)
						Fonts.barFont.drawString(gfx, title, 1, h - 1, Graphics.BOTTOM | Graphics.LEFT);
				}
			}

			if (clipY + clipHeight >= displayManager.getHeight() - getSoftKeyBarHeight()) {
				int h = getSoftKeyBarHeight();
				if (h != 0) {
					gfx.setColor(0, 0, 0);
					gfx.fillRect(0, displayManager.getHeight() - h, displayManager.getWidth(), h);
					int y = displayManager.getHeight() - 1;
					gfx.setColor(Fonts.softKeyTextColor);
					// The progress bar takes over the bottom bar only with a busy image and no
					// message or popup open.
					if (progressVisible && busyImage != null && !messageActive && popupStack.size() <= 0) {
						int progressHeight = h - 4;
						if (progressBarImage == null || progressHeight != progressBarImage.getHeight())
							progressBarImage = DrawUtils.createGradientImage(32, progressHeight, -9325569, -11430913);
						// Leaves room on the right for the "Cancel" label.
						int w = displayManager.getWidth() - Fonts.barFont.stringWidth("Cancel") - 7;
						if (progressValue == -1) {
							// Indeterminate progress: tile an animated slice of the busy image.
							Image image = Image.createImage(busyImage, animationFrame, 0, busyImage.getWidth() / 2, busyImage.getHeight(), 0);
							DrawUtils.tileImage(gfx, image, 2, displayManager.getHeight() - (h + busyImage.getHeight()) / 2 - 1, w, busyImage.getHeight());
						} else {
							gfx.setColor(240, 240, 240);
							gfx.fillRect(2, displayManager.getHeight() - h + 2, w, progressBarImage.getHeight());
							gfx.setColor(200, 200, 200);
							gfx.drawRect(2, displayManager.getHeight() - h + 2, w - 1, progressBarImage.getHeight() - 1);

							// With w 200, value 30 and max 100 the fill is 60 px; values above max
							// are clamped.
							w = w * Math.min(progressValue, progressMax) / progressMax;
							DrawUtils.tileImage(gfx, progressBarImage, 2, displayManager.getHeight() - h + 2, w, progressBarImage.getHeight());
						}
						gfx.setColor(255, 255, 255);
						Fonts.barFont.drawString(gfx, "Cancel", displayManager.getWidth() - 1, y, Graphics.BOTTOM | Graphics.RIGHT);
						gfx.setColor(0, 0, 0);
					}
					else {
						String left = getLeftLabel();
						String right = getRightLabel();
						if (isNokiaWide())
							drawSoftKeys(gfx, 3, displayManager.getHeight() - h, h, Graphics.LEFT);
						else
							Fonts.barFont.drawString(gfx, left, 1, y, Graphics.LEFT | Graphics.BOTTOM);
						Fonts.barFont.drawString(gfx, right, displayManager.getWidth() - 1, y, Graphics.BOTTOM | Graphics.RIGHT);
					}
				}
			}

			// Drawn only while content overflows and the hide time is ahead. With content 200,
			// scrollable 600 and offset 300, the thumb starts at 198 * 300 / 600 = 99 and is 198 *
			// 200 / 600 = 66 px tall.
			if (getScrollableHeight() > getContentHeight() && scrollable) {
				if (scrollHideTime > System.currentTimeMillis()) {
					gfx.translate(0, getTitleBarHeight());
					int y = (getContentHeight() - 2) * scrollOffset / getScrollableHeight();
					int h = (getContentHeight() - 2) * getContentHeight() / getScrollableHeight();
					if (scrollThumbImage == null) {
						for (int i = 0; i < 5; ++i) {
							gfx.setColor(58*i, 58*i, 58*i);
							gfx.drawLine(displayManager.getWidth() - 5 + i, 0, displayManager.getWidth() - 5 + i, getContentHeight() - 1);
						}
						gfx.setColor(0, 0, 0);
						gfx.drawLine(displayManager.getWidth() - 4, y, displayManager.getWidth() - 1, y);
						gfx.drawLine(displayManager.getWidth() - 4, y + h, displayManager.getWidth() - 1, y + h);
						gfx.setColor(150, 150, 150);
						gfx.drawLine(displayManager.getWidth() - 4, y + 1, displayManager.getWidth() - 4, y + h - 1);
						gfx.drawLine(displayManager.getWidth() - 4, y + 1, displayManager.getWidth() - 1, y + 1);
						gfx.setColor(90, 90, 90);
						gfx.drawLine(displayManager.getWidth() - 3, y + 2, displayManager.getWidth() - 3, y + h - 1);
						gfx.setColor(75, 75, 75);
						gfx.drawLine(displayManager.getWidth() - 2, y + 2, displayManager.getWidth() - 2, y + h - 1);
						gfx.setColor(50, 50, 50);
						gfx.drawLine(displayManager.getWidth() - 1, y + 2, displayManager.getWidth() - 1, y + h - 1);
					}
					else
						DrawUtils.drawNinePatch(gfx, scrollThumbImage, displayManager.getWidth() - scrollThumbImage.getWidth() - 2, y + 1, scrollThumbImage.getWidth(), h, 4, 2, 4, 2);
					gfx.translate(0, -getTitleBarHeight());
				}
			}
		}

		paintForeground(gfx);
		// Popups are drawn from the bottom of the stack up, so the active one ends on top.
		if (popupStack.size() > 0) {
			if (backgroundImage != null)
				DrawUtils.tileImage(gfx, backgroundImage, 0, getTitleBarHeight(), displayManager.getWidth(), displayManager.getHeight() - getTitleBarHeight() - getSoftKeyBarHeight());
			for (int i = 0; i < popupStack.size(); ++i) {
				Pager w = (Pager)popupStack.elementAt(i);
				int left = w.x + w.borderLeft;
				int top = w.y + w.borderTop;
				int width = w.width - w.borderLeft - w.borderRight;
				if (!w.fullScreen) {
					if (itemImage != null)
						DrawUtils.drawNinePatch(gfx, itemImage, w.x, w.y, w.width, w.height, 8, 8, 8, 8);
				}
				else {
					gfx.setColor(255, 255, 255);
					gfx.fillRect(w.x, w.y, w.width, w.height);
				}

				Image image = (Image)imageCache.lookup(getItemHeight());
				if (image == null) {
					image = DrawUtils.createGradientImage(32, getItemHeight(), Fonts.selectionGradientTop, Fonts.selectionGradientBottom);
					imageCache.store(getItemHeight(), image);
				}
				int offset = 0;
				for (int idx = 0; idx < w.items.size(); ++idx) {
					MenuItem item = (MenuItem)w.items.elementAt(idx);
					String label = item.text;
					if (item == separator) {
						gfx.setColor(Fonts.accentTextColor);
						gfx.drawLine(left + 1, top + offset + 1, left + width - 2, top + offset + 1);
						offset += 3;
					}
					else {
						if (idx == w.selected) {
							DrawUtils.tileImage(gfx, image, left, top + offset, width, MenuItem.getIndex(item));
							gfx.setColor(Fonts.selectedTextColor);
						}
						else
							gfx.setColor(
								item.disabled
									? Fonts.accentTextColor
									: Fonts.itemTextColor);
						int height = top + offset + MenuItem.getIndex(item) - 1;
						if (w.style == 1) {
							Fonts.menuFont.drawString(gfx, label, left + width / 2, height, Graphics.BOTTOM | Graphics.HCENTER);
						}
						else {
							// Rows with a digit shortcut show it at the icon inset, with the label
							// shifted by the width of "0" plus 3 px.
							int position = w.visibleIndexOf(idx);
							if (position != -1) {
								Fonts.menuFont.drawString(gfx, label, left + w.iconInset + Fonts.numberFont.stringWidth("0") + 3, height, Graphics.BOTTOM | Graphics.LEFT);
								Fonts.numberFont.drawString(gfx, Integer.toString(position), left + w.iconInset, height, Graphics.BOTTOM | Graphics.LEFT);
							}
							else {
								Fonts.menuFont.drawString(gfx, label, left + w.iconInset, height, Graphics.BOTTOM | Graphics.LEFT);
							}
						}
						if (item.submenu != null)
							gfx.drawImage(submenuArrowImage, left + width - 3, top + offset + MenuItem.getIndex(item) / 2, Graphics.VCENTER | Graphics.RIGHT);
						offset += MenuItem.getIndex(item);
					}
				}
			}
		}
		// The message covers the content area, and the icon and wrapped text are centred as a
		// block. With a 32 px icon and three 12 px lines the block is 73 px, so in 200 px it
		// starts 63 px below the title bar.
		if (messageActive) {
			gfx.setColor(255, 255, 255);
			gfx.fillRect(0, toScreenY(0), displayManager.getWidth(), getContentHeight());
			Vector lines = DrawUtils.wrapText(Fonts.messageFont, displayManager.getWidth() - 5 - 5, 0, messageBody);
			int height = messageIcon.getHeight() + 5 + lines.size() * Fonts.messageFont.getHeight();
			int top = getTitleBarHeight() + (getContentHeight() - height) / 2;
			gfx.drawImage(messageIcon, displayManager.getWidth() / 2, top, Graphics.HCENTER | Graphics.TOP);
			gfx.setColor(0, 0, 0);
			for (int idx = 0; idx < lines.size(); ++idx) {
				String s = (String)lines.elementAt(idx);
				Fonts.messageFont.drawString(gfx, s, displayManager.getWidth() / 2, top + messageIcon.getHeight() + 5 + idx * Fonts.messageFont.getHeight(), Graphics.HCENTER | Graphics.TOP);
			}

		}
		getTitleBarHeight();
		displayManager.getWidth();
	}

	/**
	 * Hook drawn after the background fill and before the components.
	 */
	protected void paintOverlay(Graphics gfx) {
	}

	/**
	 * Hook drawn after the bars and scroll bar and before popups and the message.
	 */
	protected void paintForeground(Graphics gfx) {
	}

	/**
	 * Bars are hidden only when the chrome is hidden and no message or popup is showing.
	 */
	private boolean isBarVisible() {
		if (chromeHidden && !messageActive && popupStack.size() <= 0)
			return false;
		return true;
	}

	public final int getTitleBarHeight() {
		if (isBarVisible())
			return Fonts.barFont.getHeight() + 2;
		return 0;
	}

	/**
	 * The bottom bar exists only on platforms that draw their own soft keys (not RIM or intent, which
	 * use commands); elsewhere its height is 0.
	 */
	public final int getSoftKeyBarHeight() {
		if (Platform.isNotRimOrIntent() == false)
			return 0;
		if (isBarVisible())
			return Fonts.barFont.getHeight() + 2;
		return 0;
	}

	/**
	 * Takes the larger of the content height and the lowest widget bottom, plus a 10 px margin
	 * once content overflows: a bottom at 450 in a 200 px view gives 460.
	 */
	private int getScrollableHeight() {
		int height = getContentHeight();
		for (int i = 0; i < components.size(); ++i) {
			Widget w = (Widget)components.elementAt(i);
			if (w.getY() + w.getHeight() > height)
				height = w.getY() + w.getHeight();
		}
		if (height > getContentHeight())
			height += 10;
		return height;
	}

	/**
	 * Inverse of toScreenY: with a 20 px title bar and offset 100, screen y 50 is content y 130.
	 */
	private int toContentY(int y) {
		if (scrollable)
			return y - getTitleBarHeight() + scrollOffset;
		else
			return y - getTitleBarHeight();
	}

	static protected int identity(int i) {
		return i;
	}

	final protected int toScreenY(int y) {
		if (scrollable)
			return y + getTitleBarHeight() - scrollOffset;
		else
			return y + getTitleBarHeight();
	}

	/**
	 * Blocks the calling thread. With 3 steps, two eased frames are set, flushed and held until
	 * each 50 ms mark passes, and then the target itself is set and clamped.
	 */
	private void animateScrollTo(int y) {
		if (scrollable) {
			if (animateScroll) {
				int steps = 3;
				int ms = 50;
				int start = scrollOffset;
				long dt = System.currentTimeMillis() + ms;
				for (int i = 1; i < steps; ++i) {
					setScrollOffset((int)DrawUtils.smoothStep(i, steps, start, y));
					flushRepaint();
					try {
						while (System.currentTimeMillis() < dt)
							Thread.sleep(5);
					}
					catch (InterruptedException ex) {
					}
					dt += ms;
				}
			}
			setScrollOffset(y);
		}
	}

	/**
	 * Keeps a 50 px margin above and below the widget. Throws on null, so callers must not pass one.
	 */
	private void ensureVisible(Widget widget) {
		// Example: offset 0, content 200 and a widget at y 180 with height 40 ends at 220, past
		// 150, so the view scrolls to 220 + 50 - 200 = 70.
		if (scrollable) {
			if (widget.getY() < scrollOffset + 50)
				animateScrollTo(widget.getY() - 50);
			else
			if (widget.getY() + widget.getHeight() > scrollOffset + getContentHeight() - 50)
				animateScrollTo(widget.getY() + widget.getHeight() + 50 - getContentHeight());
		}
	}

	private void setScrollOffset(int y) {
		if (scrollable) {
			scrollOffset = y;
			if (scrollOffset < 0)
				scrollOffset = 0;
			// getScrollableHeight is never below the content height, so this upper bound is at
			// least 0.
			if (scrollOffset > getScrollableHeight() - getContentHeight())
				scrollOffset = getScrollableHeight() - getContentHeight();
			showScrollBar();
			displayManager.repaintAll();
		}
	}

	/**
	 * Keeps the bar shown for 750 ms and repaints only its strip on the right.
	 */
	private void showScrollBar() {
		scrollHideTime = System.currentTimeMillis() + 750;
		int width = scrollThumbImage != null
			? scrollThumbImage.getWidth() + 2
			: 5;
		repaintRect(displayManager.getWidth() - width, getTitleBarHeight(), width, getContentHeight());
	}

	/**
	 * True only when the platform string matches and the display is at least 800 by 300.
	 */
	private boolean isNokiaWide() {
		if (Platform.platform.indexOf("nokiae90") == -1)
			return false;
		if (displayManager.getWidth() >= 800 && displayManager.getHeight() >= 300)
			return true;
		return false;
	}

	/**
	 * For right alignment the total width is measured first and x starts that far left of the
	 * given edge. The return value counts each key plus a 4 px gap.
	 */
	private int drawSoftKeys(Graphics gfx, int left, int top, int h, int align) {
		int width = 0;
		int x = left;
		int y = top + h - 1;
		if (align == Graphics.RIGHT) {
			int totalWidth = 0;
			for (int i = 0; i < softKeys.size(); ++i) {
				ListEntry softKey = (ListEntry)softKeys.elementAt(i);
				totalWidth += Fonts.barFont.stringWidth(softKey.description);
				if (softKey.icon != null)
					totalWidth += softKey.icon.getWidth() + 2;
			}
			x -= totalWidth;
		}
		for (int i = 0; i < softKeys.size(); ++i) {
			ListEntry softKey = (ListEntry)softKeys.elementAt(i);
			int w = Fonts.barFont.stringWidth(softKey.description);
			if (softKey.icon != null)
				w += softKey.icon.getWidth() + 2;
			if (softKey.icon != null) {
				gfx.drawImage(softKey.icon, x, top + h / 2, Graphics.LEFT | Graphics.VCENTER);
				Fonts.barFont.drawString(gfx, softKey.description, x + softKey.icon.getWidth(), y, Graphics.LEFT | Graphics.BOTTOM);
			}
			else {
				Fonts.barFont.drawString(gfx, softKey.description, x, y, Graphics.LEFT | Graphics.BOTTOM);
			}
			x += w + 4;
			width += w + 4;
		}
		return width;
	}

	/**
	 * Message labels come first, then localized "Select" while popups are open, then the screen's
	 * own label.
	 */
	protected final String getLeftLabel() {
		if (messageActive)
			return messageLeftLabel;
		if (popupStack.size() > 0)
			return StringLocalizer.translate("Select");
		return leftLabel;
	}

	protected final String getRightLabel() {
		if (messageActive)
			return messageRightLabel;
		if (popupStack.size() > 0)
			return StringLocalizer.translate("Cancel");
		return rightLabel;
	}

	/**
	 * Each popup row is the menu font height plus 2 px.
	 */
	static private int getItemHeight() {
		return Fonts.menuFont.getHeight() + 2;
	}
}
