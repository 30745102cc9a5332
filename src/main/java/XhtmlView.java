/*
 * Lays out XHTML into line boxes, paints them and tracks hyperlinks for keyboard focus. render
 * starts a fresh renderer and layout context and parses content with this view passed to the
 * parser as its listener. The listener callbacks at the end build the layout: onMessage opens an
 * element, pushing its style and handling links, blocks and images; onStatus wraps text into the
 * current line; and onPresence closes the element. After parsing, each link's bounds go to the
 * renderer by index, and paint and the focus methods then work on that state.
 */
import com.zalvira.gui.util.Rect;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class XhtmlView implements EventListener {

	private LayoutContext context;
	private XhtmlRenderer renderer;
	/**
	 * Links are kept in document order; their indices are the ones given to renderer.onUpdate and
	 * stored in focusIndex, where -1 means no focus.
	 */
	private Vector links = new Vector();
	private int focusIndex = -1;
	/**
	 * Loaders are tried in the order they were added; the first to return a non-null image wins.
	 */
	private Vector imageLoaders = new Vector();
	private XhtmlParser parser = new XhtmlParser(this);

	public final void addImageLoader(ImageLoader2 loader) {
		imageLoaders.addElement(loader);
	}

	public final synchronized void render(String content, StyleSheet styleSheet, int width) {
		if (width < 100) {
			width = 100;
		}
		System.out.println("Rendering XHTML");
		try {
			renderer = new XhtmlRenderer(this, width);
			context = new LayoutContext(renderer, styleSheet);
			// A new render drops all links and the focus, since their indices refer to the
			// previous layout.
			links.setSize(0);
			focusIndex = -1;
			parser.parse(content);
			newLine();
			// update hyperlinks
			for (int i = 0; i < links.size(); i++) {
				Link link = (Link) links.elementAt(i);
				renderer.onUpdate(i, 0, 0, link.bounds);
			}
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Appends content to the current layout without resetting it, so render must have been called
	 * first. Received messages come on the connection's thread while the screen adds its own, so
	 * one layout runs at a time.
	 */
	public final synchronized void renderMore(String content) {
		if (renderer == null || context == null) {
			System.out.println("Cannot render more if nothing has been rendered yet");
			return;
		}
		System.out.println("Rendering more XHTML");
		try {
			// Only links added by this call are reported below, starting at the old count.
			int linkCount = links.size();
			parser.parse(content);
			newLine();
			// update hyperlinks
			for (int i = linkCount; i < links.size(); i++) {
				Link link = (Link) links.elementAt(i);
				renderer.onUpdate(i, 0, 0, link.bounds);
			}
		}
		catch (Exception e) {
			System.out.println("Exception " + e.getMessage());
			e.printStackTrace();
		}
	}

	public final int getContentHeight() {
		if (renderer == null) {
			return 0;
		}
		// Floats can hang below the text, so the taller pending float is added: content 200,
		// floats 30 and 10, and padding 4 and 4 give 238.
		return renderer.contentHeight + Math.max(renderer.floatLeftRemaining, renderer.floatRightRemaining) + renderer.paddingTop
				+ renderer.paddingBottom;
	}

	public final synchronized void paint(Graphics g, int top, int height) {
		if (renderer == null) {
			return;
		}
		// paint display
		Display2 display = new Display2();
		display.graphics = g;
		display.clip.x = g.getClipX();
		display.clip.y = g.getClipY();
		display.clip.width = g.getClipWidth();
		display.clip.height = g.getClipHeight();
		display.focusIndex = focusIndex;
		renderer.onEvent(display, top, height);
	}

	// /////////////////////////////////////////////////////////////////////////
	// Hyperlinks

	public final int getFocusIndex() {
		return focusIndex;
	}

	/**
	 * Checks whether the focused link overlaps the view at x, y; elementAt throws when focusIndex
	 * is -1.
	 */
	public final boolean isLinkAt(int x, int y, int width, int height) {
		Link link = (Link) links.elementAt(focusIndex);
		return (link != null) ? link.overlapsRange(y, height) : false;
	}

	public final String getFocusedHref() {
		if (focusIndex != -1) {
			Link link = (Link) links.elementAt(focusIndex);
			return link.href;
		}
		return null;
	}

	public final Rect getLinkBounds(int linkIndex) {
		if (linkIndex >= 0 && linkIndex < links.size()) {
			Link link = (Link) links.elementAt(linkIndex);
			return link.bounds;
		}
		return null;
	}

	public final String getLinkHref(int linkIndex) {
		if (linkIndex >= 0 && linkIndex < links.size()) {
			Link link = (Link) links.elementAt(linkIndex);
			return link.href;
		}
		return null;
	}

	/**
	 * Moves focus forward to the first link overlapping the view at x, y. If the current link is
	 * still inside the view the search starts after it; otherwise it restarts at the first link.
	 * Returns false and clears focus when none is found.
	 */
	public final boolean focusNextLink(int x, int y, int width, int height) {
		// Example: with five links and link 2 focused and still visible, the search starts at 3;
		// if link 2 has scrolled out, it restarts at 0.
		int i = 0;
		if (focusIndex != -1) {
			Link link = (Link) links.elementAt(focusIndex);
			if (link.overlapsRange(y, height)) {
				i = focusIndex + 1;
			}
		}
		focusIndex = -1;
		for (; i < links.size(); i++) {
			Link link = (Link) links.elementAt(i);
			if (link.overlapsRange(y, height)) {
				focusIndex = i;
				break;
			}
		}
		return (focusIndex != -1) ? true : false;
	}

	public final boolean focusPrevLink(int x, int y, int width, int height) {
		// Mirrors focusNextLink: the search starts at the last link, or just before the focused
		// one while that link stays visible.
		int i = links.size() - 1;
		if (focusIndex != -1) {
			Link link = (Link) links.elementAt(focusIndex);
			if (link.overlapsRange(y, height)) {
				i = focusIndex - 1;
			}
		}
		focusIndex = -1;
		for (; i >= 0; i--) {
			Link link = (Link) links.elementAt(i);
			if (link.overlapsRange(y, height)) {
				focusIndex = i;
				break;
			}
		}
		return (focusIndex != -1) ? true : false;
	}

	// /////////////////////////////////////////////////////////////////////////
	// Text Layout

	private void newLine() {
		context.currentLine.endLine();
		context.width = context.currentLine.getContentWidth();
	}

	private void wrapText(String content) {
		Font font = context.getFont();
		int textLen = font.stringWidth(content);
		// Text strictly narrower than the remaining width goes on the current line whole;
		// otherwise it is split and the rest wraps recursively.
		if (textLen < context.width) {
			context.width -= textLen;
			context.currentLine.addItem(new TextBox2(context, content));
		}
		else {
			Font f = context.getFont();

			// find the longest prefix that fits, breaking at spaces

			int width = context.width;
			String text = content;

			int pos = 0;
			int leng = text.length();
			if (leng != 0) {
				int textWidth;
				do {
					// Each round tries the prefix up to the next space: with width 50 and 10 per
					// character, "ab cd ef" accepts "ab", then "ab cd", and stops at the full 80.
					int cut = pos;
					if (pos < leng) {
						cut = text.indexOf(' ', pos + 1);
						if (cut == -1) {
							cut = leng;
						}
					}
					if ((textWidth = f.stringWidth(text.substring(0, cut))) <= width) {
						pos = cut;
					}
				} while (pos != leng && textWidth <= width);
				// No word fits, so the text is cut by characters instead.
				if (pos == 0) {
					while ((pos < leng) && (f.stringWidth(text.substring(0, pos)) < width)) {
						pos++;
					}
				}
				// Spaces after the cut stay on this line so the next line does not start with
				// them; "ab cd ef" continues with "ef".
				while ((pos < leng) && (text.charAt(pos) == ' ')) {
					pos++;
				}
				// Taking the whole text when nothing fits keeps the recursion finite.
				if (pos == 0) {
					pos = leng;
				}
			}
			TextBox2 tbo = new TextBox2(context, content.substring(0, pos));
			context.currentLine.addItem(tbo);
			newLine();
			wrapText(content.substring(pos));
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// Event Listener

	public final void onMessage(String namespaceUri, String localName, Hashtable attrs) {

		// select style
		ViewStyle style = (attrs != null) ? context.styleSheet.findRule(localName, (String) attrs.get("id"),
				(String) attrs.get("class")) : context.styleSheet.findRule(localName, null, null);

		// push the element's style
		context.styles.addElement(style);

		// clear pending floats
		if (context.getLeftFloatState() == 2
				|| context.getLeftFloatState() == 4) {
			// States 2 and 4 clear a pending left float by adding its remaining height to the
			// content, so what follows starts below it; states 3 and 4 do the same for a right
			// float.
			LineBox lbo = context.currentLine;
			if (lbo.floatLeftRemaining > 0) {
				lbo.contentHeight += lbo.floatLeftRemaining;
				lbo.floatLeftRemaining = 0;
				lbo.floatLeftOffset = 0;
			}
		}
		if (context.getLeftFloatState() == 3
				|| context.getLeftFloatState() == 4) {
			LineBox lbo = context.currentLine;
			if (lbo.floatRightRemaining > 0) {
				lbo.contentHeight += lbo.floatRightRemaining;
				lbo.floatRightRemaining = 0;
				lbo.floatRightOffset = 0;
			}
		}

		// handle special elements
		if (localName.equals("a")) {
			Link link = new Link(this);
			if (attrs != null) {
				link.href = (String) attrs.get("href");
			}
			links.addElement(link);
			// linkIndex marks the open link until its closing tag resets it in onPresence.
			context.linkIndex = links.size() - 1;
		}
		else if (localName.equals("p") || localName.equals("div") || localName.equals("h1")
				|| localName.equals("h2") || localName.equals("h3") || localName.equals("h4")
				|| localName.equals("h5") || localName.equals("h6")) {
			newLine();
			// A block gets a nested line box with the current width; onPresence returns to its
			// parent when the element closes.
			LineBox lbo = new LineBox(context, context.width);
			context.currentLine.addItem(lbo);
			context.setCurrentLine(lbo);
		}
		else if (localName.equals("img")) {

			// handle image
			String href = null;
			Image image = null;
			if (attrs != null) {
				href = (String) attrs.get("src");
			}
			// A missing src is passed to the loaders as an empty href; if every loader returns
			// null, the item is built with a null image.
			if (href == null) {
				href = "";
			}
			for (int i = 0; i < imageLoaders.size(); i++) {
				ImageLoader2 loader = (ImageLoader2) imageLoaders.elementAt(i);
				if ((image = loader.loadImage(href)) != null) {
					break;
				}
			}
			ImageItem img = new ImageItem(context, image);

			// break line
			if (context.width < img.getType()) {
				// getType is what the line width is checked against and reduced by, so an image
				// too wide for the remaining space starts a new line.
				newLine();
			}

			// add or float
			context.width -= img.getType();
			if (context.getFloatState() == 2) {
				LineBox lbo = context.currentLine;
				// A new left float first pushes the content below any left float still pending,
				// then records its own height and offset.
				lbo.currentLine.groups.addElement(img);
				if (lbo.floatLeftRemaining > 0) {
					lbo.contentHeight += lbo.floatLeftRemaining;
				}
				lbo.floatLeftRemaining = img.getFlags();
				lbo.floatLeftOffset = img.getType();
			}
			else if (context.getFloatState() == 3) {
				LineBox lbo = context.currentLine;
				lbo.endLine();
				// A right float ends the current line and is queued as pending, and its offset
				// adds to those of earlier right floats.
				lbo.currentLine.pending.addElement(img);
				lbo.floatRightRemaining = img.getFlags();
				lbo.floatRightOffset += img.getType();
			}
			else {
				context.currentLine.addItem(img);
			}
		}
	}

	public final void onStatus(String namespaceUri, String text) {
		if (text.length() > 0) {
			wrapText(text);
		}
	}

	public final void onPresence(String namespaceUri, String localName) {
		if (localName.equals("p") || localName.equals("div") || localName.equals("h1")
				|| localName.equals("h2") || localName.equals("h3") || localName.equals("h4")
				|| localName.equals("h5") || localName.equals("h6")) {
			newLine();
			// Closing a block ends its last line, returns to the parent line box and starts a
			// fresh line after it.
			context.setCurrentLine(context.currentLine.parent);
			newLine();
		}
		else if (localName.equals("br")) {
			newLine();
		}
		// special elements
		if (localName.equals("a")) {
			context.linkIndex = -1;
		}
		// Guarded so an unmatched closing tag cannot pop past the start of the style stack.
		if (context.styles.size() > 0) {
			context.styles.removeElementAt(context.styles.size() - 1);
		}
	}

	public final void onStateChanged(int oldState) {
	}

}
