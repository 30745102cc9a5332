/*
 * Converts an ASN.1 OBJECT IDENTIFIER between its dotted text and its contents octets. The byte
 * constructor decodes base-128 arcs into text. encode rebuilds the octets from that text through
 * DotTokenizer and writeArc, then writes them under tag 6. matches and hashCode both go by the
 * text alone.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * ASN.1 OBJECT IDENTIFIER, kept as its dotted text.
 */
public final class Identifier extends AbstractKeyValue
{
    private String identifier;

    public static Identifier getInstance(Object obj)
    {
        if (obj == null || obj instanceof Identifier)
        {
            // A null argument is returned as null; the cast does not fail on it.
            return (Identifier)obj;
        }
        if (obj instanceof TaggedObject)
        {
            // A tagged wrapper is unwrapped recursively until its inner object is an Identifier or
            // is rejected.
            return getInstance(((TaggedObject)obj).getObject());
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    public Identifier(String identifier)
    {
        this.identifier = identifier;
    }

    /**
     * Decodes the contents octets: the first arc pair packed as 40 * x + y, then base-128 numbers.
     */
    Identifier(byte[] bytes)
    {
        StringBuffer text = new StringBuffer();
        long value = 0;
        boolean first = true;
        for (int i = 0; i != bytes.length; i++)
        {
            value = (value << 7) | (bytes[i] & 0x7f);
            // An octet with its high bit clear ends the current arc; octets with it set only add 7
            // more bits to value.
            if ((bytes[i] & 0x80) == 0)
            {
                if (first)
                {
                    // Values below 80 encode a first arc of 0 or 1; anything larger has first arc
                    // 2. Example: octet 0x2A = 42 gives 1.2, and 0x88 0x37 gives (8 << 7) | 55 =
                    // 1079, so 2.999.
                    int x = value < 80 ? (int)(value / 40) : 2;
                    text.append(x).append('.').append(value - 40 * x);
                    first = false;
                }
                else
                {
                    text.append('.').append(value);
                }
                // The value is reset here so the next arc starts from zero.
                value = 0;
            }
        }
        this.identifier = text.toString();
    }

    public final String getId()
    {
        return identifier;
    }

    void encode(Asn1Encoder out) throws IOException
    {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        DotTokenizer arcs = new DotTokenizer(identifier);
        // The first two arcs are packed back as 40 * x + y, the reverse of the constructor's
        // split.
        writeArc(bOut, Long.parseLong(arcs.nextToken()) * 40 + Long.parseLong(arcs.nextToken()));
        while (arcs.hasMore())
        {
            writeArc(bOut, Long.parseLong(arcs.nextToken()));
        }
        out.writeTagged(6, bOut.toByteArray());
    }

    private static void writeArc(ByteArrayOutputStream out, long value)
    {
        // n counts the 7-bit groups. 1079 >>> 7 = 8 and 8 >>> 7 = 0, so n = 2 and the octets are
        // 0x88 and 0x37; every octet but the last carries 0x80. A value of 0 writes the single
        // octet 0x00.
        int n = 1;
        for (long v = value >>> 7; v != 0; v >>>= 7)
        {
            n++;
        }
        for (int i = n - 1; i >= 0; i--)
        {
            out.write((int)((value >>> (7 * i)) & 0x7f) | (i > 0 ? 0x80 : 0));
        }
    }

    boolean matches(BerEncodable o)
    {
        return o instanceof Identifier && identifier.equals(((Identifier)o).identifier);
    }

    public int hashCode()
    {
        return identifier.hashCode();
    }
}
