/**
 * Receives the file the user picked in the file browser.
 */
public interface ChatEventListener {
	void onFileSelected(String path, String name);
}
