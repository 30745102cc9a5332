/*
 * Shows one stored message string at a time as HTML, with a rounded "n of m" pager at the bottom
 * when there is more than one. addMessage appends a message and shows it straight away. showPage
 * encodes the text, converts its BBCode with BbCodeFormatter.toHtml, wraps it in <body>, and hands
 * it to setHtml with the style sheet set up in the constructor. Two mapped keys step between
 * messages, and other keys go to InputPanel.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PagedTextView extends InputPanel {

    private StyleSheet document = new StyleSheet();
    private Vector pages = new Vector();
    private int pageIndex = 0;
    private String pageLabel = "";
    /**
     * Each array holds 4 columns by 7 rows of ARGB pixels for createRGBImage.
     */
    private final int[] prevArrowPixels = {
        0, 0, 0, -1,
        0, 0, -1, -1,
        0, -1, -1, -1,
        -1, -1, -1, -1,
        0, -1, -1, -1,
        0, 0, -1, -1,
        0, 0, 0, -1
    };
    private final int[] nextArrowPixels = {
        -1, 0, 0, 0,
        -1, -1, 0, 0,
        -1, -1, -1, 0,
        -1, -1, -1, -1,
        -1, -1, -1, 0,
        -1, -1, 0, 0,
        -1, 0, 0, 0
    };
    private Image nextArrow;
    private Image prevArrow;

    public PagedTextView() {
        // The StyleSheet created by the field initializer is replaced here, so the rules below are
        // added to the one returned by getInstance.
        document = StyleSheet.getInstance();
        ViewStyle body = new ViewStyle();
        body.marginRight = 3;
        body.marginBottom = 3;
        body.borderColor = -1;
        document.addRule(body, "body", null, null);

        ViewStyle img = new ViewStyle();
        img.rounded = 2;
        img.marginTop = 3;
        img.marginLeft = 3;
        document.addRule(img, "img", null, null);

        // With processAlpha true, the 0 entries are fully transparent.
        nextArrow = Image.createRGBImage(nextArrowPixels, 4, 7, true);
        prevArrow = Image.createRGBImage(prevArrowPixels, 4, 7, true);

        removeBorder(false);
        setScrollbarImage(Instango.scrollerBlackImage);
        items.addImageLoader(new ImageLoader());
    }

    public final void addMessage(String text) {
        pages.addElement(text);
        showPage(pages.size() - 1);
    }

    public final int getMessageCount() {
        return pages.size();
    }

    public final void clearMessages() {
        // Only the stored messages are dropped; pageIndex, pageLabel and the HTML already shown
        // stay as they were.
        pages.setSize(0);
    }

    public final void paintContent(Graphics g) {
        DrawUtils.drawNinePatch(g, MenuScreen.titleImage, 0, 0, getWidth(), getHeight(), 8, 8, 8, 8);
        super.paintContent(g);
        if (pages.size() > 1) {
            int width = Fonts.font.stringWidth(pageLabel);
            // The box is the label width plus 25 pixels, for the arrows and padding. A 30-pixel
            // label gives a 55-pixel box.
            int boxW = width + 16 + 5 + 4;
            int boxH = Fonts.font.getHeight() + 4;
            int boxX = (getWidth() - boxW) / 2;
            // The box's bottom edge sits 4 pixels above the view's bottom, and the label's bottom
            // sits at height - 6, inside it.
            int boxY = getHeight() - 6 - boxH + 2;
            g.setColor(47, 47, 47);
            g.fillRoundRect(boxX, boxY, boxW, boxH, 10, 10);
            g.setColor(255, 255, 255);
            Fonts.font.drawString(g, pageLabel, getWidth() / 2, getHeight() - 6, Graphics.BOTTOM | Graphics.HCENTER);
            // Each arrow is drawn only when there is a message in that direction.
            if (pageIndex > 0) {
                g.drawImage(prevArrow, boxX + 3, boxY + boxH / 2, Graphics.VCENTER | Graphics.LEFT);
            }
            if (pageIndex < pages.size() - 1) {
                g.drawImage(nextArrow, boxX + boxW - nextArrow.getWidth() - 3, boxY + boxH / 2, Graphics.VCENTER | Graphics.LEFT);
            }
        }
    }

    public final void paintContent2(Graphics g) {
        super.paintContent2(g);
    }

    public final int getContentHeight() {
        if (pages.size() > 1) {
            // The extra font height plus 8 reserves room for the pager, and only when the pager is
            // drawn.
            return super.getContentHeight() + Fonts.font.getHeight() + 8;
        }
        return super.getContentHeight();
    }

    private void showPage(int index) {
        // Out-of-range indexes are ignored, so an empty list shows nothing new.
        if (index >= 0 && index < pages.size()) {
            pageIndex = index;
            // For example, index 1 of 3 messages gives "2 of 3".
            pageLabel = new StringBuffer(String.valueOf(index + 1)).append(" of ").append(pages.size()).toString();
            String text = (String)pages.elementAt(index);
            // Encoding runs before BBCode conversion, so the tags that toHtml inserts are not
            // themselves encoded.
            text = LinkParser.encodeHtmlSpecialChars(text);
            text = BbCodeFormatter.toHtml(text);
            text = new StringBuffer("<body>").append(text).append("</body>").toString();
            setHtml(text, document);
            updateParent();
        }
    }

    public final void handleKey(int key) {
        // Mapped code 5 goes back and 6 goes forward. At either end the key is consumed without
        // effect rather than passed to InputPanel.
        if (KeyCodes.mapKey(key) == 5) {
            if (pageIndex > 0) {
                showPage(pageIndex - 1);
            }
        } else if (KeyCodes.mapKey(key) == 6) {
            if (pageIndex < pages.size() - 1) {
                showPage(pageIndex + 1);
            }
        } else {
            super.handleKey(key);
        }
    }
}
