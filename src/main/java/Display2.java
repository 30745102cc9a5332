import com.zalvira.gui.util.Rect;
import javax.microedition.lcdui.Graphics;

/**
 * What the XHTML boxes paint with: the graphics, its clip and the focused link.
 */
public final class Display2 {
	public Graphics graphics;
	public Rect clip = new Rect();
	public int focusIndex = -1;
}
