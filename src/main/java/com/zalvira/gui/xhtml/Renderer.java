package com.zalvira.gui.xhtml;

import com.ralnonor.xmlparser.XMLEventListener;
import com.ralnonor.xmlparser.XMLParser;
import com.zalvira.gui.GraphicsEx;
import com.zalvira.gui.util.Font;
import com.zalvira.gui.util.Rect;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Object capable of parsing and rendering a snippet of HTML 
 *
 *
 */
public class Renderer implements XMLEventListener
{
	private RenderContext renderContext;
	private ElementContainer rootContainer;
	private Vector links = new Vector();
	private int selectedLinkId = -1;

	private Vector imageResourceHandlers = new Vector();
	private XMLParser parser = new XMLParser(this);
	
	/**
	 * Adds an object to be notified when an image needs to be loaded.
	 * @param imageResourceHandler
	 */
	public void addImageResourceHandler(Renderer$ImageResourceHandler imageResourceHandler)
	{
		imageResourceHandlers.addElement(imageResourceHandler);
	}
	/**
	 * Removes an image resource handler.
	 * @param imageResourceHandler
	 */
	public void removeImageResourceHandler(Renderer$ImageResourceHandler imageResourceHandler)
	{
		imageResourceHandlers.removeElement(imageResourceHandler);
	}
	
	/**
	 * Renders the provided HTML with the provided Stylesheet into a virtual container layed out for a 
	 * surface with the provided width. 
	 * @param html
	 * @param stylesheet
	 * @param width
	 */
	public void render(String html, Stylesheet stylesheet, int width)
	{
		// Layout width never drops below 100; smaller requests are laid out as 100 wide.
		if(width < 100) width = 100;
		
		try
		{
			// Each render starts a fresh root, style stack and link list; the selected link id
			// survives only where it names a link of the new document.
			rootContainer = new ElementContainer(null, width);
			renderContext = new RenderContext(rootContainer, stylesheet);
			links.setSize(0);

			parser.parse(html);
			// Flushes the last partial line so its elements are placed before the link rects are
			// measured.
			finishLine();
			
			// Link rects can only be measured after layout. The index i doubles as the link id
			// that was given to the link's elements.
			for(int i=0; i<links.size(); ++i)
			{
				Renderer$Link link = (Renderer$Link)links.elementAt(i);
				rootContainer.calcRectEnclosingLink(i, 0, 0, link.rect);
			}
		} 
		catch (Exception e)
		{
			System.out.println(e.getClass());
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		if(selectedLinkId >= links.size()) selectedLinkId = -1;
	}
	/**
	 * Appends more HTML to the document from the last render, reusing its container and style
	 * stack. Without a prior render it only prints a message.
	 */
	public void renderMore(String html)
	{
		if(rootContainer != null && renderContext != null)
		{
			try
			{
				// Only links added by this chunk get their rects measured; earlier rects are left
				// as they are.
				int currentLinks = links.size();
				parser.parse(html);
				finishLine();
				
				for(int i=currentLinks; i<links.size(); ++i)
				{
					Renderer$Link link = (Renderer$Link)links.elementAt(i);
					rootContainer.calcRectEnclosingLink(i, 0, 0, link.rect);
				}
			} 
			catch (Exception e)
			{
				System.out.println(e.getClass());
				System.out.println(e.getMessage());
				e.printStackTrace();
			}		
		}
		else
		{
			System.out.println("Cannot render more if nothing has been rendered yet");
		}
	}
	/**
	 * Renders HTML with the default stylesheet.
	 * @param html
	 * @param width
	 */
	public void render(String html, int width)
	{
		render(html, Stylesheet.getDefaultStylesheet(), width);
	}

	/**
	 * Returns the size required to render the parsed HTML text. 
	 * @return
	 */
	public int getHeight()
	{
		return rootContainer == null ? 0 : rootContainer.getFullEnclosingHeight();
	}
	/**
	 * Draws the parsed HTML markup.
	 * @param g
	 * @param offsetX the x amount to offset drawing the markup by
	 * @param offsetY the y amount to offset drawing the markup by
	 */
	public void draw(GraphicsEx g, int offsetX, int offsetY)
	{
		if(rootContainer != null)
		{
			DrawContext context = new DrawContext();
			context.g = g;
			context.clipRect.x = g.getClipX();
			context.clipRect.y = g.getClipY();
			context.clipRect.width = g.getClipWidth();
			context.clipRect.height = g.getClipHeight();
			context.selectedLinkId = selectedLinkId;
			
			rootContainer.draw(context, offsetX, offsetY);
		}
	}
	
	/**
	 * Returns the currently selected link id.
	 * @see #getSelectedLinkHref
	 * @return
	 */
	public int getSelectedLinkId()
	{
		return selectedLinkId;
	}
	/**
	 * Returns true if the selected link is visible in the given rectangle.
	 * @param x left side of the rect being rendered into
	 * @param y top side of the rect being renderd into
	 * @param width width of the rect being rendered into
	 * @param height height of the rect being rendered into
	 * @return
	 */
	public boolean isSelectedLinkVisibleInRect(int x, int y, int width, int height)
	{
		Renderer$Link link = null;
		if(selectedLinkId != -1 && (link = (Renderer$Link)links.elementAt(selectedLinkId)) != null)
		{
			return link.isVisibleInRect(x, y, width, height);
		}
		return false;
	}
	/**
	 * Returns the Rect of the currently selected link.
	 * @see #getSelectedLinkHref
	 * @return
	 */
	public Rect getSelectedLinkRect()
	{
		if(selectedLinkId != -1)
		{
			Renderer$Link link = (Renderer$Link)links.elementAt(selectedLinkId);
			return link.rect;
		}
		return null;
	}
	/**
	 * Returns the href of the currently selected link.
	 * @see #getSelectedLinkRect
	 * @return
	 */
	public String getSelectedLinkHref()
	{
		if(selectedLinkId != -1)
		{
			Renderer$Link link = (Renderer$Link)links.elementAt(selectedLinkId);
			return link.href;
		}
		return null;
	}

	/**
	 * Returns the Rect for the providied LinkId.
	 * @See #getSelectedLinkId
	 * @param linkId
	 * @return
	 */
	public Rect getLinkRect(int linkId)
	{
		if(linkId >= 0 && linkId < links.size())
		{
			Renderer$Link link = (Renderer$Link)links.elementAt(linkId);
			return link.rect;
		}
		return null;
	}

	/**
	 * Returns the Link Href for the providied LinkId.
	 * @param linkId
	 * @return
	 */
	public String getLinkHref(int linkId)
	{
		if(linkId >= 0 && linkId < links.size())
		{
			Renderer$Link link = (Renderer$Link)links.elementAt(linkId);
			return link.href;
		}
		return null;
	}

	/**
	 * Wraps to the first link after the last one; from -1 it selects link 0. Without links the
	 * selection stays as it is.
	 */
	public void selectNextLink()
	{
		if(links.size() > 0) selectedLinkId = (selectedLinkId + 1) % links.size();
	}

	/**
	 * Adding size before subtracting keeps the operand non-negative. With 3 links, (0 + 3 - 1) % 3
	 * = 2 wraps from the first link to the last.
	 */
	public void selectPreviousLink()
	{
		if(links.size() > 0) selectedLinkId = (selectedLinkId + links.size() - 1) % links.size();
	}

	/**
	 * Searches forward without wrapping. If the current selection is off-screen the search
	 * restarts at link 0. When nothing visible is found the selection is cleared to -1 and false
	 * is returned.
	 */
	public boolean selectNextVisibleLink(int x, int y, int width, int height)
	{
		int startLinkId = 0;
		if(selectedLinkId != -1)
		{
			Renderer$Link link = (Renderer$Link)links.elementAt(selectedLinkId);
			if(link.isVisibleInRect(x, y, width, height))
			{
				startLinkId = selectedLinkId + 1;
			}
		}
	
		int newLinkId = -1;
		
		for(int i=startLinkId; i<links.size(); ++i)
		{
			Renderer$Link link = (Renderer$Link)links.elementAt(i);
			if(link.isVisibleInRect(x, y, width, height))
			{
				newLinkId = i;
				break;
			}
		}
		
		selectedLinkId = newLinkId;
		if(selectedLinkId != -1)
		{
			return true;
		}
		return false;
	}

	/**
	 * Mirror of selectNextVisibleLink: searches backward from the end, or from just before a
	 * visible selection, and clears the selection when nothing qualifies.
	 */
	public boolean selectPreviousVisibleLink(int x, int y, int width, int height)
	{
		int startLinkId = links.size() - 1;
		if(selectedLinkId != -1)
		{
			Renderer$Link link = (Renderer$Link)links.elementAt(selectedLinkId);
			if(link.isVisibleInRect(x, y, width, height))
			{
				startLinkId = selectedLinkId - 1;
			}
		}
	
		int newLinkId = -1;
		
		for(int i=startLinkId; i>=0; --i)
		{
			Renderer$Link link = (Renderer$Link)links.elementAt(i);
			if(link.isVisibleInRect(x, y, width, height))
			{
				newLinkId = i;
				break;
			}
		}
		
		selectedLinkId = newLinkId;
		if(selectedLinkId != -1)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Finishes the current text line and updates the current available width. 
	 */
	public final void finishLine()
	{
		// Afterwards remainingWidth is the full available width of the current container again.
		renderContext.getCurrentContainer().finishCurrentLine();
		renderContext.remainingWidth = renderContext.getCurrentContainer().getAvailableWidth();
	}
	
	/**
	 * Add the supplied text to the current container. 
	 * @param text
	 */
	public final void addText(String text)
	{
		// Text that does not fit is split: the head stays on this line, then the tail is wrapped
		// recursively until a piece fits.
		int textWidth = renderContext.getFont().stringWidth(text);
		
		// if text will fit into available space just add it and we are done
		if(textWidth < renderContext.remainingWidth)
		{
			renderContext.remainingWidth -= textWidth;
			renderContext.getCurrentContainer().add(new ElementText(renderContext, text));
			return;
		}
		
		int breakindex = Renderer.findBreakIndex(text, renderContext.remainingWidth, renderContext.getFont());
		
		renderContext.getCurrentContainer().add(new ElementText(renderContext, text.substring(0, breakindex)));
		finishLine();
		addText(text.substring(breakindex));
	}

	/**
	 * Returns the character index into the supplied string that would break the text
	 * at the supplied width in the supplied font.
	 * @param text
	 * @param width
	 * @param font
	 * @return
	 */
	public static int findBreakIndex(String text, int width, Font font)
	{
		// Breaks on spaces when possible. With "ab cd ef", if "ab cd" fits but "ab cd ef" does
		// not, the break lands at 5 and skipping the space returns 6.
		int lastIndex = 0;
		int breakindex;
		int textWidth;
		int length;

		if((length = text.length()) == 0) return 0;
		
		// extend the break word by word while the text still fits
		do
		{
			breakindex = lastIndex;
			// Each pass extends the candidate to the next space, or to the end of the text when no
			// space is left.
			if(lastIndex < length && (breakindex = text.indexOf(' ', lastIndex + 1)) == -1)
			{
				breakindex = length;
			}
			
			textWidth = font.stringWidth(text.substring(0, breakindex));
			if(textWidth <= width)
			{
				lastIndex = breakindex;
			}
		}
		while(lastIndex != length && textWidth <= width);

		// not even the first word fits, break inside it
		if(lastIndex == 0)
		{
			// Character-by-character fallback for a first word wider than the line.
			while(lastIndex < length && font.stringWidth(text.substring(0, lastIndex)) < width)
			{
				++lastIndex;
			}
		}

		// skip spaces following the break
		while(lastIndex < length && text.charAt(lastIndex) == ' ')
		{
			++lastIndex;
		}

		// A zero index here would stop the caller from making progress, so the whole text is
		// returned instead.
		if(lastIndex == 0)
		{
			lastIndex = length;
		}
		
		return lastIndex;
	}
	/**
	 * Every tag pushes a style here that tagEnded pops, even tags with no layout effect. Clears
	 * are applied before the element itself is added.
	 */
	public void tagStarted(XMLParser parser, String namespace, String tagName, Hashtable attributes)
	{
		Style style;
		Object idObj = null;
		
		if(attributes != null)
		{
			style = renderContext.stylesheet.getStyleFor(tagName, (String)attributes.get("id"), (String)attributes.get("class"));
		}
		else
		{
			style = renderContext.stylesheet.getStyleFor(tagName, null, null);
		}
		
		renderContext.pushStyle(style);
		
		// process clearing
		if(renderContext.getClear() == Style.ClearLeft || renderContext.getClear() == Style.ClearBoth)
		{
			renderContext.getCurrentContainer().clearFloatLeft();
		}
		if(renderContext.getClear() == Style.ClearRight || renderContext.getClear() == Style.ClearBoth)
		{
			renderContext.getCurrentContainer().clearFloatRight();
		}
		
		if(tagName.equals("a"))
		{
			Renderer$Link link = new Renderer$Link()
			{
				public boolean isVisibleInRect(int x, int y, int width, int height)
				{
					// Only vertical overlap counts; the x and width of the rectangle are ignored.
					if((rect.y < y + height && rect.y + rect.height > y))
					{
						return true;
					}
					return false;
				}
			};
			if(attributes != null)
			{
				link.href = (String)attributes.get("href");
			}
			links.addElement(link);
			// Elements added until the closing tag belong to this link id, which is its index in
			// links.
			renderContext.setCurrentLinkId(links.size() - 1);
		}
		else if(tagName.equals("p") || tagName.equals("div") || tagName.equals("h1") || tagName.equals("h2") || 
			tagName.equals("h3") || tagName.equals("h4") || tagName.equals("h5")|| tagName.equals("h6"))
		{
			// Block tags end the current line and open a nested container as wide as the line. It
			// stays current until the matching end tag.
			this.finishLine();

			ElementContainer container = new ElementContainer(renderContext, renderContext.remainingWidth);
			renderContext.getCurrentContainer().add(container);
			renderContext.setCurrentContainer(container);
		}
		else if(tagName.equals("img"))
		{
			Image img = null;
			String src = null;

			if(attributes != null)
			{
				src = (String)attributes.get("src");
			}
			
			// ask the handlers in turn until one of them loads the image
			if(src == null) src = "";
			for(int i=0; i<imageResourceHandlers.size(); ++i)
			{
				Renderer$ImageResourceHandler imageResourceHandler = (Renderer$ImageResourceHandler)imageResourceHandlers.elementAt(i);
				if((img = imageResourceHandler.onLoadImage(this, src)) != null)
				{
					break;
				}
			}

			// img is still null when no handler loaded the image.
			ElementImage elementImage = new ElementImage(renderContext, img);
			
			// Wraps to a new line first when the image is wider than the space left on the current
			// one.
			if(renderContext.remainingWidth < elementImage.getWidth())
			{
				finishLine();
			}
			
			renderContext.remainingWidth -= elementImage.getWidth();
			
			if(renderContext.getFloat() == Style.FloatLeft)
			{
				renderContext.getCurrentContainer().addFloatLeft(elementImage);
			}
			else if(renderContext.getFloat() == Style.FloatRight)
			{
				renderContext.getCurrentContainer().addFloatRight(elementImage);
			}
			else
			{
				renderContext.getCurrentContainer().add(elementImage); 
			}
		}
	}

	// called when a plain text is encountered
	public void plaintextEncountered(XMLParser parser, String namespace, String plainText)
	{
		if(plainText.length() > 0)
		{
			addText(plainText);
		}
	}

	// called when the end of the tag is encountered
	public void tagEnded(XMLParser parser, String namespace, String tagName)
	{
		if(tagName.equals("p") || tagName.equals("div") || tagName.equals("h1") || tagName.equals("h2") || 
			tagName.equals("h3") || tagName.equals("h4") || tagName.equals("h5")|| tagName.equals("h6"))
		{
			// Ends the block's last line, returns to the parent container, then ends the parent's
			// line so that following content starts below the block.
			this.finishLine();
			renderContext.setCurrentContainer(renderContext.getCurrentContainer().parentContainer);
			this.finishLine();
		}
		else if(tagName.equals("br"))
		{
			finishLine();
		}
		if(tagName.equals("a"))
		{
			renderContext.setCurrentLinkId(-1);
		}

		// Matches the push done in tagStarted for every tag.
		renderContext.popStyle();
	}

	public void bytesParsed(XMLParser parser, int byteCount)
	{
	}
}
