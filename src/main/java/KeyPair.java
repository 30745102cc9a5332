/*
 * Pairs two BigInteger values, returned unchanged by getFirst and getSecond, with a flag handed to
 * the BooleanOption superclass.
 */
import java.math.BigInteger;


public class KeyPair extends BooleanOption {
	
	private BigInteger pubParam;
    private BigInteger privParam;
	
	public KeyPair(boolean isLong, BigInteger pubParam, BigInteger privParam) {
		super(isLong);
		
		this.pubParam = pubParam;
		this.privParam = privParam;
	}
	
	public final BigInteger getFirst() {
		return this.pubParam;
	}
	
	public final BigInteger getSecond() {
		return this.privParam;
	}

}
