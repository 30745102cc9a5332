public final class Link {
	public String href;
	public Bounds bounds = new Bounds();

	protected Link(XhtmlView view) {
	}

	/**
	 * Half-open overlap test between the link's vertical span and top to top plus height. Touching
	 * edges do not count.
	 */
	public final boolean overlapsRange(int top, int height) {
		if (bounds.y < top + height && bounds.y + bounds.height > top) {
			return true;
		}
		return false;
	}
}
