/*
 * MIDlet base class that wraps the Display obtained at construction and routes platform lifecycle
 * calls to overridable hooks. The platform calls startApp, pauseApp and destroyApp, which run
 * onActivate, onDeactivate and onExit. pauseApp also calls onPause on each registered
 * LifecycleListener, in registration order. getInstance and openUrl go through the static instance
 * field, which is not assigned in this class, so it must be set before they are used.
 */
package com.zalvira.gui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Application extends MIDlet
{
	/** Told when the application is paused. */
	public interface LifecycleListener
	{
		void onPause();
	}

	// Current application instance
	public static Application instance = null;

	// Registered event handlers
	private Vector eventHandlers = new Vector();

	// Current display object
	private Display display = null;

/*===========================================================================
 * Constructor
 *===========================================================================*/
	public Application()
	{
		display = Display.getDisplay(this);
	}

/*===========================================================================
 * Methods
 *===========================================================================*/
	public Display _getDisplay()
	{
		return display;
	}

	public static Application getInstance()
	{
		return instance;
	}

	public void addEventHandler(LifecycleListener listener)
	{
		// contains uses equals, so a listener already registered is not added twice and gets one
		// onPause per pause.
		if (!eventHandlers.contains(listener))
			eventHandlers.addElement(listener);
	}

	public void removeEventHandler(LifecycleListener listener)
	{
		eventHandlers.removeElement(listener);
	}

	public void exit()
	{
		// onExit runs before notifyDestroyed because the platform does not call destroyApp after a
		// MIDlet destroys itself.
		onExit();
		notifyDestroyed();
	}

	public void openUrl(String url)
	{
		try
		{
			// Any exception from platformRequest, including one from a null instance, is
			// discarded, so the caller gets no sign of failure.
			instance.platformRequest(url);
		}
		catch (Exception e) { }
	}

	public String getVersion()
	{
		// Returns the MIDlet-Version attribute from the descriptor or manifest, or null if it is
		// absent.
		return getAppProperty("MIDlet-Version");
	}

	public void vibrate(int duration)
	{
		display.vibrate(duration);
	}

	public void requestForeground()
	{
		// Shows the canvas held by Window; the cast requires that object to be a Canvas.
		display.setCurrent((Canvas)Window.windowCanvas);
	}

	public void requestBackground()
	{
		super.notifyPaused();
	}

	public void invokeLater(Runnable runnable)
	{
		// callSerially queues the runnable for the event thread and returns without waiting for it
		// to run.
		display.callSerially(runnable);
	}

	public boolean isForeground()
	{
		// Requires that a displayable has been set; isShown is false while the MIDlet is in the
		// background.
		return display.getCurrent().isShown();
	}

	public boolean isForegroundAndVisible()
	{
		return display.getCurrent().isShown();
	}

	public void syncWithGUI(Runnable runnable)
	{
		// Unlike invokeLater, this runs the runnable at once on the calling thread.
		runnable.run();
	}

/*===========================================================================
 * Lifecycle methods
 *===========================================================================*/
	public void onExit()
	{
	}

	public void onActivate()
	{
	}

	public void onDeactivate()
	{
	}

	public void startApp()
	{
		onActivate();
		// Handlers are visited but not notified on activation
		for (int i = 0; i < eventHandlers.size(); ++i)
		{
			eventHandlers.elementAt(i);
		}
	}

	public void destroyApp(boolean unconditional)
	{
		onExit();
	}

	public void pauseApp()
	{
		onDeactivate();
		// Listeners hear onPause after the onDeactivate hook has run.
		for (int i = 0; i < eventHandlers.size(); ++i)
		{
			LifecycleListener handler = (LifecycleListener)eventHandlers.elementAt(i);
			handler.onPause();
		}
	}
}
