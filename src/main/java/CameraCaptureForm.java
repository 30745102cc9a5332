/*
 * Shows a live camera viewfinder inside a menu screen and passes one snapshot to a CameraCapture
 * listener. The constructor opens and starts the player, but the video is only placed in onShown.
 * There, direct video mode is set first, and then the video is sized inside the 2-pixel green
 * frame that paintOverlay draws. A key mapped to 1 takes the picture, closes the camera and
 * delivers the bytes. A key mapped to 2 closes the camera and cancels. Every error dialog passes
 * "error" as its first argument, and onMessageAction checks for that to turn dismissal into a
 * cancel.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class CameraCaptureForm extends MenuScreen {

    private Player player;
    private VideoControl videoControl;
    
    private CameraCapture listener;
    
    public CameraCaptureForm(CameraCapture listener) {
        super("Capture");
        setScrollable(false);
        
        this.listener = listener;
        
        setLeftLabel("Capture");
        setRightLabel("Cancel");
        
        // Still-image capture is tried first, with the video locator as a fallback. Any failure,
        // including in realize or getControl, leaves videoControl null and shows the error dialog
        // instead of throwing.
        try {
            try {
                player = Manager.createPlayer("capture://image");
            } catch (MediaException e) {
                player = Manager.createPlayer("capture://video");
            }
            player.realize();
            videoControl = (VideoControl)((Controllable)player).getControl("VideoControl");
            player.start();
        } catch (Exception e) {
            showMessage("error", "Camera Capture", "Your phone does not support capturing from the internal camera for Java applications.", "OK", "");
        }
    }
    
    public void onShown() {
        super.onShown();
        // Direct video must be initialised before location or size can be set; if construction
        // failed, videoControl is null here and no video is set up.
        if (videoControl == null) {
            return;
        }
        videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, displayManager);
        try {
            // The 2-pixel inset matches paintOverlay: on a 240-pixel-wide screen the video spans x
            // 2 to 237, while the two rectangles cover columns 0, 1, 238 and 239.
            videoControl.setDisplayLocation(2, getTitleBarHeight() + 2);
            videoControl.setDisplaySize(getScreenWidth() - 4, getContentHeight() - 4);
        } catch (MediaException me) {
            try {
                // If the device rejects an explicit position or size, full-screen display is the
                // fallback.
                videoControl.setDisplayFullScreen(true);
            } catch (MediaException me2) {
                showMessage("error", "Camera Capture", "Your phone does not support capturing from the internal camera for Java applications.", "OK", "");
            }
        }
        videoControl.setVisible(true);
    }

    public void onMessageAction(String action, String messageText) {
        if (this.messageText.equals("error") && listener != null) {
            listener.cancelCapture();
        }
    }
    
    public void paintOverlay(Graphics g) {
        int locX = 0;
        int locY = getTitleBarHeight();
        int w = getScreenWidth();
        int h = getContentHeight();
        g.setColor(0x00ff00);
        g.drawRect(locX, locY, w - 1, h - 1);
        g.drawRect(locX + 1, locY + 1, w - 3, h - 3);
    }
    
    public void dispatchKeyPressed(int keyCode) {
        if (handleKey(keyCode)) {
            return;
        }
        if (KeyCodes.mapKey(keyCode) == 1) {
            try {
                byte[] snapshot = null;
                try {
                    // A device may refuse the requested 320x240 JPEG. getSnapshot(null) then takes
                    // its default format, and a failure there reaches the outer catch.
                    snapshot = videoControl.getSnapshot("encoding=jpeg&width=320&height=240");
                } catch (MediaException me1) {
                    try {
                        snapshot = videoControl.getSnapshot(null);
                    } catch (MediaException me) {
                        throw me;
                    }
                }
                // The camera is released before the listener runs, so the listener receives the
                // bytes with the device already free.
                player.close();
                player = null;
                videoControl = null;
                if (listener == null) {
                    return;
                }
                listener.deliverImage(snapshot);
            } catch (MediaException me) {
                showMessage("error", "Camera Capture", "Your phone does not support capturing from the internal camera for Java applications. " + me.getMessage(), "OK", "");
            }
        } else if (KeyCodes.mapKey(keyCode) == 2) {
            // Cancel also frees the camera; a second cancel finds player already null and only
            // cancels.
            if (player != null) {
                player.close();
            }
            player = null;
            videoControl = null;
            if (listener != null) {
                listener.cancelCapture();
            }
        }
    }

}
