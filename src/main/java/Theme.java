/**
 * Colours of the tab bar.
 */
public final class Theme {
	/**
	 * Each value is a 24-bit 0xRRGGBB colour with no alpha byte.
	 */
	public static final int TAB_BACKGROUND = 0xDDE4F0;
	public static final int TAB_SELECTED_BACKGROUND = 0xFFFFFF;
	public static final int TAB_STEP = 0xC8D2E4;
	public static final int TAB_BORDER = 0x8C9CB8;
	public static final int TAB_TEXT = 0x404040;
	public static final int SELECTED_TAB_BORDER = 0x000000;
	public static final int SELECTED_TAB_SIDES = 0x8C9CB8;
}
