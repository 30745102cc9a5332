import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A font that draws texts from an image holding all glyphs.
 */
public final class BitmapFont implements Font
{
	/** Height of the font**/
	private int height;
	/** Number of defined characters **/
	private int count;
	/** The characters of the font */
	private char[] chars;
	/** The widths of the characters corresponding to values to chars */
	private byte[] widths;
	/** The source offsets of the characters corresponding to values to chars */
	private int[] offsets;
	/** The image we have been using to paint texts with */
	private Image image;
	/** A color/tinted image cache for this font */
	private PairList glyphCache = new PairList();

	public BitmapFont(String imagePath)
	{
		InputStream in = null;
		try
		{
			// read the font definition resource
			in = this.getClass().getResourceAsStream(imagePath);
			DataInputStream dis = new DataInputStream(in);

			// Layout: an int count, then count pairs of char and width byte, then an int length
			// and that many image bytes.
			count = dis.readInt();
			chars = new char[count];
			widths = new byte[count];
			offsets = new int[count];

			for (int i = 0; i < count; i++)
			{
				chars[i] = dis.readChar();
				widths[i] = dis.readByte();
				// Glyphs sit side by side in the image in file order. For example, widths 4, 6 and
				// 5 give offsets 0, 4 and 10.
				offsets[i] = (i == 0) ? 0 : offsets[i - 1] + widths[i - 1];
			}

			int imageSize = dis.readInt();
			byte[] imageData = new byte[imageSize];
			// Keep reading until all image bytes have arrived.
			dis.readFully(imageData, 0, imageSize);

			image = Image.createImage(imageData, 0, imageSize);
			height = image.getHeight();
		}
		catch (Exception e)
		{
			// On failure the font keeps height 0 and null arrays, so later calls fail.
			System.out.println(e.getMessage());
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * Get the font height.
	 * @return The height of the font.
	 */
	public final int getHeight()
	{
		return height;
	}

	/**
	 * Compute the string width.
	 * @param str The string to measure.
	 */
	public final int stringWidth(String str)
	{
		int width = 0;
		int n = str.length();

		for (int i = 0; i < n; i++)
		{
			int index;
			if ((index = indexOf(str.charAt(i))) != -1)
			{
				// Characters the font does not have add no width and are not drawn.
				width = width + widths[index];
			}
		}

		return width;
	}

	/**
	 * Draw the string on a graphics context.
	 * @param g Graphics context.
	 * @param str The string.
	 * @param x Starting x location.
	 * @param y Starting y location.
	 * @param anchor Anchor.
	 */
	public final void drawString(Graphics g, String str, int x, int y, int anchor)
	{
		// tint the glyph image with the desired color and map it to a cache image
		int hashcode = g.getColor();
		Image glyphImage;

		// One tinted image per colour is cached, so every new colour costs a full copy of the
		// glyph image.
		if ((glyphImage = (Image) glyphCache.lookup(hashcode)) == null)
		{
			// grab the original image's data
			int[] glyphData = new int[image.getWidth() * image.getHeight()];
			image.getRGB(glyphData, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

			// tint the glyphs with the current color
			for (int i = 0; i < glyphData.length; ++i)
			{
				// The low byte, the blue channel, of the source pixel is taken as coverage and
				// becomes the alpha.
				int alpha1 = (glyphData[i] & 0xFF);
				// getColor returns RGB with no alpha byte, so OR-ing it in leaves the alpha set
				// just above.
				glyphData[i] = (alpha1 << 24) | hashcode;
			}

			// get a tinted image
			glyphImage = Image.createRGBImage(glyphData, image.getWidth(), image.getHeight(), true);

			// add tinted glyph image to the cache for further use
			glyphCache.store(hashcode, glyphImage);
		}

		// for horizontal alignment
		int width = stringWidth(str);

		int dx = 0;
		int dy = 0;

		// if the alignment is to the right ...
		if ((anchor & Graphics.RIGHT) > 0)
		{
			dx = -width;
		}
		// if the alignment is horizontally centered ...
		else if ((anchor & Graphics.HCENTER) > 0)
		{
			// Integer division rounds toward zero. For example, width 9 gives -4.
			dx = -width / 2;
		}

		// if the alignment is to the bottom ...
		if ((anchor & Graphics.BOTTOM) > 0)
		{
			// Only BOTTOM is adjusted. BASELINE and VCENTER are treated like TOP.
			dy = -height;
		}

		// draw the glyphs one by one
		int n = str.length();

		for (int i = 0; i < n; i++)
		{
			int index;

			if ((index = indexOf(str.charAt(i))) != -1)
			{
				if (index != -1)
				{
					g.drawRegion(glyphImage, offsets[index], 0, widths[index], height, Sprite.TRANS_NONE, x + dx, y + dy, Graphics.TOP | Graphics.LEFT);

					dx += widths[index];
				}
			}
		}
	}

	/**
	 * Return the character's index or -1.
	 * @param ch The character to look for.
	 * @return The character's index or -1.
	 */
	private int indexOf(char ch)
	{
		// A linear search for every character, so drawing a string costs its length times the
		// glyph count.
		int i = 0;
		boolean found = false;

		while (found == false && i < chars.length)
		{
			if (chars[i] == ch)
			{
				found = true;
			}
			else
			{
				i++;
			}
		}

		if (found == false)
		{
			i = -1;
		}

		return i;
	}
}
