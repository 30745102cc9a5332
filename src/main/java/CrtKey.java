import java.math.BigInteger;

/**
 * A private RSA key with its CRT factors: modulus and private exponent, the primes p and q,
 * d mod (p-1), d mod (q-1) and q^-1 mod p.
 */
public final class CrtKey extends KeyPair {
	private BigInteger p, q, dP, dQ, qInv;

	public CrtKey(BigInteger modulus, BigInteger privateExponent, BigInteger p, BigInteger q, BigInteger dP, BigInteger dQ, BigInteger qInv) {
		super(true, modulus, privateExponent);
		this.p = p;
		this.q = q;
		this.dP = dP;
		this.dQ = dQ;
		this.qInv = qInv;
	}

	public final BigInteger getP() {
		return p;
	}

	public final BigInteger getQ() {
		return q;
	}

	public final BigInteger getDP() {
		return dP;
	}

	public final BigInteger getDQ() {
		return dQ;
	}

	public final BigInteger getQInv() {
		return qInv;
	}
}
