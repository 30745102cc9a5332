/*
 * Writes a value through the inherited encoder: null becomes a BER null, BerEncodable objects
 * encode themselves into this encoder, BerHolder objects encode their primitive form, and anything
 * else fails with an IOException.
 */
import java.io.IOException;

public final class BerEncoder extends Asn1Encoder {
	public BerEncoder(java.io.OutputStream out) {
		super(out);
	}


	public final void encode(Object obj) throws IOException {

		// null
		if (obj == null) {
			writeNull();
		}

		// encode
		else if (obj instanceof BerEncodable) {
			((BerEncodable) obj).encode(this);
        }
        else if (obj instanceof BerHolder) {
			((BerHolder) obj).toPrimitive().encode(this);
        }
		else {
			throw new IOException("object not BEREncodable");
		}
	}

}
