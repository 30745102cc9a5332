/*
 * Timer task that commits the field's pending character once an armed deadline passes. A deadline
 * of 0 means disarmed; run checks and clears it under the lock, then calls commitPendingChar
 * outside it, so the commit happens at most once per arm.
 */
import java.util.TimerTask;

/**
 * TimeoutTask for committing buffered characters after a timeout.
 */
final class TimeoutTask extends TimerTask {

	private InputField inputField;
	private long deadline;
	
	TimeoutTask(InputField inputField) {
		this.inputField = inputField;
		this.deadline = 0;
	}
	
	public final synchronized void arm(long ms) {
		this.deadline = System.currentTimeMillis() + ms;
	}
	
	public final synchronized void disarm() {
		this.deadline = 0;
	}
	
	public final void run() {
		boolean due;
		synchronized (this) {
			due = this.deadline != 0 && System.currentTimeMillis() > this.deadline;
			if (due) {
				this.deadline = 0;
			}
		}
		if (due) {
			inputField.commitPendingChar();
		}
	}
}
