import java.util.TimerTask;

final class ConnectionTask extends TimerTask {
	
	private Instango target;
	private Instango source;
	
	public ConnectionTask(Instango target, Instango source) {
		this.target = target;
		this.source = source;
	}
	
	public final void run() {
		// Logout in the thread for the main application GUI
		Instango.display.callSerially(new LogoutTask(target, source));
	}
}
