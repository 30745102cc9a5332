import java.io.IOException;
import java.util.Enumeration;

public final class BerSequence extends DerSet {
	public BerSequence() {
	}

	/**
	 * create a set containing a vector of objects.
	 */
	BerSequence(ItemList elementVector, boolean dummy) {
		super(elementVector, false);
	}

	/**
	 * For these two encoders, writes the indefinite-length form: the tag, 0x80, the elements, then
	 * two zero end-of-contents bytes. Other encoders use DerSet's encoding.
	 */
	final void encode(Asn1Encoder out) throws IOException {
		if (out instanceof DerEncodingStream || out instanceof BerEncoder) {
			// constructed SET tag with indefinite length
			out.write(0x31);

			out.write(0x80);

			Enumeration e = getElements();
			while (e.hasMoreElements()) {
				out.writeObject(e.nextElement());
			}

			out.write(0x00);
			out.write(0x00);
		} else {
			super.encode(out);
		}
	}
}
