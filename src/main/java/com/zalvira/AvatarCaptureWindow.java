/*
 * Shows a live camera view and turns a key press into a new avatar. showNotify opens a capture
 * player, attaches its VideoControl directly to the window canvas and starts it. keyPressed then
 * either shuts the player and returns to the roster window, or takes a snapshot, publishes it
 * through setVCard, stores it as the user's own avatar image and returns.
 */
package com.zalvira;

import com.zalvira.gui.KeyMapper;
import com.zalvira.gui.Window;
import com.zalvira.gui.util.StringLocalizer;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * This window shows the camera viewfinder for capturing an avatar picture
 */

public class AvatarCaptureWindow extends Window {

	/**
	 * Assigned in showNotify and read by keyPressed, so a key press relies on showNotify having
	 * run.
	 */
	public Player player;
	public VideoControl videoControl;


	public AvatarCaptureWindow() {
		super(StringLocalizer.translate("Capture"));
		setScrollable(false);
		setLeftSoftkeyTitle(StringLocalizer.translate("Capture"));
		setCenterSoftkeyTitle(StringLocalizer.translate("Capture"));
		setRightSoftkeyTitle(StringLocalizer.translate("Cancel"));
	}


	public void showNotify() {
		try {
			// Create the player and get the video control
			player = Manager.createPlayer("capture://video");
			if(player == null) {
				System.out.println("Player could not be created");
				return;
			}
			// The player is realized before getControl is called, because controls are obtained
			// from a realized player.
			player.realize();
			videoControl = (VideoControl)player.getControl("VideoControl");
			videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, windowCanvas);

			try {
				// First tries to fit the preview to the view area. If that throws MediaException,
				// it falls back to full-screen display, and a second failure is only logged.
				videoControl.setDisplayLocation(c(0), d(0));
				videoControl.setDisplaySize(getViewAreaWidth(), getViewAreaHeight());
			}
			catch (MediaException ex) {
				try {
					System.out.println("Video Capture Exception: "+ex.getMessage());
					System.out.println(ex.getClass());
					ex.printStackTrace();
					videoControl.setDisplayFullScreen(true);
				}
				catch (MediaException ex2) {
					System.out.println("Video Capture Exception: "+ex2.getMessage());
					System.out.println(ex2.getClass());
					ex2.printStackTrace();
				}
			}

			// Display the video capture
			videoControl.setVisible(true);
			player.start();
		}
		catch (Exception ex) {
			// If any errors occur on creating the player
			System.out.println("Video Capture Exception: "+ex.getMessage());
			System.out.println(ex.getClass());
			ex.printStackTrace();
		}
	}


	public void keyPressed(int keyCode) {
		// When a_5 returns true, the key counts as handled there and nothing below runs.
		if(a_5(keyCode))
			return;
		
		// Action 32002 cancels. The preview is hidden and the player is stopped and closed before
		// switching windows.
		if(KeyMapper.getKeyAction(keyCode) == 32002) {
			try {
				videoControl.setVisible(false);
				player.stop();
				player.close();
			}
			catch (MediaException ex) {
				System.out.println("Video Capture Exception: "+ex.getMessage());
				System.out.println(ex.getClass());
				ex.printStackTrace();
			}
			setActiveWindow(Instango.rosterWindow);
		}
		else if(
				KeyMapper.getKeyAction(keyCode) == 32007 ||
				KeyMapper.getKeyAction(keyCode) == 32001 ) {
			try {
				// Passing null requests the default image encoding. The picture is published as the
				// vCard photo and shown as the user's own avatar.
				byte[] photo = videoControl.getSnapshot(null);
				player.close();
				Instango.jabberTransport.setVCard(new Hashtable(), photo);
				// The same snapshot bytes, decoded whole from offset 0, become the avatar Image
				// for the user's own JID. If a MediaException occurs, this step is skipped and the
				// window stays open.
				Instango.getContactsData().getOrCreateDataForJID(Instango.getJid()).setAvatar(Image.createImage(photo, 0, photo.length), null);
				setActiveWindow(Instango.rosterWindow);
			}
			catch (MediaException ex) {
				System.out.println("Video Capture Exception: "+ex.getMessage());
				System.out.println(ex.getClass());
				ex.printStackTrace();
			}
		}
		else
			super.keyPressed(keyCode);
	}
}
