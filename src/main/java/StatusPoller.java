/*
 * Timer task tracking the roster's unread total: on any change, a nonzero total starts a flash and
 * zero turns it off.
 */
import java.util.TimerTask;

final class StatusPoller extends TimerTask
{

    private int lastCount = 0;

    public StatusPoller( Instango reference )
    {

    }

    public final void run()
    {

        int newCount = Instango.rosterScreen.getUnreadTotal();
        if( newCount != this.lastCount )
        {
            if( newCount > 0 )
            {
                ResourceReleaser.flash( 0, 100, 1000 );
            }
            else
            {
                ResourceReleaser.turnFlashOff();
            }
        }

        this.lastCount = newCount;
    }

}
