// Stand-in for the phone's media manager (JSR-135 Manager). MicroEmulator's own Manager answers
// no locator; this one also answers the phone's capture devices (camera and microphone, see
// standin.CapturePlayer) and otherwise makes the same players MicroEmulator makes.
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;

import standin.CapturePlayer;

public final class Manager {

    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    public static String[] getSupportedContentTypes(String protocol) {
        return new String[] { "audio/x-wav", "audio/basic", "audio/mpeg", "audio/midi", "image/jpeg" };
    }

    public static String[] getSupportedProtocols(String contentType) {
        return new String[] { "capture" };
    }

    /**
     * capture://image and capture://video give a camera, capture://audio a microphone; any other
     * locator is not supported.
     */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator.startsWith("capture://image") || locator.startsWith("capture://video")) {
            return new CapturePlayer(true);
        }
        if (locator.startsWith("capture://audio")) {
            return new CapturePlayer(false);
        }
        throw new MediaException("locator not supported: " + locator);
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        // the stand-in microphone records WAV whatever encoding is asked, so a WAV stream plays as
        // such whatever type it is labelled with
        stream = stream.markSupported() ? stream : new java.io.BufferedInputStream(stream);
        byte[] magic = new byte[4];
        stream.mark(4);
        if (stream.read(magic) == 4 && new String(magic, "ISO-8859-1").equals("RIFF")) {
            type = "audio/x-wav";
        }
        stream.reset();
        Player player;
        if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
            SampledAudioPlayer sampled = new SampledAudioPlayer();
            sampled.open(stream, type);
            player = sampled;
        } else if (type.equals("audio/midi")) {
            MidiAudioPlayer midi = new MidiAudioPlayer();
            midi.open(stream, type);
            player = midi;
        } else {
            throw new MediaException("content type not supported: " + type);
        }
        MIDletBridge.addMediaPlayer(player);
        return player;
    }
}
