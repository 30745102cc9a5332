package com.ralnonor.xmlparser.objectmodel;

import com.ralnonor.xmlparser.XMLEventListener;
import com.ralnonor.xmlparser.XMLParser;

import java.util.Hashtable;

/**
 * Builds the document tree
 * 
 */

public class TreeBuilder implements XMLEventListener 
{
	/**
	 * The current process node
	 */
	
	private Node current = null;

 	/**
 	 * Creates a new node for the specified tag & details
 	 * 
 	 * @param parser	The parser generating the event
 	 * @param uri		The URI the tag is in
 	 * @param name		The name of the tag	 
 	 * @param attributes	The (name,value) pairs of attributes 
 	 */
 	
	public void tagStarted(XMLParser parser, String uri, String name, 
			Hashtable attributes) 
	{
		// The new node is attached under the current one and then becomes current, so nesting
		// follows tag order.
		current = new Node(current, name, attributes);
	}

	/**
	 * Adds plain text to the currently active node
	 * 
 	 * @param parser	The parser generating the event
 	 * @param uri		The URI the text is in
 	 * @param text		The plain text encountered	 
	 */

	public void plaintextEncountered(XMLParser parser, String uri, String text) 
	{
		// Text arriving before the first tag or after the outermost tag has closed is dropped.
		if (current == null)
			return;
		
		current.addText(text);
	}

	/**
	 * Updates the tree on for a tag end
	 * 
 	 * @param parser	The parser generating the event
 	 * @param uri		The URI for the tag ending	 
 	 * @param name		The name of the tag ending
	 */
	
	public void tagEnded(XMLParser parser, String uri, String name) 
	{
		// Requires an earlier tagStarted, since current must be non-null. An end tag whose name
		// does not match leaves current unchanged.
		String pname = current.getName();
		if (pname.equals(name))
			current = current.getParent();
	}

	/**
	 * Updates on how many bytes have been parsed.
	 * 
 	 * @param parser	The parser generating the event
 	 * @param length	The length of the bytes parsed	 
	 */
	
	public void bytesParsed(XMLParser parser, int length) 
	{
	}
}
