/**
 * Holds a single boolean flag, set at construction.
 */
public class BooleanOption implements CryptoParameters {

    private boolean enabled;

    public BooleanOption( boolean val )
    {
        this.enabled = val;
    }

   public final boolean getEnabled()
   {
      return this.enabled;
   }

}
