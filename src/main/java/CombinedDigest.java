public final class CombinedDigest
	implements MacParameters
{
    private MacParameters md5;
    private MacParameters sha1;

    public CombinedDigest()
    {
        md5 = new Md5Digest();
        sha1 = new Sha1Digest();
    }
    
    public final String getAlgorithm()
    {
        return md5.getAlgorithm() + " and " + sha1.getAlgorithm() + " for TLS 1.0";
    }

    public final int getDigestLength()
    {
        // 16 bytes of MD5 followed by 20 bytes of SHA-1.
        return 36;
    }
    
    /**
     * Both digests receive every byte, so they always cover the same input.
     */
    public final void writeByte(byte inByte)
    {
        md5.writeByte(inByte);
        sha1.writeByte(inByte);
    }

    public final void writeBytes(byte[] inBytes, int offset, int len)
    {
        md5.writeBytes(inBytes, offset, len);
        sha1.writeBytes(inBytes, offset, len);
    }

    public final int finishDigest(byte[] outBytes, int outOffset)
    {
        // MD5 fills outOffset to outOffset + 15 and SHA-1 starts at outOffset + 16. The sum
        // returned is 36.
        return md5.finishDigest(outBytes, outOffset)
            + sha1.finishDigest(outBytes, outOffset + 16);
    }

    public final void reset()
    {
        md5.reset();
        sha1.reset();
    }
}
