package unnamed;

import java.util.Vector;

public final class TextLabel extends BaseItem {
	// Text rendering properties
	public String text;
	public int color;
	public int backgroundColor;
	public int arcWidth;
	public int arcHeight;
	public int borderColor;

	public TextRenderer font;
	public boolean underlined;

	public Vector lines;

	public TextLabel() {
		text = "";
		color = 0xff000000;
		backgroundColor = 0;
		arcWidth = 0;
		arcHeight = 0;
		borderColor = 0;
		font = FontSet.textFont;
		underlined = false;
		lines = new Vector();
	}

	public TextLabel(String text) {
		this();
		this.text = text;
	}

	public static int getLineHeight() {
		// This static height and getTextHeight both use titleFont, while wrapping uses textFont.
		return FontSet.titleFont.getCount() + 2;
	}

	public final int getTextHeight() {
		// The extra 2 is added once for the whole block, not per line: 3 lines of 10 give 32.
		return lines.size() * FontSet.titleFont.getCount() + 2;
	}

	/**
	 * Wrapping uses the current width, so the label must be sized before text is set, or relayout
	 * must be called afterwards.
	 */
	public final void setText(String value) {
		text = value;
		wrapLines();
		invalidate();
	}

	// Set the text color from red, green and blue components
	public final void setRgb(int i, int j, int k) {
		// Each component is assumed to be 0 to 255; larger values spill into the next channel.
		setColor(i << 16 | j << 8 | k);
		invalidate();
	}

	// Set the label's text color
	public final void setColor(int color) {
		this.color = color;
		invalidate();
	}

	// Set the label's background color
	public final void setBorderColor(int color) {
		backgroundColor = color;
		arcWidth = 0;
		arcHeight = 0;
		invalidate();
	}

	// Set the arc angle of the background color
	public final void setArc(int arcWidth, int arcHeight) {
		backgroundColor = 0;
		this.arcWidth = arcWidth;
		this.arcHeight = arcHeight;
	}

	// Set the font to use
	public final void setFont(TextRenderer font) {
		this.font = font;
		wrapLines();
		invalidate();
	}

	// Set the label's underline style
	public final void setUnderlined(boolean underlined) {
		this.underlined = underlined;
		invalidate();
	}

	// Text label never accepts focus
	public final boolean isFocusable() {
		return false;
	}

	public final boolean isEditable() {
		return false;
	}

	public final boolean isScrollable() {
		return false;
	}

	// Render the label into the supplied graphics
	public final void paint(Graphics2 graphics) {
		// A fill colour of 0 means no fill, so pure transparent black cannot be used as a
		// background.
		if (backgroundColor != 0) {
			graphics.setColor(backgroundColor);
			graphics.fillRect(0, 0, getWidth(), getHeight());
		} else if (arcWidth != 0 && arcHeight != 0) {
			graphics.fillRoundRect(0, 0, getWidth(), getHeight(), arcWidth, arcHeight);
		}

		if (borderColor != 0) {
			graphics.setColor(borderColor);
			graphics.drawLine(0, 0, getWidth(), 0);
			graphics.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
		}

		graphics.setColor(color);
		ListRenderer.drawLines(graphics, font, lines, 1, 1);
	}

	// Recompute internal layout
	public final void relayout() {
		wrapLines();
	}

	private void wrapLines() {
		// Wraps with the label's own font, the same one used to draw the lines.
		lines = ListRenderer.wrapText(font, getWidth(), 0, text);
	}
}
