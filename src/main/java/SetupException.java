/**
 * Checked exception created either with no message or with a text message.
 */
public class SetupException extends Exception {

    public SetupException() {
    }

    public SetupException(String s) {
        super(s);
    }
}
