import java.io.IOException;

/**
 * An object carrying a tag number and an optional tagged object.
 * 
 */
public abstract class TaggedObject extends AbstractKeyValue implements ExtendedBaseInterface {


	int tagNo;

	boolean constructed = false;

	boolean explicit = true;

	BerHolder object = null;

	/**
	 * This constructor always uses explicit tagging.
	 */
	public TaggedObject(int tagNo, BerHolder obj) {
		this.explicit = true;
		this.tagNo = tagNo;
		this.object = obj;
	}

	/**
	 * create a tagged object with the defined tag value.
	 * 
	 * @param tagNo
	 *            the tag value.
	 * @param obj
	 *            the tagged object.
	 */
	public TaggedObject(boolean explicit, int tagNo, BerHolder obj) {
		// Time values are always explicitly tagged, whatever the argument says.
		if (obj instanceof Time) {
			this.explicit = true;
		} else {
			this.explicit = explicit;

		}

		this.tagNo = tagNo;
		this.object = obj;

	}

	/**
	 * compare tag number, tagging mode and tagged object with another
	 * object.
	 */

	final boolean matches(BerEncodable obj) {
		if (!(obj instanceof TaggedObject)) {
			return false;
		}

		TaggedObject o = (TaggedObject) obj;

		// Tag number, tagging mode and inner encodable must all match. The constructed flag is not
		// compared.
		if (tagNo != o.tagNo || explicit != o.explicit) {
			return false;
		}

		if (object == null) {
			if (o.object != null) {
				return false;
			}
		} else if (!object.toPrimitive().equals(o.object.toPrimitive())) {
			return false;
		}

		return true;
	}

	/**
	 * Combines only the tag number with the held object's hash, leaving out the tagging mode.
	 */
	public int hashCode() {
		int code = tagNo;

		if (object != null) {
			code ^= object.hashCode();
		}

		return code;
	}

	/**
	 * Return the tag number
	 */
	public final int getTagNo() {

		return tagNo;

	}

	/**
	 * Returns null when no object is held.
	 */
	public final BerEncodable getObject() {
		if (object != null) {
			return object.toPrimitive();
		}

		return null;
	}

	/**
	 * Write the encoding of this object to the given stream.
	 * 
	 * @throws IOException
	 */
	abstract void encode(Asn1Encoder out) throws IOException;

	public String toString() {
		return "[" + tagNo + "]" + object;
	}
}
