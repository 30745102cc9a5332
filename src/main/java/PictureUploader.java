/*
 * Runs a picture upload on its own thread. run posts a one-line text header and then the raw image
 * bytes to a fixed HTTP endpoint, and reads the whole response body as the message. Progress and
 * cancelling go through fields shared with the AccountPanel: totalBytes and bytesSent are updated
 * as chunks go out, and clearing uploading stops the loop. At the end uploading is cleared, and
 * the panel's callback, if set, gets the response text and the total size. After a cancel that
 * text is empty; after a failure it may be empty or partial.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Uploads a captured picture to the picture service and hands the service's answer (the picture's
 * URL) to the chat screen.
 */
public final class PictureUploader extends Thread
{
    private AccountPanel uploader;
    private byte[] data;

    public PictureUploader(AccountPanel uploader, byte[] data)
    {
        this.uploader = uploader;
        this.data = data;
    }

    public final void run()
    {
        StringBuffer message = new StringBuffer();
        HttpConnection conn = null;
        DataOutputStream os = null;
        DataInputStream dis = null;

        try
        {
            this.uploader.totalBytes = data.length;
            this.uploader.bytesSent = 0;
            this.uploader.uploading = true;

            conn = (HttpConnection) Connector.open("http://media.chatapp.example/fileupload.php");
            conn.setRequestMethod(HttpConnection.POST);
            conn.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.1");
            conn.setRequestProperty("Profile", "instango");

            os = conn.openDataOutputStream();
            // The header names the file, its type and the user's Jabber ID, ends with a newline,
            // and goes before the image bytes; getBytes uses the platform default charset.
            os.write(("filename=picture.jpg,type=image,jid=" + Instango.getJabberId() + "\n").getBytes());

            // Written in 4096-byte chunks so the progress bar moves and a cancel stops the upload.
            for (int pos = 0; pos < data.length && this.uploader.uploading; pos += 4096)
            {
                // The last chunk is shorter: 10000 bytes go out as 4096, 4096 and 1808.
                int len = Math.min(4096, data.length - pos);
                os.write(data, pos, len);
                this.uploader.bytesSent += len;
            }

            // After a cancel the response is not read, so the callback receives an empty message.
            if (this.uploader.uploading)
            {
                os.flush();

                int respCode = conn.getResponseCode();
                if (respCode != HttpConnection.HTTP_OK)
                {
                    // A status other than 200 is turned into an exception so it ends in the catch
                    // below like any other failure.
                    throw new IOException("HTTP response code: " + respCode);
                }

                dis = conn.openDataInputStream();
                int ch;
                while ((ch = dis.read()) != -1)
                {
                    // Each byte becomes one char, so multi-byte UTF-8 in the response is not
                    // decoded.
                    message.append((char) ch);
                }
                dis.close();
            }

            os.close();
            conn.close();
        }
        catch (Exception e)
        {
            // Failures are only printed; the callback still runs afterwards.
            System.out.println(e.getMessage());
        }
        finally
        {
            // The closes here run even when an exception skipped those in the try, and each
            // ignores its own IOException so the later ones still run.
            try
            {
                if (dis != null)
                {
                    dis.close();
                }
            }
            catch (IOException ignored)
            {
            }
            try
            {
                if (os != null)
                {
                    os.close();
                }
            }
            catch (IOException ignored)
            {
            }
            try
            {
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (IOException ignored)
            {
            }
        }

        // Cleared after failures too, so the panel never stays in the uploading state.
        this.uploader.uploading = false;

        if (this.uploader.callback != null)
        {
            this.uploader.callback.onPictureReceived(message.toString(), this.uploader.totalBytes);
        }
    }
}
