/*
 * Base on-screen component with bounds, flags and a parent screen that it asks to repaint its area
 * when its state changes. paint draws the border, then paintContent in a clipped and shifted space
 * inside the inset, then the focus frame in outer coordinates. Subclasses override paintContent,
 * the insets, onResize and the flags. Key handling moves focus between the parent's components.
 */
import javax.microedition.lcdui.Graphics;

public class Widget {
  private int x = 0;
  private int y = 0;
  private int width = 0;
  private int height = 0;
  private MenuScreen parent = null;
  private boolean border = true;
  private boolean focusFrame = true;
  private boolean selectable = true;
  private boolean visible = true;
  private boolean dirty = false;
  private int stamp = 0;
  private int counter = 0;
  private int extra = 0;


  public Widget() {
  }

  public Widget(int anX, int anY, int aWidth, int aHeight) {
    this.x = anX;
    this.y = anY;
    this.width = aWidth;
    this.height = aHeight;
  }

  public void setParent(MenuScreen aParent) {
    this.parent = aParent;
  }

  public final MenuScreen getParent() {
    return parent;
  }

  public final void removeBorder(boolean mark) {
    this.border = false;
    updateParent();
  }


  public boolean hasBorder() {
    return this.border;
  }

  public final void removeFocusFrame(boolean mark) {
    this.focusFrame = false;
    updateParent();
  }

  public boolean hasFocusFrame() {
    return this.focusFrame;
  }

  public boolean isSelectable() {
    return selectable;
  }

  public final void hide() {
    this.visible = false;
    updateParent();
  }

  public final void show() {
    this.visible = true;
    updateParent();
  }


  public final boolean isVisible() {
    return visible;
  }

  /**
   * Subtracts the inset on both sides when bordered, so width 100 with inset 1 gives 98.
   */
  public final int getInnerWidth() {
    if (hasBorder()) {
      return width - (getInsetX() << 1);
    }
    return width;
  }

  public final int getInnerHeight() {
    if (hasBorder()) {
      return height - (getInsetY() << 1);
    }
    return height;
  }

  public final int getX() {
    return x;
  }

  public final int getY() {
    return y;
  }

  public final int getWidth() {
    return width;
  }

  public final int getHeight() {
    return height;
  }

  /**
   * Unchanged bounds do nothing. Otherwise the old area is repainted, the new bounds and onResize
   * are applied, and the new area is repainted, so both the vacated and the covered regions
   * refresh.
   */
  public void setBounds(int anX, int anY, int aWidth, int aHeight) {
    if (x != anX || y != anY ||
        width != aWidth || height != aHeight) {
      updateParent();

      x = anX;
      y = anY;
      width = aWidth;
      height = aHeight;

      onResize();
      updateParent();
    }
  }

  public final void updateParent() {
    if (parent != null) {
      parent.repaintRegion(x, y, width, height);
    }
  }

  /**
   * Repaints an area shifted by adx and ady from this widget's position, using the given size
   * rather than the widget's own.
   */
  public final void layoutAt(int adx, int ady, int aWidth, int aHeight) {
    if (parent != null) {
      parent.repaintRegion(x + adx, y + ady, aWidth, aHeight);
    }
  }

  public final void refreshParent() {
    if (parent != null) {
      parent.flushRepaint();
    }
  }

  /**
   * Needs a parent, and compares the parent's focused component with this one by identity.
   */
  public final boolean isFocused() {
    if (parent.getFocusedComponent() == this) {
      return true;
    }
    return false;
  }




  public final void paint(Graphics g) {
    // The clip and translation are saved so the focus frame can be drawn against the full bounds
    // after the content was drawn inside the inset.
    final int xc = g.getClipX();
    final int yc = g.getClipY();
    final int nc = g.getClipWidth();
    final int xc2 = g.getClipHeight();
    final int xc3 = g.getTranslateX();
    final int yc2 = g.getTranslateY();

    if (hasBorder()) {
      paintBorder(g);
      g.clipRect(getInsetX(), getInsetY(),
                 width - (getInsetX() << 1), height - (getInsetY() << 1));
      g.translate(getInsetX(), getInsetY());

    }

    paintContent(g);

    if (isFocused() && hasFocusFrame()) {
      // Without a border the graphics state was never changed, so there is nothing to restore.
      if (hasBorder()) {
        g.translate(xc3 - g.getTranslateX(),
                    yc2 - g.getTranslateY());
        g.setClip(xc, yc, nc, xc2);
      }
      paintFocus(g);
    }
  }

  protected int getInsetX() {
    return 1;
  }

  protected int getInsetY() {
    return 1;
  }

  protected void paintContent(Graphics g) {
  }

  protected void paintBorder(Graphics g) {
    g.setColor(0,0,0);
    g.drawRect(0, 0, width - 1, height - 1);
  }

  protected void paintFocus(Graphics g) {
    g.setColor(0, 0, 128);
    g.drawRect(0, 0, width - 1, height - 1);
    g.drawRect(1, 1, width - 3, height - 3);
  }

  /**
   * Other mapped keys do nothing, and without a parent the focus does not move.
   */
  public void handleKey(int keyCode) {
    // mapped keys 3 and 5 move the focus back, 4 and 6 forward
    if(KeyCodes.mapKey(keyCode) != 3 && KeyCodes.mapKey(keyCode) != 5)
    {
      if(KeyCodes.mapKey(keyCode) == 4 || KeyCodes.mapKey(keyCode) == 6)
      {
        if(parent != null)
          parent.focusNext();
      }
    }
    else
    {
      if(parent != null)
      {
        parent.focusPrevious();
        return;
      }
    }
  } 
  
  public void dispatchKey(int code)
  { 
    handleKey(code);
  }
  
  
  public boolean handleTouch(int x, int y)
  {
    return false;
  }

  public void onDragged(int y) {
  }

  public void onPointer(int x, int y) {
  }

  public void onResize() {
  }

  public void onShow() {
  }

  public void onTick() {
  }
  

}
