/*
 * Shows a fixed grid of emoticons cut from one strip image and passes the text of the chosen one
 * to the handler. The Matrix grid asks this window for the item count, the cell size and the
 * painting of each cell. Grid index i maps to EMOTICONS[i] for the text and CELLS[i] for the 16
 * pixel slice of the strip. The strip is loaded once into a static field that every window shares.
 */
package com.zalvira;

import com.zalvira.gui.GraphicsEx;
import com.zalvira.gui.KeyMapper;
import com.zalvira.gui.Matrix;
import com.zalvira.gui.Window;
import com.zalvira.gui.util.StringLocalizer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A grid of the emoticons of /emoticons.png (16 pixel cells); the one picked goes to the handler
 * as its text.
 */
public class EmoticonWindow extends Window implements Matrix.DataSource
{
	/** The text of each emoticon and its cell in the image. */
	public static final String[] EMOTICONS = { ":-/", ":-D", ":-O", ":-)", ";-)", "B-)", ":-(", ":-|", ":-<", ">-0", ":'-(", ":-X", ":-P", ":*)", ":S" };
	/**
	 * Parallel to EMOTICONS: one index gives both the text and its slice, so both arrays must keep
	 * the same length and order. Slice 11 of the strip is skipped.
	 */
	public static final int[] CELLS = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 13, 14, 15 };

	private static Image emoticons;
	public Matrix grid = new Matrix();
	public EmoticonWindowEventHandler eventHandler;

	public EmoticonWindow(EmoticonWindowEventHandler eventHandler)
	{
		super(StringLocalizer.translate("Select Emoticon"));
		this.eventHandler = eventHandler;
		if (emoticons == null)
		{
			try
			{
				emoticons = Image.createImage("/emoticons.png");
			}
			catch (Exception e)
			{
				// When the resource cannot be loaded a blank 256 by 16 image is used, so the
				// highest cell, pixels 240 to 256, still lies inside it and drawRegion keeps valid
				// bounds.
				emoticons = Image.createImage(256, 16);
			}
		}
		setScrollable(false);
		setLeftSoftkeyTitle(StringLocalizer.translate("Select"));
		setRightSoftkeyTitle(StringLocalizer.translate("Cancel"));
		grid.setDataSource(this);
		grid.spacing = 4;
		addView(grid);
	}

	public void showNotify()
	{
		// The grid is sized here rather than in the constructor, because the view area is known
		// once the window is being shown.
		grid.setPosition(0, 0, getViewAreaWidth(), getViewAreaHeight());
		super.showNotify();
	}

	public void keyPressed(int keyCode)
	{
		int action = KeyMapper.getKeyAction(keyCode);
		if (action == KeyMapper.LEFTSOFTKEY || action == KeyMapper.SELECT)
		{
			if (grid.getSelectionIndex() >= 0 && eventHandler != null)
			{
				// Nothing happens without a selection; with one, the handler is called and decides
				// which window comes next.
				eventHandler.onEmoticonSelected(this, EMOTICONS[grid.getSelectionIndex()]);
			}
		}
		else if (action == KeyMapper.RIGHTSOFTKEY)
		{
			// Cancel returns straight to the contact list without calling the handler.
			Window.setActiveWindow(Instango.rosterWindow);
		}
		else
		{
			super.keyPressed(keyCode);
		}
	}

	public int getItemCount()
	{
		return EMOTICONS.length;
	}

	public int getCellWidth()
	{
		return 22;
	}

	public int getCellHeight()
	{
		return 22;
	}

	public void paintItem(GraphicsEx g, int index, int x, int y, int width, int height, boolean focused)
	{
		if (focused)
		{
			g.setColor(0, 0, 128);
			g.drawRect(x, y, width - 1, height - 1);
		}
		// The 16 pixel slice is centred in the 22 pixel cell, which leaves 3 pixels on each side
		// for the focus frame.
		g.drawRegion(emoticons, CELLS[index] * 16, 0, 16, 16, 0, x + width / 2, y + height / 2, Graphics.HCENTER | Graphics.VCENTER);
	}
}
