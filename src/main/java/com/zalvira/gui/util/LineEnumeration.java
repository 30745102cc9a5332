package com.zalvira.gui.util;

import com.zalvira.gui.GraphicsEx;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
* Enumeration to retrieve the lines that make up the specified text that should 
* be displayed with the specifed font onto a viewable area of the specified maximum width.
* <br/><br/>
* Example:
* <pre>
* String s = "Wordering through Word after word";
* LineEnumeration lineEnum = new LineEnumeration( font, s, width );
* String line = null;
* while( lineEnum.hasMoreElements() ) {
* 	line = (String) lineEnum.nextElement();
* 	System.out.println( "'" + line + "'" );
* }
* </pre>
* 
*/
public class LineEnumeration implements Enumeration {
	private Font textFont;
	private int cursor;
	private int start;
	private int length;
	private String text;
	private int maxWidth;

	public LineEnumeration( Font font, String txt, int maxPixelWidth ) {
		start = 0;
		textFont = font;
		text = txt;
		maxWidth = maxPixelWidth;
		length = txt.length();
	}

	/**
	 * Empty text yields no lines.
	 */
	public boolean hasMoreElements() {
		// Tests if this enumeration contains more elements.
		if( cursor < length ) {
			// text has not been fully read
			return true;
		}
		else {
			// text has been completely read, no more lines to print
			return false;
		}
	}

	public Object nextElement() throws NoSuchElementException {
		// Returns the next text line that should be displayed
		try {
			int pos = findBreak();
			String line = text.substring( start, pos );
			start = pos;
			// Drops the single space or newline that ended the line so the next line does not
			// start with it.
			if( ( text.length() - 1 > start ) && ( text.charAt( start ) == ' ' || text.charAt( start ) == '\n' ) ) {
				// skip the space or newline that ended the line
				cursor++;
				start++;
			}
			return line;
		}
		catch( IndexOutOfBoundsException ioe ) {
			throw new NoSuchElementException( ioe.getMessage() );
		}
		catch( Exception e ) {
			throw new NoSuchElementException( e.getMessage() );
		}
	}

	/**
	 * Moves cursor to the break point and returns it. It prefers the last space that still fits,
	 * and a newline forces a break. Without any space, it breaks where the width ran out, even
	 * mid-word.
	 */
	private int findBreak() {
		int i = cursor;

		int last = -1; // position of last whitespace found
		for( i = cursor; i < length; i++ ) {
			if( textFont.stringWidth( text.substring( cursor, i ) ) <= maxWidth ) {
				if( text.charAt( i ) == ' ' ) {
					last = i;
				}
				else if( text.charAt( i ) == '\n' ) {
					last = i;
					break;
				}
			}
			else {
				break;
			}
		}

		if( i == length ) {
			// reached end of text
			cursor = i;
		}
		else if( last == cursor ) {
			// whitespace at the start of the line, step past it
			cursor++;
		}
		else {
			if( last < cursor ) {
				// no whitespace found, break where the width ran out
				cursor = i;
			}
			else {
				// break at the last whitespace found
				cursor = last;
			}
		}

		return cursor;
	}

	/**
	 * Draws from the current position and uses up the enumeration. Call reset() first to draw the
	 * same text again.
	 */
	public int writeTo( GraphicsEx g, int x, int y, Font font ) {
    /*
     Writes out the specified graphic resource line by line.
     @param g resource to write to
     @param x - position on the specified graphic resource to begin writing line at
     @param y - position on the specified graphic resource to begin writing lines at
     @param font font that lines should be written with
     @return y position of the graphic resource afterwriting the lines.
     */
		int lineHeight = font.getHeight() + 1;
		String line;
		while( hasMoreElements() ) {
			line = String.valueOf( nextElement() );
			font.drawString( g, line, x, y, 20 ); // TOP | LEFT
			y += lineHeight;
		}
		return y;
	}

	/**
	 * Keeps the same text, font and width.
	 */
	public void reset() {
		start = 0;
		cursor = 0;
	}
}
