/**
 * Wraps an identifier with an optional second value; getInstance builds one from an Identifier, a
 * String or a one- or two-element sequence, and buildPrimitive re-encodes it as a DER sequence of
 * the identifier followed by the value when present.
 */
public final class SubjectInfo extends Encodable {

	public static SubjectInfo getInstance(Object object) {
        // null comes back as null and an existing instance as itself; any other unlisted type
        // throws IllegalArgumentException.
        if (object == null || object instanceof SubjectInfo) {
            return (SubjectInfo) object;
        }

        if (object instanceof Identifier) {
            return new SubjectInfo((Identifier) object);
        }

        if (object instanceof String) {
            return new SubjectInfo((String) object);
        }

        if (object instanceof Asn1Sequence) {
            return new SubjectInfo((Asn1Sequence) object);
        }

        throw new IllegalArgumentException("unknown object in factory");
    }
	
	private Identifier identifier;
    private BerHolder optionalValue;
    private boolean hasOptionalValue = false;

    private SubjectInfo(Identifier o) {
    	identifier = o;
    }

    private SubjectInfo(String s) {
    	identifier = new Identifier(s);
    }

    private SubjectInfo(Asn1Sequence seq) {
        if (seq.size() < 1 || seq.size() > 2) {
            throw new IllegalArgumentException("Bad sequence size: " + seq.size());
        }

        identifier = Identifier.getInstance(seq.getObjectAt(0));	
        // hasOptionalValue is set only here, so instances built from an Identifier or String
        // encode as one element.
        if (seq.size() == 2) {
        	hasOptionalValue = true;
        	optionalValue = seq.getObjectAt(1);
        } else {
            optionalValue = null;
        }
    }

    public final BerEncodable buildPrimitive() {
        PlaceholderSubtype v = new PlaceholderSubtype();
        v.add(identifier);

        if (hasOptionalValue) {
            v.add(optionalValue);
        }

        return new DerSequence(v);
    }
}
