import java.io.IOException;
import java.io.OutputStream;

public final class Base64Codec {
    private byte[] alphabet = {
        (byte)'A', (byte)'B', (byte)'C', (byte)'D', (byte)'E',
        (byte)'F', (byte)'G', (byte)'H', (byte)'I', (byte)'J',
        (byte)'K', (byte)'L', (byte)'M', (byte)'N', (byte)'O',
        (byte)'P', (byte)'Q', (byte)'R', (byte)'S', (byte)'T',
        (byte)'U', (byte)'V', (byte)'W', (byte)'X', (byte)'Y',
        (byte)'Z',
        (byte)'a', (byte)'b', (byte)'c', (byte)'d', (byte)'e',
        (byte)'f', (byte)'g', (byte)'h', (byte)'i', (byte)'j',
        (byte)'k', (byte)'l', (byte)'m', (byte)'n', (byte)'o',
        (byte)'p', (byte)'q', (byte)'r', (byte)'s', (byte)'t',
        (byte)'u', (byte)'v', (byte)'w', (byte)'x', (byte)'y',
        (byte)'z',
        (byte)'0', (byte)'1', (byte)'2', (byte)'3', (byte)'4',
        (byte)'5', (byte)'6', (byte)'7', (byte)'8', (byte)'9',
        (byte)'+', (byte)'/'
    };

    private byte padByte = (byte)'=';
    private byte[] decodeTable = new byte[128];

    private void initDecodeTable() {
        for (int i = 0; i < alphabet.length; ++i) {
            decodeTable[alphabet[i]] = (byte)i;
        }
    }

    public Base64Codec() {
        initDecodeTable();
    }

    public final int encode(byte[] src, int srcOff, int len, OutputStream out) throws IOException {
        int rem = len % 3;
        int limit = len - rem;
        int i = 0;
        for (int chunk = len - rem; i < chunk; ) {
            int a = src[i++] & 0xff, b = src[i++] & 0xff, c = src[i++] & 0xff;
            out.write(alphabet[(a >>> 2) & 0x3f]);
            out.write(alphabet[(a << 4 | b >>> 4) & 0x3f]);
            out.write(alphabet[(b << 2 | c >>> 6) & 0x3f]);
            out.write(alphabet[c & 0x3f]);
        }
        switch (rem) {
            case 2: {
                int a = src[i++] & 0xff, b = src[i++] & 0xff;
                out.write(alphabet[(a >>> 2) & 0x3f]);
                out.write(alphabet[(a << 4 | b >>> 4) & 0x3f]);
                out.write(alphabet[(b << 2) & 0x3f]);
                out.write(padByte);
                break;
            }
            case 1: {
                int a = src[i++] & 0xff;
                out.write(alphabet[(a >>> 2) & 0x3f]);
                out.write(alphabet[(a << 4) & 0x3f]);
                out.write(padByte);
                out.write(padByte);
                break;
            }
            default:
                break;
        }
        int outputLen = (limit / 3) * 4;
        return outputLen + (rem == 0 ? 0 : 4);
    }

    private static boolean isWhitespace(char ch) {
        return ch == '\n' || ch == '\r' || ch == '\t' || ch == ' ';
    }

    public final int decode(String data, OutputStream out) throws IOException {
        int count = 0;
        int end = data.length();
        while (end > 0 && isWhitespace(data.charAt(end - 1))) {
            --end;
        }
        int i = 0;
        for (int chunk = end - 4, i2 = skipWhitespace(data, i, chunk); i2 < chunk; i2 = skipWhitespace(data, i, chunk)) {
            int a = decodeTable[data.charAt(i2++)];
            i2 = skipWhitespace(data, i2, chunk);
            int b = decodeTable[data.charAt(i2++)];
            i2 = skipWhitespace(data, i2, chunk);
            int c = decodeTable[data.charAt(i2++)];
            i2 = skipWhitespace(data, i2, chunk);
            int d = decodeTable[data.charAt(i2++)];
            out.write(a << 2 | b >> 4);
            out.write(b << 4 | c >> 2);
            out.write(c << 6 | d);
            i = i2;
            count += 3;
        }
        // the last four characters are decoded separately to honour '=' padding
        char ac = data.charAt(end - 4);
        char bc = data.charAt(end - 3);
        char cc = data.charAt(end - 2);
        char dc = data.charAt(end - 1);
        if (cc == padByte) {
            int a = decodeTable[ac];
            int b = decodeTable[bc];
            out.write(a << 2 | b >> 4);
            count += 1;
        } else if (dc == padByte) {
            int a = decodeTable[ac];
            int b = decodeTable[bc];
            int c = decodeTable[cc];
            out.write(a << 2 | b >> 4);
            out.write(b << 4 | c >> 2);
            count += 2;
        } else {
            int a = decodeTable[ac];
            int b = decodeTable[bc];
            int c = decodeTable[cc];
            int d = decodeTable[dc];
            out.write(a << 2 | b >> 4);
            out.write(b << 4 | c >> 2);
            out.write(c << 6 | d);
            count += 3;
        }
        return count;
    }

    private int skipWhitespace(String data, int pos, int end) {
        while (pos < end && isWhitespace(data.charAt(pos))) {
            ++pos;
        }
        return pos;
    }
}
