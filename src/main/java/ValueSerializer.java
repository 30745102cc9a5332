/*
 * Writes ASN.1 NULL through writeNull. Any two instances match and share hash code 0, since NULL
 * carries no content.
 */
import java.io.IOException;

/**
 * ASN.1 NULL.
 */
public abstract class ValueSerializer extends AbstractKeyValue
{
    void encode(Asn1Encoder out) throws IOException
    {
        out.writeNull();
    }

    boolean matches(BerEncodable o)
    {
        return o instanceof ValueSerializer;
    }

    public int hashCode()
    {
        return 0;
    }
}
