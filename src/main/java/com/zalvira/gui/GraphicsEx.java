/*
 * Wraps an LCDUI Graphics and adds translucent fills, tiled and nine-slice image fills, vertical
 * gradients and a drawRegion substitute. The alpha field, set by setColor(int) or setAlpha,
 * chooses between a plain fill and a tiled 16x16 ARGB image. Generated images are kept in two
 * static caches shared by every instance: translucent tiles keyed by ARGB, and gradients keyed by
 * height and both end colours. All image fills go through drawRegion, which falls back to
 * clip-and-draw when DeviceInfo reports no drawRegion.
 */
package com.zalvira.gui;

import com.zalvira.gui.util.IntegerMap;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GraphicsEx {

    /**
     * A list cache looked up by exact (height, topColor, bottomColor).
     */
    private static class GradientsMap {

        private static class Item {
            public int height;
            public int topColor;
            public int bottomColor;
            public Object image;
        }

        private Vector items = new Vector();

        /**
         * Searches newest entry first, so the latest put wins if a key was added more than once.
         */
        public Object get(int height, int topColor, int bottomColor) {
            Item item;
            for (int i = items.size() - 1; i >= 0; i--) {
                if (((item = (Item) items.elementAt(i)).height == height) &&
                    (item.topColor == topColor) && (item.bottomColor == bottomColor)) {
                    return item.image;
                }
            }
            return null;
        }

        /**
         * Appends without checking for an existing key; callers look up with get first.
         */
        public void put(int height, int topColor, int bottomColor, Object image) {
            Item item;
            item = new Item();
            item.height = height;
            item.topColor = topColor;
            item.bottomColor = bottomColor;
            item.image = image;
            items.addElement(item);
        }

        public void clear() {
            items.setSize(0);
        }

    }

    public Graphics g;
    public static GradientsMap gradientCache = new GradientsMap();
    public static IntegerMap alphaImageCache = new IntegerMap();
    /**
     * 255 is opaque and takes the direct fill path. Any lower value makes fillRect tile a
     * translucent image.
     */
    public int alpha = 255;

    public GraphicsEx(Graphics graphics) {
        this.g = graphics;
    }

    public Graphics getGraphics() {
        return g;
    }

    public void setColor(int red, int green, int blue) {
        alpha = 255;
        g.setColor(red, green, blue);
    }

    public void setColor(int RGB) {
        // An alpha byte of 0 is treated as opaque. Example: 0x00FF0000 gives alpha 255, while
        // 0x80FF0000 gives 128.
        alpha = (RGB >> 24) & 0xff;
        if (alpha == 0) {
            alpha = 255;
        }
        g.setColor(RGB & 0xffffff);
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getColor() {
        return g.getColor();
    }

    public int getRedComponent() {
        return g.getRedComponent();
    }

    public int getGreenComponent() {
        return g.getGreenComponent();
    }

    public int getBlueComponent() {
        return g.getBlueComponent();
    }

    public void lightenColor(int percent) {
        // Blends each channel toward white by percent. Example: red 100 at 50% gives 100*50/100 +
        // 255*50/100 = 50 + 127 = 177.
        int red = (getRedComponent() * (100 - percent)) / 100 + (255 * percent) / 100;
        int green = (getGreenComponent() * (100 - percent)) / 100 + (255 * percent) / 100;
        int blue = (getBlueComponent() * (100 - percent)) / 100 + (255 * percent) / 100;
        if (red > 255) {
            red = 255;
        }
        if (green > 255) {
            green = 255;
        }
        if (blue > 255) {
            blue = 255;
        }
        setColor(red, green, blue);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    public void drawRect(int x, int y, int width, int height) {
        g.drawRect(x, y, width, height);
    }

    public void fillRect(int x, int y, int width, int height) {
        if (alpha == 255) {
            g.fillRect(x, y, width, height);
        } else {
            // draw with opacity
            int RGB = g.getColor() | (alpha << 24);
            // Cache key is the current RGB with alpha in the top byte, so each colour and opacity
            // pair builds its tile once.
            Image img;
            if ((img = (Image) alphaImageCache.get(RGB)) == null) {
                // create image
                int[] data = new int[256];
                for (int i = 0; i < data.length; i++) {
                    data[i] = RGB;
                }
                // The true flag keeps the alpha byte, so the tile blends when drawn.
                img = Image.createRGBImage(data, 16, 16, true);
                alphaImageCache.put(RGB, img);
            }
            // Tiles the 16x16 image over the rectangle.
            fillRectWithImage(img, x, y, width, height);
        }
    }

    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        g.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public int getClipX() {
        return g.getClipX();
    }

    public int getClipY() {
        return g.getClipY();
    }

    public int getClipWidth() {
        return g.getClipWidth();
    }

    public int getClipHeight() {
        return g.getClipHeight();
    }

    public void clipRect(int x, int y, int width, int height) {
        g.clipRect(x, y, width, height);
    }

    public void setClip(int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
    }

    public int getTranslateX() {
        return g.getTranslateX();
    }

    public int getTranslateY() {
        return g.getTranslateY();
    }

    public void translate(int x, int y) {
        g.translate(x, y);
    }

    public void drawRegion(Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
        if (DeviceInfo.hasDrawRegion()) {
            g.drawRegion(src, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
        } else {
            // The clip is saved so it can be restored after the temporary narrowing below.
            int cliX = g.getClipX();
            int cliY = g.getClipY();
            int cliW = g.getClipWidth();
            int cliH = g.getClipHeight();

            int x = x_dest;
            int y = y_dest;
            // The whole image is drawn shifted so that the source point lands on the destination.
            // Example: x_src 10 and x_dest 50 give an offset of 40, so source column 10 appears at
            // 50.
            int x_offset = x_dest - x_src;
            int y_offset = y_dest - y_src;
            // Anchors move the destination box and the image offset together. Example: HCENTER
            // with width 20 and x_dest 50 makes x 40.
            if ((anchor & Graphics.HCENTER) > 0) {
                x = x - width / 2;
                x_offset = x_offset - width / 2;
            } else if ((anchor & Graphics.RIGHT) > 0) {
                x = x - width;
                x_offset = x_offset - width;
            }
            if ((anchor & Graphics.VCENTER) > 0) {
                y = y - height / 2;
                y_offset = y_offset - height / 2;
            } else if ((anchor & Graphics.BOTTOM) > 0) {
                y = y - height;
                y_offset = y_offset - height;
            }
            // Clipping to the destination box hides everything outside the requested region.
            g.clipRect(x, y, width, height);
            g.drawImage(src, x_offset, y_offset, Graphics.LEFT | Graphics.TOP);
            // Restores the caller's clip.
            g.setClip(cliX, cliY, cliW, cliH);
        }
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        g.drawImage(img, x, y, anchor);
    }

    public void drawString(String str, int x, int y, int anchor) {
        g.drawString(str, x, y, anchor);
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        g.fillArc(x, y, width, height, startAngle, arcAngle);
    }

    public void fillRectWithImage(Image image, int x, int y, int width, int height) {
        int w = image.getWidth();
        int h = image.getHeight();
        if ((width == 0) || (height == 0)) {
            return;
        }
        // Fills row by row in image-height steps, cutting the last row short. Example: height 40
        // with a 16 px image gives rows of 16, 16 and 8.
        for (int j = 0; j < height; j = j + h) {
            int scrH;
            if (j > height - h) {
                scrH = height - j;
            } else {
                scrH = h;
            }
            // Full-width tiles first, then one partial tile for the remainder. Example: width 40
            // and w 16 give tiles at 0 and 16, plus an 8 px piece at 32.
            for (int i = 0; i <= width - w; i = i + w) {
                drawRegion(image, 0, 0, w, scrH, Sprite.TRANS_NONE, i + x, j + y, Graphics.TOP | Graphics.LEFT);
            }
            if (width % w != 0) {
                drawRegion(image, 0, 0, width % w, scrH, Sprite.TRANS_NONE, width - width % w + x, j + y,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Like the method above but repeats a sub-rectangle of the source; zero source or destination
     * sizes draw nothing.
     */
    public void fillRectWithImage(Image img, int x_src, int y_src, int width_src, int height_src,
                                  int x_dest, int y_dest, int width_dest, int height_dest) {
        int w = width_src;
        int h = height_src;
        if ((width_src == 0) || (height_src == 0) || (width_dest == 0) || (height_dest == 0)) {
            return;
        }
        for (int j = 0; j < height_dest; j = j + h) {
            int scrH;
            if (j > height_dest - h) {
                scrH = height_dest - j;
            } else {
                scrH = h;
            }
            if (scrH > 0) {
                for (int i = 0; i <= width_dest - w; i = i + w) {
                    drawRegion(img, x_src, y_src, w, scrH, Sprite.TRANS_NONE, i + x_dest, j + y_dest,
                            Graphics.TOP | Graphics.LEFT);
                }
                if (width_dest % w != 0) {
                    drawRegion(img, x_src, y_src, width_dest % w, scrH, Sprite.TRANS_NONE,
                            width_dest - width_dest % w + x_dest, j + y_dest, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * Nine-slice fill: the four corners are copied at their own size, edge strips repeat along one
     * axis and the centre repeats both ways. Example: a 30 px wide image with left and right 10
     * fills a 100 px width by repeating its middle 10 px across 80 px.
     */
    public void fillRectWithImageScale(Image img, int x_dest, int y_dest, int width_dest, int height_dest,
                                       int top, int right, int bottom, int left) {
        int src_width = img.getWidth();
        int src_height = img.getHeight();
        // top left
        fillRectWithImage(img, 0, 0, left, top, x_dest, y_dest, left, top);
        // top center
        fillRectWithImage(img, left, 0, src_width - left - right, top, x_dest + left, y_dest, width_dest - left - right,
                top);
        // top right
        fillRectWithImage(img, src_width - right, 0, right, top, x_dest + width_dest - right, y_dest, right, top);
        // center left
        fillRectWithImage(img, 0, top, left, src_height - top - bottom, x_dest, y_dest + top, left,
                height_dest - top - bottom);
        // center center
        fillRectWithImage(img, left, top, src_width - left - right, src_height - top - bottom, x_dest + left,
                y_dest + top, width_dest - left - right, height_dest - top - bottom);
        // center right
        fillRectWithImage(img, src_width - right, top, right, src_height - top - bottom, x_dest + width_dest - right,
                y_dest + top, right, height_dest - top - bottom);
        // bottom left
        fillRectWithImage(img, 0, src_height - bottom, left, bottom, x_dest, y_dest + height_dest - bottom, left,
                bottom);
        // bottom center
        fillRectWithImage(img, left, src_height - bottom, src_width - left - right, bottom, x_dest + left,
                y_dest + height_dest - bottom, width_dest - left - right, bottom);
        // bottom right
        fillRectWithImage(img, src_width - right, src_height - bottom, right, bottom, x_dest + width_dest - right,
                y_dest + height_dest - bottom, right, bottom);
    }

    public void fillRectWithVerticalGradient(int x, int y, int width, int height, int fromRGB, int toRGB) {
        Image img = null;
        if (height == 0) {
            return;
        }
        // Cached by height and colours; width is fixed at 16 and tiled sideways, so one image
        // serves any fill width.
        if ((img = (Image) gradientCache.get(height, fromRGB, toRGB)) == null) {
            // Logs to stdout each time a gradient is created.
            System.out.println("Creating new gradient");
            img = createGradientImage(16, height, fromRGB, toRGB);
            gradientCache.put(height, fromRGB, toRGB, img);
        }
        fillRectWithImage(img, x, y, width, height);
    }

    /**
     * Two flat halves, not a gradient. An odd height gives the extra pixel to the bottom: 7
     * becomes 3 on top and 4 below.
     */
    public void fillRectWithGloss(int x, int y, int width, int height, int topColor, int bottomColor) {
        int oldColor = getColor();
        setColor(topColor);
        fillRect(x, y, width, height / 2);
        setColor(bottomColor);
        fillRect(x, y + height / 2, width, height - height / 2);
        // getColor returns RGB without an alpha byte, so restoring through setColor(int) leaves
        // alpha at 255.
        setColor(oldColor);
    }

    public void fillRectWithGloss(int x, int y, int width, int height) {
        // The static lightenColor drops alpha, so the current alpha is added back into each end
        // colour.
        int c1 = getColor() + (alpha << 24);
        int c2 = lightenColor(getColor(), 32) + (alpha << 24);
        int c3 = lightenColor(getColor(), 48) + (alpha << 24);
        int c4 = lightenColor(getColor(), 64) + (alpha << 24);

        // The bottom half fades from +32 to the base colour and the top half from +64 to +48, so
        // the fill is brightest at the top. Example: base 0x204060 has a top end of 0x6080A0.
        fillRectWithVerticalGradient(x, y + height / 2, width, height - height / 2, c2, c1);
        fillRectWithVerticalGradient(x, y, width, height / 2, c4, c3);
    }

    /**
     * Each row is a linear blend per channel, including alpha, with integer division. The last row
     * stops one step short of toRGB. Example: height 4 and red 0 to 100 give rows of 0, 25, 50 and
     * 75.
     */
    public static Image createGradientImage(int width, int height, int fromRGB, int toRGB) {
        int[] normalColors = new int[width * height];
        // split colors
        int topColor = fromRGB;
        int fa = (topColor >> 24) & 0xff;
        int fr = (topColor >> 16) & 0xff;
        int fg = (topColor >> 8) & 0xff;
        int fb = (topColor) & 0xff;
        int ta = (toRGB >> 24) & 0xff;
        int tr = (toRGB >> 16) & 0xff;
        int tg = (toRGB >> 8) & 0xff;
        int tb = (toRGB) & 0xff;
        int da = ta - fa;
        int dr = tr - fr;
        int dg = tg - fg;
        int db = tb - fb;

        for (int j = 0; j < height; j++) {
            topColor = fromRGB;
            if (j > 0) {
                topColor = ((fa + (da * j) / (height)) & 0xff) << 24 |
                        ((fr + (dr * j) / (height)) & 0xff) << 16 |
                        ((fg + (dg * j) / (height)) & 0xff) << 8 |
                        (fb + (db * j) / (height)) & 0xff;
            }
            for (int i = 0; i < width; i++) {
                normalColors[i + j * width] = topColor;
            }
        }
        Image img = null;
        img = Image.createRGBImage(normalColors, width, height, true);
        return img;
    }


    /**
     * Adds delta to each channel and caps it at 255. Example: 0xF01010 plus 32 gives 0xFF3030.
     */
    public static int lightenColor(int RGB, int delta) {
        int r = ((RGB >> 16) & 0xff) + delta;
        int g = ((RGB >> 8) & 0xff) + delta;
        int b = (RGB & 0xff) + delta;
        if (r > 255) {
            r = 255;
        }
        if (g > 255) {
            g = 255;
        }
        if (b > 255) {
            b = 255;
        }
        // The alpha byte is not kept in the result.
        RGB = b + (g << 8) + (r << 16);

        return RGB;
    }
}
