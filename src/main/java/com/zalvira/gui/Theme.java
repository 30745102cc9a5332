package com.zalvira.gui;

import com.zalvira.xml.XmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads and manages a gui theme
 */
public class Theme implements XmlParser.EventHandler
{

	/** The default themebase file */
	public static final String ThemeBaseFile = "/themebase.xml";
	
	/** The default theme */
	public static Theme defaultTheme = new Theme("<Default>",ThemeBaseFile);
	
	/** The current active theme */
	public static Theme activeTheme = defaultTheme;
	
	/** The theme title */
	public String title = "";
	
	/** The theme location */
	public String location = "";
	
	/** If true, the theme has finished loading */
	public boolean loaded = false;
	
	/** The color table */
	public Hashtable colors = new Hashtable();
	
	/** The image table */
	public Hashtable images = new Hashtable();
	
	/** The value table */
	public Hashtable values = new Hashtable();
	
	/**
	 * Sets the color using the current active theme.  If the color cannot be located,
	 * a warning is displayed and the color defaults to black.
	 * 
	 * @param g The graphics context to set the color on
	 * @param name The name of the color to set (check themexxx.xml for a list of valid color names)
	 */
	public static void setColor(GraphicsEx g, String name)
	{
		g.setColor(activeTheme.getColor(name));
	}	
	
	/**
	 * Returns the specified color using the current active theme.  If the color cannot be located,
	 * a warning is displayed and the color value defaults to 0 (black).
	 * 
	 * @param name The name of the color to set (check themexxx.xml for a list of valid color names)
	 * @return The color value
	 */
	public static int getDefaultThemeColor(String name)
	{
		return activeTheme.getColor(name);
	}
	
	/**
	 * Returns the specified image using the current active theme.  If the image name cannot be located,
	 * a warning is displayed and the image value defaults to null
	 * 
	 * @param name The name of the image to return (check themexxx.xml for a list of valid image names)
	 * @return The image
	 */
	public static Image getDefaultThemeImage(String name)
	{
		return activeTheme.getImage(name);
	}
	
	/**
	 * Returns the specified value from the current active theme.  If the value cannot be located,
	 * a warning is displayed and the value defaults to -1
	 * 
	 * @param name The name of the value to return (check themexxx.xml for a list of valid value names)
	 * @return The value
	 */
	public static int getDefaultThemeValue(String name)
	{
		return activeTheme.getValue(name);
	}	
	
	/**
	 * Creates a theme object to be loaded in the future
	 * 
	 * @param title The theme title
	 * @param location The location of the theme
	 */
	public Theme(String title, String location)
	{
		this.title = title;
		this.location = location;
	}
	
	/**
	 * Retrieves the theme title
	 * @return The theme title
	 */
	public String getTitle()
	{
		return title;
	}
	
	/**
	 * Loads the theme
	 * @return Always true
	 */
	public boolean load()
	{
		if (!loaded)
		{
			// load defaults and open
			parseThemeFile(ThemeBaseFile);
			// The base file is parsed first, so entries in location replace base entries with the
			// same name.
			parseThemeFile(location);
			// Set even when a file is missing or fails to parse, so loading is tried only once.
			loaded = true;
		}
		
		return true;
	}
	
	/**
	 * Parses the given theme file
	 * @param file The filename to load
	 * @return Always false
	 */
	public final boolean parseThemeFile(String file)
	{
		try {
			// open the file
			InputStream fis;
			// Paths are resolved through the String class, so an absolute path such as
			// ThemeBaseFile is read from the root of the application resources.
			if ((fis = file.getClass().getResourceAsStream(file)) != null)
			{
				// parse the xml
				XmlParser parser = XmlParser.createParserInstance(this);
				parser.parse(fis);
			}
			else
			{
				System.out.println("Failed loading theme");
			}
			
		} catch (Exception e) {
			System.out.println(e.getClass());
			System.out.println(e.getMessage());
			e.printStackTrace();
		}		
		
		return false;
	}
	
	/**
	 * Retrieves the themed color using the given color name
	 * @param name The color name to retrieve
	 * @return The color value
	 */
	public int getColor(String name)
	{
		// Every lookup loads the theme on first use, so no explicit load call is needed before
		// drawing.
		load();
		
		// the color name, return the hashtable value		
		Integer colorObj = (Integer) colors.get(name);
		if (colorObj!=null)			
		{
			return colorObj.intValue();
		}
		else
		{
			System.out.println("No color " + name + " in color table!");
			return 0;
		}
	}
	
	/**
	 * Retrieves the themed image using the given image name
	 * @param name The image name to retrieve
	 * @return The image value
	 */
	public Image getImage(String name)
	{
		load();
		
		// the image name, return the hashtable value		
		Image i = (Image) images.get(name);
		if (i!=null)			
		{
			return i;
		}
		else
		{
			System.out.println("Image " + name + " not found in theme!");
			return null;
		}
	}	

	/**
	 * Retrieves the themed value using the given value name
	 * @param name The value name to retrieve
	 * @return The value
	 */
	public int getValue(String name)
	{
		load();

		// the value name, return the hashtable value		
		Integer value = (Integer) values.get(name);
		if (value!=null)			
		{
			return value.intValue();
		}
		else
		{
			System.out.println("Value " + name + " not found in theme!");
			return -1;
		}
	}	
	
	/**
	 * @see XmlParser.EventHandler#tagStarted
	 */
	public void tagStarted(XmlParser parser, String namespace, String localName, Hashtable attributes)
	{
		// <color> tags
		if (localName.equals("color"))
		{
			// extract the color name and value
			String name = (String) attributes.get("name");
			String value = (String) attributes.get("value");
			// Values not starting with '#' are ignored, and an empty value throws from charAt.
			if (name != null && value != null)
			{
				// parse
				if (value.charAt(0)=='#')
				{
					// opaque unless the value gives its own alpha
					int color = (int) Long.parseLong(value.substring(1),16);
					// A value with no alpha byte becomes opaque: "#336699" gives 0xFF336699, while
					// "#80336699" keeps alpha 0x80. An explicit alpha of 00 cannot be told apart
					// from none and also becomes opaque. Long.parseLong accepts eight hex digits
					// above 0x7FFFFFFF before the cast to int.
					int argb = (color | 0xFF000000);
					if ((0xFF000000 & color) != 0) argb = color;
					colors.put(name, new Integer(argb));
				}
			}
		}
		
		// <image> tags
		if (localName.equals("image"))
		{
			// extract attributes
			String name = (String) attributes.get("name");
			String src = (String) attributes.get("src");
			if (name != null && src != null)
			{
				try {
					// load the image and add to images table
					Image img = Image.createImage(src);
					// A failed image leaves no entry, so getImage later returns null for that
					// name.
					images.put(name, img);
				} catch (IOException e) {
					System.out.println(e.getClass());
					System.out.println("Failed loading theme image " + src + ": " + e.getMessage());
					e.printStackTrace();
				}
			}
		}		
		
		// <value> tags
		if (localName.equals("value"))
		{
			// extract the value name and value
			String name = (String) attributes.get("name");
			String value = (String) attributes.get("value");
			if (name != null && value != null)
			{
				// A non-numeric value throws NumberFormatException out of this handler.
				values.put(name, Integer.valueOf(value));
			}
		}		
		
	}
	
	/**
	 * @see XmlParser.EventHandler#tagEnded
	 */
	public void tagEnded(XmlParser parser, String namespace, String localName)
	{
	}
	
	/**
	 * @see XmlParser.EventHandler#plaintextEncountered
	 */
	public void plaintextEncountered(XmlParser parser, String path, String text)
	{
	}
	
	/**
	 * @see XmlParser.EventHandler#bytesParsed
	 */
	public void bytesParsed(XmlParser parser, int bytes)
	{
	}


}
