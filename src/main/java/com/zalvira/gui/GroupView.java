/*
 * A non-focusable group header: a white rounded panel filling the view, a theme-coloured band
 * across its top and the text centred in that band.
 */
package com.zalvira.gui;

import com.zalvira.gui.util.Font;

import javax.microedition.lcdui.Graphics;

public class GroupView extends View {
    public String text = "";
    public Font font = Skin.fontControl;

    public GroupView(String text) {
        this.text = text;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public boolean hasAcceptFocus() {
        return false;
    }

    public void onPaint(GraphicsEx graphics) {
        // Sets an opaque white fill, since setColor(int) treats a zero alpha byte as 255.
        graphics.setColor(0xffffff);
        graphics.fillRoundRect(0, 0, getClientWidth(), getClientHeight(), 8, 8);
        Theme.setColor(graphics, "colorSelectionBkgdGrTop");
        graphics.fillRoundRect(0, 0, getClientWidth(), font.getHeight()/2, 8, 8);
        // Overlapping a plain rectangle from y 4 down squares the band's lower corners while the
        // top keeps the rounded ones.
        graphics.fillRect(0, 4, getClientWidth(), font.getHeight()-2);
        graphics.setColor(0xffffff);
        // The text is bottom-anchored one pixel below a font height, centred horizontally.
        font.drawString(graphics, text, getClientWidth() / 2, font.getHeight() + 1, Graphics.HCENTER |
                Graphics.BOTTOM);
    }

}
