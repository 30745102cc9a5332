package unnamed;

/**
 * Bounding box grown by union; an all-zero box counts as empty and is replaced outright by the
 * next union.
 */
public final class Highlighter {

    public int left = 0;
    public int top = 0;
    public int width = 0;
    public int height = 0;

    public Highlighter() {
        left = 0;
        top = 0;
        width = 0;
        height = 0;
    }

    public final void setBounds(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    private boolean isEmpty() {
        if(left==0 && top==0 && width==0 && height==0) return true;
        return false;
    }

    /**
     * Grows the box to cover both rectangles. Example: box (10,10,5,5) with (4,12,3,3) becomes
     * (4,10,11,5).
     */
    public final void union(int x, int y, int w, int h) {
        if(isEmpty()) {
            left = x;
            top = y;
            width = w;
            height = h;
            return;
        }

        // scale bbox up to new area if necessary
        if (x < left) {
            width += left-x;
            left = x;
        }
        if (y < top) {
            height += top-y;
            top = y;
        }
        if (x+w > left+width) {
            width += (x+w) - (left+width);
        }
        if (y+h > top+height) {
            height += (y+h) - (top+height);
        }
    }

    public final int getCenterX() {
        // Integer division rounds down, so width 5 at left 10 gives 12.
        return left + (width / 2);
    }
}
