package unnamed;

/**
 * A scrolling item whose position is an offset into content getContentHeight pixels tall, kept
 * between 0 and contentHeight minus the view height. setPosition clamps a request and may animate
 * it; moveTo applies it and either copies a band through copyRegion or invalidates the item and
 * shows the scroll indicator. paint translates by -position, draws the overlay, then draws the
 * scrollbar while hideDeadline is in the future; showIndicator pushes that deadline 750 ms ahead,
 * and updateHideTimer repaints once it passes. Keys and drags all end in setPosition, and at
 * either end of the content the up and down keys move focus through the owner.
 */
public class ScrollView extends BaseItem {
    /**
     * How far we are scrolled down
     */
    public int position = 0;
    /**
     * Static, so one setting applies to every scroll view.
     */
    public static boolean animated = false;

    public static void setAnimated(boolean animated) {
        ScrollView.animated = animated;
    }

    public int getContentHeight() {
        // Default content height; subclasses return their real height.
        return 600;
    }

    public int getScrollStep() {
        return 10;
    }

    public static int toDevice(int x) {
        return x;
    }

    /**
     * Converts a content y to a view y: with position 100, content y 150 is drawn at 50.
     */
    public final int relativeOffset(int y) {
        return y - position;
    }

    public static int fromDevice(int x) {
        return x;
    }

    public final int absoluteOffset(int y) {
        return y + position;
    }

    public boolean dragging = false;
    /**
     * Time of the last applied drag move, used to throttle dragTo.
     */
    public long lastDragTime;
    public int dragX;
    public int dragY;

    /**
     * Position when the drag began; drag moves are measured from it, not added step by step.
     */
    public int dragStartPosition;

    public final void setPosition(int nextPos) {
        int contentHeight = getContentHeight();
        // With content 600 and height 200 the largest position is 400, so a request of 450 becomes
        // 400; content shorter than the view gives a negative limit that the next check raises to
        // 0.
        if (nextPos > contentHeight - getHeight())
            nextPos = contentHeight - getHeight();
        if (nextPos < 0)
            nextPos = 0;
        // Nothing moves when the position is unchanged or the item has no items.
        if (nextPos != position && itemCount > 0) {
            if (animated) {
                // Slide in three steps, 50 ms apart
                long slideTargetTime = System.currentTimeMillis() + 50L;
                int sourcePos = position;
                // i takes 1 and 2, so two in-between positions from ListRenderer.interpolate are
                // drawn before the final moveTo below; the wait loop blocks the calling thread for
                // about 100 ms.
                for (int i = 1; i < 3; i++) {
                    moveTo((int) ListRenderer.interpolate(i, 3, sourcePos, nextPos), contentHeight);
                    if (owner != null)
                        owner.repaint();
                    try {
                        while (System.currentTimeMillis() < slideTargetTime)
                            Thread.sleep(5);
                    } catch (InterruptedException ignored) {
                    }
                    slideTargetTime += 50L;
                }
            }
            moveTo(nextPos, contentHeight);
        }
    }

    public final void scrollUp() {
        setPosition(position - getScrollStep());
    }


    public final void scrollDown() {
        setPosition(position + getScrollStep());
    }

    public final boolean needsScrollbar(int contentHeight) {
        return (contentHeight > getHeight());
    }

    /**
     * Here for overiding
     */
    public void paintOverlay(Graphics2 graphics) {
    }

    public final void moveTo(int nextPos, int contentHeight) {
        int copyDelta;
        Graphics2 graphics;
        boolean doInvalidate = true;

        // Translate
        int lastPos = position;
        // moveTo is public, so it clamps again rather than relying on setPosition.
        position = nextPos;

        // If we've moved past the end
        if (position > contentHeight - getHeight()) {
            position = contentHeight - getHeight();
        }
        if (position < 0)
            position = 0;

        // Copy if possible
        copyDelta = position - lastPos;
        // The copy path is used only when the move is smaller than the view: with height 200, a
        // move of +30 passes the bottom band of 30 rows and a move of -30 the top band of 30 rows.
        if (copyDelta < getHeight() && copyDelta > -getHeight()) {
            if (owner != null && (graphics = Callback.getGraphics()) != null) {
                if (copyDelta >= 0) {
                    if (graphics.canCopyArea()) {
                        doInvalidate = false;
                        copyRegion(0, getHeight() - copyDelta, getWidth(), copyDelta);
                    }
                } else if (copyDelta < 0) {
                    if (graphics.canCopyArea()) {
                        doInvalidate = false;
                        copyRegion(0, 0, getWidth(), -copyDelta);
                    }
                }
            }
        }

        // Reached when there is no owner or graphics, the jump is at least a full view, or the
        // graphics cannot copy areas.
        if (doInvalidate) {
            showIndicator();
            invalidate();
        }
    }

    /**
     * Show indicator, retreat timer into the future
     */
    public final void showIndicator() {
        hideDeadline = System.currentTimeMillis() + 750L;
        // The scrollbar column is the indicator image's height plus 2, or 5 pixels, matching the
        // five fallback lines in paintScrollbar.
        int scrollbarW = Callback.getIndicator() != null ? Callback.getIndicator().getHeight() + 2 : 5;
        copyRegion(getWidth() - scrollbarW, 0, scrollbarW, getHeight());
    }

    /**
     * Invalidate if dealine has expired
     */
    public final void updateHideTimer() {
        // A deadline of 0 means nothing is pending; resetting it makes the invalidate happen once
        // per deadline.
        if (hideDeadline != 0 && System.currentTimeMillis() > hideDeadline) {
            hideDeadline = 0;
            invalidate();
        }
    }

    public final void showIndicatorNow() {
        showIndicator();
    }

    public void paint(Graphics2 graphics) {
        int contentHeight = getContentHeight();
        // Scroll up a little if we're at the bottom and it's needed
        if (contentHeight <= position + getHeight())
            position = contentHeight - getHeight();
        if (position < 0)
            position = 0;
        // Scroll
        graphics.translate(0, -position);
        paintOverlay(graphics);
        // Paint the scrollbar
        if (needsScrollbar(contentHeight)) {
            // Undoes the content translation so the scrollbar is drawn in view coordinates.
            graphics.translate(0, position);
            paintScrollbar(graphics, position, contentHeight);
        }
    }

    public void handleKey(int gameAction) {
        int contentHeight = getContentHeight();
        if (needsScrollbar(contentHeight)) {
            // 32003/32004 scroll, 32005/32006 move the focus
            if (KeyMapper.map(gameAction) == 32003) {
                // At the top an up key moves focus to the previous item instead of scrolling, and
                // at the bottom a down key moves focus to the next.
                if (position != 0) {
                    scrollUp();
                } else if (owner != null)
                    owner.focusPrevious();
            } else if (KeyMapper.map(gameAction) == 32004) {
                if (position != contentHeight - getHeight()) {
                    scrollDown();
                } else if (owner != null)
                    owner.focusNext();
            } else if (KeyMapper.map(gameAction) == 32005) {
                if (owner != null)
                    owner.focusPrevious();
            } else if (KeyMapper.map(gameAction) == 32006) {
                if (owner != null)
                    owner.focusNext();
            } else {
                super.handleKey(gameAction);
            }
        } else
            super.handleKey(gameAction);
    }

    /**
     * Records the touch point and start position, and registers this view as the owner's drag
     * target.
     */
    public boolean startDrag(int x, int y) {
        dragging = true;
        dragX = x;
        dragY = y;
        dragStartPosition = position;
        if (owner != null) {
            owner.dragView = this;
        }
        return true;
    }

    public final void dragTo(int y) {
        // Moves are ignored within 250 ms of the previous move.
        if (dragging && System.currentTimeMillis() > lastDragTime + 250L) {
            // A drag starting within 10 pixels of the right edge moves the scrollbar, scaled by
            // contentHeight over height: content 600, height 200 and a 20-pixel drag down adds 60.
            // Elsewhere the content follows the pointer, so dragging down 20 subtracts 20.
            if (dragX > getWidth() - 10)
                setPosition(dragStartPosition + (getContentHeight() * (y - dragY)) / getHeight());

            else
                setPosition(dragStartPosition + (dragY - y));
            System.out.println("Dragged delta " + (dragY - y));
            refresh();
            lastDragTime = System.currentTimeMillis();
        }
    }

    public void endDrag(int x, int y) {
        if (dragging) {
            // The final position is applied without the 250 ms throttle, so the last move is never
            // lost.
            if (dragX > getWidth() - 10)
                setPosition(dragStartPosition + (getContentHeight() * (y - dragY)) / getHeight());
            else
                setPosition(dragStartPosition + (dragY - y));
            dragging = false;
        }
    }

    /**
     * When set, this image is drawn as the scrollbar instead of the shared indicator.
     */
    public Image image;
    public long hideDeadline = 0L;

    public final void paintScrollbar(Graphics2 g, int y, int contentHeight) {
        if (hideDeadline > System.currentTimeMillis()) {
            // Scales the view onto a track of height minus 2 pixels: height 200, content 600 and
            // position 300 give top 99 and thumb height 66.
            int top = ((getHeight() - 2) * y) / contentHeight;
            int h = ((getHeight() - 2) * getHeight()) / contentHeight;
            if (Callback.getIndicator() != null || image != null) {
                Image indicator = image;
                if (indicator == null) {
                    indicator = Callback.getIndicator();
                }
                g.drawRegion(indicator, getWidth() - indicator.getHeight() - 2, 1 + top, indicator.getHeight(),
                        h, 4, 2, 4, 2);
            } else {
                // Without an image, five one-pixel track columns are drawn with grey levels 0, 58,
                // 116, 174 and 232, and the thumb is drawn over them with lines.
                for (int i = 0; i < 5; i++) {
                    int z = 58 * i;
                    g.setColor(z, z, z);
                    g.drawLine(getWidth() - 5 + i, 0, getWidth() - 5 + i, getHeight() - 1);
                }
                g.setColor(0, 0, 0);
                g.drawLine(getWidth() - 4, top, getWidth() - 1, top);
                g.drawLine(getWidth() - 4, top + h, getWidth() - 1, top + h);
                g.setColor(150, 150, 150);
                g.drawLine(getWidth() - 4, top + 1, getWidth() - 4, top + h - 1);
                g.drawLine(getWidth() - 4, top + 1, getWidth() - 1, top + 1);
                g.setColor(90, 90, 90);
                g.drawLine(getWidth() - 3, top + 2, getWidth() - 3, top + h - 1);
                g.setColor(75, 75, 75);
                g.drawLine(getWidth() - 2, top + 2, getWidth() - 2, top + h - 1);
                g.setColor(50, 50, 50);
                g.drawLine(getWidth() - 1, top + 2, getWidth() - 1, top + h - 1);
            }
        }
    }
}
