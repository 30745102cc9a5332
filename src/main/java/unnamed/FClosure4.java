/*
 * Counts the bytes written through it; at every 100th byte it adds 120 to the owner's sent
 * traffic, so 250 bytes add 240.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class FClosure4 extends OutputStream {
	private OutputStream out;
	private long count;
	private final StreamTransport owner;

	public FClosure4(StreamTransport owner, OutputStream out) {
		this.owner = owner;
		count = 0L;
		this.out = out;
	}

	public final void write(int b) throws IOException {
		out.write(b);
		++count;
		if (count % 100L == 0L)
			owner.traffic.addSent(120);
	}

	public final void flush() throws IOException {
		out.flush();
	}
}
