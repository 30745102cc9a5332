/*
 * DER SEQUENCE that keeps its elements in insertion order. encode writes every element into a
 * memory buffer first, so the full content length is known before the 0x30 tag and the bytes are
 * written out.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
 * a DER encoded SEQUENCE
 * 
 */
public class DerSequence extends Asn1Sequence {
	/**
	 * create an empty sequence
	 */
	public DerSequence() {
	}

	public DerSequence(ItemList v) {
		for (int i = 0; i != v.size(); i++) {
			addObject(v.get(i));
		}
	}

	void encode(Asn1Encoder out) throws IOException {
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		Asn1Encoder dOut = new Asn1Encoder(bOut);
		Enumeration e = getElements();
		while (e.hasMoreElements()) {
			dOut.writeObject(e.nextElement());
		}
		dOut.close();

		// constructed SEQUENCE tag
		out.writeTagged(0x30, bOut.toByteArray());
	}
}
