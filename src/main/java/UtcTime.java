/*
 * Keeps an ASN.1 UTCTime as the text of its contents octets, writes it back under tag 23, and
 * compares and hashes by that text.
 */
import java.io.IOException;

/**
 * ASN.1 UTCTime, kept as its contents octets.
 */
public final class UtcTime extends BerEncodable
{
	private String time;

	UtcTime(byte[] contents)
	{
		// Decoded with the platform default charset, the same one encode uses to turn it back into
		// bytes.
		time = new String(contents);
	}

	final void encode(Asn1Encoder out) throws IOException
	{
		out.writeTagged(23, time.getBytes());
	}

	public final boolean equals(Object o)
	{
		return o instanceof UtcTime && time.equals(((UtcTime)o).time);
	}

	public final int hashCode()
	{
		return time.hashCode();
	}
}
