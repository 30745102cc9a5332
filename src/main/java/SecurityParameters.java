import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * A TLS 1.0 client connection over a pair of streams: the handshake (RSA or DHE_RSA key exchange,
 * the cipher suites of SuiteFactory), then application data in records both ways.
 */
public final class SecurityParameters {

	private static final short CHANGE_CIPHER_SPEC = 20, ALERT = 21, HANDSHAKE = 22, APPLICATION_DATA = 23;
	private static final short SERVER_HELLO = 2, CERTIFICATE = 11, SERVER_KEY_EXCHANGE = 12, CERTIFICATE_REQUEST = 13,
		SERVER_HELLO_DONE = 14, CLIENT_KEY_EXCHANGE = 16, FINISHED = 20;

	private InputStream in;
	private OutputStream out;
	private RandomSource random = new RandomSource();

	/** Cipher of the records read and written; null before ChangeCipherSpec. */
	private CipherSuite readSuite, writeSuite;
	private CipherSuite suite;
	private boolean closed = false;

	/** Handshake bytes received and not yet taken as messages. */
	private ByteArrayOutputStream handshakeQueue = new ByteArrayOutputStream();
	/** Application data received and not yet read. */
	private byte[] appData = new byte[0];
	private int appDataPos = 0;
	private boolean serverChangedCipher = false;

	/** All handshake messages so far, for the Finished messages. */
	private ByteArrayOutputStream handshakeMessages = new ByteArrayOutputStream();
	private byte[] clientRandom = new byte[32], serverRandom = new byte[32];
	private byte[] masterSecret;
	private KeyPair serverKey;
	private BigInteger dhP, dhG, dhYs;

	private InputStream input = new InputStream() {
		public int read() throws IOException {
			byte[] b = new byte[1];
			return read(b, 0, 1) == -1 ? -1 : b[0] & 0xff;
		}

		public int read(byte[] b, int off, int len) throws IOException {
			while (appDataPos == appData.length) {
				if (closed || !readRecord())
					return -1;
			}
			int n = Math.min(len, appData.length - appDataPos);
			System.arraycopy(appData, appDataPos, b, off, n);
			appDataPos += n;
			return n;
		}

		public int available() {
			return appData.length - appDataPos;
		}

		public void close() throws IOException {
			SecurityParameters.this.close();
		}
	};

	private OutputStream output = new ChannelOutputStream(this);

	public SecurityParameters(InputStream in, OutputStream out) {
		this.in = in;
		this.out = out;
	}

	public final InputStream getInputStream() {
		return input;
	}

	public final OutputStream getOutputStream() {
		return output;
	}

	/**
	 * Runs the client handshake; returns when both Finished messages are exchanged and checked.
	 */
	public final void handshake(TlsParameters verifier) throws IOException {
		// ClientHello: version 3.1, random (time and 28 random bytes), no session, suites, null
		// compression
		long now = System.currentTimeMillis() / 1000;
		random.nextBytes(clientRandom);
		for (int i = 0; i < 4; i++)
			clientRandom[i] = (byte) (now >> (24 - 8 * i));
		ByteArrayOutputStream hello = new ByteArrayOutputStream();
		ByteWriter.writeVersion(hello);
		hello.write(clientRandom);
		hello.write(0);
		SuiteFactory.writeHeaders(hello);
		hello.write(1);
		hello.write(0);
		writeHandshake((short) 1, hello.toByteArray());

		// ServerHello .. ServerHelloDone
		short type;
		do {
			byte[] body = readHandshake();
			type = lastHandshakeType;
			InputStream is = new ByteArrayInputStream(body);
			if (type == SERVER_HELLO) {
				ByteWriter.checkVersion(is, this);
				ByteWriter.readFully(serverRandom, is);
				is.skip(ByteWriter.readByte(is));
				suite = SuiteFactory.create(ByteWriter.readShort(is), this);
				if (ByteWriter.readByte(is) != 0)
					sendAlert((short) 2, (short) 47);
			} else if (type == CERTIFICATE) {
				CertificateWrapper[] certificates = CertificateChain.parse(is).getCertificates();
				if (certificates.length == 0 || !verifier.isValid(certificates))
					sendAlert((short) 2, (short) 42);
				Asn1Sequence key = (Asn1Sequence) certificates[0].getCertificate().getPayload().toPrimitive2();
				serverKey = new KeyPair(false, IntegerValue.getInstance(key.getObjectAt(0)).getValue(),
					IntegerValue.getInstance(key.getObjectAt(1)).getValue());
			} else if (type == SERVER_KEY_EXCHANGE) {
				readServerDhParams(body, is);
			} else if (type == CERTIFICATE_REQUEST) {
				// answered with an empty certificate list below
				certificateRequested = true;
			} else if (type != SERVER_HELLO_DONE) {
				sendAlert((short) 2, (short) 10);
			}
		} while (type != SERVER_HELLO_DONE);
		// the key exchange needs the suite and the certificate's key
		if (suite == null || serverKey == null)
			sendAlert((short) 2, (short) 10);

		if (certificateRequested)
			writeHandshake(CERTIFICATE, new byte[] { 0, 0, 0 });

		// ClientKeyExchange and the master secret
		byte[] premaster;
		ByteArrayOutputStream exchange = new ByteArrayOutputStream();
		if (suite.getTypeCode() == 5) {
			if (dhP == null)
				sendAlert((short) 2, (short) 10);
			byte[] x = new byte[dhP.bitLength() / 8];
			random.nextBytes(x);
			BigInteger secret = new BigInteger(1, x);
			writeUnsigned(dhG.modPow(secret, dhP), exchange);
			premaster = unsigned(dhYs.modPow(secret, dhP));
		} else {
			premaster = new byte[48];
			random.nextBytes(premaster);
			premaster[0] = 3;
			premaster[1] = 1;
			byte[] encrypted = encryptPkcs1(serverKey, premaster, random);
			ByteWriter.writeShort(encrypted.length, exchange);
			exchange.write(encrypted);
		}
		writeHandshake(CLIENT_KEY_EXCHANGE, exchange.toByteArray());
		masterSecret = new byte[48];
		ByteWriter.tlsPrf(premaster, ByteWriter.toBytes("master secret"), concat(clientRandom, serverRandom), masterSecret);
		suite.processBytes(masterSecret, clientRandom, serverRandom);

		// ChangeCipherSpec and Finished both ways
		writeRecord(CHANGE_CIPHER_SPEC, new byte[] { 1 }, 0, 1);
		writeSuite = suite;
		writeHandshake(FINISHED, finishedData("client finished"));
		byte[] expected = finishedData("server finished");
		byte[] finished = readHandshake();
		if (lastHandshakeType != FINISHED || !serverChangedCipher || !equal(expected, finished))
			sendAlert((short) 2, (short) 40);
	}

	private boolean certificateRequested = false;
	private short lastHandshakeType;

	/**
	 * ServerDHParams (p, g, Ys), then their signature: PKCS#1 type 1 over MD5 and SHA-1 of both
	 * randoms and the params, with the certificate's key.
	 */
	private void readServerDhParams(byte[] body, InputStream is) throws IOException {
		dhP = readBigInteger(is);
		dhG = readBigInteger(is);
		dhYs = readBigInteger(is);
		int paramsLength = body.length - is.available();
		byte[] signature = new byte[ByteWriter.readShort(is)];
		ByteWriter.readFully(signature, is);
		CombinedDigest digest = new CombinedDigest();
		digest.update(clientRandom, 0, 32);
		digest.update(serverRandom, 0, 32);
		digest.update(body, 0, paramsLength);
		byte[] hash = new byte[36];
		digest.doFinal(hash, 0);
		RsaCipher rsa = new RsaCipher();
		rsa.init(false, serverKey);
		byte[] block = rsa.process(signature, 0, signature.length);
		// 01 FF .. FF 00 hash, the leading zero already dropped
		int i = 1;
		while (i < block.length && block[i] == (byte) 0xFF)
			i++;
		byte[] signed = new byte[Math.max(0, block.length - i - 1)];
		System.arraycopy(block, Math.min(block.length, i + 1), signed, 0, signed.length);
		if (block.length == 0 || block[0] != 1 || i >= block.length || block[i] != 0 || !equal(hash, signed))
			sendAlert((short) 2, (short) 51);
	}

	/**
	 * RSA encryption with PKCS#1 v1.5 padding (block type 2: nonzero random padding).
	 */
	static byte[] encryptPkcs1(KeyPair key, byte[] data, RandomSource random) {
		RsaCipher rsa = new RsaCipher();
		rsa.init(true, key);
		int k = rsa.getOutputBlockSize();
		// the leading zero octet of the block is left out: it is the top of the number
		byte[] block = new byte[k - 1];
		block[0] = 2;
		byte[] pad = new byte[1];
		for (int i = 1; i < block.length - data.length - 1; i++) {
			do
				random.nextBytes(pad);
			while (pad[0] == 0);
			block[i] = pad[0];
		}
		System.arraycopy(data, 0, block, block.length - data.length, data.length);
		return rsa.process(block, 0, block.length);
	}

	/**
	 * verify_data: the PRF of the master secret over MD5 and SHA-1 of the handshake so far.
	 */
	private byte[] finishedData(String label) {
		CombinedDigest digest = new CombinedDigest();
		byte[] messages = handshakeMessages.toByteArray();
		digest.update(messages, 0, messages.length);
		byte[] hash = new byte[36];
		digest.doFinal(hash, 0);
		byte[] result = new byte[12];
		ByteWriter.tlsPrf(masterSecret, ByteWriter.toBytes(label), hash, result);
		return result;
	}

	private void writeHandshake(short type, byte[] body) throws IOException {
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		message.write(type);
		ByteWriter.writeInt24(body.length, message);
		message.write(body);
		byte[] bytes = message.toByteArray();
		handshakeMessages.write(bytes, 0, bytes.length);
		writeRecord(HANDSHAKE, bytes, 0, bytes.length);
	}

	/**
	 * Reads records until a whole handshake message is queued; returns its body.
	 */
	private byte[] readHandshake() throws IOException {
		while (true) {
			byte[] queued = handshakeQueue.toByteArray();
			if (queued.length >= 4) {
				int length = ((queued[1] & 0xff) << 16) | ((queued[2] & 0xff) << 8) | (queued[3] & 0xff);
				if (queued.length >= 4 + length) {
					lastHandshakeType = (short) (queued[0] & 0xff);
					byte[] body = new byte[length];
					System.arraycopy(queued, 4, body, 0, length);
					byte[] message = new byte[4 + length];
					System.arraycopy(queued, 0, message, 0, message.length);
					handshakeMessages.write(message, 0, message.length);
					handshakeQueue.reset();
					handshakeQueue.write(queued, 4 + length, queued.length - 4 - length);
					return body;
				}
			}
			if (!readRecord())
				throw new IOException("connection closed during the TLS handshake");
		}
	}

	/**
	 * Reads one record; false at the end of the stream or after close_notify.
	 */
	private boolean readRecord() throws IOException {
		int type = in.read();
		if (type == -1) {
			closed = true;
			return false;
		}
		ByteWriter.checkVersion(in, this);
		int length = ByteWriter.readShort(in);
		byte[] data = new byte[length];
		ByteWriter.readFully(data, in);
		if (readSuite != null)
			data = readSuite.computeChunk((short) type, data, 0, length, this);
		switch (type) {
			case CHANGE_CIPHER_SPEC:
				readSuite = suite;
				serverChangedCipher = true;
				break;
			case ALERT:
				if (data.length >= 2 && data[1] == 0) {
					closed = true;
					return false;
				}
				if (data.length >= 1 && data[0] == 2) {
					closed = true;
					throw new IOException("TLS alert " + (data.length >= 2 ? data[1] : -1) + " from the server");
				}
				break;
			case HANDSHAKE:
				handshakeQueue.write(data, 0, data.length);
				break;
			case APPLICATION_DATA:
				appData = data;
				appDataPos = 0;
				break;
			default:
				sendAlert((short) 2, (short) 10);
		}
		return true;
	}

	private void writeRecord(short type, byte[] data, int offset, int length) throws IOException {
		if (writeSuite != null) {
			data = writeSuite.deriveBytes(type, data, offset, length);
			offset = 0;
			length = data.length;
		}
		ByteArrayOutputStream record = new ByteArrayOutputStream();
		record.write(type);
		ByteWriter.writeVersion(record);
		ByteWriter.writeShort(length, record);
		record.write(data, offset, length);
		synchronized (out) {
			out.write(record.toByteArray());
			out.flush();
		}
	}

	/**
	 * Writes application data, in records of at most 16384 bytes.
	 */
	public final void write(byte[] data, int offset, int length) throws IOException {
		if (closed)
			throw new IOException("TLS connection is closed");
		while (length > 0) {
			int n = Math.min(length, 16384);
			writeRecord(APPLICATION_DATA, data, offset, n);
			offset += n;
			length -= n;
		}
	}

	public final void flush() throws IOException {
		out.flush();
	}

	/**
	 * Sends an alert; a fatal one (level 2) also ends the connection with an IOException.
	 */
	public final void sendAlert(short level, short description) throws IOException {
		if (!closed) {
			try {
				writeRecord(ALERT, new byte[] { (byte) level, (byte) description }, 0, 2);
			} catch (IOException e) {
				// the alert is only a courtesy to the server
			}
		}
		if (level == 2) {
			closed = true;
			throw new IOException("TLS error, alert " + description);
		}
	}

	private void close() throws IOException {
		try {
			if (!closed) {
				closed = true;
				writeRecord(ALERT, new byte[] { 1, 0 }, 0, 2);
			}
		} finally {
			try {
				in.close();
			} finally {
				out.close();
			}
		}
	}

	private static BigInteger readBigInteger(InputStream is) throws IOException {
		byte[] bytes = new byte[ByteWriter.readShort(is)];
		ByteWriter.readFully(bytes, is);
		return new BigInteger(1, bytes);
	}

	private static void writeUnsigned(BigInteger value, OutputStream os) throws IOException {
		byte[] bytes = unsigned(value);
		ByteWriter.writeShort(bytes.length, os);
		os.write(bytes);
	}

	private static byte[] unsigned(BigInteger value) {
		byte[] bytes = value.toByteArray();
		if (bytes[0] != 0 || bytes.length == 1)
			return bytes;
		byte[] trimmed = new byte[bytes.length - 1];
		System.arraycopy(bytes, 1, trimmed, 0, trimmed.length);
		return trimmed;
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] result = new byte[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	private static boolean equal(byte[] a, byte[] b) {
		if (a.length != b.length)
			return false;
		int diff = 0;
		for (int i = 0; i < a.length; i++)
			diff |= a[i] ^ b[i];
		return diff == 0;
	}
}
