/*
 * Writes DER-style encodings to a wrapped stream. writeObject sends each value to its own encode
 * method, and those methods call writeTagged to emit tag, length and content.
 */
import java.io.IOException;
import java.io.OutputStream;

public class Asn1Encoder
    extends ForwardingOutputStream
{
    public Asn1Encoder(
        OutputStream out)
    {
        super(out);
    }

    final void writeTagged(
        int    tag,
        byte[] bytes)
        throws IOException
    {
        write(tag);
        int len = bytes.length;

        // Lengths up to 127 take one byte. Longer ones take 0x80 plus the count of length bytes,
        // then the length big-endian. For 300 the loop finds two bytes, giving 0x82 0x01 0x2C.
        if (len > 127)
        {
            int size = 1;
            int val = len;

            while ((val >>>= 8) != 0)
            {
                size++;
            }

            write((byte)(size | 0x80));

            for (int i = (size - 1) * 8; i >= 0; i -= 8)
            {
                write((byte)(len >> i));
            }
        }
        else
        {
            write((byte)len);
        }

        write(bytes);
    }

    protected final void writeNull()
        throws IOException
    {
        write(0x05);
        write(0x00);
    }

    public void write(
        byte[] bytes)
        throws IOException
    {
        // Byte arrays go straight to the target stream.
        target.write(bytes, 0, bytes.length);
    }

    public void write(
        byte[] bytes,
        int    off,
        int    len)
        throws IOException
    {
        target.write(bytes, off, len);
    }

    public void writeObject(
        java.lang.Object ob)
        throws IOException
    {
        // Null becomes an ASN.1 NULL (tag 0x05, length 0), and an unsupported type raises
        // IOException.
        if (ob == null)
        {
            writeNull();
        }
        else if (ob instanceof BerEncodable)
        {
            BerEncodable out = (BerEncodable)ob;
     
            out.encode(this);
        }
        else if (ob instanceof BerHolder)
        {
            BerHolder f = (BerHolder)ob;
     
            f.toPrimitive().encode(this);
        }
        else
        {
            throw new IOException("object not DEREncodable");
        }
    }
}
