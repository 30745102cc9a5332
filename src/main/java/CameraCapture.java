/*
 * Shows a CameraCaptureForm and hands the captured image back to a Callback. startCapture saves
 * the callback and the current MenuScreen before showing the form. deliverImage returns to the
 * saved screen and passes the callback both the decoded Image and the raw bytes. cancelCapture
 * shows an alert and also returns to the saved screen.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class CameraCapture implements CommandListener {
    private Form form;
    private Callback callback = null;
    private MenuScreen stateManager = null;

    public final void startCapture(Callback callback) {
        this.callback = callback;
        CameraCaptureForm captureForm = new CameraCaptureForm(this);
        // The screen saved here is the one that deliverImage and cancelCapture go back to; when it
        // is null, neither of them switches screens.
        this.stateManager = MenuScreen.getCurrent();
        MenuScreen.showScreen(captureForm);
    }

    public final void deliverImage(byte[] data) {
        if (this.stateManager != null) {
            MenuScreen.showScreen(this.stateManager);
        }
        if (this.callback != null) {
            // The bytes are decoded only when a callback exists, so without one they are ignored.
            Image image = Image.createImage(data, 0, data.length);
            callback.onCaptured(image, data);
        }
    }

    public final void cancelCapture() {
        Alert alert = new Alert("Camera", "Capture canceled", null, null);
        // -2 is Alert.FOREVER, so the alert stays up until the user dismisses it, and then
        // displayManager is shown.
        alert.setTimeout(-2);
        MenuScreen.display.setCurrent(alert, MenuScreen.displayManager);
        if (this.stateManager != null) {
            MenuScreen.showScreen(this.stateManager);
        }
    }

    public final void commandAction(Command cmd, Displayable d) {
        // Only calls with a null Displayable are handled; any other call does nothing.
        if (d == null) {
            if (cmd.getCommandType() == Command.OK) {
                try {
                    System.out.println("Capturing image");
                    SnapshotThread capture = new SnapshotThread(this);
                    capture.start();
                    // join blocks until the snapshot thread has finished.
                    capture.join();
                    ((Player)null).stop();
                    ((Player)null).close();
                    System.out.println("Video capture ended");
                    if (this.callback != null) {
                        Image image = Image.createImage(capture.snapshot, 0, capture.snapshot.length);
                        callback.onCaptured(image, capture.snapshot);
                    }
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                    cancelCapture();
                }
            }
            // The display is cleared and the form reference dropped for every command that gets
            // this far, whether or not it was OK.
            MenuScreen.display.setCurrent(null);
            this.form = null;
        }
    }
}
