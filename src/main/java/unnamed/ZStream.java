/*
 * Carries the input and output windows and running counters shared with DeflateState and
 * InflateState. Before each deflate or inflate the caller sets the buffer, next index and
 * available count for both sides, and the engines advance them. The matching init must come first:
 * deflate, inflate and their end calls return -2 until then, and again after end. free drops the
 * buffer references and checksum object.
 */
package unnamed;

public final class ZStream {
    public byte[]              inputBuffer;
    public int                 nextInIndex;
    public int                 availIn;
    public long                totalIn;
    public byte[]              outputBuffer;
    public int                 nextOutIndex;
    public int                 availOut;
    public long                totalOut;
    public String              msg;
    public DeflateState        deflateState;
    public InflateState        inflateState;
    public long                adler;
    public Adler32             adler32 = new Adler32();

    public final int inflateInit(boolean nowrap) {
        // The window size is 15, passed negated when nowrap is set, for example -15.
        return initInflate(15, nowrap);
    }

    private int initInflate(int w, boolean nowrap) {
        inflateState = new InflateState();
        return inflateState.init(this, nowrap ? -w : w);
    }

    public final int inflate(int f) {
        if (inflateState == null) {
            return -2;
        }
        return InflateState.inflate(this, f);
    }

    public final int inflateEnd() {
        if (inflateState == null) {
            return -2;
        }
        int ret = inflateState.end(this);
        inflateState = null;
        return ret;
    }

    public final int deflateInit(int level, boolean nowrap) {
        return initDeflate(level, 15, nowrap);
    }

    private int initDeflate(int level, int bits, boolean nowrap) {
        deflateState = new DeflateState();
        return deflateState.init(this, level, nowrap ? -bits : bits);
    }

    public final int deflate(int flush) {
        if (deflateState == null) {
            return -2;
        }
        return deflateState.deflate(this, flush);
    }

    public final int deflateEnd() {
        if (deflateState == null) {
            return -2;
        }
        int ret = deflateState.end();
        deflateState = null;
        return ret;
    }

    /**
     * Copies at most the pending count or the free output space, whichever is smaller: with 700
     * pending and 512 free, 512 move and 188 remain for the next call.
     */
    public final void flushPending() {
        int len = deflateState.pending;
        if (len > availOut) {
            len=availOut;
        }
        if (len==0) {
            return;
        }
        // Prints the offending sizes when the copy would run past either array; arraycopy then
        // throws.
        if (deflateState.pendingBuf.length <= deflateState.pendingOut || outputBuffer.length <= nextOutIndex || deflateState.pendingBuf.length < (deflateState.pendingOut+len) || outputBuffer.length < (nextOutIndex+len)) {
            System.out.println(deflateState.pendingBuf.length+", "+deflateState.pendingOut+", "+outputBuffer.length+", "+nextOutIndex+", "+len);
            System.out.println("avail_out="+availOut);
        }
        System.arraycopy(deflateState.pendingBuf, deflateState.pendingOut, outputBuffer, nextOutIndex, len);
        nextOutIndex += len;
        deflateState.pendingOut += len;
        totalOut += len;
        availOut -= len;
        deflateState.pending -= len;
        if (deflateState.pending == 0) {
            // Once everything is copied the read position rewinds, so the pending buffer refills
            // from its start.
            deflateState.pendingOut = 0;
        }
    }

    /**
     * Uses deflateState, so it is for deflating only; it returns 0 when no input is available.
     */
    public final int readInput(byte buf[], int start, int size) {
        int len = availIn;
        if (len > size) {
            len = size;
        }
        if (len == 0) {
            return 0;
        }
        availIn -= len;
        // The checksum is updated only when noHeader is 0, before the copy, over exactly the bytes
        // taken.
        if (deflateState.noHeader == 0) {
            adler = Adler32.update(adler, inputBuffer, nextInIndex, len);
        }
        System.arraycopy(inputBuffer, nextInIndex, buf, start, len);
        nextInIndex += len;
        totalIn += len;
        return len;
    }

    /**
     * Does not end the compression state; callers must call deflateEnd or inflateEnd first.
     */
    public final void free() {
        inputBuffer = null;
        outputBuffer = null;
        msg = null;
        adler32 = null;
    }
}
