/*
 * Base reader holding an ErrorHandler; create returns a DelegatingScreen, and read here consumes
 * nothing.
 */
import java.io.IOException;
import java.io.InputStream;

public class StreamDecoder
{

    protected ErrorHandler source;

    protected StreamDecoder( ErrorHandler source )
    {
       this.source = source;
    }

    public static StreamDecoder create( ErrorHandler container )
    {
       return new DelegatingScreen( container );
    }

    public void read( InputStream is ) throws IOException
    {
    }
}
