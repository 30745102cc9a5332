/*
 * Base layout node with zero size and no drawing. It records only the link it belongs to;
 * subclasses override size, draw and link-bounds calculation.
 */
package com.zalvira.gui.xhtml;

import com.zalvira.gui.util.Rect;

public class Element {

    public static final int NoLink = -1;
    public int linkId;

    /**
     * Takes the link id that is open in the render context at creation, so elements built inside a
     * link share its id. A null context leaves NoLink.
     */
    public Element(RenderContext renderContext) {
        linkId = NoLink;
        if (renderContext != null) {
            linkId = renderContext.getCurrentLinkId();
        }
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    public int getLinkId() {
        return linkId;
    }
    
    public void setLinkId(int linkId) {
        this.linkId = linkId;
    }
    
    public void draw(DrawContext context, int x, int y) {
    }

    public void calcRectEnclosingLink(int linkId, int x, int y, Rect rect) {
    }
}
