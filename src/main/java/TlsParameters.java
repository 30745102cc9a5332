/**
 * Decides whether the server's certificate chain is accepted; this client accepts any chain.
 */
public final class TlsParameters {
	public final boolean isValid(CertificateWrapper[] certificates) {
		return true;
	}
}
