import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Base class for sequence objects.
 */
public abstract class Asn1Sequence extends AbstractKeyValue {
	protected Vector elements = new Vector();

	/**
	 * null passes through as null, and any non-sequence is rejected.
	 */
	public static Asn1Sequence getInstance(Object obj) {
		if (obj == null || obj instanceof Asn1Sequence) {
			return (Asn1Sequence) obj;
		} else {
			throw new IllegalArgumentException(
					"unknown object in getInstance");
		}
	}

	/**
	 * Return the enumeration of the elements in this sequence.
	 * 
	 * @return an Enumeration of the sequence elements.
	 */
	public final Enumeration getElements() {
		return elements.elements();
	}

	/**
	 * return the object at the sequence postion indicated by index.
	 * 
	 * @param index
	 *            the sequence number (starting at zero) of the object
	 * @return the object at the sequence postion indicated by index.
	 */
	public final BerHolder getObjectAt(int index) {
		// Throws ArrayIndexOutOfBoundsException outside 0..size()-1, and every element must be a
		// BerHolder.
		return (BerHolder) elements.elementAt(index);
	}

	/**
	 * return the number of objects in this sequence.
	 * 
	 * @return the number of objects in this sequence.
	 */
	public final int size() {
		return elements.size();
	}

	/**
	 * XOR ignores order and skips nulls. Two equal elements cancel out, so [a, a] hashes to 0, the
	 * same as an empty sequence.
	 */
	public int hashCode() {
		Enumeration e = this.getElements();
		int hashCode = 0;

		while (e.hasMoreElements()) {
			Object o;
			if ((o = e.nextElement()) != null) {
				hashCode ^= o.hashCode();
			}
		}

		return hashCode;
	}

	/**
	 * Compares underlying encodables pairwise in order. Sizes are checked first, so s2 never runs
	 * out before s1.
	 */
	final boolean matches(BerEncodable sq) {
		if (!(sq instanceof Asn1Sequence)) {
			return false;
		}

		Asn1Sequence other = (Asn1Sequence) sq;

		if (this.size() != other.size()) {
			return false;
		}

		Enumeration s1 = this.getElements();
		Enumeration s2 = other.getElements();

		while (s1.hasMoreElements()) {
			BerEncodable obj1 = ((BerHolder) s1.nextElement())
					.toPrimitive();
			BerEncodable obj2 = ((BerHolder) s2.nextElement())
					.toPrimitive();

			// Covers the same reference and the case where both are null.
			if (obj1 == obj2) {
				continue;
			}

			if (obj1 != null && obj1.equals(obj2)) {
				continue;
			}

			return false;
		}

		return true;
	}


	/**
	 * Appends at the end, so insertion order is the encoding order.
	 */
	protected final void addObject(BerHolder obj) {
		elements.addElement(obj);
	}

	/**
	 * write the object constructed to the given stream.
	 * 
	 * @param out
	 *            the stream to write to.
	 * @exception IOException
	 *                thrown if the stream cannot be written.
	 */
	abstract void encode(Asn1Encoder out) throws IOException;

	public String toString() {
		return elements.toString();
	}
}
