/*
 * Writes the single value 5 to DerEncodingStream or BerEncoder targets and defers to
 * ValueSerializer for any other encoder.
 */
import java.io.IOException;

public final class NullEncoder extends ValueSerializer {
    static {
        new NullEncoder();
    }
    
    final void encode(Asn1Encoder target) throws IOException {
        if (target instanceof DerEncodingStream || target instanceof BerEncoder) {
            target.write(5);
        } else {
            super.encode(target);
        }
    }
}
