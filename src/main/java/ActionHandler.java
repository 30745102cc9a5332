/**
 * Told when the user acts on a list: selection moved or item tapped.
 */
public interface ActionHandler {
	void onAction();
}
