package unnamed;

/**
 * Base class for hash functions that process raw 32-bit blocks (integers) and
 * handle buffering and padding. Concrete hash implementations must provide
 * the block processing logic to compute the digest.
 */
public abstract class ByteBlockDigest {
    /**
     * The block is 4 bytes, so processBlock always receives 4 bytes starting at the given index.
     */
    private byte[] buffer = new byte[4];
    private int bufferPos = 0;
    private long byteCount;


    // Process a block of 4 bytes
    public abstract void processBlock(byte[] arr, int idx);


    // Process the total bit count, allowing message length to be written
    // to the hash computation.
    public abstract void processLength(long bitLength);

    // Perform any finishing or complete hash states
    public abstract void finishBlock();

    public final void update(byte b) {
        this.buffer[this.bufferPos++] = b;

        // If the buffer is full, it must be processed and cleared
        if (bufferPos == buffer.length) {
            this.processBlock(this.buffer, 0);
            this.bufferPos = 0;
        }

        ++this.byteCount;
    }

    public final void updateBytes(byte[] data, int offset, int length) {
        // First finishes any partly filled buffer one byte at a time, so that whole blocks can
        // then be read straight from data.
        while (bufferPos != 0 && length > 0) {
            this.update(data[offset]);
            ++offset;
            --length;
        }

        // Uses a strict greater-than, so an exact last block goes through update instead;
        // byteCount stays correct either way.
        while (length > buffer.length) {
            this.processBlock(data, offset);
            offset += buffer.length;
            length -= buffer.length;
            this.byteCount += (long) buffer.length;
        }

        while (length > 0) {
            this.update(data[offset]);
            ++offset;
            --length;
        }
    }

    /**
     * Records the length before padding. Appends 0x80, then zeros until the block boundary: 5
     * bytes of data become 5, 0x80 and 2 zeros.
     */
    public final void finish() {
        long bitLength = this.byteCount << 3;
        this.update((byte) 128);

        // Fill the buffer with zeroes until reset (the block has been processed)
        while (bufferPos != 0)
            this.update((byte) 0);

        this.processLength(bitLength);
        this.finishBlock();
    }

    public void reset() {
        this.byteCount = 0L;
        this.bufferPos = 0;

        // Clear all cached buffer bytes
        for (int i = 0; i < this.buffer.length; ++i)
            this.buffer[i] = 0;
    }
}
