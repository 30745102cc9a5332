import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

// An octet string primitive to use in streaming encoding where a
// constructed data string is represented by multiple octet strings.
// The enumeration method getSegments allows to retrieve the segments
// of the string. As the octets field contains the concatenated data,
// client should be careful not to modify this data.

public final class BerOctetString extends ByteString
{
	/**
	 * Null when built from a byte array; then getSegments splits octets itself and encode cuts
	 * fixed-size chunks.
	 */
	private Vector items;
	
	private static byte[] concatOctets(Vector octets)
	{
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		
		for (int i = 0; i != octets.size(); i++)
		{
			try
			{
				ByteString o = (ByteString)octets.elementAt(i);
				bOut.write(o.getOctets());
			}
			catch (ClassCastException e)
			{
				// Any element that is not a ByteString is rejected here, so a bad Vector fails at
				// construction rather than at encoding.
				throw new IllegalArgumentException((octets.elementAt(i)).getClass().getName() + " found in input should only contain DEROctetString");

			}
			catch (IOException e)
			{
				throw new IllegalArgumentException("exception converting octets " + e.toString());
			}
		}
		
		return bOut.toByteArray();
	}

	public BerOctetString(byte[] octets)
	{
		super(octets);
	}

	public BerOctetString(Vector octets)
	{
		super(concatOctets(octets));
		
		// The Vector is kept as given, so later changes to it alter what getSegments and encode
		// emit but not octets.
		items = octets;
	}

	public byte[] getOctets()
	{
		return octets;
	}

	public Enumeration getSegments()
	{
		if (items != null) return items.elements();
		else
		{
			// Parse concatenated content
			int start = 0;
			Vector segments=new Vector();
			// A segment ends after the first zero of each pair of zero bytes; with 5 bytes
			// 1,0,0,0,2 the splits give 1,0 then 0 then 0,2.
			for (int end = 0; end+1 < octets.length ;end++)
			if (octets[end] == 0 && octets[end+1] == 0)
			{
				byte[] segment = new byte[end-start+1];
				System.arraycopy(octets, start, segment, 0, segment.length);
				segments.addElement(new ByteString(segment));
				start=end+1;
			}
			// The tail is always added, so empty content still yields one empty segment.
			byte[] segment = new byte[octets.length-start];
			System.arraycopy(octets, start, segment, 0, segment.length);
			segments.addElement(new ByteString(segment));
			return segments.elements();

		}
	}

	void encode(Asn1Encoder out) throws IOException
	{	
		if (out instanceof DerEncodingStream || out instanceof BerEncoder)
		{
			// constructed octet string tag, indefinite length
			out.write(0x24);
			out.write(0x80);

			if (items != null)
			{
				for (int i = 0; i != items.size(); i++)
				{
					out.writeObject(items.elementAt(i));
				}			
			}
			else
			{
				// Chunks are at most 1000 bytes; 2500 bytes encode as 1000, 1000 and 500.
				for (int i = 0; i < octets.length; i += 1000)
				{
					int end = Math.min(octets.length, i + 1000);
					byte[] segment = new byte[end-i];
					System.arraycopy(octets, i, segment, 0, segment.length);
					out.writeObject(new ByteString(segment));
				}
			}

			// Two zero bytes end the indefinite length opened by 0x80.
			out.write(0x00);
			out.write(0x00);
		}
		else
		{
			super.encode(out);
		}
	}
}
