/**
 * Mutable holder for a width, position and label; the constructor replaces the default width of 5.
 */
public final class ResourceStatus {

	public int width = 5;
	public int position;
	public String label = "";

	public ResourceStatus(Contact owner, int width, int position, String label) {
		this.width = width;
		this.position = position;
		this.label = label;
	}


}
