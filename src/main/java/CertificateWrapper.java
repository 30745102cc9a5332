/**
 * Wraps a three-element certificate sequence: the first element becomes an AsnStructure, the
 * second and third are passed to getInstance factories and the results discarded, and
 * buildPrimitive returns the original sequence.
 */
public final class CertificateWrapper extends Encodable {

	private Asn1Sequence sequence;

    private AsnStructure certificate;

    public CertificateWrapper(Asn1Sequence seq) {
    	sequence = seq;

        // Any size other than 3, or an unexpected first element, throws IllegalArgumentException.
        if (sequence.size() == 3) {
        	BerHolder holder = seq.getObjectAt(0);
        	if (holder instanceof AsnStructure) {
        		certificate = (AsnStructure) holder;
        	} else if (holder instanceof Asn1Sequence) {
        		certificate = new AsnStructure((Asn1Sequence)holder);
        	} else {
        		throw new IllegalArgumentException("unknown object in factory");
        	}

        	// Ignore these fields.
        	SubjectInfo.getInstance(seq.getObjectAt(1));
        	BitStringValue.getInstance(seq.getObjectAt(2));
        } else {
            throw new IllegalArgumentException("sequence wrong size for a certificate");
        }
    }

    public final AsnStructure getCertificate() {
    	return certificate;
    }

    public final BerEncodable buildPrimitive() {
        return sequence;
    }
}
