/*
 * Measures and draws text at an anchored point or aligned within a width, and reports a count.
 */
package unnamed;

public interface TextRenderer {
    public int getCount();
    public int measureWidth(String text);
    public void drawText(Graphics2 g, String text, int x, int y, int anchor);
    public void drawTextAligned(Graphics2 g, String text, int x, int y, int width, int alignment);
}
