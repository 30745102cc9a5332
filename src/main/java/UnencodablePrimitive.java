/*
 * Primitive that cannot be written: encode always throws IOException, every instance hashes to 0,
 * and each equals only itself.
 */
import java.io.IOException;

final class UnencodablePrimitive extends BerEncodable {
	
	final void encode(Asn1Encoder out) throws IOException {
		throw new IOException("Eeek!");
	}

	public final int hashCode() {
		return 0;
	}

	public final boolean equals(Object o) {
		if (o == this)
			return true;

		return false;
	}
}
