/*
 * Shows a scrolling list whose item count, heights and painting come from a ListModel. Item
 * positions are found by summing heights from the top. Up and down keys move the selection, scroll
 * it into view and repaint the old and new rows. A tap selects the row under it, and it counts
 * only when onPointer gets the coordinates that handleTouch recorded. Both paths notify the
 * ActionHandler.
 */
import javax.microedition.lcdui.Graphics;

public final class ListView extends ScrollPane
{
   private ListModel model = null;
   private ActionHandler listener = null;
   /**
    * -1 means no selection; the setter, painting and tap handling reset any out-of-range value to
    * -1.
    */
   private int selectedIndex = 0;
   private boolean wrapAround = true;
   private boolean animated = false;
   /**
    * Position of the last press; onPointer selects only when the release arrives at exactly this
    * spot.
    */
   private int pointerX, pointerY;
   private String emptyMessage = "";
   private int scrollOffset2 = 0;

   private int padding = 0;

   public final void setModel(ListModel m)
   {
      model = m;
   }

   public final void setActionHandler(ActionHandler h)
   {
      listener = h;
   }

   public final void setWrapAround(boolean wrap)
   {
      wrapAround = wrap;
   }

   public final void setEmptyText(String msg)
   {
      emptyMessage = msg;
   }

   public final int getSelectedIndex()
   {
      return this.selectedIndex;
   }

   /**
    * Needs a model, since it reads the item count directly. An index outside 0..count-1 becomes
    * -1, for example 7 in a list of 5; a valid index not fully visible is scrolled so its top lies
    * 10 pixels below the viewport top.
    */
   public final void setSelectedIndex(int index)
   {
      this.selectedIndex = index;

      final int count = model.getItemCount();
      if (count == 0 || this.selectedIndex < 0 || this.selectedIndex >= count)
         this.selectedIndex = -1;

      if (selectedIndex != -1 && !isItemVisible(selectedIndex))
      {
         // <UGLY>
         final int itemOffset = itemOffset(selectedIndex);
         final int scroll = itemOffset - 10;
         scrollTo(scroll);
         // </UGLY>
      }

	  setOffset(scrollOffset);
   }

   public final void setBottomMargin(int padding)
   {
      this.padding = padding;
   }

   public final int getItemTop(int index)
   {
      return itemOffset(index);
   }

   /**
    * Item heights come from the model, and the result is 0 when no model is set.
    */
   public final int getItemHeight(int index)
   {
      if (model != null)
         return model.getItemHeight(index);
      else
         return 0;
   }

   /**
    * Sum of all item heights plus the bottom margin: heights 20 and 30 with margin 5 give 55.
    */
   public final int getContentHeight()
   {
      int result = 0;

      if (model != null)
      {
         for (int n = 0; n < model.getItemCount(); n++)
            result += model.getItemHeight(n);
      }
      return result + padding;
   }

   protected final void paintContent2(Graphics g)
   {
      final int clipX = g.getClipX();
      final int clipY = g.getClipY();
      final int clipWidth = g.getClipWidth();
      final int clipHeight = g.getClipHeight();
      final int drawWidth = getInnerWidth();

      if (model != null)
      {
         int y = 0;

         final int count = model.getItemCount();
         if (count == 0 || selectedIndex < 0 || selectedIndex >= count)
            selectedIndex = -1;

         // Only rows overlapping the clip are painted, with touching edges counting as overlap,
         // and the loop stops once the next row would start below the clip.
         for (int n = 0; n < count; n++)
         {
            final int ih = model.getItemHeight(n);

            if (clipY <= y + ih && clipY + clipHeight >= y)
            {
               model.paintItem(g, n, 0, y, drawWidth, ih, n == selectedIndex);
            }

            y += ih;

            if (y > clipY + clipHeight)
               break;
         }

         if (count == 0)
         {
            g.setColor(Fonts.hintColor);
            Fonts.font.drawString(g, emptyMessage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
         }
      }
   }

   /**
    * Mapped code 3 moves up and 4 moves down; other codes go to the scroll pane. With no current
    * selection, up picks the first item and down the last.
    */
   public final void handleKey(int code)
   {
      if (KeyCodes.mapKey(code) == 3)
      {
         final int oldSelection = this.selectedIndex;

         showScrollbar();

         if (model != null && model.getItemCount() > 0)
         {
            if (selectedIndex != -1)
            {
               // Adding the count before subtracting keeps the modulo non-negative: index 0 in a
               // list of 5 becomes (0+5-1)%5 = 4; without wrapping it stays 0.
               if (wrapAround)
                  this.selectedIndex = (selectedIndex + model.getItemCount() - 1) % model.getItemCount();
               else
                  this.selectedIndex = selectedIndex > 0 ? selectedIndex - 1 : selectedIndex;

               if (!isItemVisible(selectedIndex))
               {
                  // <UGLY>
                  int scroll = 0;
                  scroll = itemOffset(selectedIndex);
                  scroll -= 10;
                  scrollTo(scroll);
                  // </UGLY>
               }
            }
            else
               selectedIndex = 0;
         }

         if (oldSelection != -1)
            repaintItem(oldSelection);

         if (this.selectedIndex != -1)
            repaintItem(selectedIndex);

         // The listener, when set, runs on every up or down key, even if the selection did not
         // change or the list is empty.
         if (this.listener != null)
            this.listener.onAction();
      }
      else if (KeyCodes.mapKey(code) == 4)
      {
         final int oldSelection = this.selectedIndex;

         showScrollbar();

         if (model != null && model.getItemCount() > 0)
         {
            if (selectedIndex != -1)
            {
               if (wrapAround)
                  this.selectedIndex = (selectedIndex + 1) % model.getItemCount();
               else
                  this.selectedIndex = selectedIndex < model.getItemCount() - 1 ? selectedIndex + 1 : selectedIndex;

               if (!isItemVisible(selectedIndex))
               {
                  // adjust scroll
                  int scroll = 0;
                  // Scrolls so the item's bottom sits 10 pixels above the viewport bottom: top
                  // 200, height 20 and inner height 100 give 130, showing 130 to 230 with the item
                  // ending at 220.
                  scroll = itemOffset(selectedIndex);
                  scroll -= getInnerHeight();
                  scroll += model.getItemHeight(selectedIndex);
                  scroll += 10;
                  scrollTo(scroll);
               }
            }
            else
               selectedIndex = model.getItemCount() - 1;
         }

         if (oldSelection != -1)
            repaintItem(oldSelection);

         if (this.selectedIndex != -1)
            repaintItem(this.selectedIndex);

         if (this.listener != null)
            this.listener.onAction();
      }
      else
         super.handleKey(code);
   }

   public final boolean handleTouch(int x, int y)
   {
      this.pointerX = x;
      this.pointerY = y;

      return super.handleTouch(x, y);
   }

   /**
    * Hit testing adds scrollOffset to y to work in content coordinates. Edges are inclusive and
    * the first match wins, so a y exactly on a boundary picks the upper row. If no row is hit, the
    * selection is kept and the listener still runs.
    */
   public final void onPointer(int x, int y)
   {
      if (x == pointerX && y == pointerY && model != null)
      {
         // select element
         int iy = 0;
         final int count = model.getItemCount();

         if (selectedIndex < 0 || selectedIndex >= count)
            selectedIndex = -1;

         for (int n = 0; n < count; n++)
         {
            int ih = model.getItemHeight(n);

            if (y + scrollOffset >= iy && y + scrollOffset <= iy + ih)
            {
               selectedIndex = n;
               break;
            }

            iy += ih;
         }

		 setOffset(scrollOffset);
         updateParent();

         if (listener != null)
            listener.onAction();
      }

      super.onPointer(x, y);
   }

   /**
    * Top of an item as the sum of the heights before it, so each call costs time proportional to
    * index; 0 without a model.
    */
   private int itemOffset(int index)
   {
      int result = 0;

      if (model != null)
      {
         for (int n = 0; n < index; n++)
            result += model.getItemHeight(n);
      }

      return result;
   }

   /**
    * The bottom test is strict, so an item ending exactly at the viewport bottom counts as not
    * visible and triggers a scroll.
    */
   private boolean isItemVisible(int index)
   {
      if (model != null && itemOffset(index) >= getScrollOffset() && itemOffset(index) + model.getItemHeight(index) < getScrollOffset() + getInnerHeight())
         return true;

      return false;
   }

   private void repaintItem(int index)
   {
      if (model != null)
         layoutAt(0, itemOffset(index) - getScrollOffset(), getInnerWidth(), model.getItemHeight(index));
   }
}
