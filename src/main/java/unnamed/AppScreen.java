package unnamed;

/** 
 * Screen interface for rendering the application UI
 */
public interface AppScreen {
	void show();
	boolean isShown();
	int getWidth();
	int getHeight();
	
	void setListener(Callback listener);
	Callback getListener();
	
	void hide();
	/**
	 * Repaints only the given rectangle, unlike repaint, which redraws the whole screen.
	 */
	void repaintRegion(int x, int y, int width, int height);
	void repaint();
	void showAlert(String title, String message);
}
