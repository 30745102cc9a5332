package com.zalvira.gui.util;

import com.zalvira.gui.GraphicsEx;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fonts that defines a font using a bitmap.
 */
public class BitmapFont implements Font
{
	private int height;
	
	//FontImg - subfonts in one image
	private int count; 
	private char[] chars; 
	private byte[] advances; 
	private int[] offsets; 
	public Image image;
 	private IntegerMap colorImages = new IntegerMap();
	
	/**
	 * Creates an instance of this bitmap font using the resource path.
	 */
	public BitmapFont(String fontImagePath)
	{
		// Resource layout: an int count, then count pairs of (char, byte advance), then an int
		// length and that many bytes of encoded image. Glyphs sit side by side in one horizontal
		// strip. On any failure the exception is printed and the font stays partly initialised.
		InputStream listFile = null;
		try
		{
			listFile = this.getClass().getResourceAsStream(fontImagePath); //InputStream
			DataInputStream input = new DataInputStream(listFile);	
			int len;

			count = input.readInt();   //number of subfonts in this FontImg
			chars = new char[count];
			advances = new byte[count];  //advance of each subfont in pixels
			offsets = new int[count];  //x position of each subfont in pixels
	
			for (int i=0; i<count; i++) 
			{
				chars[i] = input.readChar();
				// The advance is a signed byte, so only 0 to 127 gives a forward advance.
				advances[i] = input.readByte();
				// Offsets are running sums of advances. Advances 5, 7, 4 give offsets 0, 5, 12.
				offsets[i] = i == 0 ? 0 : offsets[i-1] + advances[i-1];
			}
			
			len = input.readInt(); //length of imagedata
			byte[] buffer = new byte[len];
			input.readFully(buffer,0,len);
			image = Image.createImage(buffer,0,len);
			// The strip height serves as both the glyph height and the baseline.
			this.height = image.getHeight();
		} 
		catch (Exception e) 
		{
			System.out.println(e.getClass());
			System.out.println(e.getMessage());
		    e.printStackTrace();
		}   
		finally
		{
			if (listFile != null)
			{
				try { listFile.close(); } catch (IOException ioe) { }
			}
		}
	}

	/**
	 * Gets the character height of this font in pixels.
	 */
	public int getHeight()
	{
		return height;
	}

	/**
	 * Gets the character height's baseline position of this font in pixels.
	 */
	public int getBaselinePosition()
	{
		return height;
	}

	/**
	 * Returns the width of the <CODE>string</CODE> parameter if it were 
	 * to be drawn using the current font of this graphics state.
	 * @param string The string to be used to evaluate the width 
	 * required to draw the entire string.
	 * @return The width of the string parameter when it is 
	 * represented in the font indicated by this graphics state.
	 */
	public int stringWidth(String string)
	{
		int width = 0;
		int length = string.length();
		int index;
		
		for (int i=0; i<length; i++)
		{
			// Characters missing from the font add no width and are skipped when drawn.
			if((index = indexOf(string.charAt(i))) != -1) width += advances[index]; 
		}
		return width;
	}

	/** 
	 * Draws the specified String using this Graphics state's current font 
	 * and color.
	 * @param string The <CODE>String</CODE> to be drawn.
	 * @param x The X coordinate of the anchor point.
	 * @param y The Y coordinate of the anchor point.
	 * @param anchor Bitmask that specifies the location of text 
	 * string in relation to the anchor point.
	 */
	public void drawString(GraphicsEx g, String string, int x, int y, int anchor)
	{		
		if(string == null) return;
		
		Image img = getColoredImage(g.getColor());
		
		int width = stringWidth(string);
		int xoffset = 0;
		int yoffset = 0;
		
		// RIGHT shifts the start left by the full width and HCENTER by half, rounded toward zero.
		// Any vertical anchor other than BOTTOM draws from the top.
		if ((anchor & Graphics.RIGHT) > 0) 
			xoffset = -width;
		else if ((anchor & Graphics.HCENTER) > 0)
			xoffset = -(width/2);
		
		if ((anchor & Graphics.BOTTOM) > 0)
			yoffset = -height;
		
		int i;
		int idx;
		int length = string.length();
		for (i=0; i<length; i++) 
		{
			if((idx = indexOf(string.charAt(i))) != -1 && idx != -1) 
			{
				g.drawRegion(
					img,
					offsets[idx],
					0,
					advances[idx],
					height,
					0,
					x+xoffset,
					y+yoffset,
					Graphics.TOP | Graphics.LEFT
				);
				
				xoffset += (advances[idx]);
			}
		}	
	}
	
	/**
	 * Returns the index (in 'chars') of the character passed. 
	 * Returns -1 of the character does not exist
	 * @param c Character to search for
	 */
	private int indexOf(char c)
	{
		// Linear search; with duplicate characters the first entry wins.
		boolean found = false;
		int i = 0;
		while(i < chars.length && found == false)
		{
			if(chars[i] == c)	
				found = true;
			else
				i++;
		}
		if(found == false) i = -1;
		return i;
	}
	
	/**
	 * Recolor the image with a color.
	 * @param img The image to recolor.
	 * @param color Color to use to draw the picture.
	 */
	private static Image recolor(Image img, int color)
	{
		int w = img.getWidth();
		int h = img.getHeight();
		int[] rgb = new int[w * h];
		img.getRGB(rgb, 0, w, 0, 0, w, h);
		
		for(int i = 0; i < rgb.length; i++)
		{
			// The lowest (blue) byte of each pixel becomes the alpha, so white glyph pixels turn
			// opaque and black ones transparent. color is expected as 0xRRGGBB with a zero top
			// byte, since it is ORed with the alpha.
			int alpha = (rgb[i] & 0x000000ff) << 24;
			rgb[i] = color | alpha;
		}

		return Image.createRGBImage(rgb, w, h, true);
	}
	
	/**
	 * Obtains the image in the required color.
	 */
	private Image getColoredImage(int color)
	{
		// One recoloured copy is kept for each colour used and never dropped. Each distinct colour
		// therefore costs a full RGB copy of the strip.
		Image img = (Image) colorImages.get(color);
		if(img == null)
		{
			img = recolor(image, color);
			colorImages.put(color, img);
		}
		return img;
	}
}
