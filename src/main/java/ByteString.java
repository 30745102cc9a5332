import java.io.IOException;

/**
 * An ASN.1 octet string.
 */
public class ByteString extends ContentHolder
{
	/**
	 * Construct an ASN.1 octet string from the bytes.
	 * @param b The bytes.
	 */
	public ByteString(byte[] b)
	{
		super(b);
	}

	/**
	 * Encode this octet string.
	 * @param e The encoding stream.
	 * @throws IOException On output errors
	 */
	void encode(Asn1Encoder e) throws IOException
	{
		// Written with universal tag 4, the OCTET STRING tag.
		e.writeTagged(4, this.octets);
	}
}
