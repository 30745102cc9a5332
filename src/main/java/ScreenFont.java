import javax.microedition.lcdui.Graphics;

// Font implementation backed by a device font

public final class ScreenFont implements Font {

    private javax.microedition.lcdui.Font font = null;
 
    // Generic constructor
    public ScreenFont(int face, int style, int size)
    {
        font = javax.microedition.lcdui.Font.getFont(face, style, size);
    }
    
    // Return the height of the font
    public final int getHeight()
    {
        return font.getHeight();
    }
    
    // Return the width of this string if it was drawn with-
    // this font
    public final int stringWidth(String txt)
    {
        return font.stringWidth(txt);
    }
    
    // Draw the string at the specified position with-
    // the specified anchoring point
    public final void drawString(Graphics gr, String txt, int x, int y, int anchor)
    {
        gr.setFont(font);
        gr.drawString(txt, x, y, anchor);
    }
}
