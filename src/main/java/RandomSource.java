import com.zalvira.util.crypto.digests.SHA1Digest;

/**
 * Random bytes from a SHA-1 counter-mode generator (CounterModeStream), seeded with thread timing
 * (ByteSource) and the clock.
 */
public final class RandomSource {
	private CounterModeStream generator = new CounterModeStream(new SHA1Digest());

	public RandomSource() {
		generator.write(new ByteSource().readBytes(0, true));
		generator.writeLong(System.currentTimeMillis());
	}

	public final void nextBytes(byte[] bytes) {
		generator.read(bytes);
	}
}
