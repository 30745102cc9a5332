public final class RsaCipher implements AsymmetricCipher {
    private RsaCore engine = new RsaCore();
    private RsaKey key;
    private RandomSource random;
    private static BigNumber zero = BigNumber.fromLong(0L);

    public final void init(boolean forEncryption, CipherParameters params) {
        this.engine.init(forEncryption, params);
        if (params instanceof RandomizedParams) {
            RandomizedParams withRandom = (RandomizedParams)params;
            this.key = (RsaKey)withRandom.getParameters();
            this.random = withRandom.getRandom();
        } else {
            this.key = (RsaKey)params;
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
        if (this.key instanceof RsaKeyParams) {
            RsaKeyParams keyParams = (RsaKeyParams)this.key;
            return this.engine.finish(this.engine.transform(this.engine.prepare(data, off, len)));
        }
        return this.engine.finish(this.engine.transform(this.engine.prepare(data, off, len)));
    }
}
