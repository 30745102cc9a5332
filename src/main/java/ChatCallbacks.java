import java.util.Vector;

/**
 * Callback to receive chat-related events.
 */
public interface ChatCallbacks
{
	/**
	 * Called when successfully connected.
	 */
	void onConnect();

	/**
	 * Called when disconnected.
	 */
	void onDisconnect();

	/**
	 * Called for new roster entries.
	 *
	 * @param id User identification.
	 * @param displayName Display name.
	 * @param groups Groups.
	 * @param status Status.
	 */
	void onRoster(String id, String displayName, Vector groups, int status);

	/**
	 * Close roster.
	 */
	void onClose();

	/**
	 * Called for new notices.
	 *
	 * @param guid Identification.
	 */
	void onNotice(String guid);

	/**
	 * Called for chat events.
	 *
	 * @param id User identification.
	 * @param event Event.
	 * @param addr Address.
	 * @param properties Properties.
	 */
	void onEvent(String id, int event, int addr, String properties);

	/**
	 * Open chat window for selected user
	 * 
	 * @param id User id
	 * @param display User display name
	 * @param subject Subject
	 */
	void onReply(String id, String display, String subject);

	/**
	 * Show typing information for a user to a chat window.
	 * @param id Identification of the typing user.
	 */
	void onTyping(String id);

	/**
	 * Redraw roster UI.
	 */
	void onRefresh();

	/**
	 * Called when a user is removed.
	 *
	 * @param id User identification.
	 */
	void onRemoved(String id);

	/**
	 * Presence changed.
	 *
	 * @param id User identification.
	 * @param presence Presence.
	 * @param invite Invite.
	 */
	void onPresenceChanged(String id, String presence, String invite);

	/**
	 * Picture.
	 *
	 * @param id User identification.
	 * @param imageData Image data.
	 * @param subject Subject (a string)
	 */
	void onPicture(String id, byte[] imageData, String subject);
}
