import java.util.Vector;

public final class LayoutContext {
	public Vector elements;
	public int mark;
	public LineBox settings;
	public int limit;
	public StyleSheet handler;

	public LayoutContext(LineBox paramLineBox, StyleSheet paramStyleSheet) {
		this.elements = new Vector();
		this.mark = -1;
		this.settings = paramLineBox;
		this.limit = this.settings.getContentWidth();
		this.handler = paramStyleSheet;
		ViewStyle localViewStyle = ViewStyle.getShared();
		this.elements.addElement(localViewStyle);
	}

	public final void setSettings(LineBox paramLineBox) {
		this.settings = paramLineBox;
		this.limit = this.settings.getContentWidth();
	}

	public final int getStartIndex() {
		int i;
		if ((i = ((ViewStyle) this.elements.lastElement()).marginLeft) != -1)
			return i;
		return 0;
	}

	public final int getEndIndex() {
		int i;
		if ((i = ((ViewStyle) this.elements.lastElement()).marginTop) != -1)
			return i;
		return 0;
	}

	public final int getLength() {
		int i;
		if ((i = ((ViewStyle) this.elements.lastElement()).marginRight) != -1)
			return i;
		return 0;
	}

	public final int getDepth() {
		int i;
		if ((i = ((ViewStyle) this.elements.lastElement()).marginBottom) != -1)
			return i;
		return 0;
	}

	public final int getRepeat() {
		int i;
		if ((i = ((ViewStyle) this.elements.lastElement()).rounded) != 0)
			return i;
		return 1;
	}

	public final int getLevel() {
		int i;
		if ((i = ((ViewStyle) this.elements.lastElement()).antialias) != 0)
			return i;
		return 1;
	}

	public final int getMaxCount() {
		for (int i = this.elements.size() - 1; i >= 0; i--) {
			int j;
			if ((j = ((ViewStyle) this.elements.elementAt(i)).shadow) != 0)
				return j;
		}
		return 0;
	}

	public final Font getMode() {
		// innermost style with a non-zero value decides
		int i = 0;
		for (int j = this.elements.size() - 1; j >= 0; j--) {
			int k;
			if ((k = ((ViewStyle) this.elements.elementAt(j)).visible) != 0) {
				i = k;
				break;
			}
		}
		if (i == 2)
			return Fonts.alternate;
		return Fonts.regular;
	}
}
