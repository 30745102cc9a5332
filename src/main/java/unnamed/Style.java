/*
 * Holds one set of layout and appearance values for an element: visibility, focus, margins,
 * padding, border, colors, font, gaps and two weights. EMPTY is a shared instance left at the
 * field initializers, where margins, paddings, borderRadius, gaps and weights start at -1.
 * getDefaultStyle lazily builds one shared instance with concrete values, and the copy constructor
 * duplicates another style field by field.
 */
package unnamed;

/**
 * Mutable layout context.
 */
public final class Style {
    /**
     * Shared across callers, so changing its fields affects every user of EMPTY.
     */
    public static final Style EMPTY = new Style();
    private static Style defaultStyle;

    public int visible = 0;
    public int focusable = 0;
    public int marginLeft = -1;
    public int marginTop = -1;
    public int marginRight = -1;
    public int marginBottom = -1;
    public int paddingLeft = -1;
    public int paddingTop = -1;
    public int paddingRight = -1;
    public int paddingBottom = -1;
    public int alignment = 0;
    public int borderWidth = 0;
    public int borderStyle = 0;
    public int borderRadius = -1;
    public int borderColor = 0;
    public int textColor = 0;
    public int backgroundStyle = 0;
    public int fontSize = 0;
    public int fontStyle = 0;
    public Image font = null;
    public int gapX = -1;
    public int gapY = -1;

    public int weightX = -1;
    public int weightY = -1;

    public static Style getDefaultStyle() {
        // Built on the first call and then returned as the same instance every time, so callers
        // that modify it change the default for everyone.
        if (defaultStyle == null) {
            defaultStyle = new Style();
            defaultStyle.visible = 1;
            defaultStyle.focusable = 1;
            defaultStyle.marginLeft = 0;
            defaultStyle.marginTop = 0;
            defaultStyle.marginRight = 0;
            defaultStyle.marginBottom = 0;
            defaultStyle.paddingLeft = 0;
            defaultStyle.paddingTop = 0;
            defaultStyle.paddingRight = 0;
            defaultStyle.paddingBottom = 0;
            defaultStyle.borderStyle = 1;
            defaultStyle.borderRadius = 0;
            defaultStyle.borderColor = 0xFF000000;
            defaultStyle.borderWidth = 2;
            defaultStyle.textColor = 0xFF000000; // Default text color
            defaultStyle.backgroundStyle = 0;
            defaultStyle.alignment = 1;
            defaultStyle.fontSize = 1;
            defaultStyle.fontStyle = 1;
            defaultStyle.font = null;
            defaultStyle.gapX = 0;
            defaultStyle.gapY = 0;
            defaultStyle.weightX = 0;
            defaultStyle.weightY = 0;
        }
        return defaultStyle;
    }

    public Style() {
    }

    /**
     * Copies every field, including the font reference, so the copy shares the same Image but its
     * numbers can change independently.
     */
    public Style(Style other) {
        this.visible = other.visible;
        this.focusable = other.focusable;
        this.marginLeft = other.marginLeft;
        this.marginTop = other.marginTop;
        this.marginRight = other.marginRight;
        this.marginBottom = other.marginBottom;
        this.paddingLeft = other.paddingLeft;
        this.paddingTop = other.paddingTop;
        this.paddingRight = other.paddingRight;
        this.paddingBottom = other.paddingBottom;
        this.alignment = other.alignment;
        this.borderWidth = other.borderWidth;
        this.borderStyle = other.borderStyle;
        this.borderRadius = other.borderRadius;
        this.borderColor = other.borderColor;
        this.textColor = other.textColor;
        this.backgroundStyle = other.backgroundStyle;
        this.fontSize = other.fontSize;
        this.fontStyle = other.fontStyle;
        this.weightX = other.weightX;
        this.weightY = other.weightY;
        this.gapX = other.gapX;
        this.gapY = other.gapY;
        this.font = other.font;
    }
}
