/*
 * Shows a non-focusable text heading with an optional glossy background. The text is wrapped into
 * lines whenever it or the view size changes, and those lines are drawn on paint. Setters store
 * the value and invalidate so the next paint picks it up.
 */
package com.zalvira.gui;

import com.zalvira.gui.util.Font;
import com.zalvira.gui.util.Utils;

import java.util.Vector;

public class Caption extends View {
	public String text = "";
	public int textColor = 0;
	/**
	 * Starts at the 0xff000000 marker, so no background is filled until a colour is set.
	 */
	public long backgroundColor = 0xff000000;
	public Font textFont = Skin.fontControl;
	public boolean showUnderline = false;
	public Vector lines = new Vector();
	
	public Caption() {}
	
	public Caption(String text) {
		this.text = text;
	}
	
	public Caption(int x, int y, int width, int height, String text) {
		super(x, y, width, height);
		this.text = text;
	}
	
	public static int getPreferredHeight() {
		// One bold control-font line plus 2 pixels. For example, a 14-pixel font gives 16.
		return Skin.fontControlBold.getHeight() + 2;
	}
	
	public int getHeightToFit() {
		// Grows with the wrapped line count: three lines of a 14-pixel font give 3 * 14 + 2 = 44.
		return lines.size() * Skin.fontControlBold.getHeight() + 2;
	}
	
	public void setText(String text) {
		this.text = text;
		updateLines();
		invalidate();
	}
	
	public void setTextColor(int r, int g, int b) {
		// Packs the channels as 0xRRGGBB. For example, (34, 118, 202) becomes 0x2276CA.
		setTextColor(r << 16 | g << 8 | b);
		invalidate();
	}
	
	public void setTextColor(int value) {
		textColor = value;
		invalidate();
	}
	
	public void setBackgroundColor(int r, int g, int b) {
		setBackgroundColor(r << 16 | g << 8 | b);
		invalidate();
	}
	
	public void setBackgroundColor(int value) {
		backgroundColor = value;
		invalidate();
	}
	public void setTextFont(Font font) {
		this.textFont = font;
		invalidate();
	}
	
	public boolean hasAcceptFocus() {
		return false;
	}
	
	public boolean hasShowBorder() {
		return false;
	}
	
	public boolean hasShowFocus() {
		return false;
	}
	
	public void onPaintClient(GraphicsEx g) {
		// 0xff000000 marks "no background color"
		if (backgroundColor != 0xff000000) {
			g.setColor((int)backgroundColor);
			g.fillRectWithGloss(0, 0, getClientWidth(), getClientHeight());
		}
		
		g.setColor(textColor);
		// Text starts 1 pixel in from the left and top, matching the 2 pixels added to the
		// preferred height.
		Utils.drawStringLines(g, textFont, lines, 1, 1);
	}
	
	public void onSizeChanged() {
		updateLines();
	}
	
	public final void updateLines() {
		// Wraps with the plain control font at the current client width. Running from both setText
		// and onSizeChanged keeps the lines in step with the text and the width.
		lines = Utils.wrapString(Skin.fontControl, getClientWidth(), 0, text);
	}
	
	public void setShowUnderline(boolean showUnderline) {
		this.showUnderline = showUnderline;
		invalidate();
	}
}
