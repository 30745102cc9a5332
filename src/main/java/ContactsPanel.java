import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Keeps the PTT playback queue and the recording and playback flags. Only one queued message plays
 * at a time.
 */
public final class ContactsPanel implements PlayerListener {

    /**
     * Listener refreshed when playback ends.
     */
    protected ChatScreen2 listener;

    /**
     * Message player.
     */
    protected Player messagePlayer;

    /**
     * Recording player.
     */
    protected Player recordingPlayer;

    /**
     * Recording start time.
     */
    protected long startTime;

    /**
     * Is recording?
     */
    protected boolean recording = false;

    /**
     * Recording started but not yet in progress.
     */
    protected boolean pending = false;

    /**
     * Bytes loaded.
     */
    protected int bytesPlayed;

    /**
     * Total bytes to load.
     */
    protected int totalBytes;

    /**
     * Is playing?
     */
    protected boolean playing = false;

    /**
     * List of queued messages that are to be played.
     */
    private Vector queue = new Vector();

    protected Hashtable cache = new Hashtable();

    public final void startRecording(ChatScreen2 b) {
        // A request made while recording or playing is ignored and the listener is not changed.
        if (recording || playing) {
            return;
        }

        listener = b;
        System.out.println("Starting PTT recording");

        // Recording runs on its own thread. No flags are set in this method.
        PttRecorder ptt = new PttRecorder(this);
        ptt.start();
    }

    public final void endRecording() {
        // Only clears the flag. No player is stopped here.
        recording = false;
    }

    public final boolean isRecording() {
        return recording;
    }

    public final boolean isPending() {
        return pending;
    }

    public final boolean isPlaying() {
        return playing;
    }

    public final int getElapsedUnits() {
        // Units of 300 ms. Example: 1500 ms elapsed gives 5.
        return getElapsedMs() / 300;
    }

    /**
     * Get number of milliseconds of recording media.
     *
     * @return Number of milliseconds
     */
    public final int getElapsedMs() {
        // Wall-clock time since startTime, truncated to int.
        return (int) (new Date().getTime() - startTime);
    }

    /**
     * Get percent media playback position.
     *
     * @return Percent position
     */
    public final int getPlaybackPercent() {
        try {
            long len = messagePlayer.getDuration();
            if (len > 0) {
                // The arithmetic is done in long before the cast. An unknown duration (negative)
                // or zero yields 0. Example: 15 s into a 30 s clip gives 50.
                return (int) (messagePlayer.getMediaTime() * 100L / len);
            }
            return 0;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return 0;
        }
    }

    /**
     * Get playback position as media time divided by 1000.
     *
     * @return Playback position
     */
    public final int getMediaMs() {
        try {
            // getMediaTime is in microseconds, so dividing by 1000 gives milliseconds.
            return (int) (messagePlayer.getMediaTime() / 1000L);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return 0;
        }
    }

    /**
     * Get bytes read so far.
     *
     * @return Number of bytes or zero
     */
    public final long getBytesPlayed() {
        return bytesPlayed;
    }

    /**
     * Get total bytes to read.
     *
     * @return Number of bytes or zero
     */
    public final long getTotalBytes() {
        return totalBytes;
    }

    /**
     * Get percent of media loaded.
     *
     * @return Loaded percent
     */
    public final int getProgressPercent() {
        try {
            if (totalBytes > 0) {
                // Int arithmetic: bytesPlayed * 100 overflows once bytesPlayed passes about 21
                // million.
                return bytesPlayed * 100 / totalBytes;
            }
            return 0;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return 0;
        }
    }

    /**
     * Does the message contain an PTT attachment?
     *
     * @param msg Message to check
     * @return TRUE if the message is PTT; FALSE otherwise
     */
    public static boolean isPttMessage(String msg) {
        // Matches "#ptt" anywhere in the text. A null msg throws NullPointerException.
        return msg.indexOf("#ptt") != -1;
    }

    /**
     * Enqueue an PTT message.
     *
     * @param msg Message to play
     */
    public final void enqueue(String msg) {
        // Messages that are not PTT are dropped without notice.
        if (isPttMessage(msg)) {
            queue.addElement(msg);
            playNext();
        }
    }

    /**
     * Stop playing any current message.
     */
    public final void stopPlayback() {
        if (messagePlayer == null) {
            return;
        }

        try {
            // close makes the player send CLOSED to playerUpdate, which clears playing and starts
            // the next queued message.
            messagePlayer.stop();
            messagePlayer.close();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * We get a call from the player.
     *
     * @param player Source player
     * @param evt    Event type
     * @param data   Event data object
     */
    public final void playerUpdate(Player player, String evt, Object data) {
        // Events from any other player, including recordingPlayer, are ignored.
        if (player == messagePlayer) {
            System.out.println("MessagePlayer event: " + evt);
            // Playback finished (end of media or closed)
            if (evt != PlayerListener.STARTED && (
                    evt == PlayerListener.END_OF_MEDIA ||
                    evt == PlayerListener.CLOSED)) {
                playing = false;
                if (listener != null)
                    listener.refreshView();
                // Each finished message starts the next one, so the queue drains one at a time.
                playNext();
            }
        }
    }

    /**
     * Play the next message in the queue.
     */
    protected final void playNext() {
        // The loader thread does the playing. The playing flag is not set here.
        if (playing || recording || queue.size() <= 0)
        {
            return;
        }

        // First in, first out.
        String msg = (String) queue.firstElement();
        queue.removeElementAt(0);

        System.out.println("Playing PTT message");
        MediaLoader loader = new MediaLoader(this, msg);
        loader.start();
    }

}
