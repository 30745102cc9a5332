/*
 * Records microphone audio as AMR on a background thread, stopping when asked or after 30 seconds.
 * It uploads the audio by HTTP POST as a one-line text header followed by the raw bytes, then
 * passes the server's response text, size and duration to the listener. Incoming texts that
 * contain "#ptt" are queued and played one at a time: each queued text's URL is downloaded or
 * taken from the in-memory cache and fed to a Player, and the player's end or close event starts
 * the next one. The recording, uploading and playing flags gate each other, so recording refuses
 * to start during playback and playback waits until recording finishes.
 */
package com.zalvira;

import com.zalvira.util.connection.ConnectionFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.RecordControl;

public class PushToTalk implements PlayerListener {
    /**
     * onRecordingFinished runs on the recording thread and onMessageDownloaded on the playback
     * thread. onPlayingFinished runs from playerUpdate or from a playback thread that failed to
     * start, so none of them is guaranteed to run on the UI thread.
     */
    public interface EventHandler {
        void onRecordingFinished(PushToTalk ptt, String recordingInfo, int recordingSize, int recordingDuration);
        void onMessageDownloaded(PushToTalk ptt, int downloadSize);
        void onPlayingFinished(PushToTalk ptt);
    }

    /**
     * Keeps the audio bytes together with their MIME type so the same message can be played again
     * without downloading it.
     */
    static class CacheMessage {
        public byte[] audioData = null;
        public String contentType = "";
    }

    private static final String UPLOAD_URL = "http://media.voicenotes.example/fileupload.php";
    /**
     * The upload is written in chunks of this size so uploadPos can advance and cancelUploading is
     * noticed between chunks.
     */
    private static final int UPLOAD_CHUNK_SIZE = 1024;
    public EventHandler listener;
    public long recordStartTime;
    public int uploadSize;
    /**
     * Grows only by full chunks inside the upload loop. For 2500 bytes it stops at 2048, so
     * progress reads 81 while the last 452 bytes are written.
     */
    public int uploadPos;
    /**
     * Doubles as the stop signal for the recording loop. stopRecording or the time limit sets it
     * false.
     */
    public boolean recording = false;
    public boolean uploading = false;
    public boolean playing = false;
    public Vector pendingMessages = new Vector();
    public Player recorder;
    public Player messagePlayer;
    /**
     * Keys are the upload response text for messages recorded here and the URL taken from the
     * message text for downloaded ones.
     */
    public Hashtable cache = new Hashtable();
    /**
     * Milliseconds compared against elapsed time in a loop that polls every 500 ms, so a recording
     * can run up to about half a second past this limit.
     */
    private final int MAX_PTT_LENGTH = 30000;

    public PushToTalk() {
    }

    public void startRecording(EventHandler eventHandler) {
        // The call is ignored while recording or playing. An accepted call replaces the listener
        // used by both recording and playback.
        if (!recording && !playing) {
            listener = eventHandler;
            recording = true;
            System.out.println("Starting PTT recording");
            (new Thread() {
                public void run() {
                    StringBuffer sb = new StringBuffer();
                    int recordingSize = 0;
                    long recordingDuration = 0;

                    try {
                        System.out.println("Starting PTT recording thread");

                        // The capture locator asks for AMR, and RecordControl writes the encoded
                        // audio into the in-memory buffer below.
                        recorder = Manager.createPlayer("capture://audio?encoding=amr");
                        recorder.addPlayerListener(PushToTalk.this);
                        recorder.realize();

                        RecordControl rc = (RecordControl)recorder.getControl("RecordControl");
                        ByteArrayOutputStream output = new ByteArrayOutputStream();

                        rc.setRecordStream(output);
                        rc.startRecord();
                        recorder.start();
                        recordStartTime = System.currentTimeMillis();
                        // Another thread ends this loop by clearing recording, either through
                        // stopRecording or through the time check inside it.
                        while (recording) {
                            Thread.sleep(500);
                            System.out.println("Recording...");
                            if ((new Date().getTime() - recordStartTime) > MAX_PTT_LENGTH) {
                                recording = false;
                            }
                        }
                        // Set before stopping, so isUploading already reports true during stop,
                        // commit and the whole upload.
                        uploading = true;
                        recorder.stop();
                        rc.stopRecord();
                        rc.commit();
                        recorder.close();

                        recordingDuration = System.currentTimeMillis() - recordStartTime;
                        recordingSize = output.size();
                        byte[] recordedData = output.toByteArray();

                        uploadPos = 0;
                        uploadSize = recordedData.length;

                        HttpConnection httpConnection = null;
                        DataOutputStream outputStream = null;
                        DataInputStream inputStream = null;

                        try {
                            httpConnection = ConnectionFactory.createHttpConnection(UPLOAD_URL);
                            httpConnection.setRequestMethod(HttpConnection.POST);
                            httpConnection.setRequestProperty("Content-Type", "audio/amr");
                            // The header byte count plus 1 for the newline written later gives the
                            // size of the text part. Content-Length is that plus the audio length,
                            // so the header written below must match this string byte for byte.
                            int infoLength = ("filename=" + "ptt.raw" + ",type=ptt" + ",jid=" + Instango.getJid()).getBytes().length + 1;
                            httpConnection.setRequestProperty("Content-Length", Integer.toString(infoLength + recordedData.length));
                            httpConnection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.1");
                            httpConnection.setRequestProperty("Profile", "instango");

                            outputStream = httpConnection.openDataOutputStream();
                            outputStream.write("filename=".getBytes());
                            outputStream.write("ptt.raw".getBytes());
                            outputStream.write(",type=ptt".getBytes());
                            outputStream.write(",jid=".getBytes());
                            outputStream.write(Instango.getJid().getBytes());
                            outputStream.write('\n');

                            int sendPos = 0;
                            // The strict comparison always leaves the last chunk for after the
                            // loop. For 2048 bytes the loop writes bytes 0 to 1023, and the
                            // remaining 1024 are written further down.
                            while (sendPos + UPLOAD_CHUNK_SIZE < recordedData.length) {
                                outputStream.write(recordedData, sendPos, UPLOAD_CHUNK_SIZE);
                                uploadPos += UPLOAD_CHUNK_SIZE;
                                sendPos += UPLOAD_CHUNK_SIZE;
                                // cancelUploading is seen here after a chunk. Breaking with
                                // uploading false skips the final write, the response and the
                                // caching, and the connection is then closed.
                                if (!uploading) {
                                    break;
                                }
                            }

                            if (uploading) {
                                outputStream.write(recordedData, sendPos, recordedData.length - sendPos);
                                outputStream.flush();

                                // A non-200 status throws and is caught below, so sb stays empty
                                // and the listener receives an empty recordingInfo.
                                int responseCode = httpConnection.getResponseCode();

                                if (responseCode != HttpConnection.HTTP_OK) {
                                    throw new IOException("HTTP response code: " + responseCode);
                                }

                                inputStream = httpConnection.openDataInputStream();

                                int ch;
                                // Each byte becomes one char. The result is both the recordingInfo
                                // passed to the listener and the cache key for this recording.
                                while ((ch = inputStream.read()) != -1) {
                                    System.out.print((char)ch);
                                    sb.append((char)ch);
                                }

                                // Setting the stream to null keeps the finally block from closing
                                // it a second time.
                                if (inputStream != null) {
                                    inputStream.close();
                                    inputStream = null;
                                }
                                CacheMessage msg = new CacheMessage();
                                msg.audioData = recordedData;
                                msg.contentType = "audio/amr";
                                cache.put(sb.toString(), msg);
                            }
                            if (outputStream != null) {
                                outputStream.close();
                                outputStream = null;
                            }
                            if (httpConnection != null) {
                                httpConnection.close();
                                httpConnection = null;
                            }
                        } catch (Exception e) {
                            System.out.println(e.getClass());
                            System.out.println(e.getMessage());
                            e.printStackTrace();
                        } finally {
                            try {
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                            } catch (IOException ioe) {
                            }
                            try {
                                if (outputStream != null) {
                                    outputStream.close();
                                }
                            } catch (IOException ioe) {
                            }
                            try {
                                if (httpConnection != null) {
                                    httpConnection.close();
                                }
                            } catch (IOException ioe) {
                            }
                        }
                    } catch (Exception e) {
                        System.out.println(e.getClass());
                        System.out.println(e.getMessage());
                        e.printStackTrace();
                    }
                    // Both flags are cleared before the listener call. playNextMessage is then
                    // called because it refuses to start while recording, so any message queued
                    // during recording waits for this point.
                    recording = false;
                    uploading = false;
                    if (listener != null) {
                        listener.onRecordingFinished(PushToTalk.this, sb.toString(), recordingSize, (int)recordingDuration);
                    }
                    playNextMessage();
                }
            }).start();
        }
    }

    public void stopRecording() {
        recording = false;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isUploading() {
        return uploading;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getRecordingProgress() {
        // Elapsed milliseconds divided by 300, so the 30000 ms limit maps to 100.
        return (int)((System.currentTimeMillis() - recordStartTime)/300);
    }

    /**
     * Keeps growing after recording ends, because recordStartTime is only reset when a new
     * recording starts.
     */
    public int getRecordingDuration() {
        return (int)(System.currentTimeMillis() - recordStartTime);
    }

    /**
     * Media time and duration are both microseconds, giving a percentage: 1500000 of 6000000 gives
     * 25. An unknown or zero duration gives 0.
     */
    public int getPlayingProgress() {
        if (messagePlayer == null) {
            return 0;
        }
        int progress = 0;
        try {
            long duration = messagePlayer.getDuration();

            if (duration > 0) {
                progress = (int)((messagePlayer.getMediaTime()*100)/duration);
            }
        } catch (Exception e) {
            System.out.println(e.getClass());
            System.out.println(e.getMessage());
            e.printStackTrace();
        }

        return progress;
    }

    /**
     * Converts microseconds of media time to milliseconds.
     */
    public int getPlayingDuration() {
        if (messagePlayer == null) {
            return 0;
        }
        int duration = 0;
        try {
            duration = (int)(messagePlayer.getMediaTime()/1000);
        } catch (Exception e) {
            System.out.println(e.getClass());
            System.out.println(e.getMessage());
            e.printStackTrace();
        }

        return duration;
    }

    /**
     * Only clears the flag. The upload loop notices it after the chunk it is writing.
     */
    public void cancelUploading() {
        uploading = false;
    }

    public long getUploadPos() {
        return uploadPos;
    }

    public long getUploadSize() {
        return uploadSize;
    }

    /**
     * For example, uploadPos 2048 of uploadSize 4096 gives 50. A size of 0 gives 0 rather than
     * dividing.
     */
    public int getUploadProgress() {
        int progress = 0;
        try {
            if (uploadSize > 0) {
                progress = (int)((uploadPos*100)/uploadSize);
            }
        } catch (Exception e) {
            System.out.println(e.getClass());
            System.out.println(e.getMessage());
            e.printStackTrace();
        }

        return progress;
    }

    /**
     * Matches "#ptt" anywhere in the text. A null text throws NullPointerException.
     */
    public boolean isPttMessage(String fromText) {
        if (fromText.indexOf("#ptt") != -1) {
            return true;
        }
        return false;
    }

    /**
     * Messages are queued in arrival order. playNextMessage starts one only when nothing is
     * recording or playing, otherwise the message waits for the next call.
     */
    public void playPttMessage(String messageText) {
        if (isPttMessage(messageText)) {
            pendingMessages.addElement(messageText);
            playNextMessage();
        }
    }

    /**
     * Closing the player causes a CLOSED event, which playerUpdate handles like an ended message
     * and moves on to the next queued one.
     */
    public void stopPlayback() {
        if (messagePlayer != null) {
            try {
                messagePlayer.stop();
                messagePlayer.close();
            } catch (Exception e) {
                System.out.println(e.getClass());
                System.out.println(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the digits between the character after "#ptt" and the next "#". In "voice
     * #ptt:4200#8123#", "#ptt" is at 6, the start is 11, the end is 15 and the result is 4200.
     * Non-numeric text makes parseInt throw NumberFormatException.
     */
    public int getPttMessageDuration(String messageText) {
        int durationStartIndex = 0;
        int durationEndIndex = 0;
        String durationString = null;

        durationStartIndex = messageText.indexOf("#ptt") + 5;
        durationEndIndex = messageText.indexOf("#", durationStartIndex);
        System.out.println("GetPttMessageDuration Start Index " + durationStartIndex + " EndIndex " + durationEndIndex);
        if (durationStartIndex == -1 || durationEndIndex == -1) {
            return 0;
        }

        durationString = messageText.substring(durationStartIndex, durationEndIndex);
        System.out.println("GetPttMessageDuration durationString " + durationString);
        return Integer.parseInt(durationString);
    }

    /**
     * Starts just after the "#" that ends the duration and reads to the following "#". In "voice
     * #ptt:4200#8123#" that is 16 to 20, giving 8123. If there is no "#" after the marker,
     * startIndex is 0 and the result is 0.
     */
    public int getPttMessageSize(String messageText) {
        int startIndex = 0;
        int endIndex = 0;
        String sizeString = null;

        startIndex = messageText.indexOf("#", messageText.indexOf("#ptt") + 5) + 1;
        endIndex = messageText.indexOf("#", startIndex + 1);
        System.out.println("GetPttMessageSize Start Index " + startIndex + " EndIndex " + endIndex);
        if (startIndex == 0 || endIndex == -1) {
            return 0;
        }

        sizeString = messageText.substring(startIndex, endIndex);
        System.out.println("GetPttMessageSize sizeString " + sizeString);
        return Integer.parseInt(sizeString);
    }

    /**
     * The recorder registers this listener too, but only events from the current messagePlayer are
     * handled. STARTED needs no action, while END_OF_MEDIA and CLOSED finish the message and move
     * the queue on.
     */
    public void playerUpdate(Player player, String event, Object eventData) {
        if (player == messagePlayer) {
            System.out.println("MessagePlayer event: " + event);
            if (event == PlayerListener.STARTED) {
            } else if (event == PlayerListener.END_OF_MEDIA || event == PlayerListener.CLOSED) {
                playing = false;
                if (listener != null) {
                    listener.onPlayingFinished(this);
                }
                playNextMessage();
            }
        }
    }

    /**
     * Synchronized, and playing is set inside the lock, so the player callback, the recording
     * thread and a failed playback thread can never dequeue and start two messages at once.
     */
    public final synchronized void playNextMessage() {
        if (!playing && !recording && pendingMessages.size() > 0) {
            playing = true;
            final String text = (String)pendingMessages.firstElement();

            pendingMessages.removeElementAt(0);
            System.out.println("Playing PTT message");
            (new Thread() {
                public String messageText;

                {
                    this.messageText = text;
                }

                public void run() {
                    boolean started = false;
                    int startIndex = messageText.indexOf("http://");

                    if (startIndex != -1) {
                        int endIndex = messageText.indexOf(" ", startIndex);

                        if (endIndex != -1) {
                            String messageUrl = messageText.substring(startIndex, endIndex);
                            String url = messageUrl;
                            HttpConnection httpConnection = null;
                            DataInputStream inputStream = null;

                            try {
                                playing = true;
                                long startTime = (new Date()).getTime();
                                // The cache is checked with the URL exactly as it appears in the
                                // text, before the download parameter is added.
                                CacheMessage cacheMsg = (CacheMessage)cache.get(messageUrl);

                                if (cacheMsg == null) {
                                    if (url.indexOf("?") == -1) {
                                        url += "?action=download";
                                    } else {
                                        url += "&action=download";
                                    }
                                    httpConnection = ConnectionFactory.createHttpConnection(url);

                                    int responseCode = httpConnection.getResponseCode();

                                    if (responseCode != HttpConnection.HTTP_OK) {
                                        throw new IOException("HTTP response code: " + responseCode);
                                    }

                                    // The server's content type is stored with the audio and later
                                    // chooses how Manager.createPlayer decodes it.
                                    String type = httpConnection.getType();

                                    System.out.println("Playback message Type " + type);
                                    inputStream = httpConnection.openDataInputStream();

                                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                                    int ch;
                                    while ((ch = inputStream.read()) != -1) {
                                        output.write((byte)ch);
                                    }

                                    if (inputStream != null) {
                                        inputStream.close();
                                        inputStream = null;
                                    }
                                    if (httpConnection != null) {
                                        httpConnection.close();
                                        httpConnection = null;
                                    }
                                    // Only reported on a cache miss, with the byte count
                                    // downloaded.
                                    if (listener != null) {
                                        listener.onMessageDownloaded(PushToTalk.this, output.size());
                                    }
                                    cacheMsg = new CacheMessage();
                                    cacheMsg.audioData = output.toByteArray();
                                    cacheMsg.contentType = type;
                                    cache.put(messageUrl, cacheMsg);
                                }

                                ByteArrayInputStream stream = new ByteArrayInputStream(cacheMsg.audioData);

                                System.out.println("Creating player and playing");
                                // the finished player is closed before the next one takes its place
                                if (messagePlayer != null) {
                                    Player finished = messagePlayer;
                                    // messagePlayer is cleared before closing, so the CLOSED event
                                    // from the old player fails the identity check in playerUpdate
                                    // and does not advance the queue a second time.
                                    messagePlayer = null;
                                    finished.close();
                                }
                                messagePlayer = Manager.createPlayer(stream, cacheMsg.contentType);
                                messagePlayer.addPlayerListener(PushToTalk.this);
                                messagePlayer.realize();
                                messagePlayer.prefetch();
                                // From here on the message ends through playerUpdate receiving
                                // END_OF_MEDIA or CLOSED.
                                messagePlayer.start();
                                started = true;
                            } catch (Exception e) {
                                System.out.println(e.getClass());
                                System.out.println(e.getMessage());
                                e.printStackTrace();
                            } finally {
                                try {
                                    if (inputStream != null) {
                                        inputStream.close();
                                    }
                                } catch (IOException ioe) {
                                }
                                try {
                                    if (httpConnection != null) {
                                        httpConnection.close();
                                    }
                                } catch (IOException ioe) {
                                }
                            }
                        }
                    }
                    // A missing URL or any failure resets playing, notifies the listener and tries
                    // the next queued message, so one bad message does not stall the queue.
                    if (!started) {
                        playing = false;
                        if (listener != null) {
                            listener.onPlayingFinished(PushToTalk.this);
                        }
                        playNextMessage();
                    }
                }
            }).start();
        }
    }
}
