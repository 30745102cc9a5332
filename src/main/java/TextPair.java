/**
 * Mutable pair of strings, both starting empty; the screen argument is ignored.
 */
public final class TextPair
{
   public String first = "";
   public String second = "";

   protected TextPair(ProtocolsScreen screen)
   {

   }
}
