import java.util.TimerTask;

final class KeepAliveTask extends TimerTask {
    private XmppConnection connection;
    
    KeepAliveTask(XmppConnection connection) {
        this.connection = connection;
    }
    
    public final void run() {
        // Send a space to keep the connection alive
        connection.onCommand(" ");
        System.out.println("Sending XMPP ping");
    }
}
