/*
 * Parses a length-prefixed list of DER certificates into CertificateWrapper objects. The stream
 * starts with a 24-bit total length. Each entry is a 24-bit length followed by that many bytes,
 * which CertificateParser reads as one object.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

@SuppressWarnings("unchecked")
public final class CertificateChain
{
    protected CertificateWrapper[] certificates;

    protected static CertificateChain parse(final InputStream i)
        	throws IOException
    {
        int inRemaining = ByteWriter.readInt24(i);

        java.util.Vector v = new java.util.Vector();

        while ( true )
        {
            if ( inRemaining <= 0 )
                break;

            int inCurrentObjectLength = ByteWriter.readInt24(i);

            // The 3 counts the entry's own length prefix. With a total of 1003 and one 1000-byte
            // entry, 1000 + 3 fits exactly, inRemaining drops to 0 and the loop ends. A total of 0
            // gives an empty chain.
            if ( inCurrentObjectLength < 0 || inCurrentObjectLength + 3 > inRemaining )
            {
                throw new IllegalArgumentException("certificate length exceeds the remaining chain length");
            }

            inRemaining -= inCurrentObjectLength + 3;

            final byte[] praw = new byte[inCurrentObjectLength];
            ByteWriter.readFully(praw,i);

            final ByteArrayInputStream p = new ByteArrayInputStream(praw);
        	final Object obj = new CertificateParser(p).readObject();
            final CertificateWrapper cert;

            if ( obj instanceof CertificateWrapper )
            {
                cert = (CertificateWrapper)obj;
            }
            else if ( obj instanceof Asn1Sequence )
            {
                cert = new CertificateWrapper((Asn1Sequence)obj);
            }
            else
            {
                throw new IllegalArgumentException("unknown object in factory");
            }
            // Every byte of the entry must belong to the one parsed object; leftover bytes are
            // rejected.
            if ( p.available() > 0 )
            {
                throw new IllegalArgumentException("Sorry, there is garbage data left after the certificate");
            }
            v.addElement(cert);
        }

        final CertificateWrapper[] cs = new CertificateWrapper[v.size()];
        for ( int t=0; t<v.size(); t++ )
        {
            cs[t] = (CertificateWrapper)v.elementAt(t);
        }

        return new CertificateChain(cs);
    }

    private CertificateChain(
        final CertificateWrapper[] certificates )
    {
        this.certificates = certificates;
    }

    public final CertificateWrapper[] getCertificates()
    {
        // Copying the array keeps callers from replacing entries in this chain, while the wrapper
        // objects themselves are shared.
        final CertificateWrapper[] cs = new CertificateWrapper[certificates.length];
		System.arraycopy(certificates,0,cs,0,certificates.length);
		return cs;
    }
}
