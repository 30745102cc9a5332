/*
 * Receives messages with property tables, status and presence text, and numeric state changes.
 */
import java.util.Hashtable;

/**
 * An event listener.
 */
public interface EventListener
{
	void onMessage(String from, String to, Hashtable props);

	void onStatus(String from, String status);

	void onPresence(String from, String status);

	void onStateChanged(int state);
}
