/*
 * Passes bytes to a target stream one at a time. Both array writes end in write(int) per byte, so
 * a subclass overriding only write(int) sees every byte, while flush and close go straight to the
 * target.
 */
import java.io.IOException;
import java.io.OutputStream;

public class ForwardingOutputStream extends OutputStream {
    protected OutputStream target;
    
    protected ForwardingOutputStream(OutputStream target) {
        this.target = target;
    }
    
    public void write(int b) throws IOException {
        this.target.write(b);
    }
    
    public void write(byte[] data) throws IOException {
        write(data, 0, data.length);
    }
    
    public void write(byte[] data, int offset, int length) throws IOException {
        for (int i = 0; i < length; i++) {
            write(data[offset + i]);
        }
    }
    
    public void flush() throws IOException {
        this.target.flush();
    }
    
    public void close() throws IOException {
        this.target.close();
    }
}
