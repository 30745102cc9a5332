/*
 * Reads definite-length DER objects one at a time from a stream. readObject takes the tag octet,
 * readLength reads the length, the contents octets are then read, and build maps the tag to an
 * ASN.1 class. SEQUENCE, SET and constructed context tags recurse through readAll, which runs a
 * fresh parser over the contents until it returns null. High tag numbers and indefinite lengths
 * are refused with AsnException.
 */
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads DER encoded objects (the certificates of the TLS handshake) into the ASN.1 classes.
 */
public final class CertificateParser
{
    private InputStream in;

    public CertificateParser(InputStream in)
    {
        this.in = in;
    }

    public CertificateParser(byte[] encoding)
    {
        this(new ByteArrayInputStream(encoding));
    }

    public final BerEncodable parse() throws IOException
    {
        return readObject();
    }

    /**
     * The next object, or null at the end of the input.
     */
    public final BerEncodable readObject() throws IOException
    {
        int tag = in.read();
        // A null result marks end of input only before a tag; running out inside the length gives
        // EOFException instead.
        if (tag == -1)
        {
            return null;
        }
        // All five low bits set would mean a tag number carried in further octets.
        if ((tag & 0x1f) == 0x1f)
        {
            throw new AsnException("high tag numbers are not supported");
        }
        // A zero length reads nothing, so NULL {0x05, 0x00} yields an empty contents array.
        byte[] contents = new byte[readLength()];
        if (contents.length > 0)
        {
            ByteWriter.readFully(contents, in);
        }
        return build(tag, contents);
    }

    private int readLength() throws IOException
    {
        int length = in.read();
        if (length < 0)
        {
            throw new EOFException("EOF found when length expected");
        }
        // 0x80 is the long form with no length octets, which is the indefinite-length marker.
        if (length == 0x80)
        {
            throw new AsnException("indefinite length is not DER");
        }
        if (length > 127)
        {
            // In the long form, the low seven bits count the big-endian length octets. For
            // example, 0x82 0x01 0x00 gives 256.
            int size = length & 0x7f;
            if (size > 4)
            {
                throw new AsnException("length too long");
            }
            length = 0;
            for (int i = 0; i < size; i++)
            {
                int b = in.read();
                if (b < 0)
                {
                    throw new EOFException("EOF found reading length");
                }
                length = (length << 8) | b;
            }
            // Four length octets with the top bit set overflow int into a negative value, which is
            // refused here.
            if (length < 0)
            {
                throw new AsnException("negative length");
            }
        }
        return length;
    }

    private static ItemList readAll(byte[] contents) throws IOException
    {
        // The nested parser reads only the contents array, so it stops at the end of the enclosing
        // object.
        CertificateParser parser = new CertificateParser(contents);
        ItemList items = new ItemList();
        for (BerEncodable o = parser.readObject(); o != null; o = parser.readObject())
        {
            items.add(o);
        }
        return items;
    }

    private static BerEncodable build(int tag, byte[] contents) throws IOException
    {
        if ((tag & 0x80) != 0)
        {
            // context specific: one inner object is an explicit tag, anything else implicit
            int tagNo = tag & 0x1f;
            // A primitive context tag, with bit 0x20 clear, cannot hold a nested object. Its
            // contents are kept raw as an octet string.
            if ((tag & 0x20) == 0)
            {
                return new BerTagged(false, tagNo, new ByteString(contents));
            }
            ItemList items = readAll(contents);
            // For example, A0 03 02 01 05 reads as an explicit [0] around INTEGER 5.
            if (items.size() == 1)
            {
                return new BerTagged(true, tagNo, items.get(0));
            }
            return new BerTagged(false, tagNo, new DerSequence(items));
        }
        // An application-class tag keeps only its tag number and the raw contents; the constructed
        // bit is dropped.
        if ((tag & 0x40) != 0)
        {
            return new TaggedBytes(tag & 0x1f, contents);
        }
        // Universal tags are matched on the whole octet. 0x30 and 0x31 are therefore the
        // constructed SEQUENCE and SET, and a primitive 0x10 falls to the default.
        switch (tag)
        {
            case 0x30:
                return new DerSequence(readAll(contents));
            case 0x31:
                return new DerSet(readAll(contents), false);
            case 0x01:
                return new BooleanValue(contents);
            case 0x02:
                return new IntegerValue(contents);
            case 0x03:
                return new BitStringValue(contents);
            case 0x04:
                return new ByteString(contents);
            case 0x05:
                return new NullEncoder();
            case 0x06:
                return new Identifier(contents);
            case 0x17:
                return new UtcTime(contents);
            case 0x18:
                return new GeneralizedTime(contents);
            case 0x1a:
                return new ByteStringValue(contents);
            case 0x1b:
                return new Latin1String(contents);
            case 0x1c:
                return new BitString(contents);
            case 0x1e:
                return new Utf16String(contents);
            default:
                // Any other universal tag keeps its whole tag octet and the raw contents.
                return new TaggedBytes2(tag, contents);
        }
    }
}
