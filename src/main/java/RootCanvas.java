import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A canvas that paints nothing.
 */
final class RootCanvas extends Canvas
{
	/**
	 * No fields, nothing to set up.
	 */
	public RootCanvas()
	{
		
	}

	public final void paint(Graphics g)
	{
	}
}
