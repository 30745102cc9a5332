package com.zalvira.gui.util;

import com.zalvira.gui.GraphicsEx;

/**
 * Font used to draw text with fonts other than the default.
 */
public interface Font 
{
	/**
	 * Calculates the height in pixels for this font.
	 */
	public int getHeight();

	/**
	 * Returns the baseline position of the font in pixels in the font.
	 */
	public int getBaselinePosition();

	/**
	 * Returns the width of the <CODE>string</CODE> parameter if it were to be drawn using the current font.
	 * @param string The string to evaluate the width.
	 * @return The width of the <CODE>string</CODE> parameter if it were to be drawn using the current font.
	 */
	public int stringWidth(String string);

	/** 
	 * Draws the specified String using this Graphics state's current font and color.
	 * @param string The String to be drawn.
	 * @param x The X coordinate of the anchor point.
	 * @param y The Y coordinate of the anchor point.
	 * @param anchor Bitmask that specifies the location of text string in relation to the anchor point.
	 */
	public void drawString(GraphicsEx g, String string, int x, int y, int anchor);
}
