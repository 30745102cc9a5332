/*
 * A scrollable list screen that hands item storage, selection and drawing to an ImageSurface and
 * offsets every position by padding and topInset. Adding an entry sizes it to the view width minus
 * padding and bottomInset, then resets the scroll extent to the list's total height. For the key
 * actions handled by selectPrevious and selectNext, the list gets the key first, and ScrollView
 * handles it only when the list did not move the selection. Another action reports the current
 * selection, or -1 and null, to the listener.
 */
package unnamed;

public class ListScreen2 extends ScrollView {
  public ImageSurface list = new ImageSurface();

  public int padding = 1;

  public int bottomInset = 1;
  public int topInset = 1;

  public SelectionListener listener;

  public ListScreen2() {
    new String();
  }

  public final void addEntry(String label, Node node) {
    list.addItem(label, node, getViewWidth() - padding - bottomInset);
    // The scroll range is recomputed from the list's total height after every insertion.
    setScrollExtent(0, getContentHeight());
  }

  public final void removeEntry(String label) {
    list.removeItem(label);
  }

  public final String getEntryLabel(int i) {
    return list.getItemLabel(i);
  }

  public final Highlighter getEntry(int i) {
    return list.getItem(i);
  }

  public final boolean hitTest() {
    int dx = getScreenX(0) + padding;
    int dy = getScreenY(0) + topInset;
    int sx = getViewWidth();
    int sy = getViewHeight();

    // True only when an index is selected, it has a label, and it lies inside the view rectangle
    // placed at the on-screen origin.
    if (list.selectedIndex != -1) {
      if (list.getSelectedLabel() != null)
        if (list.isSelectionVisible(dx, dy, sx, sy) == true)
          return true;
    }
    return false;
  }

  public final void onPrepare() {
  }

  public int getContentHeight() {
    return list.getTotalHeight();
  }

  public int getScrollStep() {
    // Scrolls by 80% of the view height; for example, a 200 pixel view gives a step of 160.
    return getViewHeight() * 8 / 10;
  }

  public void paintOverlay(Graphics2 g) {
    list.paint(g, padding, topInset);
  }

  public void handleKey(int keyCode) {
    int dx = getScreenX(0) + padding;
    int dy = getScreenY(0) + topInset;
    int sx = getViewWidth();
    int sy = getViewHeight();

    // 32007 reports the current selection to the listener
    if (KeyMapper.getAction(keyCode) == 32007 && listener != null) {
      // Repeats the checks in hitTest; when any check fails, the listener still gets a call, with
      // -1 and null.
      if (list.selectedIndex != -1 && list.getSelectedLabel() != null && list.isSelectionVisible(dx, dy, sx, sy))
        listener.onItemSelected(list.selectedIndex, list.getSelectedLabel());
      else
        listener.onItemSelected(-1, null);
    }

    if (KeyMapper.getAction(keyCode) == 32003) {
      // The key is consumed if the list moved the selection; otherwise the view is refreshed and
      // ScrollView gets the same key.
      if (list.selectPrevious(dx, dy, sx, sy)) {
        refresh();
        return;
      } else {
        refresh();
        super.handleKey(keyCode);
      }
    } else if (KeyMapper.getAction(keyCode) == 32004) {
      if (list.selectNext(dx, dy, sx, sy)) {
        refresh();
        return;
      } else {
        refresh();
        super.handleKey(keyCode);
      }
    }
  }
}
