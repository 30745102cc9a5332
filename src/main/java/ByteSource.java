public final class ByteSource {

	/**
	 * The offset and doClose arguments are not used; the read always asks for 20 bytes.
	 */
	public final byte[] readBytes(int offset, boolean doClose) {
		ByteReader reader = new ByteReader(this);
		return reader.collectEntropy(20, true);
	}
}
