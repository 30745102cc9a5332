import javax.microedition.lcdui.Image;

/**
 * Receives a captured picture together with the JPEG bytes it was decoded from.
 */
public interface Callback {
	void onCaptured(Image image, byte[] jpgData);
}
