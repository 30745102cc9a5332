package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Interface for encoding bytes and text into an OutputStream.
 */
public interface ByteEncoder {
    /**
     * Returns an int whose meaning is left to the implementation.
     */
    int encode(byte[] data, int off, int len, OutputStream out) throws IOException;

    int encodeText(String value, OutputStream out) throws IOException;
}
