/*
 * A thin wrapper over Asn1Encoder: encode hands any object to the inherited writeObject.
 */
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes objects in their DER encoding.
 */
public class DerEncodingStream extends Asn1Encoder
{
    public DerEncodingStream(OutputStream out)
    {
        super(out);
    }

    public final void encode(Object obj) throws IOException
    {
        writeObject(obj);
    }
}
