/**
 * Abstract supplier whose getValue yields a BerEncodable for encoding.
 */
public abstract class ValueSource {


    public ValueSource() {
    }

    public abstract BerEncodable getValue();
}
