/*
 * An InputStream that decompresses data read from source through a ZStream. The constructor leaves
 * compress false, so reads call inflate. When zstream has used up its input, read refills the
 * shared inputBuffer from source and repeats inflate until some output is produced, the stream
 * ends or an error occurs.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class InflaterStream extends InputStream {
  public InputStream source = null;

  public ZStream zstream = new ZStream();
  public boolean compress;
  public int bufferSize = 1024;
  public int flushMode = 0;

  public byte[] inputBuffer = new byte[this.bufferSize];
  public byte[] singleByte = new byte[1];
  private boolean endOfInput = false;

  public InflaterStream(InputStream source, boolean gzip) {
    this.source = source;
    // gzip is passed straight to inflateInit to choose the header format it expects.
    this.zstream.inflateInit(gzip);
    this.compress = false;

    // zstream reads directly from inputBuffer, so each refill starts writing at index 0.
    this.zstream.inputBuffer = this.inputBuffer;
    this.zstream.nextInIndex = 0;
    this.zstream.availIn = 0;
  }

  public final int read() throws IOException {
    return this.read(this.singleByte, 0, 1) == -1 ? -1 : this.singleByte[0] & 0xFF;
  }

  /**
   * The caller's array becomes zstream's output. The return value is the number of bytes written
   * into it, and -1 means the end was reached with nothing written in this call.
   */
  public final int read(byte[] buffer, int offset, int length) throws IOException {
    if(length == 0) {
      return 0;
    }

    int ret;
    zstream.outputBuffer = buffer;
    zstream.nextOutIndex = offset;
    zstream.availOut = length;

    do {
      if(zstream.availIn == 0 && !endOfInput) {
        zstream.nextInIndex = 0;

        // When source reports nothing available, only one byte is requested, so this read needs
        // just one more byte to return instead of waiting for up to 1024.
        if(source.available() != 0) {
          if(bufferSize > 1024) {
            bufferSize = 1024;
          }
        }
        else {
          bufferSize = 1;
        }

        if((zstream.availIn = source.read(inputBuffer, 0, bufferSize)) == -1) {
          zstream.availIn = 0;
          endOfInput = true;
        }
      }

      if(compress) {
        ret = zstream.deflate(flushMode);
      }
      else {
        ret = zstream.inflate(flushMode);
      }

      // -5: buffer error, 0: ok, 1: stream end
      if(endOfInput && ret == -5) {
        // Once source has ended and inflate can make no further progress, the stream is at its
        // end.
        return -1;
      }

      if(ret != 0 && ret != 1) {
        throw new StoreException((compress ? "de" : "in") + "flating: " + zstream.msg);
      }

      // End of data is reported only when nothing was produced in this call. Otherwise the bytes
      // already produced are returned first.
      if((endOfInput || ret == 1)) {
        if(zstream.availOut == length) {
          return -1;
        }
      }
    }
    while(zstream.availOut == length && ret == 0);

    return length - zstream.availOut;
  }

  /**
   * Reads at most 512 bytes once, so it may skip fewer than n. It returns the number of bytes
   * actually consumed, or 0 at the end.
   */
  public final long skip(long n) throws IOException {
    int len = 512;
    if(n < len) {
      len = (int)n;
    }

    byte[] tmp = new byte[len];
    int count = read(tmp);
    return count < 0 ? 0 : count;
  }

  /**
   * Closes only the source, and does not release zstream.
   */
  public final void close() throws IOException {
    source.close();
  }
}
