/*
 * Stack of Style objects used when laying out a node, starting with the default style and holding
 * the layout's width. Callers push a style when entering styled content and pop it when leaving.
 * The lookup methods walk from the top down and return the first nonzero value, so an unset value
 * is inherited from outer styles. The current methods read only the top style and replace its
 * unset marker with a default: -1 for spacing and weights, 0 for alignment, font size and font
 * style.
 */
package unnamed;

import java.util.Vector;

public final class StyleStack
{
	public Vector states = new Vector();
	public int maxWidth;
	public Node node;
	public int markerIndex = -1;
	public Layout layout;

	public StyleStack(Layout layout, Node node)
	{
		this.layout = layout;
		// maxWidth is an int copy taken here and in setLayout, so it does not follow later changes
		// to the layout's width.
		maxWidth = this.layout.getWidth();
		this.node = node;
		Style style = Style.getDefaultStyle();
		// The default style at the bottom is the last fallback for every lookup.
		states.addElement(style);
	}

	public final void setLayout(Layout layout)
	{
		this.layout = layout;
		maxWidth = this.layout.getWidth();
	}

	public final void pushState(Style newStyle)
	{
		states.addElement(newStyle);
	}

	public final void popState()
	{
		// Pushes and pops must stay balanced: popping the default style leaves an empty stack,
		// where lastElement throws NoSuchElementException and the lookups return 0.
		if (states.size() > 0)
		{
			states.removeElementAt(states.size() - 1);
		}
	}

	private int lookupVisible()
	{
		int i = states.size() - 1;
		// Example, bottom to top [visible 1, visible 2, visible 0]: the top 0 is skipped, so the
		// result is 2.
		while (i >= 0)
		{
			Style style = (Style)states.elementAt(i);
			int value = style.visible;
			if (value != 0)
				return value;
			--i;
		}
		return 0;
	}

	public final int lookupFocusable()
	{
		int i = states.size() - 1;
		while (i >= 0)
		{
			Style style = (Style)states.elementAt(i);
			int value = style.focusable;
			if (value != 0)
				return value;
			--i;
		}
		return 0;
	}

	public final int currentMarginLeft()
	{
		Style style = (Style)states.lastElement();
		int value = style.marginLeft;
		// -1 means unset and gives 0; any other value, 0 included, is returned as is, and lower
		// styles are not consulted.
		if (value != -1)
			return value;
		return 0;
	}

	public final int currentMarginTop()
	{
		Style style = (Style)states.lastElement();
		int value = style.marginTop;
		if (value != -1)
			return value;
		return 0;
	}

	public final int currentMarginRight()
	{
		Style style = (Style)states.lastElement();
		int value = style.marginRight;
		if (value != -1)
			return value;
		return 0;
	}

	public final int currentMarginBottom()
	{
		Style style = (Style)states.lastElement();
		int value = style.marginBottom;
		if (value != -1)
			return value;
		return 0;
	}

	public final int currentPaddingLeft()
	{
		Style style = (Style)states.lastElement();
		int value = style.paddingLeft;
		if (value != -1)
			return value;
		return 0;
	}

	public final int currentPaddingTop()
	{
		Style style = (Style)states.lastElement();
		int value = style.paddingTop;
		if (value != -1)
			return value;
		return 0;
	}

	public final int currentPaddingRight()
	{
		Style style = (Style)states.lastElement();
		int value = style.paddingRight;
		if (value != -1)
			return value;
		return 0;
	}

	public final int currentPaddingBottom()
	{
		Style style = (Style)states.lastElement();
		int value = style.paddingBottom;
		if (value != -1)
			return value;
		return 0;
	}

	public final int currentAlignment()
	{
		Style style = (Style)states.lastElement();
		int value = style.alignment;
		// Zero means unset and falls back to 1, again without consulting lower styles.
		if (value != 0)
			return value;
		return 1;
	}

	public final int currentFontSize()
	{
		Style style = (Style)states.lastElement();
		int value = style.fontSize;
		if (value != 0)
			return value;
		return 1;
	}

	public final int lookupTextColor()
	{
		int i = states.size() - 1;
		while (i >= 0)
		{
			Style style = (Style)states.elementAt(i);
			int value = style.textColor;
			// 0 counts as unset, so a style cannot set the text color back to 0 over an inherited
			// color.
			if (value != 0)
				return value;
			--i;
		}
		return 0;
	}

	public final int lookupBackgroundStyle()
	{
		int i = states.size() - 1;
		while (i >= 0)
		{
			Style style = (Style)states.elementAt(i);
			int value = style.backgroundStyle;
			if (value != 0)
				return value;
			--i;
		}
		return 0;
	}

	public final int currentFontStyle()
	{
		Style style = (Style)states.lastElement();
		int value = style.fontStyle;
		if (value != 0)
			return value;
		return 1;
	}

	public final Image currentImage()
	{
		// Reads the font field of the top style only, with no fallback.
		return ((Style)states.lastElement()).font;
	}

	public final int currentWeightX()
	{
		Style style = (Style)states.lastElement();
		int value = style.weightX;
		if (value != -1)
			return value;
		return 0;
	}

	public final int currentGapY()
	{
		Style style = (Style)states.lastElement();
		int value = style.gapY;
		if (value != -1)
			return value;
		return 0;
	}

	public final int currentWeightY()
	{
		Style style = (Style)states.lastElement();
		int value = style.weightY;
		if (value != -1)
			return value;
		return 0;
	}

	public final int currentGapX()
	{
		Style style = (Style)states.lastElement();
		int value = style.gapX;
		if (value != -1)
			return value;
		return 0;
	}

	public final TextRenderer currentFont()
	{
		// The font depends on the inherited visible value, not on fontStyle: 2 selects the small
		// bold font and any other value the small font.
		if (lookupVisible() == 2)
			return FontSet.smallBoldFont;
		else
			return FontSet.smallFont;
	}
}
