/*
 * Receives a captured photo both as a decoded Image and as the JPEG bytes that were decoded.
 */
package unnamed;

public interface CaptureCallback {
  public void onCapture(Image image, byte[] jpgData);
}
