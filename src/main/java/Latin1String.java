/*
 * Holds text whose characters each fit one byte, built from bytes and written back as one byte per
 * char under tag 27.
 */
import java.io.IOException;

public final class Latin1String extends AbstractKeyValue implements StringValue
{
    private String value;

    public Latin1String(
        byte[]  bytes)
    {
        char[]  chars = new char[bytes.length];

        for (int i = 0; i != chars.length; i++)
        {
            // The mask keeps values in 0 to 255: byte -23 becomes char 0xE9.
            chars[i] = (char)(bytes[i] & 0xff);
        }

        value = new String(chars);
    }

    public final String getString()
    {
        return value;
    }

    final void encode(Asn1Encoder out) throws IOException
    {
        out.writeTagged(27, this.toBytes());
    }

    /**
     * return a byte array representing the value in the underlying string.
     * 
     * @return byte representation of the string.
     */
    private byte[] toBytes()
    {
        char[]      chars = value.toCharArray();
        byte[]  bytes = new byte[chars.length];

        for (int i = 0; i != chars.length; i++)
        {
            // The cast keeps only the low 8 bits, so a char above 255 such as 0x141 is written as
            // 0x41.
            bytes[i] = (byte)chars[i];
        }
        
        return bytes;
    }

    public final int hashCode()
    {
        return this.getString().hashCode();
    }

    /**
     * Equality and hashCode both use the decoded string.
     */
    final boolean matches(BerEncodable other)
    {
        if (!(other instanceof Latin1String))
        {
            return false;
        }

        Latin1String o = (Latin1String)other;

        return this.getString().equals(o.getString());
    }
}
