/*
 * Lays out child elements in rows, with left and right floats beside them, inside margins and
 * padding copied from the style stack. Callers add items to the current row and call closeRow,
 * which fixes the row's vertical position from the running contentHeight and its horizontal offset
 * from alignMode and the active float widths. Each closed row uses up the remaining height of the
 * active floats, and their widths drop to 0 when that height runs out. paintRows draws the box
 * fill, background and then every row's left floats, right floats and centre items; updateRows
 * passes positions on to the centre items only.
 */
package unnamed;

import java.util.Vector;

public class Layout extends Element {

    /**
     * Rows closed so far, kept in top-to-bottom order; currentRow collects items until closeRow
     * stores it.
     */
    public Vector rows;
    public Row currentRow;
    public int width;
    public int paddingLeft;
    public int paddingRight;
    public int paddingTop;
    public int paddingBottom;
    public int marginLeft;
    public int marginRight;
    public int marginTop;
    public int marginBottom;
    public int borderWidth;
    public int alignMode;
    public Image background;
    public int bgOffsetX;
    public int bgOffsetY;
    public int bgWidth;
    public int bgHeight;

    public Layout parentStyle;
    /**
     * Running y of the next row, measured from the layout's top edge.
     */
    public int contentHeight;
    /**
     * Height an active left float still extends past the rows below it, and that float's width;
     * both are 0 when no left float is active.
     */
    public int leftFloatHeight;
    public int leftFloatWidth;
    public int rightFloatHeight;
    public int rightFloatWidth;

    public Layout(StyleStack styleStack, int maxWidth) {

        super(styleStack);
        rows = new Vector();
        currentRow = new Row();
        paddingLeft = 0;
        paddingRight = 0;
        paddingTop = 0;
        paddingBottom = 0;
        marginLeft = 0;
        marginRight = 0;
        marginTop = 0;
        marginBottom = 0;
        borderWidth = 0;
        alignMode = 1;
        background = null;
        bgOffsetX = 0;
        bgOffsetY = 0;
        bgWidth = 0;
        bgHeight = 0;
        parentStyle = null;
        contentHeight = 0;
        leftFloatHeight = 0;
        leftFloatWidth = 0;
        rightFloatHeight = 0;
        rightFloatWidth = 0;
        width = maxWidth;

        if (styleStack != null) {

            paddingTop = styleStack.getPaddingTop();
            paddingRight = styleStack.getPaddingRight();
            paddingBottom = styleStack.getPaddingBottom();
            paddingLeft = styleStack.getPaddingLeft();
            marginTop = styleStack.getMarginTop();
            marginRight = styleStack.getMarginRight();
            marginBottom = styleStack.getMarginBottom();
            marginLeft = styleStack.getMarginLeft();
            borderWidth = styleStack.getBorderWidth();
            alignMode = styleStack.getAlignMode();
            background = styleStack.currentImage();
            bgOffsetX = styleStack.getBgOffsetX();
            bgHeight = styleStack.getBgHeight();
            bgOffsetY = styleStack.getBgOffsetY();
            bgWidth = styleStack.getBgWidth();
            parentStyle = styleStack.layout;
        }

        // Rows start below the top margin and top padding.
        contentHeight = marginTop + paddingTop;
    }

    public final void paintRows(PaintContext paintContext, int x, int y) {

        // A non-zero borderWidth fills the area inside the margins before the background and rows
        // are drawn.
        if (borderWidth != 0) {

            paintContext.graphics.setColor(borderWidth);
            paintContext.graphics.fillRect(x + marginLeft, y + marginTop, width - marginLeft - marginRight, getHeight() - marginTop - marginBottom);
        }

        if (background != null) {

            System.out.println("Fill bkImage");
            paintContext.graphics.drawBackground(background, x + marginLeft, y + marginTop, width - marginLeft - marginRight, getHeight() - marginTop - marginBottom, bgOffsetX, bgHeight, bgOffsetY, bgWidth);
        }

        for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {

            Row currentRow = (Row) rows.elementAt(rowIndex);
            int leftOffset = marginLeft + paddingLeft;

            int index;
            for (index = 0; index < currentRow.leftItems.size(); index++) {

                Element leftItem;
                (leftItem = (Element) currentRow.leftItems.elementAt(index)).paintRows(paintContext, x + leftOffset, y + currentRow.yOffset);
                leftOffset += leftItem.getWidth();
            }

            // The right offset grows before each draw; with width 200, 10 of right margin plus
            // padding and items 30 and 20 wide, they are drawn at x+160 and x+140.
            leftOffset = marginRight + paddingRight;

            // Right floats are laid out from the right edge inwards
            for (index = 0; index < currentRow.rightItems.size(); index++) {

                Element rightItem = (Element) currentRow.rightItems.elementAt(index);
                leftOffset += rightItem.getWidth();
                rightItem.paintRows(paintContext, x + width - leftOffset, y + currentRow.yOffset);
            }

            // Centre items begin at the row's xOffset plus the left margin and padding.
            leftOffset = marginLeft + paddingLeft;

            for (index = 0; index < currentRow.centerItems.size(); index++) {

                Element centerItem;
                (centerItem = (Element) currentRow.centerItems.elementAt(index)).paintRows(paintContext, x + currentRow.xOffset + leftOffset, y + currentRow.yOffset);
                leftOffset += centerItem.getWidth();
            }
        }
    }

    public final int innerWidth() {
        // Active floats narrow the space left for centre items; a float whose remaining height is
        // 0 no longer counts.
        return width - marginLeft - paddingLeft - paddingRight - marginRight - (leftFloatHeight > 0 ? leftFloatWidth : 0) - (rightFloatHeight > 0 ? rightFloatWidth : 0);
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {

        // Excludes any float height still hanging below the last row, which getContentBottom adds
        // by taking the larger of the two.
        return contentHeight + paddingBottom + marginBottom;
    }

    public final int getContentBottom() {

        return contentHeight + Math.max(leftFloatHeight, rightFloatHeight) + paddingBottom + marginBottom;
    }

    public final void addChild(Element element) {
        currentRow.centerItems.addElement(element);
    }

    /**
     * If an earlier left float still has height left, contentHeight jumps past that remainder
     * before the new float's size replaces it.
     */
    public final void addLeftFloat(Element width) {

        currentRow.leftItems.addElement(width);

        if (leftFloatHeight > 0) {

            contentHeight += leftFloatHeight;
        }

        leftFloatHeight = width.getHeight();
        leftFloatWidth = width.getWidth();
    }

    public final void addRightFloat(Element element) {

        // The current row is closed first, so the right float starts a new row; its height
        // replaces the old value but its width adds to the right float width.
        closeRow();
        currentRow.rightItems.addElement(element);
        rightFloatHeight = element.getHeight();
        rightFloatWidth += element.getWidth();
    }

    public final void closeRow() {

        Element element;

        // Only rows holding centre items advance contentHeight, by their tallest item.
        if (currentRow.centerItems.size() > 0) {

            for (int i = 0; i < currentRow.centerItems.size(); i++) {

                if ((element = (Element) currentRow.centerItems.elementAt(i)).getHeight() > currentRow.maxHeight) {

                    currentRow.maxHeight = element.getHeight();
                }
            }

            // 2 = centered, 3 = right aligned, otherwise left aligned
            if (alignMode == 2) {

                // Example: width 200, left float 40, right float 20, items 60 wide gives 40 + (200
                // - 40 - 20 - 60) / 2 = 80.
                currentRow.xOffset = leftFloatWidth + (width - leftFloatWidth - rightFloatWidth - currentRow.totalWidth()) / 2;

            } else if (alignMode == 3) {

                // Example: width 200, margins and padding totalling 20, items 60 and right float
                // 20 give 100, to which paintRows adds the left margin and padding.
                currentRow.xOffset = width - marginRight - marginLeft - paddingRight - paddingLeft - currentRow.totalWidth() - rightFloatWidth;

            } else {

                currentRow.xOffset = leftFloatWidth;
            }

            currentRow.yOffset = contentHeight;
            contentHeight += currentRow.maxHeight;

            // A float 50 tall beside rows 20 tall has 30, then 10, then -10 left, and at that
            // point its height and width are cleared.
            if (leftFloatHeight > 0) {

                leftFloatHeight -= currentRow.maxHeight;
            }

            if (leftFloatHeight <= 0) {

                leftFloatHeight = 0;
                leftFloatWidth = 0;
            }

            if (rightFloatHeight > 0) {

                rightFloatHeight -= currentRow.maxHeight;
            }

            if (rightFloatHeight <= 0) {

                rightFloatHeight = 0;
                rightFloatWidth = 0;
            }

            rows.addElement(currentRow);
            currentRow = new Row();

        } else if (currentRow.leftItems.size() > 0 || currentRow.rightItems.size() > 0) {

            // A row holding only floats is stored at the current height without moving
            // contentHeight down.
            currentRow.xOffset = leftFloatWidth;
            currentRow.yOffset = contentHeight;
            rows.addElement(currentRow);
            currentRow = new Row();
        }
    }

    public final void closeLeftFloat() {

        // Pushes following rows below the rest of the left float, then clears it.
        if (leftFloatHeight > 0) {

            contentHeight += leftFloatHeight;
            leftFloatHeight = 0;
            leftFloatWidth = 0;
        }
    }

    public final void closeRightFloat() {

        // Pushes following rows below the rest of the right float, then clears it.
        if (rightFloatHeight > 0) {

            contentHeight += rightFloatHeight;
            rightFloatHeight = 0;
            rightFloatWidth = 0;
        }
    }

    public final void updateRows(int x, int y, int yOffset, Highlighter highlighter) {

        for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {

            Row currentRow = (Row) rows.elementAt(rowIndex);
            int xOffset = marginLeft + paddingLeft;

            // Only centre items receive the update; floats in the row are not passed on.
            for (int i = 0; i < currentRow.centerItems.size(); i++) {

                Element element;
                (element = (Element) currentRow.centerItems.elementAt(i)).updateRows(x, y + currentRow.xOffset + xOffset, yOffset + currentRow.yOffset, highlighter);
                xOffset += element.getWidth();
            }
        }
    }

    /**
     * One row of the layout: centre items follow xOffset, floats are drawn against the edges, and
     * yOffset is the row's top inside the layout.
     */
    private static class Row {

        public Vector centerItems;
        public Vector leftItems;
        public Vector rightItems;
        public int xOffset;
        public int yOffset;
        public int maxHeight;

        public Row() {

            centerItems = new Vector();
            leftItems = new Vector();
            rightItems = new Vector();
            maxHeight = 0;
        }

        public final int totalWidth() {

            int total = 0;

            for (int index = centerItems.size() - 1; index >= 0; index--) {

                total += ((Element) centerItems.elementAt(index)).getWidth();
            }

            return total;
        }
    }
}
