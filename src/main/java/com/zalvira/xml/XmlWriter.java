package com.zalvira.xml;

import java.util.EmptyStackException;
import java.util.Stack;

/**
 * Simple but powerful class for writing XML text.
 *
 * Call the various methods to write the XML, and call getString at the end
 * to get the entire string that has been written.
 *
 * This class makes some basic assumptions to simplify processing.
 * In particular, startTag will handle the opening "&lt;" automatically, and endTag any closing tag ("&lt;/").
 * It will also handle the closing of a tag with "/&gt;" as appropriate.
 *
 */
public class XmlWriter {

	// tags holds the names of the open tags, buffer the text written so far.

	private Stack tags;
	private StringBuffer buffer = new StringBuffer( 1024 );
	private boolean tagOpen;

	public XmlWriter() {
		this.tags = new Stack();
		this.tagOpen = false;
	}

	/**
	 * Writes character into the xml document being written.
	 *
	 * The character is appended to the content, and no checking is performed.
	 * @param ch character to append.
	 */
	public void write( int ch ) {
		buffer.append( (char) ch );
	}

	/**
	 * Writes string into the xml document being written.
	 * The string is appended to the content, and no checking is performed.
	 * @param str string to append.
	 */
	public void write( String str ) {
		buffer.append( str );
	}

	/**
	 * Clears the entire xml document.
	 * Must be called in case this object is to be reused.
	 */
	public void clear() {
		buffer.setLength( 0 );
	}

	/**
	 * Gets the xml.
	 * @return All of the text built so far since the last clear.
	 */
	public String getString() {
		if ( tagOpen ) {
			write( '>' );
			tagOpen = false;
		}

		return buffer.toString();
	}

	/**
	 * Starts a new xml tag by outputting the "&lt;" followed by the tag name
	 * followed by the entire text provided.
	 * The given tag name is pushed onto the open tags stack.
	 * @param tag Text immediately following the opening "&lt;" of the tag.
	 */
	public void startTag( String tag ) {
		if ( tagOpen ) {
			write( '>' );
		}

		write( '<' );
		write( tag );
		tags.push( tag );
		tagOpen = true;
	}

	/**
	 * Adds the given attribute name and value pair to the open tag.
	 * The text is added as " name=\"value\"".
	 * @param name of attribute.
	 * @param value of attribute.
	 */
	public void attribute( String name, String value ) {
		if ( value == null) {
			return;
		}

		write( ' ' );
		write( name );
		write( "=\"" );
		writeEscaped( value );
		write( '\"' );
	}

	/**
	 * Ends the current tag by popping the tag name from the stack.
	 * If the tag was still open, a quick "/>" is output;
	 * otherwise the entire "&lt;/name&gt;" output.
	 */
	public void endTag() {
		try {
			String tag = (String)tags.pop();

			if ( tagOpen ) {
				write( "/>" );
				tagOpen = false;
			} else {
				write( "</" );
				write( tag );
				write( '>' );
			}
		} catch ( EmptyStackException ex ) {
		}
	}

	/**
	 * Writes the given text with XML special characters escaped as entities.
	 * If there is an open tag, it will be closed.
	 * @param text of content.
	 */
	public void text( String text ) {
		if ( tagOpen ) {
			write( '>' );
			tagOpen = false;
		}

		writeEscaped( text );
	}

	private void writeEscaped( String text ) {
		for ( int i = 0; i < text.length(); ++i ) {
			char ch = text.charAt( i );

			switch ( ch ) {
			case '<':
				write( "&lt;" );
				break;
			case '>':
				write( "&gt;" );
				break;
			case '&':
				write( "&amp;" );
				break;
			case '\'':
				write( "&apos;" );
				break;
			case '\"':
				write( "&quot;" );
				break;
			// TODO: Change invalid characters to #13;
			default:
				write( ch );
				break;
			}
		}
	}
}
