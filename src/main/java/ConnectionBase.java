/**
 * Base for screen handlers that keeps an owner and an error handler; its hooks do nothing, and the
 * back and change checks return false.
 */
public class ConnectionBase {

	protected ChatIds owner;
	protected ErrorHandler model;

	public ConnectionBase(ChatIds owner, ErrorHandler sib) {
		this.owner = owner;
		this.model = sib;

	}



	public boolean handleBack() {
		return false;

	}




	public void onHide() {
	}

	public void onShow() {

	}

	public void onCommand(String name) {
	}

	public boolean hasChanges() {
		return false;
	}



}
