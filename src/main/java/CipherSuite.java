import java.io.IOException;

/**
 * Operations of a cipher suite.
 */
public abstract class CipherSuite {

	/**
	 * All operations are protected, so only subclasses and code in the same package can call them.
	 */
	protected abstract byte[] computeChunk(short p1, byte[] p2, int p3, int p4, SecurityParameters p5) throws IOException;

	protected abstract void processBytes(byte[] data, byte[] masterSecret, byte[] message);

	/**
	 * Returns the cipher suite type code.
	 * @return the cipher suite type code.
	 */
	protected abstract short getTypeCode();

	protected abstract byte[] deriveBytes(short type, byte[] seed, int lowerWm,
			int higherWm);

}
