/*
 * Turns bytes into hexadecimal text, also as bytes, by handing the range to a shared Bouncy Castle
 * HexEncoder that writes into an in-memory stream, whose contents are returned.
 */
package com.zalvira.util.encoders;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.bouncycastle.util.encoders.Encoder;
import org.bouncycastle.util.encoders.HexEncoder;

public final class Hex {
    private static final Encoder encoder = new HexEncoder();

    /**
     * Hex-encodes the whole array.
     */
    public static byte[] encode(byte[] input) {
        // A null input fails here with NullPointerException when reading input.length.
        return encodeRange(input, 0, input.length);
    }

    private static byte[] encodeRange(byte[] input, int inOff, int length) {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        try {
            // Each input byte becomes two output bytes, so 3 input bytes yield 6.
            encoder.encode(input, inOff, length, bOut);
        } catch (IOException e) {
            // IOException is rethrown unchecked, so callers need no checked exception handling.
            throw new RuntimeException("exception encoding Hex string: " + e);
        }
        return bOut.toByteArray();
    }
}
