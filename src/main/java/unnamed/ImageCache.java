package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;

public final class ImageCache implements ImageResolver {
	private Hashtable cache = new Hashtable();

	public final Image getImage(ImageSurface surface, final String url) {
		if (url.startsWith("http://")) {
			try {
				Image image;
				if ((image = (Image) cache.get(url)) == null) {
					System.out.println(new StringBuffer().append("Downloading image ").append(url).toString());
					// A one-element array lets the anonymous thread pass the decoded image back,
					// because captured locals must be final.
					final Image[] loaded = new Image[1];
					Thread thread;
					(thread = new Thread() {
						public String target;

						{
							this.target = url;
						}

						public final void run() {
							try {
								HttpConnection connection = null;
								DataInputStream stream = null;
								try {
								int responseCode;
								// A status other than 200 throws; the catch below prints it and
								// loaded[0] stays null.
								if ((responseCode = (connection = ConnectionFactory.open(target)).getResponseCode()) != 200) {
									throw new IOException(new StringBuffer().append("HTTP response code: ").append(responseCode).toString());
								}
								stream = connection.openDataInputStream();
								ByteArrayOutputStream buffer = new ByteArrayOutputStream();

								int read;
								while ((read = stream.read()) != -1) {
									buffer.write(read);
								}

								} finally {
								// The nested finally closes the connection even if closing the
								// stream throws.
								try {
								if (stream != null)
									stream.close();
								} finally {
								if (connection != null)
									connection.close();
								}
								}

								byte[] bytes = buffer.toByteArray();
								loaded[0] = ImageDecoder.decode(bytes, 0, bytes.length);
							} catch (Exception e) {
								System.out.println(e.getClass());
								System.out.println(e.getMessage());
								e.printStackTrace();
							}
						}
					}).start();
					// Blocks until the download thread ends; an InterruptedException goes to the
					// outer catch, which returns null.
					thread.join();
					if ((image = loaded[0]) != null) {
						cache.put(url, image);
					}
				}

				return image;
			} catch (Exception e) {
				System.out.println(e.getClass());
				System.out.println(e.getMessage());
				e.printStackTrace();
				return null;
			}
		} else
			return null;
	}
}
