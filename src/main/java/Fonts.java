/**
 * The fonts and colours the widgets draw with, as static fields. setFontSize swaps the whole font
 * set at once, as com.zalvira.gui.Skin does: 8, 0 and 16 pick the small, medium and large system
 * fonts, 64 to 66 the bitmap fonts; other values leave the fonts as they are.
 */
public final class Fonts {

	/**
	 * Each line groups names that setFontSize always points at the same Font object.
	 */
	public static Font font, normal, plain, regular;
	public static Font bold, header, highlighted, alternate;
	public static Font smallFont, detailFont;
	public static Font largeFont, captionFont;
	public static Font barFont, menuFont, messageFont, numberFont;
	public static Font nameFont, groupFont;

	/**
	 * The bitmap fonts are cached here after the first use of sizes 64 to 66, and later switches
	 * reuse them.
	 */
	private static Font bmp10, bmp10Bold, bmp11, bmp11Bold, bmp14, bmp14Bold;

	/**
	 * These colours are 0xRRGGBB values; the gradient colours below add a full alpha byte.
	 */
	public static final int textColor = 0x000000;
	public static final int dimTextColor = 0x808080;
	public static final int focusedTextColor = 0xFFFFFF;
	public static final int focusedDimTextColor = 0xD0D8F0;
	public static final int accentTextColor = 0xA0A0A0;
	public static final int itemTextColor = 0x000000;
	public static final int selectedTextColor = 0xFFFFFF;
	public static final int hintColor = 0x808080;
	public static final int placeholderColor = 0x909090;
	public static final int inactiveTextColor = 0x606060;
	public static final int cursorColor = 0x000000;
	public static final int messageColor = 0xC0C8E0;
	public static final int borderColor = 0x7F9DB9;
	public static final int backColor = 0xDDE4F0;
	public static final int backgroundColor = 0xFFFFFF;
	public static final int fillColor = 0xFFFFFF;
	public static final int focusColor = 0x3A6EA5;
	public static final int focusBackground = 0xE8EEF8;
	public static final int focusFillColor = 0xFFFFFF;
	public static final int focusTextColor = 0x000000;
	/** Gradient ends carry full alpha, as DrawUtils.createGradientImage reads it. */
	public static final int gradientTopColor = 0xFFF4F4F4;
	public static final int gradientBottomColor = 0xFFD8D8D8;
	public static final int titleGradientTop = 0xFF5A8AC6;
	public static final int titleGradientBottom = 0xFF1F4E8C;
	public static final int titleTextColor = 0xFFFFFF;
	public static final int softKeyGradientTop = 0xFF5A8AC6;
	public static final int softKeyGradientBottom = 0xFF1F4E8C;
	public static final int softKeyTextColor = 0xFFFFFF;
	public static final int selectionGradientTop = 0xFF6C9AD8;
	public static final int selectionGradientBottom = 0xFF2D5FA8;
	public static final int captionBackColor = 0x1F4E8C;
	public static final int captionTextColor = 0xFFFFFF;
	public static final int boxColor = 0xFFFFFF;
	public static final int boxShadeColor = 0xECECEC;
	public static final int boxBorderColor = 0x7F9DB9;
	public static final int boxTextColor = 0x000000;
	public static final int boxFocusColor = 0xE8EEF8;
	public static final int boxFocusTextColor = 0x000000;

	/** FileEntry kinds. */
	public static final int fileType = 0;
	public static final int directoryType = 1;

	static {
		// Class loading applies size 8, so the public font fields are set before any caller reads
		// them.
		setFontSize(8);
	}

	public static void setFontSize(int size) {
		// n, b, s, l and lb feed the normal, bold, small, large and caption groups assigned at the
		// end.
		Font n, b, s, l, lb;
		switch (size) {
			case 8:
				// Size 8 uses the small font for both normal and small text, and the medium font
				// for large and caption text.
				n = new ScreenFont(0, 0, 8);
				b = new ScreenFont(0, 1, 8);
				s = n;
				l = new ScreenFont(0, 0, 0);
				lb = new ScreenFont(0, 1, 0);
				break;
			case 0:
				n = new ScreenFont(0, 0, 0);
				b = new ScreenFont(0, 1, 0);
				s = new ScreenFont(0, 0, 8);
				l = new ScreenFont(0, 0, 16);
				lb = new ScreenFont(0, 1, 16);
				break;
			// Size 16 has no larger font, so large and caption text reuse the normal and bold
			// fonts.
			case 16:
				n = new ScreenFont(0, 0, 16);
				b = new ScreenFont(0, 1, 16);
				s = new ScreenFont(0, 0, 0);
				l = n;
				lb = b;
				break;
			case 64:
			case 65:
			case 66:
				loadBitmapFonts();
				// For example, size 65 gives bmp11 normal, bmp11Bold bold, bmp10 small, bmp14
				// large and bmp14Bold caption.
				n = size == 64 ? bmp10 : size == 65 ? bmp11 : bmp14;
				b = size == 64 ? bmp10Bold : size == 65 ? bmp11Bold : bmp14Bold;
				s = size == 66 ? bmp11 : bmp10;
				l = size == 64 ? bmp11 : bmp14;
				lb = size == 64 ? bmp11Bold : bmp14Bold;
				break;
			default:
				// Unknown sizes return before any field changes, so the current font set stays in
				// place.
				return;
		}
		font = normal = plain = regular = n;
		bold = header = highlighted = alternate = b;
		smallFont = detailFont = s;
		largeFont = l;
		captionFont = lb;
		// Bar, number and group text use the bold font; menu, message and name text use the normal
		// font.
		barFont = b;
		menuFont = messageFont = nameFont = n;
		numberFont = groupFont = b;
	}

	// Each bitmap font file is read once, on first use.
	private static void loadBitmapFonts() {
		// All six fonts are loaded together, so checking bmp10 alone tells whether the group is
		// loaded.
		if (bmp10 == null) {
			bmp10 = new BitmapFont("/bmp2fnt10.bin");
			bmp10Bold = new BitmapFont("/bmp2fnt10bd.bin");
			bmp11 = new BitmapFont("/bmp2fnt11.bin");
			bmp11Bold = new BitmapFont("/bmp2fnt11bd.bin");
			bmp14 = new BitmapFont("/bmp2fnt14.bin");
			bmp14Bold = new BitmapFont("/bmp2fnt14bd.bin");
		}
	}
}
