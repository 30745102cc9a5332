import com.zalvira.gui.util.Rect;

/**
 * A box of the XHTML layout: it paints itself (onEvent), reports its width (getType) and height
 * (getFlags), and adds its area to the bounds of the link it belongs to (onUpdate).
 */
public abstract class BaseCallbackAdapter {

	/**
	 * Index of the link this box belongs to, or -1.
	 */
	protected int lastIndex = -1;

	public BaseCallbackAdapter() {
	}

	public BaseCallbackAdapter(LayoutContext context) {
		if (context != null)
			lastIndex = context.linkIndex;
	}

	public abstract void onEvent(Display2 display, int x, int y);

	public abstract int getType();

	public abstract int getFlags();

	/**
	 * Grows area to cover this box at (x, y) when the box belongs to link linkIndex; an empty area
	 * is replaced outright.
	 */
	public void onUpdate(int linkIndex, int x, int y, Rect area) {
		if (linkIndex != lastIndex)
			return;
		area.union(x, y, getType(), getFlags());
	}
}
