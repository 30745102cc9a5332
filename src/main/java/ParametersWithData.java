/*
 * Pairs another CipherParameters object with a byte range copied at construction.
 */
import org.bouncycastle.crypto.CipherParameters;


public final class ParametersWithData
    implements CipherParameters
{
    private byte[] data;
    private CipherParameters delegate;

    public ParametersWithData(
        CipherParameters delegate,
        byte[]  data,
        int     start,
        int     length)
    {
        this.data = new byte[length];
        this.delegate = delegate;

        System.arraycopy(data, start, this.data, 0, length);
    }

    public final byte[] getData()
    {
        // The stored array itself is returned, so changes made by the caller affect it.
        return data;
    }

    public final CipherParameters getDelegate()
    {
        return delegate;
    }
}
