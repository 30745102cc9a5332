/*
 * Holds styling rules keyed by element name, class and id, and finds the style that applies.
 * getInstance builds a shared default sheet once, with rules for "a" and "strong". It then returns
 * a new sheet whose rules are built from the shared ones, so addRule on the result does not add to
 * the shared sheet.
 */
import java.util.Vector;

public final class StyleSheet
{	
	private Vector entries = new Vector();

	private static StyleSheet instance = null;
	
	public static StyleSheet getInstance()
	{
		if (instance == null)
		{
			instance = new StyleSheet();
			
			ViewStyle aStyle = new ViewStyle();
			aStyle.borderColor = 0xFF0000FF;
			aStyle.active = 2;
			instance.addRule(aStyle, "a", null, null);
			
			ViewStyle strongStyle = new ViewStyle();
			strongStyle.visible = 2;
			instance.addRule(strongStyle, "strong", null, null);
		}
		
		return new StyleSheet(instance);
	}
	
	private StyleSheet(StyleSheet sheet)
	{
		entries = new Vector();
		
		for (int i = 0; i < sheet.entries.size(); i++)
		{
			entries.addElement(new StyleRule(this, (StyleRule)sheet.entries.elementAt(i)));
		}
	}
	
	public StyleSheet()
	{
	}

	public void addRule(ViewStyle style, String elementName, String className, String id)
	{
		StyleRule r = new StyleRule(this);
		r.elementName = elementName;
		// A null className matches any class.
		r.className = className;		
		r.id = id;
		r.style = style;
		
		entries.addElement(r);
	}
	
	public ViewStyle findRule(String elementName, String className, String id)
	{
		// Searching from the end makes later rules win. For example, after the default "a" rule,
		// adding one with all three keys null makes every lookup, including "a", return the new
		// style.
		for (int i = entries.size()-1; i >= 0; i--)
		{
			StyleRule r = (StyleRule)entries.elementAt(i);
			
			if ((r.elementName == null || r.elementName.equals(elementName)) && 
			    (r.className == null || r.className.equals(className)) &&
				(r.id == null || r.id.equals(id)))
			{
				return r.style;
			}
		}
		return ViewStyle.DEFAULT;
	}
}
