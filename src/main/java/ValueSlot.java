/**
 * Package-visible index and value holder; the list argument is ignored.
 */
public final class ValueSlot
{
   int index;
   Object value;

   protected ValueSlot(PairList list)
   {
   }
}
