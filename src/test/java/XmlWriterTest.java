/*
 * Builds a message stanza with XmlWriter and checks the exact text, covering the quoted attribute,
 * the escaping of less-than, ampersand and double quote in text, and the empty element closed as
 * x/.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XmlWriterTest {

    @Test
    public void buildsEscapedStanzaAndClosesEmptyElements() {
        XmlWriter w = new XmlWriter();
        w.startTag("message");
        w.attribute("to", "bob@localhost");
        w.startTag("body");
        w.text("a < b & \"c\"");
        w.endTag();
        w.startTag("x");
        w.endTag();
        w.endTag();
        assertEquals("<message to=\"bob@localhost\"><body>a &lt; b &amp; &quot;c&quot;</body><x/></message>", w.toXml());
    }
}
