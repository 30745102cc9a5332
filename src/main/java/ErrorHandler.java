/*
 * Callbacks for parse events: element start with attributes, text data, element end, and a status
 * code.
 */
import java.util.Hashtable;

public interface ErrorHandler
{

	void startElement(String uri, String name,
			Hashtable atts) ;

	void onData(String name, String value);

	void endElement(String uri, String name);

	void onStatus(int status);
}
