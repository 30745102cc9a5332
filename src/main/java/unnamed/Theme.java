/*
 * Named theme whose colors, images and integer values are read lazily from XML resources. Each
 * getter first calls load, which on its first call parses /themebase.xml and then the theme's own
 * path, so an entry in the theme file replaces a base entry with the same key. Processor passes
 * each element to startElement, and color, image and value elements fill the three tables. The
 * static helpers answer from current, which starts as DEFAULT.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

public final class Theme implements ThemeXmlHandler
{
	public static Theme DEFAULT = new Theme("<Default>", "/themebase.xml");

	public String name;
	public String path;
	public boolean loaded;
	public Hashtable colors;
	public Hashtable images;
	public Hashtable values;

	/**
	 * Declared after DEFAULT so static initialization has already built DEFAULT; above it, current
	 * would be null.
	 */
	public static Theme current = DEFAULT;

	public static void applyColor(Graphics2 graphics, String key)
	{
		graphics.setColor(current.getColor(key));
	}

	public static int colorOf(String key)
	{
		return current.getColor(key);
	}

	public static int valueOf(String key)
	{
		return current.getValue(key);
	}

	public static Image imageOf(String key)
	{
		return current.getImage(key);
	}

	public Theme(String name, String path)
	{
		this.name = "";
		this.path = "";
		loaded = false;
		colors = new Hashtable();
		images = new Hashtable();
		values = new Hashtable();

		this.name = name;
		this.path = path;
	}

	public final boolean load()
	{
		// loaded is set even when a resource fails, so a failed load is not retried and missing
		// keys give the getters' defaults.
		if (!loaded)
		{
			loadResource("/themebase.xml");
			loadResource(path);
			loaded = true;
		}
		return true;
	}

	private boolean loadResource(String path)
	{
		try
		{
			// Resolves through String's Class, so a path starting with / is read from the root of
			// the application resources.
			InputStream input = path.getClass().getResourceAsStream(path);
			if (input != null)
			{
				Processor processor = Processor.create(this);
				processor.process(input);
			}
			else
			{
				System.out.println("Failed loading theme");
			}
		}
		catch (Exception e)
		{
			System.out.println(e.getClass());
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		// Returns false in every case, so callers cannot tell success from failure.
		return false;
	}

	public final int getColor(String key)
	{
		load();

		Integer color = (Integer)colors.get(key);
		if (color != null)
			return (int)(color.intValue());
		else
		{
			System.out.println("No color " + key + " in color table!");
			// A missing color logs a message and returns 0.
			return 0;
		}
	}

	public final Image getImage(String key)
	{
		load();

		Image image = (Image)images.get(key);
		if (image != null)
			return image;
		else
		{
			System.out.println("Image " + key + " not found in theme!");
			return null;
		}
	}

	private int getValue(String key)
	{
		load();

		Integer value = (Integer)values.get(key);
		if (value != null)
			return value.intValue();
		else
		{
			System.out.println("Value " + key + " not found in theme!");
			// -1 marks a missing value, so a theme value of -1 cannot be told apart from a missing
			// one.
			return -1;
		}
	}

	public final void startElement(String uri, String name, Hashtable attrs)
	{
		if (name.equals("color"))
		{
			String key = (String)attrs.get("name");
			String value = (String)attrs.get("value");

			if ((key != null) && (value != null))
			{
				// Only colors written as # followed by hex digits are stored; other forms are
				// ignored.
				if (value.charAt(0) == '#')
				{
					int color = 0;
					value = value.substring(1);
					// Parsing as a long accepts eight hex digits, such as #80FF0000, and the cast
					// keeps the low 32 bits.
					color = (int)(Long.parseLong(value, 16));
					// Six-digit colors get full alpha: #FF0000 parses to 0x00FF0000 and becomes
					// 0xFFFF0000; #000000 stays 0.
					if (((color & 0xff000000) == 0) && (color != 0))
						color |= 0xff000000;

					colors.put(key, new Integer(color));
				}
			}
		}

		if (name.equals("image"))
		{
			String key = (String)attrs.get("name");
			String value = (String)attrs.get("src");

			if ((key != null) && (value != null))
			{
				// An image that fails to decode is left out, so getImage later reports it missing
				// and returns null.
				Image image = ImageDecoder.load(value);
				if (image != null)
					images.put(key, image);
			}
		}

		if (name.equals("value"))
		{
			String key = (String)attrs.get("name");
			String value = (String)attrs.get("value");

			if ((key != null) && (value != null))
				values.put(key, Integer.valueOf(value));
		}
	}

	public final void text(String uri, String string)
	{
	}

	public final void endElement(String uri, String name)
	{
	}
}
