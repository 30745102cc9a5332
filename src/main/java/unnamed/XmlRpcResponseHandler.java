/*
 * Turns an XML-RPC response into Java values as a Processor reports element starts, text and
 * element ends. Arrays and structs are built bottom-up on stacks: containers and containerTypes
 * move together, and memberNames holds the current struct member's name. A finished value joins
 * the innermost open container, or results at top level. parse runs the processor over the whole
 * input, then returns the first top-level value or throws if a fault element was seen.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class XmlRpcResponseHandler implements ThemeXmlHandler {
    public Processor       parser = Processor.create(this);
    /**
     * Only values closed while no container is open land here.
     */
    public Vector          results = new Vector();
    public InputStream     input;
    public Vector      containers = new Vector();
    public Vector      containerTypes = new Vector();
    /**
     * A name is pushed at the end of its name element and popped at the end of its member, so
     * after a nested struct closes the outer member's name is current again.
     */
    public Vector      memberNames = new Vector();
    public Object      value;
    public String      text;
    // false from a value's start until a typed value inside it is recorded
    public boolean     typed;
    public boolean     fault;

    public XmlRpcResponseHandler(InputStream input) {
        this.input = input;
    }

    /**
     * Returns the first top-level value, or null when none was parsed; a fault is thrown.
     */
    public final Object parse() throws IOException {
        parser.process(input);
System.out.println(results.toString());
        // A fault response holds one struct with faultCode and faultString.
        if (fault)
            throw new IOException("XML-RPC fault: " + ((Hashtable)results.elementAt(0)).get("faultString"));
        if (results.size() > 0)
            return results.elementAt(0);
        else
            return null;
    }

    public final void startElement(String namespace, String name, Hashtable attributes) {
        if (name.equals("data")) {
            containerTypes.addElement("array");
            containers.addElement(new Vector());
        } else if (name.equals("struct")) {
            containerTypes.addElement("struct");
            containers.addElement(new Hashtable());
        } else if (name.equals("value")) {
            // Reset here so an empty value element records an empty string.
            text = "";
            typed = false;
        } else if (name.equals("fault")) {
            fault = true;
        }
    }

    public final void text(String namespace, String ch) {
        text = ch;
    }

    public final void endElement(String namespace, String name) {
        boolean isValue = false;

        if (name.equals("int") || name.equals("i4")) {
            // Malformed number text throws NumberFormatException out of the parse.
            value = Integer.valueOf(text);
            text = "";
            isValue = true;
        } else if (name.equals("double")) {
            value = Double.valueOf(text);
            text = "";
            isValue = true;
        } else if (name.equals("string") || name.equals("dateTime.iso8601") || name.equals("base64")
                || (name.equals("value") && !typed)) {
            // A value with no type element is a string; dates and base64 are kept as their text.
            value = text;
            text = "";
            isValue = true;
        } else if (name.equals("boolean")) {
            // Any text other than exactly "1" or "true" yields FALSE.
            if (text.equals("1") || text.equals("true"))
                value = Boolean.TRUE;
            else
                value = Boolean.FALSE;
            text = "";
            isValue = true;
        } else if (name.equals("data") || name.equals("struct")) {
            // Only data, not array, opens and closes a list; the finished container is then stored
            // like any other value.
            value = containers.lastElement();
            containers.removeElementAt(containers.size() - 1);
            containerTypes.removeElementAt(containerTypes.size() - 1);
            isValue = true;
        } else if (name.equals("member")) {
            memberNames.removeElementAt(memberNames.size() - 1);
        } else if (name.equals("name")) {
            memberNames.addElement(text);
            text = "";
        }
        if (isValue) {
            // Marks the value as typed so its closing value tag is not recorded twice: for
            // <value><int>5</int></value>, the int end records 5 and the value end then matches
            // nothing.
            typed = true;
            if (containers.size() > 0) {
                // In a struct the value is stored under the current member name; in an array it is
                // appended, so order is kept.
                if (containerTypes.lastElement().equals("struct")) {
                    ((Hashtable)containers.lastElement()).put(memberNames.lastElement(), value);
                } else {
                    ((Vector)containers.lastElement()).addElement(value);
                }
            } else {
                results.addElement(value);
            }
        }
    }
}
