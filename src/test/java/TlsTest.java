/*
 * Checks the program's TLS 1.0 client piece by piece against the JDK and a live server. A full
 * login opens a TLS connection through Peer, and the certificate test parses and re-encodes DER
 * and compares the RSA key with what the JDK's X.509 factory reads. The JDK decrypts the program's
 * PKCS#1 output, and pHash rebuilds the PRF from its standard definition. Finally, a relay made of
 * two pump threads alters one byte of an encrypted record, and the client must reject it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * Program 1's own TLS 1.0 client and what it rests on: the login over TLS, DER, RSA, the PRF and
 * the record MAC.
 */
public class TlsTest {

    /**
     * A DER-encoded certificate; the round-trip test needs its bytes back unchanged, and the JDK
     * reads the same bytes as the reference.
     */
    static final byte[] CERTIFICATE = Base64.getDecoder().decode("MIICOjCCAaOgAwIBAgIUDKvPcKaVx5GhlrXzgsBk1x0GMJUwDQYJKoZIhvcNAQELBQAwLzEVMBMGA1UEAwwMdGVzdC5leGFtcGxlMRYwFAYDVQQKDA1JbnN0YW5nbyBUZXN0MB4XDTI2MTIxODEyMTU1NFoXDTM2MTIxNTEyMTU1NFowLzEVMBMGA1UEAwwMdGVzdC5leGFtcGxlMRYwFAYDVQQKDA1JbnN0YW5nbyBUZXN0MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDskRJmO+hYUshtdNjrQNDHn4n7tMQe2cWps6f2yWs6CJrxr2vAbK33kiUwN7aSFfWmFUU+d4lsdfYk+OfnFAzlLDutwFCCbBQuO0p3MKHCNx4m0MORS2DwqBnS9V+exQ/UGXy6qYRK9QIeyDN5AQGT6e+Dj1Tf62QoEDAIZILt7wIDAQABo1MwUTAdBgNVHQ4EFgQUo+RtJoTbTQhCd5cbUKZYH9o1CZ0wHwYDVR0jBBgwFoAUo+RtJoTbTQhCd5cbUKZYH9o1CZ0wDwYDVR0TAQH/BAUwAwEB/zANBgkqhkiG9w0BAQsFAAOBgQAoqayjqpOUxy4uBEbGBRO24v4IcFaS9T/mR0aKX+obRDccEJH3Yo8TsJ5B8VBaLTdqsCZ4drwLNgycRWUuHVdgwq2M/lTGHnxz4+UBL6XaEvYx5Nx8nkz5cYQedwKc6M1E1rQl0GsakyzlB7hLl+SITQjynhnHhOTNNWxSfG2oqg==");

    @Test
    public void logsInOverTlsToTheServer() throws Exception {
        Peer tls = new Peer("alice", 1);
        assertTrue(tls.connection.isOpen());
        assertTrue(tls.connection.isConnected());
        // The await below finds a counting thread by any live thread with a ByteReader frame on
        // its stack.
        tls.connection.disconnect();
        // the threads that counted for the handshake's random bytes have ended
        Phone.await("the counting threads' end", () -> Thread.getAllStackTraces().keySet().stream()
            .noneMatch(t -> java.util.Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().equals("ByteReader"))));
    }

    @Test
    public void certificateFieldsSurviveADerRoundTrip() throws Exception {
        BerEncodable parsed = new CertificateParser(CERTIFICATE).readObject();
        // A byte-for-byte match shows the parser keeps every tag, length and value needed to
        // rebuild the input.
        assertArrayEquals(CERTIFICATE, parsed.getEncoded());
        CertificateWrapper certificate = new CertificateWrapper((Asn1Sequence) parsed);
        // The sequence taken from the payload must hold the modulus at index 0 and the public
        // exponent at index 1, as the asserts below check.
        Asn1Sequence key = (Asn1Sequence) certificate.getCertificate().getPayload().toPrimitive2();
        RSAPublicKey expected = (RSAPublicKey) ((X509Certificate) CertificateFactory.getInstance("X.509")
            .generateCertificate(new ByteArrayInputStream(CERTIFICATE))).getPublicKey();
        assertEquals(expected.getModulus(), IntegerValue.getInstance(key.getObjectAt(0)).getValue());
        assertEquals(expected.getPublicExponent(), IntegerValue.getInstance(key.getObjectAt(1)).getValue());
    }

    @Test
    public void rsaPkcs1EncryptionIsReadByTheJdk() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        java.security.KeyPair jdk = generator.generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey) jdk.getPublic();
        // 48 bytes that start with 3, 1 and end with 42, so a dropped, shifted or reordered byte
        // changes the decrypted result.
        byte[] premaster = new byte[48];
        premaster[0] = 3;
        premaster[1] = 1;
        premaster[47] = 42;
        byte[] encrypted = SecurityParameters.encryptPkcs1(new KeyPair(false, pub.getModulus(), pub.getPublicExponent()),
            premaster, new RandomSource());
        // A 1024-bit key gives 128 bytes, so the ciphertext must fill the whole modulus length.
        assertEquals(128, encrypted.length);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, jdk.getPrivate());
        assertArrayEquals(premaster, rsa.doFinal(encrypted));
    }

    /** P_hash of RFC 2246 with the JDK's HMAC. */
    static byte[] pHash(String algorithm, byte[] secret, byte[] seed, int length) throws Exception {
        Mac mac = Mac.getInstance(algorithm);
        // SecretKeySpec rejects an empty key, so an empty secret is replaced by a one-byte key.
        mac.init(new SecretKeySpec(secret.length == 0 ? new byte[1] : secret, algorithm));
        byte[] out = new byte[length];
        byte[] a = seed;
        // A(i) is the HMAC of A(i-1), starting from the seed, and each block is the HMAC of A(i)
        // followed by the seed. doFinal resets the Mac, so update(a) then doFinal(seed) feeds
        // exactly that. For 104 bytes, MD5 takes 7 blocks of 16 (112, the last 8 dropped) and
        // SHA-1 takes 6 blocks of 20 (120, the last 16 dropped).
        for (int pos = 0; pos < length;) {
            a = mac.doFinal(a);
            mac.update(a);
            byte[] block = mac.doFinal(seed);
            System.arraycopy(block, 0, out, pos, Math.min(block.length, length - pos));
            pos += block.length;
        }
        return out;
    }

    @Test
    public void prfMatchesTheRfc2246Construction() throws Exception {
        // Every byte differs, so swapping or misaligning the two halves of the secret would change
        // the output.
        byte[] secret = new byte[48];
        for (int i = 0; i < secret.length; i++) {
            secret[i] = (byte) (i * 7 + 1);
        }
        byte[] seed = "client random server random".getBytes();
        // 104 is a multiple of neither 16 nor 20, so both hashes must cut their last block.
        byte[] out = new byte[104];
        ByteWriter.tlsPrf(secret, ByteWriter.toBytes("key expansion"), seed, out);

        // The label is prefixed to the seed; bytes 0 to 23 of the secret key MD5, bytes 24 to 47
        // key SHA-1, and the two outputs are XORed.
        byte[] labelSeed = ("key expansion" + new String(seed)).getBytes();
        byte[] md5 = pHash("HmacMD5", java.util.Arrays.copyOfRange(secret, 0, 24), labelSeed, 104);
        byte[] sha1 = pHash("HmacSHA1", java.util.Arrays.copyOfRange(secret, 24, 48), labelSeed, 104);
        for (int i = 0; i < 104; i++) {
            md5[i] ^= sha1[i];
        }
        assertArrayEquals(md5, out);
    }

    @Test
    public void aTamperedRecordFailsItsMacAndRaisesTheAlert() throws Exception {
        // a relay to the server's TLS port that flips one byte of the first application record
        final boolean[] alertSeen = new boolean[1];
        // Port 0 lets the system pick a free port, which the client reads back from getLocalPort.
        final ServerSocket relay = new ServerSocket(0);
        new Thread(() -> {
            try {
                Socket client = relay.accept();
                Socket server = new Socket("127.0.0.1", 5223);
                // Client-to-server traffic is only watched for alerts; server-to-client traffic is
                // altered, so the client under test is the side that must detect the bad MAC. pump
                // starts its own thread, so both directions run at once.
                pump(client.getInputStream(), server.getOutputStream(), false, alertSeen);
                pump(server.getInputStream(), client.getOutputStream(), true, null);
            } catch (IOException e) {
                // relay ends with the connection
            }
        }).start();
        Socket socket = new Socket("127.0.0.1", relay.getLocalPort());
        SecurityParameters tls = new SecurityParameters(socket.getInputStream(), socket.getOutputStream());
        tls.handshake(new TlsParameters());
        // Writing the stream header makes the server reply with application data, which the relay
        // alters on its way back.
        tls.getOutputStream().write("<stream:stream to='jabber.instango.com' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'>".getBytes());
        try {
            tls.getInputStream().read(new byte[100]);
            fail("the tampered record was accepted");
        } catch (IOException e) {
            // The client's read must fail with an exception naming alert 20. The await below then
            // shows an alert record also went out toward the server.
            assertTrue(e.getMessage().indexOf("alert 20") != -1);
        }
        Phone.await("the alert record", () -> alertSeen[0]);
        socket.close();
        relay.close();
    }

    /** Copies records; tampers with the first application data record or notes an alert. */
    static void pump(InputStream in, OutputStream out, boolean tamper, boolean[] alert) {
        Thread t = new Thread(() -> {
            try {
                boolean tampered = false;
                while (true) {
                    byte[] header = new byte[5];
                    // Each record is a 5-byte header: the type in byte 0, then bytes 1 and 2, then
                    // the body length.
                    new java.io.DataInputStream(in).readFully(header);
                    // The length is big-endian in bytes 3 and 4; for example, 0x01 and 0x20 give
                    // 288.
                    byte[] body = new byte[((header[3] & 0xff) << 8) | (header[4] & 0xff)];
                    new java.io.DataInputStream(in).readFully(body);
                    // Only the first application data record (type 23) longer than 40 bytes is
                    // altered. Flipping one bit 30 bytes before its end leaves the header intact,
                    // so the record still arrives whole.
                    if (tamper && header[0] == 23 && !tampered && body.length > 40) {
                        body[body.length - 30] ^= 1;
                        tampered = true;
                    }
                    // Type 21 is an alert record; it is still forwarded after being noted.
                    if (alert != null && header[0] == 21) {
                        alert[0] = true;
                    }
                    out.write(header);
                    out.write(body);
                    out.flush();
                }
            } catch (IOException e) {
                // closed
            }
        });
        t.start();
    }
}
