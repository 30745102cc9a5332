/*
 * Holds application-wide fonts in static fields, one per drawing role, plus six bitmap fonts. The
 * static block sets the role fonts from FontLoader.getSystemFont, and applyFontSet replaces them
 * all at once with system fonts or bitmap fonts. Fields named Bold always get a first argument of
 * 1 or a bitmap font ending in Bold. Objects that copied a font earlier keep the old one after a
 * switch; for example, TextLabel stores FontSet.textFont when it is built.
 */
package unnamed;

/**
 * Static holder for application-wide font instances (small, title, button, etc.).
 * Initialized in static block to defaults, can be reloaded via applyFontSet(int)
 * to switch between different font size sets.
 */
public final class FontSet {
    /**
     * Bitmap fonts stay null until loadFonts runs for a set of 64, 65 or 66.
     */
    public static TextRenderer font10;
    public static TextRenderer font10Bold;
    public static TextRenderer font11;
    public static TextRenderer font11Bold;
    public static TextRenderer font14;
    public static TextRenderer font14Bold;

    // Fonts by role
    public static TextRenderer smallFont;
    public static TextRenderer smallBoldFont;
    public static TextRenderer labelFont;
    public static TextRenderer textFont;
    public static TextRenderer titleFont;
    public static TextRenderer titleBoldFont;
    public static TextRenderer buttonFont;
    public static TextRenderer menuFont;
    public static TextRenderer menuBoldFont;
    public static TextRenderer headingFont;
    public static TextRenderer captionFont;

    static {
        // The startup defaults match applyFontSet(8), except that headingFont and captionFont are
        // built with a second argument of 0 instead of 8.
        FontLoader.getSystemFont(0, 0);
        FontLoader.getSystemFont(1, 0);
        smallFont = FontLoader.getSystemFont(0, 8);
        smallBoldFont = FontLoader.getSystemFont(1, 8);
        labelFont = FontLoader.getSystemFont(0, 8);
        FontLoader.getSystemFont(1, 8);
        textFont = FontLoader.getSystemFont(0, 8);
        titleFont = FontLoader.getSystemFont(1, 8);
        titleBoldFont = FontLoader.getSystemFont(1, 8);
        buttonFont = FontLoader.getSystemFont(0, 8);
        menuFont = FontLoader.getSystemFont(0, 8);
        menuBoldFont = FontLoader.getSystemFont(1, 8);
        headingFont = FontLoader.getSystemFont(0, 0);
        captionFont = FontLoader.getSystemFont(0, 0);
    }

    /**
     * Loads each bitmap font only while its field is null, so switching between sets 64, 65 and 66
     * reuses fonts that are already loaded; a load that returns null is tried again on the next
     * call.
     */
    private static void loadFonts() {
        if (font10 == null)
            font10 = FontLoader.loadBitmapFont("/bmp2fnt10.bin");

        if (font10Bold == null)
            font10Bold = FontLoader.loadBitmapFont("/bmp2fnt10bd.bin");

        if (font11 == null)
            font11 = FontLoader.loadBitmapFont("/bmp2fnt11.bin");

        if (font11Bold == null)
            font11Bold = FontLoader.loadBitmapFont("/bmp2fnt11bd.bin");

        if (font14 == null)
            font14 = FontLoader.loadBitmapFont("/bmp2fnt14.bin");

        if (font14Bold == null)
            font14Bold = FontLoader.loadBitmapFont("/bmp2fnt14bd.bin");
    }

    /**
     * Handles the values 0, 8, 16, 64, 65 and 66; any other value leaves every role font as it
     * was.
     */
    public static void applyFontSet(int sizeSet) {
        switch (sizeSet) {
            // Most roles get a second argument of 0 here, but labelFont gets 8.
            case 0:
                FontLoader.getSystemFont(0, 16);
                FontLoader.getSystemFont(1, 16);
                smallFont = FontLoader.getSystemFont(0, 0);
                smallBoldFont = FontLoader.getSystemFont(1, 0);
                labelFont = FontLoader.getSystemFont(0, 8);
                FontLoader.getSystemFont(0, 8);
                textFont = FontLoader.getSystemFont(0, 0);
                titleFont = FontLoader.getSystemFont(1, 0);
                titleBoldFont = FontLoader.getSystemFont(1, 0);
                buttonFont = FontLoader.getSystemFont(0, 0);
                menuFont = FontLoader.getSystemFont(0, 0);
                menuBoldFont = FontLoader.getSystemFont(1, 0);
                headingFont = FontLoader.getSystemFont(0, 0);
                captionFont = FontLoader.getSystemFont(0, 0);
                break;
            case 8:
                FontLoader.getSystemFont(0, 0);
                FontLoader.getSystemFont(1, 0);
                smallFont = FontLoader.getSystemFont(0, 8);
                smallBoldFont = FontLoader.getSystemFont(1, 8);
                labelFont = FontLoader.getSystemFont(0, 8);
                FontLoader.getSystemFont(0, 8);
                textFont = FontLoader.getSystemFont(0, 8);
                titleFont = FontLoader.getSystemFont(1, 8);
                titleBoldFont = FontLoader.getSystemFont(1, 8);
                buttonFont = FontLoader.getSystemFont(0, 8);
                menuFont = FontLoader.getSystemFont(0, 8);
                menuBoldFont = FontLoader.getSystemFont(1, 8);
                headingFont = FontLoader.getSystemFont(0, 8);
                captionFont = FontLoader.getSystemFont(0, 8);
                break;
            // Every role gets 16 except labelFont, which gets 0.
            case 16:
                FontLoader.getSystemFont(0, 16);
                FontLoader.getSystemFont(1, 16);
                smallFont = FontLoader.getSystemFont(0, 16);
                smallBoldFont = FontLoader.getSystemFont(1, 16);
                labelFont = FontLoader.getSystemFont(0, 0);
                FontLoader.getSystemFont(0, 0);
                textFont = FontLoader.getSystemFont(0, 16);
                titleFont = FontLoader.getSystemFont(1, 16);
                titleBoldFont = FontLoader.getSystemFont(1, 16);
                buttonFont = FontLoader.getSystemFont(0, 16);
                menuFont = FontLoader.getSystemFont(0, 16);
                menuBoldFont = FontLoader.getSystemFont(1, 16);
                headingFont = FontLoader.getSystemFont(0, 16);
                captionFont = FontLoader.getSystemFont(0, 16);
                break;
            case 64:
                // Every role uses the size-10 bitmap family, with the bold variant for the bold
                // roles.
                loadFonts();
                smallFont = font10;
                smallBoldFont = font10Bold;
                labelFont = font10;
                textFont = font10;
                titleFont = font10Bold;
                titleBoldFont = font10Bold;
                buttonFont = font10;
                menuFont = font10;
                menuBoldFont = font10Bold;
                headingFont = font10;
                captionFont = font10;
                break;
            case 65:
                // labelFont stays one step smaller, at font10, while every other role uses the
                // size-11 fonts.
                loadFonts();
                smallFont = font11;
                smallBoldFont = font11Bold;
                labelFont = font10;
                textFont = font11;
                titleFont = font11Bold;
                titleBoldFont = font11Bold;
                buttonFont = font11;
                menuFont = font11;
                menuBoldFont = font11Bold;
                headingFont = font11;
                captionFont = font11;
                break;
            case 66:
                // labelFont uses font11 while the other roles use the size-14 fonts.
                loadFonts();
                smallFont = font14;
                smallBoldFont = font14Bold;
                labelFont = font11;
                textFont = font14;
                titleFont = font14Bold;
                titleBoldFont = font14Bold;
                buttonFont = font14;
                menuFont = font14;
                menuBoldFont = font14Bold;
                headingFont = font14;
                captionFont = font14;
                break;
        }
    }
}
