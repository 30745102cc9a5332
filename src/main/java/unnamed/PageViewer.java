/*
 * Shows text pages one at a time in a non-selectable list screen. Each page passes through
 * StringReplacer, then MarkupFormatter, is wrapped in a body element and added as an entry styled
 * by the shared layout node. addPage stores a page and shows it at once. With more than one page,
 * paint draws a rounded "n of m" indicator near the bottom, with arrows toward the neighbouring
 * pages, and getContentHeight adds room for it. Two mapped keys step backward and forward; other
 * keys go to the list.
 */
package unnamed;

import java.util.Vector;

public final class PageViewer extends ListScreen2 {
    private Node        layout = new Node();
    private Vector      pages = new Vector();
    private int         pageIndex = 0;
    private String      pageLabel = "";

    private final int[] leftArrowBits = {0,0,0,0xffffffff,0,0,0xffffffff,0xffffffff,0,0xffffffff,0xffffffff,0xffffffff,0xffffffff,0xffffffff,0xffffffff,0xffffffff,0,0xffffffff,0xffffffff,0xffffffff,0,0,0xffffffff,0xffffffff,0,0,0,0xffffffff};
    private final int[] rightArrowBits = {0xffffffff,0,0,0,0xffffffff,0xffffffff,0,0,0xffffffff,0xffffffff,0xffffffff,0,0xffffffff,0xffffffff,0xffffffff,0xffffffff,0xffffffff,0xffffffff,0xffffffff,0,0xffffffff,0xffffffff,0,0,0xffffffff,0,0,0};
    private Image rightArrow, leftArrow;

    public PageViewer() {
        layout = Node.create();
        Style textStyle;
        textStyle = new Style();
        textStyle.marginRight = 3;
        textStyle.marginBottom = 3;
        textStyle.textColor = 0xffffffff;
        // Body text is white with 3-pixel right and bottom margins, and images get 3-pixel top and
        // left margins.
        layout.addStyle(textStyle, "body", null, null);
        Style imgStyle;
        imgStyle = new Style();
        imgStyle.alignment = 2;
        imgStyle.marginTop = 3;
        imgStyle.marginLeft = 3;
        layout.addStyle(imgStyle, "img", null, null);

        // Both pixel arrays are decoded as images 4 wide and 7 high.
        rightArrow = ImageDecoder.decode(rightArrowBits, 4, 7);
        leftArrow = ImageDecoder.decode(leftArrowBits, 4, 7);
        setSelectable(false);
        scrollerImage = Theme.imageOf("imgScrollerOnDim");
        list.setImageLoader(new ImageCache());
    }

    public final void addPage(String s) {
        pages.addElement(s);
        showPage(pages.size() - 1);
    }

    public final int getPageCount() {
        return pages.size();
    }

    /**
     * Clears only the stored pages; once at most one remains, paint draws no indicator.
     */
    public final void clearPages() {
        pages.setSize(0);
    }

    public final void paint(Graphics2 g2) {
        Theme.applyColor(g2, "colorContentDimHeadline");
        g2.fillRect(0, 0, width, height);
        super.paint(g2);

        if (pages.size() > 1) {
            // The indicator is padded 10 pixels before and 15 after the label: a 30-pixel label
            // gives a 55-pixel-wide box, centred horizontally.
            int bw = 10 + FontSet.smallFont.stringWidth(pageLabel) + 15;
            int bh = 4 + FontSet.smallFont.getHeight();
            int x = (width - bw) / 2;
            int y = height - 6 - bh + 2;

            g2.setColor(47, 47, 47);
            g2.fillRoundRect(x, y, bw, bh, 10, 10);

            g2.setColor(255, 255, 255);
            FontSet.smallFont.drawString(g2, pageLabel, width / 2, height - 6, 33);

            // Each arrow appears only when a page exists in that direction, so the first page
            // shows only the right arrow.
            if (pageIndex > 0) {
                g2.drawImage(leftArrow, x + 3, y + bh / 2, 6);
            }
            if (pageIndex < pages.size() - 1) {
                g2.drawImage(rightArrow, x + bw - rightArrow.getWidth() - 3, y + bh / 2, 6);
            }
        }
    }

    public final void paintOverlay(Graphics2 g2) {
        super.paintOverlay(g2);
    }

    public final int getContentHeight() {
        if (pages.size() > 1) {
            // Reserves the font height plus 8 pixels so content can scroll clear of the indicator.
            return super.getContentHeight() + FontSet.smallFont.getHeight() + 8;
        }
        return super.getContentHeight();
    }

    private void showPage(int index) {
        // Out-of-range indexes are ignored; otherwise index 1 of 3 pages gives the label "2 of 3".
        if (index >= 0 && index < pages.size()) {
            pageIndex = index;
            pageLabel = (1 + index) + " of " + pages.size();
            String text = (String)pages.elementAt(index);
            String textFixed = StringReplacer.replace(text);
            String body = MarkupFormatter.format(textFixed);
            addEntry("<body>" + body + "</body>", layout);
            refresh();
        }
    }

    private void showPrevPage() {
        if (pageIndex > 0)
            showPage(pageIndex - 1);
    }

    private void showNextPage() {
        if (pageIndex < pages.size() - 1)
            showPage(pageIndex + 1);
    }

    public final void handleKey(int key) {
        // The two codes come from KeyMapper; at the first or last page the step does nothing.
        if (KeyMapper.mapKeyCode(key) == 32005) {
            showPrevPage();
        } else if (KeyMapper.mapKeyCode(key) == 32006) {
            showNextPage();
        } else {
            super.handleKey(key);
        }
    }
}
