final class PendingRunnable implements Runnable {

	private IdleTask gateway;
	
	PendingRunnable(IdleTask task) {
		gateway = task;
	}

	public final void run() {
	    // The flag is cleared before the callback, so work scheduled from inside onIdle is not
	    // dropped.
	    gateway.pending = false;
	    if (gateway.owner.screen != null) {
	    	gateway.owner.screen.dispatchKeyReleased(gateway.counter);
	    }
	}
}
