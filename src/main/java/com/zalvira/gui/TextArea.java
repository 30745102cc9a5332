/*
 * Displays word-wrapped text inside a scrolling view. setText stores the text, then layoutLines
 * splits it to the client width using Skin.fontDefault and records each line's end index in
 * lineEnds. setText then resets scrolling and repaints. onPaintContent walks lineEnds and draws
 * only the lines inside the clip. The stored ends depend on the font and the client width, so
 * layoutLines has to run again after either one changes.
 */
package com.zalvira.gui;

import com.zalvira.gui.util.Font;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class TextArea extends ScrollingView {
	public String text = "";
	public Vector lineEnds = new Vector();

	public TextArea() {
		super();
	}

	public int getContentHeight() {
		// Reserves one line height more than the number of stored line ends.
		return Skin.fontDefault.getHeight() * (lineEnds.size() + 1);
	}

	public void onPaintContent(GraphicsEx g) {
		final int clipY = g.getClipY();
		final int clipHeight = g.getClipHeight();
		final int fontHeight = Skin.fontDefault.getHeight();
		// For example, clip y 30, clip height 40 and font height 12 give startLine 2 and endLine 2
		// + 3 + 1 = 6.
		final int startLine = clipY / fontHeight;
		final int endLine = startLine + (clipHeight / fontHeight) + 1;
		int lineStartIndex = 0;
		int yOffset = 0;
		int currentLine = 0;
		int lineEndIndex;

		Theme.setColor(g, "colorControlText");

		for (int i = 0; i < lineEnds.size(); i++) {
			lineEndIndex = ((Integer)lineEnds.elementAt(i)).intValue();
			// Lines outside the clip are still walked, because each line's start depends on the
			// previous line's end.
			if (currentLine >= startLine && currentLine <= endLine)
				Skin.fontDefault.drawString(g, text.substring(lineStartIndex, lineEndIndex), 1, yOffset, Graphics.TOP | Graphics.LEFT);
			// Skips the single character at the break when it is the space or newline that ended
			// the line.
			lineStartIndex = lineEndIndex;
			if (lineEndIndex < text.length() && (text.charAt(lineEndIndex) == ' ' || text.charAt(lineEndIndex) == '\n'))
				lineStartIndex++;
			yOffset += fontHeight;
			currentLine++;
		}
	}

	public void setText(final String text) {
		this.text = text;
		layoutLines();
		setScrollOffset(0, getContentHeight());
		invalidate();
	}

	// Word-wraps the text, storing the end index of each line.
	public final void layoutLines() {
		int lineStartIndex;
		int lineEndIndex = 0;
		int lineWidth;
		final Font font = Skin.fontDefault;

		lineEnds.setSize(0);

		int contentWidth = getClientWidth();

		while (true) {
			lineStartIndex = lineEndIndex;
			while (true) {
				int nextEndIndex = lineEndIndex;
				if (lineEndIndex < text.length()) {
					// The search starts one character past the current end, so the space that
					// ended the previous word is not found again.
					int spaceIndex = text.indexOf(' ', lineEndIndex + 1);
					if (spaceIndex == -1)
						spaceIndex = text.length();
					int enterIndex = text.indexOf('\n', lineEndIndex + 1);
					// A newline before the next space ends the line at once, without a width
					// check.
					if (enterIndex != -1 && enterIndex < spaceIndex) {
						lineEndIndex = enterIndex;
						break;
					}
					nextEndIndex = spaceIndex;
				}
				lineWidth = font.stringWidth(text.substring(lineStartIndex, nextEndIndex));
				// If adding the next word overflows, the line keeps the end found before that
				// word.
				if (lineWidth > contentWidth)
					break;
				lineEndIndex = nextEndIndex;
				if (lineEndIndex == text.length())
					break;
			}
			// A single word wider than the line is split by characters
			if (lineEndIndex == lineStartIndex) {
				// Runs only when not even the first word fit. Characters are added until one more
				// would overflow, but at least one character is always taken.
				while (lineEndIndex < text.length() - 1) {
					if (lineEndIndex > lineStartIndex && font.stringWidth(text.substring(lineStartIndex, lineEndIndex + 1)) > getClientWidth())
						break;
					lineEndIndex++;
				}
			}

			// If still no progress was made, the rest of the text becomes the last line, so the
			// outer loop always ends.
			if (lineEndIndex == lineStartIndex)
				lineEndIndex = text.length();
			lineEnds.addElement(new Integer(lineEndIndex));

			contentWidth = getClientWidth();

			if (lineEndIndex >= text.length())
				break;
		}
	}

}
