package com.zalvira.gui;

import com.zalvira.gui.util.StringLocalizer;
import com.zalvira.gui.util.Utils;

import java.util.Hashtable;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// --------------------------------------------------------------------------

/**
 * A full-screen window shown by the WindowCanvas: a top bar with the title and the indicators, a
 * view area holding the views (scrolled to keep the focused view in sight when the window is
 * scrollable), a bottom bar with the softkey titles, and on top of them the progress bar, a
 * message box and the popup menus.
 * <P>
 * 
 * Views are placed in view-area coordinates: (0, 0) is the upper-left corner below the top bar.
 * paintViewArea draws in canvas coordinates, clipped to the view area.
 * 
 */
public class Window
{
	/** The application's display. */
	public static Display display;

	/** The one canvas all windows are shown on. */
	public static WindowCanvas windowCanvas;

	/** The theme's scroller image, looked up once per theme. */
	private static Image scrollerImg;
	private static boolean scrollerImgLoaded = false;

	/** Ticks the active window's animations. */
	private static TimerTask animator;

	/** A menu: a list of MenuItems. */
	public static class Menu extends Vector
	{
	}

	/** An entry of a menu: an item id passed to onMenuItemSelected, or a sub menu. */
	public static class MenuItem
	{
		/** The id of the item. */
		public String a;
		/** The sub menu, or null. */
		public Menu a_2;
		public String title;
		private Command command;

		public MenuItem(String id, String title)
		{
			this.a = id;
			this.title = title;
		}

		public MenuItem(String title, Menu subMenu)
		{
			this.a_2 = subMenu;
			this.title = title;
		}

		public Command getCommand()
		{
			if (command == null)
			{
				command = new Command(title, Command.SCREEN, 1);
			}
			return command;
		}
	}

	public String title;
	public String leftSoftkeyTitle = "";
	public String centerSoftkeyTitle = "";
	public String rightSoftkeyTitle = "";
	public boolean scrollable = true;
	/** View-area y shown at the top of the view area. */
	public int scrollY = 0;
	public Vector views = new Vector();
	public View focusView;
	public View pointerCaptureView;
	public Menu menu;

	/** Open popup menus, the innermost last, and the selected index of each. */
	public Vector openMenus = new Vector();
	public Vector menuSelections = new Vector();

	/** The message box shown, or null. */
	public String messageName;
	public String messageTitle;
	public Vector messageLines;
	public String messageLeft;
	public String messageRight;

	public boolean progressVisible = false;
	public int progressPhase = 0;

	/** Indicator ids in the order set, and id to {text, image}. */
	public Vector indicatorIds = new Vector();
	public Hashtable indicators = new Hashtable();

	// --------------------------------------------------------------------------
	public Window(String title)
	{
		this.title = title;
		startAnimator();
	}

	// --------------------------------------------------------------------------
	// Statics

	public static void setActiveWindow(Window window)
	{
		windowCanvas.setActiveWindow(window);
	}

	public static Window getActiveWindow()
	{
		return windowCanvas == null ? null : windowCanvas.getActiveWindow();
	}

	public static Image getScrollerImg()
	{
		if (!scrollerImgLoaded)
		{
			scrollerImg = Theme.getDefaultThemeImage("imgScroller");
			scrollerImgLoaded = true;
		}
		return scrollerImg;
	}

	/** Drops the images taken from the theme, so the next use reads the active theme. */
	public static void resetImageCaches()
	{
		scrollerImg = null;
		scrollerImgLoaded = false;
	}

	public static boolean isPointInRect(int px, int py, int x, int y, int width, int height)
	{
		return px >= x && py >= y && px < x + width && py < y + height;
	}

	/** Every 200 ms the active window's views animate and the progress bar moves on. */
	private static synchronized void startAnimator()
	{
		if (animator != null)
		{
			return;
		}
		animator = new TimerTask()
		{
			public void run()
			{
				final Window window = getActiveWindow();
				if (window != null && display != null)
				{
					display.callSerially(new Runnable()
					{
						public void run()
						{
							window.onAnimate();
						}
					});
				}
			}
		};
		Utils.timerInstance().schedule(animator, 200, 200);
	}

	// --------------------------------------------------------------------------
	// Sizes

	public int getWidth()
	{
		return windowCanvas.getWidth();
	}

	public int getHeight()
	{
		return windowCanvas.getHeight();
	}

	/** The width of the client area. */
	public int c_3()
	{
		return getWidth();
	}

	/** The height of the client area. */
	public int d()
	{
		return getHeight();
	}

	public int getTopBarHeight()
	{
		return Skin.fontWindowBarsBold.getHeight() + 4;
	}

	public int getBottomBarHeight()
	{
		return Skin.fontWindowBars.getHeight() + 4;
	}

	public int getViewAreaWidth()
	{
		return getWidth();
	}

	public int getViewAreaHeight()
	{
		return getHeight() - getTopBarHeight() - getBottomBarHeight();
	}

	/** View-area x to canvas x. */
	public int c(int x)
	{
		return x;
	}

	/** View-area y to canvas y. */
	public int d(int y)
	{
		return getTopBarHeight() + y - scrollY;
	}

	public String getWindowTabViewTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
		j();
	}

	// --------------------------------------------------------------------------
	// Softkeys, progress, indicators

	public void setLeftSoftkeyTitle(String title)
	{
		leftSoftkeyTitle = title;
		j();
	}

	public void setCenterSoftkeyTitle(String title)
	{
		centerSoftkeyTitle = title;
		j();
	}

	public void setRightSoftkeyTitle(String title)
	{
		rightSoftkeyTitle = title;
		j();
	}

	public void setScrollable(boolean scrollable)
	{
		this.scrollable = scrollable;
		if (!scrollable)
		{
			scrollY = 0;
		}
	}

	public void showProgressBar(boolean show)
	{
		progressVisible = show;
		j();
	}

	public void hideProgressBar()
	{
		showProgressBar(false);
	}

	public void setIndicator(String id, String text, Image image)
	{
		if (!indicatorIds.contains(id))
		{
			indicatorIds.addElement(id);
		}
		indicators.put(id, new Object[] { text, image });
		j();
	}

	public void removeIndicator(String id)
	{
		indicatorIds.removeElement(id);
		indicators.remove(id);
		j();
	}

	// --------------------------------------------------------------------------
	// Views and focus

	public void addView(View view)
	{
		views.addElement(view);
		view.setParentWindow(this);
		view.invalidate();
	}

	public void removeViews()
	{
		views.removeAllElements();
		focusView = null;
		pointerCaptureView = null;
		scrollY = 0;
		j();
	}

	public View getFocusView()
	{
		return focusView;
	}

	public void setFocusView(View view)
	{
		if (view == focusView)
		{
			return;
		}
		View old = focusView;
		focusView = view;
		if (old != null)
		{
			old.onKillFocus();
		}
		if (view != null)
		{
			scrollToView(view);
			view.onFocus();
		}
		j();
	}

	public void setPointerCaptureView(View view)
	{
		pointerCaptureView = view;
	}

	private boolean canFocus(View view)
	{
		return view.hasAcceptFocus() && view.isVisible();
	}

	/** Moves the focus to the next view that takes it, after the last one to the first. */
	public void focusNext()
	{
		int start = views.indexOf(focusView);
		for (int i = 1; i <= views.size(); i++)
		{
			View view = (View) views.elementAt((start + i + views.size()) % views.size());
			if (canFocus(view))
			{
				setFocusView(view);
				return;
			}
		}
	}

	/** Moves the focus to the previous view that takes it, before the first one to the last. */
	public void focusPrev()
	{
		int start = focusView == null ? 0 : views.indexOf(focusView);
		for (int i = 1; i <= views.size(); i++)
		{
			View view = (View) views.elementAt((start - i + 2 * views.size()) % views.size());
			if (canFocus(view))
			{
				setFocusView(view);
				return;
			}
		}
	}

	/** Scrolls a scrollable window so that the view is in sight, its top first. */
	private void scrollToView(View view)
	{
		if (!scrollable)
		{
			return;
		}
		int height = getViewAreaHeight();
		if (view.y + view.height > scrollY + height)
		{
			scrollY = view.y + view.height - height;
		}
		if (view.y < scrollY)
		{
			scrollY = view.y;
		}
		if (scrollY < 0)
		{
			scrollY = 0;
		}
	}

	// --------------------------------------------------------------------------
	// Repainting

	private boolean isActive()
	{
		return windowCanvas != null && windowCanvas.getActiveWindow() == this;
	}

	/** Repaints the whole window. */
	public void j()
	{
		if (isActive())
		{
			windowCanvas.repaintImpl();
		}
	}

	/** Repaints a rectangle given in view-area coordinates. */
	public void invalidateRect(int x, int y, int width, int height)
	{
		if (isActive())
		{
			windowCanvas.repaintImpl(x, getTopBarHeight() + y - scrollY, width, height);
		}
	}

	/** Repaints at once. */
	public void forceRepaint()
	{
		if (isActive())
		{
			windowCanvas.repaintImpl();
			windowCanvas.flush();
		}
	}

	// --------------------------------------------------------------------------
	// Notifications

	/** The window is about to be shown: the focus goes to the first view that takes it. */
	public void showNotify()
	{
		if (focusView == null)
		{
			focusNext();
		}
		for (int i = 0; i < views.size(); i++)
		{
			((View) views.elementAt(i)).onShowNotify();
		}
		j();
	}

	/** The window is being hidden. */
	public void i()
	{
	}

	public void onAnimate()
	{
		for (int i = 0; i < views.size(); i++)
		{
			((View) views.elementAt(i)).onAnimate();
		}
		if (progressVisible)
		{
			progressPhase++;
			j();
		}
	}

	// --------------------------------------------------------------------------
	// Menus and messages

	public Menu getMenu()
	{
		return menu;
	}

	public void setMenu(Menu menu)
	{
		this.menu = menu;
	}

	/** Called with the id of the menu item chosen. */
	public void onMenuItemSelected(Menu menu, String id)
	{
	}

	/** Opens the menu over the window. */
	public void showFullScreenMenu(Menu menu)
	{
		openMenus.addElement(menu);
		menuSelections.addElement(new Integer(0));
		j();
	}

	private void closeMenus()
	{
		openMenus.removeAllElements();
		menuSelections.removeAllElements();
		j();
	}

	/** Shows a message box; closing it calls onMessageClosed with the name and the softkey title. */
	public void showMessage(String name, String title, String text, String left, String right)
	{
		messageName = name;
		messageTitle = title;
		messageLines = Utils.wrapString(Skin.fontDefault, getWidth() - 16, 0, text == null ? "" : text);
		messageLeft = left;
		messageRight = right;
		j();
	}

	public void alert(String title, String text)
	{
		showMessage("alert", title, text, StringLocalizer.translate("OK"), "");
	}

	/** Called when a message box is closed, with the title of the softkey that closed it. */
	public void onMessageClosed(String name, String result)
	{
	}

	private void closeMessage(String result)
	{
		String name = messageName;
		messageName = null;
		j();
		onMessageClosed(name, result);
	}

	// --------------------------------------------------------------------------
	// Keys and pointer

	/**
	 * The window's own key handling: a message box and open menus take every key, and the left
	 * softkey opens the window's menu. Returns true if the key was used.
	 */
	public boolean a_5(int keyCode)
	{
		int action = KeyMapper.getKeyAction(keyCode);
		if (messageName != null)
		{
			if ((action == KeyMapper.LEFTSOFTKEY || action == KeyMapper.SELECT) && messageLeft.length() > 0)
			{
				closeMessage(messageLeft);
			}
			else if (action == KeyMapper.RIGHTSOFTKEY && messageRight.length() > 0)
			{
				closeMessage(messageRight);
			}
			return true;
		}
		if (openMenus.size() > 0)
		{
			Menu open = (Menu) openMenus.lastElement();
			int selected = ((Integer) menuSelections.lastElement()).intValue();
			if (action == KeyMapper.UP || action == KeyMapper.DOWN)
			{
				selected = (selected + (action == KeyMapper.UP ? open.size() - 1 : 1)) % open.size();
				menuSelections.setElementAt(new Integer(selected), menuSelections.size() - 1);
				j();
			}
			else if (action >= KeyMapper.KEYPAD1 && action <= KeyMapper.KEYPAD9 && action - KeyMapper.KEYPAD1 < open.size())
			{
				activateMenuItem(open, action - KeyMapper.KEYPAD1);
			}
			else if (action == KeyMapper.SELECT || action == KeyMapper.LEFTSOFTKEY || action == KeyMapper.RIGHT)
			{
				activateMenuItem(open, selected);
			}
			else if (action == KeyMapper.RIGHTSOFTKEY || action == KeyMapper.LEFT)
			{
				openMenus.removeElementAt(openMenus.size() - 1);
				menuSelections.removeElementAt(menuSelections.size() - 1);
				j();
			}
			return true;
		}
		if (action == KeyMapper.LEFTSOFTKEY && getMenu() != null && getMenu().size() > 0)
		{
			showFullScreenMenu(getMenu());
			return true;
		}
		return false;
	}

	private void activateMenuItem(Menu open, int index)
	{
		MenuItem item = (MenuItem) open.elementAt(index);
		menuSelections.setElementAt(new Integer(index), menuSelections.size() - 1);
		if (item.a_2 != null)
		{
			showFullScreenMenu(item.a_2);
		}
		else
		{
			closeMenus();
			onMenuItemSelected(getMenu(), item.a);
		}
	}

	/** Keys the window does not use go to the focused view; without one UP and DOWN move the focus. */
	public void keyPressed(int keyCode)
	{
		if (a_5(keyCode))
		{
			return;
		}
		if (focusView != null)
		{
			focusView.onKeyPressed(keyCode);
		}
		else if (KeyMapper.getKeyAction(keyCode) == KeyMapper.UP)
		{
			focusPrev();
		}
		else if (KeyMapper.getKeyAction(keyCode) == KeyMapper.DOWN)
		{
			focusNext();
		}
	}

	public void keyRepeated(int keyCode)
	{
		if (messageName == null && openMenus.size() == 0 && focusView != null)
		{
			focusView.onKeyRepeated(keyCode);
		}
	}

	public void keyReleased(int keyCode)
	{
		if (messageName == null && openMenus.size() == 0 && focusView != null)
		{
			focusView.onKeyReleased(keyCode);
		}
	}

	/**
	 * A press on the bottom bar acts as the softkey under it; elsewhere it goes to the view under
	 * it, which then gets the drags and the release.
	 */
	public void onPointerPressed(int x, int y)
	{
		if (y >= getHeight() - getBottomBarHeight())
		{
			if (x < getWidth() / 3)
			{
				keyPressed(KeyMapper.leftSoftkeyCode);
			}
			else if (x >= getWidth() * 2 / 3)
			{
				keyPressed(KeyMapper.rightSoftkeyCode);
			}
			else
			{
				keyPressed(windowCanvas.getKeyCode(WindowCanvas.FIRE));
			}
			return;
		}
		if (messageName != null || openMenus.size() > 0)
		{
			return;
		}
		int vy = y - getTopBarHeight() + scrollY;
		for (int i = views.size() - 1; i >= 0; i--)
		{
			View view = (View) views.elementAt(i);
			if (view.isVisible() && isPointInRect(x, vy, view.x, view.y, view.width, view.height)
					&& view.onPointerPressed(x - view.x, vy - view.y))
			{
				if (pointerCaptureView == null)
				{
					pointerCaptureView = view;
				}
				return;
			}
		}
	}

	/** The pointer was dragged. */
	public void a(int x, int y)
	{
		if (pointerCaptureView != null)
		{
			pointerCaptureView.onPointerDragged(x - pointerCaptureView.x, y - getTopBarHeight() + scrollY - pointerCaptureView.y);
		}
	}

	public void onPointerReleased(int x, int y)
	{
		if (pointerCaptureView != null)
		{
			View view = pointerCaptureView;
			pointerCaptureView = null;
			view.onPointerReleased(x - view.x, y - getTopBarHeight() + scrollY - view.y);
		}
	}

	// --------------------------------------------------------------------------
	// Painting

	/** Draws behind the views; canvas coordinates, clipped to the view area. */
	public void paintViewArea(GraphicsEx g)
	{
	}

	public void paint(GraphicsEx g)
	{
		int width = getWidth();
		int top = getTopBarHeight();
		int areaHeight = getViewAreaHeight();
		int translateX = g.getTranslateX();
		int translateY = g.getTranslateY();

		g.setClip(0, top, width, areaHeight);
		g.setColor(255, 255, 255);
		g.fillRect(0, top, width, areaHeight);
		paintViewArea(g);

		for (int i = 0; i < views.size(); i++)
		{
			View view = (View) views.elementAt(i);
			int viewY = top + view.y - scrollY;
			if (!view.isVisible() || viewY >= top + areaHeight || viewY + view.height <= top)
			{
				continue;
			}
			g.setClip(0, top, width, areaHeight);
			g.clipRect(view.x, viewY, view.width, view.height);
			g.translate(view.x, viewY);
			view.onPaint(g);
			g.translate(translateX - g.getTranslateX(), translateY - g.getTranslateY());
		}

		g.setClip(0, 0, width, getHeight());
		paintTopBar(g);
		paintBottomBar(g);
		if (progressVisible)
		{
			paintProgressBar(g);
		}
		if (messageName != null)
		{
			paintMessage(g);
		}
		for (int i = 0; i < openMenus.size(); i++)
		{
			paintMenu(g, (Menu) openMenus.elementAt(i), ((Integer) menuSelections.elementAt(i)).intValue(), i);
		}
	}

	private void paintTopBar(GraphicsEx g)
	{
		int height = getTopBarHeight();
		g.setColor(Theme.getDefaultThemeColor("colorWindowCaptionBkgd"));
		g.fillRect(0, 0, getWidth(), height);
		g.setColor(Theme.getDefaultThemeColor("colorWindowCaptionText"));
		int x = getWidth() - 2;
		for (int i = indicatorIds.size() - 1; i >= 0; i--)
		{
			Object[] indicator = (Object[]) indicators.get(indicatorIds.elementAt(i));
			String text = (String) indicator[0];
			Image image = (Image) indicator[1];
			if (text != null && text.length() > 0)
			{
				Skin.fontWindowBars.drawString(g, text, x, height / 2 + Skin.fontWindowBars.getHeight() / 2, Graphics.BOTTOM | Graphics.RIGHT);
				x -= Skin.fontWindowBars.stringWidth(text) + 2;
			}
			if (image != null)
			{
				g.drawImage(image, x, height / 2, Graphics.VCENTER | Graphics.RIGHT);
				x -= image.getWidth() + 2;
			}
		}
		Skin.fontWindowBarsBold.drawString(g, Utils.cropStringToFit(Skin.fontWindowBarsBold, x - 2, title), 2, 2, Graphics.TOP | Graphics.LEFT);
	}

	/** The softkey titles: those of a message or menu, else the focused view's, else the window's. */
	private void paintBottomBar(GraphicsEx g)
	{
		int height = getBottomBarHeight();
		int y = getHeight() - height;
		String left = leftSoftkeyTitle, center = centerSoftkeyTitle, right = rightSoftkeyTitle;
		if (messageName != null)
		{
			left = messageLeft;
			center = "";
			right = messageRight;
		}
		else if (openMenus.size() > 0)
		{
			left = StringLocalizer.translate("Select");
			center = "";
			right = StringLocalizer.translate("Back");
		}
		else if (focusView != null && focusView.hasOverrideSoftkeyTitles())
		{
			left = focusView.getLeftSoftkeyTitle() != null ? focusView.getLeftSoftkeyTitle() : left;
			center = focusView.getCenterSoftkeyTitle() != null ? focusView.getCenterSoftkeyTitle() : center;
			right = focusView.getRightSoftkeyTitle() != null ? focusView.getRightSoftkeyTitle() : right;
		}
		g.setColor(Theme.getDefaultThemeColor("colorWindowCaptionBkgd"));
		g.fillRect(0, y, getWidth(), height);
		g.setColor(Theme.getDefaultThemeColor("colorWindowCaptionText"));
		drawSoftkeyTitle(g, left, 2, y + 2, Graphics.TOP | Graphics.LEFT);
		drawSoftkeyTitle(g, center, getWidth() / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
		drawSoftkeyTitle(g, right, getWidth() - 2, y + 2, Graphics.TOP | Graphics.RIGHT);
	}

	/** A block running along a strip above the bottom bar. */
	private void paintProgressBar(GraphicsEx g)
	{
		int y = getHeight() - getBottomBarHeight() - 4;
		int block = getWidth() / 4;
		int x = (progressPhase * 8) % (getWidth() + block) - block;
		g.setColor(Theme.getDefaultThemeColor("colorWindowTextDim"));
		g.fillRect(0, y, getWidth(), 4);
		g.setColor(Theme.getDefaultThemeColor("colorSelectionBkgdGrTop"));
		g.fillRect(x, y, block, 4);
	}

	private void paintMessage(GraphicsEx g)
	{
		int lineHeight = Skin.fontDefault.getHeight();
		int boxHeight = Skin.fontBold.getHeight() + lineHeight * messageLines.size() + 12;
		int boxY = getTopBarHeight() + (getViewAreaHeight() - boxHeight) / 2;
		if (boxY < getTopBarHeight())
		{
			boxY = getTopBarHeight();
		}
		g.setColor(Theme.getDefaultThemeColor("colorWindowCaptionBkgd"));
		g.fillRect(4, boxY, getWidth() - 8, boxHeight);
		g.setColor(Theme.getDefaultThemeColor("colorWindowText"));
		g.drawRect(4, boxY, getWidth() - 9, boxHeight - 1);
		g.setColor(Theme.getDefaultThemeColor("colorWindowCaptionText"));
		Skin.fontBold.drawString(g, messageTitle, 8, boxY + 4, Graphics.TOP | Graphics.LEFT);
		Utils.drawStringLines(g, Skin.fontDefault, messageLines, 8, boxY + 8 + Skin.fontBold.getHeight());
	}

	/** Menus open from the lower left, each sub menu a little to the right of its parent. */
	private void paintMenu(GraphicsEx g, Menu open, int selected, int depth)
	{
		int lineHeight = Skin.fontMenu.getHeight() + 4;
		int width = getWidth() * 3 / 4;
		int x = 2 + depth * 12;
		int height = lineHeight * open.size() + 2;
		int y = getHeight() - getBottomBarHeight() - height - 1 - depth * 8;
		if (y < 0)
		{
			y = 0;
		}
		g.setColor(Theme.getDefaultThemeColor("colorWindowCaptionBkgd"));
		g.fillRect(x, y, width, height);
		g.setColor(Theme.getDefaultThemeColor("colorWindowText"));
		g.drawRect(x, y, width - 1, height - 1);
		for (int i = 0; i < open.size(); i++)
		{
			MenuItem item = (MenuItem) open.elementAt(i);
			int itemY = y + 1 + i * lineHeight;
			if (i == selected)
			{
				g.fillRectWithVerticalGradient(x + 1, itemY, width - 2, lineHeight, Theme.getDefaultThemeColor("colorSelectionBkgdGrTop"), Theme.getDefaultThemeColor("colorSelectionBkgdGrBottom"));
				g.setColor(Theme.getDefaultThemeColor("colorSelectionText"));
			}
			else
			{
				g.setColor(Theme.getDefaultThemeColor("colorWindowCaptionText"));
			}
			String label = (i < 9 ? (i + 1) + " " : "  ") + item.title + (item.a_2 != null ? " >" : "");
			Skin.fontMenu.drawString(g, label, x + 4, itemY + 2, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** Draws a softkey title in the bar font, if there is one. */
	private static void drawSoftkeyTitle(GraphicsEx g, String text, int x, int y, int anchor)
	{
		if (text != null && text.length() > 0)
		{
			Skin.fontWindowBars.drawString(g, text, x, y, anchor);
		}
	}
}
// --------------------------------------------------------------------------
