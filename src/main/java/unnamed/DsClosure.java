/*
 * Receives progress reports as two strings, current and total.
 */
package unnamed;

public interface DsClosure {
	public void onProgress(String current, String total);
}
