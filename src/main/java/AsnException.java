import java.io.IOException;

/**
 * An error in ASN.1 data.
 */
public class AsnException extends IOException
{
    public AsnException()
    {
    }

    public AsnException(String message)
    {
        super(message);
    }
}
