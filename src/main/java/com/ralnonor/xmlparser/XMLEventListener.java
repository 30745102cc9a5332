package com.ralnonor.xmlparser;

import java.util.Hashtable;

/**
 * Listener interface for parser events as they occur 
 */

public interface XMLEventListener 
{
	/**
	 * Notification of a tag start event
	 * 
	 * @param parser		The parser object that sent the event 
	 * @param name			The name/content of the tag that has started
	 * @param attributes   	Map of attributes of the element that has started
	 */
	
	void tagStarted(XMLParser parser, String nsUri, String name, Hashtable attributes);

	/**
	 * Notification of plain text
	 * 
	 * @param parser		The parser object that sent the event 
	 * @param text			The string of plain text
	 */
	
	void plaintextEncountered(XMLParser parser, String nsUri, String text);

	/**
	 * Notification of a tag end event
	 * 
	 * @param parser		The parser object that sent the event 
	 * @param name			The name/content of the tag that has finished
	 */
	
	void tagEnded(XMLParser parser, String nsUri, String name);

	/**
	 * Notification of bytes that have been parsed 
	 * 
	 * @param parser	The parser object that sent the event
	 * @param bytes		The number of bytes that have been parsed
	 */
	
	void bytesParsed(XMLParser parser, int bytes);	
}
