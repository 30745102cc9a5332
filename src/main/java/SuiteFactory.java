/*
 * Builds a block cipher suite for a numeric suite id and writes the ids it supports. create gives
 * each id its own TlsBlockCipher with two fresh CBC engines and two fresh SHA-1 digests, so
 * instances share no state. It also passes a key size in bytes and a short that is either 1 or 5.
 * writeHeaders writes a leading 0x0c followed by the six ids that create handles.
 */
import com.zalvira.util.crypto.digests.SHA1Digest;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;

import java.io.IOException;
import java.io.OutputStream;

public final class SuiteFactory {
  protected static void writeHeaders(OutputStream stream)
  throws IOException {
    // The six ids after 0x0c are exactly the cases in create, written in this order.
    ByteWriter.writeShort(0x0c, stream);
    ByteWriter.writeShort(0x39, stream);
    ByteWriter.writeShort(0x33, stream);
    ByteWriter.writeShort(0x16, stream);
    ByteWriter.writeShort(0x35, stream);
    ByteWriter.writeShort(0x2f, stream);
    ByteWriter.writeShort(0x0a, stream);
  }

  protected static CipherSuite create(int cipherId, SecurityParameters params)
  throws IOException {
    // Triple DES suites use 24-byte keys and AES suites use 16 or 32. Each cipher and key size
    // appears twice, once with 1 and once with 5 as the last argument.
    switch (cipherId) {
        case 0x0a:
          return new TlsBlockCipher(new CBCBlockCipher(new DESedeEngine()),
                                      new CBCBlockCipher(new DESedeEngine()),
                                      new SHA1Digest(),
                                      new SHA1Digest(),
                                      24,
                                      (short) 1);
        case 0x16:
          return new TlsBlockCipher(new CBCBlockCipher(new DESedeEngine()),
                                      new CBCBlockCipher(new DESedeEngine()),
                                      new SHA1Digest(),
                                      new SHA1Digest(),
                                      24,
                                      (short) 5);
        case 0x2f:
          return new TlsBlockCipher(new CBCBlockCipher(new AESEngine()),
                                      new CBCBlockCipher(new AESEngine()),
                                      new SHA1Digest(),
                                      new SHA1Digest(),
                                      16,
                                      (short) 1);
        case 0x33:
          return new TlsBlockCipher(new CBCBlockCipher(new AESEngine()),
                                      new CBCBlockCipher(new AESEngine()),
                                      new SHA1Digest(),
                                      new SHA1Digest(),
                                      16,
                                      (short) 5);
        case 0x35:
          return new TlsBlockCipher(new CBCBlockCipher(new AESEngine()),
                                      new CBCBlockCipher(new AESEngine()),
                                      new SHA1Digest(),
                                      new SHA1Digest(),
                                      32,
                                      (short) 1);
        case 0x39:
          return new TlsBlockCipher(new CBCBlockCipher(new AESEngine()),
                                      new CBCBlockCipher(new AESEngine()),
                                      new SHA1Digest(),
                                      new SHA1Digest(),
                                      32,
                                      (short) 5);
        default:
          // Any other id sends an alert with codes 2 and 40 through params and returns null, so
          // callers must check for null.
          params.sendAlert((short) 2, (short) 40);
          return null;
    }
  }

}
