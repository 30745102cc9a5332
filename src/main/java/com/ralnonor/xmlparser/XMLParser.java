package com.ralnonor.xmlparser;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads XML and reports it to an XMLEventListener as it arrives, so it also serves a stream that
 * never closes its root element (XMPP). The nsUri given to the listener is the element path from
 * the root, lower case, joined by '/', e.g. "stream:stream/iq/vcard"; text gets the path of the
 * element it stands in. Input that ends inside an element is an IOException.
 */
public class XMLParser
{
	private XMLEventListener listener;
	private boolean utf8 = true;
	private boolean lenient = true;
	private int bytesRead = 0;
	private boolean endOfInput;

	public XMLParser(XMLEventListener listener)
	{
		this.listener = listener;
	}

	public void setInputUTF8Encoded(boolean utf8)
	{
		this.utf8 = utf8;
	}

	/**
	 * Lenient parsing (the default) accepts unquoted attributes, bare '&' and unknown entities,
	 * as in the markup the views build.
	 */
	public void setLenient(boolean lenient)
	{
		this.lenient = lenient;
	}

	public void parse(String xml) throws IOException
	{
		parse(new ByteArrayInputStream(utf8 ? xml.getBytes("UTF-8") : xml.getBytes()));
	}

	public void parse(InputStream in) throws IOException
	{
		InputStream counted = new FilterInputStream(in)
		{
			public int read() throws IOException
			{
				int b = super.read();
				if (b != -1)
					bytesRead++;
				else
					endOfInput = true;
				return b;
			}

			public int read(byte[] buf, int off, int len) throws IOException
			{
				int n = super.read(buf, off, len);
				if (n > 0)
					bytesRead += n;
				else if (n == -1)
					endOfInput = true;
				return n;
			}
		};
		Vector path = new Vector();
		endOfInput = false;
		try
		{
			KXmlParser parser = new KXmlParser();
			parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", lenient);
			parser.setInput(counted, utf8 ? "UTF-8" : null);
			// kXML's relaxed mode makes up the end tags of elements still open at the end of the
			// input (and of mismatched ones); such an end tag consumes no input, unlike a real one
			// or the end of "<x/>".
			int line = -1, column = -1;
			boolean empty = false;
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				boolean moved = parser.getLineNumber() != line || parser.getColumnNumber() != column;
				line = parser.getLineNumber();
				column = parser.getColumnNumber();
				if (event == XmlPullParser.START_TAG)
				{
					Hashtable attributes = new Hashtable();
					for (int i = 0; i < parser.getAttributeCount(); i++)
						attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					path.addElement(parser.getName().toLowerCase());
					empty = parser.isEmptyElementTag();
					listener.tagStarted(this, pathOf(path), parser.getName(), attributes);
				}
				else if (event == XmlPullParser.TEXT)
				{
					listener.plaintextEncountered(this, pathOf(path), parser.getText());
				}
				else if (event == XmlPullParser.END_TAG)
				{
					if (!moved && !empty && endOfInput)
						throw new IOException("unexpected end of input in <" + path.lastElement() + ">");
					empty = false;
					listener.tagEnded(this, pathOf(path), parser.getName());
					path.removeElementAt(path.size() - 1);
				}
				reportBytes();
			}
			reportBytes();
			if (path.size() > 0)
				throw new IOException("unexpected end of input in <" + path.lastElement() + ">");
		}
		catch (XmlPullParserException e)
		{
			throw new IOException(e.getMessage());
		}
	}

	private void reportBytes()
	{
		if (bytesRead > 0)
		{
			int n = bytesRead;
			bytesRead = 0;
			listener.bytesParsed(this, n);
		}
	}

	private static String pathOf(Vector path)
	{
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < path.size(); i++)
		{
			if (i > 0)
				result.append('/');
			result.append((String) path.elementAt(i));
		}
		return result.toString();
	}
}
