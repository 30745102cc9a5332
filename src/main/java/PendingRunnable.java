final class PendingRunnable implements Runnable {

	private IdleTask task;
	
	PendingRunnable(IdleTask task) {
		this.task = task;
	}

	public final void run() {
	    // The flag is cleared before the repeat is dispatched, so the next repeat can be queued
	    // while this one runs.
	    task.pending = false;
	    if (task.owner.screen != null) {
	    	task.owner.screen.dispatchKeyRepeated(task.key);
	    }
	}
}
