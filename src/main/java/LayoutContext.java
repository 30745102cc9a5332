/*
 * Holds the state used while laying content out into lines: a list of ViewStyle entries whose last
 * element counts as current, the current LineBox and its content width, the style sheet, and a
 * link index starting at -1. Most getters read one field of the last style and return a default
 * when the field holds its unset marker. getMaxCount and getFont instead search from the innermost
 * style outward for the first non-zero value.
 */
import java.util.Vector;

public final class LayoutContext {
	public Vector styles;
	public int linkIndex;
	public LineBox currentLine;
	public int width;
	public StyleSheet styleSheet;

	/**
	 * The shared style is added first, so lastElement always has an entry unless it is removed
	 * later.
	 */
	public LayoutContext(LineBox paramLineBox, StyleSheet paramStyleSheet) {
		this.styles = new Vector();
		this.linkIndex = -1;
		this.currentLine = paramLineBox;
		this.width = this.currentLine.getContentWidth();
		this.styleSheet = paramStyleSheet;
		ViewStyle localViewStyle = ViewStyle.getShared();
		this.styles.addElement(localViewStyle);
	}

	public final void setCurrentLine(LineBox paramLineBox) {
		// The width is re-read with every line change so it always matches the current line.
		this.currentLine = paramLineBox;
		this.width = this.currentLine.getContentWidth();
	}

	public final int getStartIndex() {
		int i;
		// -1 marks the margin-style fields as unset and gives 0; the fields read by getFloatState
		// and getLeftFloatState use 0 as unset and give 1.
		if ((i = ((ViewStyle) this.styles.lastElement()).marginLeft) != -1)
			return i;
		return 0;
	}

	public final int getEndIndex() {
		int i;
		if ((i = ((ViewStyle) this.styles.lastElement()).marginTop) != -1)
			return i;
		return 0;
	}

	public final int getLength() {
		int i;
		if ((i = ((ViewStyle) this.styles.lastElement()).marginRight) != -1)
			return i;
		return 0;
	}

	public final int getDepth() {
		int i;
		if ((i = ((ViewStyle) this.styles.lastElement()).marginBottom) != -1)
			return i;
		return 0;
	}

	public final int getFloatState() {
		int i;
		if ((i = ((ViewStyle) this.styles.lastElement()).rounded) != 0)
			return i;
		return 1;
	}

	public final int getLeftFloatState() {
		int i;
		if ((i = ((ViewStyle) this.styles.lastElement()).antialias) != 0)
			return i;
		return 1;
	}

	public final int getMaxCount() {
		// Returns the innermost non-zero shadow, or 0 when every style has 0.
		for (int i = this.styles.size() - 1; i >= 0; i--) {
			int j;
			if ((j = ((ViewStyle) this.styles.elementAt(i)).shadow) != 0)
				return j;
		}
		return 0;
	}

	public final Font getFont() {
		// innermost style with a non-zero value decides
		int i = 0;
		for (int j = this.styles.size() - 1; j >= 0; j--) {
			int k;
			if ((k = ((ViewStyle) this.styles.elementAt(j)).visible) != 0) {
				i = k;
				break;
			}
		}
		// Only the value 2 picks the alternate font; any other value, including no match, gives
		// the regular one.
		if (i == 2)
			return Fonts.alternate;
		return Fonts.regular;
	}
}
