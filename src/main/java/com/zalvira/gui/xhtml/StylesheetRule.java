/*
 * Holds one rule that Stylesheet.getStyleFor matches against a tag's name, id and class, where a
 * null field matches any value, before returning the rule's style.
 */
package com.zalvira.gui.xhtml;

/**
 * Single stylesheet rule matching a tag name, id and class. 
 *
 */
public final class StylesheetRule
{
	public String tagName;
	public String id;
	public String cssClass;
	public Style style;
	
	public StylesheetRule(Stylesheet stylesheet)
	{
	}

	public StylesheetRule(Stylesheet stylesheet, StylesheetRule tocopy)
	{
		if(tocopy.tagName != null)
		{
			tagName = new String(tocopy.tagName);
		}
		if(tocopy.id != null)
		{
			id = new String(tocopy.id);
		}
		if(tocopy.cssClass != null)
		{
			cssClass = new String(tocopy.cssClass);
		}
		
		// Copying the Style means later edits to the new stylesheet leave the source rule's style
		// unchanged.
		if(tocopy.style != null)
		{
			style = new Style(tocopy.style);
		}
	}
}
