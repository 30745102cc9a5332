/*
 * A labelled selection widget that draws its chosen item inside a box with a down-arrow button. A
 * fire key or a tap on the box swaps the display to a full-screen implicit List of the items.
 * onResize decides the layout: in compact mode the label sits left of the box on one row,
 * otherwise the label lines sit above the box. paintContent and handleTouch compute the same box
 * rectangle, so a change to one must be copied to the other. Choosing in the List restores the
 * displayable that was current before it opened and then stores the new index.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

public final class DropdownField
    extends Widget implements CommandListener {
  private String text = "";
  private Vector items = new Vector();
  /**
   * -1 means nothing selected; drawBox and showList skip any index outside 0..items.size()-1.
   */
  private int selectedIndex = -1;
  /**
   * Created on the first showList and reused afterwards; previous holds the displayable to return
   * to when the list closes.
   */
  private List list = null;
  private Displayable previous = null;
  /**
   * Label lines used by the non-compact layout; onResize fills them.
   */
  private Vector lines = new Vector();
  /**
   * Set only by onResize, and only when the label is empty, which gives a single-row widget.
   */
  private boolean compact = false;

  public DropdownField() {
  }

  public DropdownField(String label) {
    text = label;
  }

  /**
   * Compact is the box alone, font height plus 7; otherwise it is the label lines, a 2-pixel gap,
   * then the box. With a 12-pixel font and two lines: 24 + 2 + 12 + 7 = 45.
   */
  public final int measureHeight() {
    if(compact)
      return Fonts.normal.getHeight() + 7;
    else
      return (lines.size() * Fonts.normal.getHeight()) + 2 +
          Fonts.normal.getHeight() + 7;
  }

  public final void setItems(Vector newItems) {
    // Stores the caller's Vector itself, so later changes to it show on the next paint or
    // showList.
    items = newItems;
    updateParent();
  }

  public final void setSelectedIndex(int index) {
    selectedIndex = index;
    updateParent();
  }

  public final int getSelectedIndex() {
    return selectedIndex;
  }

  protected final int getInsetX() {
    return 0;
  }

  protected final int getInsetY() {
    return 0;
  }

  protected final void paintBorder(Graphics g) {
  }

  protected final void paintFocus(Graphics g) {
  }

  protected final void paintContent(Graphics g) {
    if(isFocused() && hasFocusFrame()) {
      g.setColor(Fonts.focusColor);
      g.fillRect(0, 0, getInnerWidth(), getInnerHeight());
    }

    g.setColor(Fonts.textColor);

    int i = 0;

    if(compact) {
      if(text.length() > 0) {
        // The box starts 5 pixels right of the label text.
        i = Fonts.normal.stringWidth(text) + 5;
        Fonts.normal.drawString(g, text, 0, 1, Graphics.TOP | Graphics.LEFT);
      }

      drawBox(g, i, 0, getInnerWidth() - i, Fonts.normal.getHeight() + 4);
    } else {
      DrawUtils.drawLines(g, Fonts.normal, lines, 0, 0);
      drawBox(g, 0, (lines.size() * Fonts.normal.getHeight()) + 2,
              getInnerWidth(), Fonts.normal.getHeight() + 4);
    }
  }

  private void drawBox(Graphics g, int x, int y, int w, int h) {
    g.setColor(Fonts.boxBorderColor);
    g.drawRect(x, y, w - 1, h - 1);

    if(isFocused() && hasFocusFrame()) {
      g.setColor(Fonts.boxFocusColor);
      g.fillRect(x + 1, y + 1, w - 2, h - 2);
      g.setColor(Fonts.boxFocusTextColor);
    } else {
      g.setColor(Fonts.boxColor);
      g.fillRect(x + 1, y + 1, w - 2, h - 2);
      g.setColor(Fonts.boxShadeColor);
      g.drawRect(x + 1, y + 1, w - 3, h - 3);
      g.setColor(Fonts.boxTextColor);
    }

    // The range check stops an index of -1, or one left over from a longer items vector, from
    // throwing.
    if(selectedIndex < items.size() && selectedIndex >= 0) {
      String s = (String) items.elementAt(selectedIndex);
      // A BOTTOM anchor at y + (h + fontHeight) / 2 centres the text vertically; with h 16 and
      // font 12 the text spans y+2 to y+14.
      Fonts.normal.drawString(g, s, (x + 2), y + ((h + Fonts.normal.getHeight()) / 2), Graphics.BOTTOM | Graphics.LEFT);
    }

    // The button is h-1 wide and h-2 tall at the right edge of the box, inside its outer border.
    int i = x + w - h;
    int j = y + 1;
    int k = h - 2;
    int l = h - 1;

    g.setColor(236, 236, 236);
    g.fillRect((i), (j), (l), (k));
    g.setColor(0, 0, 0);
    g.drawLine(i, j, i, j + k - 1);
    g.setColor(164, 164, 164);
    g.drawLine(i + 1, j + k - 1, i + l - 1, j + k - 1);
    g.drawLine(i + l - 1, j, i + l - 1, j + k - 1);

    // Centre of the button; the arrow is four rows, 7, 5, 3 and 1 pixels wide, around it.
    int cx = i + l / 2;
    int cy = j + k / 2;

    // Down arrow of the drop-down button.
    g.setColor(0, 0, 0);
    g.drawLine(cx - 3, cy - 1, cx + 3, cy - 1);
    g.drawLine(cx - 2, cy, cx + 2, cy);
    g.drawLine(cx - 1, cy + 1, cx + 1, cy + 1);
    g.drawLine(cx, cy + 2, cx, cy + 2);
  }

  public final void handleKey(int keyCode) {
    int b = KeyCodes.mapKey(keyCode);

    // Only fire opens the list; every other key goes to Widget's handling.
    if(b == KeyCodes.KEY_FIRE) {
      showList();
    } else
      super.handleKey(keyCode);
  }

  public final void dispatchKey(int keyCode) {
    handleKey(keyCode);
  }

  /**
   * Returns true only when the tap lands in the box; a tap on the label is not consumed.
   */
  public final boolean handleTouch(int px, int py) {
    int x = 0;
    int y = 0;
    int w = 0;
    int h = 0;

    if(compact) {
      if(text.length() > 0) {
        x = Fonts.normal.stringWidth(text) + 5;
      }

      w = getInnerWidth() - x;
      h = Fonts.normal.getHeight() + 4;
    } else {
      // Includes the 2-pixel gap paintContent adds, so the touch area matches the drawn box.
      y = (lines.size() * Fonts.normal.getHeight()) + 2;
      w = getInnerWidth();
      h = Fonts.normal.getHeight() + 4;
    }

    if(MenuScreen.isInside(px, py, x, y, w, h)) {
      // Focus moves to this widget before the list opens, so the highlight is right on return.
      if(getParent() != null) {
        getParent().setFocusedComponent(this);
        MenuScreen.repaintCurrent();
        refreshParent();
      }

      showList();
      return true;
    }

    return false;
  }

  public final void commandAction(Command command,
                                  Displayable displayable) {
    // Events from other displayables are ignored.
    if(displayable == list) {
      // Returns to the saved screen first. Back only does this, while SELECT_COMMAND, which an
      // IMPLICIT List sends on selection, also stores the index.
      MenuScreen.display.setCurrent(previous);

      if(command == List.SELECT_COMMAND)
        setSelectedIndex(list.getSelectedIndex());
    }
  }

  public final void onResize() {
    if(text.length() == 0 ||
       Fonts.normal.stringWidth(text) < getInnerWidth() - 100) {
      lines.setSize(0);
      lines.addElement(text);
    } else {
      compact = false;
      lines = DrawUtils.wrapText(Fonts.normal,
                                 getInnerWidth(), 0, text);
    }

    if(text.length() == 0)
      compact = true;
  }

  private void showList() {
    // Creating the List lazily keeps one per widget; it is cleared and refilled each time so it
    // matches the current items.
    if(list == null) {
      list = new List("Selected", List.IMPLICIT);
      list.addCommand(new Command("Back", Command.CANCEL, 0));
      list.setCommandListener(this);
    }

    list.deleteAll();

    for(int i = 0; i < items.size(); i++) {
      list.append((String) items.elementAt(i), null);
    }

    if(this.selectedIndex >= 0 && this.selectedIndex < items.size())
      list.setSelectedIndex(this.selectedIndex, true);
    // Saved here so commandAction can restore it.
    previous = MenuScreen.display.getCurrent();
    MenuScreen.display.setCurrent(list);
  }
}
