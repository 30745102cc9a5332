import java.io.IOException;
import java.util.Enumeration;

// ASN.1 tagged object that is written with an indefinite
// length when the encoder is a BER encoder
public final class BerTaggedObject extends BerTagged {

    public BerTaggedObject(int tagNo, BerHolder obj) {
        super(tagNo, obj);
    }
    
    // The explicit flag is ignored, the object is always created non-explicit
    public BerTaggedObject(boolean explicit, int tagNo, BerHolder obj)
    {
        super(false, tagNo, obj);
    }

   final void writeTo(Asn1Encoder encoder) throws IOException
   {
       if (!(encoder instanceof DerEncodingStream) && !(encoder instanceof BerEncoder))
       {
           super.writeTo(encoder);
           return;
       }

       encoder.write(0xa0 | tagNo);
       encoder.write(128);

       if (!explicit)
       {
           if (obj instanceof ContentHolder)
           {
               Enumeration e;
               if (obj instanceof BerOctetString)
               {
                   e = ((BerOctetString) obj).getParts();
               }
               else
               {
                   BerOctetString berOct = new BerOctetString(((ContentHolder)obj).getOctets());

                   e = berOct.getParts();
               }
               
               while (e.hasMoreElements())
               {
                   encoder.writeObject(e.nextElement());
               }
           }
           else if (obj instanceof Asn1Sequence)
           {
               Enumeration e = ((Asn1Sequence) obj).getElements();
               
               while (e.hasMoreElements())
               {
                   encoder.writeObject(e.nextElement());
               }
           }
           else if (obj instanceof BaseSet)
           {
               Enumeration e = ((BaseSet)obj).getObjects();
               
               while (e.hasMoreElements())
               {
                   encoder.writeObject(e.nextElement());
               }
           }
           else
           {
               throw new RuntimeException("not implemented: " + obj.getClass().getName());
           }
       }
       else
       {
           encoder.writeObject(obj);
       }

       // End-of-contents octets
       encoder.write(0);
       encoder.write(0);
   }
}
