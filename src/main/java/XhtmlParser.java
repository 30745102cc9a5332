import com.ralnonor.xmlparser.XMLEventListener;
import com.ralnonor.xmlparser.XMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The XML parser of the XMPP stream and the XHTML views: com.ralnonor's XMLParser, reporting to
 * an EventListener (element path, name and attributes; text; end; bytes read).
 */
public final class XhtmlParser implements XMLEventListener {
	private EventListener listener;
	private XMLParser parser = new XMLParser(this);

	public XhtmlParser(EventListener listener) {
		this.listener = listener;
	}

	public final void setLenient(boolean lenient) {
		parser.setLenient(lenient);
	}

	public final void parse(String content) throws IOException {
		parser.parse(content);
	}

	public final void parse(InputStream input) throws IOException {
		parser.parse(input);
	}

	public final void tagStarted(XMLParser p, String path, String name, Hashtable attributes) {
		listener.onMessage(path, name, attributes);
	}

	public final void plaintextEncountered(XMLParser p, String path, String text) {
		listener.onStatus(path, text);
	}

	public final void tagEnded(XMLParser p, String path, String name) {
		listener.onPresence(path, name);
	}

	public final void bytesParsed(XMLParser p, int bytes) {
		listener.onStateChanged(bytes);
	}
}
