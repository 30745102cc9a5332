/*
 * Expands a Bouncy Castle Digest into a byte stream. write and writeLong mix input into the
 * digest, and read hands out successive digest outputs. All public methods lock on this, so mixing
 * and reading never interleave.
 */
import org.bouncycastle.crypto.Digest;


public final class CounterModeStream
{
    private long counter;
    private Digest cipher;
    private byte[] block;

    public CounterModeStream( Digest cipher )
    {
        this.cipher = cipher;
        this.block = new byte[cipher.getDigestSize()];
        this.counter = 1;
    }

    public final void write( byte[] data )
    {
        synchronized( this )
        {
            emitBlock( data );
        }
    }

    public final void writeLong( long a )
    {
        synchronized( this )
        {
            // Feeds all eight bytes of the value, low byte first.
            for( int i = 0; i != 8; i++ )
            {
                this.cipher.update( (byte) a );
                a >>>= 8;
            }
        }
    }

    public final void read( byte[] data )
    {
        synchronized( this )
        {
            int n = 0;
            int length = data.length;
            int index = 0;

            // Each block is one doFinal output, and the counter and the used block are fed back
            // before the next block. A 50-byte read with a 20-byte digest therefore takes three
            // blocks and advances the counter by three.
            fillBlock( this.block );

            while( n != length )
            {
                if( index == this.block.length )
                {
                    writeCounter( this.counter++ );
                    emitBlock( this.block );
                    fillBlock( this.block );
                    index = 0;
                }

                data[n++] = this.block[index++];
            }

            writeCounter( this.counter++ );
            emitBlock( this.block );
        }
    }

    private void writeCounter( long a )
    {
        for( int i = 0; i != 8; i++ )
        {
            this.cipher.update( (byte) a );
            a >>>= 8;
        }
    }

    private void emitBlock( byte[] data )
    {
        this.cipher.update( data, 0, data.length );
    }

    private void fillBlock( byte[] data )
    {
        this.cipher.doFinal( data, 0 );
    }
}
