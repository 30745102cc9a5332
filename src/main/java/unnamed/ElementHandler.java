/*
 * Callback interface for parsing: element start with attributes, text content, element end.
 */
package unnamed;

import java.util.Hashtable;

public interface ElementHandler
{
	void startElement(String namespace, String name, Hashtable attrs);

	void text(String namespace, String string);

	void endElement(String namespace, String name);
}
