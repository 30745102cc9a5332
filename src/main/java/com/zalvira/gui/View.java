package com.zalvira.gui;

// --------------------------------------------------------------------------

/**
 * Class View represents one part of the user interface of the
 * application. A window may contain one or more views (i.e. a View subclass is
 * added to a Window subclass).
 * 
 * The View class provides the top-level drawing capabilities such as drawing
 * the border and handling the focus. Subclasses implement further features.
 * 
 */
public class View
{

	/**
	 * Position is relative to the parent window's upper-left corner. The size includes the border.
	 */
	public int x = 0;
	public int y = 0;
	public int width = 0;
	public int height = 0;

	/**
	 * Null until setParentWindow is called. Until then the invalidate and repaint helpers do
	 * nothing, but hasFocus, and so onPaint, require a parent.
	 */
	public Window parentWindow;
	public boolean showBorder = true;
	public boolean showFocus = true;
	public boolean acceptFocus = true;
	public boolean visible = true;

	/** If true then the background is filled with the background color. */
	public boolean hasBackground = false;

	/** RGB components of the background. */
	public int backgroundRed = 0;
	public int backgroundGreen = 0;
	public int backgroundBlue = 0;

	public boolean overrideSoftkeyTitles = true;

	// --------------------------------------------------------------------------
	/**
	 * 
	 * Default constructor. Should call setPosition later on to position the
	 * view.
	 */
	public View()
	{
	}

	/**
	 * 
	 * Constructs a view at the given location and size.
	 */
	public View(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	// --------------------------------------------------------------------------

	/** Sets the parent window of the view. */
	public void setParentWindow(Window parentWindow)
	{
		this.parentWindow = parentWindow;
	}

	/** Returns the parent window that the view is in. */
	public Window getParentWindow()
	{
		return parentWindow;
	}

	// --------------------------------------------------------------------------
	/** Sets the "Show Border" flag to the given value. */
	public void setShowBorder(boolean value)
	{
		this.showBorder = value;
		// Setters that change appearance invalidate, so the change is repainted.
		invalidate();
	}

	/** Returns the "Show Border" flag. */
	public boolean hasShowBorder()
	{
		return this.showBorder;
	}

	// --------------------------------------------------------------------------
	/** Sets the "Show Focus" flag to the given value. */
	public void setShowFocus(boolean value)
	{
		this.showFocus = value;
		invalidate();
	}

	/** Returns the "Show Focus" flag. */
	public boolean hasShowFocus()
	{
		return this.showFocus;
	}

	// --------------------------------------------------------------------------
	/** Sets the "Accept Focus" flag to the given value. */
	public void setAcceptFocus(boolean value)
	{
		// There is no invalidate here because this class draws nothing differently for this flag.
		this.acceptFocus = value;
	}

	/** Returns the "Accept Focus" flag. */
	public boolean hasAcceptFocus()
	{
		return this.acceptFocus;
	}

	
	public void setOverrideSoftkeyTitles(boolean overrideSoftkeyTitles)
	{
		this.overrideSoftkeyTitles = overrideSoftkeyTitles;
	}
	
	public boolean hasOverrideSoftkeyTitles()
	{
		return overrideSoftkeyTitles;
	}
	
	// --------------------------------------------------------------------------

	/**
	 * Returns a string to apply to the left softkey title when the view is in
	 * focus or a null to default to the window string.
	 */
	public String getLeftSoftkeyTitle()
	{
		return null;
	}

	/**
	 * Returns a string to apply to the center softkey title when the view is in
	 * focus or a null to default to the window string.
	 */
	public String getCenterSoftkeyTitle()
	{
		return null;
	}

	/**
	 * Returns a string to apply to the right softkey title when the view is in
	 * focus or a null to default to the window string.
	 */
	public String getRightSoftkeyTitle()
	{
		return null;
	}

	// --------------------------------------------------------------------------
	/**
	 * Call this method to hide the view.
	 */
	public void hide()
	{
		visible = false;
		invalidate();
	}

	/**
	 * Call this method to show the view.
	 */
	public void show()
	{
		visible = true;
		invalidate();
	}

	/**
	 * Returns true if the view is visible and false otherwise.
	 */
	public boolean isVisible()
	{
		return visible;
	}

	// --------------------------------------------------------------------------
	/**
	 * Call this method to change the background color of the view.
	 */
	public void setBackgroundColor(int red, int green, int blue)
	{
		this.hasBackground = true;
		this.backgroundRed = red;
		this.backgroundGreen = green;
		this.backgroundBlue = blue;
		invalidate();
	}

	// --------------------------------------------------------------------------
	/** Returns the width of the area the client can use for drawing. */
	public int getClientWidth()
	{
		if (hasShowBorder() == true)
		{
			// The border is subtracted on both sides, e.g. width 100 with a 1-pixel border gives
			// 98. There is no clamp, so a view narrower than twice the border yields a negative
			// width.
			return width - getBorderWidth() * 2;
		} else
		{
			return width;
		}
	}

	/** Returns the height of the area the client can use for drawing. */
	public int getClientHeight()
	{
		if (hasShowBorder() == true)
		{
			return height - getBorderHeight() * 2;
		} else
		{
			return height;
		}
	}

	// --------------------------------------------------------------------------
	/** Returns the X location of the upper-left corner of the view. */
	public int getX()
	{
		return x;
	}

	/** Returns the Y location of the upper-left corner of the view. */
	public int getY()
	{
		return y;
	}

	/** Returns the width of the view. */
	public int getWidth()
	{
		return width;
	}

	/** Returns the height of the view. */
	public int getHeight()
	{
		return height;
	}

	// --------------------------------------------------------------------------
	/**
	 * Sets the position and size of the view, relative to the upper-left
	 * corner of the parent window. Fires onSizeChanged if anything changed.
	 */
	public void setPosition(int x, int y, int width, int height)
	{
		// Nothing happens when all four values are unchanged. A pure move also fires
		// onSizeChanged.
		if (this.x != x || this.y != y || this.width != width
				|| this.height != height)
		{
			// The view is invalidated before and after the change, so both the old area and the
			// new area get repainted.
			invalidate();
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			onSizeChanged();
			invalidate();
		}
	}

	// --------------------------------------------------------------------------
	/** Invalidates the whole area occupied by the view. */
	public void invalidate()
	{
		if (getParentWindow() != null)
		{
			getParentWindow().invalidateRect(getX(), getY(), getWidth(),
					getHeight());
		}
	}

	/**
	 * Invalidates part of this view by invalidating a rectangle that is shifted
	 * into view coordinates and passing it to the parent window.
	 */
	public void invalidateRect(int x, int y, int width, int height)
	{
		if (getParentWindow() != null)
		{
			// Shifts view coordinates into window coordinates, e.g. a view at (10, 20)
			// invalidating (5, 5) marks (15, 25) in the window.
			getParentWindow().invalidateRect(getX() + x, getY() + y, width,
					height);
		}
	}

	/**
	 * Triggers a repaint of the parent window immediately.
	 */
	public void forceRepaint()
	{
		if (getParentWindow() != null)
		{
			getParentWindow().forceRepaint();
		}
	}

	
	// --------------------------------------------------------------------------
	/**
	 * Returns true if the view currently has focus.
	 */
	public boolean hasFocus()
	{
		// Requires a parent window, since there is no null check here.
		if (getParentWindow().getFocusView() == this)
		{
			return true;
		}
		return false;
	}

	// --------------------------------------------------------------------------
	/**
	 * Called when the view should paint itself. Provides various convenience
	 * features such as drawing the border if one is shown as well as
	 * drawing the focus indicator if one should be drawn. Calls onPaintClient
	 * to actually draw the "contents" of the view.
	 * 
	 * May be convenient to override if you need to do clipping/draw a
	 * background/etc. before the contents are drawn (onPaintClient is called
	 * after the border has been drawn and after the clip has been restricted to
	 * exclude the border area).
	 * 
	 * After calling onPaintClient, it restores the clip rect and translation
	 * so that the focus is painted over the whole view including the border.
	 */
	public void onPaint(GraphicsEx g)
	{
		// Save the original clip rect and translateX/Y so they can be
		// restored after the client has been painted.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		int translateX = g.getTranslateX();
		int translateY = g.getTranslateY();

		// Draw the background.
		if (hasBackground)
		{
			g.setColor(backgroundRed, backgroundGreen, backgroundBlue);
			// Drawn in view-local coordinates before the border, so the fill covers the border
			// area and the border is painted over it.
			g.fillRect(0, 0, getWidth(), getHeight());
		}

		// Draw the border if one desired and then setup the clip region.
		if (hasShowBorder() == true)
		{
			drawBorder(g);
			// Clips to the inside of the border and moves the origin there, so onPaintClient draws
			// from (0, 0). With a 1-pixel border and a 100 x 50 view, the clip is (1, 1, 98, 48).
			g.clipRect(getBorderWidth(), getBorderHeight(), getWidth() - 2
					* getBorderWidth(), getHeight() - 2 * getBorderHeight());
			g.translate(getBorderWidth(), getBorderHeight());
		}

		// Call onPaintClient which actually does the painting.
		onPaintClient(g);

		// Draw the focus if are supposed to and if we have the focus.
		if (hasFocus() == true && hasShowFocus() == true)
		{
			// Undo the translation and clip set up for the border.
			if (hasShowBorder() == true)
			{
				// translate() is relative, so the difference back to the saved origin is passed.
				// Without a border nothing was changed here, so nothing is restored.
				g.translate(translateX - g.getTranslateX(), translateY
						- g.getTranslateY());
				g.setClip(clipX, clipY, clipWidth, clipHeight);
			}

			// Drawn last so the focus frame lies over both the client contents and the border.
			drawFocus(g);
		}
	}

	/** Returns the size of the border that surrounds the client area. */
	public int getBorderWidth()
	{
		// The client size, the clip and the translation in onPaint all use this value, so
		// overriding it changes them together.
		return 1;
	}

	/** Returns the size of the border that surrounds the client area. */
	public int getBorderHeight()
	{
		return 1;
	}

	/**
	 * Called when the view should paint itself. The clip rectangle is
	 * intersected with the border rectangle.
	 */
	public void onPaintClient(GraphicsEx g)
	{

	}

	/** Draws the border for the view. */
	public void drawBorder(GraphicsEx g)
	{
		g.setColor(0, 0, 0);
		// drawRect covers width + 1 by height + 1 pixels, hence the - 1 to stay inside the view.
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
	}

	/** Draws an indicator that the view has the focus. */
	public void drawFocus(GraphicsEx g)
	{
		g.setColor(0, 0, 128);
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		// A second rectangle inset by one pixel makes the focus frame two pixels thick. The - 3 is
		// the inset on both sides plus the extra pixel drawRect adds.
		g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
	}

	// --------------------------------------------------------------------------
	/**
	 * Fired when a key is pressed. The default behavior is to switch to the
	 * next or previous view in the parent window depending on the key that is
	 * pressed.
	 */
	public void onKeyPressed(int keyCode)
	{
		// Key actions 32003 and 32005 move the focus backwards, 32004 and
		// 32006 move it forwards.
		if (KeyMapper.getKeyAction(keyCode) == 32003
				|| KeyMapper.getKeyAction(keyCode) == 32005)
		{
			if (getParentWindow() != null)
			{
				getParentWindow().focusPrev();
			}
		} else if (KeyMapper.getKeyAction(keyCode) == 32004
				|| KeyMapper.getKeyAction(keyCode) == 32006)
		{
			if (getParentWindow() != null)
			{
				getParentWindow().focusNext();
			}
		}
	}

	/** Fired when a key is repeated. Calls onKeyPressed by default. */
	public void onKeyRepeated(int keyCode)
	{

		// This way a subclass that overrides onKeyPressed also gets repeats, including the focus
		// movement.
		onKeyPressed(keyCode);
	}

	/**
	 * Fired when a key is released. Does nothing by default.
	 */
	public void onKeyReleased(int keyCode)
	{
	}

	/**
	 * Returns true if the view handled the pointer event. Returns false by
	 * default.
	 */
	public boolean onPointerPressed(int x, int y)
	{
		// Returning false reports the event as not handled.
		return false;
	}

	/**
	 * Fired when the pointer is dragged. Does nothing by default.
	 */
	public void onPointerDragged(int x, int y)
	{

	}

	/**
	 * Fired when the pointer is released. Does nothing by default.
	 */
	public void onPointerReleased(int x, int y)
	{

	}

	/**
	 * Fired when the view gets focus. The default behavior is to invalidate the
	 * view.
	 */
	public void onFocus()
	{
		// Repaints so the focus indicator appears or disappears.
		invalidate();
	}

	/**
	 * Fired when the view kill focus. The default behavior is to invalidate the
	 * view.
	 */
	public void onKillFocus()
	{
		invalidate();
	}


	// --------------------------------------------------------------------------
	/**
	 * Fired whenever the client size of the view has changed, such as after
	 * position has been changed in setPosition.
	 */
	public void onSizeChanged()
	{

	}

	/**
	 * Called when the view becomes visible.
	 */
	public void onShowNotify()
	{

	}

	// --------------------------------------------------------------------------
	/**
	 * Called-back by the window when an animation step is to occur. Provides a
	 * convenience so that the view doesn't need to create a timer task to do
	 * the animation itself.
	 */
	public void onAnimate()
	{

	}
	// --------------------------------------------------------------------------
}
//-------------------------------------------------------------------------
