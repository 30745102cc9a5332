package com.zalvira.util.crypto.digests;

/**
 * Interface for extended message digest algorithms.
 */
public interface ExtendedDigest extends Digest {

  /**
   * Return the internal byte length of this digest.
   *
   * @return the internal byte length of the digest.
   */
  public int getByteLength();

}
