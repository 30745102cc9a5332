/*
 * Base for values that write themselves to an Asn1Encoder; subclasses must implement encode,
 * equals and hashCode, and buildPrimitive returns the object itself.
 */
import java.io.IOException;

public abstract class BerEncodable extends Encodable {
    abstract void encode(Asn1Encoder target) throws IOException;
    
    public final BerEncodable buildPrimitive() {
        return this;
    }
    
    public abstract int hashCode();
    
    public abstract boolean equals(Object o);
}
