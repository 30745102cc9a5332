/*
 * A mutable integer rectangle that union grows step by step into the bounding box of every
 * rectangle added, starting from the all-zero state.
 */
package com.zalvira.gui.util;

public final class Rect {

    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;

    public Rect() {
        x = 0;
        y = 0;
        width = 0;
        height = 0;
    }

    public final void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * A rectangle whose four fields are all zero counts as empty, so the next union replaces it
     * instead of merging with it.
     */
    private boolean isEmpty() {
        if(x==0 && y==0 && width==0 && height==0) return true;
        return false;
    }

    public final void union(int x, int y, int w, int h) {
        if(isEmpty()) {
            this.x = x;
            this.y = y;
            width = w;
            height = h;
            return;
        }

        // scale bbox up to new area if necessary
        if (x < this.x) {
            width += this.x-x;
            this.x = x;
        }
        if (y < this.y) {
            height += this.y-y;
            this.y = y;
        }
        // Example: box at x 10, width 5, new x 12, w 6. The right edge 18 passes 15, so width
        // grows by 3 to 8.
        if (x+w > this.x+width) {
            width += (x+w) - (this.x+width);
        }
        if (y+h > this.y+height) {
            height += (y+h) - (this.y+height);
        }
    }

    public final int getCenterX() {
        // Integer division rounds down, so width 5 at x 10 gives 12.
        return x + (width / 2);
    }
}
