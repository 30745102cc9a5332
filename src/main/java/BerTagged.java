import java.io.IOException;

/**
 * A tagged object in DER: explicit tagging wraps the inner encoding in a constructed [n], implicit
 * tagging replaces the inner tag by [n].
 */
public class BerTagged extends TaggedObject
{
    public BerTagged(int tagNo, BerHolder obj)
    {
        super(tagNo, obj);
    }

    public BerTagged(boolean explicit, int tagNo, BerHolder obj)
    {
        super(explicit, tagNo, obj);
    }

    void encode(Asn1Encoder out) throws IOException
    {
        if (object == null)
        {
            out.writeTagged(0xa0 | tagNo, new byte[0]);
            return;
        }
        byte[] inner = object.toPrimitive().getEncoded();
        if (explicit)
        {
            out.writeTagged(0xa0 | tagNo, inner);
        }
        else
        {
            // keep the constructed bit of the inner tag, and its length and contents
            inner[0] = (byte)((inner[0] & 0x20) | 0x80 | tagNo);
            out.write(inner);
        }
    }
}
