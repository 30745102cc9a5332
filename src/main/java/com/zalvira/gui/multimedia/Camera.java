package com.zalvira.gui.multimedia;

import com.zalvira.gui.Window;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * Class that is used to capture an image from the device's camera.
 */
public class Camera implements CommandListener 
{
	/**
	 * Interface that receives the event fired by the camera after an image was captured.
	 */
	public interface EventHandler 
	{
		/**
		 * Called when the image has been captured.
		 * @param image Image class
		 * @param imgRaw Raw image data.
		 */
		public void onImageCaptured(Camera camera, Image image, byte[] imgRaw);
	}
	
	/**
	 * Displayable with the progress
	 */
	private Form form;
	/**
	 * Displayable shown again when we're done capturing the picture
	 */
	private Displayable returnDisplayable;
	/**
	 * Media player for capturing
	 */
	private Player player;
	/**
	 * Controller of the video player
	 */
	private VideoControl videoControl;
	
	private EventHandler eventHandler;
	
	private Window previousWindow;
	
	/**
	 * Creates an instance of this class
	 */
	public Camera()
	{
	}
	
	/**
	 * Stores the handler and shows a new CameraWindow. The window active beforehand is remembered
	 * so that capture or cancel can bring it back.
	 */
	public void capture(EventHandler onEventHandler)
	{
		eventHandler = onEventHandler;
		CameraWindow win = new CameraWindow(this);
		// This must be read before setActiveWindow below replaces the active window.
		previousWindow = Window.getActiveWindow();
		Window.setActiveWindow(win);
	}
	
	public void onImageCaptured(byte[] imgData)
	{
		// The previous window is restored before the handler runs, so the handler starts with that
		// window active and may switch away itself.
		if(previousWindow != null) Window.setActiveWindow(previousWindow);
		
		if(eventHandler != null)
		{
			// imgData must be non-null. Image.createImage decodes the whole array as an encoded
			// image.
			Image img = Image.createImage(imgData, 0, imgData.length);
			eventHandler.onImageCaptured(this, img, imgData);
		}
	}
	
	/**
	 * Event fired when the camera is canceled.
	 */
	public void onCaptureCanceled()
	{
		if(previousWindow != null) Window.setActiveWindow(previousWindow);
	}
	
	/** 
	 * Action to perform when a button on the form is clicked
	 */
	public void commandAction(Command c, Displayable s) 
	{
		if(s == form)
		{
			if (c.getCommandType() == Command.OK) 
			{
				try
				{
					System.out.println("Capturing image");
					class CaptureThread extends Thread
					{
						public byte[] imgData;
						private final Camera camera = Camera.this;
						
						public void run()
						{
							try
							{
								System.out.println("Capturing image ended");
								imgData = camera.videoControl.getSnapshot("encoding=jpeg&width=640"+
								           "&height=480");
							}
							catch(Exception ex)
							{
								System.out.println(ex.getMessage());
							}
						}
					}
							
					CaptureThread thread = new CaptureThread();
					thread.start();
					// join waits for getSnapshot to return, so the player is stopped and closed
					// only after the snapshot attempt ends.
					thread.join();
					player.stop();
					player.close();
					
					System.out.println("Video capture ended");
					if(eventHandler != null)
					{
						Image img = Image.createImage(thread.imgData, 0, thread.imgData.length);
						eventHandler.onImageCaptured(this, img, thread.imgData);
					}
				}
				catch (Exception e) 
				{
					System.out.println(e.getClass());
					System.out.println(e.getMessage());
					e.printStackTrace();
				}
			}
			// Runs for OK and for every other command on the form. Clearing form makes later
			// commands from that form fall outside the check above.
			Window.display.setCurrent(returnDisplayable);
			form = null;
		}
	}	
}
