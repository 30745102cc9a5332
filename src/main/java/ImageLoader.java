import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageLoader implements ImageLoader2 {

	private Hashtable imageCache = new Hashtable();

	public final Image loadImage(String url) {
		// Only http URLs are loaded; anything else returns null.
		if (!url.startsWith("http://")) return null;
		try {
			Image img = (Image) imageCache.get(url);
			if (img == null) {
				System.out.println(new StringBuffer("Downloading image ").append(url).toString());
				ImageDownloader imageDownloader = new ImageDownloader(this, url);
				imageDownloader.start();
				// Joining makes this call block the caller until the download thread finishes.
				imageDownloader.join();
				img = imageDownloader.getImage();
				// Failed downloads are not cached, so the next call tries again.
				if (img != null) imageCache.put(url, img);
			}
			return img;
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return null;
	}

}
