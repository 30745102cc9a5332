/*
 * Adapts a SecurityParameters channel to OutputStream. Array writes and flush go straight to the
 * channel, and single bytes are sent as one-byte arrays. close is the inherited OutputStream one,
 * which does nothing.
 */
import java.io.IOException;
import java.io.OutputStream;

public final class ChannelOutputStream extends OutputStream {
    private SecurityParameters channel;
    
    protected ChannelOutputStream(SecurityParameters channel) {
        this.channel = channel;
    }
    
    public final void write(byte[] data, int offset, int length) throws IOException {
        this.channel.write(data, offset, length);
    }
    
    public final void write(int b) throws IOException {
        byte[] temp = new byte[1];
        temp[0] = (byte) b;
        write(temp, 0, temp.length);
    }
    
    public final void flush() throws IOException {
        this.channel.flush();
    }
}
