import com.zalvira.gui.util.Rect;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Stacks lines of items vertically. contentHeight is both the height used so far and the y of the
 * next line.
 */
public class LineBox extends BaseCallbackAdapter {

    /**
     * Lines of text to be rendered
     */
    private Vector lines = new Vector();

    /**
     * Current line we're working on.
     */
    public SessionData currentLine = new SessionData(this);

    /**
     * Maximum width this line box should stretch across.
     */
    private int width;

    /**
     * Size of margin on left side.
     */
    private int marginLeft = 0;

    /**
     * Size of margin on right side.
     */
    private int marginRight = 0;

    /**
     * Space above the element.
     */
    private int marginTop = 0;

    /**
     * Space below the element.
     */
    public int marginBottom = 0;

    /**
     * Padding left on the left side of the LineBox.
     */
    private int paddingLeft = 0;
    /**
     * Padding the right side.
     */
    private int paddingRight = 0;

    /**
     * Padding above the LineBox (on the top side)
     */
    public int paddingTop = 0;

    /**
     * Padding below the LineBox.
     */
    public int paddingBottom = 0;

    /**
     * Background color to render behind the whole linebox
     */
    private int backgroundColor = 0;

    /**
     * Parent line box.
     */
    public LineBox parent = null;

    /**
     * Local height of the content area in this box.
     * <p>
     * NOT height of the whole LineBox (which would include children)
     * <p>
     * Also where the next text line will be placed
     */
    public int contentHeight = 0;

    /**
     * Pixel amount left needed to be free. While positive, the left offset
     * is taken from the content width.
     */
    public int floatLeftRemaining = 0;

    /**
     * Positive amount of pixels needing to be reserved. 
     */
    public int floatLeftOffset = 0;

    /**
     * Same for right.
     */
    public int floatRightRemaining = 0;

    public int floatRightOffset = 0;

    /**
     * Creates a LineBox of the given width.
     * 
     * @param style The document style used for this LineBox
     * @param width Maximum width in pixels.
     */
    public LineBox(LayoutContext style, int width) {
        // contentHeight starts at marginTop + paddingTop. Example: margin 4 and padding 2 put the
        // first line at y = 6.
        this.width = width;

        // Create margins
        if (style != null) {
            this.marginTop = style.getStartIndex();
            this.marginRight = style.getEndIndex();
            this.marginBottom = style.getLength();
            this.marginLeft = style.getDepth();

            // Create padding
            paddingTop = ((ViewStyle) style.styles.lastElement()).paddingLeft != -1
                    ? ((ViewStyle) style.styles.lastElement()).paddingLeft : 0;
            // Each padding is read from a field of the last ViewStyle in style.styles. A value
            // of -1 means unset and gives 0.
            paddingRight = ((ViewStyle) style.styles.lastElement()).paddingTop != -1
                    ? ((ViewStyle) style.styles.lastElement()).paddingTop : 0;
            paddingBottom = ((ViewStyle) style.styles.lastElement()).paddingRight != -1
                    ? ((ViewStyle) style.styles.lastElement()).paddingRight : 0;
            paddingLeft = ((ViewStyle) style.styles.lastElement()).paddingBottom != -1
                    ? ((ViewStyle) style.styles.lastElement()).paddingBottom : 0;

            // A colour of 0 means no background is painted, so pure black cannot be used as a
            // fill.
            this.backgroundColor = style.getMaxCount();

            parent = style.currentLine;
        }

        // start after margin and padding
        this.contentHeight = paddingTop + marginTop;
    }

    public final void onEvent(Display2 display, int x, int y) {
        if (this.backgroundColor != 0) {
            display.graphics.setColor(this.backgroundColor);
            Graphics graphics = display.graphics;
            // The fill covers the area inside the padding, with its height taken from getFlags().
            graphics.fillRect(x + paddingLeft, y + paddingTop,
                    width - paddingLeft - paddingRight,
                    getFlags() - paddingTop - paddingBottom);
        }

        for (int i = 0; i < lines.size(); i++) {
            SessionData logLine = (SessionData) lines.elementAt(i);

            int startX = paddingLeft + marginLeft;

            // Render the element groups
            for (int t = 0; t < logLine.groups.size(); t++) {
                BaseCallbackAdapter el = (BaseCallbackAdapter) logLine.groups.elementAt(t);
                el.onEvent(display, x + startX, y + logLine.position);
                startX += el.getType();
            }

            // Render pending (right aligned)
            startX = paddingLeft + marginLeft;
            for (int t = 0; t < logLine.pending.size(); t++) {
                BaseCallbackAdapter el = (BaseCallbackAdapter) logLine.pending.elementAt(t);
                // Right-aligned: startX grows before drawing, so the first pending item ends up
                // rightmost.
                startX += el.getType();

                el.onEvent(display, x + width - marginRight - startX, y
                        + logLine.position);
            }

            startX = paddingLeft + marginLeft;

            // Render in-words
            for (int t = 0; t < logLine.contacts.size(); t++) {
                BaseCallbackAdapter el = (BaseCallbackAdapter) logLine.contacts.elementAt(t);
                // In-word items are shifted by the left float offset captured when the line was
                // ended.
                el.onEvent(display, x + logLine.count + startX, y + logLine.position);
                startX += el.getType();
            }
        }
    }

    /**
     * Returns the usable width of the editable content area.
     * 
     * @return Width in pixels
     */
    public final int getContentWidth() {
        // Float reservations narrow the width only while their remaining height is positive.
        // Example: width 200, no margins or padding, and a 50 px left float give 150.
        return width - paddingLeft - marginLeft - marginRight - paddingRight
        - (floatLeftRemaining > 0 ? floatLeftOffset : 0)
        - (floatRightRemaining > 0 ? floatRightOffset : 0);
    }

    /**
     * Returns the width of this LineBox.
     * 
     * @return width
     */
    public final int getType() {
        return width;
    }

    /**
     * Returns height of this lineBox.
     * 
     * @return Height in pixels
     */
    public final int getFlags() {
        return contentHeight + marginBottom + paddingBottom;
    }

    /**
     * Add one object to the current line.
     * 
     * @param obj The BaseCallbackAdapter (or Cell) to add to the end of the current line
     */
    public final void addItem(BaseCallbackAdapter obj) {
        currentLine.contacts.addElement(obj);
    }

    /**
     * Ends currentLine object (if not empty) and starts a new line.
     */
    public final void endLine() {
        // break current linestring (add it to lines list)
        if (currentLine.contacts.size() > 0) {
            // set line (element) height..
            for (int t = 0; t < currentLine.contacts.size(); t++) {
                BaseCallbackAdapter el = (BaseCallbackAdapter) currentLine.contacts.elementAt(t);
                // The line is as tall as its tallest in-word item.
                if (el.getFlags() > currentLine.flags) {
                    currentLine.flags = el.getFlags();
                }
            }

            // Position and float offset are frozen now, so floats added later do not move this
            // line.
            currentLine.count = floatLeftOffset;
            currentLine.position = contentHeight;

            // Only lines with in-word items add height. Lines holding only groups or pending items
            // take a position but no height.
            contentHeight += currentLine.flags; // adjust content height

            if (floatLeftRemaining > 0) {
                // The float reservation is used up line by line. Example: 30 px remaining with 12
                // px lines reaches -6 after three lines and is reset.
                floatLeftRemaining -= currentLine.flags;
            }
            // Went over the last line that needed room? (reset it)
            if (floatLeftRemaining <= 0) {
                floatLeftRemaining = 0;
                floatLeftOffset = 0;
            }

            if (floatRightRemaining > 0) {
                floatRightRemaining -= currentLine.flags;
            }
            // Ditto
            if (floatRightRemaining <= 0) {
                floatRightRemaining = 0;
                floatRightOffset = 0;
            }

            lines.addElement(currentLine);
            currentLine = new SessionData(this);
        } else if (currentLine.groups.size() > 0 || currentLine.pending.size() > 0) {
            // Break a line with only groups or pending items

            // Again, positions and stuff
            currentLine.count = floatLeftOffset;
            currentLine.position = contentHeight;

            // An entirely empty current line is never added.
            lines.addElement(currentLine);
            currentLine = new SessionData(this);
        }
    }

    /**
     * Passes an update on to every in-word item of the lines.
     * 
     * @param display Value passed on unchanged to each item
     * @param x Pixel X offset
     * @param y Pixel Y offset
     * @param area Area passed on to each item
     */
    public final void onUpdate(int display, int x, int y, Rect area) {
        for (int i = 0; i < lines.size(); i++) {
            SessionData logLine = (SessionData) lines.elementAt(i);

            int startX = paddingLeft + marginLeft;

            // Only in-word items get updates. Groups and pending items are skipped.
            for (int t = 0; t < logLine.contacts.size(); t++) {
                BaseCallbackAdapter el = (BaseCallbackAdapter) logLine.contacts.elementAt(t);
                el.onUpdate(display, x + logLine.count + startX, y + logLine.position, area);
                startX += el.getType();
            }
        }
    }
}
