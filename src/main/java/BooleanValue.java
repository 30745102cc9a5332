/*
 * Holds one byte as an ASN.1 boolean where any nonzero byte counts as true, and writes it as a
 * single byte under tag 1.
 */
import java.io.IOException;

/**
 * ASN.1 Type <b>BOOLEAN</b>
 */
public final class BooleanValue extends AbstractKeyValue
{
    private byte value;
    
    static
    {
        new BooleanValue(false);
        new BooleanValue(true);
    }
    
    /**
     * Returns null or a BooleanValue as is, builds from a ContentHolder's octets, unwraps a
     * TaggedObject recursively, and rejects anything else with IllegalArgumentException.
     */
    public static BooleanValue getInstance(Object obj)
    {
        if ((obj == null) || obj instanceof BooleanValue)
        {
            return (BooleanValue) obj;
        }
        else if (obj instanceof ContentHolder)
        {
            return new BooleanValue(((ContentHolder) obj).getOctets());
        }
        else if (obj instanceof TaggedObject)
        {
            return BooleanValue.getInstance(((TaggedObject) obj).getObject());
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }
    
    public BooleanValue(byte[] values)
    {
        // Only the first byte is kept; an empty array throws ArrayIndexOutOfBoundsException.
        value = values[0];
    }
    
    public BooleanValue(boolean value)
    {
        // True is stored as 0xff.
        this.value = (value) ? (byte)0xff : (byte)0;
    }
    
    public final boolean isTrue()
    {
        return (value != 0);
    }
    
    final void encode(Asn1Encoder out) throws IOException
    {
        byte[] bytes = new byte[1];
        
        bytes[0] = value;
        out.writeTagged(1, bytes);
    }
    
    protected final boolean matches(BerEncodable o)
    {
        if ((o == null) || !(o instanceof BooleanValue))
        {
            return false;
        }
        // Compares the raw byte, so a value built from 0x01 does not match true, though both give
        // isTrue.
        if ((this.value == ((BooleanValue) o).value))
        {
            return true;
        }
        return false;
    }
    
    public final int hashCode()
    {
        // The byte is sign-extended, so true built from a boolean hashes to -1.
        return this.value;
    }
    
    public final String toString()
    {
        return (value != 0x00) ? "TRUE" : "FALSE";
    }
}
