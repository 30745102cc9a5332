/*
 * Text entry widget that edits inline while its cursor is shown and otherwise hands input to a
 * full-screen TextBox. Inline keys either multi-tap through a keyMap string, with cycling, lastKey
 * and cycleIndex tracking the pending letter, or insert the key code directly when directInput is
 * set; in keypad mode '*' swaps the case maps and '#' adds a space. content, cursorPos and scrollX
 * are shared by key handling, painting and touch. onResize fills lines from the label, and
 * paintContent, handleTouch and getContentHeight read lines for layout.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class InputField extends Widget implements CommandListener {

	/**
	 * Shared by every InputField and shown with the case soft key.
	 */
	private static Image caseIcon = null;





	public static void setCaseIcon(Image img) {
		caseIcon = img;
	}

	/**
	 * The listener's refreshMenu runs after typing, deleting, setText, appendText and editor OK
	 * change the content.
	 */
	public final void setListener(ChatScreen2 listener) {
		this.listener = listener;
	}

	public InputField() {
		initKeyMaps();
	}

	public InputField(int x, int y, int w, int h) {
		super(x, y, w, h);
		initKeyMaps();
	}

	/**
	 * Default row height based on the font height
	 */
	public static int getRowHeight() {
		return Fonts.font.getHeight() + 5;
	}

	/**
	 * Must match the layout in paintContent. Single-line mode is the box (font height + 4) plus 3
	 * px. Wrapped mode adds one font row per label line and a 2 px gap. Example: font 12 with two
	 * lines gives 24 + 2 + 12 + 7 = 45.
	 */
	public final int getContentHeight() {

		if (singleLine) {
			return Fonts.font.getHeight() + 2 + 5;
		} else {
			return lines.size() * Fonts.font.getHeight() + 2
					+ Fonts.font.getHeight() + 7;
		}

	}

	public final String getText() {
		return content.toString();
	}

	private String label = "";

	/**
	 * Typed characters go in at cursorPos, which stays between 0 and content.length().
	 */
	private StringBuffer content = new StringBuffer("");
	private boolean cursorVisible = false;
	private int cursorPos = 0;
	private int reserved = 0;
	/**
	 * Built lazily by openEditor and dropped after any command, so the next open picks up the
	 * current masked and numeric settings.
	 */
	private TextBox editBox = null;
	private Displayable previousScreen = null;

	public InputField(String newLabel) {

		label = newLabel;
		initKeyMaps();

	}

	private ChatScreen2 listener = null;



	public final void setText(String newContent) {
		// The cursor returns to position 0, and scrollX is left as it was.
		content = new StringBuffer(newContent);
		cursorPos = 0;
		updateParent();
		


		if (listener != null)
			listener.refreshMenu();

	}

	/**
	 * The cursor moves to the end, after the appended text.
	 */
	public final void appendText(String newContent) {
		content.append(newContent);
		cursorPos = content.length();
		updateParent();

		if (listener != null)
			listener.refreshMenu();

	}

	private boolean reservedFlag = false;

	private boolean masked = false;

	/**
	 * Only drawing and the editor constraint change; content keeps the real text.
	 */
	public final void setMasked(boolean n) {
		masked = n;
		updateParent();
	}

	private boolean numericOnly = false;

	public final void setNumericOnly(boolean n) {
		numericOnly = n;
		updateParent();

	}

	public final void showCursor(boolean visible) {
		cursorVisible = visible;
		updateParent();
	}

	/** Scroll offset for inline editing (pixels) */
	private int scrollX = 0;

	protected final int getInsetX() {
		return 0;
	}

	protected final int getInsetY() {
		return 0;
	}

	protected final void paintBorder(Graphics g) {
		// Border is handled within paintBox, nothing needed here
	}

	protected final void paintFocus(Graphics g) {
		// Focus is handled within paintBox, nothing needed here
	}

	protected final void paintContent(Graphics g) {
		if (isFocused() && hasFocusFrame()) {
			g.setColor(Fonts.focusBackground);
			g.fillRect(0, 0, getInnerWidth(), getInnerHeight());
		}
		g.setColor(Fonts.textColor);
		// In single-line mode the label sits left of the box with a 5 px gap; otherwise the
		// wrapped label lines are drawn above the box.
		if (singleLine) {
			int labelWidth = 0;
			if (label.length() > 0) {
				labelWidth = Fonts.font.stringWidth(label) + 5;
				Fonts.font.drawString(g, label, 0, 1,
						Graphics.LEFT | Graphics.TOP);
			}
			paintBox(g, labelWidth, 0, getInnerWidth() - labelWidth,
					Fonts.font.getHeight() + 4);
		} else {
			DrawUtils.drawLines(g, Fonts.font, lines, 0, 0);
			paintBox(g, 0, lines.size() * Fonts.font.getHeight() + 2,
					getInnerWidth(), Fonts.font.getHeight() + 4);
		}

	}

	/**
	 * Text is shifted left by scrollX. With height = font height + 4, the bottom anchor at dy +
	 * (height + fontHeight) / 2 leaves 2 px above and below the glyphs.
	 */
	private void paintBox(Graphics g, int dx, int dy, int width, int height) {
		g.setColor(Fonts.borderColor);
		g.drawRect(dx, dy, width - 1, height - 1);
		if (isFocused() && hasFocusFrame()) {
			g.setColor(Fonts.focusFillColor);
			g.fillRect(dx + 1, dy + 1, width - 2, height - 2);
			g.setColor(Fonts.focusTextColor);

		} else {
			g.setColor(Fonts.fillColor);
			g.fillRect(dx + 1, dy + 1, width - 2, height - 2);
			g.setColor(Fonts.placeholderColor);

			g.setColor(Fonts.inactiveTextColor);
		}

		if (masked) {
			Fonts.font.drawString(g, maskOf(content.length()),
					dx + 2 - scrollX, dy + (height + Fonts.font.getHeight()) / 2,
					Graphics.BOTTOM | Graphics.LEFT);

		} else
			Fonts.font.drawString(g, content.toString(), dx + 2 - scrollX, dy
					+ (height + Fonts.font.getHeight()) / 2,
					Graphics.BOTTOM | Graphics.LEFT);

		// The cursor x is the pixel width of the text before cursorPos.
		int cursorX = Fonts.font.stringWidth(content.toString().substring(0,
				cursorPos));
		// The cursor line is drawn only while editing inline. The popup that follows goes on the
		// half of the box opposite the cursor.
		if (cursorVisible) {
			g.setColor(Fonts.cursorColor);
			g.drawLine(dx + 2 + cursorX - scrollX, dy + 3, dx + 2 + cursorX
					- scrollX, dy + Fonts.font.getHeight());
		}

		// Draw the popup with the characters of the cycling key
		if (cycling) {

			// If the cursor is on the left side of the text box
			// Draw popup on the right side
			if (dx + 2 + cursorX - scrollX < dx + width / 2)
				paintPopup(g, Fonts.font, dx + width - 3, dy + 2,
					(String) keyMap.get(String.valueOf((char) lastKey)),
					cycleIndex, Graphics.RIGHT);
			else
				paintPopup(g, Fonts.font, dx + 3, dy + 2,
					(String) keyMap.get(String.valueOf((char) lastKey)),
					cycleIndex, Graphics.LEFT);
		}
	}

	/**
	 * Returns n asterisks, so a masked field shows only its length.
	 */
	private static String maskOf(int n) {
		StringBuffer sb = new StringBuffer(n);
		for (int i = 0; i < n; i++)
			sb.append('*');
		return sb.toString();
	}

	private void paintPopup(Graphics g, Font font, int x, int y, String str,
			int highIdx, int flip) {

		int strMargin = 1;
		int filling = 1;

		int seperatorWidth = 1;

		// Each character gets 1 px of margin on both sides, plus 1 px of filling at each end; for
		// "abc2" that is the four glyph widths + 8 + 2.
		int popupWidth = font.stringWidth(str) + str.length() * strMargin
				* 2 + filling * 2;
		int popupHeight = font.getHeight() - 1;

		// With RIGHT, the given x is the popup's right edge. The popup is then clamped into the
		// inner width, and the left clamp is applied last.
		if (flip == Graphics.RIGHT) {
			x -= popupWidth;
		}

		if (x + popupWidth > getInnerWidth())
			x = getInnerWidth() - popupWidth;

		if (x < 0)
			x = 0;

		// Popup background
		g.setColor(255, 255, 255);
		g.fillRect(x, y, popupWidth, popupHeight);
		g.setColor(0, 0, 0);
		g.drawRect(x, y, popupWidth, popupHeight);

		x += filling;

		// Each character advances by margin + glyph width + separator; with both set to 1, this
		// equals the 2 px per character counted in popupWidth.
		for (int i = 0; i < str.length(); i++) {
			String clipStr = str.substring(i, i + 1);
			int clipWidth = font.stringWidth(clipStr);

			x += strMargin;
			// highIdx is cycleIndex, so the character now standing in the text is the one
			// highlighted.
			if (i == highIdx) {
				// Highlight the selected character
				g.setColor(81, 147, 255);
				g.fillRect(x - strMargin, y + filling, clipWidth + strMargin * 2,
						popupHeight - filling);
				g.setColor(255, 255, 255);
				font.drawString(g, clipStr, x, y + popupHeight,
						Graphics.BOTTOM | Graphics.LEFT);
			} else {
				g.setColor(128, 128, 128);
				font.drawString(g, clipStr, x, y + popupHeight,
						Graphics.BOTTOM | Graphics.LEFT);
			}
			x += clipWidth + seperatorWidth;

		}

	}

	/**
	 * Scrolls only when the cursor comes within 5 px of either edge of the visible window, and
	 * then recenters it. Example: width 100, scrollX 0 and cursorX 97, which is above 95, so
	 * scrollX becomes 47. Only the left case clamps at 0.
	 */
	private void scrollToCursor() {
		int cursorX = Fonts.font.stringWidth(content.toString().substring(0,
				cursorPos));

		// Scroll so cursor is visible with some margin
		int margin = 5;
		if (cursorX < scrollX + margin) {
			scrollX = cursorX - getWidth() / 2;
			if (scrollX < 0)
				scrollX = 0;
			updateParent();
		} else if (cursorX > scrollX + getWidth() - margin) {
			scrollX = cursorX - getWidth() / 2;
			updateParent();
		}
	}

	/**
	 * With the cursor shown, keys edit inline. Otherwise the key that mapKey turns into 7 opens
	 * the full editor, and every other key goes to Widget.
	 */
	public final void handleKey(int keyCode) {

		if (cursorVisible) {

			// Moving first commits a pending multi-tap letter, so the next press of the same key
			// starts a new letter instead of cycling at the new position.
			if (KeyCodes.mapKey(keyCode) == 5 && cursorPos > 0) {
				commitPendingChar();
				cursorPos--;
				scrollToCursor();
				updateParent();
				refreshParent();
				return;
			}

			else if (KeyCodes.mapKey(keyCode) == 6 && cursorPos < content.length()) {
				commitPendingChar();
				cursorPos++;
				scrollToCursor();
				updateParent();
				refreshParent();
				return;
			}

			// Both 8 and -8 delete the character before the cursor; at position 0 the key is
			// consumed with no change.
			if (keyCode == 8 || keyCode == -8) {

				if (cursorPos > 0) {
					content.deleteCharAt(cursorPos - 1);
					cursorPos--;
					scrollToCursor();
					updateParent();
					refreshParent();

					if (listener != null)
						listener.refreshMenu();
					return;
				} else
					return;


			} else if (keyCode < 32) {

				// Control codes below 32, other than backspace, are left to Widget.
				super.handleKey(keyCode);
				return;
			}

			else {

				boolean newChar = false;

				boolean isNumber = keyCode == '1' || keyCode == '2'
						|| keyCode == '3' || keyCode == '4' || keyCode == '5'
						|| keyCode == '6' || keyCode == '7' || keyCode == '8'
						|| keyCode == '9' || keyCode == '0';

				// Any key other than a digit, '*' or '#' switches to direct input. Keypad mode
				// comes back only when a keypad key is pressed on an empty field.
				if (!isNumber && keyCode != 42 && keyCode != 35) {

					directInput = true;
					updateCaseIndicator();

				}

				else if (content.length() == 0) {

					directInput = false;
					updateCaseIndicator();

				}
				String str;
				if (cycling) {
					str = (String) keyMap.get(String.valueOf((char) keyCode));

					// Newly pressed key is not the same as the last key
					if (keyCode != lastKey) {
						// A different key commits the pending letter, and newChar records that
						// this press ended a cycle.
						newChar = true;

						commitPendingChar();

					} else {
						// The same key again steps through its string and replaces the character
						// before the cursor. For '2' in lowercase this gives a, b, c, 2 and then a
						// again, since (3 + 1) % 4 = 0.
						cycleIndex = (cycleIndex + 1) % str.length();

						if (cursorPos > 0)
							content.setCharAt(cursorPos - 1, str
									.charAt(cycleIndex));

						// Each press of the cycling key rearms the timeout to 1000 ms;
						// commitPendingChar disarms it.
						cycleTimer.arm(1000);

					}
				}
				
				if (!directInput) {
					// A digit starts a new cycle: it inserts the first character of its string at
					// the cursor and remembers the key in lastKey.
					if (!cycling  && (keyCode == '1' || keyCode == '2'
								|| keyCode == '3' || keyCode == '4'
								|| keyCode == '5' || keyCode == '6'
								|| keyCode == '7' || keyCode == '8'
								|| keyCode == '9' || keyCode == '0')) {
						cycling = true;
						cycleIndex = 0;
						lastKey = keyCode;
						str = (String) keyMap.get(String.valueOf((char) lastKey));

						// Regular keypad keys
						content.insert(cursorPos, str.charAt(cycleIndex));
						cursorPos++;

						cycleTimer.arm(1000);

					}

					// newChar keeps a '#' that only ended a cycle from also inserting a space; the
					// next '#' inserts it.
					if (!cycling && !newChar && keyCode == '#') {
						content.insert(cursorPos, ' ');
						cursorPos++;
					}

					// A '*' pressed while cycling has already committed above, so cycling is false
					// and it still toggles the case.
					if (!cycling && keyCode == '*') {
						
						if (keyMap == lowerCaseMap) {
							keyMap = upperCaseMap;

						}

						else {
							keyMap = lowerCaseMap;

						}
						updateCaseIndicator();
					}

				}

				else {
					// Nokia E61 keyboard mapping
					if ("NokiaE61-1/0610.04.04".equals(
							System.getProperty("microedition.platform"))) {

						// On one exact platform string, keypad characters are swapped for letters
						// before insertion; other platforms insert the key code as received.
						switch (keyCode) {
						
						case '1':
							keyCode = 'r';
							break;
						case '2':
							keyCode = 't';
							break;
						case '3':
							keyCode = 'y';
							break;
						case '4':
							keyCode = 'f';
							break;
						case '5':
							keyCode = 'g';
							break;
						case '6':
							keyCode = 'h';
							break;
						case '7':
							keyCode = 'v';
							break;
						case '8':
							keyCode = 'b';
							break;
						case '9':
							keyCode = 'n';
							break;
						case '0':
							keyCode = 'm';
							break;

						case '*':
							keyCode = 'u';
							break;

						case '#':
							keyCode = 'j';
							break;

						default:
							break;
						}
						
					}

					content.insert(cursorPos, (char) keyCode);
					cursorPos++;
					
				}
				
				// After any character edit, the view scrolls to keep the cursor visible, and then
				// layout and repaint are requested.
				scrollToCursor();
				updateParent();
				refreshParent();

				if (listener != null)
					listener.refreshMenu();


			}


		} else {

			if (KeyCodes.mapKey(keyCode) == 7) {
				openEditor();
				return;
			}

			super.handleKey(keyCode);
		}
	}

	public final void dispatchKey(int keyCode) {

		// Backspace through dispatchKey clears the whole field; handleKey then sees cursorPos 0
		// and returns with no further change.
		if (cursorVisible && (keyCode == 8 || keyCode == -8)) {
			content.setLength(0);
			cursorPos = 0;
			scrollToCursor();
			updateParent();
			refreshParent();

			if (listener != null)
				listener.refreshMenu();
		}

		handleKey(keyCode);

	}

	/**
	 * Called when input field is tapped
	 */
	public final boolean handleTouch(int x, int y) {
		// This rectangle matches the box that paintContent draws: right of the label in
		// single-line mode, below the label lines otherwise.
		int left, top, w, h;

		if (singleLine) {
			int labelWidth = 0;
			if (label.length() > 0) {
				labelWidth = Fonts.font.stringWidth(label) + 5;
			}
			left = labelWidth;
			top = 0;
			w = getInnerWidth() - labelWidth;
			h = Fonts.font.getHeight() + 4;
		} else {
			left = 0;
			top = lines.size() * Fonts.font.getHeight();
			w = getInnerWidth();
			h = Fonts.font.getHeight() + 4;
		}

		// A tap inside the box focuses this field on its screen, if it has one, and opens the
		// editor; a tap elsewhere returns false.
		if (MenuScreen.isInside(x, y, left, top, w, h)) {
			// Focus this field and open editor
			if (getParent() != null) {
				getParent().setFocusedComponent(this);
				MenuScreen.repaintCurrent();
				refreshParent();
			}
			openEditor();
			return true;
		}
		return false;
	}

	public final void commandAction(Command c, Displayable d) {

		// Only this field's editor is handled. OK copies its text through setText, which puts the
		// cursor at 0. Both OK and Cancel restore the screen saved by openEditor.
		if (d == editBox) {
			if (c.getCommandType() == Command.OK) {
				if (!masked)
					System.out.println("User entered " + editBox.getString());

				setText(editBox.getString());

				if (listener != null)
					listener.refreshMenu();

			}

			MenuScreen.display.setCurrent(previousScreen);

			editBox = null;

		}

	}

	public final void onTick() {

	}

	/**
	 * A field taken off its screen is dropped, and its cycle timer is cancelled with it.
	 */
	public final void setParent(MenuScreen aParent) {
		if (aParent == null)
			cycleTimer.cancel();
		super.setParent(aParent);
	}

	public final void onResize() {


		// A label at least as wide as the inner width minus 100 px is wrapped into lines and turns
		// single-line mode off; otherwise lines holds the whole label as one entry.
		if (this.label.length() != 0 && Fonts.font.stringWidth(this.label) >= getInnerWidth() - 100) {

			this.singleLine = false;
			lines = DrawUtils.wrapText(Fonts.font, getInnerWidth(), 0, this.label);

		} else {

			this.lines.setSize(0);
			lines.addElement(this.label);

		}

		// This is the only place singleLine becomes true, and only for an empty label.
		if (this.label.length() == 0)
			singleLine = true;

	}





	private void openEditor() {

		if (editBox == null) {
			// masked takes precedence over numericOnly, and the text limit is 512 characters.
			if (masked)
				editBox = new TextBox("Edit", "", 512, TextField.PASSWORD);
			else if (numericOnly)
				editBox = new TextBox("Edit", "", 512, TextField.NUMERIC);
			else
				editBox = new TextBox("Edit", "", 512, TextField.ANY);

			editBox.addCommand(new Command("OK", Command.OK, 1));
			editBox.addCommand(new Command("Cancel", Command.CANCEL, 2));
			editBox.setCommandListener(this);

		}

		editBox.setString(content.toString());
		// Saved so that commandAction can return to the screen that was showing.
		previousScreen = MenuScreen.display.getCurrent();
		MenuScreen.display.setCurrent(editBox);

	}

	private boolean singleLine = false;
	private Vector lines = new Vector();

	private Hashtable keyMap = new Hashtable();

	private Hashtable lowerCaseMap = new Hashtable();
	private Hashtable upperCaseMap = new Hashtable();

	/**
	 * While true, the character before the cursor is still a multi-tap candidate for lastKey, at
	 * cycleIndex within its keyMap string.
	 */
	private boolean cycling = false;
	private int lastKey = 0;
	private int cycleIndex = 0;

	private TimeoutTask cycleTimer = new TimeoutTask(this);

	/**
	 * Each digit cycles through its letters and ends with the digit itself. '1' is the same in
	 * both cases, and the field starts lowercase. Every constructor calls this, so each instance
	 * schedules its own cycleTimer every 500 ms until it is taken off its screen.
	 */
	private void initKeyMaps() {
		lowerCaseMap.clear();
		lowerCaseMap.put("1", ".,?!'\"1-()@/:_");

		lowerCaseMap.put("2", "abc2");
		lowerCaseMap.put("3", "def3");
		lowerCaseMap.put("4", "ghi4");
		lowerCaseMap.put("5", "jkl5");
		lowerCaseMap.put("6", "mno6");
		lowerCaseMap.put("7", "pqrs7");
		lowerCaseMap.put("8", "tuv8");
		lowerCaseMap.put("9", "wxyz9");
		lowerCaseMap.put("0", " 0");

		upperCaseMap.clear();
		upperCaseMap.put("1", ".,?!'\"1-()@/:_");

		upperCaseMap.put("2", "ABC2");
		upperCaseMap.put("3", "DEF3");
		upperCaseMap.put("4", "GHI4");
		upperCaseMap.put("5", "JKL5");
		upperCaseMap.put("6", "MNO6");
		upperCaseMap.put("7", "PQRS7");
		upperCaseMap.put("8", "TUV8");
		upperCaseMap.put("9", "WXYZ9");
		upperCaseMap.put("0", " 0");

		keyMap = lowerCaseMap;

		DrawUtils.getTimer().schedule(cycleTimer, 0, 500L);

	}

	/**
	 * Fixes the pending letter in place; does nothing when no cycle is running.
	 */
	protected final void commitPendingChar() {

		if (cycling) {
			cycleTimer.disarm();

			cycling = false;
			updateParent();

		}

	}

	/**
	 * While true, typed key codes go straight into content instead of through keyMap.
	 */
	private boolean directInput = false;

	/**
	 * Needs a parent screen, because getParent() is used without a null check. Shows "abc" or
	 * "ABC" depending on the active map, and removes the soft key in direct input.
	 */
	private void updateCaseIndicator() {

		if (directInput) {
			getParent().removeSoftKey("textfield_case");
			return;
		}

		if (this.keyMap == this.lowerCaseMap)
			getParent().setSoftKey("textfield_case", "abc",
					caseIcon);

		else
			getParent().setSoftKey("textfield_case", "ABC",
					caseIcon);
	}

}
