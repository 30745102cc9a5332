package com.zalvira.util.crypto.digests;

/**
 * Base class for digests that process their input in 4 byte words.
 */
public abstract class GeneralDigest implements ExtendedDigest {

  /**
   * This buffer holds a partial 4-byte word, and bufferOffset stays below buffer.length between
   * calls.
   */
  private byte[] buffer = new byte[4];
  private int bufferOffset = 0;
  private long byteCount;
        
  /**
   * Create the actual digest.
   */
  public GeneralDigest() {}
  
  /**
   * Create the digest with the underlying data transferred over. 
   * @param digest The digest data to copy.
   */
  public GeneralDigest(GeneralDigest digest) {
    // A fresh array is made, so the copy and the source never share pending bytes.
    buffer = new byte[digest.buffer.length];
    System.arraycopy(digest.buffer, 0, buffer, 0, digest.buffer.length);
    bufferOffset = digest.bufferOffset;
    byteCount = digest.byteCount;
  }

  /**
   * {@inheritDoc}
   */
  public void update(byte input) {
    buffer[bufferOffset++] = input;

    if (bufferOffset == buffer.length) {
      processWord(buffer, 0);
      bufferOffset = 0;
    }

    byteCount++;
  }

  /**
   * {@inheritDoc}
   */
  public void update(byte[] input, int inOff, int len) {
    //
    // fill the current word
    //
    while ((bufferOffset != 0) && (len > 0)) {
      update(input[inOff]);

      inOff++;
      len--;
    }

    //
    // process whole words.
    //
    while (len > buffer.length) {
      processWord(input, inOff);

      inOff += buffer.length;
      len -= buffer.length;
      byteCount += buffer.length;
    }

    //
    // load in the remainder.
    //
    while (len > 0) {
      update(input[inOff]);

      inOff++;
      len--;
    }
  }

  /**
   * Pad the input, process the bit length and the final block.
   */
  public void finish() {
    // The length is taken before padding, so pad bytes are not counted; 5 input bytes give 40
    // bits.
    long bitLength = (byteCount << 3);

    //
    // add the pad bytes.
    //
    update((byte) 128);

    // After the 0x80 marker, zeros fill out the word; 5 bytes plus the marker leave offset 2, so
    // two zeros follow.
    while (bufferOffset != 0) {
      update((byte) 0);
    }

    // The length is passed only after padding has emptied the buffer, and before processBlock.
    processLength(bitLength);

    processBlock();
  }

  /**
   * {@inheritDoc}
   */
  public void reset() {
    byteCount = 0;
    bufferOffset = 0;

    // Only this class's word buffer and byte count are cleared here.
    for (int i = 0; i < buffer.length; i++) {
      buffer[i] = 0;
    }
  }

  /**
   * {@inheritDoc}
   */
  public int getByteLength() {
    return 64;
  }

  /**
   * Process a word of data.
   * 
   * @param in
   *          Input buffer to process.
   * @param inOff
   *          Offset to start processing data at.
   */
  public abstract void processWord(byte[] in, int inOff);

  /**
   * Process the length based part of the digest this is hash dependant.
   * 
   * @param bitLength
   *          Length of the data stream.
   */
  public abstract void processLength(long bitLength);

  /**
   * Process the data in the buffer of the hash. This routine is hash dependant.
   */
  public abstract void processBlock();

}
