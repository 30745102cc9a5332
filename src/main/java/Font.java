import javax.microedition.lcdui.Graphics;

/**
 * A font interface for measuring and drawing text.
 */
public interface Font
{
	/**
	 * Get the font height.
	 * @return The height of the font.
	 */
	int getHeight();

	/**
	 * Compute the string width.
	 * @param s The string to measure.
	 */
	int stringWidth(String s);

	/**
	 * Draw the string on a graphics context.
	 * @param g Graphics context.
	 * @param s The string.
	 * @param x Starting x location.
	 * @param y Starting y location.
	 * @param anchor Anchor.
	 */
	void drawString(Graphics g, String s, int x, int y, int anchor);
}
