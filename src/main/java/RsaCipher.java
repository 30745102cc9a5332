/*
 * Adapts RsaCipher2 to ByteTransform. init passes the parameters to the engine and records the key
 * and a RandomSource, taken from an ObjectPair or else newly created. process converts the input
 * range to a number, runs the engine's processBlock, and converts the result back to bytes.
 * Calling process before init throws IllegalStateException.
 */
import java.math.BigInteger;

import org.bouncycastle.crypto.CipherParameters;


public final class RsaCipher implements ByteTransform {
    private RsaCipher2 engine = new RsaCipher2();
    private KeyPair key;
    private RandomSource random;
    private static BigInteger zero = BigInteger.valueOf(0L);

    public final void init(boolean forEncryption, CipherParameters params) {
        this.engine.init(forEncryption, params);
        // An ObjectPair holds the RandomSource as its key and the KeyPair as its value. Any other
        // params must themselves be a KeyPair, or the cast fails.
        if (params instanceof ObjectPair) {
            ObjectPair withRandom = (ObjectPair)params;
            this.key = (KeyPair)withRandom.getValue();
            this.random = withRandom.getKey();
        } else {
            this.key = (KeyPair)params;
            this.random = new RandomSource();
        }
    }

    public final int getInputBlockSize() {
        return this.engine.getInputBlockSize();
    }

    public final int getOutputBlockSize() {
        return this.engine.getOutputBlockSize();
    }

    public final byte[] process(byte[] data, int off, int len) {
        if (this.key == null) {
            throw new IllegalStateException("RSA engine not initialised");
        }
        // extended keys take the same path as plain ones
        if (this.key instanceof CrtKey) {
            CrtKey keyParams = (CrtKey)this.key;
            return this.engine.fromNumber(this.engine.processBlock(this.engine.toNumber(data, off, len)));
        }
        return this.engine.fromNumber(this.engine.processBlock(this.engine.toNumber(data, off, len)));
    }
}
