/*
 * Holds one boolean flag, fixed at construction, as Bouncy Castle CipherParameters.
 */
import org.bouncycastle.crypto.CipherParameters;


public class BooleanOption implements CipherParameters {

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
