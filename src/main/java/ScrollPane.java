/*
 * Vertically scrolling widget. A subclass supplies getContentHeight and paintContent2, and
 * paintContent clamps scrollOffset, shifts the graphics by it, paints the content and then a
 * scrollbar. Keys, drags and pointer release all go through scrollTo, which clamps, can animate,
 * and ends in setOffset. setOffset stores the offset, restarts the 750 ms scrollbar timeout and
 * updates the parent; onTick later hides the scrollbar.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scroll pane. You should override getContentHeight() and paintContent2() for
 * them to work as expected.
 *
 */


public class ScrollPane extends Widget
{

   /**
    * Pixels of content above the top edge, kept within 0 and contentHeight - innerHeight by
    * scrollTo, setOffset and paintContent.
    */
   protected int scrollOffset = 0;
   /**
    * Shared by all panes; when set, scrollTo shows two in-between positions before the final one.
    */
   private static boolean animateScroll = false;

   private boolean dragging = false;
   /**
    * Time of the last move applied by onDragged.
    */
   private long lastDragTime;
   private int dragStartX, dragStartY, dragStartOffset;

   private Image scrollbarImage = null;

   /**
    * Time until which the scrollbar is painted; 0 means hidden, and onTick then does nothing.
    */
   private long scrollbarHideTime = 0;

   public static void setAnimateScroll( boolean flag )
   {
      animateScroll = flag;
   }

   public final void setScrollbarImage( Image img )
   {
      this.scrollbarImage = img;
   }

   /**
    * Returns height of scrollable area. Please override.
    *
    * @return Height of scrollable area.
    */

   public int getContentHeight()
   {
      return 600;
   }

   /**
    * Returns scroll step.
    *
    * @return default is 10.
    */
   public int getScrollStep()
   {
      return 10;
   }

   private int getPageStep()
   {
      // Two thirds of the visible height, e.g. 60 px for a 90 px pane.
      return ( this.getInnerHeight() << 1 ) / 3;
   }

   /**
    * Returns current scroll position.
    * @return Current scroll offset.
    */

   public final int getScrollOffset()
   {
      return this.scrollOffset;
   }

   // Shifts a y coordinate back by the scroll offset; the inverse of toLocal.
   public final int toScreen( int y )
   {
      return y + this.scrollOffset;
   }

   // Shifts a y coordinate by the scroll offset.
   public final int toLocal( int y )
   {
      return y - this.scrollOffset;
   }

   // The pane only scrolls vertically, so x coordinates are unchanged.
   public static int toLocalX( int x )
   {
      return x;
   }

   public static int toScreenX( int x )
   {
      return x;
   }

   /**
    * Scroll to specified offset.
    *
    * @param screny Offset to scroll to.
    */

   public final void scrollTo( int screny )
   {
      // The upper limit is applied first, so content shorter than the pane yields 0: 150 px of
      // content in a 200 px pane gives -50, which is raised to 0.
      if( screny > this.getContentHeight() - this.getInnerHeight() )
         screny = this.getContentHeight() - this.getInnerHeight();
      if( screny < 0 )
         screny = 0;

      // A pane with zero height is never moved, and an unchanged target does nothing.
      if( screny != scrollOffset &&
          getHeight() > 0 )
      {
         if( this.animateScroll )
         {
            long ticksend = System.currentTimeMillis() + 50;

            int fromPos = this.scrollOffset;
            int toPos = screny;

            // Frames 1 and 2 of 3 are eased positions from smoothStep. Each is flushed to the
            // screen and held until the next 50 ms mark by sleeping in 5 ms steps; an interrupt
            // only ends that wait early.
            for( int i = 1; i < 3; i++ )
            {
               setOffset( (int) DrawUtils.smoothStep( i, 3, fromPos, toPos ) );

               if( this.getParent() != null )
                  this.getParent().flushRepaint();

               try
               {
                  while( System.currentTimeMillis() < ticksend )
                      Thread.sleep( 5 );
               }
               catch( InterruptedException ex )
               {
               }

               ticksend += 50;
            }
         }

         setOffset( screny );
      }
   }

   private boolean canScroll()
   {
      if( this.getContentHeight() > this.getInnerHeight() )
         return true;
      return false;
   }

   /**
    * Paints the scrollable area. Override this rather than paintContent().
    *
    * @param g Graphics context to paint on.
    */

   protected void paintContent2( Graphics g )
   {}

   protected final void setOffset( int screny )
   {
      // Clamps again, since as a protected method it can be called without going through scrollTo.
      this.scrollOffset = screny;

      if( this.scrollOffset > this.getContentHeight() - this.getInnerHeight() )
         this.scrollOffset = this.getContentHeight() - this.getInnerHeight();
      if( this.scrollOffset < 0 )
         this.scrollOffset = 0;

      this.showScrollbar();

      this.updateParent();
   }

   protected final void showScrollbar()
   {
      this.scrollbarHideTime = System.currentTimeMillis() + 750;

      int width = 5;
      if( MenuScreen.scrollThumbImage != null )
         width = MenuScreen.scrollThumbImage.getWidth() + 2;

      this.layoutAt( this.getInnerWidth() - width,
         0,
                     width,
         this.getInnerHeight() );
   }

   /**
    * Hides the scrollbar once its display time has passed.
    *
    */

   public final void onTick()
   {
      if( this.scrollbarHideTime != 0 )
         if( System.currentTimeMillis() > this.scrollbarHideTime )
         {
            this.scrollbarHideTime = 0;

            this.updateParent();
         }
   }

   /**
    * Shows the scrollbar again.
    *
    */
   public final void onShow()
   {
      this.showScrollbar();
   }

   /**
    * Paints the widget. Please override paintContent2() instead.
    *
    * @param g Graphics context to paint on.
    */

   protected void paintContent( Graphics g )
   {
      // Re-clamps before painting, because the content height can change between scrolls: 400 px
      // of content in a 100 px pane with offset 350 becomes 300.
      if( this.getContentHeight() <= this.scrollOffset + this.getInnerHeight() )
         this.scrollOffset = this.getContentHeight() - this.getInnerHeight();

      if( this.scrollOffset < 0 )
         this.scrollOffset = 0;

      // When the content fits, the offset is 0, so leaving this shift in place below is a zero
      // move.
      g.translate( 0, -this.scrollOffset );
      paintContent2( g );

      if( canScroll() )
      {
          g.translate( 0, this.scrollOffset );

          if( this.scrollbarHideTime > System.currentTimeMillis() )
          {
             // Thumb position and length scale the pane height minus 2: inner 100, content 400 and
             // offset 150 give rs = 36 and rh = 24.
             int rs = ( this.getInnerHeight() - 2 ) * this.scrollOffset / this.getContentHeight();
             int rh = ( this.getInnerHeight() - 2 ) * this.getInnerHeight() / this.getContentHeight();

             if( MenuScreen.scrollThumbImage != null ||
                 this.scrollbarImage != null )
             {
                // The pane's own image takes precedence over the shared MenuScreen thumb and is
                // drawn as a nine-patch 2 px in from the right edge.
                Image imageToDraw = this.scrollbarImage;
                if( imageToDraw == null )
                    imageToDraw = MenuScreen.scrollThumbImage;

                DrawUtils.drawNinePatch( g,
                                         imageToDraw,
                                         this.getInnerWidth() - imageToDraw.getWidth() - 2,
                                         rs + 1,
                                         imageToDraw.getWidth(),
                                         rh,
                                         4, 2, 4, 2 );
             }

             // no image available: draw a shaded bar with lines
             else
             {
                // Five 1 px columns at the right edge, in shades 0 to 232, form the track.
                for( int i = 0; i < 5; i++ )
                {
                   g.setColor( i*58, i*58, i*58 );
                   g.drawLine( this.getInnerWidth() - 5 + i, 0, this.getInnerWidth() - 5 + i, this.getInnerHeight() - 1 );
                }

                g.setColor( 0, 0, 0 );
                g.drawLine( this.getInnerWidth() - 4, rs, this.getInnerWidth() - 1, rs );
                g.drawLine( this.getInnerWidth() - 4, rs + rh, this.getInnerWidth() - 1, rs + rh );

                g.setColor( 150, 150, 150 );
                g.drawLine( this.getInnerWidth() - 4, rs + 1, this.getInnerWidth() - 4, rs + rh - 1 );
                g.drawLine( this.getInnerWidth() - 4, rs + 1, this.getInnerWidth() - 1, rs + 1 );

                g.setColor( 90, 90, 90 );
                g.drawLine( this.getInnerWidth() - 3, rs + 2, this.getInnerWidth() - 3, rs + rh - 1 );

                g.setColor( 75, 75, 75 );
                g.drawLine( this.getInnerWidth() - 2, rs + 2, this.getInnerWidth() - 2, rs + rh - 1 );

                g.setColor( 50, 50, 50 );
                g.drawLine( this.getInnerWidth() - 1, rs + 2, this.getInnerWidth() - 1, rs + rh - 1 );
             }
          }
      }
   }

   public void handleKey( int keyCode )
   {
      // Negative key codes reach the scrolling cases only when the content overflows; non-negative
      // codes 8 and 9 page by two thirds of the pane.
      if( keyCode < 0 )
      {
         if( !this.canScroll() )
         {
            super.handleKey( keyCode );
            return;
         }

         if( KeyCodes.mapKey( keyCode ) == 3 )
         {
            this.showScrollbar();

            // At the top, the key moves focus to the previous widget instead of scrolling; mapped
            // code 4 does the same at the bottom with focusNext.
            if( this.scrollOffset == 0 )
            {
               if( this.getParent() != null )
                  this.getParent().focusPrevious();
            }
            else
               this.scrollTo( this.scrollOffset - this.getScrollStep() );
         }
         else
          if( KeyCodes.mapKey( keyCode ) == 4 )
          {
             this.showScrollbar();

             if( this.scrollOffset == this.getContentHeight() - this.getInnerHeight() )
             {
                if( this.getParent() != null )
                   this.getParent().focusNext();
             }
             else
                this.scrollTo( this.scrollOffset + this.getScrollStep() );
          }
          else
          if( KeyCodes.mapKey( keyCode ) == 5 )
          {
             if( this.getParent() != null )
                this.getParent().focusPrevious();
          }
          else
          if( KeyCodes.mapKey( keyCode ) == 6 )
          {
             if( this.getParent() != null )
                this.getParent().focusNext();
          }
          else
             super.handleKey( keyCode );
      }
      else
      {
         if( KeyCodes.mapKey( keyCode ) == 8 )
         {
            this.scrollTo( this.scrollOffset - this.getPageStep() );
         }
         else
         if( KeyCodes.mapKey( keyCode ) == 9 )
         {
            this.scrollTo( this.scrollOffset + this.getPageStep() );
         }
         else
            super.handleKey( keyCode );
      }
   }

   public boolean handleTouch( int x, int y )
   {
      // Any touch starts a drag and makes this pane the parent's drag target; the start point and
      // offset anchor all later moves.
      this.dragging = true;

      this.dragStartX = x;
      this.dragStartY = y;
      this.dragStartOffset = this.scrollOffset;

      if( this.getParent() != null )
         this.getParent().setDragComponent( this );

      return true;
   }

   public final void onDragged( int y )
   {
      // dragging near the right edge moves the scrollbar thumb, elsewhere the content; at most
      // one move each 250 ms
      if( this.dragging &&
          System.currentTimeMillis() > this.lastDragTime + 250 )
      {
         // The drag is scaled by content over pane height: with content 600 and pane 200, 10 px
         // down scrolls 30 px. Elsewhere on the pane, moving up 20 px scrolls down 20.
         if( this.dragStartX > this.getInnerWidth() - 10 )
            this.scrollTo( this.dragStartOffset + this.getContentHeight() * ( y - this.dragStartY ) / this.getInnerHeight() );
         else
            this.scrollTo( this.dragStartOffset + ( this.dragStartY - y ) );

         System.out.println( "Dragged delta " + ( this.dragStartY - y ) );
         this.refreshParent();
         this.lastDragTime = System.currentTimeMillis();
      }
   }

   public void onPointer( int x, int y )
   {
      // Release applies the final position without the 250 ms limit and ends the drag; a release
      // with no drag does nothing.
      if( this.dragging )
      {
         if( this.dragStartX > this.getInnerWidth() - 10 )
            this.scrollTo( this.dragStartOffset + this.getContentHeight() * ( y - this.dragStartY ) / this.getInnerHeight() );
         else
            this.scrollTo( this.dragStartOffset + ( this.dragStartY - y ) );

         this.dragging = false;
         return;
      }
   }

}
