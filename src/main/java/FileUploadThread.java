import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

/**
 * <code>FileUploadThread</code> provides support for uploading files.
 */
public final class FileUploadThread extends Thread
{
    private ChatPanel uploader;
    private String fileName;
    private String header;

    /**
     * Construct a new <code>FileUploadThread</code> object.
     *
     * @param uploader the <code>ChatPanel</code> object to notify progress to.
     * @param fileName the name of the file to upload.
     * @param header the header sent before the file contents.
     */
    public FileUploadThread(ChatPanel uploader, String fileName, String header)
    {
        this.uploader = uploader;
        this.fileName = fileName;
        this.header = header;
    }

    /**
     * Upload the file and pass the server response to the listener.
     */
    public final void run()
    {
        StringBuffer message = new StringBuffer();
        FileConnection fc = null;
        InputStream fi = null;
        HttpConnection conn = null;
        DataOutputStream os = null;
        DataInputStream dis = null;

        try
        {
            fc = (FileConnection) Connector.open(this.fileName, Connector.READ);

            fi = fc.openInputStream();
            // fileSize and bytesUploaded live on the panel so the UI can read progress while this
            // thread writes.
            this.uploader.fileSize = fc.fileSize();
            this.uploader.bytesUploaded = 0;

            byte[] buffer = new byte[4096];
            int read;

            // notify the progress
            this.uploader.uploading = true;

            conn = (HttpConnection) Connector.open("http://upload.example/file_upload.php");
            conn.setRequestMethod(HttpConnection.POST);
            conn.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.1");
            conn.setRequestProperty("Profile", "instango");

            os = conn.openDataOutputStream();

            // getBytes uses the platform default encoding.
            os.write(this.header.getBytes());

            // write a line feed after the header so that the file data starts on a new line
            os.write('\n');

            int size = 0;

            while ((read = fi.read(buffer)) != -1)
            {
                os.write(buffer, 0, read);
                System.out.println("Uploading " + read + " bytes");
                this.uploader.bytesUploaded += read;

                // Abort is checked only after each 4096-byte write, so up to one more chunk is
                // still sent.
                if (this.uploader.uploading == false)
                {
                    // abort
                    break;
                }
            }

            // After an abort the response is neither requested nor read; the streams are only
            // closed.
            if (this.uploader.uploading == true)
            {
                os.flush();

                int respCode = conn.getResponseCode();

                if (respCode != HttpConnection.HTTP_OK)
                {
                    throw new IOException("HTTP response code: " + respCode);
                }

                dis = conn.openDataInputStream();

                int ch;

                // Each byte becomes one char, so multi-byte text in the response is not decoded.
                while ((ch = dis.read()) != -1)       // read a single byte of data and convert it to char value.
                {
                    System.out.print((char) ch);
                    message.append((char) ch);
                }

                if (dis != null)
                {
                    dis.close();
                }
            }

        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
        }
        finally
        {
            // The closes run on both success and failure.
            try
            {
                if (dis != null)
                {
                    dis.close();
                }
            }
            catch (IOException e)
            {
            }

            try
            {
                if (os != null)
                {
                    os.close();
                }
            }
            catch (IOException e)
            {
            }

            try
            {
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (IOException e)
            {
            }

            try
            {
                if (fi != null)
                {
                    fi.close();
                }
            }
            catch (IOException e)
            {
            }

            try
            {
                if (fc != null)
                {
                    fc.close();
                }
            }
            catch (IOException e)
            {
            }
        }

        // The flag is cleared and the listener runs on both success and failure; an empty message
        // can mean either failure or an empty reply.
        this.uploader.uploading = false;

        // notify the progress is done
        if (this.uploader.uploadListener != null)
        {
            this.uploader.uploadListener.onUploadFinished(message.toString(), this.header, this.uploader.fileSize);
        }

        System.gc();
    }
}
