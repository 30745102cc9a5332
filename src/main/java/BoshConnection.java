/*
 * Holds BOSH session state for a connection. onShow starts two BoshSenderThread pollers, each
 * given this connection, and onCommand appends outgoing data to the pending vector. The sid
 * attribute seen in startElement becomes sessionId. The running flag changes only through onHide
 * and the static setRunning, and hasChanges reports it. onHide stops both pollers and then tells
 * the owner of the disconnect.
 */
import java.util.Hashtable;
import java.util.Vector;

public final class BoshConnection
    extends ConnectionBase
    implements ErrorHandler
{
    protected String sessionId;
    protected int requestId;
    protected BoshSenderThread activePoller;
    protected long lastTime;
    protected Vector pending;
    private boolean running;
    protected String host;
    protected int port;
    private BoshSenderThread pollerA;
    private BoshSenderThread pollerB;

    public BoshConnection(String host, int port, ChatIds handler, ErrorHandler owner)
    {
        super(handler, owner);
        this.host = host;
        this.port = port;
        this.running = false;
        // requestId starts from this fixed value for every connection.
        this.requestId = 3452345;
        this.lastTime = 0L;
        this.pending = new Vector();
    }

    public final void onShow()
    {
            pollerA = new BoshSenderThread(this);
            activePoller = pollerA;
            pollerA.start();
            pollerB = new BoshSenderThread(this);
            pollerB.start();
    }
    
    public final boolean hasChanges()
    {
        return running;
    }

    public final void onHide()
    {
        // Cleanup runs only while running is true, so a second call, or a call before
        // setRunning(true), does nothing.
        if (running)
        {
            running = false;
            try
            {
                System.out.println("Killing BOSH threads");
                // The TERMINATE marker is queued, and this thread waits one second before the
                // pollers' stop flags are set.
                pending.addElement("TERMINATE");
                Thread.sleep(1000);
                pollerA.stopped = true;
                pollerB.stopped = true;
                // the sender thread that reads the auth error calls this: it cannot wait for itself
                if (pollerA != Thread.currentThread()) pollerA.join();
                if (pollerB != Thread.currentThread()) pollerB.join();
                sessionId = null;
            } 
            catch (Exception e)
            {
                // Error while killing our threads
            }
            // Any exception from sleeping or joining is swallowed, and the owner is still
            // notified.
            if (owner != null)
            {
                owner.onDisconnected();
            }
        }
    }

    public final void onCommand(String data)
    {
        pending.addElement(data);
    }
    
    public final void startElement(String uri, String name,
            Hashtable atts)
    {
        // The uri argument, not name, is compared with body here.
        if (uri.equals("body"))
        {
            Object s = atts.get("sid");
            if (s != null )
            {
                sessionId = (String)s;
            }
        }
    }

    public final void onData(String name, String data)
    {}
    
    public final void endElement(String uri, String name)
    {}
    
    public final void onStatus(int status)
    {}

    public static void setRunning(BoshConnection conn, boolean run)
    {
    	conn.running = run;
    }
}
