package com.zalvira.gui;

import com.zalvira.xml.XmlParser;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

//--------------------------------------------------------------------------

/**
 * 
 * Keeps track of all themes listed in the themes.xml resource and manages the
 * application of those themes.
 * 
 * Designed as a global singleton instance.
 * 
 */
public class ThemeManager implements XmlParser.EventHandler
{

	public Vector themes;

	/**
	 * Set lazily by instance(); every later call returns this same object.
	 */
	public static ThemeManager instance;

	public ThemeManager()
	{
		// The default theme goes in first, so it stays at index 0 and remains available even if
		// themes.xml is missing or fails to parse. Parsed themes follow in file order.
		themes = new Vector();

		// Add the default theme.
		themes.addElement(Theme.defaultTheme);

		// Load the themes.xml file.
		loadThemes();

		// Default to the default theme.
		setActiveTheme(Theme.defaultTheme);
	}

	/**
	 * Returns the global ThemeManager instance.
	 */
	public static ThemeManager instance()
	{
		if (instance == null)
		{
			instance = new ThemeManager();
		}
		return instance;
	}

	/**
	 * Returns a Vector of Theme objects. If loadThemes has not yet been called
	 * then the Vector only contains the standard, default theme.
	 * 
	 */
	public Vector getThemes()
	{
		return themes;
	}

	/**
	 * Calls theme.load() and sets the activeTheme static member of theme to
	 * point to the same theme that is currently active.
	 * 
	 * Also calls Window.resetImageCaches() such that widgets can load
	 * different images.
	 */
	public void setActiveTheme(Theme theme)
	{
		// The theme is loaded before it becomes active, so anything reading Theme.activeTheme gets
		// a loaded theme. Image caches are reset afterwards so widgets fetch images from the new
		// theme.
		theme.load();
		Theme.activeTheme = theme;
		Window.resetImageCaches();
	}

	/**
	 * Returns the currently active theme.
	 */
	public Theme getActiveTheme()
	{
		return Theme.activeTheme;
	}

	/**
	 * Performs the parsing of the themes.xml file and populates the themes
	 * Vector.
	 * 
	 * Always returns false.
	 */
	public final boolean loadThemes()
	{
		boolean returnCode = false;

		String resourceName = "/themes.xml";
		InputStream inputStream;

		try
		{
			// The leading slash makes the path absolute from the classpath root. String's class is
			// only used to reach getResourceAsStream.
			if ((inputStream = resourceName.getClass().getResourceAsStream(
					resourceName)) != null)
			{
				XmlParser parser = XmlParser.createParserInstance(this);
				parser.parse(inputStream);
			} else
			{
				System.out.println("Failed loading themes");
			}
		}

		catch (Exception e)
		{
			// Failures are logged and swallowed. Themes added before the failure stay in the list.
			System.out.println(e.getClass());
			System.out.println(e.getMessage());
			e.printStackTrace();
		}

		return returnCode;
	}

	/** Handles the XmlParser callback. */
	public void tagStarted(XmlParser parser, String namespace, String name,
			Hashtable attributes)
	{
		// Only theme tags with both title and src become entries. A repeated entry is added again
		// as a separate theme.
		if (name.equals("theme"))
		{
			String title = (String) attributes.get("title");
			String src = (String) attributes.get("src");

			if (title != null && src != null)
			{
				Theme theme = new Theme(title, src);
				themes.addElement(theme);
			}
		}
	}

	/** Handles the XmlParser callback. */
	public void tagEnded(XmlParser parser, String namespace, String name)
	{
		// No action.
	}

	/** Handles the XmlParser callback. */
	public void plaintextEncountered(XmlParser parser, String path,
			String text)
	{
		// No action.
	}

	/** Handles the XmlParser callback. */
	public void bytesParsed(XmlParser parser, int count)
	{
		// No action.
	}
}

//--------------------------------------------------------------------------
