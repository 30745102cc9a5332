package com.zalvira.util;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * String helpers the CLDC String class lacks: replacing, splitting, escaping, URL encoding and the
 * phone keypad filter.
 */
public class StringUtils
{
	private static final String KEYPAD = "22233344455566677778889999";

	// Replace every occurrence of from by to
	public static String replace(String text, String from, String to)
	{
		if (text == null || from.length() == 0)
			return text;
		StringBuffer result = new StringBuffer();
		int start = 0;
		for (int pos = text.indexOf(from); pos != -1; pos = text.indexOf(from, start))
		{
			result.append(text.substring(start, pos)).append(to);
			start = pos + from.length();
		}
		return result.append(text.substring(start)).toString();
	}

	// Split at each delimiter; with trim set, each part loses its surrounding white space
	public static Vector tokenize(String text, char delimiter, boolean trim)
	{
		Vector parts = new Vector();
		int start = 0;
		for (int pos = text.indexOf(delimiter); ; pos = text.indexOf(delimiter, start))
		{
			String part = text.substring(start, pos == -1 ? text.length() : pos);
			parts.addElement(trim ? part.trim() : part);
			if (pos == -1)
				return parts;
			start = pos + 1;
		}
	}

	// True when a word of text begins with letters on the keys typed, e.g. "53" matches "Jeff"
	public static boolean matchesKeypadFilter(String text, String digits)
	{
		if (digits == null || digits.length() == 0)
			return true;
		text = text.toLowerCase();
		for (int i = 0; i + digits.length() <= text.length(); i++)
		{
			if (i > 0 && Character.isLowerCase(text.charAt(i - 1)))
				continue;
			int n = 0;
			while (n < digits.length() && keyOf(text.charAt(i + n)) == Character.toLowerCase(digits.charAt(n)))
				n++;
			if (n == digits.length())
				return true;
		}
		return false;
	}

	private static char keyOf(char c)
	{
		return c >= 'a' && c <= 'z' ? KEYPAD.charAt(c - 'a') : c;
	}

	public static String encodeHtmlSpecialChars(String text)
	{
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '&': result.append("&amp;"); break;
				case '<': result.append("&lt;"); break;
				case '>': result.append("&gt;"); break;
				case '"': result.append("&quot;"); break;
				case '\'': result.append("&#39;"); break;
				default: result.append(c);
			}
		}
		return result.toString();
	}

	// Percent-encode all but letters, digits and -_.~ (UTF-8)
	public static String urlEncode(String text)
	{
		byte[] bytes;
		try
		{
			bytes = text.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			bytes = text.getBytes();
		}
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < bytes.length; i++)
		{
			int b = bytes[i] & 0xFF;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.~".indexOf(b) != -1)
				result.append((char) b);
			else
				result.append('%').append(Character.toUpperCase(Character.forDigit(b >> 4, 16))).append(Character.toUpperCase(Character.forDigit(b & 15, 16)));
		}
		return result.toString();
	}
}
