/*
 * Wraps a system-face MIDP Font to measure text and draw it onto the Graphics held by a Graphics2,
 * built only through the create factory. The second drawText applies the anchor flags itself and,
 * when text is wider than maxWidth, cuts it short and draws three dots at the right edge.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class FontRenderer implements unnamed.TextRenderer {
  private Font font;

  public static TextRenderer create(int style, int size) {
    return new FontRenderer(Font.FACE_SYSTEM, style, size);
  }

  private FontRenderer(int face, int style, int size) {
    font = Font.getFont(face, style, size);
    font.getHeight();
    font.getBaselinePosition();
  }

  public int getCount() { return font.getHeight(); }
  public int measureWidth(String str) {
    return font.stringWidth(str);
  }

  public void drawText(Graphics2 graphics, String str, int x, int y, int anchor) {
    if (str == null) { return; }

    if (graphics instanceof Graphics2) {
      ((Graphics2)graphics).g.setFont(font);
      ((Graphics2)graphics).g.drawString(str, x, y, anchor);
    }
  }

  public void drawText(Graphics2 og, String str, int x, int y, int options, int maxWidth) {
    if (str == null) { return; }

    Graphics g = ((Graphics2)og).g;
    if (og instanceof Graphics2) {
      g.setFont(font);

      int width = font.stringWidth(str);
      int maxloc = Math.min(width, maxWidth);

      int height = font.getHeight();

      // With width 120, maxWidth 80 and a dot width of 4, maxloc is 80 and dots becomes 68, so the
      // text is clipped at 68 pixels and "..." starts at x + 68.
      int dots = maxloc;

      if (width > maxloc) {
        dots -= font.charWidth('.') * 3;
      }

      // Both strings are drawn with LEFT | TOP, so the other anchor flags are turned into x and y
      // shifts here.
      if ((options & Graphics.RIGHT) > 0) {
        x -= maxloc;
      }

      if ((options & Graphics.HCENTER) > 0) {
        x -= (maxloc / 2);
      }

      if ((options & Graphics.BOTTOM) > 0) {
        y -= height;
      }

      if ((options & Graphics.VCENTER) > 0) {
        y -= (height / 2);
      }

      if ((options & Graphics.BASELINE) > 0) {
        y -= font.getBaselinePosition();
      }

      // The clip is saved because clipRect only narrows it; it is restored after drawing.
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();

      if (width > maxloc) {
        g.clipRect(x, y, maxloc, height);
        g.drawString("...", x + dots, y, Graphics.LEFT | Graphics.TOP);
      }
      g.clipRect(x, y, dots, height);
      g.drawString(str, x, y, Graphics.LEFT | Graphics.TOP);

      g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
  }
}
