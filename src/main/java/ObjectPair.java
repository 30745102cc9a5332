/**
 * cipher parameters paired with a key
 */
public final class ObjectPair implements CipherParameters {
	private Key key;
	private CipherParameters value;
	
	/**
	 * Arguments come value first, then key.
	 */
	public ObjectPair(CipherParameters value, Key key) {
		this.key = key;
		this.value = value;
	}

	public final Key getKey() {
		return key;
	}

	public final CipherParameters getValue() {
		return value;
	}
}
