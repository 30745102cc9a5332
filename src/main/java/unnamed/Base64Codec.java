/*
 * Converts bytes to Base64 text and back. encode walks the input in three-byte chunks, turns each
 * chunk into four symbols looked up in BASE64_TABLE, and pads a final partial chunk. encodeText
 * runs the reverse using BASE64_DECODE, which the constructor fills from BASE64_TABLE. It skips
 * whitespace between symbols and hands the last four symbols to decodeGroup, which reads the
 * padding to decide how many bytes they yield. Both methods write to a caller's OutputStream and
 * return how many symbols or bytes they wrote.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class Base64Codec implements ByteEncoder
{
    /**
     * The index is a 6-bit value from 0 to 63, and the entry is the symbol code written for it.
     * BASE64_DECODE is built from this order, so the two must stay in step.
     */
    public final byte[] BASE64_TABLE =
    {
        0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47, // A - G
        0x48, 0x49, 0x4A, 0x4B, 0x4C, 0x4D, 0x4E, // H - N
        0x4F, 0x50, 0x51, 0x52, 0x53, 0x54, 0x55, // O - U
        0x56, 0x57, 0x58, 0x59, 0x5A, 0x61, 0x62, // V - Z then a - b
        0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69, // c - i
        0x6A, 0x6B, 0x6C, 0x6D, 0x6E, 0x6F, 0x70, // j - p
        0x71, 0x72, 0x73, 0x74, 0x75, 0x76, 0x77, // q - w
        0x78, 0x79, 0x7A, 0x30, 0x31, 0x32, 0x33, // x - z then 0 - 3
        0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x2B, // 4 - 9 then +
        0x2F // /
    };

    public byte padding = 0x3D; // =
    /**
     * Reverse lookup indexed by symbol code, filled only in the constructor. Every code not in
     * BASE64_TABLE, including the padding symbol, stays 0.
     */
    public final byte[] BASE64_DECODE = new byte[128];

    public Base64Codec()
    {
        for (int i = 0; i < BASE64_TABLE.length; i++)
        {
            BASE64_DECODE[BASE64_TABLE[i]] = (byte) i;
        }
    }

    public final int encode(byte[] data, int offset, int length, OutputStream out) throws IOException
    {
        // Example: length 7 gives fullChunkLength 6 and leftovers 1. That means two full chunks,
        // then one padded group of four symbols.
        int fullChunkLength = (length / 3) * 3;
        int leftovers = length - fullChunkLength;
        for (int i = offset; i < (offset + fullChunkLength); i = i + 3)
        {
            int byte1 = (int) data[i] & 0xff;
            int byte2 = (int) data[i + 1] & 0xff;
            int byte3 = (int) data[i + 2] & 0xff;

            // A chunk's 24 bits split into four 6-bit indexes: the top 6 bits of byte1; its low 2
            // bits with byte2's top 4; byte2's low 4 with byte3's top 2; and byte3's low 6. The &
            // 0x3F drops bits shifted above the index.
            out.write(BASE64_TABLE[(byte1 >>> 2) & 0x3F]);
            out.write(BASE64_TABLE[((byte1 << 4) | (byte2 >>> 4)) & 0x3F]);
            out.write(BASE64_TABLE[((byte2 << 2) | (byte3 >>> 6)) & 0x3F]);
            out.write(BASE64_TABLE[byte3 & 0x3F]);
        }

        switch (leftovers)
        {
            case 1:
                {
                    int byte1 = (int) data[offset + fullChunkLength] & 0xff;
                    int index;

                    index = (byte1 >>> 0x2) & 0x3F;
                            out.write(BASE64_TABLE[index]);

                    // Only byte1's low 2 bits remain, shifted into the top of a 6-bit index with
                    // zeros below. Two padding symbols fill out the group.
                    index = (byte1 << 0x4) & 0x3F;
                            out.write(BASE64_TABLE[index]);
                    out.write(padding);
                    out.write(padding);
                    break;
                }
            case 2:
                {
                    int byte1 = (int) data[offset + fullChunkLength] & 0xff;
                    int byte2 = (int) data[offset + fullChunkLength + 1] & 0xff;

                    int index;

                    index = (byte1 >>> 0x2) & 0x3F;
                            out.write(BASE64_TABLE[index]);

                    index = ((byte1 << 0x4) | (byte2 >>> 0x4)) & 0x3F;
                            out.write(BASE64_TABLE[index]);

                    // byte2's low 4 bits fill the third index, and one padding symbol ends the
                    // group.
                    index = ((byte2 << 0x2)) & 0x3F;
                            out.write(BASE64_TABLE[index]);
                    out.write(padding);
                    break;
                }
            default:
                break;

        }
        // Symbols written are 4 per full chunk plus 4 for any padded group. For example, length 7
        // gives 8 + 4 = 12.
        return ((fullChunkLength / 3) * 4) + (leftovers == 0 ? 0 : 4);
    }

    /**
     * Only these four characters count as whitespace when decoding.
     */
    private static boolean isWhitespace(char c)
    {
        return (((c) == '\n') || ((c) == '\r') || ((c) == '\t') || ((c) == ' '));
    }

    // Decodes base64 text into the stream and returns the number of bytes written
    public final int encodeText(String data, OutputStream result) throws IOException
    {
        int count = 0;
        // Trailing whitespace is trimmed first so that the last four characters before it form the
        // final group, which decodeGroup handles. Those four are read as they stand, with no
        // whitespace skipped inside them.
        int i = data.length();
        while ((i > 0) && isWhitespace(data.charAt(i - 1))) i--;

        // ceiling marks where the final group starts, and the loop decodes only groups before it,
        // skipping whitespace between symbols. Every earlier group must therefore be complete and
        // unpadded. Example: 12 symbols with no whitespace give ceiling 8, two loop groups of 3
        // bytes each, then the last group.
        int i0 = 0, ceiling = i - 4;
        i0 = skipWhitespace(data, i0, ceiling);
        while (i0 < ceiling)
        {
            byte byte0 = BASE64_DECODE[data.charAt(i0++)], byte1;
            i0 = skipWhitespace(data, i0, ceiling);
            byte1 = BASE64_DECODE[data.charAt(i0++)];
            i0 = skipWhitespace(data, i0, ceiling);
            byte c = BASE64_DECODE[data.charAt(i0++)];
            i0 = skipWhitespace(data, i0, ceiling);
            byte d = BASE64_DECODE[data.charAt(i0++)];
            // Four 6-bit values rebuild three bytes. OutputStream.write keeps only the low 8 bits
            // of each int, so bits shifted above them are dropped.
            result.write((byte0 << 2) | (byte1 >> 4));
            result.write((byte1 << 4) | (c >> 2));
            result.write((c << 6) | d);
            count += 3;
            i0 = skipWhitespace(data, i0, ceiling);
        }
        count += decodeGroup(result, data.charAt(i - 4), data.charAt(i - 4 + 1), data.charAt(i - 4 + 2), data.charAt(i - 4 + 3));
        return count;
    }

    private int decodeGroup(OutputStream result, char a, char b, char c, char d) throws IOException
    {
        byte output = 0;
        // A padding symbol in the third place means the group carries one byte, and in the fourth
        // place two bytes; no padding means three. The return value is that count.
        if (c == padding)
        {
            result.write(((BASE64_DECODE[a] << 2) | (BASE64_DECODE[b] >> 4)));
            output = 1;
        } else if (d == padding)
        {
            byte byte0 = BASE64_DECODE[a];
            byte byte1 = BASE64_DECODE[b];
            byte c2 = BASE64_DECODE[c];
            result.write(((byte0 << 2) | (byte1 >> 4)));
            result.write(((byte1 << 4) | (c2 >> 2)));
            output = 2;
        } else
        {
            byte byte0 = BASE64_DECODE[a];
            byte byte1 = BASE64_DECODE[b];
            byte c2 = BASE64_DECODE[c];
            byte d2 = BASE64_DECODE[d];

            result.write(((byte0 << 2) | (byte1 >> 4)));
            result.write(((byte1 << 4) | (c2 >> 2)));
            result.write(((c2 << 6) | d2));
            output = 3;
        }
        return output;
    }

    private int skipWhitespace(String input, int position, int ceiling)
    {
        int result = position;
        while ((result < ceiling) && isWhitespace(input.charAt(result))) result++;
        return result;
    }

}
