/*
 * Computes SHA-1 digests on top of ByteBlockDigest, which passes the message one 4-byte word at a
 * time to processBlock and the length to processLength. Each word lands in the schedule, and when
 * 16 are present finishBlock expands them to 80 and mixes them into the five chaining words.
 * doFinal completes the pending data, writes the 20-byte result in big-endian order and resets, so
 * the object can be reused at once.
 */
package unnamed;

public final class Sha1Digest extends ByteBlockDigest {
    private int     h0, h1, h2, h3, h4;
    /**
     * Slots 0–15 hold the current block's words; slots 16–79 are rebuilt from them on every block.
     */
    private int[]   schedule = new int[80];
    /**
     * Counts how many of the 16 block words are filled.
     */
    private int     bufferPos2;

    public Sha1Digest() {
        reset();
    }

    public static int getDigestLength() {
        return 20;
    }

    public final void processBlock(byte[] b, int offset) {
        // Packs the bytes big-endian: 0x61 0x62 0x63 0x80 becomes 0x61626380.
        schedule[bufferPos2++] = (b[offset++] & 0xff) << 24 | (b[offset++] & 0xff) << 16 | (b[offset++]  &0xff) << 8 | (b[offset] & 0xff);
        if (bufferPos2 == 16)
            finishBlock();
    }

    private static void writeWord(int word, byte[] b, int offset) {
        b[offset++] = (byte)(word >>> 24);
        b[offset++] = (byte)(word >>> 16);
        b[offset++] = (byte)(word >>> 8);
        b[offset] = (byte)word;
    }

    public final void processLength(long length) {
        // If more than 14 words are filled, that block is compressed first so the length gets
        // words 14 and 15 of a fresh block.
        if (bufferPos2 > 14)
            finishBlock();
        schedule[14] = (int)(length >>> 32);
        schedule[15] = (int)length;
    }

    /**
     * The caller's array needs 20 bytes starting at outOff; the return value is that count.
     */
    public final int doFinal(byte[] out, int outOff) {
        finish();
        writeWord(h0, out, outOff);
        writeWord(h1, out, outOff + 4);
        writeWord(h2, out, outOff + 8);
        writeWord(h3, out, outOff + 12);
        writeWord(h4 ,out ,outOff + 16);
        reset();
        return 20;
    }

    public final void reset() {
        super.reset();
        // These are the standard SHA-1 starting values.
        h0 = 0x67452301;
        h1 = 0xefcdab89;
        h2 = 0x98badcfe;
        h3 = 0x10325476;
        h4 = 0xc3d2e1f0;
        bufferPos2 = 0;
        for (int i = 0; i != schedule.length; i++) {
            schedule[i] = 0;
        }
    }

    private static int ch(int x, int y, int z) {
        // Takes each bit from y where x has a 1 and from z where x has a 0.
        return (x & y) | (~x & z);
    }

    private static int parity(int x, int y, int z) {
        return x ^ y ^ z;
    }

    private static int maj(int x, int y, int z) {
        // Each result bit is the majority of the three input bits.
        return (x & y) | (x & z) | (y & z);
    }

    public final void finishBlock() {
        int tt;
        // expand the 16 message words to 80
        for (int t = 16; t < 80; t++) {
            tt = schedule[t - 3] ^ schedule[t - 8] ^ schedule[t - 14] ^ schedule[t - 16];
            // Rotates left by one: the expanded word is the XOR of four earlier words.
            schedule[t] = tt << 1 | tt >>> 31;
        }
        int a = h0;
        int b = h1;
        int c = h2;
        int d = h3;
        int e = h4;
        int sidx = 0;
        // Each loop runs 5 steps, so 4 loops make one 20-step round; the variables swap roles each
        // step and return to their places after five.
        for (int i = 0; i < 4; i++) {
            e += (a << 5 | a >>> 27) + ch(b, c, d) + schedule[sidx++] + 0x5a827999;
            // Rotating left by 30 is the same as rotating right by 2.
            b = b << 30 | b >>> 2;
            d += (e << 5 | e >>> 27) + ch(a, b, c) + schedule[sidx++] + 0x5a827999;
            a = a << 30 | a >>> 2;
            c += (d << 5 | d >>> 27) + ch(e, a, b) + schedule[sidx++] + 0x5a827999;
            e = e << 30 | e >>> 2;
            b += (c << 5 | c >>> 27) + ch(d, e, a) + schedule[sidx++] + 0x5a827999;
            d = d << 30 | d >>> 2;
            a += (b << 5 | b >>> 27) + ch(c, d, e) + schedule[sidx++] + 0x5a827999;
            c = c << 30 | c >>> 2;
        }
        for (int i = 0; i < 4; i++) {
            e += (a << 5 | a >>> 27) + parity(b, c, d) + schedule[sidx++] + 0x6ed9eba1;
            b = b << 30 | b >>> 2;
            d += (e << 5 | e >>> 27) + parity(a, b, c) + schedule[sidx++] + 0x6ed9eba1;
            a = a << 30 | a >>> 2;
            c += (d << 5 | d >>> 27) + parity(e, a, b) + schedule[sidx++] + 0x6ed9eba1;
            e = e << 30 | e >>> 2;
            b += (c << 5 | c >>> 27) + parity(d, e, a) + schedule[sidx++] + 0x6ed9eba1;
            d = d << 30 | d >>> 2;
            a += (b << 5 | b >>> 27) + parity(c, d, e) + schedule[sidx++] + 0x6ed9eba1;
            c = c << 30 | c >>> 2;
        }
        for (int i = 0; i < 4; i++) {
            // Subtracting 0x70e44324 wraps to the same 32-bit result as adding 0x8F1BBCDC.
            e += (a << 5 | a >>> 27) + maj(b, c, d) + schedule[sidx++] - 0x70e44324;
            b = b << 30 | b >>> 2;
            d += (e << 5 | e >>> 27) + maj(a, b, c) + schedule[sidx++] - 0x70e44324;
            a = a << 30 | a >>> 2;
            c += (d << 5 | d >>> 27) + maj(e, a, b) + schedule[sidx++] - 0x70e44324;
            e = e << 30 | e >>> 2;
            b += (c << 5 | c >>> 27) + maj(d, e, a) + schedule[sidx++] - 0x70e44324;
            d = d << 30 | d >>> 2;
            a += (b << 5 | b >>> 27) + maj(c, d, e) + schedule[sidx++] - 0x70e44324;
            c = c << 30 | c >>> 2;
        }
        for (int i = 0; i <= 3; i++) {
            // Subtracting 0x359d3e2a wraps to the same 32-bit result as adding 0xCA62C1D6.
            e += (a << 5 | a >>> 27) + parity(b, c, d) + schedule[sidx++] - 0x359d3e2a;
            b = b << 30 | b >>> 2;
            d += (e << 5 | e >>> 27) + parity(a, b, c) + schedule[sidx++] - 0x359d3e2a;
            a = a << 30 | a >>> 2;
            c += (d << 5 | d >>> 27) + parity(e, a, b) + schedule[sidx++] - 0x359d3e2a;
            e = e << 30 | e >>> 2;
            b += (c << 5 | c >>> 27) + parity(d, e, a) + schedule[sidx++] - 0x359d3e2a;
            d = d << 30 | d >>> 2;
            a += (b << 5 | b >>> 27) + parity(c, d, e) + schedule[sidx++] - 0x359d3e2a;
            c = c << 30 | c >>> 2;
        }
        h0 += a;
        h1 += b;
        h2 += c;
        h3 += d;
        h4 += e;
        // Only the first 16 words are cleared, so a partly filled next block, including the length
        // block, starts from zeros.
        bufferPos2 = 0;
        for (int i = 0; i < 16; i++) {
            schedule[i] = 0;
        }
    }
}
