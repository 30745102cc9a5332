/*
 * KeyParameter that also keeps its own copy of the given byte range, made at construction and
 * returned by getData as the same array each time.
 */
import org.bouncycastle.crypto.params.KeyParameter;


public final class ByteBlock extends KeyParameter {
    private byte[] data;

    public ByteBlock(byte[] data) {
        this(data, 0, data.length);
    }

    public ByteBlock(byte[] data, int off, int len) {
        super(data, off, len);
        this.data = new byte[len];
        System.arraycopy(data, off, this.data, 0, len);
    }

    public final byte[] getData() {
        return this.data;
    }
}
