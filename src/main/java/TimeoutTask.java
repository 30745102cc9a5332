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
	
	public final void arm(long ms) {
		this.deadline = System.currentTimeMillis() + ms;
	}
	
	public final void disarm() {
		this.deadline = 0;
	}
	
	public final void run() {
		if (this.deadline != 0 && System.currentTimeMillis() > this.deadline) {
			inputField.commitPendingChar();
			this.deadline = 0;
		}
	}
}
