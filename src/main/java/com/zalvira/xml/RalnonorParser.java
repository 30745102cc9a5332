package com.zalvira.xml;

import com.ralnonor.xmlparser.XMLEventListener;
import com.ralnonor.xmlparser.XMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Adapts com.ralnonor.xmlparser to local environment.
 */
public class RalnonorParser extends XmlParser implements XMLEventListener {

	public XMLParser xmlParser;

	/**
	 * @param handler Called for each parser event.
	 */
	public RalnonorParser( XmlParser.EventHandler handler ) {
		super( handler );
		xmlParser = new XMLParser( this );
		xmlParser.setInputUTF8Encoded( true );
	}

	/**
	 * Call this method to perform XML parsing.
	 * Will trigger calls to handler.
	 * Does NOT handle HTTP requests.
	 *
	 * @param in Source of input stream.
	 */
	public void parse( InputStream in ) throws IOException {
		xmlParser.parse( in );
	}

	/**
	 * Called when a tag opens.
	 *
	 * @param xmlParser as given
	 * @param tagName as given
	 * @param ns as given
	 * @param attributes as given
	 */
	public void tagStarted( XMLParser xmlParser, String tagName, String ns, Hashtable attributes ) {
		if ( this.handler != null ) {
			handler.tagStarted( this, tagName, ns, attributes );
		}
	}

	/**
	 * Called when encounter plain text.
	 *
	 * @param parser as given
	 * @param ns as given
	 * @param text as given
	 */
	public void plaintextEncountered(XMLParser parser, String ns, String text) {
		if ( this.handler != null ) {
			handler.plaintextEncountered( this, ns, text );
		}
	}

	/**
	 * Called when a tag ends.
	 *
	 * @param parser as given
	 * @param tagName as given
	 * @param ns as given
	 */
	public void tagEnded(XMLParser parser, String tagName, String ns) {
		if ( this.handler != null ) {
			handler.tagEnded( this, tagName, ns );
		}
	}

	/**
	 * Called to report how many bytes have been parsed.
	 *
	 * @param parser as given
	 * @param bytesParsed as given
	 */
	public void bytesParsed(XMLParser parser, int bytesParsed) {
		if ( this.handler != null ) {
			handler.bytesParsed( this, bytesParsed );
		}
	}
}
