import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * Downloads an image.
 */
public final class ImageDownloader extends Thread {
    /**
     * Download URL.
     */
    private String url;

    /**
     * Loaded picture.
     */
    private Image image = null;

    /**
     * Create the loader thread.
     * 
     * @param url
     *            Picture URL
     */
    public ImageDownloader(ImageLoader listener, String url) {
        this.url = url;
    }

    /**
     * Returns the loaded picture, or null if none was loaded.
     * 
     * @return Picture
     */
    public final Image getImage() {
        // Stays null until run finishes, and stays null for good if the download failed.
        return image;
    }

    /**
     * Download.
     */
    public final void run() {
        HttpConnection connection = null;
        DataInputStream is = null;
        try {
            // Open remote file
            connection = (HttpConnection) Connector.open(url);
            int rc;
            // Any status other than 200 is raised as an IOException, caught below, and leaves
            // image null.
            if ((rc = connection.getResponseCode()) != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP response code: " + rc);
            }

            // Open remote input stream
            is = connection.openDataInputStream();

            // Read picture
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            int c;
            // Reads byte by byte to end of stream, so the whole image is held in memory.
            while ((c = is.read()) != -1)
                bo.write(c);

            // Create the picture object
            byte[] data = bo.toByteArray();
            // Data that cannot be decoded makes createImage throw, which leaves image null.
            image = Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            // Every failure is only logged. Callers can tell it from success only by getImage()
            // returning null.
            System.out.println(e.getMessage());
        } finally {
            // Close streams
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                System.out.println(e.getMessage());
            }
            try {
                if (connection != null)
                    connection.close();
            } catch (IOException e) {
                System.out.println(e.getMessage());
            }
        }
    }
}
