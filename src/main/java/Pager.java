/**
 * Tracks the selected entry of a popup menu list together with its layout numbers. The selection
 * moves in a ring that skips separators, items with an empty tag and disabled items. Indexes can
 * be converted between list positions and 1-based positions counted over non-separator items.
 */
public final class Pager {
  protected MenuList items = new MenuList();
  protected int itemHeight = 20;

  protected int offset = 0;
  protected int lastVisible = 0;

  protected int rows;
  protected int top, bottom;
  protected int visibleCount;

  protected int selected = 0;
  protected int step = 1;
  protected boolean wrap = true;
  protected boolean loop = true;

  protected boolean dirty = false;
  protected int paddingTop = 5;
  protected int paddingLeft = 4;

  protected int scrollStep = 5;
  protected int minRows = 4;
  protected int scrollDelay = 7;
  protected int scrollInterval = 30;

  // Popup window state, laid out by MenuScreen.
  protected int x, y, width, height;
  protected int anchorX, anchorY;
  protected boolean fullWidth = false;
  protected boolean fullScreen = false;
  protected boolean rootPopup = false;
  protected int style = 0;
  protected int borderLeft = 4, borderRight = 4, borderTop = 4, borderBottom = 4;
  protected int iconInset = 4;
  protected int textInset = 24;

  /**
   * Starting from the last index, selectNext wraps to index 0, so the first selectable item is
   * chosen. The list must be non-empty and hold at least one selectable item, or the modulo
   * divides by zero or the loop never ends.
   */
  public Pager(MenuList pItems) {
    this.items = pItems;
    selected = items.size() - 1;
    selectNext();
  }

  protected final int getHeightOf(int index) {
    MenuItem la = (MenuItem)items.elementAt(index);
    return MenuItem.getIndex(la);
  }

  /**
   * Adds top, paddingTop and the heights of all earlier items. With top 0, padding 5 and two items
   * of height 20, index 2 sits at 45.
   */
  protected final int getOffsetOf(int index) {
    int y = top + paddingTop;
    for (int i=0; i<index; i++) {
      y += getHeightOf(i);
    }
    return y;
  }

  protected final void selectNext() {
    do {
      selected = (selected + 1) % items.size();
    } while ((items.elementAt(selected) == MenuScreen.separator) ||
             (((MenuItem)items.elementAt(selected)).tag == "") ||
             (((MenuItem)items.elementAt(selected)).disabled));
  }

  protected final void selectPrevious() {
    do {
      // Adding size before subtracting keeps the value non-negative, so index 0 steps back to the
      // last item.
      selected = (selected + items.size() -1) % items.size();
    } while ((items.elementAt(selected) == MenuScreen.separator) ||
             (((MenuItem)items.elementAt(selected)).tag == "") ||
             (((MenuItem)items.elementAt(selected)).disabled));
  }

  /**
   * Counts from 1 over non-separator items. For [A, separator, B], B is 2, and a separator or
   * out-of-range index gives -1.
   */
  protected final int visibleIndexOf(int index) {
    int visIndex = 1;
    for(int i=0; i<items.size(); i++) {
      if(items.elementAt(i) != MenuScreen.separator) {
        if (i == index) {
          return visIndex;
        } else {
          visIndex++;
        }
      }
    }
    return -1;
  }

  /**
   * Inverse of visibleIndexOf: position 2 in that example maps back to list index 2, and an
   * out-of-range position gives -1.
   */
  protected final int itemAtVisible(int index) {
    int vi = 1;
    for(int i=0; i<items.size(); i++) {
      if(items.elementAt(i) != MenuScreen.separator) {
        if (vi == index) {
          return i;
        } else {
          vi++;
        }
      }
    }
    return -1;
  }

}
