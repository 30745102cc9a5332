/*
 * Presents the rows of an ItemModel as a vertically scrolling list with one selected row, moved by
 * up and down keys or chosen by a tap. Row positions come from the model's heights, either by
 * multiplying row 0's height when uniformItemHeight is set or by summing rows, and getItemOffset,
 * isItemVisible and getContentHeight share that rule. Key moves scroll just enough to show the new
 * selection and repaint only the old and new rows, while taps and setSelectedIndex relayout the
 * whole view. Selection changes from keys and taps are reported through
 * selectionListener.onSelectionChanged.
 */
package unnamed;

public final class ListScreen extends ScrollView {
    public ItemModel model;
    public SelectionListener selectionListener;
    /**
     * Index into the model, or -1 for no selection; a shrinking model can leave it out of range,
     * which getSelectedIndex reports as -1 and painting resets to -1.
     */
    public int selectedIndex = 0;
    /**
     * When true, up from the first row goes to the last and down from the last goes to the first;
     * when false the selection stops at the ends.
     */
    public boolean wrapAround = true;
    /**
     * Lets offsets and total height be computed from row 0 alone, which is only correct when every
     * row has that same height.
     */
    public boolean uniformItemHeight = false;
    /**
     * Press point saved by startDrag so endDrag can tell a tap from a drag.
     */
    public int pressX;
    public int pressY;
    /**
     * Drawn centered as the empty-list message when the model has no rows.
     */
    public String title = "";
    public int headerHeight = 0;
    public int footerHeight = 0;

    public final void setTitle(String title) {
        this.title = title;
        this.invalidateLayout();
    }

    public final int getSelectedIndex() {
        // Returns -1 instead of a stale index when the model has shrunk below the stored
        // selection.
        int itemCount = this.model.getItemCount();
        if (this.selectedIndex >= 0 && this.selectedIndex < itemCount) {
            return this.selectedIndex;
        }
        return -1;
    }

    public final void setSelectedIndex(int index) {
        this.selectedIndex = index;
        int itemCount = this.model.getItemCount();
        
        // Invalid or empty selections collapse to -1; a valid row not fully visible is scrolled to
        // sit 10 pixels below the view's top, e.g. a row at offset 120 sets the position to 110.
        if (itemCount == 0 || this.selectedIndex < 0 || this.selectedIndex >= itemCount) {
            this.selectedIndex = -1;
        } else {
            if (!this.isItemVisible(this.selectedIndex)) {
                this.setPosition(this.getItemOffset(this.selectedIndex) - 10);
            }
        }
        
        this.invalidateLayout();
    }

    public final int getContentHeight() {
        int totalHeight = 0;
        
        // With uniform heights the total is row 0's height times the count, e.g. 5 rows of 20 give
        // 100; otherwise each height is summed, and header and footer are added in both cases.
        if (this.uniformItemHeight) {
            if (this.model != null && this.model.getItemCount() > 0) {
                totalHeight = this.model.getItemHeight(0) * this.model.getItemCount();
            }
        } else if (this.model != null) {
            for (int i = 0; i < this.model.getItemCount(); i++) {
                totalHeight += this.model.getItemHeight(i);
            }
        }
        
        return totalHeight + this.headerHeight + this.footerHeight;
    }

    public final void paintOverlay(Graphics2 g) {
        g.saveClip();
        
        int clipY = g.getClipY();
        g.resetClip();
        int clipHeight = g.getClipHeight();
        int viewTop = this.getViewTop();
        
        if (this.model != null) {
            int y = 0;
            int itemCount = this.model.getItemCount();
            
            // A stale selection is dropped here so no row past the model's end is drawn as
            // selected.
            if (itemCount == 0 || this.selectedIndex < 0 || this.selectedIndex >= itemCount) {
                this.selectedIndex = -1;
            }
            
            int itemHeight = 0;
            // In uniform mode row 0's height is fetched once and reused for every row.
            if (this.uniformItemHeight && itemCount > 0) {
                itemHeight = this.model.getItemHeight(0);
            }
            
            // y accumulates row heights in content coordinates; a row is painted only if it
            // overlaps the band from clipY to clipY + clipHeight, and the loop breaks once y
            // passes that band's bottom, so rows further down are not even measured.
            for (int i = 0; i < itemCount; i++) {
                if (!this.uniformItemHeight) {
                    itemHeight = this.model.getItemHeight(i);
                }
                
                // Paint visible items only
                if (clipY < y + itemHeight && clipY + clipHeight > y) {
                    // Check if selected
                    boolean isSelected = (i == this.selectedIndex);
                    this.model.paintItem(g, i, 0, y, viewTop, itemHeight, isSelected);
                }
                
                y += itemHeight;
                
                if (y > clipY + clipHeight) {
                    break;
                }
            }
            
            // Show empty message if no items
            if (itemCount == 0) {
                // With no rows the title is drawn dimmed at the centre of the view as the
                // empty-list message.
                Theme.applyColor(g, "colorWindowTextDim");
                FontSet.smallFont.drawText(g, this.title, this.viewWidth / 2, this.viewHeight / 2, 33);
            }
        }
    }

    public final void handleKey(int key) {
        int oldIndex = this.selectedIndex;
        
        if (KeyMapper.map(key) == 32003) {
            // Arrow UP - move selection up
            if (this.model != null && this.model.getItemCount() > 0) {
                if (this.selectedIndex != -1) {
                    if (this.wrapAround) {
                        // Adding the count before subtracting keeps the value non-negative, so
                        // with 5 rows index 0 wraps to 4.
                        this.selectedIndex = (this.selectedIndex + this.model.getItemCount() - 1) % this.model.getItemCount();
                    } else if (this.selectedIndex > 0) {
                        this.selectedIndex--;
                    }
                    
                    // Moving up scrolls so the row's top lands 10 pixels below the view's top.
                    if (!this.isItemVisible(this.selectedIndex)) {
                        this.setPosition(this.getItemOffset(this.selectedIndex) - 10);
                    }
                } else {
                    // With no previous selection the first key press selects row 0 without
                    // scrolling.
                    this.selectedIndex = 0;
                }
            }
            
            // Invalidate changed items
            if (oldIndex != -1 && this.selectedIndex != -1) {
                // Only rows whose highlight changed are repainted: both old and new when each is
                // valid, otherwise whichever one exists.
                this.invalidateItemRange(oldIndex, this.selectedIndex);
            } else if (oldIndex != -1) {
                this.invalidateItem(oldIndex);
            } else if (this.selectedIndex != -1) {
                this.invalidateItem(this.selectedIndex);
            }
            
            // The listener is notified on every up key, even when a non-wrapping list was already
            // at its first row.
            if (this.selectionListener != null) {
                this.selectionListener.onSelectionChanged();
            }
        }
        else if (KeyMapper.map(key) == 32004) {
            // Arrow DOWN - move selection down
            if (this.model != null && this.model.getItemCount() > 0) {
                if (this.selectedIndex != -1) {
                    if (this.wrapAround) {
                        this.selectedIndex = (this.selectedIndex + 1) % this.model.getItemCount();
                    } else if (this.selectedIndex < this.model.getItemCount() - 1) {
                        this.selectedIndex++;
                    }
                    
                    if (!this.isItemVisible(this.selectedIndex)) {
                        // Moving down aligns the row's bottom 10 pixels above the view's bottom: a
                        // row at offset 200 with height 20 in a 150-pixel view gives position 200
                        // - 150 + 20 + 10 = 80, so it spans 120 to 140 on screen.
                        this.setPosition(this.getItemOffset(this.selectedIndex) - this.getViewHeight() + 
                            this.model.getItemHeight(this.selectedIndex) + 10);
                    }
                } else {
                    this.selectedIndex = 0;
                }
            }
            
            // Invalidate changed items
            if (oldIndex != -1 && this.selectedIndex != -1) {
                this.invalidateItemRange(oldIndex, this.selectedIndex);
            } else if (oldIndex != -1) {
                this.invalidateItem(oldIndex);
            } else if (this.selectedIndex != -1) {
                this.invalidateItem(this.selectedIndex);
            }
            
            if (this.selectionListener != null) {
                this.selectionListener.onSelectionChanged();
            }
        }
        else {
            // Other keys fall through to the scroll view's own handling.
            super.handleKey(key);
        }
    }

    public final boolean startDrag(int x, int y) {
        // Stored for endDrag; the base class still receives the drag start.
        this.pressX = x;
        this.pressY = y;
        return super.startDrag(x, y);
    }

    public final void endDrag(int x, int y) {
        // If tap without drag, select item
        if (x == this.pressX && y == this.pressY) {
            if (this.model != null) {
                int itemY = 0;
                int itemCount = this.model.getItemCount();
                
                if (this.selectedIndex < 0 || this.selectedIndex >= itemCount) {
                    this.selectedIndex = -1;
                }
                
                for (int i = 0; i < itemCount; i++) {
                    int itemHeight = this.model.getItemHeight(i);
                    
                    // Check if touch is on this item
                    if (y + this.position >= itemY && y + this.position <= itemY + itemHeight) {
                        this.selectedIndex = i;
                        break;
                    }
                    
                    itemY += itemHeight;
                }
                
                this.invalidateLayout();
                this.updateScroll();
                
                if (this.selectionListener != null) {
                    this.selectionListener.onSelectionChanged();
                }
            }
        }
        
        // The base class sees every release, tap or not.
        super.endDrag(x, y);
    }

    private int getItemOffset(int index) {
        int offset = 0;
        
        // Uniform mode multiplies row 0's height by the index; otherwise the heights of the rows
        // before index are summed, e.g. heights 10, 20, 30 give offset 30 for index 2.
        if (this.uniformItemHeight && this.model.getItemCount() > 0) {
            offset = this.model.getItemHeight(0) * index;
        } else if (this.model != null) {
            for (int i = 0; i < index; i++) {
                offset += this.model.getItemHeight(i);
            }
        }
        
        return offset;
    }

    private boolean isItemVisible(int index) {
        if (this.model != null) {
            // A row counts as visible only when it lies wholly inside the view; the bottom test is
            // strict, so a row ending exactly at the view's bottom edge is treated as hidden and
            // triggers a scroll.
            return this.getItemOffset(index) >= this.position && 
                   this.getItemOffset(index) + this.model.getItemHeight(index) < this.position + this.getViewHeight();
        }
        return false;
    }

    private void invalidateItem(int index) {
        if (this.model != null) {
            int x = 0;
            // Subtracting position turns the content offset into a view coordinate.
            int y = this.getItemOffset(index) - this.position;
            int viewTop = this.getViewTop();
            int height = this.model.getItemHeight(index);
            this.repaintRegion(x, y, viewTop, height);
        }
    }

    private void invalidateItemRange(int index1, int index2) {
        if (this.model != null) {
            // Neighbouring rows are repainted as one region starting at the upper row and spanning
            // both heights; rows further apart, such as 0 and 4 after a wrap, get two separate
            // regions.
            if (index1 == index2 + 1) {
                this.repaintRegion(0, this.getItemOffset(index2) - this.position, 
                    this.getViewTop(), 
                    this.model.getItemHeight(index1) + this.model.getItemHeight(index2));
            } else if (index2 == index1 + 1) {
                this.repaintRegion(0, this.getItemOffset(index1) - this.position, 
                    this.getViewTop(), 
                    this.model.getItemHeight(index1) + this.model.getItemHeight(index2));
            } else {
                this.repaintRegion(0, this.getItemOffset(index1) - this.position, 
                    this.getViewTop(), this.model.getItemHeight(index1));
                this.repaintRegion(0, this.getItemOffset(index2) - this.position, 
                    this.getViewTop(), this.model.getItemHeight(index2));
            }
        }
    }
}
