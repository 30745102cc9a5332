package com.zalvira.gui.xhtml;

import com.zalvira.util.connection.ConnectionFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public class HttpImageResourceHandler implements Renderer$ImageResourceHandler {

    /**
     * Holds only images that decoded successfully; entries are never removed.
     */
    private Hashtable cache;

    public HttpImageResourceHandler() {
        cache = new Hashtable();
    }

    public Image onLoadImage(Renderer renderer, final String imageUrl) {
        if (imageUrl.startsWith("http://")) {
            try {
                Image image = null;
                image = (Image) cache.get(imageUrl);
                if (image == null) {
                    System.out.println("Downloading image " + imageUrl);
                    // This local class reads the final imageUrl parameter through its instance
                    // initializer, and run stores the result in its image field.
                    class ImageLoader extends Thread {

                        private String url;
                        private Image image;

                        {
                            image = null;
                            url = imageUrl;
                        }

                        public Image getImage() {
                            return image;
                        }

                        public void run() {
                            HttpConnection connection = null;
                            DataInputStream is = null;
                            try {

                                connection = ConnectionFactory.createHttpConnection(url);
                                int status = connection.getResponseCode();

                                // A non-200 status jumps to the catch block, so image stays null.
                                if (status != HttpConnection.HTTP_OK) {
                                    throw new IOException("HTTP response code: " + status);
                                }

                                int ch;

                                is = connection.openDataInputStream();
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                // The whole response body is read one byte at a time into memory
                                // before Image.createImage decodes it.
                                while ((ch = is.read()) != -1) {
                                    bos.write(ch);
                                }

                                byte[] data = bos.toByteArray();
                                image = Image.createImage(data, 0, data.length);
                            } catch (Exception ex) {
                                System.out.println(ex.getClass());
                                System.out.println(ex.getMessage());
                                ex.printStackTrace();
                            } finally {
                                // Each close has its own try, so a failing stream close still lets
                                // the connection close.
                                try {
                                    if (is != null) {
                                        is.close();
                                    }
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                                try {
                                    if (connection != null) {
                                        connection.close();
                                    }
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                    ImageLoader thread = new ImageLoader();
                    thread.start();
                    // join makes the call synchronous. If the wait is interrupted, the outer catch
                    // logs the error and the method returns null.
                    thread.join();
                    image = thread.getImage();
                    if (image != null) {
                        cache.put(imageUrl, image);
                    }
                }
                return image;
            } catch (Exception ex) {
                System.out.println(ex.getClass());
                System.out.println(ex.getMessage());
                ex.printStackTrace();
            }
        }
        return null;
    }
}
