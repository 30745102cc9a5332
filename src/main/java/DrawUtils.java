/*
 * Static drawing helpers for MIDP Graphics: tiling an image or a sub-rectangle of it, nine-patch
 * frames built from nine tiled regions, word wrapping measured with a Font's stringWidth and
 * drawing those lines, image resampling by nearest pixel or by box averaging, vertical gradient
 * images and a cosine easing function. Drawing calls use anchor 20, the top-left anchor, and the
 * class keeps no state besides one shared Timer.
 */
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawUtils {

	/**
	 * Created once when the class loads, so every caller of getTimer gets the same Timer.
	 */
	private static Timer timer = new Timer();

	public static Timer getTimer() {
		return timer;
	}

	/**
	 * Repeats the whole image across the area and trims the last column and row; with w=50 and a
	 * 16-pixel image, full tiles land at 0, 16 and 32, then a 2-pixel strip at 48, and with h=40
	 * the row at 32 is cut to 8 pixels.
	 */
	public static void tileImage(Graphics gfx, Image img, int x, int y, int w, int h) {
		int imageWidth = img.getWidth();
		int imageHeight = img.getHeight();
		if (w == 0 || h == 0) return;
		for (int j = 0; j < h; j += imageHeight) {
			int py = imageHeight;
			if (j > h - imageHeight) py = h - j;
			for (int i = 0; i <= w - imageWidth; i += imageWidth) {
				gfx.drawRegion(img, 0, 0, imageWidth, py, 0, x + i, y + j, 20);
			}
			if (w % imageWidth != 0) {
				gfx.drawRegion(img, 0, 0, w % imageWidth, py, 0, x + w - w % imageWidth, y + j, 20);
			}
		}
	}

	/**
	 * Like tileImage but repeats only the source rectangle (sx, sy, sw, sh) across the target
	 * rectangle, returning at once when any size is zero.
	 */
	private static void fillTiledRegion(Graphics gfx, Image img, int sx, int sy, int sw, int sh, int dx, int dy, int dw, int dh) {
		int cw = sw;
		int ch = sh;
		if (sw == 0 || sh == 0 || dw == 0 || dh == 0) return;
		for (int j = 0; j < dh; j += ch) {
			int py = ch;
			if (j > dh - ch) py = dh - j;
			// A negative target height from a too-small nine-patch would give py <= 0, so such
			// rows draw nothing.
			if (py <= 0) continue;
			for (int i = 0; i <= dw - cw; i += cw) {
				gfx.drawRegion(img, sx, sy, cw, py, 0, dx + i, dy + j, 20);
			}
			if (dw % cw != 0) {
				gfx.drawRegion(img, sx, sy, dw % cw, py, 0, dx + dw - dw % cw, dy + j, 20);
			}
		}
	}

	/**
	 * Cuts the image into a 3x3 grid by the four insets: corners are drawn once at their own size,
	 * edges are tiled along one axis and the centre along both, so a 30x30 image with insets of 10
	 * stretched to w=100 tiles its 10-pixel top edge across 80 pixels.
	 */
	public static void drawNinePatch(Graphics gfx, Image img, int x, int y, int w, int h, int top, int right, int bottom, int left) {
		int widthOfImage = img.getWidth();
		int heightOfImage = img.getHeight();
		fillTiledRegion(gfx, img, 0, 0, left, top, x, y, left, top);
		fillTiledRegion(gfx, img, left, 0, widthOfImage - left - right, top, x + left, y, w - left - right, top);
		fillTiledRegion(gfx, img, widthOfImage - right, 0, right, top, x + w - right, y, right, top);
		fillTiledRegion(gfx, img, 0, top, left, heightOfImage - top - bottom, x, y + top, left, h - top - bottom);
		fillTiledRegion(gfx, img, left, top, widthOfImage - left - right, heightOfImage - top - bottom, x + left, y + top, w - left - right, h - top - bottom);
		fillTiledRegion(gfx, img, widthOfImage - right, top, right, heightOfImage - top - bottom, x + w - right, y + top, right, h - top - bottom);
		fillTiledRegion(gfx, img, 0, heightOfImage - bottom, left, bottom, x, y + h - bottom, left, bottom);
		fillTiledRegion(gfx, img, left, heightOfImage - bottom, widthOfImage - left - right, bottom, x + left, y + h - bottom, w - left - right, bottom);
		fillTiledRegion(gfx, img, widthOfImage - right, heightOfImage - bottom, right, bottom, x + w - right, y + h - bottom, right, bottom);
	}


	/**
	 * Splits the text into lines no wider than maxWidth, growing each line word by word, stopping
	 * early at a newline and dropping the leading spaces of each line; an empty string gives an
	 * empty Vector.
	 */
	public static Vector wrapText(Font font, int maxWidth, int indentLen, String theString) {
		Vector result = new Vector();
		int fromIdx = 0;
		int stringLen = theString.length();
		if (stringLen == 0) return result;
		int toIdx = 0;
		do {
			while (fromIdx < stringLen && theString.charAt(fromIdx) == ' ') fromIdx++;
			toIdx = fromIdx;
			int dWidth = 0;
			do {
				int y = toIdx;
				if (toIdx < stringLen) {
					// The candidate end is the next space after the current end, or the string end
					// when there is none.
					y = theString.indexOf(' ', toIdx + 1);
					if (y == -1) y = stringLen;
					if (toIdx < stringLen) {
						int nlIdx = theString.indexOf('\n', toIdx + 1);
						// A newline before that space ends the line there if the text up to it
						// fits.
						if (nlIdx != -1 && nlIdx < y) {
							y = nlIdx;
							if (font.stringWidth(theString.substring(fromIdx, y)) <= maxWidth) {
								toIdx = nlIdx;
								break;
							}
						}
					}
				}
				// For "ab cd" where only "ab" fits, the end moves to 2, then the try up to 5 fails
				// and the line is "ab".
				dWidth = font.stringWidth(theString.substring(fromIdx, y));
				if (dWidth <= maxWidth) {
					toIdx = y;
				}
			} while ((toIdx != theString.length() && dWidth <= maxWidth));
			// a single word wider than the line: break it by characters
			if (toIdx == fromIdx) {
				// Adds characters while the piece still fits within maxWidth.
				while (toIdx < stringLen && font.stringWidth(theString.substring(fromIdx, toIdx + 1)) <= maxWidth) {
					toIdx++;
				}
			}
			// When not even one character fits, the rest of the string becomes a single line,
			// which makes the outer loop end.
			if (toIdx == fromIdx) toIdx = stringLen;
			String s = theString.substring(fromIdx, toIdx);
			// Pieces of zero length are not added to the result.
			if (s.length() > 0) {
				result.addElement(s);
			}
			fromIdx = toIdx;
		} while (toIdx < stringLen);
		return result;
	}

	public static void drawLines(Graphics gfx, Font font, Vector lines, int x, int y) {
		for (int i = 0; i < lines.size(); i++) {
			// Line spacing uses the height of the font passed in.
			font.drawString(gfx, lines.elementAt(i).toString(), x, y + i * font.getHeight(), 20);
		}
	}

	/**
	 * Makes a newWidth x newHeight ARGB image: what == 0 picks the nearest source pixel, any other
	 * value averages boxes in two passes; on any exception it prints the stack trace and returns
	 * null.
	 */
	private static Image resampleImage(Image original, int newWidth, int newHeight, int what) {
		try {
			int width0 = original.getWidth();
			int height0 = original.getHeight();
			int row[] = new int[width0];
			int dst[] = new int[newWidth * newHeight];
			int dstIdx = 0;
			// Source steps per target pixel in 13-bit fixed point: width0=100 and newWidth=40 give
			// 20480, that is 2.5, so target column 3 reads source column 7.
			int dx = ((width0 << 13) / newWidth);
			int dy = ((height0 << 13) / newHeight);
			if (what == 0) {
				System.currentTimeMillis();
				for (int j = 0; j < newHeight; j++) {
					original.getRGB(row, 0, width0, 0, ((j * dy) >> 13), width0, 1);
					for (int i = 0; i < newWidth; i++) {
						dst[dstIdx++] = row[((i * dx) >> 13)];
					}
				}
			} else {
				System.currentTimeMillis();
				byte[] srcA = new byte[newWidth * height0];
				byte[] srcR = new byte[srcA.length];
				byte[] srcG = new byte[srcA.length];
				byte[] srcB = new byte[srcA.length];
				int pIdx = 0;
				for (int j = 0; j < height0; j++) {
					// 1. WIDTH TRANSFORMATION (individual transformation of each row, leaving height intact)
					original.getRGB(row, 0, width0, 0, j, width0, 1);
					for (int i = 0; i < newWidth; i++) {
						// Averages source columns from..to inclusive, so the column on a boundary
						// counts in both neighbouring boxes.
						int from = (i * dx) >> 13;
						int to = ((i + 1) * dx) >> 13;
						if (to >= width0) to = width0 - 1;
						int a = 0;
						int r = 0;
						int g = 0;
						int b = 0;
						int nLighter = to - from + 1;
						for (int k = from; k <= to; k++) {
							int rgb = row[k];
							a += (rgb >>> 24);
							r += ((rgb >> 16) & 255);
							g += ((rgb >> 8) & 255);
							b += ((rgb) & 255);
						}
						a /= nLighter;
						r /= nLighter;
						g /= nLighter;
						b /= nLighter;
						// Each channel of the row pass is kept as one byte per pixel in newWidth x
						// height0 planes, then read back with & 0xFF.
						srcA[pIdx] = (byte) a;
						srcR[pIdx] = (byte) r;
						srcG[pIdx] = (byte) g;
						srcB[pIdx] = (byte) b;
						pIdx++;
					}
				}
				// 2. HEIGHT TRANSFORMATION (individual transformation of each column)
				for (int i = 0; i < newWidth; i++) {
					int k = i;
					for (int j = 0; j < newHeight; j++) {
						int from = (j * dy) >> 13;
						int to = ((j + 1) * dy) >> 13;
						if (to >= height0) to = height0 - 1;
						int a = 0;
						int r = 0;
						int g = 0;
						int b = 0;
						int nLighter = to - from + 1;
						// Walks down column i of the row-pass planes, one row being newWidth
						// entries.
						pIdx = i + newWidth * from;
						for (int p = from; p <= to; p++) {
							a += (srcA[pIdx] & 0xFF);
							r += (srcR[pIdx] & 0xFF);
							g += (srcG[pIdx] & 0xFF);
							b += (srcB[pIdx] & 0xFF);
							pIdx += newWidth;
						}
						a /= nLighter;
						r /= nLighter;
						g /= nLighter;
						b /= nLighter;
						// Writes the result one column at a time by stepping k a full row ahead.
						dst[k] = ((a << 24) | (r << 16) | (g << 8) | (b));
						k += newWidth;
					}
				}

			}
			return Image.createRGBImage(dst, newWidth, newHeight, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Keeps the aspect ratio, fixing the width for landscape images and the height otherwise, and
	 * always uses box averaging whatever what is; a 200x100 image with newWidth 50 becomes 50x25,
	 * and Math.max keeps the other side at least 1.
	 */
	public static Image scaleToFit(Image img, int newWidth, int newHeight, int what) {
		Image target = null;
		if (img.getWidth() > img.getHeight()) {
			target = resampleImage(img, newWidth, Math.max(1, newWidth * img.getHeight() / img.getWidth()), 1);
		} else {
			target = resampleImage(img, Math.max(1, newHeight * img.getWidth() / img.getHeight()), newHeight, 1);
		}
		return target;
	}

	public static Image createGradientImage(int width, int height, int rgbStart, int rgbEnd) {
		// The image is 32 pixels wide, row j filling pixels (j << 5) to (j << 5) + 31.
		int pixels[] = new int[32 * height];
		int a0 = rgbStart >>> 24;
		int r0 = (rgbStart >> 16) & 0xFF;
		int g0 = (rgbStart >> 8) & 0xFF;
		int b0 = (rgbStart) & 0xFF;
		int a1 = rgbEnd >>> 24;
		int r1 = (rgbEnd >> 16) & 0xFF;
		int g1 = (rgbEnd >> 8) & 0xFF;
		int b1 = (rgbEnd) & 0xFF;
		int da = a1 - a0;
		int dr = r1 - r0;
		int dg = g1 - g0;
		int db = b1 - b0;
		for (int j = 0; j < height; j++) {
			int color = rgbStart;
			if (j > 0) {
				// Each channel moves linearly by j/height, so with height 4 a red channel from 0
				// to 255 gives rows 0, 63, 127 and 191, never quite reaching rgbEnd.
				color = ((a0 + da * j / height) & 0xFF) << 24 | ((r0 + dr * j / height) & 0xFF) << 16 |
									 ((g0 + dg * j / height) & 0xFF) << 8 | ((b0 + db * j / height) & 0xFF);
			}
			for (int i = 0; i < 32; i++) {
				pixels[(j << 5) + i] = color;
			}
		}
		return Image.createRGBImage(pixels, 32, height, true);
	}

	/**
	 * Eases from y0 to y1 along a half cosine: step 0 gives y0, step noOfSteps gives y1, and with
	 * y0=0, y1=100, step 5 of 10 gives 50.
	 */
	public static int smoothStep(int step, int noOfSteps, int y0, int y1) {
		return y0 + (int) ((y1 - y0) * (.5 - .5 * Math.cos(Math.PI * step / (noOfSteps))));
	}

}
