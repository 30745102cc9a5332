import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base class that derives equals() and hashCode() from the primitive
 * returned by buildPrimitive().
 */
public abstract class Encodable implements BerHolder {

    /**
     * Return the DER encoding for this object.
     *
     * @return DER byte encoded object, or null on an encoding error.
     */
    public final byte[] getEncoded() {
        try {
            String encoding="DER";
            if (encoding.equals("DER"))
            {
                ByteArrayOutputStream    bOut = new ByteArrayOutputStream();
                DerEncodingStream   dOut = new DerEncodingStream(bOut);

                dOut.encode(this);

                return bOut.toByteArray();
            }
            else
            {
                ByteArrayOutputStream   bOut = new ByteArrayOutputStream();
                Asn1Encoder         aOut = new Asn1Encoder(bOut);

                aOut.writeObject(this);

                return bOut.toByteArray();
            }
        }
        catch (IOException e) {
            return null;
        }
    }

    public int hashCode() {
        return buildPrimitive().hashCode();
    }

    public boolean equals(
        Object  o)
    {
        if (this == o) {
            return true;
        }

        if (!(o instanceof BerHolder))
        {
            return false;
        }

        BerHolder o2 = (BerHolder)o;

        return buildPrimitive().equals(o2.toPrimitive());
    }

    public final BerEncodable toPrimitive()
    {
        return buildPrimitive();
    }

    public abstract BerEncodable buildPrimitive();
}
