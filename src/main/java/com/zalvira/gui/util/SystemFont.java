/*
 * Wraps an lcdui system font behind the Font interface and draws through the plain Graphics held
 * by a GraphicsEx; a null string draws nothing.
 */
package com.zalvira.gui.util;

import com.zalvira.gui.GraphicsEx;

public class SystemFont implements Font
{
	private javax.microedition.lcdui.Font font;
	private int height, baseline;
	
	public SystemFont(int face, int style, int size)
	{
		font = javax.microedition.lcdui.Font.getFont(face, style, size);
		// Height and baseline are read once here, so both getters return these fixed values.
		height = font.getHeight();
		baseline = font.getBaselinePosition();
	}
	
	public int getHeight()
	{
		return height;
	}
	
	public int getBaselinePosition()
	{
		return baseline;
	}
	
	public int stringWidth(String s)
	{
		return font.stringWidth(s);
	}
	
	public void drawString(GraphicsEx g, String s, int x, int y, int anchor)
	{
		if (s == null)
			return;

		// Set font of api graphics, not graphicsex instance
		g.getGraphics().setFont(font);
		g.getGraphics().drawString(s, x, y, anchor);
	}
}
