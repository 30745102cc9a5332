/*
 * Pairs an int tag with a byte array and writes it through Asn1Encoder.writeTagged with 0x40 ORed
 * into the tag. It matches another TaggedBytes only when the tag and every byte are equal.
 */
import java.io.IOException;

public final class TaggedBytes extends AbstractKeyValue
{
      private int type;
      private byte[] value;
      
      public TaggedBytes(int type, byte[] value)
      {
          this.type = type;
          this.value = value;
      }
        
      final void encode(Asn1Encoder target) throws IOException
      {
           target.writeTagged(0x40 | type, value);
      }
      
      final boolean matches(BerEncodable other_)
   {
         if (!(other_ instanceof TaggedBytes))
        return false;

         TaggedBytes other = (TaggedBytes)other_;

         if (type!=other.type)
        return false;
           
         if (value.length!=other.value.length)
        return false;
           
         for (int n=0; n<value.length; n++)
         {
        if (value[n]!=other.value[n])
               return false;
         }
        
         return true;
   }

   public final int hashCode()
   {      
         int result = 0;
           
         byte[] s = value;
         for (int i=0; i!=s.length; i++) 
         {
             // Each byte is shifted left by its index modulo 4, 0 to 3 bits, and XORed in, then
             // the tag is XORed in: bytes {1, 2} with tag 0 give 1 ^ 4 = 5.
             result ^= ((int)s[i] & 0xff) << i % 4;
         }
                
         result ^= type;
           
         return result;
   }
}
