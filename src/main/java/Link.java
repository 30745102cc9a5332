/*
 * Hyperlink target and laid-out bounds, tested for vertical overlap with a view range.
 */
import com.zalvira.gui.util.Rect;

public final class Link {
	public String href;
	public Rect bounds = new Rect();

	protected Link(XhtmlView view) {
	}

	public final boolean overlapsRange(int top, int height) {
		// Example: bounds at y 100 with height 20 overlap top 110 with height 10, but not top 90
		// with height 10.
		if (bounds.y < top + height && bounds.y + bounds.height > top) {
			return true;
		}
		return false;
	}
}
