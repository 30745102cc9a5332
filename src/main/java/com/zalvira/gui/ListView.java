package com.zalvira.gui;

import javax.microedition.lcdui.Graphics;

/**
 * Class implements a vertical list of items.
 *
 * Note that the {@link #fixedItemHeight} property can be set to
 * true to make the list significantly faster.
 */
public class ListView extends ScrollingView {

  /**
   * Interface that provides the View with data and paints items.
   */
  public interface DataSource {

    /**
     * Retrives the height, in canvas units, for the specfied item index.
     * @param index
     * @return height of item in canvas pixels
     */
    public int getItemHeight(int index);

    /**
     * Retrives the number of items in this list.
     * @return number of items in this list
     */
    public int getItemCount();

    /**
     * Paints the item with the specified index inside the specified location
     * on the canvas.
     * @param g the canvas
     * @param index the index of the item
     * @param x the X coord on the canvas
     * @param y the Y coord on the canvas
     * @param width the width in pixels on the canvas
     * @param height the height in pixels on the canvas
     * @param focused true if the item is in focus (selected)
     */
    public void paintItem(GraphicsEx g, int index, int x, int y, int width, int height, boolean focused);
  }

  /**
   * Interface that provides event handling for this list View.
   */
  public interface EventHandler {
    /**
     * Fired when the item selection changes.
     * Note that this is always fired when a scroll action occurs even if you
     * hold down the scroll button and the current item does not actually change.
     * @param view
     */
    public void onSelectionChanged(ListView view);
  }

  // User selected index
  public int selectionIndex = 0;

  // Give the user the option to disable wraparound in the data set
  public boolean selectionWrapping = true;

  // Assume fixed height (all of the same height) to calculate the offsets faster
  public boolean fixedItemHeight = false;

  // For tracking pointerPressed events
  public int pointerX;
  public int pointerY;

  // Value shown when the list has no items
  public String emptyPlaceholder = "";

  // Padding in pixels
  public int paddingTop = 0;
  public int paddingBottom = 0;

  /**
   * Must be set before setSelectionIndex, getItemOffset or a fixed-height getContentHeight is
   * called, because those paths use it without a null check.
   */
  public ListView.DataSource dataSource;
  public ListView.EventHandler eventHandler;

  public ListView() {
    super();
  }

  public ListView(int x, int y, int width, int height) {
    super(x, y, width, height);
  }

  /**
   * Assigns the data source interface to provide data to this view.
   * @param dataSource
   */
  public void setDataSource(ListView.DataSource dataSource) {
    this.dataSource = dataSource;
  }

  /**
   * Assigns the event handler for this view.
   * @param eventHandler
   */
  public void setEventHandler(ListView.EventHandler eventHandler) {
    this.eventHandler = eventHandler;
  }

  /**
   * Changes the message shown when the data set is empty.
   * @param text the desired message
   */
  public void setEmptyPlaceholder(String text) {
    this.emptyPlaceholder = text;
    invalidate();
  }

  /**
   * Retrieves the index of this list that has focus (is selected).
   * @return the index of the selected item
   */
  public int getSelectionIndex() {
    return selectionIndex;
  }

  /**
   * Sets the currently selected item within this view.
   * @param index
   */
  public void setSelectionIndex(int index) {
    this.selectionIndex = index;
    int itemCount = dataSource.getItemCount();
    // An empty list or an out-of-range index gives -1 (no selection) rather than a clamped index.
    // For example, index 5 with 3 items gives -1.
    if (itemCount == 0 || selectionIndex < 0 || selectionIndex >= itemCount) {
      selectionIndex = -1;
    } else {
      if (!isItemVisible(selectionIndex)) {
        // Places the item 10 px below the top edge. scrollTo clamps this to the content bounds.
        scrollTo(getItemOffset(selectionIndex) - 10);
      }
    }
    invalidate();
  }

  public void setPaddingTop(int paddingTop) {
    this.paddingTop = paddingTop;
  }

  public void setPaddingBottom(int paddingBottom) {
    this.paddingBottom = paddingBottom;
  }

  /**
   * Toggles selection wrapping on or off.
   * @param wrap
   */
  public void setSelectionWrapping(boolean wrap) {
    selectionWrapping = wrap;
  }

  /**
   * Tests if selection wrapping is on (default) or off.
   * @return true if the view wraps the selection. Otherwise false is returned.
   */
  public boolean hasSelectionWrapping() {
    return selectionWrapping;
  }

  /**
   * Sets the fixedItemHeight flag.
   * The view can draw by assuming the height of all items are the same as the first
   * item only when this flag is set to true.
   * @param fixedItemHeight
   */
  public void setFixedItemHeight(boolean fixedItemHeight) {
    this.fixedItemHeight = fixedItemHeight;
  }

  /**
   * Tests if this view is set to draw assuming a fixed height for all the items.
   * @return true if this view assumes a fixed height. Otherwise false is returned.
   */
  public boolean isFixedItemHeight() {
    return fixedItemHeight;
  }

  /**
   * Item rectangles are in content coordinates. Their width stops one pixel short of the client
   * width.
   */
  public int getItemRectX(int index) {
    return 0;
  }

  public int getItemRectY(int index) {
    return getItemOffset(index) + paddingTop;
  }

  public int getItemRectWidth(int index) {
    return getClientWidth() - 1;
  }

  public int getItemRectHeight(int index) {
    if (dataSource != null) {
      return dataSource.getItemHeight(index);
    }
    return 0;
  }

  public int getContentHeight() {
    int height = 0;

    // In fixed mode the first item's height stands for every item. For example, 20 px × 50 items =
    // 1000, before padding is added.
    if (fixedItemHeight) {
      if (dataSource.getItemCount() > 0) {
        height = dataSource.getItemHeight(0) * dataSource.getItemCount();
      }
    } else {
      if (dataSource != null) {
        for (int i = 0; i < dataSource.getItemCount(); i++) {
          height += dataSource.getItemHeight(i);
        }
      }
    }
    return height + paddingTop + paddingBottom;
  }

  /**
   * The clip is in content coordinates, because ScrollingView has already translated g by
   * -scrollOffset.
   */
  public void onPaintContent(GraphicsEx g) {
    int cx = g.getClipX();
    int cy = g.getClipY();
    int cw = g.getClipWidth();
    int ch = g.getClipHeight();
    int width = getClientWidth();

    if (dataSource != null) {
      int count = dataSource.getItemCount();
      if (count == 0 || selectionIndex < 0 || selectionIndex >= count) {
        selectionIndex = -1;
      }
      int y = 0;
      int h = 0;
      if (fixedItemHeight && count > 0) {
        h = dataSource.getItemHeight(0);
      }
      // Painting is inclusive at touching edges, so an item whose bottom equals the clip top is
      // still painted.
      for (int i = 0; i < count; i++) {
        if (!fixedItemHeight) {
          h = dataSource.getItemHeight(i);
        }
        // TODO This is a really bad, inefficient way to find the first item to draw if the list is long.
        // we need to use a binary search tree to quickly find where to start searching instead of starting at the
        // beginning of the list every damn time.
        if ((cy <= y + h) && (cy + ch >= y)) {
          dataSource.paintItem(g, i, 0, y, width, h, i == selectionIndex);
        }
        y += h;
        // Items below the clip are never visited, so the loop runs only up to the last visible
        // index.
        if (y > cy + ch) break;
      }
      if (count == 0) {
        Theme.setColor(g, "colorWindowTextDim");
        // With a BOTTOM anchor at mid-height, the placeholder sits just above the vertical centre.
        Skin.fontDefault.drawString(g, emptyPlaceholder, getWidth() / 2, getHeight() / 2, Graphics.BOTTOM | Graphics.HCENTER);
      }
    }
  }

  public void onKeyPressed(int code) {
    int prev = selectionIndex;
    if (KeyMapper.getKeyAction(code) == KeyMapper.UP) {
      invalidateScroller();
      if (dataSource != null && dataSource.getItemCount() > 0) {
        if (selectionIndex != -1) {
          // Adding the count before subtracting keeps the dividend non-negative, since Java's %
          // keeps its sign. For example, from 0 with 5 items: (0 + 5 - 1) % 5 = 4.
          selectionIndex = selectionWrapping ? (selectionIndex + dataSource.getItemCount() - 1) % dataSource.getItemCount() : (selectionIndex > 0 ? selectionIndex - 1 : selectionIndex);
          if (!isItemVisible(selectionIndex)) {
            scrollTo(getItemOffset(selectionIndex) - 10);
          }
        } else {
          // With no selection, UP selects the first item and DOWN selects the last.
          selectionIndex = 0;
        }
      }
      // Only the old and new rows are repainted, not the whole view.
      if (prev != -1) {
        invalidateItem(prev);
      }
      if (selectionIndex != -1) {
        invalidateItem(selectionIndex);
      }
      // Fired on every UP or DOWN, even when the index did not change, such as at an end with
      // wrapping off or with an empty list.
      if (eventHandler != null) {
        eventHandler.onSelectionChanged(this);
      }

    } else if (KeyMapper.getKeyAction(code) == KeyMapper.DOWN) {
      invalidateScroller();
      if (dataSource != null && dataSource.getItemCount() > 0) {
        if (selectionIndex != -1) {
          selectionIndex = selectionWrapping ? (selectionIndex + 1) % dataSource.getItemCount() : (selectionIndex < dataSource.getItemCount() - 1) ? selectionIndex + 1 : selectionIndex;
          if (!isItemVisible(selectionIndex)) {
            // Aligns the item's bottom 10 px above the viewport bottom: itemTop - clientHeight +
            // itemHeight + 10.
            scrollTo(getItemOffset(selectionIndex) - getClientHeight() + dataSource.getItemHeight(selectionIndex) + 10);
          }
        } else {
          selectionIndex = dataSource.getItemCount() - 1;
        }
      }
      if (prev != -1) {
        invalidateItem(prev);
      }
      if (selectionIndex != -1) {
        invalidateItem(selectionIndex);
      }
      if (eventHandler != null) {
        eventHandler.onSelectionChanged(this);
      }

    } else {
      super.onKeyPressed(code);
    }
  }

  public boolean onPointerPressed(int x, int y) {
    pointerX = x;
    pointerY = y;
    return super.onPointerPressed(x, y);
  }

  public void onPointerReleased(int x, int y) {
    // A release at the press position is treated as a tap on an item
    if (x == pointerX && y == pointerY && dataSource != null) {
      // Hit-tests content y (y + scrollOffset) against the running sum of item heights. Both ends
      // of each range are inclusive, so a boundary pixel selects the earlier item. A tap below
      // every item keeps the current selection but still fires the event.
      int offset = 0;
      int count = dataSource.getItemCount();
      if (selectionIndex < 0 || selectionIndex >= count) {
        selectionIndex = -1;
      }
      for (int i = 0; i < count; i++) {
        int h = dataSource.getItemHeight(i);
        if (y + scrollOffset >= offset && y + scrollOffset <= offset + h) {
          selectionIndex = i;
          break;
        }
        offset += h;
      }
      invalidate();
      forceRepaint();
      if (eventHandler != null) {
        eventHandler.onSelectionChanged(this);
      }
    }
    // The base release runs for taps too, ending the drag that the press started.
    super.onPointerReleased(x, y);
  }

  /**
   * Top of the item in content coordinates, without paddingTop. In fixed mode this is index ×
   * first height, e.g. 7 × 20 = 140; otherwise it is a sum over all earlier items.
   */
  public final int getItemOffset(int index) {
    int offset = 0;
    if (fixedItemHeight && dataSource.getItemCount() > 0) {
      offset = dataSource.getItemHeight(0) * index;
    } else {
      if (dataSource != null) {
        for (int i = 0; i < index; i++) {
          offset += dataSource.getItemHeight(i);
        }
      }
    }
    return offset;
  }

  public final boolean isItemVisible(int index) {
    // Only fully contained items count. An item whose bottom lands exactly on the viewport bottom
    // is reported as not visible.
    if (dataSource != null && getItemOffset(index) >= getOriginY() && getItemOffset(index) + dataSource.getItemHeight(index) < getOriginY() + getClientHeight())
      return true;
    return false;
  }

  /**
   * Subtracting the origin converts the content offset into client coordinates.
   */
  public final void invalidateItem(int index) {
    if (dataSource != null)
      invalidateRect(0, getItemOffset(index) - getOriginY(), getClientWidth(), dataSource.getItemHeight(index));
  }
}
