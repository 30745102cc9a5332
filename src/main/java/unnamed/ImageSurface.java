/*
 * Lays out a small HTML subset into a tree of Layout rows and paints it, while keeping a list of
 * link anchors for focus navigation. render resets the state and parses a whole document, and
 * appendHtml parses more into the same tree. Both then close the open row and pass each new
 * anchor's index and area to the view's updateRows. HtmlParser calls back startElement, text and
 * endElement, which push styles onto a StyleStack, open nested block layouts, place images and
 * wrap text. state.maxWidth holds the width still free on the current row.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class ImageSurface implements ElementHandler {
    private StyleStack state;
    private Layout view;
    private Vector anchors = new Vector();
    /**
     * Index into anchors of the focused link, or -1 for none; paint copies it into the context's
     * cachedIndex.
     */
    public int activeAnchor = -1;
    private Vector imageLoaders = new Vector();
    private HtmlParser parser = new HtmlParser(this);

    public final void addImageLoader(ImageLoader loader) {
        this.imageLoaders.addElement(loader);
    }

    public final void render(String html, Node node, int width) {
        // Widths under 100 are raised to 100 before layout.
        if (width < 100) {
            width = 100;
        }

        try {
            this.view = new Layout(null, width) {
            };
            this.state = new StyleStack(this.view, node);
            // Anchors from an earlier render are dropped and focus is cleared, so anchor indexes
            // start again at 0 for the new document.
            this.anchors.setSize(0);
            this.activeAnchor = -1;
            this.parser.parse(html);
            this.updateLayout();

            for(int i = 0; i < this.anchors.size(); ++i) {
                Anchor anchor = (Anchor)this.anchors.elementAt(i);
                this.view.updateRows(i, 0, 0, anchor.area);
            }

        } catch (Exception e) {
            System.out.println(e.getClass());
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
    }

    public final void appendHtml(String html) {
        if (this.view != null && this.state != null) {
            try {
                // Only anchors added by this parse are passed to updateRows; earlier anchors keep
                // their existing areas.
                int previousCount = this.anchors.size();
                this.parser.parse(html);
                this.updateLayout();

                for(int i = previousCount; i < this.anchors.size(); ++i) {
                    Anchor anchor = (Anchor)this.anchors.elementAt(i);
                    this.view.updateRows(i, 0, 0, anchor.area);
                }

            } catch (Exception e) {
                System.out.println(e.getClass());
                System.out.println(e.getMessage());
                e.printStackTrace();
            }
        } else {
            // Needs a prior render, since view and state are created there.
            System.out.println("Cannot render more if nothing has been rendered yet");
        }
    }

    public final int getHeight() {
        return this.view == null ? 0 : this.view.getHeight();
    }

    public final void paint(Graphics2 graphics, int x, int y) {
        if (this.view != null) {
            PaintContext context;
            (context = new PaintContext()).graphics = graphics;
            context.layout.left = graphics.getClipX();
            context.layout.top = graphics.getClipY();
            context.layout.width = graphics.getClipWidth();
            context.layout.height = graphics.getClipHeight();
            context.cachedIndex = this.activeAnchor;
            this.view.paintRows(context, x, y);
        }
    }

    /**
     * Only y and height matter; x and width are not used by the overlap test.
     */
    public final boolean hitTestActive(int x, int y, int width, int height) {
        Anchor anchor;
        if ((anchor = (Anchor)this.anchors.elementAt(this.activeAnchor)) != null) {
            return anchor.overlaps(y, height);
        } else {
            return false;
        }
    }

    public final String getActiveHref() {
        if (this.activeAnchor != -1) {
            Anchor anchor;
            return (anchor = (Anchor)this.anchors.elementAt(this.activeAnchor)).href;
        } else {
            return null;
        }
    }

    public final Highlighter getAnchorRect(int index) {
        if (index >= 0 && index < this.anchors.size()) {
            Anchor anchor;
            return (anchor = (Anchor)this.anchors.elementAt(index)).area;
        } else {
            return null;
        }
    }

    public final String getAnchorHref(int index) {
        if (index >= 0 && index < this.anchors.size()) {
            Anchor anchor;
            return (anchor = (Anchor)this.anchors.elementAt(index)).href;
        } else {
            return null;
        }
    }

    // Focuses the next anchor inside the visible band, or none (-1) if there is none.
    public final boolean focusNext(int x, int y, int width, int height) {
        int start = 0;
        // The search continues after the current anchor only while that anchor still overlaps the
        // band; otherwise it restarts from the first anchor. Example: anchors at tops 0, 30 and
        // 100, each 20 tall, with band y 25 and height 50. Starting from -1, anchor 0 is skipped
        // because it ends at 20, and anchor 1 is chosen. The next call starts at anchor 2, whose
        // top of 100 lies past 75, so focus becomes -1 and false is returned.
        if (this.activeAnchor != -1 && ((Anchor)this.anchors.elementAt(this.activeAnchor)).overlaps(y, height)) {
            start = this.activeAnchor + 1;
        }

        int found = -1;

        for(int i = start; i < this.anchors.size(); ++i) {
            Anchor anchor;
            if ((anchor = (Anchor)this.anchors.elementAt(i)).overlaps(y, height)) {
                found = i;
                break;
            }
        }

        this.activeAnchor = found;
        if (found != -1) {
            return true;
        } else {
            return false;
        }
    }

    // Focuses the previous anchor inside the visible band, or none (-1) if there is none.
    public final boolean focusPrevious(int x, int y, int width, int height) {
        int start = this.anchors.size() - 1;
        // Mirrors focusNext: it steps back from the current anchor only while that anchor is still
        // in the band, otherwise it starts from the last anchor.
        if (this.activeAnchor != -1 && ((Anchor)this.anchors.elementAt(this.activeAnchor)).overlaps(y, height)) {
            start = this.activeAnchor - 1;
        }

        int found = -1;

        for(int i = start; i >= 0; --i) {
            Anchor anchor;
            if ((anchor = (Anchor)this.anchors.elementAt(i)).overlaps(y, height)) {
                found = i;
                break;
            }
        }

        this.activeAnchor = found;
        if (found != -1) {
            return true;
        } else {
            return false;
        }
    }

    private void updateLayout() {
        // Closes the current row and resets the free width to the inner width of the current
        // layout, so the next content begins a new row.
        this.state.layout.closeRow();
        this.state.maxWidth = this.state.layout.innerWidth();
    }

    private void appendText(String text) {
        int textWidth;
        // The test is strict, so text exactly as wide as the free space is still wrapped.
        if ((textWidth = this.state.currentFont().measureWidth(text)) < this.state.maxWidth) {
            this.state.maxWidth -= textWidth;
            this.state.layout.addChild(new TextElement(this.state, text));
        } else {
            // The head that fits goes on this row, a new row is opened, and the tail is laid out
            // recursively until a piece fits.
            int splitIndex = findWrapIndex(text, this.state.maxWidth, this.state.currentFont());
            this.state.layout.addChild(new TextElement(this.state, text.substring(0, splitIndex)));
            this.updateLayout();
            this.appendText(text.substring(splitIndex));
        }
    }

    // Returns where text should be broken to fit maxWidth, preferring word boundaries
    // and skipping the spaces after the break.
    private static int findWrapIndex(String text, int maxWidth, TextRenderer font) {
        int position = 0;
        int measured = 0;
        int length;
        if ((length = text.length()) == 0) {
            return 0;
        } else {
            int end;
            do {
                end = position;
                // Each pass extends the candidate to the next space after position, or to the end
                // of the text, and keeps it only while the prefix fits. With one pixel per
                // character, "ab cd ef" at maxWidth 5 stops at 5, which is "ab cd".
                if (position < length && (end = text.indexOf(32, position + 1)) == -1) {
                    end = length;
                }

                if ((measured = font.measureWidth(text.substring(0, end))) <= maxWidth) {
                    position = end;
                }
            } while(position != length && measured <= maxWidth);

            int split = position;
            end = position;
            if (split == 0) {
                // When not even the first word fits, characters are added until the prefix reaches
                // maxWidth; for "abcdefgh" at one pixel per character and maxWidth 3 this gives 3.
                while(true) {
                    end = split;
                    if (split >= length || font.measureWidth(text.substring(0, split)) >= maxWidth) {
                        break;
                    }

                    ++split;
                }
            }

            split = end;

            // Spaces right after the break move into the head, so "ab cd ef" returns 6 and the
            // next row starts with "ef".
            for(; end < length && text.charAt(end) == ' '; ++end) {
                split = end + 1;
            }

            end = split;
            // A zero result becomes the whole length, so non-empty text always yields a head of at
            // least one character.
            if (split == 0) {
                end = length;
            }

            return end;
        }
    }

    public final void startElement(String namespace, String tag, Hashtable attributes) {
        Object element = null;
        Style style;
        if (attributes != null) {
            // The style comes from tag, id and class through the state's node. It is pushed before
            // any layout step, so the clear and float values below are read from it.
            style = this.state.node.createStyle(tag, (String) attributes.get("id"), (String) attributes.get("class"));
        } else {
            style = this.state.node.createStyle(tag, null, null);
        }

        this.state.pushState(style);
        // A clear value of 2 or 4 closes the left float and 3 or 4 closes the right, so 4 closes
        // both.
        if (this.state.currentClear() == 2 || this.state.currentClear() == 4) {
            this.state.layout.closeLeftFloat();
        }

        if (this.state.currentClear() == 3 || this.state.currentClear() == 4) {
            this.state.layout.closeRightFloat();
        }

        if (tag.equals("a")) {
            Anchor anchor = new Anchor();
            if (attributes != null) {
                anchor.href = (String) attributes.get("href");
            }
            this.anchors.addElement(anchor);
            // The new anchor's index stays in markerIndex until its closing tag sets it back to
            // -1.
            this.state.markerIndex = this.anchors.size() - 1;
        }

        if (tag.equals("p") || tag.equals("div") || tag.equals("h1") || tag.equals("h2") || tag.equals("h3") || tag.equals("h4") || tag.equals("h5") || tag.equals("h6")) {
            this.updateLayout();
            // Block tags end the current row and open a child layout as wide as the remaining free
            // width; it stays current until endElement.
            Layout block = new Layout(this.state, this.state.maxWidth);
            this.state.layout.addChild(block);
            this.state.setLayout(block);
        } else if (tag.equals("img")) {
            Image image = null;
            String source = null;
            if (attributes != null) {
                source = (String) attributes.get("src");
            }

            if (source == null) {
                // A missing src reaches the loaders as an empty string; if no loader returns an
                // image, an ImageItem with a null image is still placed.
                source = "";
            }

            int i = 0;

            // The first loader that returns an image wins.
            while(i < this.imageLoaders.size() && (image = ((ImageLoader)this.imageLoaders.elementAt(i)).getImage(this, source)) == null) {
                ++i;
            }

            ImageItem item = new ImageItem(this.state, image);
            // An image wider than the free space first starts a new row; its width is then taken
            // from maxWidth, which goes below zero when the image is wider than the whole row.
            if (this.state.maxWidth < item.getWidth()) {
                this.updateLayout();
            }

            this.state.maxWidth -= item.getWidth();
            // A float value of 2 places the image as a left float, 3 as a right float, and any
            // other value inline.
            if (this.state.currentFloat() == 2) {
                this.state.layout.addLeftFloat(item);
            } else if (this.state.currentFloat() == 3) {
                this.state.layout.addRightFloat(item);
            } else {
                this.state.layout.addChild(item);
            }
        }

    }

    public final void text(String namespace, String text) {
        if (text.length() > 0) {
            this.appendText(text);
        }

    }

    public final void endElement(String namespace, String tag) {
        // A block end tag closes the row inside the block, returns to the parent layout and closes
        // a row there as well; br only closes the row.
        if (!tag.equals("p") && !tag.equals("div") && !tag.equals("h1") && !tag.equals("h2") && !tag.equals("h3") && !tag.equals("h4") && !tag.equals("h5") && !tag.equals("h6")) {
            if (tag.equals("br")) {
                this.updateLayout();
            }
        } else {
            this.updateLayout();
            if (this.state.layout.parentLayout != null) {
                this.state.setLayout(this.state.layout.parentLayout);
            } else {
                System.out.println("Closing tag without corresponding start tag.");
            }

            this.updateLayout();
        }

        if (tag.equals("a")) {
            this.state.markerIndex = -1;
        }

        // Runs for every end tag to balance the pushState in startElement, so each start tag needs
        // a matching end event.
        this.state.popState();
    }

    private static final class Anchor {
        public String href;
        public Highlighter area = new Highlighter();

        public final boolean overlaps(int y, int height) {
            // The ranges are half-open: an anchor whose bottom equals y, or whose top equals y +
            // height, does not overlap.
            if (this.area.top >= y + height || this.area.top + this.area.height <= y) {
                return false;
            }

            return true;
        }
    }
}
