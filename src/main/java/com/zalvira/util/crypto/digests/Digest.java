package com.zalvira.util.crypto.digests;

/**
 * Interface that a message digest conforms to.
 */
public interface Digest extends org.bouncycastle.crypto.Digest {

  /**
   * Return the algorithm name.
   * 
   * @return The name of the digest algorithm.
   */
  public abstract String getAlgorithmName();

  /**
   * Returns the size (in bytes) of this digest.
   * 
   * @return The size of this digest.
   */
  public abstract int getDigestSize();

  /**
   * Update the message digest with a single byte.
   * 
   * @param input
   *          the input byte to be entered.
   */
  public abstract void update(byte input);

  /**
   * Update the message digest with a block of bytes.
   * 
   * @param input
   *          the byte array containing the data.
   * @param inOff
   *          the offset into the byte array where the data starts.
   * @param inLen
   *          the length of the data.
   */
  public abstract void update(byte[] input, int inOff, int inLen);

  /**
   * Close the digest, producing the final digest value.
   * 
   * @param output
   *          the array the digest is to be copied into.
   * @param outOff
   *          the offset into the out array the digest is to start at.
   * @return The size of the final digest.
   */
  public abstract int doFinal(byte[] output, int outOff);

  /**
   * Reset the digest back to it's initial state.
   */
  public abstract void reset();

}
