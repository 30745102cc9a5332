/**
 * One choice of a ChoiceField: the label shown and the value stored.
 */
public final class ChoiceItem {
	public String label;
	public Object value;

	public ChoiceItem(String label, Object value) {
		this.label = label;
		this.value = value;
	}
}
