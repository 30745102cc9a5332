import java.math.BigInteger;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DataLengthException;


/**
 * RSA block helper. getFirst() of the key serves as the modulus (bit length, range check, modPow)
 * and getSecond() as the exponent.
 */
final class RsaCipher2 {
    private KeyPair engine;

    private boolean forEncryption;

    /**
     * Initialise the RSA engine.
     * 
     * @param forEncryption
     *                true if we are encrypting, false otherwise.
     * @param param
     *                the necessary RSA key parameters.
     */
    public void init(boolean forEncryption, CipherParameters param) {
        // An ObjectPair is unwrapped to its value. Anything else must itself be a KeyPair, or the
        // cast throws ClassCastException.
        if (param instanceof ObjectPair) {
            this.engine = (KeyPair) ((ObjectPair) param).getValue();
        } else {
            this.engine = (KeyPair) param;
        }

        this.forEncryption = forEncryption;
    }

    /**
     * @return the input block size for this cipher.
     */
    public int getInputBlockSize() {
        // Example: a 1024-bit modulus gives 128 bytes. Encryption takes at most 127 input bytes,
        // so any input stays below the modulus, and decryption takes 128.
        int bitSize = this.engine.getFirst().bitLength();
        if (forEncryption) {
            return ((bitSize + 7) / 8) - 1;
        } else {
            return (bitSize + 7) / 8;
        }
    }

    /**
     * @return the output block size for this cipher.
     */
    public int getOutputBlockSize() {
        int bitSize = this.engine.getFirst().bitLength();
        if (forEncryption) {
            return (bitSize + 7) / 8;
        } else {
            return ((bitSize + 7) / 8) - 1;
        }
    }

    /**
     * Convert an input block of bytes into a BigInteger.
     * 
     * @param in
     *                the input buffer.
     * @param inOff
     *                the offset into the buffer where the data starts.
     * @param inLen
     *                the length of the data to be processed.
     * @return input data as a BigInteger.
     * @throws DataLengthException
     *                 if the input block is too large.
     */
    public BigInteger toNumber(byte[] in, int inOff, int inLen) {
        // Up to one byte over the block size is accepted here. The comparison with the modulus
        // below decides whether a full-length input is usable.
        if (inLen > getInputBlockSize() + 1) {
            throw new DataLengthException("input too large for RSA cipher.");
        }

        // When decrypting, the block size already equals the modulus length, so one byte more is
        // rejected.
        if (inLen == getInputBlockSize() + 1 && !forEncryption) {
            throw new DataLengthException("input too large for RSA cipher.");
        }

        byte[] block;

        // The array is copied only for a sub-range. Otherwise the caller's array is used directly.
        if (inOff != 0 || inLen != in.length) {
            block = new byte[inLen];

            System.arraycopy(in, inOff, block, 0, inLen);
        } else {
            block = in;
        }

        // Signum 1 reads the bytes as an unsigned big-endian magnitude, so a high first bit does
        // not make the value negative.
        BigInteger res = new BigInteger(1, block);

        // A value equal to or above the modulus would not survive the modular arithmetic and is
        // rejected.
        if (res.compareTo(this.engine.getFirst()) >= 0) {
            throw new DataLengthException("input too large for RSA cipher.");
        }

        return res;
    }

    /**
     * Convert the output from processing a BigInteger into a single block of
     * bytes.
     * 
     * @param res
     *                the number to be converted.
     * @return the converted bytes.
     */
    public byte[] fromNumber(BigInteger res) {
        // toByteArray is two's complement and may start with an extra zero sign byte. It always
        // returns at least one byte.
        byte[] bytes = res.toByteArray();

        if (forEncryption) {
            // BigInteger output will have zeros at the top, so if
            // its size is greater that the (driver) key size, the
            // top eight bits will have to be dropped.
            if (bytes[0] == 0 && bytes.length > getOutputBlockSize()) {
                // The extra sign byte is dropped so the block is exactly the output size.
                byte[] tmp = new byte[bytes.length - 1];

                System.arraycopy(bytes, 1, tmp, 0, tmp.length);

                bytes = tmp;
            } else if (bytes.length < getOutputBlockSize()) {
                // Short results are left-padded with zeros to a fixed length. Example: a 126-byte
                // result in a 128-byte block gets two leading zero bytes.
                byte[] tmp = new byte[getOutputBlockSize()];

                System.arraycopy(bytes, 0, tmp, tmp.length - bytes.length,
                        bytes.length);

                bytes = tmp;
            }
        } else {
            // Decryption drops only a sign byte and adds no padding, so its output length can
            // vary.
            if (bytes[0] == 0) {
                byte[] tmp = new byte[bytes.length - 1];

                System.arraycopy(bytes, 1, tmp, 0, tmp.length);

                bytes = tmp;
            }
        }

        return bytes;
    }

    /**
     * Process a single BigInteger block cipher-text.
     * 
     * @param msg
     *                the cipher-text block as a BigInteger to be processed.
     * @return the plaintext block as a BigInteger.
     */
    public BigInteger processBlock(BigInteger msg) {
        if (this.engine instanceof CrtKey) {
            // Chinese Remainder Theorem path, with the factors of the key
            CrtKey crtKey = (CrtKey) this.engine;
            BigInteger p = crtKey.getP();
            BigInteger q = crtKey.getQ();
            BigInteger dP = crtKey.getDP();
            BigInteger dQ = crtKey.getDQ();
            BigInteger qInv = crtKey.getQInv();

            BigInteger mP, mQ, h, m;

            // mP = ((input mod p) ^ dP) mod p
            mP = (msg.remainder(p)).modPow(dP, p);

            // mQ = ((input mod q) ^ dQ) mod q
            mQ = (msg.remainder(q)).modPow(dQ, q);

            // h = qInv * (mP - mQ) mod p
            h = mP.subtract(mQ);
            h = h.multiply(qInv);
            h = h.mod(p);

            // m = h * q + mQ
            m = h.multiply(q);
            m = m.add(mQ);

            return m;
        } else {
            // Without the CRT key type the block is processed as msg ^ second mod first.
            return msg.modPow(this.engine.getSecond(), this.engine.getFirst());
        }
    }
}
