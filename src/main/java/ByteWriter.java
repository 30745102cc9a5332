/*
 * Static helpers for a record layer. They provide big-endian readers and writers for 8, 16 and
 * 24-bit values that turn end of stream into EOFException, a version-pair check and writer, and a
 * pseudo random function. tlsPrf splits the secret into two halves, runs pHash once with MD5 and
 * once with SHA-1 over label plus seed, and XORs the two streams into the caller's buffer.
 */
import com.zalvira.util.crypto.digests.SHA1Digest;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.macs.HMac;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility methods for doing network/byte order conversions.
 */
public final class ByteWriter {
    
	/**
     * Convert a String to an array of bytes. String is automatically cast to a char[].
     */
    static byte[] toBytes(String s) {
        // Each char is narrowed to its low 8 bits, so characters up to 0xFF map one to one and
        // higher ones lose their top byte.
        char[] chars = s.toCharArray();
        byte[] out = new byte[chars.length];
        for (int i = 0; i != out.length; i++) {
            out[i] = (byte) chars[i];
        }
        return out;
    }
    
    /**
     * Write 16-bit value.
     */
    protected static void writeShort(int n, OutputStream os) throws IOException {
        // OutputStream.write keeps only the low 8 bits of its argument, so the shifts emit
        // big-endian order: 0x1234 writes 0x12 then 0x34.
        os.write(n >> 8);
        os.write(n);
    }

    /**
     * Write 24 bit value.
     */
    protected static void writeInt24(int n, OutputStream os)
            throws IOException {
        // Same scheme over three bytes; bits above 24 are dropped, so 0x01020304 writes 0x02,
        // 0x03, 0x04.
        os.write(n >> 16);
        os.write(n >> 8);
        os.write(n);
    }

    /**
     * Read a byte, throwing EOFException on EOF.
     */
    protected static short readByte(InputStream rawIn) throws IOException {
        int i = rawIn.read();
        if (i == -1) {
            throw new EOFException();
        }
        // The value is 0 to 255 here, since -1 was rejected above.
        return (short) i;
    }   

    /**
     * Read a 16-bit value, throwing EOFException on EOF.
     */
    protected static int readShort(InputStream rawIn) throws IOException {
        int i1 = rawIn.read();
        int i2 = rawIn.read();

        // read returns -1 at end of stream, and OR-ing keeps the sign bit if either byte is -1, so
        // one test catches both.
        if ((i1 | i2) < 0) {
            throw new EOFException();
        }

        return (i1 << 8) | i2;
    }

    /**
     * Read a 24-bit value, throwing EOFException on EOF.
     */
    protected static int readInt24(InputStream rawIn) throws IOException {
        int i1 = rawIn.read();
        int i2 = rawIn.read();
        int i3 = rawIn.read();

        // Same sign-bit test across all three bytes.
        if ((i1 | i2 | i3) < 0) {
            throw new EOFException();
        }

        return (i1 << 16) | (i2 << 8) | i3;
    }

    protected static void readFully(byte[] buf, InputStream rawIn) throws IOException
    {
        // Loops because a single read may return fewer bytes than asked; a zero-length buffer
        // returns after one read of length zero.
        int pos = 0;
        for (;;) {
            int rd = rawIn.read(buf, pos, buf.length - pos);
            if (rd == -1) {
                throw new EOFException();
            }
            pos += rd;
            if (pos == buf.length) {
                return;
            }
        }
    }

    protected static void checkVersion(InputStream rawIn, SecurityParameters sp)
            throws IOException {
        // Only the pair 3, 1, which writeVersion emits, is accepted; anything else, including end
        // of stream, triggers sp.sendAlert.
        int major = rawIn.read(), minor = rawIn.read();
        if (major != 3 || minor != 1) {
            sp.sendAlert((short) 2, (short) 70);
        }
    }

    protected static void writeVersion(OutputStream rawOut) throws IOException {
        rawOut.write(3);
        rawOut.write(1);
    }
    
    /**
     * P_<hash> as described in RFC 2246.
     */
    private static void pHash(Digest digestParams, 
			byte[] secret, byte[] seed, byte[] out) {
    	
        // Create a Mac object
        HMac mac = new HMac(digestParams);
        ByteBlock key = new ByteBlock(secret);
        byte[] aN = seed;

        // n is the number of digest-sized blocks, rounded up: 104 output bytes with a 16-byte MD5
        // digest gives n = 7, and the last round copies only 104 - 96 = 8 bytes.
        int size = digestParams.getDigestSize(),
            n = (out.length + size - 1) / size;
        
        byte[] b1 = new byte[mac.getMacSize()],
               b2 = new byte[mac.getMacSize()];
        
        // Each round first advances A(i) = HMAC(A(i-1)), starting from the seed, then emits
        // HMAC(A(i) + seed); after the first round aN aliases b1, which works because update
        // consumes aN before doFinal overwrites b1.
        for (int i = 0; i < n; i++) {

            // Calculate aN
            mac.init(key);
            mac.update(aN, 0, aN.length);
            mac.doFinal(b1, 0);
            aN = b1;

            // Calculate Hash(aN + seed)
            mac.init(key);
            mac.update(aN, 0, aN.length);
            mac.update(seed, 0, seed.length);
            mac.doFinal(b2, 0);

            // Append to current result
            System.arraycopy(b2, 0, out, size * i, Math.min(size, out.length - size * i));
        }
    }

    /**
     * TLS 1.0 pseudo random function - slightly more complicated than internal function because it uses
     * two secrets and two hashes.
     */
    protected static void tlsPrf(
    		byte[] secret,
    		byte[] label,
    		byte[] seed,
    		byte [] out) {
    	
    	// Both halves get ceil(length/2) bytes, s1 from the front and s2 from the back, so an
    	// odd-length secret shares its middle byte: length 5 gives s1 = bytes 0..2 and s2 = bytes
    	// 2..4.
    	byte[] s1 = new byte[(secret.length + 1) / 2];
        byte[] s2 = new byte[(secret.length + 1) / 2];
        System.arraycopy(secret, 0, s1, 0, s1.length);
        System.arraycopy(secret, secret.length - s2.length, s2, 0, s2.length);

        // Both hashes run over the label followed by the seed.
        byte[] seed2 = new byte[label.length + seed.length];
        System.arraycopy(label, 0, seed2, 0, label.length);
        System.arraycopy(seed, 0, seed2, label.length, seed.length);

        byte[] b1 = new byte[out.length];
        pHash(new MD5Digest(), s1, seed2, b1);

        // The SHA-1 stream is written straight into out and the MD5 stream in b1 is XORed over it,
        // so out must already have the wanted length.
        byte[] b2 = out;
        pHash(new SHA1Digest(), s2, seed2, b2);

        for (int i = 0; i < b2.length; i++) {
            out[i] ^= b1[i];
        }
    }
}
