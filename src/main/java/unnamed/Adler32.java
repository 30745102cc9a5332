/*
 * Computes a running Adler-32 checksum over a byte range, starting from an earlier value so that a
 * stream can be fed in pieces. The low 16 bits of the result hold s1, which is 1 plus the sum of
 * the bytes, and the high 16 bits hold s2, the sum of every running s1. Both are reduced mod
 * 65521. For example, adler 1 with the single byte 'a' (97) gives s1 = 98 and s2 = 98, so the
 * result is 0x00620062.
 */
package unnamed;

public final class Adler32 {
  public static long update(long adler, byte[] buf, int index, int len) {
    // A null buffer returns 1, which is the starting value of a fresh checksum.
    if(buf == null) {
      return 1L;
    }

    long s1 = adler & 0xFFFF;
    long s2 = adler >> 16 & 0xFFFF;

    while(len > 0) {
      // Bytes are summed in blocks of at most 5552 before the modulo, so the reduction happens
      // once per block rather than once per byte.
      int nmax = 5552;
      int k = len < nmax ? len : nmax;
      len -= k;

      // Unrolled to 16 bytes per pass. The do-while below handles the remaining 1 to 15 bytes.
      while(k >= 16) {
        k -= 16;
        s1 += (buf[index++] & 0xFF);
        s2 += s1;
        s1 += (buf[index++] & 0xFF);
        s2 += s1;
        s1 += (buf[index++] & 0xFF);
        s2 += s1;
        s1 += (buf[index++] & 0xFF);
        s2 += s1;
        s1 += (buf[index++] & 0xFF);
        s2 += s1;
        s1 += (buf[index++] & 0xFF);
        s2 += s1;
        s1 += (buf[index++] & 0xFF);
        s2 += s1;
        s1 += (buf[index++] & 0xFF);
        s2 += s1;
        s1 += (buf[index++] & 0xFF);
        s2 += s1;
        s1 += (buf[index++] & 0xFF);
        s2 += s1;
        s1 += (buf[index++] & 0xFF);
        s2 += s1;
        s1 += (buf[index++] & 0xFF);
        s2 += s1;
        s1 += (buf[index++] & 0xFF);
        s2 += s1;
        s1 += (buf[index++] & 0xFF);
        s2 += s1;
        s1 += (buf[index++] & 0xFF);
        s2 += s1;
        s1 += (buf[index++] & 0xFF);
        s2 += s1;
      }

      if(k != 0) {
        do {
          s1 += (buf[index++] & 0xFF);
          s2 += s1;
        }
        while(--k != 0);
      }

      s1 %= 65521;
      s2 %= 65521;
    }

    return s2 << 16 | s1;
  }
}
