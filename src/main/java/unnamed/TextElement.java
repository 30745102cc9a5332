/*
 * Run of text that takes its font, colors and focusable value from the StyleStack at construction
 * and paints itself into a PaintContext. Its size comes from the font: width from measureWidth and
 * height from getCount. When the context's cachedIndex equals this element's focusIndex, it paints
 * in highlight colors, and highlight reports its area for the same index.
 */
package unnamed;

public final class TextElement extends Element
{
	public String text;
	public TextRenderer font;
	public int color;
	public int background;
	public int style;

	public TextElement(StyleStack styleStack, String text)
	{
		super(styleStack);
		this.text = text;
		font = styleStack.currentFont();
		color = styleStack.lookupTextColor();
		background = styleStack.lookupBackgroundStyle();
		style = styleStack.lookupFocusable();
	}

	public final void paint(PaintContext context, int x, int y)
	{
		int bgColor = background;
		int fgColor = color;
		int width = getWidth();
		int height = getHeight();
		// Painting is skipped when the element's vertical span lies outside the layout's range
		// from y to y plus height; x is not checked.
		if ((y < context.layout.y + context.layout.height) && (y + height > context.layout.y))
		{
			if ((focusIndex != -1) && (context.cachedIndex == focusIndex))
			{
				// Focus replaces the colors with an opaque blue background and white text.
				bgColor = 0xff0000ff;
				fgColor = 0xffffffff;
			}
			// A background of 0 means none, so no fill is drawn.
			if (bgColor != 0)
			{
				context.graphics.setColor(bgColor);
				context.graphics.fillRect(x, y, width, height);
			}
			context.graphics.setColor(fgColor);
			font.drawText(context.graphics, text, x, y + height, 36);
			// A focusable value of 2 underlines the text along the element's bottom pixel row.
			if (style == 2)
			{
				context.graphics.drawLine(x, y + height - 1, x + width, y + height - 1);
			}
		}
	}

	public final int getWidth()
	{
		return font.measureWidth(text);
	}

	public final int getHeight()
	{
		return font.getCount();
	}

	public final void highlight(int index, int x, int y, Highlighter highlighter)
	{
		// -1 means no index and never matches.
		if ((index != -1) && (index == focusIndex))
		{
			highlighter.markArea(x, y, getWidth(), getHeight());
		}
	}
}
