import java.io.IOException;
import java.io.OutputStream;

public final class SuiteFactory {
  protected static void writeHeaders(OutputStream stream)
  throws IOException {
    ByteWriter.writeByte(0x0c, stream);
    ByteWriter.writeByte(0x39, stream);
    ByteWriter.writeByte(0x33, stream);
    ByteWriter.writeByte(0x16, stream);
    ByteWriter.writeByte(0x35, stream);
    ByteWriter.writeByte(0x2f, stream);
    ByteWriter.writeByte(0x0a, stream);
  }

  protected static CipherSuite create(int cipherId, SecurityParameters params)
  throws IOException {
    switch (cipherId) {
        case 0x0a:
          return new BlockCipherSuite(new CbcBlockCipher(new DesEdeEngine()),
                                      new CbcBlockCipher(new DesEdeEngine()),
                                      new Digest(),
                                      new Digest(),
                                      24,
                                      (short) 1);
        case 0x16:
          return new BlockCipherSuite(new CbcBlockCipher(new DesEdeEngine()),
                                      new CbcBlockCipher(new DesEdeEngine()),
                                      new Digest(),
                                      new Digest(),
                                      24,
                                      (short) 5);
        case 0x2f:
          return new BlockCipherSuite(new CbcBlockCipher(new AesEngine()),
                                      new CbcBlockCipher(new AesEngine()),
                                      new Digest(),
                                      new Digest(),
                                      16,
                                      (short) 1);
        case 0x33:
          return new BlockCipherSuite(new CbcBlockCipher(new AesEngine()),
                                      new CbcBlockCipher(new AesEngine()),
                                      new Digest(),
                                      new Digest(),
                                      16,
                                      (short) 5);
        case 0x35:
          return new BlockCipherSuite(new CbcBlockCipher(new AesEngine()),
                                      new CbcBlockCipher(new AesEngine()),
                                      new Digest(),
                                      new Digest(),
                                      32,
                                      (short) 1);
        case 0x39:
          return new BlockCipherSuite(new CbcBlockCipher(new AesEngine()),
                                      new CbcBlockCipher(new AesEngine()),
                                      new Digest(),
                                      new Digest(),
                                      32,
                                      (short) 5);
        default:
          params.sendAlert((short) 2, (short) 40);
          return null;
    }
  }

}
