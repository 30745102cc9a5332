/**
 * Base of the ASN.1 octet strings: holds the octets.
 */
public abstract class ContentHolder extends AbstractKeyValue
{
    protected byte[] octets;

    public ContentHolder(byte[] octets)
    {
        this.octets = octets;
    }

    /**
     * An octet string as it is, or the contents of an explicitly tagged one.
     */
    public static ContentHolder getInstance(Object obj)
    {
        // Null passes through as null.
        if (obj == null || obj instanceof ContentHolder)
        {
            return (ContentHolder)obj;
        }
        if (obj instanceof TaggedObject)
        {
            // A tagged object is unwrapped and checked again, so an [n] around an octet string
            // yields the inner octet string.
            return getInstance(((TaggedObject)obj).getObject());
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    public byte[] getOctets()
    {
        return octets;
    }

    public int hashCode()
    {
        int value = 0;
        for (int i = 0; i != octets.length; i++)
        {
            // Each byte is shifted left by 0 to 3 bits, according to its position, before the XOR.
            // For example, {1, 1} gives 1 ^ 2 = 3.
            value ^= (octets[i] & 0xff) << (i % 4);
        }
        return value;
    }

    boolean matches(BerEncodable o)
    {
        if (!(o instanceof ContentHolder))
        {
            return false;
        }
        // Any two ContentHolder subclasses with the same octets match, whatever their classes.
        byte[] other = ((ContentHolder)o).octets;
        if (other.length != octets.length)
        {
            return false;
        }
        for (int i = 0; i != octets.length; i++)
        {
            if (other[i] != octets[i])
            {
                return false;
            }
        }
        return true;
    }
}
