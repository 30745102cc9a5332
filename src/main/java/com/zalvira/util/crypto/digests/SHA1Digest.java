/*
 * Computes the SHA-1 digest on top of GeneralDigest. processWord packs each 4-byte group
 * big-endian into schedule, and the sixteenth word triggers processBlock. processBlock expands the
 * block to 80 words and folds it into the five hash words. processLength stores the 64-bit bit
 * count in words 14 and 15. doFinal calls finish, writes the hash words big-endian as 20 bytes and
 * resets, so one instance can be reused.
 */
package com.zalvira.util.crypto.digests;

/**
 * SHA-1 message digest.
 */
public final class SHA1Digest
    extends GeneralDigest
{
    private int     wordOffset;
    /**
     * Words 0 to 15 hold the current block, and words 16 to 79 hold its expansion. wordOffset
     * counts the block words filled so far.
     */
    private int schedule[];

    public SHA1Digest()
    {
        schedule = new int[80];
        
        reset();
    }

    public final String getAlgorithmName()
    {
        return "SHA-1";
    }

    public final int getDigestSize()
    {
        return 20;
    }
    
    public final void processWord(
        byte[]  in,
        int     inOff)
    {
        // For example, bytes 0x01 0x02 0x03 0x04 become the word 0x01020304.
        schedule[wordOffset++] = (in[inOff] & 0xff) << 24 | (in[inOff + 1] & 0xff) << 16 | (in[inOff + 2] & 0xff) << 8 | in[inOff + 3] & 0xff;

        if (wordOffset == 16)
        {
            processBlock();
        }
    }

    private static void putInt(int v, byte[] buf, int off)
    {
        // The first shift is signed and the others unsigned, but each byte cast keeps only the low
        // 8 bits, so every statement writes one big-endian byte.
        buf[off++] = (byte)(v >> 24); buf[off++] = (byte)(v >>> 16); buf[off++] = (byte)(v >>> 8); buf[off] = (byte)v;
    }

    public final void processLength(
        long bitLength)
    {
        // With 15 words stored, word 14 is already taken. That block is processed first, and the
        // count goes into a fresh, zeroed block.
        if (wordOffset > 14)
        {
            processBlock();
        }

        // For example, a bit length of 0x100000008 stores 1 in word 14 and 8 in word 15.
        schedule[14] = (int)(bitLength >>> 32);
        schedule[15] = (int)bitLength;
    }
    
    private int hash0, hash1, hash2, hash3, hash4;

    public final int doFinal(byte[] out, int outOff)
    {
        finish();

        putInt(hash0, out, outOff);
        putInt(hash1, out, outOff + 4);
        putInt(hash2, out, outOff + 8);
        putInt(hash3, out, outOff + 12);
        putInt(hash4, out, outOff + 16);

        reset();

        return 20;
    }

    public final void reset()
    {
        super.reset();

        // Fixed start values; clearing all 80 words also drops any partial block.
        hash0 = 0x67452301;  hash1 = 0xefcdab89;  hash2 = 0x98badcfe;  hash3 = 0x10325476;  hash4 = 0xc3d2e1f0;
        wordOffset = 0;

        for (int i = 0; i != schedule.length; i++)
        {
            schedule[i] = 0;
        }
    }

    private static int ch(int x, int y, int z)
    {
        // Takes each bit of y where x has a 1, and each bit of z where x has a 0.
        return (x & y) | (~x & z);
    }

    private static int maj(int x, int y, int z)
    {
        // Each result bit is the value held by at least two of the three inputs.
        return (x & y) | (x & z) | (y & z);
    }

    public final void processBlock()
    {
        // expand the 16 message words to the 80-word schedule
        for (int j = 16; j < 80; j++)
        {
            // Each new word is the XOR of four earlier words, rotated left by one bit.
            int tmp = schedule[j - 3] ^ schedule[j - 8] ^ schedule[j - 14] ^ schedule[j - 16];

            schedule[j] =  tmp << 1 | tmp >>> 31;
        }
        int a = hash0;
        int b = hash1;
        int c = hash2;
        int d = hash3;
        int e = hash4;
        int idx = 0;

        // rounds 0-19
        for (int j = 0; j < 4; j++)
        {
            // Each pass runs five rounds and rotates which variable plays which role instead of
            // moving values, so four passes make twenty rounds. b << 30 | b >>> 2 is a left
            // rotation by 30 bits.
            e += ((a << 5 | a >>> 27) + ch(b, c, d) + schedule[idx++] + 1518500249);
            b = b << 30 | b >>> 2;
            d += ((e << 5 | e >>> 27) + ch(a, b, c) + schedule[idx++] + 1518500249);
            a = a << 30 | a >>> 2;
            c += ((d << 5 | d >>> 27) + ch(e, a, b) + schedule[idx++] + 1518500249);
            e = e << 30 | e >>> 2;
            b += ((c << 5 | c >>> 27) + ch(d, e, a) + schedule[idx++] + 1518500249);
            d = d << 30 | d >>> 2;
            a += ((b << 5 | b >>> 27) + ch(c, d, e) + schedule[idx++] + 1518500249);
            c = c << 30 | c >>> 2;
        }

        // rounds 20-39
        for (int j = 0; j < 4; j++)
        {
            e += ((a << 5 | a >>> 27) + (b ^ c ^ d) + schedule[idx++] + 1859775393);
            b = b << 30 | b >>> 2;
            d += ((e << 5 | e >>> 27) + (a ^ b ^ c) + schedule[idx++] + 1859775393);
            a = a << 30 | a >>> 2;
            c += ((d << 5 | d >>> 27) + (e ^ a ^ b) + schedule[idx++] + 1859775393);
            e = e << 30 | e >>> 2;
            b += ((c << 5 | c >>> 27) + (d ^ e ^ a) + schedule[idx++] + 1859775393);
            d = d << 30 | d >>> 2;
            a += ((b << 5 | b >>> 27) + (c ^ d ^ e) + schedule[idx++] + 1859775393);
            c = c << 30 | c >>> 2;
        }

        // rounds 40-59
        for (int j = 0; j < 4; j++)
        {
            // These twenty rounds use maj and their own constant, written as a negative int with
            // the same 32-bit pattern.
            e += ((a << 5 | a >>> 27) + maj(b, c, d) + schedule[idx++] - 1894007588);
            b = b << 30 | b >>> 2;
            d += ((e << 5 | e >>> 27) + maj(a, b, c) + schedule[idx++] - 1894007588);
            a = a << 30 | a >>> 2;
            c += ((d << 5 | d >>> 27) + maj(e, a, b) + schedule[idx++] - 1894007588);
            e = e << 30 | e >>> 2;
            b += ((c << 5 | c >>> 27) + maj(d, e, a) + schedule[idx++] - 1894007588);
            d = d << 30 | d >>> 2;
            a += ((b << 5 | b >>> 27) + maj(c, d, e) + schedule[idx++] - 1894007588);
            c = c << 30 | c >>> 2;
        }

        // rounds 60-79
        for (int j = 0; j <= 3; j++)
        {
            e += ((a << 5 | a >>> 27) + (b ^ c ^ d) + schedule[idx++] - 899497514);
            b = b << 30 | b >>> 2;
            d += ((e << 5 | e >>> 27) + (a ^ b ^ c) + schedule[idx++] - 899497514);
            a = a << 30 | a >>> 2;
            c += ((d << 5 | d >>> 27) + (e ^ a ^ b) + schedule[idx++] - 899497514);
            e = e << 30 | e >>> 2;
            b += ((c << 5 | c >>> 27) + (d ^ e ^ a) + schedule[idx++] - 899497514);
            d = d << 30 | d >>> 2;
            a += ((b << 5 | b >>> 27) + (c ^ d ^ e) + schedule[idx++] - 899497514);
            c = c << 30 | c >>> 2;
        }

        // The block's result is added into the running hash, with int overflow wrapping modulo
        // 2^32 as SHA-1 needs.
        this.hash0 += a;
        this.hash1 += b;
        this.hash2 += c;
        this.hash3 += d;
        this.hash4 += e;

        // Only words 0 to 15 are cleared, since the next block rewrites words 16 to 79 before
        // reading them.
        wordOffset = 0;

        for (int i = 0; i < 16; i++)
        {
            schedule[i] = 0;
        }
    }
}
