/*
 * Holds raw bytes and writes them under tag 28, and shows itself as '#' plus the hex of its own
 * DER encoding. Equality and hashing both use that hex text.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class BitString extends AbstractKeyValue implements StringValue
{
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    
    /**
     * Stored as given, not copied, so later changes to the caller's array show up in every
     * encoding.
     */
    private byte[] data;
    
    public BitString(byte[] data)
    {
        this.data = data;
    }
    
    /**
     * return the encoding of this object as hex digits prefixed with '#'.
     */
    public final String getString()
    {
        // Encodes this object through DerEncodingStream, then turns each encoded byte into two hex
        // digits.
        StringBuffer buf = new StringBuffer("#");
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        DerEncodingStream derOut = new DerEncodingStream(bOut);

        try
        {
            derOut.writeObject(this);
        }
        catch (IOException e)
        {
            // An IOException becomes an unchecked exception, so callers never handle I/O errors
            // here.
            throw new RuntimeException("internal error encoding BitString");
        }

        byte[] bytes = bOut.toByteArray();

        for (int i = 0; i != bytes.length; i++)
        {
            // The mask matters for negative bytes: (byte)0xC5 shifted gives 0x0FFFFFFC, and & 0xf
            // leaves 0xC, so 'C'.
            buf.append(HEX_DIGITS[(bytes[i] >>> 4) & 0xf]);
            buf.append(HEX_DIGITS[bytes[i] & 0xf]);
        }

        return buf.toString();
    }

   public final String toString()
    {
        return getString();
    }

    final void encode(Asn1Encoder out) throws IOException
    {
        out.writeTagged(28, data);
    }

    final boolean matches(BerEncodable other)
    {
        if (!(other instanceof BitString))
        {
            return false;
        }

        // Compares whole encodings as hex, matching hashCode.
        return this.getString().equals(((BitString)other).getString());
    }
    
    public final int hashCode()
    {
        return this.getString().hashCode();
    }
}
