import javax.microedition.lcdui.Graphics;

/**
 * A run of text on one line of the XHTML layout, in the font and colour of the styles open where
 * it stands; text of a link is underlined, and the focused link is drawn inverted.
 */
public final class TextBox2 extends BaseCallbackAdapter {
	private String text;
	private Font font;
	private int color = 0;
	private boolean underline = false;

	public TextBox2(LayoutContext context, String text) {
		super(context);
		this.text = text;
		this.font = context.getFont();
		// Innermost style with a colour set decides; a link style (active 2) underlines.
		for (int i = context.styles.size() - 1; i >= 0; i--) {
			ViewStyle style = (ViewStyle) context.styles.elementAt(i);
			if (color == 0 && style.borderColor != 0)
				color = style.borderColor;
			if (style.active == 2)
				underline = true;
		}
	}

	public final void onEvent(Display2 display, int x, int y) {
		Graphics g = display.graphics;
		boolean focused = lastIndex != -1 && display.focusIndex == lastIndex;
		if (focused) {
			g.setColor(color & 0xFFFFFF);
			g.fillRect(x, y, getType(), getFlags());
			g.setColor(0xFFFFFF);
		} else {
			g.setColor(color & 0xFFFFFF);
		}
		font.drawString(g, text, x, y, Graphics.TOP | Graphics.LEFT);
		if (underline)
			g.drawLine(x, y + getFlags() - 1, x + getType() - 1, y + getFlags() - 1);
	}

	public final int getType() {
		return font.stringWidth(text);
	}

	public final int getFlags() {
		return font.getHeight();
	}
}
