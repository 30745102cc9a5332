/*
 * Draws text from a bitmap font read from a resource. The resource holds an int glyph count, then
 * a char and a width byte for each glyph, then an int length followed by the image bytes of the
 * atlas. The glyphs sit side by side in that one-row atlas, each at the running sum of the widths
 * before it, and the line height is the atlas height. The draw methods find each character's glyph
 * and copy that slice of the atlas. They use a copy of the atlas tinted to the current colour, and
 * these copies are cached per colour.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class FontLoader2 implements TextRenderer {
  /**
   * Each call reads and decodes the resource again, and nothing is shared between instances.
   */
  public static TextRenderer load(String resource) {
    return new FontLoader2(resource);
  }

  /**
   * glyphChars, glyphWidths and glyphOffsets are parallel arrays indexed by glyph number.
   */
  private char[] glyphChars;
  private byte[] glyphWidths;
  private int[] glyphOffsets;
  private int glyphCount;
  private int lineHeight;
  public Image atlas;

  private FontLoader2(String resource) {
    try {
      InputStream is = getClass().getResourceAsStream(resource);
      DataInputStream dis = new DataInputStream(is);

      int nchars;
      this.glyphCount = nchars = dis.readInt();
      this.glyphChars = new char[nchars];
      this.glyphWidths = new byte[nchars];
      this.glyphOffsets = new int[nchars];

      for(int i = 0; i < nchars; i++) {
        this.glyphChars[i] = dis.readChar();
        this.glyphWidths[i] = dis.readByte();
        // The offsets are running sums of the widths: widths 5, 3 and 6 give offsets 0, 5 and 8.
        this.glyphOffsets[i] = i == 0 ? 0 : this.glyphOffsets[i - 1] + this.glyphWidths[i - 1];
      }

      int gifSize;
      byte[] gif = new byte[gifSize = dis.readInt()];
      dis.readFully(gif, 0, gifSize);
      dis.close();
      this.atlas = ImageDecoder.createImage(gif, 0, gifSize);
      this.lineHeight = this.atlas.getHeight();
    }
    catch(Exception e) {
      System.out.println(e.getClass());
      System.out.println(e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * Returns the line height, which is the pixel height of the atlas.
   */
  public final int getCount() {
    return this.lineHeight;
  }

  /**
   * Characters missing from the font add nothing to the width.
   */
  public final int measureWidth(String text) {
    int width = 0;
    int length = text.length();

    for(int i = 0; i < length; ++i) {
      char ch = text.charAt(i);

      int idx;
      if((idx = this.indexOf(ch)) != -1) {
        width += this.glyphWidths[idx];
      }
    }

    return width;
  }

  public final void drawText(Graphics2 g, String text, int x, int y, int anchor) {
    if(text == null) {
      return;
    }

    // The tint comes from the current colour of the Graphics2, so changing colour before drawing
    // recolours the text.
    Image atlas = this.getTintedAtlas(g.getColor());

    int width = this.measureWidth(text);
    int dx = 0;
    int dy = 0;

    // RIGHT shifts the start left by the full width and HCENTER by half of it. For a width of 40,
    // HCENTER starts at x - 20. BOTTOM raises the text by one line height. Any other flags leave
    // (x, y) as the top-left corner.
    if((anchor & Graphics.RIGHT) > 0) {
      dx = -width;
    }
    else if((anchor & Graphics.HCENTER) > 0) {
      dx = -width / 2;
    }

    if((anchor & Graphics.BOTTOM) > 0) {
      dy = -this.lineHeight;
    }

    int length = text.length();

    for(int i = 0; i < length; ++i) {
      char c = text.charAt(i);

      int char_index;
      if((char_index = this.indexOf(c)) != -1) {
        if(char_index == -1) {
          continue;
        }

        // Copies the glyph's slice of the atlas, at its offset and width and the full line height,
        // with no transform.
        g.drawRegion(atlas, this.glyphOffsets[char_index], 0, this.glyphWidths[char_index], this.lineHeight, 0, x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
        dx += this.glyphWidths[char_index];
      }
    }
  }

  /**
   * Works like drawText but stops before the first glyph that would pass maxWidth. With LEFT,
   * maxWidth 30 and glyphs 8 wide, three glyphs (24) are drawn and the fourth, which would reach
   * 32, ends the call.
   */
  public final void drawTextAligned(Graphics2 g, String text, int x, int y, int anchor, int maxWidth) {
    if(text == null) {
      return;
    }

    Image atlas = this.getTintedAtlas(g.getColor());

    int width = Math.min(this.measureWidth(text), maxWidth);
    int dx = 0;
    int dy = 0;

    if((anchor & Graphics.RIGHT) > 0) {
      dx = -width;
    }
    else if((anchor & Graphics.HCENTER) > 0) {
      dx = -width / 2;
    }

    if((anchor & Graphics.BOTTOM) > 0) {
      dy = -this.lineHeight;
    }

    // limit is the right edge relative to x. With RIGHT it is 0, so the clipped text always ends
    // at x.
    int limit = dx + width;

    int length = text.length();

    for(int i = 0; i < length; ++i) {
      char c = text.charAt(i);

      int char_index;
      if((char_index = this.indexOf(c)) != -1) {
        if(char_index == -1) {
          continue;
        }
        else if(dx + this.glyphWidths[char_index] > limit) {
          return;
        }

        g.drawRegion(atlas, this.glyphOffsets[char_index], 0, this.glyphWidths[char_index], this.lineHeight, 0, x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
        dx += this.glyphWidths[char_index];
      }
    }
  }

  /**
   * Linear search that returns the first glyph matching c, or -1. If a char appears twice, the
   * first entry wins.
   */
  private int indexOf(char c) {
    int index = 0;
    boolean found = false;

    while(found == false && index < this.glyphChars.length) {
      if(this.glyphChars[index] == c) {
        found = true;
      }
      else {
        index++;
      }
    }

    if(found == false) {
      index = -1;
    }

    return index;
  }

  // the low byte of each atlas pixel becomes the alpha of the tint colour
  private static Image applyAlpha(Image image, int tint) {
    int width = image.getWidth();
    int height = image.getHeight();
    int[] rgba = new int[width * height];
    image.copyRgb(rgba, 0, width, 0, 0, width, height);

    for(int i = 0; i < rgba.length; ++i) {
      int alpha = rgba[i] & 0xFF;
      // The tint gets the pixel's low byte as its alpha. With tint 0xFF0000, a pixel whose low
      // byte is 0x80 becomes 0x80FF0000, and a low byte of 0 becomes fully transparent.
      rgba[i] = tint | (alpha << 24);
    }

    return ImageDecoder.createRGBImage(rgba, width, height);
  }

  /**
   * Keyed by colour. Entries are never removed, so each colour used keeps its own full copy of the
   * atlas.
   */
  private IntMap tintCache = new IntMap();

  private Image getTintedAtlas(int tint) {
    Image tinted;

    if((tinted = (Image)this.tintCache.get(tint)) == null) {
      tinted = applyAlpha(this.atlas, tint);
      this.tintCache.put(tint, tinted);
    }

    return tinted;
  }
}
