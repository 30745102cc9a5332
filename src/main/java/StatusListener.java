/**
 * Told when a settings form is saved or left.
 */
public interface StatusListener {
	void onStatus(Form2 form);

	void onFormCancelled();
}
