/*
 * Holds the style state while a document is turned into elements. It keeps a stack of Style
 * objects with the default style at the bottom, the current link id, and the container receiving
 * new elements. Element constructors read from it. Font weight, text decoration and both colours
 * search the stack from the top for the first non-zero value. Padding, margin, float and clear
 * read only the top style and map an unset marker to a fixed value. Values pushed with pushStyle
 * apply to elements created until the matching popStyle.
 */
package com.zalvira.gui.xhtml;

import com.zalvira.gui.Skin;
import com.zalvira.gui.util.Font;

import java.util.Vector;

public class RenderContext {

    public Stylesheet stylesheet;
    /**
     * Reset from the container's available width whenever the current container changes.
     */
    public int remainingWidth;
    public Vector styleStack;
    public int linkId;
    public ElementContainer currentContainer;

    /**
     * container must be non-null, since its available width is read at once.
     */
    public RenderContext(ElementContainer container, Stylesheet stylesheet) {
        styleStack = new Vector();
        linkId = ElementContainer.NoLink;

        currentContainer = container;
        remainingWidth = currentContainer.getAvailableWidth();
        this.stylesheet = stylesheet;

        // start with the default style at the bottom of the stack
        Style defaultStyle = Style.getDefaultStyle();
        styleStack.addElement(defaultStyle);
    }

    public ElementContainer getCurrentContainer() {
        return currentContainer;
    }

    public void setCurrentContainer(ElementContainer container) {
        currentContainer = container;
        remainingWidth = currentContainer.getAvailableWidth();
    }

    public void setCurrentLinkId(int id) {
        linkId = id;
    }

    public int getCurrentLinkId() {
        return linkId;
    }

    public void pushStyle(Style style) {
        styleStack.addElement(style);
    }

    /**
     * On an empty stack this does nothing. However, popping the default style empties the stack,
     * and the box getters below then fail, because Vector.lastElement throws on an empty Vector.
     */
    public void popStyle() {
        if (styleStack.size() > 0) {
            styleStack.removeElementAt(styleStack.size() - 1);
        }
    }

    public int getFontWeight() {
        Style style;
        int fontWeight;
        // Searches from the top down. For example, with the stack [default, style with weight 2,
        // style with 0], this returns 2.
        for (int i = styleStack.size() - 1; i >= 0; i--) {
            style = (Style) styleStack.elementAt(i);
            fontWeight = style.fontWeight;
            if (fontWeight != 0) {
                return fontWeight;
            }
        }
        return 0;
    }

    public int getTextDecoration() {
        Style style;
        int decoration;
        for (int i = styleStack.size() - 1; i >= 0; i--) {
            style = (Style) styleStack.elementAt(i);
            decoration = style.textDecoration;
            if (decoration != 0) {
                return decoration;
            }
        }
        return 0;
    }

    /**
     * Only the top style counts, so padding is not inherited from enclosing styles. A value of -1
     * means unset and yields 0.
     */
    public int getPaddingTop() {
        Style style = (Style) styleStack.lastElement();
        int padding = style.paddingTop;
        if (padding != -1) {
            return padding;
        }
        return 0;
    }

    public int getPaddingRight() {
        Style style = (Style) styleStack.lastElement();
        int padding = style.paddingRight;
        if (padding != -1) {
            return padding;
        }
        return 0;
    }

    public int getPaddingBottom() {
        Style style = (Style) styleStack.lastElement();
        int padding = style.paddingBottom;
        if (padding != -1) {
            return padding;
        }
        return 0;
    }

    public int getPaddingLeft() {
        Style style = (Style) styleStack.lastElement();
        int padding = style.paddingLeft;
        if (padding != -1) {
            return padding;
        }
        return 0;
    }

    public int getMarginTop() {
        Style style = (Style) styleStack.lastElement();
        int margin = style.marginTop;
        if (margin != -1) {
            return margin;
        }
        return 0;
    }

    public int getMarginRight() {
        Style style = (Style) styleStack.lastElement();
        int margin = style.marginRight;
        if (margin != -1) {
            return margin;
        }
        return 0;
    }

    public int getMarginBottom() {
        Style style = (Style) styleStack.lastElement();
        int margin = style.marginBottom;
        if (margin != -1) {
            return margin;
        }
        return 0;
    }

    public int getMarginLeft() {
        Style style = (Style) styleStack.lastElement();
        int margin = style.marginLeft;
        if (margin != -1) {
            return margin;
        }
        return 0;
    }

    public int getFloat() {
        Style style = (Style) styleStack.lastElement();
        int value = style.floatStyle;
        // A zero value on the top style yields 1 instead.
        if (value != 0) {
            return value;
        }
        return 1;
    }

    public int getClear() {
        Style style = (Style) styleStack.lastElement();
        int value = style.clear;
        if (value != 0) {
            return value;
        }
        return 1;
    }

    public int getColor() {
        Style style;
        int cl;
        for (int i = styleStack.size() - 1; i >= 0; i--) {
            style = (Style) styleStack.elementAt(i);
            cl = style.color;
            // A colour value of 0 counts as unset, so the lookup falls through to lower styles. A
            // style therefore cannot choose 0 over an inherited colour.
            if (cl != 0) {
                return cl;
            }
        }
        return 0;
    }

    public int getBkColor() {
        Style style;
        int cl;
        for (int i = styleStack.size() - 1; i >= 0; i--) {
            style = (Style) styleStack.elementAt(i);
            cl = style.bkColor;
            if (cl != 0) {
                return cl;
            }
        }
        return 0;
    }

    public Font getFont() {
        int fontWeight = getFontWeight();
        // Weight 2 selects Skin.fontBold; any other weight, including 0, selects Skin.fontDefault.
        if (fontWeight == 2) {
            return Skin.fontBold;
        }
        return Skin.fontDefault;
    }
}
