package unnamed;

import com.zalvira.Instango;
import com.zalvira.gui.Application;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

public final class PictureUploader {

    /**
     * Set by the upload thread when it starts and cleared by cancel or when the thread finishes.
     */
    public volatile boolean uploading = false;
    public Events.LifecycleListener listener;
    public volatile long bytesSent;
    public volatile long totalSize;

    /**
     * Returns at once; the work runs on a new thread, and the listener is kept in a shared field
     * that the thread reads only when it finishes.
     */
    public final void upload(final byte[] data, final Events.LifecycleListener l) {
        this.listener = l;
        System.out.println("Starting picture upload");
        Thread uploader = new Thread() {
            // Read from this file when no data is given
            public String filePath;

            public final void run() {
                // Collects the server's response body; it stays empty when the upload fails, is
                // cancelled or gets a non-200 status.
                StringBuffer errorMessage = new StringBuffer();
                    // File connection used for reading the image.

                    FileConnection f = null;

                    // Input stream used for reading the image.
                    InputStream in = null;

                    // Object used for completing the HTTP request.
                    HttpConnection conn = null;

                    // Output stream used for writing to POST request body.
                    DataOutputStream out = null;

                    // Input stream used for reading the response.
                    DataInputStream dis = null;
                try {

                    // Mark the upload as running.
                    uploading = true;

                    // Initialize reading the picture
                    if (data != null) {
                        in = new ByteArrayInputStream(data);
                        // totalSize is known before any bytes go out, so getProgress can report
                        // against it from the first chunk.
                        totalSize = data.length;
                    } else {
                        f = (FileConnection) Connector.open(filePath, Connector.READ);
                        in = f.openInputStream();
                        totalSize = f.fileSize();
                    }
                    // Reset for each upload so progress starts at zero.
                    bytesSent = 0;

                    int bytesRead;
                    byte[] buffer = new byte[4096];

                    // Connect to the web server.
                    conn = ConnectionFactory.openConnection("http://media.photoshare.example/fileupload.php");

                    // Set the method to POST
                    conn.setRequestMethod(HttpConnection.POST);
                    conn.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.1");
                    conn.setRequestProperty("Profile", "instango");

                    // Set up the output.
                    out = conn.openDataOutputStream();
                    // The body begins with one text line "filename=picture.jpg,type=image,jid="
                    // plus the user's JID, ended by a newline, and the raw image bytes follow it.
                    out.write("filename=".getBytes());
                    out.write("picture.jpg".getBytes());
                    out.write(",type=image".getBytes());
                    out.write(",jid=".getBytes());
                    out.write(Instango.getJid().getBytes());
                    out.write((byte) '\n');

                    // Now send the picture data itself to the server.
                    for (bytesRead = 0;
                         (bytesRead = in.read(buffer)) !=
                                 -1; ) {
                        out.write(buffer, 0, bytesRead);
                        // The count grows after each chunk is written, so getProgress reflects
                        // bytes handed to the stream.
                        bytesSent += bytesRead;
                        // Cancel is checked after each chunk, so at most one more 4096-byte chunk
                        // is written after cancel is called.
                        if (!uploading)
                            break;
                    }

                    // If the upload has not canceled,
                    // send the request and get the response.
                    if (uploading) {
                        // A cancelled upload skips the request entirely, so no response is read
                        // and the listener receives an empty string.
                        out.flush();

                        // Check status
                        int rc = conn.getResponseCode();
                        // A non-200 status throws into the catch below, leaving the reply empty.
                        if (rc != HttpConnection.HTTP_OK) {
                            throw new IOException("HTTP response code: " + rc);
                        }

                        //Initialize reponse input stream.
                        dis = conn.openDataInputStream();

                        // Read the response.
                        for (int c;
                             (c =
                                     dis.read()) !=
                                     -1; errorMessage.append((char) c)) {
                            // Each response character is echoed to the console, while the loop's
                            // update clause appends it to the reply.
                            System.out.print((char) c);
                        }

                        // Clean up.
                        if (dis != null)
                            dis.close();
                    }
                } catch (Exception e) {
                    System.out.println(e.getClass());
                    System.out.println(e.getMessage());
                    e.printStackTrace();
                } finally {
                    // Streams are closed in reverse order of opening, each in its own try, so one
                    // failed close does not skip the rest.
                    try { if (dis != null) dis.close(); } catch (IOException ex) { }
                    try { if (out != null) out.close(); } catch (IOException ex) { }
                    try { if (conn != null) conn.close(); } catch (IOException ex) { }
                    try { if (in != null) in.close(); } catch (IOException ex) { }
                    try { if (f != null) f.close(); } catch (IOException ex) { }
                }
                // Cleared on every path, success or failure, after the streams are closed.
                uploading = false;
                // Adds the size and the "&pic" marker that parseSize and isPictureUrl look for
                // later. A failed upload has no reply and passes the empty result on.
                if (errorMessage.length() > 0) {
                    // For example, a reply "ok" for a 2048-byte image becomes "ok&size=2048&pic".
                    errorMessage.append("&size=");
                    errorMessage.append(totalSize);
                    errorMessage.append("&pic");
                }
                if (listener != null)
                    listener.onUploaded(errorMessage.toString(), totalSize);
                System.gc();
            }
        };
        uploader.start();
    }

    public final void cancel() {
        uploading = false;
    }

    /**
     * Reads totalSize once into a local; for example, 1024 of 4096 bytes sent gives 25, and a
     * total of 0 gives 0 instead of dividing by zero.
     */
    public final int getProgress() {
        long total = totalSize;
        if (total == 0)
            return 0;
        return (int) (bytesSent * 100 / total);
    }

    public static boolean isPictureUrl(String url) {
        if (url.indexOf("&pic") != -1)
            return true;
        return false;
    }

    /**
     * Reads the digits between "&size=" and the next '&', so "ok&size=2048&pic" gives 2048;
     * returns 0 when either delimiter is missing, and throws NumberFormatException when the text
     * between them is not an int.
     */
    public static long parseSize(String url) {
        int p1 = url.indexOf("&size=");
        int p2 = url.indexOf("&", p1 + 6);
        if ((p1 != -1) && (p2 != -1)) {
            return Integer.parseInt(url.substring(p1 + 6, p2));
        } else {
            return 0;
        }
    }

    public final String getThumbnailUrl(String url, int width, int height) {
        String downloadUrl;
        if ((downloadUrl = getDownloadUrl(url)) == null)
            return null;
        StringBuffer request = new StringBuffer();
        request.append("http://media.photoshare.example/thumbnail.php?width=");
        request.append(width);
        request.append("&height=");
        request.append(height);
        request.append("&url=");
        // The download link is passed through StringReplacer.encode before it becomes the url
        // query value.
        request.append(StringReplacer.encode(downloadUrl));
        return request.toString();
    }

    public static String getDownloadUrl(String url) {
        String downloadUrl;
        int p1 = url.indexOf("http://");
        if (p1 != -1) {
            int p2 = url.indexOf(" ", p1);
            if (p2 == -1)
                p2 = url.length();
            downloadUrl = url.substring(p1, p2);
            try {
                if (downloadUrl.indexOf("?") == -1) {
                    downloadUrl += "?action=download";
                } else
                    downloadUrl += "&action=download";
            } catch (Exception ex) {
                System.out.println(ex);
                return null;
            }
        } else
            downloadUrl = null;
        return downloadUrl;
    }

    public final void openDownload(String url) {
        try {
            String downloadUrl;
            if ((downloadUrl = getDownloadUrl(url)) != null) {
                // Does nothing when there is no link, and any exception from opening the link is
                // swallowed.
                Application.getInstance().openUrl(downloadUrl);
            }
        } catch (Exception ex) {
        }
    }
}
