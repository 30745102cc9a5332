/*
 * Builds an XML string in a StringBuffer. startTag writes the tag name but holds back its '>' so
 * attribute can add to it. The next startTag, text or toXmlString closes the tag; endTag either
 * self-closes it or writes a closing tag for the name popped off the stack. Attribute values and
 * text are escaped, but append writes raw.
 */
package unnamed;

import java.util.EmptyStackException;
import java.util.Stack;

public final class XmlWriter
{
    private StringBuffer buffer;
    private Stack tagStack;
    /**
     * True while the latest start tag still lacks its '>'. That is when attribute is valid and
     * when endTag writes '/>'.
     */
    private boolean tagOpen;

    public XmlWriter()
    {
        buffer = new StringBuffer(1024);
        tagStack = new Stack();
        tagOpen = false;
    }

    private void appendChar(int c)
    {
        buffer.append((char) c);
    }

    /**
     * Writes the string raw, unescaped, and does not close a pending start tag.
     */
    public final void append(String content)
    {
        buffer.append(content);
    }

    /**
     * Empties only the text; the tag stack and the open-tag flag keep their state.
     */
    public final void clear()
    {
        buffer.setLength(0);
    }

    public final String toXmlString()
    {
        if (tagOpen)
        {
            appendChar('>');
            tagOpen = false;
        }
        return buffer.toString();
    }

    public final void startTag(String tagName)
    {
        if (tagOpen)
            appendChar('>');
        appendChar('<');
        append(tagName);
        tagStack.push(tagName);
        tagOpen = true;
    }

    public final void attribute(String name, String value)
    {
        // A null value omits the attribute entirely.
        if (value == null)
            return;
        appendChar(' ');
        append(name);
        append("=\"");
        escape(value);
        appendChar('"');
    }

    /**
     * Example: startTag a, attribute x 1, then endTag gives <a x="1"/>; with text t before endTag
     * it gives <a x="1">t</a>. An endTag with no open tag writes nothing.
     */
    public final void endTag()
    {
        try
        {
            String tagName = (String) tagStack.pop();
            if (tagOpen)
            {
                append("/>");
                tagOpen = false;
            } else
            {
                append("</");
                append(tagName);
                appendChar('>');
            }
        } catch (EmptyStackException emptyStackException)
        {
        }
    }

    public final void text(String content)
    {
        if (tagOpen)
        {
            appendChar('>');
            tagOpen = false;
        }
        escape(content);
    }

    /**
     * Codes 60, 62, 38, 34 and 39 are <, >, &, " and ', the characters that could end text or a
     * quoted value.
     */
    private void escape(String content)
    {
        int i = 0;
        int count = content.length();
        while (i < count)
        {
            char c = content.charAt(i++);
            switch (c)
            {
                case 60:
                    append("&lt;");
                    break;
                case 62:
                    append("&gt;");
                    break;
                case 38:
                    append("&amp;");
                    break;
                case 34:
                    append("&quot;");
                    break;
                case 39:
                    append("&apos;");
                    break;
                default:
                    appendChar(c);
                    break;
            }
        }
    }

}
