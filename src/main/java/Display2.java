import javax.microedition.lcdui.Graphics;

/**
 * What the XHTML boxes paint with: the graphics, its clip and the focused link.
 */
public final class Display2 {
	public Graphics graphics;
	public Bounds clip = new Bounds();
	public int focusIndex = -1;
}
