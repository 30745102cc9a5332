/*
 * Holds text decoded from big-endian two-byte units and writes it back the same way under tag 30;
 * hashing and matching compare the decoded text.
 */
import java.io.IOException;

/**
 * A UTF-16 (BMP) encoded String.
 * <p>
 * ASN.1 tag = 30
 */

public final class Utf16String extends AbstractKeyValue implements StringValue
{
	private String value;

	public Utf16String(byte[] input)
	{
		char[] cbuf = new char[input.length / 2];

		for (int i = 0; i != cbuf.length; i++)
		{
			// The high byte is shifted left 8 and the low byte masked, and the char cast keeps 16
			// bits, so bytes 0x00 0x41 give 'A'; an odd trailing byte is dropped by length / 2.
			cbuf[i] = (char)((input[i * 2] << 8) | (input[i * 2 + 1] & 0xff));
		}

		this.value = new String(cbuf);
	}

	public final String getValue()
	{
		return this.value;
	}

	public final int hashCode()
	{
	    return this.getValue().hashCode();
	}

	protected final boolean matches(BerEncodable obj)
	{
	    if (!(obj instanceof Utf16String))
	    {
	        return false;
	    }

	    Utf16String other = (Utf16String)obj;

	    return this.getValue().equals(other.getValue());
	}

	final void encode(Asn1Encoder derOut) throws IOException {

		char[] cbuf = value.toCharArray();

		byte[] bytes = new byte[cbuf.length << 1];

		for (int i = 0; i != cbuf.length; i++)
		{
			bytes[i * 2] = (byte)(cbuf[i] >> 8);
			bytes[i * 2 + 1] = (byte)cbuf[i];
		}

		derOut.writeTagged(30, bytes);
	}
}
