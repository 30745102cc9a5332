import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Check box widget of the settings screens: a box, ticked with the shared check image, and its
 * label. FIRE or a tap toggles it.
 */
public final class IconLoader extends Widget {
  private static Image checkImage = null;
  private String label = "";
  private boolean checked = false;

  public IconLoader(String label) {
    this.label = label;
  }

  public static void setIcon(Image image) {
    checkImage = image;
  }

  /**
   * Row height: the box is 16 pixels, or one line of text when the font is taller.
   */
  public static int getSize() {
    return Math.max(16, Fonts.normal.getHeight()) + 4;
  }

  public final int getPreferredHeight() {
    return getSize();
  }

  public final boolean isChecked() {
    return checked;
  }

  public final void setChecked(boolean checked) {
    this.checked = checked;
    updateParent();
  }

  protected final void paintBorder(Graphics g) {
  }

  protected final void paintContent(Graphics g) {
    if (isFocused() && hasFocusFrame()) {
      g.setColor(Fonts.focusBackground);
      g.fillRect(0, 0, getInnerWidth(), getInnerHeight());
    }
    int y = (getInnerHeight() - 14) / 2;
    g.setColor(Fonts.boxColor);
    g.fillRect(1, y, 13, 13);
    g.setColor(Fonts.boxBorderColor);
    g.drawRect(1, y, 13, 13);
    if (checked) {
      g.setColor(Fonts.focusColor);
      g.fillRect(4, y + 3, 8, 8);
      if (checkImage != null)
        g.drawImage(checkImage, 8, y + 7, Graphics.HCENTER | Graphics.VCENTER);
    }
    g.setColor(Fonts.textColor);
    Fonts.normal.drawString(g, label, 20, (getInnerHeight() - Fonts.normal.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
  }

  public final void handleKey(int keyCode) {
    if (KeyCodes.mapKey(keyCode) == KeyCodes.KEY_FIRE)
      setChecked(!checked);
    else
      super.handleKey(keyCode);
  }

  public final boolean handleTouch(int x, int y) {
    setChecked(!checked);
    return true;
  }
}
