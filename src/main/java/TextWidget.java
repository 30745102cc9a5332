/*
 * Non-selectable, borderless label that wraps its text to the inner width and paints it over an
 * optional background fill. Changing the text or font rewraps at once, and a resize rewraps at the
 * new width.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextWidget extends Widget {
  private String text = "";
  private int textColor = 0x000000;
  /**
   * -16777216 stored as a long marks "no background". Passing a value equal to it to setBackColor
   * also turns the fill off.
   */
  private long backColor = -16777216L;
  private Font font = Fonts.plain;
  private Vector lines = new Vector();

  public TextWidget() {
  }

  public TextWidget(String pText) {
    this.text = pText;
  }

  public static int getRowHeight() {
    return Fonts.header.getHeight() + 2;
  }

  public final int getContentHeight() {
    // Line count times the header font height, plus 2. Three lines with a 12-pixel font give 38.
    return lines.size() * Fonts.header.getHeight() + 2;
  }

  public final void setText(String aText) {
    this.text = aText;
    refreshLines();
    updateParent();
  }

  public final void setTextColor(int aColor) {
    this.textColor = aColor;
    updateParent();
  }

  public final void setBackColor(int aColor) {
    this.backColor = aColor;
    updateParent();
  }

  public final void setFont(Font aFont) {
    this.font = aFont;
    refreshLines();
    updateParent();
  }

  public final boolean isSelectable() {
    return false;
  }

  public final boolean hasBorder() {
    return false;
  }

  public final boolean hasFocusFrame() {
    return false;
  }

  protected final void paintContent(Graphics g) {
    if (backColor != -16777216L) {
      g.setColor((int)backColor);
      g.fillRect(0, 0, this.getInnerWidth(), this.getInnerHeight());
    }
    g.setColor(textColor);
    DrawUtils.drawLines(g, font, lines, 1, 1);
  }


  public final void onResize() {
    refreshLines();
  }

  private void refreshLines() {
    // Uses the inner width, so before the first setBounds the text wraps at width 0.
    lines = DrawUtils.wrapText(font, this.getInnerWidth(), 0, text);
  }

}
