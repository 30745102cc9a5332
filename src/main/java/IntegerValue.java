/*
 * Holds an ASN.1 INTEGER as big-endian two's complement octets and writes them under tag 2.
 * matches and hashCode go through BigInteger, so padded and minimal octets of the same number
 * compare equal. getInstance accepts the type itself, a tagged wrapper or raw content octets.
 */
import java.io.IOException;
import java.math.BigInteger;

/**
 * ASN.1 INTEGER, kept as its two's complement octets.
 */
public final class IntegerValue extends AbstractKeyValue
{
    private byte[] bytes;

    public static IntegerValue getInstance(Object obj)
    {
        if (obj == null || obj instanceof IntegerValue)
        {
            return (IntegerValue)obj;
        }
        if (obj instanceof TaggedObject)
        {
            return getInstance(((TaggedObject)obj).getObject());
        }
        if (obj instanceof ContentHolder)
        {
            return new IntegerValue(((ContentHolder)obj).getOctets());
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    public IntegerValue(int value)
    {
        // toByteArray gives the shortest two's complement form: 255 becomes 00 FF and -1 becomes
        // FF.
        bytes = BigInteger.valueOf(value).toByteArray();
    }

    IntegerValue(byte[] bytes)
    {
        this.bytes = bytes;
    }

    public final BigInteger getValue()
    {
        return new BigInteger(bytes);
    }

    void encode(Asn1Encoder out) throws IOException
    {
        out.writeTagged(2, bytes);
    }

    boolean matches(BerEncodable o)
    {
        return o instanceof IntegerValue && getValue().equals(((IntegerValue)o).getValue());
    }

    public int hashCode()
    {
        return getValue().hashCode();
    }
}
