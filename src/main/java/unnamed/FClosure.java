/*
 * Forwards single bytes and flushes to an inner stream; after startCompression, bytes go through a
 * DeflaterStream at level 9 that wraps the old stream.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class FClosure extends OutputStream {
	private OutputStream out;

	public FClosure(StreamTransport owner, OutputStream out) {
		this.out = out;
	}

	public final void startCompression() {
		System.out.println("Starting compression on WriterStream");
		DeflaterStream deflater;
		(deflater = new DeflaterStream(out, 9, false)).flushMode = 1;
		out = deflater;
	}

	public final void write(int b) throws IOException {
		out.write(b);
	}

	public final void flush() throws IOException {
		out.flush();
	}
}
