/*
 * A run of text that takes its font, colours and decoration from the render context at creation.
 * It draws only when it overlaps the clip rectangle vertically, and it switches to white on blue
 * while its link is the selected one.
 */
package com.zalvira.gui.xhtml;

import com.zalvira.gui.util.Font;
import com.zalvira.gui.util.Rect;

import javax.microedition.lcdui.Graphics;

public class ElementText extends Element {

    public String text;
    public Font font;
    public int color;
    public int bkColor;
    public int textDecoration;

    public ElementText(RenderContext renderContext, String text) {
        super(renderContext);

        this.text = text;
        // Unlike the base constructor, this dereferences renderContext directly, so a non-null
        // context is required.
        font = renderContext.getFont();
        color = renderContext.getColor();
        bkColor = renderContext.getBkColor();
        textDecoration = renderContext.getTextDecoration();
    }

    public void draw(DrawContext context, int x, int y) {
        int bkColor, color;
        int width, height;

        bkColor = this.bkColor;
        color = this.color;
        width = getWidth();
        height = getHeight();
        // Vertical overlap test. With a clip at y=100 and height 50, text spanning 90 to 102 is
        // drawn, while text spanning 150 to 162 is not.
        if (y < context.clipRect.y + context.clipRect.height
                && y + height > context.clipRect.y) {
            // swap colors if selected
            if (linkId != NoLink && context.selectedLinkId == linkId) {
                bkColor = 0xFF0000FF;
                color = 0xFFFFFFFF;
            }

            // draw the background color
            if (bkColor != 0) {
                context.g.setColor(bkColor);
                context.g.fillRect(x, y, width, height);
            }

            // draw the text
            context.g.setColor(color);
            // The text is anchored at its bottom-left corner, so y + height is the bottom edge of
            // the row.
            font.drawString(context.g, text, x, y + height,
                    Graphics.LEFT | Graphics.BOTTOM);

            // draw the underline
            if (textDecoration == 2) {
                context.g.drawLine(x, y + height - 1, x + width,
                        y + height - 1);
            }
        }
    }

    public int getWidth() {
        return font.stringWidth(text);
    }

    public int getHeight() {
        return font.getHeight();
    }

    public void calcRectEnclosingLink(int linkId, int x, int y, Rect rect) {
        if (linkId != NoLink && this.linkId == linkId) {
            rect.union(x, y, getWidth(), getHeight());
        }
    }
}
