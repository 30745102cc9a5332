/*
 * Shows a centred "Connecting..." screen while a Jabber transport connects, then hands the display
 * to a follow-up window chosen by the outcome. setJabberTransport subscribes this window to the
 * transport's events. setWindowOnConnect and setWindowOnDisconnect store the two follow-up
 * targets; a target has effect only if it is set before its event arrives. onConnected or
 * onDisconnected activates its stored target and then clears both targets. Every other transport
 * callback does nothing.
 */
package com.zalvira;

import com.zalvira.gui.GraphicsEx;
import com.zalvira.gui.Skin;
import com.zalvira.gui.Window;
import com.zalvira.gui.util.StringLocalizer;
import com.zalvira.xmpp.JabberTransport;


import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public class ConnectionProgressWindow extends Window implements JabberTransport.EventHandler
{
	// field variables ---------------------------------------------------------

	private Window windowOnConnect;
	private Window windowOnDisconnect;

	// constructors ------------------------------------------------------------

	public ConnectionProgressWindow()
	{
		super(StringLocalizer.translate("Connecting"));
	}

	public void setJabberTransport(JabberTransport transport)
	{
		transport.addEventHandler(this);
	}

	public void setWindowOnConnect(Window window)
	{
		this.windowOnConnect = window;
	}

	public void setWindowOnDisconnect(Window window)
	{
		this.windowOnDisconnect = window;
	}

	public void paintViewArea(GraphicsEx g)
	{
		g.setColor(0, 0, 0);
		// The BOTTOM anchor at half the height places the text's lower edge on the centre line, so
		// the label sits just above the vertical middle.
		Skin.fontDefault.drawString(g, StringLocalizer.translate("Connecting..."), getWidth() / 2, getHeight() / 2, Graphics.BOTTOM | Graphics.HCENTER);
	}

	// JabberTransport.EventHandler interface impl. -----------------------------

	public void onConnected()
	{
		if (this.windowOnConnect != null)
		{
			Window.setActiveWindow(this.windowOnConnect);
			// Clearing both targets makes the switch one-shot: a disconnect that follows a
			// successful connect no longer pulls the user back to the disconnect window. Nothing
			// switches again until new targets are set.
			this.windowOnConnect = null;
			this.windowOnDisconnect = null;
		}
	}

	public void onDisconnected()
	{
		if (this.windowOnDisconnect != null)
		{
			// A null target means nothing is pending, so the event is ignored and the other target
			// is left untouched.
			Window.setActiveWindow(this.windowOnDisconnect);
			this.windowOnConnect = null;
			this.windowOnDisconnect = null;
		}
	}

	public void onTransportRegisterInfo(String instructions, String fieldName, String fieldHint){}
	public void onRoster(String jid, String currentGroup, Vector groups, int subscription){}
	public void onRosterFinished(){}
	public void onRemove(String jid){}
	public void onPresence(String jid, int priority, int presence, String statusMsg){}
	public void onMessage(String jid, String subject, String body){}
	public void onSubscriptionRequest(String jid){}
	public void onByteCount(int inOutByteCount, int inBytesPerSec){}
	public void onError(String name, String string){}
	public void onSubscribed(String string){}
	public void onUnsubscribed(String string){}
	public void onVCard(String jid, Hashtable vCardFields, byte[] photoBinVal, String photoType){}
	public void onVCardUpdate(String photoHash, String fromJid, String nickName){}
	public void onUserLocation(String fromJid, String area, String locality, String region, double latitude, double longitude){}
	public void onUserActivity(String from, String generalActivity, String specificActivity, String notes){}
}
