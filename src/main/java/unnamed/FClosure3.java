/*
 * Forwards read and available to an inner stream; after startCompression, that stream is wrapped
 * in an InflaterStream, so later reads return decompressed bytes.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class FClosure3 extends InputStream {
	private InputStream in;

	public FClosure3(StreamTransport owner, InputStream in) {
		this.in = in;
	}

	public final void startCompression() {
		System.out.println("Starting compression on ReaderStream");
		InflaterStream inflater;
		(inflater = new InflaterStream(in, false)).flushMode = 1;
		in = inflater;
	}

	public final int available() throws IOException {
		return in.available();
	}

	public final int read() throws IOException {
		return in.read();
	}
}
