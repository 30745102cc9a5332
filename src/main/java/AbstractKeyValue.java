/*
 * Base for BER-encodable values whose equality is decided by subclasses: equals accepts only
 * BerHolder arguments and compares their primitive form through matches, so each subclass supplies
 * matches and hashCode.
 */
import java.io.IOException;

abstract public class AbstractKeyValue extends BerEncodable {

    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if ((o instanceof BerHolder)) {
            return matches(((BerHolder) o).toPrimitive());
        }
        return false;
    }

    abstract boolean matches(BerEncodable object);

    abstract void encode(Asn1Encoder encoder) throws IOException;

    public abstract int hashCode();
}
