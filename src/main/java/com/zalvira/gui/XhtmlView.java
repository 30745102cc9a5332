package com.zalvira.gui;

import com.zalvira.gui.util.Rect;
import com.zalvira.gui.xhtml.Renderer;
import com.zalvira.gui.xhtml.Stylesheet;

// --------------------------------------------------------------------------

/**
 * 
 * A View that renders XHTML.
 * 
 */
public class XhtmlView extends ScrollingView
{
	// --------------------------------------------------------------------------
	// Constants and enums
	// --------------------------------------------------------------------------

	/** Handler Interface**/
	public static interface EventHandler
	{
		/**
		 * Fired when a link is clicked. If linkId is -1 then no link is 
		 * currently selected. Otherwise linkId is the id of the link that 
		 * is currently selected and the href of the link is also given.
		 */
		public void onLinkClicked(XhtmlView view, int linkId, String href);
	}				
	
	// --------------------------------------------------------------------------
	// Fields
	// --------------------------------------------------------------------------
	public Renderer renderer = new Renderer();
	public String xhtmlContent = new String(); 
	public XhtmlView.EventHandler eventHandler;

	/** The number of pixels around the perimeter of the XHTML contents. */
	public int paddingLeft = 1;
	/**
	 * There is no bottom padding. paddingRight only narrows the render width.
	 */
	public int paddingRight = 1;
	public int paddingTop = 1;
	
	// --------------------------------------------------------------------------
    public void setEventHandler(XhtmlView.EventHandler eventHandler)
    {
    	this.eventHandler = eventHandler;
    }
    
	// --------------------------------------------------------------------------
    /** Sets the XHTML to be displayed. */
    public void setXHTML(String xhtmlContent, Stylesheet stylesheet)
    {
    	// Render it.
    	renderer.render(xhtmlContent, stylesheet, getClientWidth() - paddingLeft - paddingRight);
    	
    	// Now the size of this item should match that of the content.
        setScrollOffset(0, this.getContentHeight());
    }
    
	// --------------------------------------------------------------------------
    /** Adds more XHTML to be displayed. */
    public void addXHTML(String xhtmlContent)
    {
    	// Render it.
    	renderer.renderMore(xhtmlContent);
    }
    
	// --------------------------------------------------------------------------
    public String getLinkHref(int index)
    {
    	return renderer.getLinkHref(index);
    }
    
    public Rect getLinkRect(int index)
    {
    	return renderer.getLinkRect(index);
    }
    
	// --------------------------------------------------------------------------
    
    /** Returns true if and only if a link is currently selected and visible. */ 
    public boolean isLinkSelected()
    {
    	// The visible client area mapped into content coordinates, shifted by the padding that
    	// onPaintContent draws at. Width and height are the full client size.
    	int contentX = clientToContentX(0) + paddingLeft;
    	int contentY = clientToContentY(0) + paddingTop;
    	int contentWidth = getClientWidth();
    	int contentHeight = getClientHeight();
    	
		// A link counts only when one is selected, it has an href, and it is visible in that area.
		if (renderer.getSelectedLinkId() != -1
			&& renderer.getSelectedLinkHref() != null
			&& renderer.isSelectedLinkVisibleInRect(contentX, contentY, contentWidth, contentHeight))
		{
    		return true;
    	}
	
		return false;
    }
    
	// --------------------------------------------------------------------------
    public void onSizeChanged()
    {

    }
    
	// --------------------------------------------------------------------------
	// Scrolling View Overrides
	// --------------------------------------------------------------------------
	public int getContentHeight()
	{
		return renderer.getHeight();
	}
	
	public int getScrollOffsetY()
	{
		// Scrolls by 80% of the client height, e.g. 200 gives 160. Multiplying first keeps 8 / 10
		// from becoming 0 in integer math.
		return getClientHeight() * 8 / 10;
	}
	
	public void onPaintContent(GraphicsEx g)
	{	
		// The same padding offsets are added to content coordinates in the link checks, keeping
		// drawing and hit tests in step.
		renderer.draw(g, paddingLeft, paddingTop);
	}
	
	public void onKeyPressed(int keyCode)
	{
	    // On the select key (action 32007), raise an event indicating that.
		int contentX = clientToContentX(0) + paddingLeft;
    	int contentY = clientToContentY(0) + paddingTop;	
    	int contentWidth = getClientWidth();
    	int contentHeight = getClientHeight();
		
		// With a handler set, select always fires onLinkClicked, passing -1 and null when no
		// visible link is selected.
		if (KeyMapper.getKeyAction(keyCode) == 32007)
		{
			if (eventHandler != null)
			{
				if (renderer.getSelectedLinkId() != -1
					&& renderer.getSelectedLinkHref() != null
					&& renderer.isSelectedLinkVisibleInRect(contentX, contentY, contentWidth, contentHeight))
				{
					eventHandler.onLinkClicked(this, renderer.getSelectedLinkId(), renderer.getSelectedLinkHref());
				}
				else
				{
					eventHandler.onLinkClicked(this, -1, null);
				}
			}
		}
		
		// Action 32003 selects the previous visible link, 32004 the next one.
		if (KeyMapper.getKeyAction(keyCode) == 32003)
		{
			// When the selection moved, the key is consumed. Otherwise it goes to the superclass.
			// Other keys, including select, never reach the superclass.
			if (renderer.selectPreviousVisibleLink(contentX, contentY, contentWidth, contentHeight) == true)
			{
				invalidateScroller();
				invalidate();
			}
			else
			{
				super.onKeyPressed(keyCode);
			}
		}
		else if (KeyMapper.getKeyAction(keyCode) == 32004)
		{
			if (renderer.selectNextVisibleLink(contentX, contentY, contentWidth, contentHeight) == true)
			{
				invalidateScroller();
				invalidate();
			}
			else
			{
				super.onKeyPressed(keyCode);
			}
		}
		
	}	
	
	// --------------------------------------------------------------------------
	
}
//--------------------------------------------------------------------------
