/*
 * Scrolls views whose content is taller than the client area. Subclasses report getContentHeight
 * and paint in content coordinates in onPaintContent. This class keeps scrollOffset clamped,
 * translates the graphics and draws a scrollbar that shows only for a while. Keys, pointer drags
 * and scrollTo all end in setScrollOffset, which clamps to 0 through content height minus client
 * height and repaints. Each scroll calls invalidateScroller, which keeps the bar visible for 750
 * ms, and onAnimate hides the bar once that time has passed.
 */
package com.zalvira.gui;

import com.zalvira.gui.util.Utils;

import javax.microedition.lcdui.Image;

public class ScrollingView extends View {

    // Vertical offset of the visible area within the content
    public int scrollOffset = 0;

    /**
     * Shared by every ScrollingView. When set, scrollTo blocks the calling thread while it paints
     * intermediate frames.
     */
    public static boolean smoothScrolling = false;

    /**
     * Set on press and cleared on release. pointerDownY and dragStartOffset, taken at press time,
     * are the base for every drag calculation.
     */
    public boolean dragging = false;
    public long lastDragTime;
    public int pointerDownX;
    public int pointerDownY;
    public int dragStartOffset;

    public Image scrollerImg;

    // Time until which the scrollbar stays visible
    public long scrollerVisibleUntil = 0;

    public ScrollingView() {
        super();
    }

    public ScrollingView(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public static void setSmoothScrolling(boolean enable) {
        smoothScrolling = enable;
    }

    public void setScrollerImg(Image scrollerImg) {
        this.scrollerImg = scrollerImg;
    }

    public int getContentHeight() {
        return 600;
    }

    public int getScrollOffsetY() {
        return 10;
    }

    /**
     * A page step is two thirds of the client height, e.g. 160 pixels for a 240-pixel client.
     */
    public int getScrollPageOffsetY() {
        return getClientHeight() * 2 / 3;
    }

    public int getOriginY() {
        return scrollOffset;
    }

    public int contentToClientX(int x) {
        return x;
    }

    public int contentToClientY(int y) {
        return y - scrollOffset;
    }

    public int clientToContentX(int x) {
        return x;
    }

    public int clientToContentY(int y) {
        return y + scrollOffset;
    }

    public void scrollTo(int offset) {
        // Clamped to the last full page: with content 600 and client 200, scrollTo(450) becomes
        // 400. Content shorter than the client gives a negative bound, which the next check raises
        // to 0.
        int contentHeight = getContentHeight();
        if (offset > contentHeight - getClientHeight()) {
            offset = contentHeight - getClientHeight();
        }
        if (offset < 0) {
            offset = 0;
        }
        // Does nothing when the target equals the current offset or the view has no height yet.
        if (offset != scrollOffset && getHeight() > 0) {
            if (smoothScrolling) {
                // Animate intermediate frames, one every 50 ms
                long t = System.currentTimeMillis() + 50;
                int i = scrollOffset;
                // With three frames the loop paints two intermediate offsets, each held about 50
                // ms. The final setScrollOffset below then lands exactly on the target.
                int frames = 3;
                for (int fp = 1; fp < frames; fp++) {
                    setScrollOffset((int) Utils.getEaseOutValue(fp, frames, i, offset), contentHeight);
                    if (getParentWindow() != null) {
                        getParentWindow().forceRepaint();
                    }
                    // Polls every 5 ms until the frame deadline; an interrupt just ends the wait
                    // for that frame.
                    try {
                        while (System.currentTimeMillis() < t) Thread.sleep(5);
                    } catch (InterruptedException h) {}
                    t += 50;
                }
            }
            setScrollOffset(offset, contentHeight);
        }
    }

    public void scrollUp() {
        scrollTo(scrollOffset - getScrollOffsetY());
    }

    public void scrollDown() {
        scrollTo(scrollOffset + getScrollOffsetY());
    }

    public void scrollPageUp() {
        scrollTo(scrollOffset - getScrollPageOffsetY());
    }

    public void scrollPageDown() {
        scrollTo(scrollOffset + getScrollPageOffsetY());
    }

    public final boolean needsScrollbar(int contentHeight) {
        if (contentHeight > getClientHeight()) {
            return true;
        }
        return false;
    }

    public void onPaintContent(GraphicsEx g) {}

    /**
     * Clamps again against the given height, then shows the scrollbar and repaints the whole view.
     */
    public final void setScrollOffset(int offset, int contentHeight) {
        scrollOffset = offset;
        if (scrollOffset > contentHeight - getClientHeight()) {
            scrollOffset = contentHeight - getClientHeight();
        }
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        invalidateScroller();
        invalidate();
    }

    public final void invalidateScroller() {
        scrollerVisibleUntil = System.currentTimeMillis() + 750;
        // Repaints only the right-hand strip: the window-wide scroller image width plus 2 pixels,
        // or 5 pixels for the drawn bar.
        int scrollerWidth = Window.getScrollerImg() != null ? Window.getScrollerImg().getWidth() + 2 : 5;
        invalidateRect(getClientWidth() - scrollerWidth, 0, scrollerWidth, getClientHeight());
    }

    public void onAnimate() {
        // Once the deadline passes, a full invalidate repaints without the bar. Resetting to 0
        // makes this happen only once.
        if (scrollerVisibleUntil != 0 && System.currentTimeMillis() > scrollerVisibleUntil) {
            scrollerVisibleUntil = 0;
            invalidate();
        }
    }

    public void onShowNotify() {
        invalidateScroller();
    }

    public void onPaintClient(GraphicsEx g) {
        int contentHeight = getContentHeight();
        // Content may have shrunk since the last scroll, so the offset is pulled back here. This
        // only lowers it, and a result below 0 is raised to 0.
        if (contentHeight <= scrollOffset + getClientHeight()) {
            scrollOffset = contentHeight - getClientHeight();
        }
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        // Translating by the negative offset lets onPaintContent draw at content coordinates. The
        // reverse translate before drawScrollbar puts the bar in client coordinates.
        g.translate(0, -scrollOffset);
        onPaintContent(g);
        if (needsScrollbar(contentHeight)) {
            g.translate(0, scrollOffset);
            drawScrollbar(g, scrollOffset, contentHeight);
        }
    }

    public void onKeyPressed(int code) {
        int contentHeight = getContentHeight();
        // When everything fits, keys are not handled here and go to View unchanged.
        if (needsScrollbar(contentHeight)) {
            if (KeyMapper.getKeyAction(code) == KeyMapper.UP) {
                invalidateScroller();
                // At the top edge UP moves focus to the previous view instead of scrolling. DOWN
                // does the same with the next view at the bottom edge.
                if (scrollOffset != 0) {
                    scrollUp();
                } else {
                    if (getParentWindow() != null) {
                        getParentWindow().focusPrev();
                    }
                }
            } else if (KeyMapper.getKeyAction(code) == KeyMapper.DOWN) {
                invalidateScroller();
                if (scrollOffset != contentHeight - getClientHeight()) {
                    scrollDown();
                } else {
                    if (getParentWindow() != null) {
                        getParentWindow().focusNext();
                    }
                }
            } else if (KeyMapper.getKeyAction(code) == KeyMapper.LEFT) {
                if (getParentWindow() != null) {
                    getParentWindow().focusPrev();
                }
            } else if (KeyMapper.getKeyAction(code) == KeyMapper.RIGHT) {
                if (getParentWindow() != null) {
                    getParentWindow().focusNext();
                }
            } else {
                super.onKeyPressed(code);
            }
        } else {
            super.onKeyPressed(code);
        }
    }

    public boolean onPointerPressed(int x, int y) {
        dragging = true;
        pointerDownX = x;
        pointerDownY = y;
        dragStartOffset = scrollOffset;
        if (getParentWindow() != null)
            getParentWindow().setPointerCaptureView(this);
        return true;
    }

    public void onPointerDragged(int x, int y) {
        // The view moves at most once each 250 ms while dragging. Release applies the final
        // position regardless.
        if (dragging && System.currentTimeMillis() > lastDragTime + 250) {
            // Dragging along the right edge moves the scrollbar; elsewhere it moves the content
            if (pointerDownX > getClientWidth() - 10) {
                // Dragging near the right edge scales by content per client pixel: with content
                // 600 and client 200, moving 50 pixels down scrolls 150.
                scrollTo(dragStartOffset + getContentHeight() * (y - pointerDownY) / getClientHeight());
            } else {
                // Content drags move opposite to the finger: dragging up 30 pixels scrolls down
                // 30.
                scrollTo(dragStartOffset + (pointerDownY - y));
            }
            System.out.println("Dragged delta " + (pointerDownY - y));
            forceRepaint();
            lastDragTime = System.currentTimeMillis();
        }
    }

    public void onPointerReleased(int x, int y) {
        if (dragging) {
            // Uses the same formulas as onPointerDragged, so the final position does not depend on
            // the 250 ms throttle.
            if (pointerDownX > getClientWidth() - 10) {
                scrollTo(dragStartOffset + getContentHeight() * (y - pointerDownY) / getClientHeight());
            } else {
                scrollTo(dragStartOffset + (pointerDownY - y));
            }
            dragging = false;
        }
    }

    public final void drawScrollbar(GraphicsEx g, int originY, int contentHeight) {
        if (scrollerVisibleUntil > System.currentTimeMillis()) {
            // Bar position and length scale with client height minus 2. Client 200, content 600
            // and origin 300 give barY 198 * 300 / 600 = 99 and barH 198 * 200 / 600 = 66.
            int barY = ((getClientHeight() - 2) * originY) / contentHeight;
            int barH = ((getClientHeight() - 2) * getClientHeight()) / contentHeight;
            if (Window.getScrollerImg() != null || scrollerImg != null) {
                Image img = scrollerImg != null ? scrollerImg : Window.getScrollerImg();
                // The per-view image is preferred, but its width comes from the window-wide image
                // whenever that exists, matching the strip that invalidateScroller repaints.
                int imgWidth = Window.getScrollerImg() != null ? Window.getScrollerImg().getWidth() : img.getWidth();
                g.fillRectWithImageScale(img, getClientWidth() - imgWidth - 2, barY + 1, imgWidth, barH, 4, 2, 4, 2);
            } else {
                // Without any image, five vertical lines in rising grey (0 to 232) draw the track,
                // and the thumb is then outlined and shaded line by line.
                for (int i = 0; i < 5; i++) {
                    g.setColor(i * 58, i * 58, i * 58);
                    g.drawLine(getClientWidth() - 5 + i, 0, getClientWidth() - 5 + i, getClientHeight() - 1);
                }
                g.setColor(0, 0, 0);
                g.drawLine(getClientWidth() - 4, barY, getClientWidth() - 1, barY);
                g.drawLine(getClientWidth() - 4, barY + barH, getClientWidth() - 1, barY + barH);
                g.setColor(150, 150, 150);
                g.drawLine(getClientWidth() - 4, barY + 1, getClientWidth() - 4, barY + barH - 1);
                g.drawLine(getClientWidth() - 4, barY + 1, getClientWidth() - 1, barY + 1);
                g.setColor(90, 90, 90);
                g.drawLine(getClientWidth() - 3, barY + 2, getClientWidth() - 3, barY + barH - 1);
                g.setColor(75, 75, 75);
                g.drawLine(getClientWidth() - 2, barY + 2, getClientWidth() - 2, barY + barH - 1);
                g.setColor(50, 50, 50);
                g.drawLine(getClientWidth() - 1, barY + 2, getClientWidth() - 1, barY + barH - 1);
            }
        }
    }
}
