/*
 * Shows a live camera viewfinder inside a two-pixel green frame and turns one key press into a
 * still image handed to the CameraController. The constructor opens and starts a capture player
 * and keeps its VideoControl. onInit later places the video inside the frame, so it does nothing
 * when opening failed. The capture thread and the cancel branch both lock the screen before
 * closing the player and clearing player and videoControl, and the capture thread checks
 * videoControl before using it. Camera failures caught here raise an alert with id "error", and
 * onEvent answers that alert by telling the controller to stop capturing.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class CameraCaptureScreen extends Callback {
    /**
     * Set by the constructor and cleared to null after a snapshot or on cancel.
     */
    private Player player;
    /**
     * Null when the camera could not be opened or has been released; onInit and the capture thread
     * test it before use.
     */
    private VideoControl videoControl;
    private CameraController listener;

    public CameraCaptureScreen(CameraController listener) {
        super(StringPool.intern("Camera Capture"));
        
        this.setModal(false);
        this.listener = listener;
        
        this.setLeftCommand(StringPool.intern(""));
        this.setCenterCommand(StringPool.intern("Capture"));
        this.setRightCommand(StringPool.intern("Cancel"));
        
        try {
            // The image locator is tried first and the video locator is the fallback; if both
            // throw, the outer catch shows the alert.
            try {
                this.player = Manager.createPlayer("capture://image");
            } catch (MediaException e) {
                this.player = Manager.createPlayer("capture://video");
            }
            
            // Realizing is required before getControl can return the VideoControl; a null control
            // is turned into an exception so the same cleanup and alert path handles it.
            this.player.realize();
            this.videoControl = (VideoControl)this.player.getControl("VideoControl");
            
            if (this.videoControl == null) {
                throw new Exception("Could not open VideoControl");
            } else {
                this.player.start();
            }
        } catch (Exception e) {
            // The player is null if both createPlayer calls failed, so it is closed only when one
            // was created.
            if (this.player != null) {
                this.player.close();
            }
            this.showAlert("error", 
                          StringPool.intern("Camera Capture"),
                          StringPool.intern("Your phone does not support capturing from the internal camera for Java applications."), 
                          "OK", 
                          "");
        }
    }

    public final void onInit() {
        super.onInit();
        // Opening failed in the constructor, so there is no video to place.
        if (this.videoControl == null) {
            return;
        }
        
        // Initialize video display
        this.videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, Callback.DISPLAY_MODE);
        
        try {
            // Offsets of 2 and size reductions of 4 keep the video inside the two rectangles drawn
            // by paint; for a 240x300 area starting at y=20 the video sits at (2, 22) sized
            // 236x296.
            this.videoControl.setDisplayLocation(2, this.getY() + 2);
            this.videoControl.setDisplaySize(this.getWidth() - 4, this.getHeight() - 4);
        } catch (MediaException e) {
            // Devices that reject an explicit location or size get a full-screen viewfinder
            // instead; only if that also fails is the error alert shown.
            try {
                this.videoControl.setDisplayFullScreen(true);
            } catch (MediaException e2) {
                this.showAlert("error",
                              StringPool.intern("Camera Capture"),
                              StringPool.intern("Your phone does not support capturing from the internal camera for Java applications."),
                              "OK",
                              "");
            }
        }
        
        this.videoControl.setVisible(true);
    }

    public final void onEvent(String eventName, String msg) {
        // Any event arriving while the current alert is the "error" one ends the capture session,
        // which covers the user dismissing the failure alert.
        if (this.alertId.equals("error") && this.listener != null) {
            this.listener.stopCapture();
        }
    }
    
    public final void paint(Graphics2 g) {
        // Draw green border
        int y = this.getY();
        int width = this.getWidth();
        int height = this.getHeight();
        g.setColor(0x00FF00);
        // The outer rectangle sits on the area's edge and the inner one a pixel in, giving the
        // two-pixel frame that onInit leaves around the video.
        g.drawRect(0, y, width - 1, height - 1);
        g.drawRect(1, y + 1, width - 3, height - 3);
    }

    public final void onCommand(int command) {
        // Let the base screen handle the key first
        if (this.handleBaseKey(command)) {
            return;
        }
        
        // Handle context commands
        if (KeyMapper.map(command) == 32001 || KeyMapper.map(command) == 32007) {
            // Capture photo
            try {
                // The snapshot runs on its own thread so onCommand returns at once; exceptions
                // from creating or starting the thread are ignored.
                new Thread() {
                    private final CameraCaptureScreen screen;
                    
                    {
                        this.screen = CameraCaptureScreen.this;
                    }
                    
                    public final void run() {
                        // Holding the screen's lock keeps this block and the cancel branch from
                        // closing the player at the same time; a second capture press finds
                        // videoControl already null and returns.
                        synchronized (screen) {
                        if (screen.videoControl == null) {
                            return;
                        }
                        try {
                            byte[] snapshot = null;
                            
                            // Try a 320x240 JPEG first
                            try {
                                // If the device rejects this format with a MediaException,
                                // getSnapshot(null) asks for the platform's default format; a
                                // failure there reaches the outer catch.
                                snapshot = screen.videoControl.getSnapshot("encoding=jpeg&width=320&height=240");
                            } catch (MediaException e) {
                                // Fall back to default
                                try {
                                    snapshot = screen.videoControl.getSnapshot(null);
                                } catch (MediaException e2) {
                                    throw e2;
                                }
                            }
                            
                            // Cleanup
                            screen.player.close();
                            // Clearing both fields after closing makes later capture presses
                            // return early and lets the cancel branch skip the closed player.
                            screen.player = null;
                            screen.videoControl = null;
                            
                            // Notify listener
                            if (screen.listener != null) {
                                // The controller receives the encoded bytes only after the camera
                                // has been released.
                                screen.listener.deliverFrame(snapshot);
                            }
                        } catch (MediaException e) {
                            // On failure the player is closed and videoControl cleared so no
                            // further capture is attempted; the error alert then leads onEvent to
                            // stop capture.
                            screen.player.close();
                            screen.videoControl = null;
                            screen.showAlert("error",
                                           StringPool.intern("Camera Capture"),
                                           StringPool.intern("Your phone does not support capturing from the internal camera for Java applications."),
                                           "OK",
                                           "");
                        }
                        }
                    }
                }.start();
            } catch (Exception e) {
                // Ignore
            }
        }
        // Cancel
        else if (KeyMapper.map(command) == 32002) {
            // Locks the screen like the capture thread, so a snapshot in progress finishes before
            // the player is closed here.
            synchronized (this) {
            if (this.player != null) this.player.close();
            this.player = null;
            this.videoControl = null;
            }
            
            // The controller is told to stop only after the camera is released.
            if (this.listener != null) {
                this.listener.stopCapture();
            }
        }
    }
}
