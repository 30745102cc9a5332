/**
 * Wraps an ASN.1 time value that is either a UtcTime or a GeneralizedTime and hands it back
 * unchanged from toPrimitive.
 */
public final class Time implements BerHolder
{
    private BerEncodable value;

    private Time(BerEncodable value)
    {
        if (!(value instanceof UtcTime) && !(value instanceof GeneralizedTime)) {
            throw new IllegalArgumentException("unknown object passed to Time");
        }

        this.value = value;
    }

    /**
     * An existing Time is returned as it is. Any other type, or null, throws
     * IllegalArgumentException.
     */
    public static Time getInstance(Object o) {
        if (o instanceof Time) {
            return (Time) o;
        } else if (o instanceof UtcTime) {
            return new Time((UtcTime) o);
        } else if (o instanceof GeneralizedTime) {
            return new Time((GeneralizedTime) o);
        }

        throw new IllegalArgumentException("unknown object in factory");
    }


    public final BerEncodable toPrimitive() {
        return value;
    }
}
