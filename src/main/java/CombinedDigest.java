/*
 * Feeds every input byte to both an MD5 and a SHA-1 digest and outputs the two results back to
 * back.
 */
import com.zalvira.util.crypto.digests.SHA1Digest;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD5Digest;

/**
 * The MD5 and SHA-1 hashes of the same input, one after the other, as TLS 1.0 uses them.
 */
public final class CombinedDigest
	implements Digest
{
    private Digest md5;
    private Digest sha1;

    public CombinedDigest()
    {
        md5 = new MD5Digest();
        sha1 = new SHA1Digest();
    }
    
    public final String getAlgorithmName()
    {
        return md5.getAlgorithmName() + " and " + sha1.getAlgorithmName() + " for TLS 1.0";
    }

    public final int getDigestSize()
    {
        // 16 bytes of MD5 plus 20 of SHA-1.
        return 36;
    }
    
    public final void update(byte inByte)
    {
        md5.update(inByte);
        sha1.update(inByte);
    }

    public final void update(byte[] inBytes, int offset, int len)
    {
        md5.update(inBytes, offset, len);
        sha1.update(inBytes, offset, len);
    }

    public final int doFinal(byte[] outBytes, int outOffset)
    {
        // MD5 fills outOffset to outOffset + 15, and SHA-1 fills the next 20 bytes. outBytes
        // therefore needs 36 free bytes from outOffset, and the returned sum is 36.
        return md5.doFinal(outBytes, outOffset)
            + sha1.doFinal(outBytes, outOffset + 16);
    }

    public final void reset()
    {
        md5.reset();
        sha1.reset();
    }
}
