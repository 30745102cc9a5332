/*
 * Sequence type extending DerSequence whose encode emits the indefinite-length form on DER and BER
 * streams.
 */
import java.io.IOException;
import java.util.Enumeration;

public final class IndefiniteSequence extends DerSequence
{
   public IndefiniteSequence()
   {
   }

   public IndefiniteSequence(ItemList items)
   {
      super(items);
   }

   // Indefinite-length form: tag 0x30, length 0x80, the elements, then two zero octets.
   final void encode(Asn1Encoder out) throws IOException
   {
      // Any other encoder gets the superclass encoding, so the indefinite form appears only on
      // these two stream types.
      if(!(out instanceof DerEncodingStream) && !(out instanceof BerEncoder)) {
         super.encode(out);
      } else {
         out.write(48);
         out.write(128);
         Enumeration objects = this.getElements();

         while(objects.hasMoreElements()) {
            out.writeObject(objects.nextElement());
         }

         out.write(0);
         out.write(0);
      }
   }
}
