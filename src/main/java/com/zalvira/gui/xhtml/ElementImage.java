package com.zalvira.gui.xhtml;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ElementImage extends Element {

    public Image image;
    public int paddingLeft;
    public int paddingRight;
    public int paddingTop;
    public int paddingBottom;
    public int bkColor;

    public ElementImage(RenderContext renderContext, Image image) {
        super(renderContext);

        this.image = image;
        paddingLeft = paddingRight = paddingTop = paddingBottom = 0;
        bkColor = 0;
        if (renderContext != null) {
            paddingTop = renderContext.getPaddingTop();
            paddingRight = renderContext.getPaddingRight();
            paddingBottom = renderContext.getPaddingBottom();
            paddingLeft = renderContext.getPaddingLeft();
            bkColor = renderContext.getBkColor();
        }
    }

    public void draw(DrawContext context, int x, int y) {
        // draw the background
        if (bkColor != 0) {
            context.g.setColor(bkColor);
            context.g.fillRect(x, y, getWidth(), getHeight());
        }

        // draw the image
        if (image != null) {
            context.g.drawImage(image, x + paddingLeft, y + paddingTop,
                    Graphics.TOP | Graphics.LEFT);
        } else {
            // no image: draw a shape
            context.g.setColor(128, 128, 128);
            context.g.drawLine(x + paddingLeft, y + paddingTop,
                    x + paddingLeft + 32, y + paddingTop + 32);
            context.g.drawLine(x + paddingLeft + 32, y + paddingTop,
                    x + paddingLeft, y + paddingTop + 32);
            context.g.setColor(0, 0, 0);
            context.g.drawRect(x + paddingLeft, y + paddingTop, 32, 32);
        }

        // highlight if selected
        if (linkId != NoLink && context.selectedLinkId == linkId) {
            context.g.setColor(0, 0, 255);
            context.g.drawRect(x + paddingLeft, y + paddingTop,
                    getWidth() - paddingLeft - paddingRight,
                    getHeight() - paddingTop - paddingBottom);
        }
    }

    public int getWidth() {
        //if we have the image then simply take the measurements from there,
        //and if no image is available, a default value will be place holder.
        if (image != null) {
            return image.getWidth() + paddingLeft + paddingRight;
        } else {
            return 32 + paddingLeft + paddingRight;
        }
    }

    public int getHeight() {
        //if we have the image then simply take the measurements from there,
        //and if no image is available, a default value will be place holder.
        if (image != null) {
            return image.getHeight() + paddingTop + paddingBottom;
        } else {
            return 32 + paddingTop + paddingBottom;
        }
    }
}
