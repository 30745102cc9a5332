package com.zalvira.gui.xhtml;

import javax.microedition.lcdui.Image;

/**
 * Interface for loading images from some datasource when the xhtml Renderer is rendering an img tag.
 *
 *
 */
public interface Renderer$ImageResourceHandler
{
	/**
	 * Called when the Renderer intercepts an img tag and needs to have an image loaded.
	 * @param renderer
	 * @param src
	 * @return image found at the provided src attribute of the img tag.
	 */
	public Image onLoadImage(Renderer renderer, String src);
}
