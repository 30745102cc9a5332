/*
 * Holds a byte string as text with one char per byte, values 0 to 255, and writes it back under
 * tag 26 by truncating each char to a byte. Bytes therefore survive the round trip: byte -23
 * becomes char 233 and then byte -23 again. Equality and hash come from the text.
 */
import java.io.IOException;

public final class ByteStringValue extends AbstractKeyValue implements StringValue {
    private String text;
    
    public ByteStringValue(byte[] data) {
        char[] chars = new char[data.length];
        for (int i = 0; i != chars.length; i++) {
            chars[i] = (char) (data[i] & 255);
        }
        this.text = new String(chars);
    }
    
    public final String getText() {
        return this.text;
    }
    
    final void encode(Asn1Encoder target) throws IOException {
        char[] chars = this.text.toCharArray();
        byte[] bytes = new byte[chars.length];
        for (int i = 0; i != chars.length; i++) {
            bytes[i] = (byte) chars[i];
        }
        target.writeTagged(26, bytes);
    }
    
    final boolean matches(BerEncodable other) {
        if (!(other instanceof ByteStringValue)) {
            return false;
        }
        return getText().equals(((ByteStringValue) other).getText());
    }
    
    public final int hashCode() {
        return getText().hashCode();
    }
}
