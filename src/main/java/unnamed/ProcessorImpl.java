/*
 * Parses a stream with an HtmlParser in strict mode and passes each start-element, text and
 * end-element event on to the source handler. Events are dropped while source is null. The parser
 * is created with this object as its handler, so process drives the three callbacks below.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class ProcessorImpl extends Processor implements ElementHandler {
  public HtmlParser parser = new HtmlParser(this);

  public ProcessorImpl(ThemeXmlHandler listener) {
    super(listener);
    // Set in the constructor, so it applies to every parse.
    parser.strictMode = true;
  }

  public final void process(InputStream inputstream) throws IOException {
    parser.parse(inputstream);
  }

  public final void startElement(String name, String value, Hashtable hashtable) {
    if(source != null) {
      source.startElement(name, value, hashtable);
    }
  }

  public final void text(String name, String value) {
    if(source != null) {
      source.text(name, value);
    }
  }

  public final void endElement(String name, String value) {
    if(source != null) {
      source.endElement(name, value);
    }
  }
}
