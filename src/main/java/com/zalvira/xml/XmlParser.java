package com.zalvira.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Object that reads and parses XML.
 * This class has a factory method that creates XML parsers compatible with the current platform.
 */
public class XmlParser {

	/**
	 * Receives notification from XmlParser of changes in its state.
	 */
	public interface EventHandler {

		/**
		 * @param parser as given
		 * @param tagName as given
		 * @param ns as given
		 * @param attributes as given
		 */
		public void tagStarted( XmlParser parser, String tagName, String ns, Hashtable attributes );

		/**
		 * @param parser as given
		 * @param ns as given
		 * @param text as given
		 */
		public void plaintextEncountered( XmlParser parser, String ns, String text );

		/**
		 * @param parser as given
		 * @param tagName as given
		 * @param ns as given
		 */
		public void tagEnded(XmlParser parser, String tagName, String ns);

		/**
		 * @param parser as given
		 * @param bytesParsed as given
		 */
		public void bytesParsed(XmlParser parser, int bytesParsed);
	}

	public EventHandler handler;

	/**
	 * @param handler Called for each parser event.
	 */
	public XmlParser( EventHandler handler ) {
		this.handler = handler;
	}

	/**
	 * Creates an instance of this class appropriate for the current platform.
	 * @param handler Called for each parser event.
	 */
	public static XmlParser createParserInstance( EventHandler handler ) {
		return new RalnonorParser( handler );
	}

	/**
	 * Call this method to perform XML parsing.
	 * Will trigger calls to handler.
	 * Does NOT handle HTTP requests.
	 *
	 * @param in Source of input stream.
	 */
	public void parse( InputStream in ) throws IOException {
	}
}
