/*
 * Sends short text commands over a stream socket connection and reports whether any reply came
 * back. flash sends a flash command and sets flashActive; turnFlashOff sends off only while that
 * flag is set, and otherwise returns true without connecting.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class ResourceReleaser {
    static private String serverUrl = "socket://127.0.0.1:8100";
    static private boolean flashActive = false;

    private ResourceReleaser() {
    }

    static boolean flash(int mills, int threshold, int duration) {
        // Success here means only that sendCommand read at least one reply byte.
        String result = sendCommand("flash " + 0 + " " + 100 + " " + 1000);
        // The flag is set even when no reply arrived, so turnFlashOff will still send off.
        flashActive = true;

        return (result != null);
    }

    static boolean turnFlashOff() {
        if (flashActive) {
            String result = sendCommand("off");
            return (result != null);
        } else { //its already off
            return true;
        }
    }

    /**
     * Writes the command in the platform's default encoding, closes the output side, then makes
     * one read of at most 256 bytes. A longer reply is cut short, and null is returned on any
     * IOException or on an immediate end of stream.
     */
    private static String sendCommand(String command) {
        StreamConnection connection = null;
        OutputStream os = null;
        InputStream innis = null;
        String ret = null;
        try {
            connection = (StreamConnection) Connector.open(serverUrl);
            os = connection.openOutputStream();
            byte[] tBytes = command.getBytes();
            os.write(tBytes, 0, tBytes.length);
            os.flush();
            os.close();
            byte[] response = new byte[256];
            innis = connection.openInputStream();
            int numBytes = innis.read(response);
            if (numBytes != -1) {
                ret = new String(response, 0, numBytes);
            }
            innis.close();
            connection.close();
        } catch (IOException e) {
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
            }
            try {
                if (innis != null) {
                    innis.close();
                }
            } catch (IOException e) {
            }
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException e) {
            }
        }

        return ret;
    }
}
