/*
 * Declares a transform that init sets to encipher or decipher, after which process applies it to
 * byte ranges.
 */
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;


public interface ByteTransform 
{
	void init(boolean encipher, CipherParameters params);
	int getInputBlockSize();

	int getOutputBlockSize();

	byte[] process(byte[] buf,int offset,int len) throws InvalidCipherTextException;
}
