/**
 * Runnable that triggers a reconnect.
 */
final class ReconnectTask implements Runnable {
	
	private XmppConnection owner;
	
	ReconnectTask(XmppConnection owner) {
		this.owner = owner;
	}
	
	public final void run() {
		owner.tryReconnect();
	}
}
