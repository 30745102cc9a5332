/**
 * Constructors pass straight to AsnException.
 */
public final class AsnDataException extends AsnException
{
    public AsnDataException()
    {
        super();
    }

    /**
     * @param message the message to be carried with the exception.
     */
    public AsnDataException(String message)
    {
        super(message);
    }
}
