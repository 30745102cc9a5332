package com.zalvira.gui;

import com.zalvira.gui.util.Rect;
import com.zalvira.gui.util.Utils;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// --------------------------------------------------------------------------

/**
 * Simple extension to the Canvas class that contains added functionality to
 * manage application windows.
 * <P>
 * 
 * The purpose of this class is to provide a container for windows and to
 * provide a convenient way for the application to switch active windows.
 * 
 */
public class WindowCanvas extends Canvas implements CommandListener
{
	/** The active window. */
	public Window activeWindow;

	/** The offscreen image. */
	private Image offscreenImage;
	/**
	 * While false, setActiveWindow skips transitions and paint always takes the plain path.
	 */
	private boolean animationEnabled = false;
	private Image oldImage;
	private Image newImage;
	/**
	 * Horizontal offsets at which paint draws oldImage and newImage during a transition.
	 */
	private int oldOffsetX = 0;
	private int newOffsetX = 0;
	/**
	 * 0: none, 1: slide left, 2: slide right, 3 and 4: cube transitions.
	 */
	private int transitionType = 0;
	/**
	 * Bar heights taken from the outgoing window. Paint leaves these strips unfilled and copies
	 * them from one of the images instead.
	 */
	private int bottomBarHeight = 0;
	private int topBarHeight = 0;
	private boolean animating = false;
	/**
	 * True until the last step of a transition, so the bars stay those of the old window until the
	 * new one is fully in place.
	 */
	private boolean barsFromOld = false;

	/** Used to repeat keys on some phones when they would not normally. */
	private KeyRepeatTimerTask keyRepeatTask = new KeyRepeatTimerTask();

	/**
	 * Keeps track of repaint attempts that happen in quick succession and
	 * attempts to perform a repaint over a small area if a sequence of
	 * requests for a repaint (i.e. repaintImpl) happen.
	 */
	private boolean dirty = false;

	/** The rectangle that has to be painted. */
	private Rect dirtyRect = new Rect();

	private Window.Menu menu;
	private Command softkeyLeft;
	private Command softkeyRight;

	// --------------------------------------------------------------------------
	/**
	 * Creates a new WindowCanvas object.
	 */
	public WindowCanvas()
	{
		// If the device has softkeys then let's go full screen mode for real
		// apps.
		if (DeviceInfo.hasSoftkeys() == true)
		{
			// Done before the images below are sized, so their size is read after the switch.
			setFullScreenMode(true);
		}

		if (isDoubleBuffered() == false)
		{
			// Only created when the platform does not double buffer itself. Paint uses it whenever
			// it is not null.
			offscreenImage = Image.createImage(getWidth(), getHeight());
		}

		// Screen-sized buffers for the outgoing and incoming windows during transitions. They are
		// allocated once, here.
		oldImage = Image.createImage(getWidth(), getHeight());
		newImage = Image.createImage(getWidth(), getHeight());

		// Start our timertask.
		Utils.timerInstance().schedule(keyRepeatTask, 0, 50);

		setCommandListener(this);

	}

	// --------------------------------------------------------------------------
	/**
	 * Sets the active window to windowToShow.
	 */
	public void setActiveWindow(Window windowToShow)
	{
		setActiveWindow(windowToShow, 0);
	}

	/**
	 * Sets the active window to windowToShow with the given transition between
	 * the current window and the new window being displayed.
	 */
	public void setActiveWindow(Window windowToShow, int newTransitionType)
	{
		Graphics oldImageG = oldImage.getGraphics();
		Graphics newImageG = newImage.getGraphics();

		// The old image can only be captured when there is a current window.
		if (animationEnabled == true && newTransitionType != 0
				&& activeWindow != null)
		{
			// Paint the current window.
			activeWindow.paint(new GraphicsEx(oldImageG));

			// For cube transitions draw black lines along the left and right
			// edges of the old image.
			if (newTransitionType == 3
					|| newTransitionType == 4)
			{
				oldImageG.setColor(0, 0, 0);
				oldImageG.drawLine(0, 0, 0, oldImage.getHeight());
				oldImageG.drawLine(oldImage.getWidth() - 1, 0, oldImage
						.getWidth() - 1, oldImage.getHeight());
			}

			// Save the old image top/bottom bar areas. These must be re-drawn
			// during rotation animations.
			topBarHeight = activeWindow.getTopBarHeight();
			bottomBarHeight = activeWindow.getBottomBarHeight();

		}

		// Tell the current active window that it's going inactive.
		if (activeWindow != null)
		{
			activeWindow.i();
		}

		// Switch to the new window and tell it that it's going active.
		activeWindow = windowToShow;

		if (activeWindow != null)
		{
			activeWindow.showNotify();
		}

		DeviceInfo.hasSoftkeys();

		// Tell the display to show this WindowCanvas, unless it already does.
		if (Window.display.getCurrent() != this)
		{
			// setCurrent is only called when another displayable is showing.
			Window.display.setCurrent(this);
		}

		// Unlike the block above, this does not check the window, so windowToShow must be non-null
		// when a transition is requested.
		if (animationEnabled == true && newTransitionType != 0)
		{
			activeWindow.paint(new GraphicsEx(newImageG));

			// Init animation state.
			barsFromOld = true;
			// Five steps of 50 ms make a slide take about 250 ms, and the cube types then add a
			// 500 ms pause. The calling thread is blocked for all of it.
			long animationDuration = 50;
			long nextCallbackTime = System.currentTimeMillis()
					+ animationDuration;
			int numIntervals = 5;

			// Animate!!
			for (int intervalValue = 1; intervalValue <= numIntervals; intervalValue++)
			{
				// Calculate the current offsets for the two images.
				animating = true;
				transitionType = newTransitionType;
				// The offset runs from 0 towards getWidth() over the steps, easing out.
				int currentOffsetX = Utils.getEaseOutValue(intervalValue,
						numIntervals, 0, getWidth());

				if (newTransitionType == 1)
				{
					// Slide left: the new image follows right behind the old one, e.g. width 240
					// and offset 96 give -96 and 144.
					oldOffsetX = -currentOffsetX;
					newOffsetX = -currentOffsetX + getWidth();
				} else if (newTransitionType == 2)
				{
					// Slide right mirrors it: the same numbers give 96 and -144.
					oldOffsetX = currentOffsetX;
					newOffsetX = currentOffsetX - getWidth();
				} else if (newTransitionType == 3)
				{
					// Cube types move only the old image. The new one waits just off the right
					// edge until after the pause.
					oldOffsetX = currentOffsetX;
					newOffsetX = getWidth();
				} else if (newTransitionType == 4)
				{
					oldOffsetX = currentOffsetX;
					newOffsetX = getWidth();
				}

				// On the last step the bars are taken from the new window.
				if (intervalValue == numIntervals)
				{
					barsFromOld = false;
				}

				// Trigger the repaint.
				repaintImpl();
				// serviceRepaints makes each frame paint now. Without it, the step repaints could
				// merge into one.
				flush();

				// Go to sleep.
				try
				{
					// Waits in 5 ms slices until the deadline. The deadline advances by a fixed 50
					// ms, so a slow frame shortens the next wait instead of pushing the schedule
					// back. An interrupt ends the current wait early.
					while (System.currentTimeMillis() < nextCallbackTime)
					{
						Thread.sleep(5);
					}
				}

				catch (InterruptedException e)
				{
				}

				// Calculate the next time we should start animating.
				nextCallbackTime += animationDuration;

			}

			// Show the static cube image for a half a second.
			if (newTransitionType == 3
					|| newTransitionType == 4)
			{
				try
				{
					Thread.sleep(500);
				}

				catch (InterruptedException e)
				{
				}

				// After the pause, the old image moves off-screen and the new one fills the
				// canvas.
				oldOffsetX = getWidth();
				newOffsetX = 0;

				// Trigger the repaint.
				repaintImpl();
				flush();

			}

			// Done animating.
			animating = false;

		} else
		// No animation
		{
			repaintImpl();
		}
	}

	// --------------------------------------------------------------------------
	/**
	 * Returns the active window.
	 */
	public Window getActiveWindow()
	{
		return activeWindow;
	}

	// --------------------------------------------------------------------------
	/**
	 * Similar to repaint(), but is used by the application
	 * to manually request a repaint of the entire canvas.
	 */
	public void repaintImpl()
	{
		repaintImpl(0, 0, getWidth(), getHeight());
	}

	/**
	 * Similar to repaint(x, y, width, height), but is used by the application
	 * to manually request a repaint of the specified rectangle. Requests made
	 * before the next paint are merged into one dirty rectangle.
	 */
	public void repaintImpl(int x, int y, int width, int height)
	{
		// Multiple repaints may be requested in quick succession, so the
		// requested rectangles are merged into the dirty rect until the next
		// paint happens.
		if (dirty == true)
		{

			// A paint is still pending, so the new request is merged into the pending rectangle
			// instead of replacing it.
			dirtyRect.union(x, y, width, height);
		} else
		{
			dirtyRect.set(x, y, width, height);
		}

		dirty = true;

		// The whole merged rectangle is requested each time.
		repaint(dirtyRect.x, dirtyRect.y, dirtyRect.width, dirtyRect.height);
	}

	/**
	 * Simply forwards to the serviceRepaints method.
	 */
	public final void flush()
	{
		serviceRepaints();
	}

	// --------------------------------------------------------------------------
	/**
	 * Called by the VM when our rectangle is dirty and should be re-drawn.
	 * 
	 * @param g
	 *            The graphics object to draw to.
	 */
	public void paint(Graphics g)
	{
		// The pending dirty rectangle is being painted now.
		dirty = false;

		// Animation frames are drawn from the two images instead of asking the window to paint.
		if (animationEnabled == true && animating == true)
		{

			// Paint a fill-rect over the entire area.
			if (transitionType == 3
					|| transitionType == 4)
			{
				// Cube transitions fill with grey and slides fill with black.
				g.setColor(164, 164, 164);
			} else
			{
				g.setColor(0, 0, 0);
			}

			// Only the band between the bars is filled. The bars are copied from an image below.
			g.fillRect(0, topBarHeight, getWidth(), getHeight() - topBarHeight
					- bottomBarHeight);

			// Paint the two images.
			g.drawImage(oldImage, oldOffsetX, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(newImage, newOffsetX, 0, Graphics.TOP | Graphics.LEFT);

			// The bars are drawn from either the old image or the new image
			// depending upon whether
			// we are finished animating.
			if (barsFromOld == true)
			{
				g.drawRegion(oldImage, 0, 0, oldImage.getWidth(),
						topBarHeight, Sprite.TRANS_NONE, 0, 0,
						Graphics.TOP | Graphics.LEFT);

				// Anchored by its bottom edge at the image height, so with a 320-pixel image and a
				// 40-pixel bar, the strip starting at y 280 lands at y 280.
				g.drawRegion(oldImage, 0, oldImage.getHeight()
						- bottomBarHeight, oldImage.getWidth(),
						bottomBarHeight, Sprite.TRANS_NONE, 0, oldImage
								.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
			} else
			{
				// Copy the top and bottom bars of the new image to be drawn on
				// top of the old image.
				g.drawRegion(newImage, 0, 0, newImage.getWidth(),
						topBarHeight, Sprite.TRANS_NONE, 0, 0,
						Graphics.TOP | Graphics.LEFT);

				g.drawRegion(newImage, 0, newImage.getHeight()
						- bottomBarHeight, newImage.getWidth(),
						bottomBarHeight, Sprite.TRANS_NONE, 0, newImage
								.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
			}

		} else
		{
			// Let's double buffer the display for devices that don't do it
			// themselves.
			Graphics gOffscreen = g;

			// When the platform lacks double buffering, the window paints into the offscreen
			// image, which is then copied in one draw.
			if (offscreenImage != null)
			{
				gOffscreen = offscreenImage.getGraphics();
			}

			// Have the active window paint itself.
			if (activeWindow != null)
			{
				GraphicsEx gex = new GraphicsEx(gOffscreen);
				activeWindow.paint(gex);
			}

			// If we are double buffering then copy the double buffer to the
			// screen.
			if (gOffscreen != g)
			{
				g.drawImage(offscreenImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	// --------------------------------------------------------------------------
	/**
	 * Called by the VM when either our rectangle has been resized or if the
	 * screen orientation is switched. We should decide how to re-adjust our
	 * GUI.
	 */
	public void sizeChanged(int width, int height)
	{
		if (offscreenImage != null)
		{
			offscreenImage = Image.createImage(width, height);
		}
		oldImage = Image.createImage(width, height);
		newImage = Image.createImage(width, height);

		// The active window may be null on startup.
		if (activeWindow != null)
		{
			// Let the window know that it's about to be shown.
			activeWindow.showNotify();
		}

		repaintImpl();
	}

	// --------------------------------------------------------------------------
	/**
	 * Called by the VM when a key has been pressed. We should process the key
	 * and act accordingly.
	 * 
	 * @param keyCode
	 *            The code of the key that has been pressed.
	 */
	public void keyPressed(int keyCode)
	{
		// Fwd the event, if appropriate.
		if (activeWindow != null)
		{
			activeWindow.keyPressed(keyCode);
		}

		// Start a timer only for nokia devices. Others handle it correctly.
		if (DeviceInfo.platform.indexOf("nokia") != -1)
		{
			// First repeat comes 500 ms after the press, then every 100 ms until 3000 ms after the
			// press, then every 50 ms. The task polls every 50 ms, so a repeat can be up to one
			// tick late.
			keyRepeatTask.start(keyCode, 500, 100, 2500, 50);
		}
	}

	// --------------------------------------------------------------------------
	/**
	 * Called by the VM when a key is continuously pressed. The VM doesn't call
	 * this method on Nokia devices, so we use a timer to call this method.
	 */
	public void keyRepeated(int keyCode)
	{
		// Fwd the event, if appropriate.
		if (DeviceInfo.platform.indexOf("nokia") == -1)
		{
			// On the devices matched in keyPressed the timer is the only repeat source, so VM
			// repeats are ignored to avoid doubling.
			if (activeWindow != null)
			{
				activeWindow.keyRepeated(keyCode);
			}
		}
	}

	// --------------------------------------------------------------------------
	/**
	 * Called by the VM when a key has been released.
	 * 
	 * @param keyCode
	 *            The code of the key that has been released.
	 */
	public void keyReleased(int keyCode)
	{
		// Fwd the event, if appropriate.
		if (activeWindow != null)
		{
			activeWindow.keyReleased(keyCode);
		}

		// Stop the repeat timer.
		keyRepeatTask.stop();
	}

	
	
	// --------------------------------------------------------------------------
	public void pointerPressed(int x, int y)
	{
		System.out.println("Pointer Pressed @" + x + "," + y);

		// Fwd the event, if appropriate.
		if (activeWindow != null)
		{
			activeWindow.onPointerPressed(x, y);
		}
	}

	public void pointerDragged(int x, int y)
	{
		System.out.println("Pointer Dragged @" + x + "," + y);

		// Fwd the event, if appropriate.
		if (activeWindow != null)
		{
			activeWindow.a(x, y);
		}
	}
	

	public void pointerReleased(int x, int y)
	{
		System.out.println("Pointer Released @" + x + "," + y);

		// Fwd the event, if appropriate.
		if (activeWindow != null)
		{
			activeWindow.onPointerReleased(x, y);
		}
	}

	// --------------------------------------------------------------------------
	/**
	 * This overridden method will be called by the VM when the WindowCanvas has
	 * just been shown. Triggers a repaint of the whole canvas.
	 */
	public void showNotify()
	{
		repaintImpl();
	}

	public void hideNotify()
	{
		// Stop the repeat timer.
		keyRepeatTask.stop();
	}

	// --------------------------------------------------------------------------
	/**
	 * Performs the task of repeating key events on devices that do not
	 * normally send such events at a convenient enough rate.
	 * 
	 */
	private class KeyRepeatTimerTask extends TimerTask
	{
		/**
		 * The key code that we are repeating or 0 if no key timer is active.
		 */
		public int key = 0;

		/**
		 * The next time that we should repeat the key or 0 if no timer is
		 * active.
		 */
		public long nextRepeatTime = 0;

		/**
		 * The amount of time between repeats while the key is still considered
		 * to be fast repeating.
		 */
		public int fastInterval = 0;

		/**
		 * The amount of time between repeats while the key is no longer being
		 * considered to be fast repeating.
		 */
		public int slowInterval = 0;

		/**
		 * True if a key repeat has been dispatched but not yet received on the
		 * GUI thread.
		 */
		public boolean dispatchPending = false;

		/**
		 * The timestamp after which the slow interval takes precedence over the
		 * fast interval.
		 */
		public long fastUntil = 0;

		/**
		 * Begins repeating the key.
		 */
		public synchronized void start(int key, int waitTime, int fastInterval,
				int fastDuration, int slowInterval)
		{
			this.key = key;
			this.nextRepeatTime = System.currentTimeMillis() + waitTime;
			this.fastInterval = fastInterval;
			this.slowInterval = slowInterval;
			// The fast phase is measured from the press, so it ends waitTime + fastDuration after
			// it.
			this.fastUntil = System.currentTimeMillis() + waitTime
					+ fastDuration;
		}

		/**
		 * Stops repeating the key.
		 */
		public synchronized void stop()
		{
			// Zeroing nextRepeatTime is what makes run() stay idle. fastUntil and dispatchPending
			// are left as they are.
			this.key = 0;
			this.nextRepeatTime = 0;
			this.fastInterval = 0;
			this.slowInterval = 0;
		}

		/**
		 * Called-back in the context of the timer thread. dispatches repeat
		 * calls to the GUI thread where appropriate.
		 */
		public synchronized void run()
		{
			// Runs on the timer thread every 50 ms. Anything that touches windows goes through
			// callSerially onto the GUI thread.
			try
			{
				// Get the current time.
				long currentTime = System.currentTimeMillis();

				// Check if no key.
				if (nextRepeatTime == 0 || currentTime <= nextRepeatTime)
				{
					// Idle when no key is held or the next repeat is not yet due.
					return;
				}

				// Dispatch if one is not already being dispatched.
				if (dispatchPending == false)
				{
					// At most one repeat is queued at a time. If the GUI thread is behind, due
					// repeats are dropped rather than piling up.
					dispatchPending = true;
					Window.display.callSerially(new Runnable()
					{
						public final void run()
						{
							dispatchPending = false;
							if (activeWindow != null && key != 0)
							{
								activeWindow.keyRepeated(key);
							}
						}
					});
				}

				// Determine the new repeat time.
				if (currentTime <= fastUntil)
				{
					// The next repeat is timed from now, not from the missed due time, so late
					// ticks never cause catch-up bursts.
					nextRepeatTime = System.currentTimeMillis() + fastInterval;
				} else
				{
					nextRepeatTime = System.currentTimeMillis() + slowInterval;
				}
			}

			catch (Throwable t)
			{
				// Log the error.
				System.out.println(t.getMessage());
				// Caught so the task keeps running. An exception escaping a TimerTask would end
				// the Timer's thread and cancel its other tasks.
				t.printStackTrace();
			}

		}
	}

	public void commandAction(Command cmd, Displayable current)
	{
		// Without a window, commands are ignored.
		if (activeWindow == null)
		{
			return;
		}

		System.out.println("WINDOWCANVAS Command selected");

		// Softkey commands are forwarded as key presses, other commands are
		// looked up in the menu.
		if (current == this)
		{
			if (cmd == softkeyLeft)
			{
				activeWindow.keyPressed(KeyMapper.leftSoftkeyCode);
				return;
			} 
			else if (cmd == softkeyRight)
			{
				activeWindow.keyPressed(KeyMapper.rightSoftkeyCode);
				return;
			}

			// Find the menu
			Window.MenuItem item = null;

			// Items are matched by command identity against the entries of menu.
			for (int i = 0; i < menu.size(); i++)
			{
				Window.MenuItem currentItem = (Window.MenuItem) menu
						.elementAt(i);

				if (currentItem.getCommand() == cmd)
				{
					item = currentItem;
					break;
				}
			}

			// Perform the op.
			if (item != null)
			{
				if (item.a_2 == null)
				{
					activeWindow.onMenuItemSelected(activeWindow.getMenu(),
							item.a);
				} else
				{
					activeWindow.showFullScreenMenu(item.a_2);
				}
			}

		}

	}	
	
	// --------------------------------------------------------------------------
}
// --------------------------------------------------------------------------
