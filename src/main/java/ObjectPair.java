/*
 * Pairs other cipher parameters with a RandomSource, so both travel through one CipherParameters
 * argument; the getters return them as stored.
 */
import org.bouncycastle.crypto.CipherParameters;


/**
 * cipher parameters paired with a key
 */
public final class ObjectPair implements CipherParameters {
	private RandomSource key;
	private CipherParameters value;
	
	public ObjectPair(CipherParameters value, RandomSource key) {
		this.key = key;
		this.value = value;
	}

	public final RandomSource getKey() {
		return key;
	}

	public final CipherParameters getValue() {
		return value;
	}
}
