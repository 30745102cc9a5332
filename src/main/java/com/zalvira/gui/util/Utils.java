package com.zalvira.gui.util;

import com.zalvira.gui.GraphicsEx;
import com.zalvira.gui.Skin;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Utils
{
	/**
	 * One shared Timer, so all scheduled tasks run on its single background thread.
	 */
	public static Timer timer = new Timer();

	public static final int FAST_RESAMPLE = 0;
	public static final int SLOW_RESAMPLE = 1;
	
	public static Timer timerInstance()
	{
		return timer;
	}
	
	// Return an array of strings that will fit in the given width
	public static Vector wrapString(Font font, int width, int firstLineOffset, String s)
	{
		// Breaks at spaces. The first line is limited to width minus firstLineOffset, later lines
		// to the full width. Leading spaces of each line are dropped. An empty string gives an
		// empty vector.
		Vector strings = new Vector();
		String displayString;
		
		int start, prevStart, nextStart;
		int cr;
		int lineWidth;

		// Number of characters
		int length = s.length();
		
		// First line is shorter by the given offset
		int maxWidth = width - firstLineOffset;
		
		if (length == 0)
			return strings;
		
		prevStart = 0;
		do
		{
			// Skip white space at start of line
			for (start = prevStart; start < length && (s.charAt(start) == ' ' || s.charAt(start) == '\n'); start++)
				;
			
			prevStart = start;
			
			do
			{
				nextStart = prevStart;
				
				// Find the next space
				// - found next character to exclude from displayString
				if (prevStart < length)
				{
					nextStart = s.indexOf(' ', prevStart + 1);
					if (nextStart == -1) 
						nextStart = length;
					
					// Check for cr in current wrapped row
					cr = s.indexOf('\n', prevStart + 1);
					// A line feed ends the row before the next space would.
					if (cr != -1 && cr < nextStart)
					{
						prevStart = cr;
						break;
					}
				}
				
				// Check width - take the next word only if it still fits
				if ((lineWidth = font.stringWidth(s.substring(start, nextStart))) <= maxWidth)
					prevStart = nextStart;
			}
			while (prevStart != s.length() && lineWidth <= maxWidth);
			
			// Next space is too far away
			if (prevStart == start)
			{
				// A word wider than the line is split by characters. The piece grows while the
				// next character still fits within width.
				while (prevStart < length && (prevStart == start || font.stringWidth(s.substring(start, prevStart + 1)) <= width))
					prevStart++;
			}
				
			// Next space is too far away
			if (prevStart == start)
				prevStart = length;
			
			displayString = s.substring(start, prevStart);
			
			if (displayString.length() > 0)
				strings.addElement(displayString);
			
			// Only allow first line shorter than width
			maxWidth = width;
		}
		while (prevStart < length);
		
		return strings;
	}
	
	// Crop a string to fit in the given width on a single line
	public static String cropStringToFit(Font font, int width, String s)
	{
		Vector strings;
		
		strings = wrapString(font, width, 0, s);
		if (strings.isEmpty())
			return "";
		
		return (String)strings.elementAt(0);
	}

	// Draw a set of strings on separate lines
	public static void drawStringLines(GraphicsEx g, Font font, Vector strings, int x, int y)
	{
		// Line spacing uses Skin.fontControl's height, not the given font's.
		for (int i = 0; i < strings.size(); i++)
			font.drawString(g, strings.elementAt(i).toString(), x, y + (i * Skin.fontControl.getHeight()), Graphics.TOP | Graphics.LEFT);
	}

	// Resize an image - slower means better quality
	public static Image resizeImage(Image image, int width, int height, int quality)
	{
		Image resizedImage;
		
		try
		{
			int imageWidth = image.getWidth();
			int imageHeight = image.getHeight();
			int idx = 0;
			int[] row = new int[imageWidth];
			// Source pixels per target pixel, in fixed point scaled by 8192. Example: imageWidth
			// 100, width 40 gives 20480 (2.5). Target x 3 maps to (3*20480)>>13 = 7. A zero width
			// or height throws ArithmeticException, which is caught and yields null.
			int stepx = (imageWidth << 13) / width;
			int stepy = (imageHeight << 13) / height;
			int pixel;
			int[] p = new int[width * height];
			int x, y;
			
			// Faster, lower quality - pick first pixel in range
			if (quality == FAST_RESAMPLE)
			{
				long now = System.currentTimeMillis();			

				idx = 0;
				for (int yy = 0; yy < height; yy++)
				{
					y = ((yy * stepy) >> 13); 
					image.getRGB(row, 0, imageWidth, 0, y, imageWidth, 1);

					for (int xx = 0; xx < width; xx++)
						p[idx++] = row[((xx * stepx) >> 13)];
				}
			}
			// Slower, higher quality - average horizontally into temp. arrays, then vertically
			else
			{
				long now = System.currentTimeMillis();			
				
				int start, end;
				// Per-channel bytes for the horizontal pass, sized width × imageHeight. Bytes are
				// signed, so they are read back with & 0xFF.
				byte ta[] = new byte[width * imageHeight];
				byte tr[] = new byte[ta.length];
				byte tb[] = new byte[ta.length];
				byte tg[] = new byte[ta.length];
					
				idx = 0;
				
				int red, green, blue, alpha;
				
				int pixelCount;
				
				for (int yy = 0; yy < imageHeight; yy++)
				{
					idx = yy * width;
					
					y = yy;
					image.getRGB(row, 0, imageWidth, 0, y, imageWidth, 1);

					for (int xx = 0; xx < width; xx++)
					{
						// The box covers source columns start..end inclusive, clamped to the last
						// column, so neighbouring boxes share one column. With step 2.5, xx 0
						// averages columns 0 to 2.
						start = (xx * stepx) >> 13;
						if ((end = ((xx + 1) * stepx) >> 13) >= imageWidth)
							end = imageWidth - 1;
						
						pixelCount = end - start + 1;
						
						red = green = blue = alpha = 0;
						
						// Sum up all pixels for given position
						for (x = start; x <= end; x++)
						{
							pixel = row[x];
							alpha += (pixel >> 24) & 0xFF;
							red += (pixel >> 16) & 0xFF;
							green += (pixel >> 8) & 0xFF;
							blue += pixel & 0xFF;
						}
						
						// Average the pixel value
						ta[idx] = (byte)(alpha / pixelCount); // alpha
						tr[idx] = (byte)(red / pixelCount); // red
						tg[idx] = (byte)(green / pixelCount); // green
						tb[idx] = (byte)(blue / pixelCount); // blue
						idx++;
					}
				}

				for (int xx = 0; xx < width; xx++)
				{
					y = 0;
					idx = xx;
					
					while (y < height)
					{
						start = (y * stepy) >> 13;
						if ((end = ((y + 1) * stepy) >> 13) >= imageHeight)
							end = imageHeight - 1;
						
						pixelCount = end - start + 1;

						red = green = blue = alpha = 0;
						int src = xx + (start * width);
						
						for (; start <= end; start++)
						{
							alpha += (int)ta[src] & 0xFF;
							red += (int)tr[src] & 0xFF;
							green += (int)tg[src] & 0xFF;
							blue += (int)tb[src] & 0xFF;
							src += width;							
						}

						// Average and combine into argb
						p[idx] = ((alpha / pixelCount) << 24) | ((red / pixelCount) << 16) | ((green / pixelCount) << 8) | (blue / pixelCount);
						y++;
						idx += width;
					}
				}
			}
			
			// true keeps the alpha channel.
			resizedImage = Image.createRGBImage(p, width, height, true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			resizedImage = null;
		}
		
		return resizedImage;
	}
	
	// Resize an image - slower means better quality
	public static Image resizeImageToFit(Image image, int width, int height, int quality)
	{
		// Preserves aspect ratio
		if (image.getWidth() * height > image.getHeight() * width)
			return resizeImage(image, width, image.getHeight() * width / image.getWidth(), quality);
		else
			return resizeImage(image, image.getWidth() * height / image.getHeight(), height, quality);
	}	
	
	/**
	 * r, g and b are percent weights, for example 30, 59 and 11. The weighted sum is capped at
	 * 255.
	 */
	public static Image convertToGrayscale(Image image, int r, int g, int b)
	{
		int pixelCount = image.getWidth() * image.getHeight();
		int[] array = new int[pixelCount];
		image.getRGB(array, 0, image.getWidth(),
			0, 0, image.getWidth(), image.getHeight());

		
		int red, green, blue, alpha;

		for (int i = 0; i < pixelCount; i++)
		{
			red = (array[i] >> 16) & 0xFF;
			green = (array[i] >> 8) & 0xFF;
			blue = (array[i]) & 0xFF;
			alpha = (array[i] >> 24) & 0xFF;
			
			// Store rgb as grayscale value
			red = Math.min(255, (red * r / 100) + (green * g / 100) + (blue * b / 100));
			
			// Keep alpha, use the gray value for all color components
			array[i] = (alpha << 24) | (red << 16) | (red << 8) | (red);
		}

		return Image.createRGBImage(array, image.getWidth(), image.getHeight(), true);			
	}
	
	public static Image lighten(Image image, int amount)
	{
		int[] array;
		int x, y;
		
		x = image.getWidth();
		y = image.getHeight();
		
		array = new int[x * y];
		image.getRGB(array, 0, x,
			0, 0, x, y);

		int red, green, blue, alpha;

		for (int i = 0; i < array.length; i++)
		{
			red = (array[i] >> 16) & 0xFF;
			green = (array[i] >> 8) & 0xFF;
			blue = (array[i]) & 0xFF;
			alpha = (array[i] >> 24) & 0xFF;
			
			// Lighten color components
			array[i] = (alpha << 24) | (Math.min(255, red + amount) << 16) | (Math.min(255, green + amount) << 8) | Math.min(255, blue + amount);
		}

		return Image.createRGBImage(array, x, y, true);			
	}	
	
	public static Image createClearImage(Image image, int width, int height)
	{
		int[] p = new int[width * height];
		for (int i = 0; i < p.length; i++)
			p[i] = 0x00FFFFFF;

		// Every pixel is fully transparent white.
		return Image.createRGBImage(p, width, height, true);			
	}	
	
	// Interpolation functions
	public static int getEaseOutValue(int i, int total, int start, int end)
	{
		// Cosine curve, slow at both ends. Start 0, end 100, total 10: i 5 gives 50. A total of 0
		// yields NaN, which casts to 0, so start is returned.
		int value = start + (int)((end - start) * (0.5 - 0.5 * (Math.cos((Math.PI * i) / total))));
		
		return value;
	}	
	
}
