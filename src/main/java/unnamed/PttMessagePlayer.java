/*
 * Records push-to-talk voice clips, uploads them over HTTP, and plays queued clips one at a time.
 * startRecording runs a thread that records AMR audio for up to about 30 seconds, posts the bytes
 * after a one-line header, caches them under the server's reply, and hands the listener that reply
 * with duration, size and a "&ptt" marker appended. enqueueMessage accepts only text carrying that
 * marker, and playNextMessage takes queued messages in order, downloading each message's URL
 * unless cached, then plays it; playerUpdate moves on when playback ends. The playing and
 * recording flags keep recording and playback from overlapping, and the recording thread and every
 * place that clears playing finish by calling playNextMessage so queued messages are not left
 * waiting.
 */
package unnamed;

import com.zalvira.Instango;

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

public final class PttMessagePlayer implements PlayerListener {
    // Recording state
    public Player recordPlayer;
    /**
     * Set by the recording thread once capture starts and cleared by stopRecording or the time
     * limit; while true, playNextMessage holds back queued messages.
     */
    public boolean recording = false;
    /**
     * True while the recording is being sent; clearing it during the chunk loop ends the upload
     * early without reading a reply.
     */
    public boolean uploading = false;
    /**
     * Wall-clock start of the current recording, used for the time limit, the reported duration
     * and the elapsed-time getters.
     */
    public long recordStartTime;
    /**
     * Bytes counted as sent, advanced in 1024-byte steps by the upload loop; totalBytes holds the
     * full recording size.
     */
    public int uploadedBytes;
    public int totalBytes;
    
    // Playback state
    public Player messagePlayer;
    /**
     * True from the moment a message is taken off the queue until its player ends or fails, so one
     * message plays at a time.
     */
    public boolean playing = false;
    /**
     * First-in, first-out queue of message strings; they enter through enqueueMessage and leave in
     * playNextMessage.
     */
    public Vector pendingMessages = new Vector();
    /**
     * Maps a message URL, or an upload reply, to its audio so a clip already stored under that key
     * is not downloaded again.
     */
    public Hashtable messageCache = new Hashtable();
    
    // Callbacks
    public Events.LifecycleListener listener;
    
    /**
     * Audio bytes paired with the content type Manager.createPlayer needs to decode them.
     */
    private static class Entry {
        byte[] data;
        String contentType = "";
    }
    
    public final void startRecording(Events.LifecycleListener listener) {
        // A call while recording or playing is ignored, so the current listener is not replaced.
        if (recording || playing) {
            return;
        }
        
        this.listener = listener;
        System.out.println("Starting PTT recording");
        
        new Thread() {
            private final PttMessagePlayer player;

            {
                player = PttMessagePlayer.this;
            }

            public final void run() {
                StringBuffer buffer = new StringBuffer();
                int recordSize = 0;
                long recordDuration = 0;
                HttpConnection connection = null;
                DataOutputStream outputStream = null;
                
                try {
                    System.out.println("Starting PTT recording thread");
                    // The listener is registered on the recorder too, but playerUpdate ignores
                    // events from any player other than messagePlayer.
                    player.recordPlayer = Manager.createPlayer("capture://audio?encoding=amr");
                    player.recordPlayer.addPlayerListener(player);
                    player.recordPlayer.realize();
                    RecordControl control = (RecordControl)player.recordPlayer.getControl("RecordControl");
                    ByteArrayOutputStream recordStream = new ByteArrayOutputStream();
                    // RecordControl writes the encoded audio into an in-memory stream, which
                    // becomes the upload body.
                    control.setRecordStream(recordStream);
                    control.startRecord();
                    player.recordPlayer.start();
                    player.recordStartTime = System.currentTimeMillis();
                    player.recording = true;
                    
                    // Polls every 500 ms until stopRecording clears the flag or 30000 ms have
                    // passed, so a clip can exceed 30 seconds by up to one polling interval.
                    while (player.recording) {
                        Thread.sleep(500L);
                        System.out.println("Recording...");
                        if (new Date().getTime() - player.recordStartTime > 30000L) {
                            player.recording = false;
                        }
                    }
                    
                    // commit finalizes the recorded data in the stream before its size and bytes
                    // are read below.
                    player.uploading = true;
                    player.recordPlayer.stop();
                    control.stopRecord();
                    control.commit();
                    player.recordPlayer.close();
                    // Measured after stopping, so the duration includes the time spent stopping
                    // and committing.
                    recordDuration = System.currentTimeMillis() - player.recordStartTime;
                    recordSize = recordStream.size();
                    
                    byte[] data = recordStream.toByteArray();
                    player.uploadedBytes = 0;
                    player.totalBytes = data.length;
                    
                    connection = ConnectionFactory.open("http://media.app.example/fileupload.php");
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "audio/amr");
                    // Content-Length counts the audio bytes, the header text and 1 for the newline
                    // byte written after it; 6000 audio bytes with a 40-byte header give 6041.
                    connection.setRequestProperty("Content-Length", Integer.toString(data.length + ("filename=ptt.raw,type=ptt,jid=" + Instango.getJid()).getBytes().length + 1));
                    connection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.1");
                    connection.setRequestProperty("Profile", "instango");
                    
                    outputStream = connection.openDataOutputStream();
                    // The body starts with one text line naming the file, type and jid, ended by
                    // byte 10, followed by the raw audio.
                    outputStream.write("filename=".getBytes());
                    outputStream.write("ptt.raw".getBytes());
                    outputStream.write(",type=ptt".getBytes());
                    outputStream.write(",jid=".getBytes());
                    outputStream.write(Instango.getJid().getBytes());
                    outputStream.write(10);
                    
                    int written = 0;
                    // Full 1024-byte chunks are sent while more than 1024 bytes remain, leaving
                    // the last 1 to 1024 bytes for the write below; 2500 bytes give two chunks and
                    // a 452-byte tail, 2048 bytes one chunk and a 1024-byte tail.
                    while (written + 1024 < data.length) {
                        outputStream.write(data, written, 1024);
                        player.uploadedBytes += 1024;
                        written += 1024;
                        if (!player.uploading) break;
                    }
                    
                    // Only an upload that was not cut short reads the reply; it is read one byte
                    // at a time as chars and becomes both the cache key and the text passed to the
                    // listener.
                    if (player.uploading) {
                        outputStream.write(data, written, data.length - written);
                        outputStream.flush();
                        int responseCode = connection.getResponseCode();
                        // Any status other than 200 throws, so the catch below closes what was
                        // opened and the listener receives an empty string.
                        if (responseCode != 200) {
                            throw new IOException("HTTP response code: " + responseCode);
                        }
                        
                        DataInputStream inputStream = connection.openDataInputStream();
                        int ch;
                        while ((ch = inputStream.read()) != -1) {
                            System.out.print((char)ch);
                            buffer.append((char)ch);
                        }
                        
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        
                        Entry entry = new Entry();
                        entry.data = data;
                        entry.contentType = "audio/amr";
                        player.messageCache.put(buffer.toString(), entry);
                    }
                    
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (connection != null) {
                        connection.close();
                    }
                } catch (Exception e) {
                    // Errors from recording or uploading are printed and swallowed; the flags are
                    // still reset and the listener still called below.
                    System.out.println(e.getClass());
                    System.out.println(e.getMessage());
                    e.printStackTrace();
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (IOException closeError) {
                    }
                    try {
                        if (connection != null) {
                            connection.close();
                        }
                    } catch (IOException closeError) {
                    }
                }
                
                // Both flags are reset on success and failure alike, which lets playback resume.
                player.recording = false;
                player.uploading = false;
                
                // A failed upload has no reply and passes the empty result on.
                if (buffer.length() > 0) {
                    // Appends metadata the static parsers read back: a reply R with 4200 ms and
                    // 6000 bytes becomes R&duration=4200&size=6000&ptt.
                    buffer.append("&duration=" + (int)recordDuration);
                    buffer.append("&size=" + recordSize);
                    buffer.append("&ptt");
                }
                
                if (player.listener != null) {
                    player.listener.onRecorded(buffer.toString(), recordSize);
                }
                
                // Messages queued while recording were held back by the recording flag and start
                // here.
                player.playNextMessage();
            }
        }.start();
    }
    
    public final void stopRecording() {
        recording = false;
    }
    
    /**
     * One tick per 300 ms since recording began, e.g. 1500 ms gives 5.
     */
    public final int getRecordTicks() {
        long elapsed = System.currentTimeMillis() - recordStartTime;
        return (int)(elapsed / 300L);
    }
    
    public final int getElapsedMillis() {
        return (int)(System.currentTimeMillis() - recordStartTime);
    }
    
    /**
     * Returns 0 without a player, when the duration is unknown or not positive, or on an
     * exception; otherwise media time as a percentage of duration, e.g. 1,500,000 of 6,000,000
     * gives 25.
     */
    public final int getPlaybackPercent() {
        if (messagePlayer == null) {
            return 0;
        }
        try {
            long duration = messagePlayer.getDuration();
            if (duration > 0L) {
                return (int)(messagePlayer.getMediaTime() * 100L / duration);
            }
        } catch (Exception e) {
            System.out.println(e.getClass());
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
        return 0;
    }
    
    /**
     * Returns 0 without a player or when reading the media time fails.
     */
    public final int getPlaybackSeconds() {
        if (messagePlayer == null) {
            return 0;
        }
        try {
            return (int)(messagePlayer.getMediaTime() / 1000L);
        } catch (Exception e) {
            System.out.println(e.getClass());
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
        return 0;
    }
    
    public final long getUploadedBytes() {
        return uploadedBytes;
    }
    
    public final long getTotalBytes() {
        return totalBytes;
    }
    
    /**
     * Integer percentage of bytes counted by the upload loop, e.g. 2048 of 2500 gives 81; it
     * returns 0 while totalBytes is 0.
     */
    public final int getUploadPercent() {
        try {
            if (totalBytes > 0) {
                return uploadedBytes * 100 / totalBytes;
            }
        } catch (Exception e) {
            System.out.println(e.getClass());
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
        return 0;
    }
    
    public final void enqueueMessage(String message) {
        // Text without the "&ptt" marker is ignored; accepted text is queued and playback is
        // attempted at once, which does nothing while something plays or records.
        if (isPttMessage(message)) {
            pendingMessages.addElement(message);
            playNextMessage();
        }
    }
    
    public final void stopPlayback() {
        // Closing makes the player post CLOSED, which playerUpdate handles like the end of
        // playback by clearing playing and starting the next queued message.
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
    
    public static int getPttDuration(String message) {
        // "&duration=" is 10 characters, so the value starts right after it and ends at the next
        // '&'; R&duration=4200&size=6000&ptt yields 4200, a missing key or following '&' yields 0,
        // and a non-numeric value throws NumberFormatException.
        int keyIndex = message.indexOf("&duration=");
        int startIndex = keyIndex + 10;
        int endIndex = message.indexOf("&", startIndex);
        System.out.println("GetPttMessageDuration Start Index " + startIndex + " EndIndex " + endIndex);
        
        if (keyIndex != -1 && endIndex != -1) {
            String durationString = message.substring(startIndex, endIndex);
            System.out.println("GetPttMessageDuration durationString " + durationString);
            return Integer.parseInt(durationString);
        }
        return 0;
    }
    
    public static int getPttSize(String message) {
        // Same scheme with the 6-character "&size=" key, so the example above yields 6000.
        int keyIndex = message.indexOf("&size=");
        int startIndex = keyIndex + 6;
        int endIndex = message.indexOf("&", startIndex);
        System.out.println("GetPttMess ageSize Start Index " + startIndex + " EndIndex " + endIndex);
        
        if (keyIndex != -1 && endIndex != -1) {
            String sizeString = message.substring(startIndex, endIndex);
            System.out.println("GetPttMessageSize sizeString " + sizeString);
            return Integer.parseInt(sizeString);
        }
        return 0;
    }
    
    public static boolean isPttMessage(String message) {
        // Only the presence of "&ptt" anywhere in the text is checked.
        return message.indexOf("&ptt") != -1;
    }
    
    public final void playerUpdate(Player player, String event, Object data) {
        // Events from the recorder or from an earlier player are ignored because only the current
        // messagePlayer is matched.
        if (player == messagePlayer) {
            System.out.println("MessagePlayer event: " + event);
            if (event == PlayerListener.STARTED) {
                // Playing started
            } else if (event == PlayerListener.END_OF_MEDIA || event == PlayerListener.CLOSED) {
                // The field is cleared before close so the CLOSED event that close produces no
                // longer matches messagePlayer and the finish is not handled twice.
                if (event == PlayerListener.END_OF_MEDIA) {
                    messagePlayer = null;
                    player.close();
                }
                playing = false;
                if (listener != null) {
                    listener.onPlaybackFinished();
                }
                playNextMessage();
            }
        }
    }
    
    public final synchronized void playNextMessage() {
        // Synchronized so concurrent callers see playing set before a second message is taken; it
        // returns at once while a clip plays, a recording runs, or the queue is empty.
        if (playing || recording || pendingMessages.size() <= 0) {
            return;
        }
        
        final String message = (String)pendingMessages.firstElement();
        pendingMessages.removeElementAt(0);
        playing = true;
        System.out.println("Playing PTT message");
        
        new Thread() {
            public String text;
            private final PttMessagePlayer player;
            
            {
                player = PttMessagePlayer.this;
                text = message;
            }
            
            public final void run() {
                int startIndex = text.indexOf("http://");
                if (startIndex != -1) {
                    int endIndex = text.indexOf(" ", startIndex);
                    if (endIndex == -1) {
                        endIndex = text.length();
                    }
                    
                    if (endIndex != -1) {
                        String url = text.substring(startIndex, endIndex);
                        try {
                            player.playing = true;
                            new Date().getTime();
                            Entry entry = (Entry)player.messageCache.get(url);
                            
                            // A cached entry, such as one the recording thread stored, is played
                            // without a network request.
                            if (entry == null) {
                                String downloadUrl;
                                // The download flag starts a new query or is appended to an
                                // existing one, depending on whether the URL already has a '?'.
                                if (url.indexOf("?") == -1) {
                                    downloadUrl = url + "?action=download";
                                } else {
                                    downloadUrl = url + "&action=download";
                                }
                                
                                HttpConnection connection = ConnectionFactory.open(downloadUrl);
                                DataInputStream inputStream = null;
                                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                                String contentType;
                                try {
                                int responseCode = connection.getResponseCode();
                                if (responseCode != 200) {
                                    throw new IOException("HTTP response code: " + responseCode);
                                }
                                
                                contentType = connection.getType();
                                System.out.println("Playback message Type " + contentType);
                                inputStream = connection.openDataInputStream();
                                int ch;
                                while ((ch = inputStream.read()) != -1) {
                                    outputStream.write(ch);
                                }
                                } finally {
                                
                                // Streams are closed whether or not the download succeeded; a
                                // failure then jumps to the catch below and the queue moves on.
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                                if (connection != null) {
                                    connection.close();
                                }
                                }
                                
                                if (player.listener != null) {
                                    // Reports the downloaded byte count once, after the whole body
                                    // is in memory.
                                    player.listener.onDownloadProgress(outputStream.size());
                                }
                                
                                entry = new Entry();
                                entry.data = outputStream.toByteArray();
                                entry.contentType = contentType;
                                // Cached under the original URL, not the download URL, so the
                                // lookup above finds it next time.
                                player.messageCache.put(url, entry);
                            }
                            
                            ByteArrayInputStream inputStream = new ByteArrayInputStream(entry.data);
                            System.out.println("Creating player and playing");
                            // The player decodes the in-memory bytes using the content type from
                            // the server or from the upload; it is realized and prefetched before
                            // start, and playerUpdate is registered to learn when it ends.
                            player.messagePlayer = Manager.createPlayer(inputStream, entry.contentType);
                            player.messagePlayer.addPlayerListener(player);
                            player.messagePlayer.realize();
                            player.messagePlayer.prefetch();
                            player.messagePlayer.start();
                        } catch (Exception e) {
                            System.out.println(e.getClass());
                            System.out.println(e.getMessage());
                            e.printStackTrace();
                            // On any failure the message is dropped and the queue advances.
                            player.playing = false;
                            player.playNextMessage();
                        }
                    }
                } else {
                    player.playing = false;
                    player.playNextMessage();
                }
            }
        }.start();
    }
}
