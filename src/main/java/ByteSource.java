public final class ByteSource {

	/**
	 * The offset and doClose arguments are not used; the read always asks for 20 bytes.
	 */
	public final byte[] readBytes(int offset, boolean doClose) {
		ByteReader reader = new ByteReader(this, null);
		return reader.read(20, true);
	}
}
