public final class ParametersWithData
    implements Parameters
{
    private byte[] data;
    private Parameters delegate;

    public ParametersWithData(
        Parameters delegate,
        byte[]  data,
        int     start,
        int     length)
    {
        // Copies length bytes from start, so later changes to the caller's array do not show here.
        this.data = new byte[length];
        this.delegate = delegate;

        System.arraycopy(data, start, this.data, 0, length);
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public final byte[] getData()
    {
        return data;
    }

    public final Parameters getDelegate()
    {
        return delegate;
    }
}
