package unnamed;

public final class FontLoader {

    public static TextRenderer fontByName(String name) {

        // Loads the bitmap font from the named resource.
        return FontLoader2.load(name);
    }

    public static TextRenderer fontBySize(int height, int weight) {

        // Creates a renderer for the given height and weight.
        return FontRenderer.create(height, weight);
    }
}
