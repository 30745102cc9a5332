/*
 * Encodes a tagged ASN.1 object with an indefinite length when the encoder is a BER or DER
 * encoding stream. It writes a constructed context-specific tag byte, the indefinite-length
 * marker, the contents, and then two zero end-of-contents octets. Any other encoder gets the
 * superclass encoding. An explicit tag writes the whole inner object, and an implicit tag writes
 * only the inner elements.
 */
import java.io.IOException;
import java.util.Enumeration;

// ASN.1 tagged object that is written with an indefinite
// length when the encoder is a BER encoder
public final class BerTaggedObject extends BerTagged {

    public BerTaggedObject(int tagNo, BerHolder obj) {
        super(tagNo, obj);
    }
    
    // The object is created explicit or non-explicit as requested
    public BerTaggedObject(boolean explicit, int tagNo, BerHolder obj)
    {
        super(explicit, tagNo, obj);
    }

   final void encode(Asn1Encoder encoder) throws IOException
   {
       // Only these two encoder types take the indefinite-length path. Any other encoder gets the
       // parent's encoding, and the method returns before writing a byte.
       if (!(encoder instanceof DerEncodingStream) && !(encoder instanceof BerEncoder))
       {
           super.encode(encoder);
           return;
       }

       // The tag number is OR-ed into the low bits of one byte, so for example tagNo 2 gives 0xa2.
       encoder.write(0xa0 | tagNo);
       encoder.write(128);

       if (!explicit)
       {
           if (object instanceof ContentHolder)
           {
               Enumeration e;
               if (object instanceof BerOctetString)
               {
                   e = ((BerOctetString) object).getSegments();
               }
               else
               {
                   // Octet content that is not already segmented is rewrapped so it can be
                   // enumerated as segments like the branch above.
                   BerOctetString berOct = new BerOctetString(((ContentHolder)object).getOctets());

                   e = berOct.getSegments();
               }
               
               while (e.hasMoreElements())
               {
                   encoder.writeObject(e.nextElement());
               }
           }
           else if (object instanceof Asn1Sequence)
           {
               Enumeration e = ((Asn1Sequence) object).getElements();
               
               while (e.hasMoreElements())
               {
                   encoder.writeObject(e.nextElement());
               }
           }
           else if (object instanceof BaseSet)
           {
               Enumeration e = ((BaseSet)object).getElements();
               
               while (e.hasMoreElements())
               {
                   encoder.writeObject(e.nextElement());
               }
           }
           else
           {
               // Implicit tagging handles only octet, sequence and set content. Anything else
               // throws before the end-of-contents octets are written.
               throw new RuntimeException("not implemented: " + object.getClass().getName());
           }
       }
       else
       {
           // An explicit tag keeps the inner object's own tag and length inside the wrapper.
           encoder.writeObject(object);
       }

       // End-of-contents octets
       encoder.write(0);
       encoder.write(0);
   }
}
