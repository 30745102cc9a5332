/**
 * Configured through initialize with a direction flag and parameters.
 */
public interface ByteTransform 
{
	void initialize(boolean encipher, CipherParameters params);
	int getBlockSize();

	int getTailSize();

	byte[] transform(byte[] buf,int offset,int len) throws TransformException;
}
