import java.util.Vector;

/**
 * Callback to receive chat-related events from the connection (ChatIds).
 */
public interface ChatCallbacks
{
	/**
	 * Called when successfully connected.
	 */
	void onConnected();

	/**
	 * Called when disconnected.
	 */
	void onDisconnected();

	/**
	 * Called when the connection or the login failed.
	 *
	 * @param message Error text.
	 */
	void onError(String message);

	/**
	 * Called for new or changed roster entries.
	 *
	 * @param jid User identification.
	 * @param nickname Display name.
	 * @param groups Groups.
	 * @param subscription Subscription state.
	 */
	void updateContact(String jid, String nickname, Vector groups, int subscription);

	/**
	 * Called when the roster is complete.
	 */
	void onRosterLoaded();

	/**
	 * Called when a user is removed.
	 *
	 * @param jid User identification.
	 */
	void removeContact(String jid);

	/**
	 * Presence changed.
	 *
	 * @param jid Full JID.
	 * @param mode 0 available, 1 chat, 2 away, 3 dnd, 4 xa, 5 unavailable.
	 * @param priority Priority.
	 * @param status Status message.
	 */
	void updatePresence(String jid, int mode, int priority, String status);

	/**
	 * Called for chat messages.
	 */
	void onMessage(String from, String type, String body);

	/**
	 * Called when a user asks to subscribe to our presence.
	 */
	void onSubscriptionRequest(String jid);

	/**
	 * Picture of a vCard.
	 *
	 * @param jid User identification.
	 * @param imageData Image data.
	 * @param hash Base64 of the image data.
	 */
	void onAvatarLoaded(String jid, byte[] imageData, String hash);

	/**
	 * Registration details of a transport.
	 */
	void onRegistrationInfo(String jid, String username, String password);

	/**
	 * Called when the traffic counters changed.
	 */
	void onCountersChanged();
}
