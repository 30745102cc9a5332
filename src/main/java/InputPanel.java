/*
 * Shows XHTML content in a scrolling pane. setHtml lays the content out to the width inside the
 * margins and scrolls back to the top, and appendHtml adds more. handleKey moves link focus or
 * reports the chosen link to the listener, passing keys on to ScrollPane when focus does not move.
 */
import com.zalvira.gui.util.Rect;
import javax.microedition.lcdui.Graphics;

public class InputPanel extends ScrollPane {
    private ChatScreen2 listener;
    private int marginLeft;
    private int marginRight;
    private int marginTop;
    protected XhtmlView items;
    
    public InputPanel() {
        this.items = new XhtmlView();
        new String();
        this.listener = null;
        this.marginLeft = 1;
        this.marginRight = 1;
        this.marginTop = 1;
    }
    
    public final void setListener(ChatScreen2 listener) {
        this.listener = listener;
    }
    
    public final void setHtml(String content, StyleSheet entry) {
        int width = getWidth() - marginLeft - marginRight;
        items.render(content, entry, width);
        setOffset(0);
    }
    
    public final void appendHtml(String content) {
        items.renderMore(content);
    }
    
    public final String getLinkHref(int index) {
        return items.getLinkHref(index);
    }
    
    public final Rect getLinkBounds(int index) {
        return items.getLinkBounds(index);
    }
    
    public final void onReset() {
    }
    
    public int getContentHeight() {
        return items.getContentHeight();
    }
    
    /**
     * One step is 80% of the visible height, so 200 pixels scroll by 160.
     */
    public int getScrollStep() {
        return getHeight() * 8 / 10;
    }
    
    public void paintContent2(Graphics g) {
        items.paint(g, marginLeft, marginTop);
    }

    public void handleKey(int keyCode) {
        // These offsets and the pane size are passed to every link query below.
        int xOffset = ScrollPane.toScreenX(0) + marginLeft;
        int yOffset = toScreen(0) + marginTop;
        int width = getWidth();
        int height = getHeight();
        
        // Mapped code 7 reports the focused link and its index only if it has an href and isLinkAt
        // accepts it for the current view; otherwise the listener gets -1 and null.
        if (KeyCodes.mapKey(keyCode) == 7 && listener != null) {
            if (items.getFocusIndex() != -1 && items.getFocusedHref() != null && 
                    items.isLinkAt(xOffset, yOffset, width, height)) {
                listener.onLinkTapped(items.getFocusIndex(), items.getFocusedHref());
            } else {
                listener.onLinkTapped(-1, null);
            }
        }
        
        // Mapped codes 3 and 4 first try to move link focus back or forward. Only when that
        // returns false does the key scroll the pane through ScrollPane.handleKey.
        if (KeyCodes.mapKey(keyCode) == 3) {
            if (items.focusPrevLink(xOffset, yOffset, width, height)) {
                showScrollbar();
                updateParent();
            } else {
                super.handleKey(keyCode);
            }
        } else if (KeyCodes.mapKey(keyCode) == 4) {
            if (items.focusNextLink(xOffset, yOffset, width, height)) {
                showScrollbar();
                updateParent();
            } else {
                super.handleKey(keyCode);
            }
        }
    }
}
