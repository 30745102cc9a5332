/*
 * Bundles a Graphics2 target, a cached index starting at -1, and a Highlighter.
 */
package unnamed;

public final class PaintContext {
    public Graphics2 graphics;
    public int cachedIndex = -1;
    public Highlighter layout = new Highlighter();
}
