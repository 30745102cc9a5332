/*
 * Keeps one shared set of static Font fields, one per screen role, which other GUI code reads at
 * draw time (TabView and TextArea read fontDefault and fontBold). A static initializer fills every
 * role with a SystemFont. setFontSize later replaces the whole set, either with new SystemFont
 * objects or with the shared bitmap fonts. For the bitmap sets it first calls loadBmpFonts, which
 * loads those fonts lazily. Code that copied a Font reference into its own field keeps the old
 * font after a switch, because only these static fields are reassigned.
 */
package com.zalvira.gui;

import com.zalvira.gui.util.BitmapFont;
import com.zalvira.gui.util.Font;
import com.zalvira.gui.util.SystemFont;

public class Skin {
	public static final int FONT_SYSTEM_SMALL = 8;
	public static final int FONT_SYSTEM_MEDIUM = 0;
	public static final int FONT_SYSTEM_LARGE = 16;
	/**
	 * The FONT_BMP1_* values have no case in setFontSize, so passing one of them leaves every role
	 * font as it is.
	 */
	public static final int FONT_BMP1_SMALL = 32;
	public static final int FONT_BMP1_MEDIUM = 33;
	public static final int FONT_BMP1_LARGE = 34;
	public static final int FONT_BMP2_SMALL = 64;
	public static final int FONT_BMP2_MEDIUM = 65;
	public static final int FONT_BMP2_LARGE = 66;
	/**
	 * These stay null until loadBmpFonts runs. After that, one BitmapFont object is shared by
	 * several role fields, such as fontDefault and fontSmall in the small set.
	 */
	public static BitmapFont bmpFontSegoe10, bmpFontSegoe10Bold;
	public static BitmapFont bmpFontSegoe11, bmpFontSegoe11Bold;
	public static BitmapFont bmpFontSegoe14, bmpFontSegoe14Bold;
	/**
	 * Role fonts are paired as plain and bold. Every setFontSize case reassigns all fourteen of
	 * them, so no role keeps a font from the previous set.
	 */
	public static Font fontLarge, fontLargeBold;
	public static Font fontDefault, fontBold;
	public static Font fontSmall, fontSmallBold;
	public static Font fontControl, fontControlBold;
	public static Font fontWindowBarsBold, fontWindowBars;
	public static Font fontMenu, fontMenuShortcut;
	public static Font fontRosterItem, fontRosterGroup;

	// SystemFont arguments: face, style, size
	static {
		// The style argument is 0 for the plain member of each pair and 1 for the bold one. This
		// initial set matches the FONT_SYSTEM_SMALL case except for the roster fonts, which here
		// use face 0 and size 0 rather than face 64 and size 8.
		fontLarge = new SystemFont(0, 0, 0);
		fontLargeBold = new SystemFont(0, 1, 0);
		fontDefault = new SystemFont(0, 0, 8);
		fontBold = new SystemFont(0, 1, 8);
		fontSmall = new SystemFont(0, 0, 8);
		fontSmallBold = new SystemFont(0, 1, 8);
		fontControl = new SystemFont(0, 0, 8);
		fontControlBold = new SystemFont(0, 1, 8);
		fontWindowBarsBold = new SystemFont(0, 1, 8);
		fontWindowBars = new SystemFont(0, 0, 8);
		fontMenu = new SystemFont(0, 0, 8);
		fontMenuShortcut = new SystemFont(0, 1, 8);
		fontRosterItem = new SystemFont(0, 0, 0);
		fontRosterGroup = new SystemFont(0, 1, 0);
	}

	/**
	 * Selects the font set for one of the FONT_* constants; unknown values
	 * leave the current fonts unchanged.
	 * @param size one of the FONT_* constants
	 */
	public static void setFontSize(final int size) {
		// Each system-font case builds fresh SystemFont objects on every call. Each bitmap case
		// only reassigns references to the cached bitmap fonts.
		switch (size) {
			case FONT_SYSTEM_SMALL:
				fontLarge = new SystemFont(0, 0, 0);
				fontLargeBold = new SystemFont(0, 1, 0);
				fontDefault = new SystemFont(0, 0, 8);
				fontBold = new SystemFont(0, 1, 8);
				fontSmall = new SystemFont(0, 0, 8);
				fontSmallBold = new SystemFont(0, 1, 8);
				fontControl = new SystemFont(0, 0, 8);
				fontControlBold = new SystemFont(0, 1, 8);
				fontWindowBarsBold = new SystemFont(0, 1, 8);
				fontWindowBars = new SystemFont(0, 0, 8);
				fontMenu = new SystemFont(0, 0, 8);
				fontMenuShortcut = new SystemFont(0, 1, 8);
				fontRosterItem = new SystemFont(64, 0, 8);
				fontRosterGroup = new SystemFont(64, 1, 8);
				break;
			// Compared with the small set, sizes shift one step: the large roles use 16, the
			// default, control, bar and menu roles use 0, and the small roles keep 8.
			case FONT_SYSTEM_MEDIUM:
				fontLarge = new SystemFont(0, 0, 16);
				fontLargeBold = new SystemFont(0, 1, 16);
				fontDefault = new SystemFont(0, 0, 0);
				fontBold = new SystemFont(0, 1, 0);
				fontSmall = new SystemFont(0, 0, 8);
				fontSmallBold = new SystemFont(0, 1, 8);
				fontControl = new SystemFont(0, 0, 0);
				fontControlBold = new SystemFont(0, 1, 0);
				fontWindowBarsBold = new SystemFont(0, 1, 0);
				fontWindowBars = new SystemFont(0, 0, 0);
				fontMenu = new SystemFont(0, 0, 0);
				fontMenuShortcut = new SystemFont(0, 1, 0);
				fontRosterItem = new SystemFont(64, 0, 0);
				fontRosterGroup = new SystemFont(64, 1, 0);
				break;
			case FONT_SYSTEM_LARGE:
				fontLarge = new SystemFont(0, 0, 16);
				fontLargeBold = new SystemFont(0, 1, 16);
				fontDefault = new SystemFont(0, 0, 16);
				fontBold = new SystemFont(0, 1, 16);
				fontSmall = new SystemFont(0, 0, 0);
				fontSmallBold = new SystemFont(0, 1, 0);
				fontControl = new SystemFont(0, 0, 16);
				fontControlBold = new SystemFont(0, 1, 16);
				fontWindowBarsBold = new SystemFont(0, 1, 16);
				fontWindowBars = new SystemFont(0, 0, 16);
				fontMenu = new SystemFont(0, 0, 16);
				fontMenuShortcut = new SystemFont(0, 1, 16);
				fontRosterItem = new SystemFont(64, 0, 16);
				fontRosterGroup = new SystemFont(64, 1, 16);
				break;
			// loadBmpFonts must run before these assignments, because the bitmap fields are null
			// until loaded. Without it, every role field would be set to null.
			case FONT_BMP2_SMALL:
				loadBmpFonts();
				fontLarge = bmpFontSegoe11;
				fontLargeBold = bmpFontSegoe11Bold;
				fontDefault = bmpFontSegoe10;
				fontBold = bmpFontSegoe10Bold;
				fontSmall = bmpFontSegoe10;
				fontSmallBold = bmpFontSegoe10Bold;
				fontControl = bmpFontSegoe10;
				fontControlBold = bmpFontSegoe10Bold;
				fontWindowBarsBold = bmpFontSegoe10Bold;
				fontWindowBars = bmpFontSegoe10;
				fontMenu = bmpFontSegoe10;
				fontMenuShortcut = bmpFontSegoe10Bold;
				fontRosterItem = bmpFontSegoe10;
				fontRosterGroup = bmpFontSegoe10Bold;
				break;
			case FONT_BMP2_MEDIUM:
				loadBmpFonts();
				fontLarge = bmpFontSegoe14;
				fontLargeBold = bmpFontSegoe14Bold;
				fontDefault = bmpFontSegoe11;
				fontBold = bmpFontSegoe11Bold;
				fontSmall = bmpFontSegoe10;
				fontSmallBold = bmpFontSegoe10Bold;
				fontControl = bmpFontSegoe11;
				fontControlBold = bmpFontSegoe11Bold;
				fontWindowBarsBold = bmpFontSegoe11Bold;
				fontWindowBars = bmpFontSegoe11;
				fontMenu = bmpFontSegoe11;
				fontMenuShortcut = bmpFontSegoe11Bold;
				fontRosterItem = bmpFontSegoe11;
				fontRosterGroup = bmpFontSegoe11Bold;
				break;
			case FONT_BMP2_LARGE:
				loadBmpFonts();
				fontLarge = bmpFontSegoe14;
				fontLargeBold = bmpFontSegoe14Bold;
				fontDefault = bmpFontSegoe14;
				fontBold = bmpFontSegoe14Bold;
				fontSmall = bmpFontSegoe11;
				fontSmallBold = bmpFontSegoe11Bold;
				fontControl = bmpFontSegoe14;
				fontControlBold = bmpFontSegoe14Bold;
				fontWindowBarsBold = bmpFontSegoe14Bold;
				fontWindowBars = bmpFontSegoe14;
				fontMenu = bmpFontSegoe14;
				fontMenuShortcut = bmpFontSegoe14Bold;
				fontRosterItem = bmpFontSegoe14;
				fontRosterGroup = bmpFontSegoe14Bold;
				break;
		}
	}

	// Loads each bitmap font file on first use only.
	private static void loadBmpFonts() {
		// Each field is filled only while it is null. If one constructor throws, the fonts already
		// loaded stay set, and a later call retries only the missing ones.
		if (bmpFontSegoe10 == null)
			bmpFontSegoe10 = new BitmapFont("/bmp2fnt10.bin");
		if (bmpFontSegoe10Bold == null)
			bmpFontSegoe10Bold = new BitmapFont("/bmp2fnt10bd.bin");
		if (bmpFontSegoe11 == null)
			bmpFontSegoe11 = new BitmapFont("/bmp2fnt11.bin");
		if (bmpFontSegoe11Bold == null)
			bmpFontSegoe11Bold = new BitmapFont("/bmp2fnt11bd.bin");
		if (bmpFontSegoe14 == null)
			bmpFontSegoe14 = new BitmapFont("/bmp2fnt14.bin");
		if (bmpFontSegoe14Bold == null)
			bmpFontSegoe14Bold = new BitmapFont("/bmp2fnt14bd.bin");
	}

}
