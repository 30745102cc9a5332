/**
 * Unchecked exception carrying only a message, so throwers need not declare it.
 */
public final class ProtocolException extends RuntimeException {
	public ProtocolException(String message) {
		super(message);
	}

}
