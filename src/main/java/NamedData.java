/**
 * Mutable holder of a byte array and a name; the panel argument is ignored.
 */
public final class NamedData
{
   public byte[] data = null;
   public String name = "";

   protected NamedData(ContactsPanel panel)
   {
   }
}
