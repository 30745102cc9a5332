// Stand-in for the phone's camera and microphone (JSR-135 capture players). The camera's
// snapshot is a JPEG of a generated test picture; the microphone records silence as a WAV stream
// as long as the recording runs.
package standin;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;

public final class CapturePlayer implements Player, VideoControl, RecordControl {

    private final boolean camera;
    private int state = UNREALIZED;
    private Vector listeners = new Vector();
    private OutputStream recordStream;
    private long recordStart = -1, recordMillis = 0;

    public CapturePlayer(boolean camera) {
        this.camera = camera;
    }

    public Control getControl(String type) {
        if (camera ? type.endsWith("VideoControl") : type.endsWith("RecordControl")) {
            return this;
        }
        return null;
    }

    public Control[] getControls() {
        return new Control[] { this };
    }

    public void realize() {
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public void prefetch() {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    /**
     * Unlike a JSR-135 Player, which returns at once when already started and throws
     * IllegalStateException once closed, this one sends STARTED again and even restarts a closed
     * player.
     */
    public void start() {
        prefetch();
        state = STARTED;
        notify(PlayerListener.STARTED);
    }

    public void stop() {
        if (state == STARTED) {
            state = PREFETCHED;
            notify(PlayerListener.STOPPED);
        }
    }

    public void deallocate() {
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public void close() {
        state = CLOSED;
        notify(PlayerListener.CLOSED);
    }

    private void notify(String event) {
        for (int i = 0; i < listeners.size(); i++) {
            ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, null);
        }
    }

    public long setMediaTime(long now) {
        return 0;
    }

    public long getMediaTime() {
        return recordStart < 0 ? recordMillis * 1000 : (System.currentTimeMillis() - recordStart) * 1000;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return camera ? "video/x-camera" : "audio/x-wav";
    }

    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
        listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    // VideoControl: the camera has no viewfinder of its own here.

    public Object initDisplayMode(int mode, Object container) {
        // Always null, even for USE_GUI_PRIMITIVE, where JSR-135 returns a GUI object that shows
        // the video.
        return null;
    }

    public void setDisplayLocation(int x, int y) {
    }

    public void setDisplaySize(int width, int height) {
    }

    public void setDisplayFullScreen(boolean fullScreen) {
    }

    public void setVisible(boolean visible) {
    }

    /**
     * A JPEG of a colour gradient with the time; "width=" and "height=" in the type set its size
     * (default 320x240).
     */
    public byte[] getSnapshot(String imageType) throws MediaException {
        // Always JPEG, whatever encoding the type asks for; JSR-135 returns the encoding requested
        // or throws MediaException for one it does not support.
        int width = parameter(imageType, "width=", 320);
        int height = parameter(imageType, "height=", 240);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setPaint(new GradientPaint(0, 0, Color.ORANGE, width, height, Color.BLUE));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        g.drawString("camera " + new java.util.Date(), 10, height / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new MediaException(e.getMessage());
        }
        return out.toByteArray();
    }

    private static int parameter(String type, String name, int fallback) {
        int pos = type == null ? -1 : type.indexOf(name);
        if (pos == -1) {
            return fallback;
        }
        int end = type.indexOf('&', pos);
        return Integer.parseInt(type.substring(pos + name.length(), end == -1 ? type.length() : end));
    }

    // RecordControl: silence, 8 kHz 8 bit mono, for as long as the recording ran.

    public void setRecordStream(OutputStream stream) {
        recordStream = stream;
    }

    public void startRecord() {
        // No check that a record stream was set and no RECORD_STARTED event, unlike JSR-135, which
        // throws IllegalStateException without a stream and reports the start to listeners.
        recordStart = System.currentTimeMillis();
    }

    public void stopRecord() {
        if (recordStart >= 0) {
            recordMillis += System.currentTimeMillis() - recordStart;
            recordStart = -1;
        }
    }

    public void commit() throws IOException {
        stopRecord();
        int samples = (int) (recordMillis * 8);
        DataOutputStream out = new DataOutputStream(recordStream);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + samples));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(8000));
        out.writeInt(Integer.reverseBytes(8000));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 8));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(samples));
        for (int i = 0; i < samples; i++) {
            out.write(128);
        }
        out.flush();
        recordMillis = 0;
    }
}
