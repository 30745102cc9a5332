/*
 * Holds a BIT STRING as its data octets plus the pad-bit count. It is built from the contents
 * octets that CertificateParser reads, or from any octet string through getInstance. encode writes
 * it back with tag 3, with the pad count as the first contents octet. Equality and the hash both
 * use the data and the pad count.
 */
import java.io.IOException;

/**
 * ASN.1 BIT STRING: the data octets and the number of unused bits in the last one.
 */
public final class BitStringValue extends AbstractKeyValue
{
    private byte[] data;
    private int padBits;

    public static BitStringValue getInstance(Object obj)
    {
        if (obj == null || obj instanceof BitStringValue)
        {
            return (BitStringValue)obj;
        }
        if (obj instanceof TaggedObject)
        {
            // A tagged object is unwrapped to its inner object and checked again, recursively.
            return getInstance(((TaggedObject)obj).getObject());
        }
        if (obj instanceof ContentHolder)
        {
            return new BitStringValue(((ContentHolder)obj).getOctets());
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    /**
     * From the contents octets: the pad-bit count, then the data.
     */
    BitStringValue(byte[] contents)
    {
        // Empty contents give zero pad bits and no data. For example, contents {0x03, 0xA0} give
        // padBits 3 and data {0xA0}.
        padBits = contents.length > 0 ? contents[0] : 0;
        data = new byte[Math.max(0, contents.length - 1)];
        // Math.min keeps the source offset at 0 for empty contents, because copying zero bytes
        // from offset 1 of an empty array throws.
        System.arraycopy(contents, Math.min(1, contents.length), data, 0, data.length);
    }

    public final byte[] getOctets()
    {
        return data;
    }

    void encode(Asn1Encoder out) throws IOException
    {
        byte[] contents = new byte[data.length + 1];
        contents[0] = (byte)padBits;
        System.arraycopy(data, 0, contents, 1, data.length);
        out.writeTagged(3, contents);
    }

    boolean matches(BerEncodable o)
    {
        if (!(o instanceof BitStringValue) || ((BitStringValue)o).padBits != padBits)
        {
            return false;
        }
        return new ByteString(data).equals(new ByteString(((BitStringValue)o).data));
    }

    public int hashCode()
    {
        return new ByteString(data).hashCode() ^ padBits;
    }
}
