import java.io.IOException;

/**
 * An 8-bit encoded String.
 */
public final class GeneralizedTime
	extends BerEncodable
{
	/**
	 * The encoded string value.
	 */
	private String value;

	/**
	 * Create a string from the passed in bytes.
	 */
	GeneralizedTime(byte[] string)
	{
		char[] cs = new char[string.length];

		for (int i = 0; i != cs.length; i++)
		{
			// The & 0xff maps each byte to a char from 0 to 255 rather than a negative value.
			cs[i] = (char)(string[i] & 0xff);
		}

		this.value = new String(cs);
	}

	/**
	 * Writes the value with tag 24.
	 */
	final void encode(Asn1Encoder derOut) throws IOException
	{
		char[] c = this.value.toCharArray();
		byte[] b = new byte[c.length];

		for (int i = 0; i != b.length; i++)
		{
			// Chars above 0xFF keep only their low eight bits.
			b[i] = (byte)c[i];
		}

		derOut.writeTagged(24, b);
	}

	public final boolean equals(Object obj)
	{
        if (obj == null || !(obj instanceof GeneralizedTime))
        {
            return false;
        }

        GeneralizedTime  s = (GeneralizedTime)obj;

        return this.value.equals(s.value);
	}

	public final int hashCode()
	{
		return value.hashCode();
	}
}
