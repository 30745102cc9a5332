/*
 * Base screen item that keeps its own rectangle, display flags and an optional container, and
 * draws itself in a fixed sequence in paint. The setters for bounds, border, highlight and
 * visibility call updateContainer, which passes the item's current rectangle to the container's
 * setBounds. paint fills the background, clips and shifts into the padded inner area, and lets
 * paintContent draw. It then restores the saved clip and translation to draw a focus ring when the
 * item is focused and highlighted. Subclasses change behavior by overriding paintContent,
 * paintFill, the padding getters and the empty event hooks.
 */
package unnamed;

public class BaseItem {
    public int posX;
    public int posY;
    public int width;
    public int height;
    /**
     * Receives rectangle updates, repaint requests and focus moves; while it is null,
     * updateContainer, setBoundsOffset, repaintContainer and handleKey do nothing.
     */
    public Callback container;
    public boolean bordered;
    public boolean highlighted;
    public boolean enabled;
    public boolean visible;
    /**
     * When true, paint sets the color from colorRed, colorGreen and colorBlue and clips to the
     * item's own width and height before drawing.
     */
    public boolean useOrigin;
    public int colorRed;
    public int colorGreen;
    public int colorBlue;
    public boolean pendingRepaint;

    public BaseItem() {
        this.posX = 0;
        this.posY = 0;
        this.width = 0;
        this.height = 0;
        this.bordered = true;
        this.highlighted = true;
        this.enabled = true;
        this.visible = true;
        this.useOrigin = false;
        this.colorRed = 0;
        this.colorGreen = 0;
        this.colorBlue = 0;
        this.pendingRepaint = true;
    }

    /**
     * Sets every field to the same defaults as the no-argument constructor, then overwrites
     * position and size with the arguments.
     */
    public BaseItem(int x, int y, int width, int height) {
        this.posX = 0;
        this.posY = 0;
        this.width = 0;
        this.height = 0;
        this.bordered = true;
        this.highlighted = true;
        this.enabled = true;
        this.visible = true;
        this.useOrigin = false;
        this.colorRed = 0;
        this.colorGreen = 0;
        this.colorBlue = 0;
        this.pendingRepaint = true;
        this.posX = x;
        this.posY = y;
        this.width = width;
        this.height = height;
    }

    public final void setBordered(boolean bordered) {
        this.bordered = bordered;
        this.updateContainer();
    }

    public boolean isBordered() {
        return this.bordered;
    }

    public final void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        this.updateContainer();
    }

    public boolean isHighlighted() {
        return this.highlighted;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public static String getTooltip() {
        return null;
    }

    public String getText() {
        return null;
    }

    public static String getDescription() {
        return null;
    }

    public final void hide() {
        this.visible = false;
        this.updateContainer();
    }

    public final void show() {
        this.visible = true;
        this.updateContainer();
    }

    /**
     * Subtracts padding on both sides only when bordered; for width 40 and the default padding of
     * 1 this gives 38, and without a border it stays 40.
     */
    public final int getInnerWidth() {
        return this.isBordered() ? this.width - this.getPaddingX() * 2 : this.width;
    }

    public final int getInnerHeight() {
        return this.isBordered() ? this.height - this.getPaddingY() * 2 : this.height;
    }

    // Updates the container for both the old and the new area.
    public void setBounds(int x, int y, int width, int height) {
        if (this.posX != x || this.posY != y || this.width != width || this.height != height) {
            this.updateContainer();
            this.posX = x;
            this.posY = y;
            this.width = width;
            this.height = height;
            // Runs after the new values are stored and before the second notification, so an
            // override already sees the new size.
            this.onBoundsChanged();
            this.updateContainer();
        }

    }

    public final void updateContainer() {
        if (this.container != null) {
            this.container.setBounds(this.posX, this.posY, this.width, this.height);
        }

    }

    /**
     * Reports a rectangle shifted from the item's position by the offsets, with the given size,
     * and leaves the item's own fields unchanged.
     */
    public final void setBoundsOffset(int offsetX, int offsetY, int width, int height) {
        if (this.container != null) {
            this.container.setBounds(this.posX + offsetX, this.posY + offsetY, width, height);
        }

    }

    public final void repaintContainer() {
        if (this.container != null) {
            this.container.repaint();
        }

    }

    /**
     * Compares by identity with the container's focused field, so it expects container to be set;
     * paint calls it and has the same need.
     */
    public final boolean isFocused() {
        if (this.container.focused == this) {
            return true;
        } else {
            return false;
        }
    }

    public final void paint(Graphics2 graphics) {
        // The clip and translation are saved before any change so the focus ring can later be
        // drawn against the item's full area.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int translateX = graphics.getTranslateX();
        int translateY = graphics.getTranslateY();
        if (this.useOrigin) {
            graphics.setColor(this.colorRed, this.colorGreen, this.colorBlue);
            graphics.setClip(0, 0, this.width, this.height);
        }

        if (this.isBordered()) {
            this.paintFill(graphics);
            // Content is clipped to the inner area and its origin is moved to the padding corner,
            // so paintContent draws from (0, 0) inside the border; a 40 by 20 item gets a 38 by 18
            // clip at (1, 1).
            graphics.clipRect(this.getPaddingX(), this.getPaddingY(), this.width - this.getPaddingX() * 2, this.height - this.getPaddingY() * 2);
            graphics.translate(this.getPaddingX(), this.getPaddingY());
        }

        this.paintContent(graphics);
        if (this.isFocused() && this.isHighlighted()) {
            if (this.isBordered()) {
                // Undo the padding translation and clip before drawing the focus ring.
                graphics.translate(translateX - graphics.getTranslateX(), translateY - graphics.getTranslateY());
                graphics.restoreClip(clipX, clipY, clipWidth, clipHeight);
            }

            // Drawn last so it sits above the content; without a border no translation was
            // applied, so there is nothing to restore.
            this.paintFocusRing(graphics);
        }

    }

    public int getPaddingX() {
        return 1;
    }

    public int getPaddingY() {
        return 1;
    }

    public void paintContent(Graphics2 graphics) {
    }

    public void paintFill(Graphics2 graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.width - 1, this.height - 1);
    }

    public void paintFocusRing(Graphics2 graphics) {
        // Four bars two pixels thick along each edge of the full item rectangle.
        graphics.setColor(0, 0, 128);
        graphics.fillRect(0, 0, this.width, 2);
        graphics.fillRect(0, this.height - 2, this.width, 2);
        graphics.fillRect(0, 0, 2, this.height);
        graphics.fillRect(this.width - 2, 0, 2, this.height);
    }

    // Up or left moves focus to the previous item, down or right to the next.
    public void handleKey(int keyCode) {
        // Works on KeyMapper codes: 32003 and 32005 go to focusPrevious, 32004 and 32006 go to
        // focusNext, and any other key is ignored.
        if (KeyMapper.mapKeyCode(keyCode) != 32003 && KeyMapper.mapKeyCode(keyCode) != 32005) {
            if ((KeyMapper.mapKeyCode(keyCode) == 32004 || KeyMapper.mapKeyCode(keyCode) == 32006) && this.container != null) {
                this.container.focusNext();
            }
        } else if (this.container != null) {
            this.container.focusPrevious();
        }

    }

    /**
     * Default key handling only moves focus; an override that still wants navigation must call
     * handleKey itself.
     */
    public void onKeyPressed(int keyCode) {
        this.handleKey(keyCode);
    }

    public boolean handlePointer(int x, int y) {
        return false;
    }

    public void onKeyReleased(int keyCode) {
    }

    public void onTapped(int x, int y) {
    }

    public final void refresh() {
        this.updateContainer();
    }

    public final void invalidate() {
        this.updateContainer();
    }

    public void onBoundsChanged() {
    }

    public void onShow() {
    }

    public void onHide() {
    }
}
