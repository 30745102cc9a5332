/*
 * Implements each ChatCallbacks method shown with an empty body. The connection can therefore
 * report to the splash screen while no event changes anything there. Vector is imported only for
 * the groups parameter of updateContact.
 */
import java.util.Vector;

/**
 * The splash screen's listener on the connection; it takes no action on connection events.
 */
public final class SplashScreen implements ChatCallbacks {
	public final void onConnected() {
	}

	public final void onDisconnected() {
	}

	public final void onError(String message) {
	}

	public final void updateContact(String jid, String nickname, Vector groups, int subscription) {
	}

	public final void onRosterLoaded() {
	}

	public final void removeContact(String jid) {
	}

	public final void updatePresence(String jid, int mode, int priority, String status) {
	}

	public final void onMessage(String from, String type, String body) {
	}

	public final void onSubscriptionRequest(String jid) {
	}

	/**
	 * The image data and hash are dropped; no avatar is kept.
	 */
	public final void onAvatarLoaded(String jid, byte[] imageData, String hash) {
	}

	public final void onRegistrationInfo(String jid, String username, String password) {
	}

	public final void onCountersChanged() {
	}
}
