/*
 * Resolves an href to an image; XhtmlView takes the first non-null result.
 */
import javax.microedition.lcdui.Image;

public interface ImageLoader2 {

	public Image loadImage(String href);

}
