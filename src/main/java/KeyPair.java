public class KeyPair extends BooleanOption {
	
	private KeyComponent pubParam;
    private KeyComponent privParam;
	
	public KeyPair(boolean isLong, KeyComponent pubParam, KeyComponent privParam) {
		super(false);
		
		this.pubParam = pubParam;
		this.privParam = privParam;
	}
	
	public final KeyComponent getFirst() {
		return this.pubParam;
	}
	
	public final KeyComponent getSecond() {
		return this.privParam;
	}

}
