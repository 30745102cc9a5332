package com.zalvira.gui.util;

import com.zalvira.util.StringUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Static table keyed by source text. The UI passes English strings straight to translate.
 */
public class StringLocalizer
{
	// Store equivalents in a static hashtable
	public static Hashtable translations = new Hashtable();
	public static boolean collectingText = true;
	
	// Translate a string to another language
	public static String translate(String value)
	{
		String translation;
		
		// While collecting, unknown strings are stored mapped to themselves, so the table ends up
		// holding every string requested. Loaded translations overwrite these entries.
		if ((translation = (String)translations.get(value)) == null)
		{
			if (collectingText)
				translations.put(value, value);
			
			return value;
		}
		
		return translation;
	}
	
	// Translate a string to another language	
	// - use alternate if key is not found
	public static String translate(String key, String alternateValue)
	{
		String translation;
		
		// A missing key falls back to translating alternateValue, which may itself be collected.
		if ((translation = (String)translations.get(key)) == null)
			return translate(alternateValue);
		
		return translation;
	}
	
	// Load a list of key=value pairs
	public static boolean loadTranslations(String resource)
	{
		InputStream inputStream = null;
		
		try
		{
			// Load from internal resource
			if (((inputStream = resource.getClass().getResourceAsStream(resource)) != null))
			{
				Vector parts;
				StringBuffer buffer;
				
				InputStreamReader reader;
				reader = new InputStreamReader(inputStream);
				
				// Decoding uses the platform default charset. A final line with no trailing line
				// feed is also added.
				buffer = new StringBuffer();
				
				// For each character
				for (int b = reader.read(); b != -1; b = reader.read())
				{
					// Eliminate carriage return
					if (b == '\r')
						continue;
					// Split at line feed
                    else if (b == '\n')
                     {
						// Split on '=' - so, this should always be key=value pairs
						parts = StringUtils.tokenize(buffer.toString(), '=', true);
						// Lines that do not split into exactly two parts are ignored. A literal
						// "\n" in either part becomes a line break.
						if (parts.size() == 2)
							translations.put(StringUtils.replace((String)parts.elementAt(0), "\\n", "\n"),
										StringUtils.replace((String)parts.elementAt(1), "\\n", "\n"));
						
						buffer.setLength(0);
                     }
					// Add other characters
                     else
                     {
                         buffer.append((char)b);
                     }
				}
				
				// Last line without a trailing line feed
				if (buffer.length() > 0)
				{
					parts = StringUtils.tokenize(buffer.toString(), '=', true);
					if (parts.size() == 2)
						translations.put(StringUtils.replace((String)parts.elementAt(0), "\\n", "\n"),
									StringUtils.replace((String)parts.elementAt(1), "\\n", "\n"));
				}
				
				// Returns true even when no pair was parsed.
				return true;
			}
			else
				System.out.println("Failed loading string translation resource");
		}
		catch (Exception e)
		{
			System.out.println(e.getClass());
			System.out.println(e.getMessage());
			
			e.printStackTrace();
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		
		return false;
	}
	
	// Turn collection of text off if using localized text
	public static void setTextCollecting(boolean collectingText)
	{
		StringLocalizer.collectingText = collectingText;
	}

	// Escape line breaks of the current translations
	public static void printTranslations()
	{
    		String key, value;
    	
    		Enumeration e = translations.keys();
    		while (e.hasMoreElements())
    		{
    			key = (String)e.nextElement();
			value = (String)translations.get(key);
    			
			StringUtils.replace(key, "\n", "\\n");
			StringUtils.replace(value, "\n", "\\n");
    		}		
	}	
}
