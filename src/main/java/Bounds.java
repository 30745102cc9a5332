/**
 * A rectangle: position and size.
 */
public final class Bounds {
	public int x, y, width, height;

	public final void set(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
