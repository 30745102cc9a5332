/*
 * Lays out child elements into lines, with left and right floats that narrow the space beside
 * them, and later draws them. Children go into currentLine through add, addFloatLeft or
 * addFloatRight. finishCurrentLine commits that line: it fixes the line's top at the running y
 * cursor and its height at the tallest inline child, then shrinks the remaining float heights by
 * that height. draw and calcRectEnclosingLink walk only the committed lines, so elements still in
 * currentLine are neither drawn nor measured until finishCurrentLine runs.
 */
package com.zalvira.gui.xhtml;

import com.zalvira.gui.util.Rect;

import java.util.Vector;

public class ElementContainer extends Element {

    /**
     * One row of layout. top and height are set when the row is committed. floatOffset holds the
     * left-float width active at that moment and shifts the row's inline elements right.
     */
    private static class Line {

        public Vector inlineElements;
        public Vector leftFloats;
        public Vector rightFloats;
        public int floatOffset;
        public int top;
        public int height;

        public Line() {
            inlineElements = new Vector();
            leftFloats = new Vector();
            rightFloats = new Vector();
        }
    };
    public Vector lines;
    public Line currentLine;
    public int width;
    public int paddingLeft;
    public int paddingRight;
    public int paddingTop;
    public int paddingBottom;
    public int marginLeft;
    public int marginRight;
    public int marginTop;
    public int marginBottom;
    public int bkColor;
    /**
     * Running vertical cursor inside the box. It starts below the top margin and padding, and each
     * committed line or cleared float advances it.
     */
    public int y;
    public ElementContainer parentContainer;
    /**
     * Remaining vertical extent of the active left float. While it is positive, floatWidthLeft is
     * taken out of the available width.
     */
    public int floatHeightLeft;
    public int floatWidthLeft;
    public int floatHeightRight;
    public int floatWidthRight;

    public ElementContainer(RenderContext renderContext, int width) {
        super(renderContext);

        lines = new Vector();
        currentLine = new Line();
        this.width = width;
        paddingLeft = paddingTop = paddingRight = paddingBottom = 0;
        marginLeft = marginTop = marginRight = marginBottom = 0;
        bkColor = 0;
        parentContainer = null;
        y = 0;
        floatHeightLeft = floatHeightRight = 0;
        floatWidthLeft = floatWidthRight = 0;

        if (renderContext != null) {
            paddingTop = renderContext.getPaddingTop();
            paddingRight = renderContext.getPaddingRight();
            paddingBottom = renderContext.getPaddingBottom();
            paddingLeft = renderContext.getPaddingLeft();
            marginTop = renderContext.getMarginTop();
            marginRight = renderContext.getMarginRight();
            marginBottom = renderContext.getMarginBottom();
            marginLeft = renderContext.getMarginLeft();
            bkColor = renderContext.getBkColor();
            // The enclosing container is the one current in the render context at creation time.
            parentContainer = renderContext.getCurrentContainer();
        }
        y = marginTop + paddingTop;
    }

    public void draw(DrawContext context, int x, int y) {
        Line line;
        Element element;
        int localX;

        // draw the background
        if (bkColor != 0) {
            context.g.setColor(bkColor);
            context.g.fillRect(x + marginLeft, y + marginTop,
                    getWidth() - marginLeft - marginRight,
                    getHeight() - marginTop - marginBottom);
        }

        // draw all the elements
        for (int lineIndex = 0; lineIndex < lines.size(); lineIndex++) {
            line = (Line) lines.elementAt(lineIndex);

            // draw the left floats
            localX = marginLeft + paddingLeft;
            for (int i = 0; i < line.leftFloats.size(); i++) {
                element = (Element) line.leftFloats.elementAt(i);
                element.draw(context, x + localX, y + line.top);
                localX += element.getWidth();
            }

            // draw the right floats
            localX = marginRight;
            for (int i = 0; i < line.rightFloats.size(); i++) {
                element = (Element) line.rightFloats.elementAt(i);
                localX += element.getWidth();
                element.draw(context,
                        x + getWidth() - paddingRight - localX, y + line.top);
            }

            // draw the inline elements
            localX = marginLeft + paddingLeft;
            for (int i = 0; i < line.inlineElements.size(); i++) {
                element = (Element) line.inlineElements.elementAt(i);
                element.draw(context,
                        x + line.floatOffset + localX, y + line.top);
                localX += element.getWidth();
            }
        }
    }

    /**
     * For example, width 240 with 2 of margin and 3 of padding on each side plus an active 50-wide
     * left float leaves 240-10-50=180.
     */
    public int getAvailableWidth() {
        return width - marginLeft - paddingLeft - paddingRight - marginRight
                - (floatHeightLeft > 0 ? floatWidthLeft : 0)
                - (floatHeightRight > 0 ? floatWidthRight : 0);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return y + paddingBottom + marginBottom;
    }

    /**
     * Unlike getHeight, this adds the part of a float that still hangs below the last committed
     * line.
     */
    public int getFullEnclosingHeight() {
        int fullHeight = y + Math.max(floatHeightLeft, floatHeightRight);
        return fullHeight + paddingBottom + marginBottom;
    }

    public void add(Element e) {
        // add it to the current line
        currentLine.inlineElements.addElement(e);
    }

    /**
     * The float is not preceded by finishCurrentLine, so it joins the current row. floatWidthLeft
     * is replaced, not summed.
     */
    public void addFloatLeft(Element e) {
        currentLine.leftFloats.addElement(e);

        // move below a previous left float that is still active
        if (floatHeightLeft > 0) {
            y += floatHeightLeft;
        }
        floatHeightLeft = e.getHeight();
        floatWidthLeft = e.getWidth();
    }

    /**
     * Pending inline elements are committed first, so a right float starts a new row. Widths are
     * summed, so several active right floats narrow the line together.
     */
    public void addFloatRight(Element e) {
        finishCurrentLine();
        currentLine.rightFloats.addElement(e);
        floatHeightRight = e.getHeight();
        floatWidthRight += e.getWidth();
    }

    public void finishCurrentLine() {
        Element element;

        if (currentLine.inlineElements.size() > 0) {
            // calculate the line height
            for (int i = 0; i < currentLine.inlineElements.size(); i++) {
                element = (Element) currentLine.inlineElements.elementAt(i);
                if (element.getHeight() > currentLine.height) {
                    currentLine.height = element.getHeight();
                }
            }
            currentLine.floatOffset = floatWidthLeft;

            // add this line to the list of lines and create
            // another empty line.
            currentLine.top = y;
            y += currentLine.height;
            // Float heights count down by each row's height. For example, a left float with 40
            // remaining goes 40→24→8→-8 over three 16-high rows and is reset to zero on the third.
            if (floatHeightLeft > 0) {
                floatHeightLeft -= currentLine.height;
            }
            if (floatHeightLeft <= 0) {
                floatHeightLeft = floatWidthLeft = 0;
            }
            if (floatHeightRight > 0) {
                floatHeightRight -= currentLine.height;
            }
            if (floatHeightRight <= 0) {
                floatHeightRight = floatWidthRight = 0;
            }
            lines.addElement(currentLine);
            currentLine = new Line();
        } else if (currentLine.leftFloats.size() > 0
                || currentLine.rightFloats.size() > 0) {
            // commit lines that hold only floats
            currentLine.floatOffset = floatWidthLeft;
            currentLine.top = y;
            lines.addElement(currentLine);
            currentLine = new Line();
        }
    }

    /**
     * Moves the cursor past whatever remains of the left float and ends that float, so later
     * content starts below it.
     */
    public void clearFloatLeft() {
        if (floatHeightLeft > 0) {
            y += floatHeightLeft;
            floatWidthLeft = floatHeightLeft = 0;
        }
    }

    public void clearFloatRight() {
        if (floatHeightRight > 0) {
            y += floatHeightRight;
            floatHeightRight = 0;
            floatWidthRight = 0;
        }
    }

    /**
     * Only inline elements are visited, at the same positions draw uses. The resulting rect grows
     * to cover every inline part of the given link.
     */
    public void calcRectEnclosingLink(int linkId, int x, int y, Rect rect) {
        Line line;
        Element currentElement;

        for (int lineIndex = 0; lineIndex < lines.size(); lineIndex++) {
            line = (Line) lines.elementAt(lineIndex);
            int localX = marginLeft + paddingLeft;
            for (int i = 0; i < line.inlineElements.size(); i++) {
                currentElement = (Element) line.inlineElements.elementAt(i);
                currentElement.calcRectEnclosingLink(linkId,
                        x + line.floatOffset + localX, y + line.top, rect);
                localX += currentElement.getWidth();
            }
        }
    }
}
