package unnamed;

public final class FontLoader {

    public static TextRenderer fontByName(String name) {

        // Looks the renderer up by name.
        return FontLoader2.byName(name);
    }

    public static TextRenderer fontBySize(int height, int weight) {

        // Creates a renderer for the given height and weight.
        return FontRenderer.create(height, weight);
    }
}
