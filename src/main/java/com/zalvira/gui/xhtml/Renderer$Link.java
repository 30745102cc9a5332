package com.zalvira.gui.xhtml;

import com.zalvira.gui.util.Rect;

/**
 * A hyperlink of a rendered document: its target and the rectangle its elements cover.
 */
public abstract class Renderer$Link
{
	public String href;
	public Rect rect = new Rect();

	/**
	 * Returns true if the link lies in the given rectangle.
	 */
	public abstract boolean isVisibleInRect(int x, int y, int width, int height);
}
