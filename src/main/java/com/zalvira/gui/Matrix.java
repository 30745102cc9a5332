/*
 * Shows the items of a DataSource as a grid of equal cells on top of ScrollingView, in row-major
 * order: an index maps to column index % columns and row index / columns. The column count comes
 * from the client width. Cell rectangles built from these feed painting, visibility tests, partial
 * invalidation and the content height used for scrolling. Arrow keys move the selection by one
 * cell or one row, wrapping around the item count, and then notify the EventHandler.
 */
package com.zalvira.gui;

/**
 * Class implements a scrolling grid of equally sized cells.
 */
public class Matrix extends ScrollingView {

    /**
     * Interface that provides the View with data and paints items.
     */
    public interface DataSource {
        public int getItemCount();

        public int getCellWidth();

        public int getCellHeight();

        public void paintItem(GraphicsEx g, int index, int x, int y, int width, int height, boolean focused);
    }

    /**
     * Interface that provides event handling for this matrix View.
     */
    public interface EventHandler {
        public void onSelectionChanged(Matrix table);
    }

    /**
     * Must be set before layout methods such as getColumnCount run, since they call it without a
     * null check.
     */
    public DataSource dataSource;
    public Matrix.EventHandler eventHandler;

    public int selectionIndex = 0;

    // Spacing between cells in pixels
    public int spacing = 0;

    public Matrix() {
        super();
    }

    public Matrix(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    /**
     * Assigns the data source interface to provide data to this view.
     * @param dataSource
     */
    public void setDataSource(Matrix.DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Assigns the event handler for this view.
     * @param eventHandler
     */
    public void setEventHandler(Matrix.EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * Retrieves the index of this matrix that has focus (is selected).
     * @return the index of the selected item
     */
    public int getSelectionIndex() {
        return selectionIndex;
    }

    /**
     * Sets the selection index. Index -1 is no selection.
     * @param index
     */
    public void setSelectionIndex(int index) {
        // The index is stored without range checks. If the cell is not fully visible, the view
        // scrolls so the cell's top sits 10 pixels below the viewport top.
        this.selectionIndex = index;
        if (!isItemVisible(selectionIndex)) {
            scrollTo(getItemRectY(selectionIndex) - 10);
        }
        invalidate();
    }

    public int getColumnCount() {
        // Counts whole cells only: with client width 100, cell width 30 and spacing 2, 100 / 32
        // gives 3 columns.
        int cols = getClientWidth() / (dataSource.getCellWidth() + spacing);
        return cols;
    }

    public int indexToColumn(int index) {
        return index % getColumnCount();
    }

    public int indexToRow(int index) {
        return index / getColumnCount();
    }

    public int positionToIndex(int x, int y) {
        // Row-major: column 1 of row 2 with 3 columns is 2 * 3 + 1 = 7.
        return (y * getColumnCount() + x);
    }

    public int getItemRectX(int index) {
        // A spacing gap comes before each cell. Index 7 with 3 columns, width 30 and spacing 2 is
        // column 1, so X = 2 + 1 * 32 = 34.
        return spacing + indexToColumn(index) * (dataSource.getCellWidth() + spacing);
    }

    public int getItemRectY(int index) {
        return spacing + indexToRow(index) * (dataSource.getCellHeight() + spacing);
    }

    public int getItemRectWidth(int index) {
        return dataSource.getCellWidth() + spacing;
    }

    public int getItemRectHeight(int index) {
        return dataSource.getCellHeight() + spacing;
    }

    public int getContentHeight() {
        int h = 0;
        // Uses the bottom edge of the last cell. With 8 items, height 20, spacing 2 and 3 columns,
        // index 7 is on row 2 at Y 46, giving 46 + 22 = 68. An empty source gives 0.
        int c = dataSource.getItemCount() - 1;
        if (c >= 0) {
            h = getItemRectY(c) + getItemRectHeight(c);
        }
        return h;
    }

    public void onPaintContent(GraphicsEx g) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();

        if (dataSource != null) {
            int count = dataSource.getItemCount();
            if (selectionIndex < 0 || selectionIndex >= count) {
                selectionIndex = -1;
            }
            // TODO only draw visible cells
            for (int i = 0; i < count; i++) {
                int rx = getItemRectX(i);
                int ry = getItemRectY(i);
                int rw = getItemRectWidth(i);
                int rh = getItemRectHeight(i);
                // Coordinates are content coordinates because ScrollingView translates by the
                // scroll offset before calling this. Only cells overlapping the clip's vertical
                // span are painted, but every index is still visited.
                if ((cy <= ry + rh) && (cy + ch >= ry)) {
                    dataSource.paintItem(g, i, rx, ry, rw, rh, i == selectionIndex);
                }
            }
        }
    }

    public void onKeyPressed(int code) {
        int prev = selectionIndex;
        int offset = 0;
        if (KeyMapper.getKeyAction(code) == KeyMapper.UP) {
            // Up and down move by a whole row. Other keys go to ScrollingView and leave offset at
            // 0, so no selection change or event follows.
            offset = -getColumnCount();
        } else if (KeyMapper.getKeyAction(code) == KeyMapper.DOWN) {
            offset = getColumnCount();
        } else if (KeyMapper.getKeyAction(code) == KeyMapper.RIGHT) {
            offset = 1;
        } else if (KeyMapper.getKeyAction(code) == KeyMapper.LEFT) {
            offset = -1;
        } else {
            super.onKeyPressed(code);
        }

        if (offset != 0) {
            if (dataSource != null) {
                if (selectionIndex != -1) {
                    // Adding the item count keeps the sum non-negative before the modulo: index 1
                    // of 8 with 3 columns moving up gives (1 + 8 - 3) % 8 = 6. With no selection,
                    // the first move selects item 0.
                    selectionIndex = (selectionIndex + dataSource.getItemCount() + offset) % dataSource.getItemCount();
                    if (!isItemVisible(selectionIndex)) {
                        scrollTo(getItemRectY(selectionIndex) - 10);
                    }
                } else {
                    selectionIndex = 0;
                }
            }
            if (prev != -1) {
                invalidateItem(prev);
            }
            invalidateItem(selectionIndex);
            if (eventHandler != null) {
                eventHandler.onSelectionChanged(this);
            }
        }
    }

    public final boolean isItemVisible(int index) {
        // True only when the whole cell, spacing included, lies inside the viewport; the bottom
        // test is strict.
        if (dataSource != null && getItemRectY(index) >= getOriginY() && getItemRectY(index) + getItemRectHeight(index) < getOriginY() + getClientHeight())
            return true;
        return false;
    }

    public final void invalidateItem(int index) {
        if (dataSource != null) {
            // Subtracting the origin converts the cell's content Y into the client Y that
            // invalidateRect expects.
            invalidateRect(getItemRectX(index), getItemRectY(index) - getOriginY(), getItemRectWidth(index), getItemRectHeight(index));
        }
    }
}
