package com.zalvira.gui.multimedia;

import com.zalvira.gui.GraphicsEx;
import com.zalvira.gui.KeyMapper;
import com.zalvira.gui.Window;
import com.zalvira.gui.util.StringLocalizer;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * Window that shows the camera viewfinder and captures an image from the
 * device's camera.
 */
public class CameraWindow extends Window
{
	/**
	 * Media player for capturing
	 */
	private Player player;
	/**
	 * Controller of the video player
	 */
	private VideoControl videoControl;
	
	/**
	 * Camera notified when the capture ends or is canceled
	 */
	private Camera camera;
	
	/**
	 * Whether the display mode of the video control was already initialized
	 */
	private boolean displayInitialized;
	
	/**
	 * Creates an instance of this class
	 */
	public CameraWindow(Camera c)
	{
		super(StringLocalizer.translate("Camera Capture"));
		this.setScrollable(false);
		camera = c;
		
		setLeftSoftkeyTitle(StringLocalizer.translate(""));
		setCenterSoftkeyTitle(StringLocalizer.translate("Capture"));
		setRightSoftkeyTitle(StringLocalizer.translate("Cancel"));
		
		// Opens the camera with the image capture locator and falls back to the video capture
		// locator. Any failure here shows the error message, and closing that message cancels the
		// capture.
		try 
		{
			try
			{
				player = Manager.createPlayer("capture://image");
			}
			catch(MediaException mex)
			{
				player = Manager.createPlayer("capture://video");
			}
			player.realize();
			
			//get the VideoControl
			videoControl = (VideoControl) (player.getControl("VideoControl"));
			
			// Throwing here sends a missing control to the same error message as a failed player.
			if(videoControl == null) throw new Exception("Could not open VideoControl");				
			
    		player.start();
		}
		catch (Exception e) 
		{
			releasePlayer();
			showMessage("error", StringLocalizer.translate("Camera Capture"), StringLocalizer.translate("Your phone does not support capturing from the internal camera for Java applications."), "OK", "");
		}    
	}
	
	/**
	 * Closes the player, if any, and clears the player and its control.
	 */
	private synchronized void releasePlayer()
	{
		if(player != null) player.close();
		player = null;
		videoControl = null;
	}
	
	/**
	 * Binds the viewfinder to the window canvas each time the window is shown.
	 */
	public void showNotify()
	{
		super.showNotify();
		
		// the camera could not be opened; the error message is shown instead
		if(videoControl == null) return;
		
		// Place it in top left corner of the view area
		if(!displayInitialized)
		{
			videoControl.initDisplayMode (VideoControl.USE_DIRECT_VIDEO, windowCanvas);
			displayInitialized = true;
		}
		try
		{            
			// Insets the video 2 pixels inside the green frame from paintViewArea. For example, a
			// 240x300 view area gives a 236x296 video at (2, top bar height + 2).
			videoControl.setDisplayLocation(2, getTopBarHeight() + 2);             
			videoControl.setDisplaySize(getViewAreaWidth() - 4, getViewAreaHeight() - 4);
		}
		catch(MediaException mex)
		{
			try
			{            
				// Used when the device refuses a custom location or size.
				videoControl.setDisplayFullScreen(true);
			}
			catch(MediaException mex2)
			{
				showMessage("error", StringLocalizer.translate("Camera Capture"), StringLocalizer.translate("Your phone does not support capturing from the internal camera for Java applications."), "OK", "");
			}
		}
		videoControl.setVisible(true);
	}
	
	public void onMessageClosed(String name, String result)
	{
		if(name.equals("error"))
		{
			if(camera != null) camera.onCaptureCanceled();
		}
	}
	
	public void paintViewArea(GraphicsEx g)
	{
		int startX = 0;
		int startY = getTopBarHeight();
		int w = getViewAreaWidth();
		int h = getViewAreaHeight();
		
		// Two nested 1-pixel rectangles form the 2-pixel frame that the video sits inside.
		g.setColor(0x00ff00);
		g.drawRect(startX, startY, w-1, h-1);
		g.drawRect(startX+1, startY+1, w-3, h-3);
	}
	
	/**
	 * Key was pressed.
	 * @param keyCode Key Code
	 */
	public void keyPressed(int keyCode)
	{
		if(a_5(keyCode)) return;
		
		// key actions 32001 and 32007 capture, 32002 cancels
		if(KeyMapper.getKeyAction(keyCode) == 32001 ||
		   KeyMapper.getKeyAction(keyCode) == 32007)
		{
			try
			{
				// The snapshot is taken on its own thread so key handling is not held up
				// meanwhile.
				new Thread()
				{				
					private final CameraWindow window;

					public final void run()
					{
						// Takes the control so that another capture press does nothing meanwhile.
						VideoControl control;
						synchronized(window)
						{
							control = window.videoControl;
							window.videoControl = null;
						}
						if(control == null) return;
						try
						{
							byte[] snapshot = null;
							try
							{
								snapshot = control.getSnapshot("encoding=jpeg&width=320&height=240");
							}
							catch(MediaException mex)
							{
								// A null type requests the device's default snapshot format when
								// 320x240 JPEG is refused.
								snapshot = control.getSnapshot(null);
							}
								
							// The player is closed and the fields cleared before the camera is
							// notified, so the camera is released by the time the previous window
							// returns.
							synchronized(window)
							{
								// a cancel during the snapshot has already released the player
								if(window.player == null) return;
								window.releasePlayer();
							}
							if(window.camera != null) window.camera.onImageCaptured(snapshot);
						}
						catch(MediaException ex)
						{
							window.releasePlayer();
							window.showMessage("error", StringLocalizer.translate("Camera Capture"), StringLocalizer.translate("Your phone does not support capturing from the internal camera for Java applications."), "OK", "");
						}
						catch(IllegalStateException ise)
						{
							// the player was closed by a cancel during the snapshot
							window.releasePlayer();
						}
					}

					{
						window = CameraWindow.this;							
					}
				}.start();	
			}
			catch (Exception e) 
			{
			}
		}
		else
		if(KeyMapper.getKeyAction(keyCode) == 32002)
		{
			// Cancel releases the player the same way as a capture, then notifies the camera.
			releasePlayer();
			if(camera != null) camera.onCaptureCanceled();
		}
	}
}
