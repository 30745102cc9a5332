/*
 * Pairs a tag with raw bytes that encode writes through writeTagged; equals compares the tag first
 * and then the bytes one by one.
 */
import java.io.IOException;

public final class TaggedBytes2 extends BerEncodable {
    private int type;
    private byte[] data;
    
    public TaggedBytes2(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }
    
    final void encode(Asn1Encoder target) throws IOException {
        target.writeTagged(this.type, this.data);
    }
    
    public final boolean equals(Object obj) {
        if (!(obj instanceof TaggedBytes2)) {
            return false;
        }
        TaggedBytes2 other = (TaggedBytes2) obj;
        if (this.type != other.type) {
            return false;
        }
        if (this.data.length != other.data.length) {
            return false;
        }
        for (int i = 0; i < this.data.length; i++) {
            if (this.data[i] != other.data[i]) {
                return false;
            }
        }
        return true;
    }
    
    public final int hashCode() {
        int hash = 0;
        byte[] buffer = this.data;
        for (int i = 0; i != buffer.length; i++) {
            // Each byte is shifted by 0 to 3 bits according to its position and XORed in, then the
            // tag. Data {1, 2} with tag 4 gives 1 ^ 4 = 5, then 5 ^ 4 = 1.
            hash ^= (buffer[i] & 255) << (i % 4);
        }
        return hash ^ this.type;
    }
}
