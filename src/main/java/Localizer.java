/*
 * Keeps one shared String instance per distinct text. intern returns the stored instance when the
 * text was seen before; otherwise it records the text and returns the argument.
 */
import java.util.Enumeration;
import java.util.Hashtable;

public final class Localizer 
{
    private static Hashtable pool = new Hashtable();
    
    private static boolean interning = true;

    public static String intern(String text)
    {
        String interned = (String)pool.get(text);
        
        if (interned == null)
        {
            if (interning)
            {
                pool.put(text, text);
            }
            interned = text;
        }
        return interned;
    }

    public static void dump()
    {
        // Each entry maps a text to itself, so key and value print the same, with newlines escaped
        // as \n, in the Hashtable's own order.
        Enumeration keys = pool.keys();
        while (keys.hasMoreElements())
        {
            String key = (String)keys.nextElement();
            String value = (String)pool.get(key);
            key = LinkParser.replace(key, "\n", "\\n");
            value = LinkParser.replace(value, "\n", "\\n");
            System.out.println("\""+key+"\"=\""+value+"\"");
        }
    }
}
