/*
 * Wraps one shared Base64Codec in byte-array helpers. Each call writes the codec's output into a
 * fresh ByteArrayOutputStream and returns its bytes, turning any IOException into a
 * RuntimeException that carries the original exception's text.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class Base64Util {
    private static final Base64Codec encoder;
    
    static {
        encoder = new Base64Codec();
    }
    
    public static byte[] encode(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            encoder.encode(data, 0, data.length, out);
        } catch (IOException e) {
            throw new RuntimeException("exception encoding base64 string: " + e);
        }
        return out.toByteArray();
    }
    
    public static byte[] decode(String data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            encoder.decode(data, out);
        } catch (IOException e) {
            throw new RuntimeException("exception decoding base64 string: " + e);
        }
        return out.toByteArray();
    }
}
