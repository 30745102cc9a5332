/*
 * Computes an HMAC tag for each record over a header followed by the data. The header holds a
 * sequence number, the record type, the version and the data length. The counter starts at 0 and
 * advances on every call, so both sides must tag the same records in the same order or the tags
 * stop matching.
 */
import java.io.ByteArrayOutputStream;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.macs.HMac;

import java.io.IOException;

//
// Computes record MACs, prefixing each input with a running sequence number
//
public final class SequencedMac 
{
    private long counter;
    private HMac mac;

    protected SequencedMac(Digest parameters, byte[] rawkey, int offset, int size)
    {
    	mac = new HMac(parameters);
    	ByteBlock key = new ByteBlock(rawkey, offset, size);
    	mac.init(key);
    	counter = 0;
    }
    
    protected final int getMacLength()
    {
    	return mac.getMacSize();
    }
        
    protected final byte[] calculateMac(short type, byte[] data, int offset, int length)
    {
		try
		{
	    	ByteArrayOutputStream result = new ByteArrayOutputStream();
	    	// Post-increment means the first call uses 0 and the third uses 2, which is written
	    	// below as seven zero bytes and then 02.
	    	long thisCounter = counter++;
	
	    	// sequence number, big-endian
	    	result.write((int)(thisCounter >> 56));
	    	result.write((int)(thisCounter >> 48));
	    	result.write((int)(thisCounter >> 40));
	    	result.write((int)(thisCounter >> 32));
	    	result.write((int)(thisCounter >> 24));
	    	result.write((int)(thisCounter >> 16));
	    	result.write((int)(thisCounter >> 8));
	    	result.write((int)thisCounter);
	    	// ByteArrayOutputStream.write(int) keeps only the low 8 bits, so the short type
	    	// becomes one byte.
	    	result.write(type);
	    	ByteWriter.writeVersion(result);
			ByteWriter.writeShort(length, result);
	    	result.write(data, offset, length);
	    	
	    	byte[] hashinput = result.toByteArray();
	
	    	mac.update(hashinput, 0, hashinput.length);
	    	
	    	byte[] dgst = new byte[mac.getMacSize()];
	    	
	    	mac.doFinal(dgst, 0);
	    	
	    	mac.reset();
	    	
	    	return dgst;
		}
		catch (IOException e)
		{
			// Only the ByteWriter calls can raise IOException here, because the stream's own write
			// methods do not.
			throw new IllegalStateException("Internal error during mac calculation");
		}
    }
}
