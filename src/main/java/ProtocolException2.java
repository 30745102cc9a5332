/**
 * Unchecked exception with an optional message, so throwing methods need not declare it.
 */
public class ProtocolException2 extends RuntimeException
{
   public ProtocolException2()
   {
      super();
   }

   public ProtocolException2(String message)
   {
      super(message);
   }
}
