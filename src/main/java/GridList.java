/*
 * Lays out GridModel cells row by row inside a ScrollPane. The column count is the inner width
 * divided by the model's cell width, and cell i sits at column i % columns, row i / columns.
 * paintContent asks the model to paint only cells whose row meets the clip. handleKey moves the
 * selection by a row or a cell, scrolls the new cell into view, repaints the old and new cells,
 * and notifies the SelectionListener.
 */
import javax.microedition.lcdui.Graphics;

import unnamed.SelectionListener;

public final class GridList extends ScrollPane {
    private GridModel model = null;
    private SelectionListener selectionListener = null;
    private int selectedIndex = 0;
    private int padding = 0;

    public final void setModel(GridModel model) {
        this.model = model;
    }

    public final void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public final int getPageStep() {
        // Returns the selected index, which is -1 once paintContent has found it out of range.
        return this.selectedIndex;
    }

    private int getColumns() {
        // Integer division, so an inner width of 100 with cells 30 wide gives 3 columns.
        return getInnerWidth() / this.model.getCellWidth();
    }

    private int cellX(int i) {
        // With 3 columns of width 30, index 7 is in column 1, at x 30.
        return 0 + i % this.getColumns() * this.model.getCellWidth();
    }

    private int cellY(int i) {
        return 0 + i / this.getColumns() * this.model.getCellHeight();
    }

    private int cellWidth() {
        return this.model.getCellWidth();
    }

    private int cellHeight() {
        return this.model.getCellHeight();
    }

    public final int getContentHeight() {
        int count = this.model.getCount();
        // The content height is the bottom of the last cell. For example, 7 cells, 3 columns and
        // height 20 give last 6, row 2, y 40, total 60. An empty model gives 0.
        int last = count - 1;
        int total = 0;
        if (last >= 0) {
            total = this.cellY(last) + this.cellHeight();
        }
        return total;
    }

    protected final void paintContent(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        if (this.model != null) {
            int count = this.model.getCount();
            // An out-of-range selection becomes -1, meaning none, so it never points past a model
            // that has shrunk.
            if (this.selectedIndex < 0 || this.selectedIndex >= count) {
                this.selectedIndex = -1;
            }
            for (int i = 0; i < count; ++i) {
                int cellX = this.cellX(i);
                int cellY = this.cellY(i);
                int cellWidth = this.cellWidth();
                int cellHeight = this.cellHeight();
                // only rows that intersect the clip are painted
                if (clipY <= cellY + cellHeight && clipY + clipHeight >= cellY) {
                    this.model.paintCell(g, i, cellX, cellY, cellWidth, cellHeight, i == this.selectedIndex);
                }
            }
        }
        return;
    }

    public final void handleKey(int key) {
        int old = this.selectedIndex;
        // Only negative key codes are checked for movement; all others go straight to ScrollPane.
        if (key < 0) {
            int delta = 0;
            if (KeyCodes.mapKey(key) == 3) {
                delta = -this.getColumns();
            } else if (KeyCodes.mapKey(key) == 4) {
                delta = this.getColumns();
            } else if (KeyCodes.mapKey(key) == 6) {
                delta = 1;
            } else if (KeyCodes.mapKey(key) == 5) {
                delta = -1;
            } else {
                super.handleKey(key);
            }
            if (delta != 0) {
                if (this.model != null) {
                    if (this.selectedIndex != -1) {
                        // Adding count before the modulo wraps around without going negative. For
                        // example, count 7, index 1 and delta -3 give (1+7-3)%7 = 5.
                        this.selectedIndex = (this.selectedIndex + this.model.getCount() + delta) % this.model.getCount();
                        int index = this.selectedIndex;
                        GridList self = this;
                        // A cell counts as visible only if its top is at or below the scroll
                        // offset and its bottom is strictly above the viewport's bottom edge.
                        boolean visible = this.model != null && self.cellY(index) >= self.getScrollOffset() && self.cellY(index) + self.cellHeight() < self.getScrollOffset() + self.getInnerHeight();
                        if (!visible) {
                            // Scrolls so the cell's top is placed 10 pixels below the top of the
                            // viewport.
                            this.scrollTo(this.cellY(this.selectedIndex) - 10);
                        }
                    } else {
                        // With no selection, any movement key selects the first cell.
                        this.selectedIndex = 0;
                    }
                }
                if (old != -1) {
                    this.repaintCell(old);
                }
                this.repaintCell(this.selectedIndex);
                if (this.selectionListener != null) this.selectionListener.onSelectionChanged();
            }
        } else {
            super.handleKey(key);
        }
    }

    private void repaintCell(int index) {
        if (this.model != null) {
            // Passes the cell's rectangle to layoutAt, shifted by the scroll offset into visible
            // coordinates.
            this.layoutAt(this.cellX(index), this.cellY(index) - this.getScrollOffset(), this.cellWidth(), this.cellHeight());
        }
    }
}
