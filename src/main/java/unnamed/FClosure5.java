/*
 * Counts read calls, including one that returns -1; at every 100th it adds 120 to the owner's
 * received traffic.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class FClosure5 extends InputStream {
	private InputStream in;
	private long count;
	private final StreamTransport owner;

	public FClosure5(StreamTransport owner, InputStream in) {
		this.owner = owner;
		count = 0L;
		this.in = in;
	}

	public final int read() throws IOException {
		int b = in.read();
		++count;
		if (count % 100L == 0L)
			owner.traffic.addReceived(120);
		return b;
	}

	public final int available() throws IOException {
		return in.available();
	}
}
