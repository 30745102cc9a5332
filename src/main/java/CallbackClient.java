/*
 * Drives a phone callback service over a chat connection. queryRate and triggerCallback send
 * command messages to a fixed service address, and onMessage parses the service's #error, #rate
 * and #status replies. Replies update the call state read by getState and are passed on to the
 * RosterScreen listener. attach must run before either send method, since the connection field
 * starts null; attach also registers this object for the connection's callbacks, and among those
 * only onMessage has a body.
 */
import java.util.Vector;

public final class CallbackClient implements ChatCallbacks
{

    // call states reported by the callback service
    private static final int UNKNOWN = 0;
    private static final int DIALING = 1;
    private static final int WAITING = 2;
    private static final int CONNECTED = 3;

    /**
     * Starts as UNKNOWN; triggerCallback sets DIALING before any reply arrives, and #status
     * replies move it between the four constants.
     */
    private int state = UNKNOWN;
    private ChatIds connection = null;

    /**
     * The client sends only to this address and handles messages only from it.
     */
    private String callbackHost = "callback.jabber.chatapp.example";

    private RosterScreen listener = null;

    public CallbackClient()
    {

    }

    public final void attach( ChatIds connection )
    {
        this.connection = connection;

        connection.addListener( this );
    }

    public final void setListener( RosterScreen listener )
    {
        this.listener = listener;
    }

    public final void reset()
    {
        this.state = UNKNOWN;
    }

    public final void queryRate( String numberFrom, String numberTo )
    {
        this.connection.sendMessage( this.callbackHost, "#queryrate " + numberFrom + " " + numberTo );
    }

    /**
     * Marks the call as dialing right after sending, without waiting for a reply, then notifies
     * the listener through onAction.
     */
    public final void triggerCallback( String numberFrom, String numberTo )
    {
        this.connection.sendMessage( this.callbackHost, "#triggercallback " + numberFrom + " " + numberTo );

        this.state = DIALING;

        if( this.listener != null )
        {
            this.listener.onAction();
        }
    }

    public final int getState()
    {
        return this.state;
    }

    /**
     * The remaining callbacks have empty bodies, so those connection events are ignored here.
     */
    public final void onDisconnected()
    {
    }

    public final void onRegistrationInfo( String from, String type, String body )
    {
    }

    public final void onError( String message )
    {
    }

    public final void removeContact( String warning )
    {
    }

    public final void onSubscriptionRequest( String info )
    {
    }

    public final void updateContact( String evt, String type, Vector data, int resultType )
    {
    }

    public final void onMessage( String from, String type, String body )
    {
        // only messages from the callback service are handled
        if( from != null &&
            from.equals( this.callbackHost ) )
        {
            if( body.startsWith( "#error" ) )
            {
                // Splits on spaces and passes on the second token as the error, so "#error busy"
                // gives "busy"; a bare "#error" with one token is printed but not forwarded.
                Vector vParts = LinkParser.tokenize( body, ' ', false );

                System.out.println( "Callback message " + body );
                System.out.println( "Callback arg count " + vParts.size() );

                if( vParts.size() >= 2 )
                {
                    String error = (String) vParts.elementAt( 1 );
                    System.out.println( "Error " + error );

                    if( this.listener != null )
                        this.listener.onCallbackError( error );
                    else
                        System.out.println( "No event handler" );
                }
            }

            else
            if( body.startsWith( "#rate" ) )
            {
                // Same parsing as errors: "#rate 0.05" hands the token "0.05" to onCallbackRate.
                Vector vParts = LinkParser.tokenize( body, ' ', false );

                System.out.println( "Callback message " + body );
                System.out.println( "Callback arg count " + vParts.size() );

                if( vParts.size() >= 2 )
                {
                    String rate = (String) vParts.elementAt( 1 );
                    System.out.println( "Callback rate " + rate );

                    if( this.listener != null )
                        this.listener.onCallbackRate( rate );
                    else
                        System.out.println( "No event handler" );
                }
            }

            else
            if( body.startsWith( "#status" ) )
            {
                Vector vParts = LinkParser.tokenize( body, ' ', false );

                if( vParts.size() >= 2 )
                {
                    // "request" and "proceedinga" give DIALING, "proceedingb" WAITING, "connected"
                    // CONNECTED and "terminated" UNKNOWN; any other word keeps the state, but the
                    // listener is still notified below.
                    String status = (String) vParts.elementAt( 1 );

                    if( status.equals( "request" ) )
                        this.state = DIALING;

                    if( status.equals( "proceedinga" ) )
                        this.state = DIALING;

                    else
                    if( status.equals( "proceedingb" ) )
                        this.state = WAITING;

                    else
                    if( status.equals( "connected" ) )
                        this.state = CONNECTED;

                    else
                    if( status.equals( "terminated" ) )
                        this.state = UNKNOWN;

                    if( this.listener != null )
                    {
                        listener.onAction();
                    }
                }
            }
        }

    }

    public final void updatePresence( String from, int showVal, int priority, String text )
    {
    }

    public final void onCountersChanged()
    {
    }

    public final void onConnected()
    {
    }

    public final void onRosterLoaded()
    {
    }

    public final void onAvatarLoaded( String from, byte[] bytes, String type )
    {
    }

}
