/*
 * Holds one chat line with its text, sender, creation time and unread flag, and formats that time
 * as a zero-padded 24-hour HH:mm string.
 */
import java.util.Calendar;
import java.util.Date;

public final class ChatMessage {

	public String text;
	public Date time;
	public String sender;
	public boolean unread = false;
	private String timeText;

	public ChatMessage() {
		this.text = "";
		this.sender = "";
		this.time = new Date();
	}

	public ChatMessage(String text, String sender) {
		this.text = text;
		this.sender = sender;
		this.time = new Date();
	}

	protected final String formatTime() {
		// The result is cached on the first call, so later changes to time are not reflected; 9:05
		// in the default time zone gives 09:05.
		if (timeText == null) {
			Calendar timeCal = Calendar.getInstance();
			timeCal.setTime(time);
			StringBuffer timeBuffer = new StringBuffer(Integer.toString(timeCal.get(Calendar.HOUR_OF_DAY)));
			if (timeCal.get(Calendar.HOUR_OF_DAY) < 10) {
				timeBuffer.insert(0, "0");
			}
			timeBuffer.append(":");
			StringBuffer minBuffer = new StringBuffer(Integer.toString(timeCal.get(Calendar.MINUTE)));
			if (timeCal.get(Calendar.MINUTE) < 10) {
				minBuffer.insert(0, "0");
			}
			timeText = new String(timeBuffer.toString() + minBuffer.toString());
		}
		return timeText;
	}

}
