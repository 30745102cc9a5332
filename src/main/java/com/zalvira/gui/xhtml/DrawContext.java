/*
 * Carries per-paint state to element draw calls: the graphics target, the selected link id, and
 * the visible area.
 */
package com.zalvira.gui.xhtml;

import com.zalvira.gui.GraphicsEx;
import com.zalvira.gui.util.Rect;

public class DrawContext {

    public GraphicsEx g;
    public int selectedLinkId;
    public Rect clipRect;

    public DrawContext() {
        selectedLinkId = -1;
        clipRect = new Rect();
    }
}
