package com.zalvira.gui.xhtml;

import java.util.Vector;

/**
 * Class representing a stylesheet for HTML.
 *
 *
 */
public class Stylesheet
{
	/**
	 * internal list of stylesheet rules.
	 */
	public Vector rules = new Vector();
	/**
	 * Built once on first use and shared. Callers wanting their own rules should use
	 * createFromDefaultStylesheet so the shared instance is not changed.
	 */
	public static Stylesheet defaultStylesheet;

	/**
	 * Returns a default stylesheet containing default style for the <a> tag and <strong> tag. 
	 * @return
	 */
	public static Stylesheet getDefaultStylesheet()
	{
		if(defaultStylesheet == null)
		{
			defaultStylesheet = new Stylesheet();
			Style style = new Style();
			style.color = 0xff0000ff;
			style.textDecoration = Style.TextDecorationUnderline;
			defaultStylesheet.addStyle(style, "a", null, null);
			
			style = new Style();
			style.fontWeight = Style.FontWeightBold;
			defaultStylesheet.addStyle(style, "strong", null, null);
		}
		return defaultStylesheet;
	}

	/**
	 * Returns a new Stylesheet object that is a duplicated of the default stylesheet. 
	 * @return
	 */
	public static Stylesheet createFromDefaultStylesheet()
	{
		return new Stylesheet(getDefaultStylesheet());
	}
	
	/**
	 * Constructs an empty stylesheet.
	 */
	public Stylesheet()
	{
	}

	/**
	 * Creates a new stylesheet containing a deep copy of all entries in the provided stylesheet.
	 * @param tocopy
	 */
	public Stylesheet(Stylesheet tocopy)
	{
		rules = new Vector();
		for(int i=0; i<tocopy.rules.size(); ++i)
		{
			// Each rule is copied, including its Style, so edits to the copy do not reach tocopy.
			rules.addElement(new StylesheetRule(this, (StylesheetRule)tocopy.rules.elementAt(i)));
		}
	}
	
	/**
	 * Add the provided style to the stylesheet.
	 * @param style
	 * @param tagName tag name that this style applies to.
	 * @param idName 
	 * @param className
	 */
	public void addStyle(Style style, String tagName, String idName, String className)
	{
		StylesheetRule rule = new StylesheetRule(this);
		rule.tagName = tagName;
		rule.id = idName;
		rule.cssClass = className;
		rule.style = style;

		rules.addElement(rule);
	}
	
	/**
	 * Rules are scanned newest first, so a later rule beats an earlier one that also matches. A
	 * null field in a rule matches anything. The first match is returned whole, with no merging.
	 * With no match the shared EmptyStyle is returned.
	 */
	public Style getStyleFor(String tagName, String idName, String className)
	{
		for(int i=rules.size()-1; i>=0; --i)
		{
			StylesheetRule rule = (StylesheetRule)rules.elementAt(i);
			// A rule with an id or class never matches an element that lacks that attribute, since
			// equals(null) is false.
			if((rule.tagName == null || rule.tagName.equals(tagName)) && 
				(rule.id == null || rule.id.equals(idName)) && 
				(rule.cssClass == null || rule.cssClass.equals(className)))
			{
				return rule.style;
			}
		}
		
		return Style.EmptyStyle;
	}
}
