import java.io.IOException;
import java.util.Enumeration;

/**
 * A two-element sequence of subject info followed by an octet string.
 */

public final class SequencePair extends Encodable {

	private SubjectInfo subjectInfo;
	private BitStringValue octetString;

	/**
	 * Seq[0] subject info, Seq[1] octet string
	 * 
	 * @param seq
	 */
	public SequencePair(Asn1Sequence seq) {
		// Exactly two elements are required, in the order subject info, then octet string.
		if (seq.size() != 2)
			throw new IllegalArgumentException("Bad sequence size: "
					+ seq.size());

		Enumeration e = seq.getElements();

		this.subjectInfo = SubjectInfo.getInstance(e.nextElement());
		this.octetString = BitStringValue.getInstance(e.nextElement());

	}

	/**
	 * The octet string's bytes are parsed as a nested encoding.
	 */
	public final BerEncodable toPrimitive2() throws IOException {
		return new CertificateParser(
				octetString.getOctets()).parse();

	}

	public final BerEncodable buildPrimitive() {
		ItemList v = new PlaceholderSubtype();

		// Same order as the constructor reads them.
		v.add(subjectInfo);
		v.add(octetString);

		return new DerSequence(v);
	}

}
