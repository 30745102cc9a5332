/*
 * Runs a capture off the calling thread. run calls VideoControl.getSnapshot with a JPEG 640 by 480
 * request and keeps the bytes in the public snapshot field. Any exception is printed and leaves
 * the field as it was.
 */
import javax.microedition.media.control.VideoControl;

public final class SnapshotThread extends Thread {
    private CameraCapture captureActivity;
    public byte[] snapshot;
    
    protected SnapshotThread(CameraCapture activity) {
        this.captureActivity = activity;
    }
    
    public final void run() {
        byte[] snapshot2 = null;
        try {
            System.out.println("Capturing image ended");
            CameraCapture activity = this.captureActivity;
            snapshot2 = ((VideoControl) null).getSnapshot("encoding=jpeg&width=640&height=480");
            this.snapshot = snapshot2;
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }
}
