/*
 * Holds a status code, an optional message and a display text built from both. The stream form is
 * an int status, a boolean saying whether a message follows, then the message in UTF. text is
 * rebuilt by the two-argument constructor and by readFrom, but not when the fields are set
 * directly or after the empty constructor.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Presence {
	public int status = 0;
	public String message;
	public String text;

	public Presence() {
	}

	public Presence(int status, String message) {
		this.status = status;
		this.message = message;
		this.updateText();
	}

	public final void writeTo(DataOutputStream stream) throws IOException {
		stream.writeInt(status);
		stream.writeBoolean(message != null);
		if (message != null)
			stream.writeUTF(message);
	}

	public final void readFrom(DataInputStream stream) throws IOException {
		status = stream.readInt();
		if (stream.readBoolean())
			message = stream.readUTF();
		else
			message = null;
		this.updateText();
	}

	/**
	 * Status 0 to 4 map to resource strings, and any other value keeps the literal "Available".
	 * For example, status 2 with message "lunch" gives the Away string followed by ", lunch",
	 * while a null or empty message gives just the status string.
	 */
	private void updateText() {
		String statusText = "Available";
		switch (status) {
			case 0:
				statusText = Resources.getString("Available");
				break;
			case 1:
				statusText = Resources.getString("Chat");
				break;
			case 2:
				statusText = Resources.getString("Away");
				break;
			case 3:
				statusText = Resources.getString("DND");
				break;
			case 4:
				statusText = Resources.getString("XA");
				break;
		}

		if (message != null && !message.equals("")) {
			text = new StringBuffer().append(statusText).append(", ").append(message).toString();
		} else
			text = statusText;
	}
}
